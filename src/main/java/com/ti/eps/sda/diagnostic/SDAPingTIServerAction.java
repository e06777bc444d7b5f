package com.ti.eps.sda.diagnostic;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * SDA action class to execute the Ping check
 */
public class SDAPingTIServerAction implements SDAAction {

	SDAWorker worker;
	JProgressBar progress = new JProgressBar(0, 20);
	JLabel resultLabel = new JLabel();
	int index;
	boolean result;
	boolean interrupted = false;

	final String PASSED = "<html><b><font color=green>"
			+ SDADiagnosticStrings.getMessage("result.checks.passed")
			+ "</font></b></html>";
	final String FAILED = "<html><b><font color=red>"
			+ SDADiagnosticStrings.getMessage("result.checks.failed")
			+ "</font></b></html>";

	/**
	 * Constructor to pass index of current check item
	 * 
	 * @param index
	 *            number in a sequential enumeration of the check items in the
	 *            checks panel
	 */
	SDAPingTIServerAction(int index) {
		this.index = index;
	}

	public synchronized boolean execute() {

		showProgressBar(index);
		worker = new SDAWorker() {
			public Object construct() {
				interrupted = false;
				SDAStartCommand.taskCounter++;
				return doWork();
			}

			// Called on the event dispatching thread (not on the worker
			// thread).
			public void finished() {
				if (!interrupted) {
					updateUI(result, index);
					SDADiagnosticUtils.log("[SDAPingTIServer]: Finished...");
					SDAReportDocument.setPingResult(result);
					SDAStartCommand.taskCounter--;
				}
			}
		};
		SDAStopCommand.addWorker(worker);
		worker.start();
		return true;
	}

	/**
	 * Sequence of steps to execute the logic behind the ping check
	 * 
	 * @return result String
	 */
	Object doWork() {

		try {

			int timeOut = 3000;
			updateStatus(5);
			
			// Check proxy settings, and set the http proxy
			SDADiagnosticPing.setHttpProxy();
			SDADiagnosticPing ping = new SDADiagnosticPing(
					"http://portal.example/", Thread.currentThread());
			updateStatus(10);
			Thread t = new Thread(ping);
			t.start();
			try {
				updateStatus(15);
				Thread.sleep(timeOut);
				if (t.isAlive()) {
					t.interrupt();
				}
				if (ping.isSuccessful()) {
					result = true;
				} else
					result = false;
				updateStatus(20);

			} catch (InterruptedException e) {
				if (ping.isSuccessful()) {
					result = true;
				} else
					result = false;

			}

			if (Thread.interrupted())
				throw new InterruptedException();

			return "Done";
		} catch (InterruptedException e) {
			interrupted = true;
			return "Interrupted";
		}

	}

	/**
	 * Invoke Swing method to update the progress bar
	 * 
	 * @param i
	 *            value to show the process completed
	 */
	void updateStatus(final int i) {
		Runnable doSetProgressBarValue = new Runnable() {
			public void run() {
				progress.setValue(i);
			}
		};
		SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	/**
	 * Invokes Swing component methods to set, initialize and display a progress
	 * bar representing the advance of the check
	 * 
	 * @param checkItem
	 *            Index in a sequential enumeration of check items
	 */
	public void showProgressBar(int checkItem) {

		progress.setValue(0);
		progress.setStringPainted(true);
		SDADiagnosticTool.resultsPanel[checkItem].removeAll();
		SDADiagnosticTool.resultsPanel[checkItem].add(progress);
	}

	/**
	 * Invokes Swing components methods to update UIs by replacing the progress
	 * bar with a result label
	 * 
	 * @param r
	 *            Result of the check to print out in result label
	 * @param checkItem
	 *            Index in a sequential enumeration of check items
	 */
	public void updateUI(final boolean r, final int checkItem) {

		Runnable cleanComponent = new Runnable() {
			public void run() {
				progress.setVisible(false);

				String res = r ? PASSED : FAILED;

				SDADiagnosticTool.resultsPanel[checkItem].add(resultLabel);
				resultLabel.setText(res);
				resultLabel.setVisible(true);

			}
		};

		SwingUtilities.invokeLater(cleanComponent);

	}

}
