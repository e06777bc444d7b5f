/*
 * Gathers files in a static list and writes them into one zip archive. Callers register files
 * through addFileToZip or generateReport, choose the target with setZipLocation, and then call
 * buildZip. removeAllFiles empties the list for another run. The state is static, so every caller
 * in the JVM shares one list and one location. On failure, buildZip shows a dialog, logs the error
 * and returns false.
 */
package com.ti.eps.sda.diagnostic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

public class SDADiagnosticReport {

	/**
	 * Keeps insertion order and allows repeats; missing files are skipped only when the zip is
	 * built.
	 */
	static List<File> files = new ArrayList<File>();
	/**
	 * Must be set through setZipLocation before buildZip.
	 */
	static String zipLocation;
	
	SDADiagnosticReport() {
	}
	
	public static void setZipLocation(File location) {
		zipLocation = location.getAbsolutePath();
	}
	
	public static String getZipLocation() {
		return zipLocation;
	}
	
	public static boolean buildZip() {

		// One 1 KB copy buffer is reused for every file.
		byte[] buf = new byte[1024];
	    try {		    		    	
	        String outFilename = getZipLocation();
	        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFilename));

	        SDADiagnosticUtils.log("[SDADiagnosticReport]: " + "Building zip file...");	        
	        
	        for (File file : files) {
	        	// A file that no longer exists is skipped with no log entry.
	        	if (file.exists()) {
			        FileInputStream in = new FileInputStream(file);
	
			        try {
				        /*
				         *  place the file under a folder named after its origin; if that entry
				         *  name is already taken, store it as a "Duplicate of" entry
				         */
				        if (file.getParentFile() != null && file.getParentFile().getParentFile() != null && file.getParentFile().getName().equalsIgnoreCase("logs")) {
				        	// A file in a folder named logs is filed under the folder above it, so
				        	// ".../App/logs/x.log" becomes the entry "App/x.log".
				        	out.putNextEntry(new ZipEntry(file.getParentFile().getParentFile().getName() + "/" + file.getName()));
				        } else if (file.getParentFile() != null && file.getParentFile().getParentFile() != null && file.getParentFile().getParentFile().getName().equalsIgnoreCase("Texas Instruments")) {
				        	// When the grandparent folder has the name tested here, the parent
				        	// folder names the entry, so ".../<that folder>/Tool/a.txt" becomes
				        	// "Tool/a.txt".
				        	out.putNextEntry(new ZipEntry(file.getParentFile().getName() + "/" + file.getName()));
				        } else {
				        	out.putNextEntry(new ZipEntry(file.getName()));
				        }
			        } catch (ZipException e) {
			        	// ZipOutputStream rejects a repeated entry name with this message prefix.
			        	// A third copy of the same name would collide with "Duplicate of ..."
			        	// again and abort the build.
			        	if (e.getMessage().startsWith("duplicate entry:")){
					        out.putNextEntry(new ZipEntry("Duplicate of " + file.getName()));
			        	}
			        	else
			        		throw new ZipException(e.getMessage());
			        }

			        // Transfer bytes from the file to the ZIP file
			        int len;
			        while ((len = in.read(buf)) > 0) {
			            out.write(buf, 0, len);
			        }

			        // Complete the entry
			        out.closeEntry();
			        in.close();
	        	}
			}
	
	        // Complete the ZIP file
	        out.close();

	        SDADiagnosticUtils.log("[SDADiagnosticReport]: Zip created successfully");
	        return true;
	    } catch (IOException e) {
	    	// unable to create archive
	    	JOptionPane.showMessageDialog(
					null, 
					SDADiagnosticStrings.getMessage("error.cannotcreatezip") 
					+":\n" + new File(getZipLocation()).getParent() );
	    	
	        SDADiagnosticUtils.log("[SDADiagnosticReport]: Cannot create zip... \n" + e.getMessage());
	        return false;
	    }  catch (AccessControlException e) {
	    	// unable to create archive
	    	JOptionPane.showMessageDialog(
					null, 
					SDADiagnosticStrings.getMessage("error.cannotcreatezip") 
					+":\n" + new File(getZipLocation()).getParent() );
	    	
	        SDADiagnosticUtils.log("[SDADiagnosticReport]: Cannot create zip... \n" + e.getMessage());
	        return false;
	    }
	}
	
	public static void addFileToZip(File resource) {
		files.add(resource);
	}
	
	public static void addFileToZip(List<File> resources) {
		for (File resource: resources) {
			files.add(resource);
		}
	}
	
	public static void removeAllFiles() {
		files.clear();
	}
	
	public static void generateReport(List<Boolean> results) {
		SDAReportDocument report = new SDAReportDocument();
		report.generate(results);
		
		// The report document is passed to the single-file overload, so it is queued like any
		// other file and written only by a later buildZip.
		addFileToZip(report);
	}
}
