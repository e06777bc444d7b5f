/*
 * Starts every diagnostic check, giving each a sequential index from 0 to 5, after clearing files
 * collected by an earlier run. A Swing timer then polls every 300 ms until the shared static
 * taskCounter reads zero. At that point it resets the buttons, writes the report and runs the save
 * command.
 */
package com.ti.eps.sda.diagnostic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SDAStartCommand implements SDACommand
{

	SDACheckAdminPrivilegesAction adminCheckAction;
	SDAPingTIServerAction pingAction;
	SDACheckOpenPortAction port80CheckAction;
	SDACheckOpenPortAction port443CheckAction;
	SDACheckOpenPortAction port5093CheckAction;
	SDACollectLogsAction logsAction;

	Timer timer;
	public static int taskCounter = 0;

	SDAStartCommand()
	{

	}

	public synchronized void execute()
	{
		int i = 0;
		// The timer treats zero as the signal that all checks have finished; the counter is public
		// and static so other classes can change it.
		taskCounter = 0;
		SDADiagnosticReport.removeAllFiles();
		adminCheckAction = new SDACheckAdminPrivilegesAction(i++);
		adminCheckAction.execute();
		pingAction = new SDAPingTIServerAction(i++);
		pingAction.execute();
		port80CheckAction = new SDACheckOpenPortAction(80, i++);
		port80CheckAction.execute();
		port443CheckAction = new SDACheckOpenPortAction(443, i++);
		port443CheckAction.execute();
		port5093CheckAction = new SDACheckOpenPortAction(5093, i++);
		port5093CheckAction.execute();
		logsAction = new SDACollectLogsAction(i++);
		logsAction.execute();

		// Polls until all checks have finished, then writes the report and offers to save it
		timer = new Timer(300, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (taskCounter == 0)
				{
					SDADiagnosticUtils.log("All checks finished");
					SDADiagnosticTool.resetButtonsWhenFinishCheck();
					// Stopped before writing the report so this block runs once, even though the
					// modal save dialog keeps the event thread busy.
					timer.stop();

					SDAReportDocument report = new SDAReportDocument();
					report.initDocument();
					SDASaveAsCommand sa = new SDASaveAsCommand();
					sa.execute();
				}
			}
		});
		// Handed to the stop command so it can halt polling before the checks finish.
		SDAStopCommand.setTimer(timer);
		timer.start();
	}

	public String toString()
	{
		return "start";
	}

}
