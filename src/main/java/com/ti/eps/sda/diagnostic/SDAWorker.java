package com.ti.eps.sda.diagnostic;

import javax.swing.SwingUtilities;

/**
 * Runs a check on its own thread: construct() on the background thread, then
 * finished() on the event dispatching thread once construct() has returned
 */
public abstract class SDAWorker
{
	Thread thread;

	public abstract Object construct();

	public abstract void finished();

	public void start()
	{
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				construct();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						finished();
					}
				});
			}
		});
		thread.start();
	}

	public void interrupt()
	{
		if (thread != null)
		{
			thread.interrupt();
		}
	}
}
