/*
 * Gathers diagnostic files into the report zip through SDADiagnosticReport.addFileToZip and
 * records each group in SDAReportDocument. The groups are the license file, preferences,
 * per-application logs and settings, installer logs and exported system logs. It uses the same
 * worker pattern as the admin check. execute places a progress bar in its resultsPanel row and
 * starts an SDAWorker whose construct runs doWork. finished shows the label and reports the result
 * unless the run was interrupted. doWork moves the bar through 2, 6, 10, 15 and 19, and checks for
 * interruption only once, after every group is added.
 */
package com.ti.eps.sda.diagnostic;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SDACollectLogsAction implements SDAAction {
	SDAWorker worker;
	/**
	 * Becomes true only when doWork reaches its end. finished passes it to
	 * SDAReportDocument.setLogsResult.
	 */
	boolean result;
	/**
	 * doWork's last step is 19, so the bar never reaches its maximum of 20 before it is hidden.
	 */
	JProgressBar progress = new JProgressBar(0, 20);
	JLabel resultLabel = new JLabel();
	int index;
	boolean interrupted = false;
	final String PASSED = "<html><b><font color=green>" + SDADiagnosticStrings.getMessage("result.checks.passed") + "</font></b></html>";
	final String FAILED = "<html><b><font color=red>" + SDADiagnosticStrings.getMessage("result.checks.failed") + "</font></b></html>";
	
	SDACollectLogsAction(int index) 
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
				SDAStartCommand.taskCounter++;	
				return doWork();
			}

			public void finished() 
			{	
				if(!interrupted){
					// The label always shows passed. finished reaches this line only when the run
					// was not interrupted, and on such a run doWork has set result to true.
					updateUI(true,index);		
					System.out.println("Finished");
					SDAReportDocument.setLogsResult(result);
					SDAStartCommand.taskCounter--;
				}
			}
		};				
		SDAStopCommand.addWorker(worker);
		worker.start();
		return result;
	}

	Object doWork()
	{
		try {			
			
				// License file
				File licenseFile= getLicenseFile();	
				// getLicenseFile returns null when the file is absent, and then nothing is zipped
				// for it.
				if (licenseFile != null){
					SDADiagnosticReport.addFileToZip(licenseFile);
				}
			
				updateStatus(2);	
				SDADiagnosticUtils.log("[SDACollectLogsAction]: License file: "+licenseFile);		
				// Preferences file
				List<File> preferencesFiles = getPreferencesFiles();
				// Empty groups are not passed to addFileToZip.
				if(preferencesFiles.size()>0){
					SDADiagnosticReport.addFileToZip(preferencesFiles);
				}
				updateStatus(6);		
				
				// Logs files
				List<File> appLogs = getAppLogs();
				if(appLogs.size()>0){					
					SDADiagnosticReport.addFileToZip(appLogs);					
				}
				updateStatus(10);		
				
				// Installer logs
				List<File> IntallerLog = getIntallerLog();			
				// getIntallerLog returns null on macOS, so the list is checked for null before its
				// size.
				if(IntallerLog!=null && IntallerLog.size()>0){					
					SDADiagnosticReport.addFileToZip(IntallerLog);				
				}
				updateStatus(15);	
							
				// System logs
				List<File> sysLogs = getSystemLogs();				
				if(sysLogs.size()>0){					
					SDADiagnosticReport.addFileToZip(sysLogs);
				}		
				updateStatus(19);		
					
						// This is the only interruption check. An interrupt set during collection
						// still marks the run as interrupted after every file has been zipped, and
						// finished's updates are skipped.
						if (Thread.interrupted()){throw new InterruptedException();}
						
						result = true;
			return "Done";
		} catch (InterruptedException e) {
			interrupted = true;
			return "Interrupted";
		}
	}

	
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
	
	public void showProgressBar(int checkItem) 
	{
		progress.setValue(0);
		progress.setStringPainted(true);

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
				String res = r? PASSED: FAILED; 
				SDADiagnosticTool.resultsPanel[checkItem].add(resultLabel);
				resultLabel.setText(res);
				resultLabel.setVisible(true);
			}
		};
		
		SwingUtilities.invokeLater(cleanComponent);	
	}
	
	/**
	 * For each folder name from getAppLogsFolder, collects .log files from its logs path and
	 * .properties files from its prefs path into one list. The list is stored with
	 * setApplicationLogs and returned.
	 */
	public List<File> getAppLogs(){
		
		List<String> appLogsFolder = SDADiagnosticUtils.getAppLogsFolder();	
		List<File> appLogs = new ArrayList<File>();
	
			for(int j=0;j<appLogsFolder.size();j++){					
				
					File folder = new File(SDADiagnosticUtils.getAppLogsPath(appLogsFolder.get(j)));	
				
					// A path that is not an existing directory is skipped.
					if(folder.isDirectory() && folder.exists()){	
					
						FilenameFilter filter = new FilenameFilter(){							
							public boolean accept(File dir, String name) {						 
			        		    return name.endsWith(".log");
			        		  }
			        		};
				        		
						// The match is on the name's ending and is case-sensitive: app.log is
						// taken, but app.LOG and app.log.1 are not.
						File[] listOfFiles = folder.listFiles(filter);	
						
							int noFiles = listOfFiles.length;
						
								for(int i=0; i<noFiles;i++){	
										appLogs.add(listOfFiles[i]);	
										SDADiagnosticUtils.log("[SDACollectLogsAction]: Log collected: "+listOfFiles[i].getName());	
										
								}		
					}
					// Preferences files
					folder = new File(SDADiagnosticUtils.getAppPrefsPath(appLogsFolder.get(j))); 
					// The same folder name also gives a prefs path, and its .properties files go
					// into the same appLogs list.
					if(folder.isDirectory() && folder.exists()){
					
						FilenameFilter filter = new FilenameFilter(){
							
							public boolean accept(File dir, String name) {						 
			        		    return name.endsWith(".properties");
			        		  }
			        		};
				        		
											
						File[] listOfFiles = folder.listFiles(filter);
						
							int noFiles = listOfFiles.length;
						
								for(int i=0; i<noFiles;i++){							
										appLogs.add(listOfFiles[i]);	
										SDADiagnosticUtils.log("[SDACollectLogsAction]: Preferences collected: "+listOfFiles[i].getName());
								}	
					
					}	
			}
			
			SDAReportDocument.setApplicationLogs(appLogs);
		return appLogs; 
	}
	
	/**
	 * Collects regular files ending in .properties directly inside getPreferencesPath, without
	 * entering subfolders, and records them with setPreferencesFiles. An absent folder gives an
	 * empty list.
	 */
	private List<File> getPreferencesFiles(){
		
		File folder = new File(SDADiagnosticUtils.getPreferencesPath());
		List<File> preferencesFiles = new ArrayList<File>();
		if(folder.exists()){				
			File[] listOfFiles = folder.listFiles();
				for(int i=0;i<listOfFiles.length;i++){
					if(listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".properties")){
						preferencesFiles.add(listOfFiles[i]);
						SDADiagnosticUtils.log("[SDACollectLogsAction]: Preferences file collected: "+listOfFiles[i].getName());
					}
				}	
				
		}
		SDAReportDocument.setPreferencesFiles(preferencesFiles);
		return preferencesFiles;
	}
	
	/**
	 * Builds <SDF>/<app>/license/lservrc and records either its absolute path or the text "License
	 * file not found" with setLicensePath. Returns the file only when it exists, and null
	 * otherwise.
	 */
	public static File getLicenseFile(){
		
		File licenseFile = new File(SDADiagnosticUtils.getSDF()+File.separator+SDADiagnosticUtils.getAppName()+File.separator+"license"+File.separator+"lservrc");
			
			if(licenseFile.exists()){ 					
					SDADiagnosticUtils.setLicensePath(licenseFile.getAbsolutePath());
			}else{ 					
					SDADiagnosticUtils.setLicensePath("License file not found");
					return null;
			}		
			
			return licenseFile;
	}
	
	/**
	 * Returns null on macOS. Elsewhere, for each program name, prefers the fixed install-log path
	 * and falls back to getInstallerLogPath, adding whichever exists; names with neither are
	 * skipped. The list is appended to the report with addApplicationLog.
	 */
	public static List<File> getIntallerLog(){	
		
			if(SDADiagnosticUtils.isMac()){	
					return null;
			}else{
			
					List<String> programFolder = SDADiagnosticUtils.getProgramName();
					List<File> installerLog = new ArrayList<File>();		
					
					for(int i=0;i<programFolder.size();i++){
							
						File iLog = new File(SDADiagnosticUtils.getInstallLogFixedPath(programFolder.get(i)));							
							
							if(!iLog.exists()){										
									iLog = new File(SDADiagnosticUtils.getInstallerLogPath(programFolder.get(i)));
							}
							
							if(iLog.exists()){												
									
									installerLog.add(iLog);
							}
							
					}
					
				
			SDAReportDocument.addApplicationLog(installerLog);	
					return installerLog;		
			}
	}
	
	/**
	 * Builds the license path for the given pId without checking that the file exists and without
	 * recording the path.
	 */
	public static File getLicenseFile(int pId){
		
		File licenseFile = new File(SDADiagnosticUtils.getSDF()+File.separator+SDADiagnosticUtils.getAppName(pId)+File.separator+"license"+File.separator+"lservrc");		

		return licenseFile;
	}
	
	/**
	 * Exports the system logs through SDASysLogs and stores the resulting list in the report
	 * before returning it.
	 */
	private List<File> getSystemLogs(){		
				
		List<File> sysFiles = SDASysLogs.exportSystemLogs();	
		SDAReportDocument.setSystemLogs(sysFiles);
		return sysFiles; 
	}
		
	
}
