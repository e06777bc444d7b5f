/*
 * Runs one port check on a background SDAWorker and shows its progress and outcome in the results
 * panel chosen by index. Port 5093 is checked by binding a local server socket. Ports 80 and 443
 * are checked by opening an HTTP or HTTPS connection to a fixed remote host, optionally through a
 * proxy taken from the environment. The worker's construct step does the work off the Swing thread
 * and records the outcome in the result and interrupted fields. Its finished step reads those
 * fields and, unless interrupted, swaps the progress bar for a pass or fail label, stores the
 * result for the report and lowers the shared task counter.
 */
package com.ti.eps.sda.diagnostic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SDACheckOpenPortAction implements SDAAction {

	SDAWorker worker;
	/**
	 * Range 0 to 20. The stages below set values only up to 18, and the result label takes the
	 * bar's place when the check ends.
	 */
	JProgressBar progress = new JProgressBar(0, 20);
	JLabel resultLabel= new JLabel();
	int index;
	/**
	 * Written by doWork on the worker thread and read later in finished.
	 */
	boolean result;
	boolean interrupted = false;
	int port;
	final String PASSED = "<html><b><font color=green>" + SDADiagnosticStrings.getMessage("result.checks.passed") + "</font></b></html>";
	final String FAILED = "<html><b><font color=red>" + SDADiagnosticStrings.getMessage("result.checks.failed") + "</font></b></html>";

	/*Checks port availability 
	 * @param port Declares which one should be tested
	*/
	SDACheckOpenPortAction(int port, int index) 
	{
		this.port = port;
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
				// Raised here for each started check. It is lowered in finished only when the
				// check was not interrupted.
				SDAStartCommand.taskCounter++;	
				return doWork();
			}

			public void finished() 
			{	
				if(!interrupted){
					updateUI(result,index);		
					SDADiagnosticUtils.log("[SDACheckOpenPortAction]: Finished port "+port);
					
					// Set results for reporting	
			        if(port == 80){
			        	SDAReportDocument.setPort80Result(result);
			        }else if(port == 443){
			        	SDAReportDocument.setPort443Result(result);
			        }else if(port == 5093){
			        	SDAReportDocument.setPort5093Result(result);
			        }
					SDAStartCommand.taskCounter--;
				}
			}
		};				
		SDAStopCommand.addWorker(worker);
		worker.start();	
		return true;		
	}

	Object doWork() 
	{		
		try {	 
			updateStatus(0);	
			
			if(port == 5093){			
				// Binding succeeds only when no other local socket holds the port. If the port is
				// taken, the IOException is handled below as a failed check.
				ServerSocket srv = new ServerSocket(port); // Open the port locally
				updateStatus(6);
				
				srv.close();
				updateStatus(12);
				
				srv = null;
				updateStatus(18);
				
				result = true;
				
			}else{	
				result = checkRemotePort();
			}
			
			// Thread.interrupted also clears the flag. A stop that arrives during the check
			// becomes the Interrupted outcome, which makes finished skip every update.
			if (Thread.interrupted()){throw new InterruptedException();}
			
		} catch (InterruptedException e) {
			interrupted = true;
			return "Interrupted";
			
		} catch(IOException e){
			updateStatus(18);	
			JOptionPane.showMessageDialog (null, "ioexception"+e.getMessage());
			result = false;
			
		} 
		return "Done";
	}
		
	/** 
	 * Checks availability of 80 and 443 ports
	 */
	private boolean checkRemotePort()
	{
		String proxyHost="";
		String proxyPort="";
		// Checks for proxy settings
		String proxy = System.getenv("TI.HttpsProxy");  // Check for HTTPS proxy
		
			// The HTTPS proxy variable takes priority. The HTTP one is read only when the HTTPS
			// variable is unset.
			if(null == proxy) {
    			proxy = System.getenv("TI.HttpProxy");  // No HTTPS proxy found
    			updateStatus(1);
				
			}
		
    		if(null != proxy) { 
    			String[] values = proxy.split(":");
    			// Only a value splitting into exactly two parts is used. For example, gw:8080
    			// gives host gw and port 8080. These properties are JVM-wide, so they apply to
    			// later connections anywhere in the process.
    			if(values.length == 2) {
					try {
						proxyHost = values[0];
						proxyPort = values[1];
						
					//Set the system properties  
					  System.setProperty("http.proxyHost", proxyHost); 
					  System.setProperty("http.proxyPort", proxyPort); 
					  System.setProperty("https.proxyHost", proxyHost); 
					  System.setProperty("https.proxyPort", proxyPort); 
	 
					} catch(Exception e){
					}
						
    			}   			
	    	}
	
    		// Tests the connection to the remote server
    		updateStatus(2);	   				
    		// In milliseconds, and applied only to establishing the connection.
    		int timeout = 10000;   		
    		String host = "remote-check.example";
    		URL remoteUrl = null ;
    		
    			try {
    				if(port == 80){    					
            			remoteUrl = new URL("http://" + host); // port 80
            			
					}else if(port == 443){     					
            			remoteUrl = new URL("https://" + host); //port 443
					}
    				        		
				} catch (MalformedURLException e1) {
				return false;
             
				} 
    		
			// Connecting
    		updateStatus(5);	
    		
				URLConnection connection=null;	
				try {
					connection = remoteUrl.openConnection();
					
				} catch (IOException e1) {
					return false;
				}
				connection.setConnectTimeout(timeout);
    			HttpURLConnection httpConnection= (HttpURLConnection) connection;

    			// Verifying connection 			
    			try {
    				updateStatus(16);
				    
    				// A connect that completes without an IOException counts as the port being
    				// reachable. The connection is then disconnected without reading any response.
    				httpConnection.connect(); 
				
				} catch (IOException e1) {
					return false;
					
				} 
				updateStatus(18);	
				httpConnection.disconnect();
				
        
		return true;	
	}
	
	void updateStatus(final int i)
	{		
		// Posted to the Swing event thread because updateStatus is called from the worker thread.
		Runnable doSetProgressBarValue = new Runnable() 
		{
			public void run() 
			{
				progress.setValue(i);
			}
		};

		SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	public void showProgressBar(int checkItem) 
	{
		progress.setValue(0);
		progress.setStringPainted(true);

		// Runs on the thread calling execute. It empties the results panel for this check and puts
		// in the progress bar, reset to 0.
		SDADiagnosticTool.resultsPanel[checkItem].removeAll();
		SDADiagnosticTool.resultsPanel[checkItem].add(progress);
	}
	
	public void updateUI(final boolean r, final int checkItem)
	{
		Runnable cleanComponent = new Runnable() 
		{
			public void run() 
			{			
				progress.setVisible(false);				
				// Adds the label to the panel on the event thread, next to the now hidden progress
				// bar.
				String res = r? PASSED: FAILED; 
				SDADiagnosticTool.resultsPanel[checkItem].add(resultLabel);
				resultLabel.setText(res);
				resultLabel.setVisible(true);
			}
		};
		
		SwingUtilities.invokeLater(cleanComponent);	
	}
	
}
