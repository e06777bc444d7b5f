/*
 * Checks whether the license file under the application's license folder exists and can be
 * written. The check runs on a background SDAWorker while a progress bar fills this check's row of
 * SDADiagnosticTool.resultsPanel. execute puts the bar in place and starts the worker. construct
 * runs doWork, which steps the bar from 0 to 20 and sets result. finished then shows a passed or
 * failed label, stores the result in SDAReportDocument and decrements SDAStartCommand.taskCounter.
 * doWork polls Thread.interrupted between steps, and an interrupted run skips all of finished's
 * updates.
 */
package com.ti.eps.sda.diagnostic;

import java.io.File;
import java.io.IOException;
import java.security.AccessControlException;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SDACheckAdminPrivilegesAction implements SDAAction {

	SDAWorker worker;
	/**
	 * Set by doWork on the worker thread and read in finished to choose the label and the report
	 * value.
	 */
	boolean result;
	/**
	 * Set when doWork catches an InterruptedException. construct resets it at the start of each
	 * run, so an earlier interruption does not suppress a later run.
	 */
	boolean interrupted = false;
	/**
	 * The range 0..20 matches the steps doWork reports: 0, 4, 12, 16 and 20.
	 */
	JProgressBar progress = new JProgressBar(0, 20);
	JLabel resultLabel = new JLabel();
	/**
	 * Index of the resultsPanel row that this check draws into.
	 */
	int index;
	final String PASSED = "<html><b><font color=green>" + SDADiagnosticStrings.getMessage("result.checks.passed") + "</font></b></html>";
	final String FAILED = "<html><b><font color=red>" + SDADiagnosticStrings.getMessage("result.checks.failed") + "</font></b></html>";

	SDACheckAdminPrivilegesAction(int index) 
	{
		this.index = index;
	}
	
	public synchronized boolean execute() 
	{
		showProgressBar(index);
		worker = new SDAWorker() 
		{			
			public Object construct() 
			{
				interrupted = false;		
				// The counter is incremented for every run, but finished decrements it only when
				// the run was not interrupted.
				SDAStartCommand.taskCounter++;	
				return doWork();
			}

			public void finished() 
			{	
				// On an interrupted run the progress bar stays in place and nothing is reported.
				if(!interrupted){
					updateUI(result,index);					  
		            SDADiagnosticUtils.log("[SDACheckAdminPrivileges]: Finished");
					SDAReportDocument.setAdminResult(result);
					SDAStartCommand.taskCounter--;
				}
			}
		};				
		SDAStopCommand.addWorker(worker);
		worker.start();		
		return this.result;
	}

	/**
	 *  Checks if the current user has admin privileges to write to the license file
	 */
	Object doWork()
	{
		try 
		{			
			updateStatus(0);
			
				if (Thread.interrupted()){throw new InterruptedException();}
				
				
					SDADiagnosticUtils.log("[SDACheckAdminPrivilegesAction]: checking admin privileges");	
				
					// Determine the exact file name
					String licenseDir = SDADiagnosticUtils.getSDF()+File.separator+SDADiagnosticUtils.getAppName()+File.separator+"license";
					String licenseFileName = "lservrc";
					String file = "";
					updateStatus(4);
					
						if (Thread.interrupted()){throw new InterruptedException();}
						
						if ("".equals(licenseDir)) {
					        file = licenseFileName;
					    } else {
					    	updateStatus(12);
					    	
						    	if (Thread.interrupted()){throw new InterruptedException();}
						    	
						    	// Builds the full path with the platform separator, for example
						    	// <SDF>/<app>/license/lservrc.
						    	file = licenseDir + File.separator + licenseFileName;
						}
						updateStatus(16);
						
							if (Thread.interrupted()){throw new InterruptedException();}

							// Check if the license file can be written to
							SDADiagnosticUtils.log("[SDACheckAdminPrivilegesAction]:");		
							File temp = new File(file);
							try {							
								// A missing file is sent to the IOException handler, so it counts
								// as failed, the same as a bad name.
								if(!temp.exists()){
									updateStatus(20);
									
										if (Thread.interrupted()){throw new InterruptedException();}
																																			
										throw new IOException();//just to send it to the appropriate catch block fo file properties
								} 
										// File.canWrite tells whether this process may modify the
										// existing file; true shows as passed.
										result = temp.canWrite();
							} catch (IOException e) {
								SDADiagnosticUtils.log("[SDACheckAdminPrivilegesAction]: Cannot determine admin privilege due to bad file name."+file);
								
								result = false;
							} catch(AccessControlException e) {
								SDADiagnosticUtils.log("[SDACheckAdminPrivilegesAction]: Insuffucient permission writing to file: "+file);
									
								result = false;
							}			
							
							// The last poll, so an interrupt that arrives during the file test
							// still suppresses the result.
							if (Thread.interrupted()){throw new InterruptedException();}			
							
							
			return "Done";
		} catch (InterruptedException e) {
			interrupted = true;
			return "Interrupted";
		}
	}

	/**
	 * doWork runs on the worker thread, so each progress value is posted to the Swing event thread
	 * with invokeLater.
	 */
	void updateStatus(final int i)
	{		
		Runnable doSetProgressBarValue = new Runnable() 
		{
			public void run() 
			{
				progress.setValue(i);
			}
		};

		SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	/**
	 * Resets the shared bar to 0 and makes it the only component of the row.
	 */
	public void showProgressBar(int checkItem) 
	{
		progress.setValue(0);
		progress.setStringPainted(true);
		SDADiagnosticTool.resultsPanel[checkItem].removeAll();
		SDADiagnosticTool.resultsPanel[checkItem].add(progress);
	}
	
	/**
	 * On the event thread, hides the bar and adds the green PASSED or red FAILED HTML label to the
	 * row. The hidden bar stays in the row until the next showProgressBar clears it.
	 */
	public void updateUI(final boolean r, final int checkItem)
	{
		Runnable cleanComponent = new Runnable() 
		{
			public void run() 
			{				
				progress.setVisible(false);				
				String res = r? PASSED: FAILED; 
				SDADiagnosticTool.resultsPanel[checkItem].add(resultLabel);
				resultLabel.setText(res);
				resultLabel.setVisible(true);
			}
		};
		
		SwingUtilities.invokeLater(cleanComponent);	
	}
	
}
