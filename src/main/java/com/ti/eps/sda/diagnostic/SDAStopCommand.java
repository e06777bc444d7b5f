/*
 * Keeps one static list of workers and one timer, shared by all instances; execute interrupts
 * every registered worker, then stops the timer.
 */
package com.ti.eps.sda.diagnostic;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class SDAStopCommand implements SDACommand
{
	static List<SDAWorker> workers = new ArrayList<SDAWorker>();
	static Timer timer;

	SDAStopCommand()
	{
	}

	public void execute()
	{
		for (SDAWorker worker : workers)
		{
			worker.interrupt();
		}
		// setTimer must have been called first, since timer starts out null.
		timer.stop();
		System.out.println(this);
	}

	public String toString()
	{
		return "stop";
	}

	public static void addWorker(SDAWorker worker)
	{
		workers.add(worker);
	}

	public static void setTimer(Timer startTimer)
	{
		timer = startTimer;
	}
}
