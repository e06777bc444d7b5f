/*
 * Static helpers for a diagnostic tool that finds installed products, resolves their preference,
 * log and installer paths, and reports each one's license type. Command-line text goes through
 * parse, which sets the product id, locale, version and concurrency mode; a -p argument marks the
 * run as launched from an application, otherwise it stays standalone. In a standalone run,
 * initTISWversions and initTIInstalledSW fill three index-aligned lists (product ids, display
 * names, versions), from diagnostic.properties or, on macOS, from license files on disk.
 * initalizeLicenses then decodes one license per id through a shared, lazily created
 * license-decoding helper. All state lives in static fields, so the order of these calls decides
 * what later getters return.
 */
package com.ti.eps.sda.diagnostic;

import com.sfnt.rms.LSDCODEAPIHelper;
import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.NativeStringBuffer;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SDADiagnosticUtils {
	/**
	 * Root folder that holds one folder per product, named by getAppName, each with
	 * res/installer.properties; set by setSDF and read by both getPreferencesPath overloads.
	 */
	static String SDF = null;
	static String myDocsPath = null;
	static String uadFolder = null;
	static String appsFolder = null;
	static Properties properties = null;
	/**
	 * Display names of the installed products, index-aligned with productIdList and
	 * softwareVersion, so position i in each describes the same product.
	 */
	static String softwareList[];
	/**
	 * Version strings per product, at the same index as softwareList; filled by initTISWversions.
	 */
	static String softwareVersion[];
	static String licensePath = null;
	/**
	 * Single license description used when launched from an application; standalone runs use the
	 * licenses list instead.
	 */
	static String licenseType;
	static int productId;
	/**
	 * Current application version, set by parse through -v; every successful getTISWVersion lookup
	 * also overwrites it, which changes the suffix getPropertiesVersionId picks.
	 */
	static String version = "";
	/**
	 * Concurrency mode from -c: 0 means decode the license file, while 1 and 2 select fixed
	 * concurrent descriptions in initalizeLicenses.
	 */
	static int concurrent = 0;
	/**
	 * True until parse sees a -p argument; controls both license handling and whether log writes
	 * anything.
	 */
	static boolean standalone = true;
	
	/**
	 * Only appended to in the shown code, so calling initTIInstalledSW or the macOS part of
	 * initTISWversions twice leaves duplicate ids.
	 */
	static List<Integer> productIdList = new ArrayList<Integer>(); // Product ids list
	/**
	 * One decoded description per entry of productIdList, in the same order; filled by
	 * initalizeLicenses in standalone runs and read by getLicenseType(int).
	 */
	static List<String> licenses = new ArrayList<String>(); // Licenses list
	
	static Logger LOG = Logger.getLogger(SDADiagnosticUtils.class.getName());

	/**
	 * Private, so only this class can create an instance; each construction attaches the
	 * diagnostic file handler to the shared logger.
	 */
	private SDADiagnosticUtils() {
   	 	LOG.addHandler(SDADiagnosticLogging.getFileHandler());
    	}

    /**
     * Arguments for findFolder in the two macOS lookups below: kUserDomain is the domain, pref
     * selects the preferences folder and docs the documents folder. They are boxed so they fit in
     * the Object[] given to Method.invoke, which unboxes them to the short and int parameters.
     */
    static final Short kUserDomain = new Short((short) -32763);
    static final Integer pref = new Integer(1886545254);
    static final Integer docs = new Integer(1685021555);
    
    // Command line arguments.
    public static final String PRODUCT_ID = "p";
    public static final String LOCALE = "l";
    public static final String VERSION = "v";
    public static final String CONCURRENT = "c";	
    
    // Expiration date values that mark a license as never expiring
    public static final long NO_EXPIRATION_DAY = 0x1F;
    public static final long NO_EXPIRATION_MONTH = 0xB;
    public static final long NO_EXPIRATION_YEAR = 0x9C4;
    
    /**
     * Configuration file name handed to the license helper's init on the first decode.
     */
    static String property_file_path = new String("rmscaffe.properties");
	/**
	 * Shared output structure for every decode; each VLScgDecodeLicenseExt call overwrites its
	 * fields, so they are read right after the call.
	 */
	static CodeT codeT = new CodeT(true);
	/**
	 * Handle set up once by VLScgInitialize and reused by every later decode.
	 */
	static Handle32 handleF = new  Handle32();
	/**
	 * Set after the first initialization attempt whatever its outcome, so later decodes skip
	 * initialization.
	 */
	static boolean SfntInitialized = false;
	
	public static void setSDF(String SDFolder){
		SDF = SDFolder;
	}
	
	public static String getSDF(){
		return SDF;
	}
	
	/**
	 * Builds SDF/<appName>/res/ with a trailing separator, so callers append a file name such as
	 * installer.properties directly; uses the current productId.
	 */
	public static String getPreferencesPath(){
		return (getSDF()+File.separator+getAppName()+File.separator+"res"+File.separator);
	
	}
	
	/**
	 * Same path for a given product id, used when decoding licenses for products other than the
	 * current one.
	 */
	public static String getPreferencesPath(int pId){

		return (getSDF()+File.separator+getAppName(pId)+File.separator+"res"+File.separator);
	
	}
	
	/**
	 * Appends the fixed vendor folder name to the folder given to setUserAppDataFolder; if none
	 * was set, string concatenation makes the result start with the text null.
	 */
	public static String getUserAppDataFolder(){
		return (uadFolder+File.separator+"Texas Instruments");
	}
	
	public static void setUserAppDataFolder(String folder){
		uadFolder = folder;
	}
	
	/**
	 * Get the mac user library folder through the UserDomain and preferences folder constants,
	 * instead of a static folder path.
	 * @return the folder, or an empty string if it cannot be found
	 */
	public static String getUserLibraryFolderForMac(){
		// Reflection loads the macOS class by name, so this compiles and runs on other platforms;
		// there, or on any failure, the swallowed exception leaves the empty default.
		String folder = "";
	    try {
	        Class c = Class.forName("com.apple.eio.FileManager");
	        Class []types = new Class[2];
	        types[0] = short.class;
	        types[1] = int.class;
	        Method m = c.getMethod("findFolder", types);
	        Object FileMgr = c.newInstance();
	        Object [] parameters = { kUserDomain, pref };
	        folder = (String)m.invoke(FileMgr, parameters);
	    } catch (Exception e) {
	    }
	    return folder;
	}
	
	public static String getUserDocsFolder(){
		return myDocsPath;
	}
	
	/**
	 * Get the mac documents folder through the UserDomain and documents folder constants,
	 * instead of a static folder path.
	 * @return the folder, or an empty string if it cannot be found
	 */
	public static String getMyDocsForMac(){
	    // Same lookup as getUserLibraryFolderForMac, with the documents selector.
	    String folder = "";
	    try {
	        Class c = Class.forName("com.apple.eio.FileManager");
	        Class []types = new Class[2];
	        types[0] = short.class;
	        types[1] = int.class;
	        Method m = c.getMethod("findFolder", types);
	        Object FileMgr = c.newInstance();
	        Object [] parameters = { kUserDomain, docs };
	        folder = (String)m.invoke(FileMgr, parameters);
	    } catch (Exception e) {
	    }
	    return folder;
	}
	
	public static String getApplicationsFolder(){
		return appsFolder;
	}
	
	public static void setApplicationsFolder(String folder){
		appsFolder = folder;
	}
	
	public static void setUserDocsFolder(String folder){
		myDocsPath = folder;
	}
	
	public static String getInstallerLogPath(String programName){
		// Result: <applications folder>/<fixed vendor folder>/<programName>/Logs/installer.log.
		return getApplicationsFolder() + File.separator
				+ "TI Education" + File.separator + programName + File.separator
				+ "Logs" + File.separator + "installer.log";
	}
	
	public static void setProductId(int id){
		productId = id;
	}
	
    public static int getProductId() {
        return productId;
    }
    
    /*
     * get the versionId for application for Preferences & Logs
     * @return
     */
    private static String getPropertiesVersionId() {
        // Maps the version prefix to a message-key suffix: 3.0.1 gives .3.0, 2.0.5 gives .2.0, and
        // anything else, including an empty version, gives no suffix.
        if (getApplicationVersion().startsWith("3.0")){
            return ".3.0";
        }else if (getApplicationVersion().startsWith("2.0")){
            return ".2.0";
        }else
        return "";
    }
    

	/** returns applications log folder names **/
	public static List<String> getAppLogsFolder(){
		// Adds one folder name for most ids and two for the pairs 37/49 and 48/50. Keys for ids 38
		// to 43 ignore the version suffix; other known ids add it, e.g. id 33 with version 3.0.2
		// reads that id's key ending in .3.0. Unknown ids get the literal fallback folder.
		List<String> logFolder = new ArrayList<String>();
		String versionId = getPropertiesVersionId();
		switch (productId) {
		case 33:
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspire"+versionId));
			break;
		case 34:
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecas"+versionId));
			break;
		case 35:
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirete"+versionId));
			break;
		case 36:
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.nspirecaste"+versionId));
			break;
		case 48:
		case 50:
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatornc"+versionId));
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatornccas"+versionId));
			break;
		case 37:
		case 49:
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigator"+versionId));
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.navigatorcas"+versionId));
			break;
		case 38: // Smartview 84
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv84"));
			break;
		case 39: // Smartview 73
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv73"));
			break;
		case 40: // Smartview 83 fr
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv83"));
			break;
		case 41: // Smartview College
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.svcollege"));
			break;
		case 42: // Smartview 30X
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv30x"));
			break;
		case 43: // Smartview TI-30_TI-34MV
			logFolder.add(SDADiagnosticStrings.getMessage("app.logsfolder.name.sv3034"));
			break;
        default:
            logFolder.add("TI");
            break;
    }
		return logFolder;
	}
	
	public static String getAppLogsPath(String appLogsFolder) {
		String logsFolder;
		// Ids 38 through 43 keep logs under the user documents folder; every other id, including
		// unknown ones, uses the vendor app-data folder. Example: id 40 and folder F give
		// <docs>/F/logs.
		if((productId >= 38) && (productId <= 43)){
			logsFolder = getUserDocsFolder();
		}else{
			logsFolder = getUserAppDataFolder();
		}
		return (logsFolder+File.separator+appLogsFolder+File.separator+"logs");
	}
	public static String getAppPrefsPath(String appLogsFolder) {
		String prefsFolder;
		// Same folder choice as getAppLogsPath, without the logs subfolder.
		if((productId >= 38) && (productId <= 43)){
			prefsFolder = getUserDocsFolder();
		}else{
			prefsFolder = getUserAppDataFolder();
		}
		return (prefsFolder+File.separator+appLogsFolder);
	}

	public static String getAppName(){
		return getAppName(productId);
	}
	/**
	 * Get application name
	 */
	public static String getAppName(int pId){
		// Ids 37/49 and 48/50 share names. These names also form the macOS paths probed in
		// initTISWversions and the preference paths, so renaming one changes where files are
		// looked for.
		switch (pId) {
		case 33:
			return "TI-Nspire";
		case 34:
			return "TI-Nspire CAS";
		case 35:
			return "TI-Nspire-TE";
		case 36:
			return "TI-Nspire CAS-TE";
		case 48:
		case 50:
			return "TI-Nspire NavTS for NC";
		case 37:
		case 49:
			return "TI-Nspire NavTS";
		case 38:
			return "TI-SmartView 84";
		case 39:
			return "TI-SmartView 73";
		case 40:
			return "TI-SmartView 83fr";
		case 41:
			return "TI-SmartView College";
		case 42:
			return "TI-SmartView 30XProMV";
		case 43:
			return "TI-SmartView TI-30_TI-34MV";
		default:
            		return "TI";
		}
	}
    public static List<String> getProgramName(){
		// Same id-to-key mapping and version-suffix rule as getAppLogsFolder, using program-name
		// keys.
		List<String> programName = new ArrayList<String>();
		String versionId = getPropertiesVersionId();
		switch (productId) {
		case 33:
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.nspire"+versionId));
			break;
		case 34:
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.nspirecas"+versionId));
			break;
		case 35:
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.nspirete"+versionId));
			break;
		case 36:
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.nspirecaste"+versionId));
			break;
		case 48:
		case 50:
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.navigatornc"+versionId));
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.navigatornccas"+versionId));
			break;
		case 37:
		case 49:
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.navigator"+versionId));
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.navigatorcas"+versionId));
			break;
		case 38: // Smartview 84
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.sv84"));
			break;
		case 39: // Smartview 73
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.sv73"));
			break;
		case 40: // Smartview 83 fr
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.sv83"));
			break;
		case 41: // Smartview College
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.svcollege"));
			break;
		case 42: // Smartview 30X
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.sv30x"));
			break;
		case 43: // Smartview TI-30_TI-34MV
			programName.add(SDADiagnosticStrings.getMessage("app.program.name.sv3034"));
			break;
        default:
            programName.add("TI");
            break;
    }
		return programName;
	}
	
	public static void loadPreferences()
	{
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		// Relative name, resolved against the process working directory.
		String filepath = "diagnostic.properties";
		try
		{
			log("Diagnostic preferences file: "+filepath);
			fis = new FileInputStream(filepath);
			bis = new BufferedInputStream(fis);
			// Created before load, so on a read error properties is already non-null with whatever
			// was read, and later callers do not load again.
			properties = new Properties();
			properties.load(bis);

		}
		catch (FileNotFoundException fnfe)
		{
			// A missing file ends the process with status 1 after telling the user.
			JOptionPane.showMessageDialog(null,SDADiagnosticStrings.getMessage("error.filesneeded"));
			log("Cannot find preference file: "+filepath);
			System.exit(1);
		}
		catch (IOException ioe)
		{
			JOptionPane.showMessageDialog(null, SDADiagnosticStrings.getMessage("error.cannotreadpreferences"));
			log("Cannot read preference file: "+filepath);

		}

		catch (Exception ae)
		{
			// Any other failure is only logged at finest level; properties may then be empty or
			// partial.
			LOG.finest("Error while parsing/loading: "+filepath);
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ioe)
				{

				}
				fis = null;
			}
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException ioe)
				{

				}
				bis = null;
			}
		}

	}
	
	/** Initialize the list of TI applications installed on this platform*/
	public static void initTIInstalledSW(){
		// On non-macOS systems this method fills productIdList; on macOS it only reads that list,
		// so initTISWversions must run first there.
		if (!isMac())
		{
		if(properties == null)
					loadPreferences();
		String value = properties.getProperty("ti.sw");
		String result;
		if (value == null)
		{
			result = "";
		}
		else
		{
			result = value;
		}
		// ti.sw holds ids separated by semicolons: 33;38 gives productIdList [33, 38] and
		// softwareList with their display names. A missing or empty value splits to a single empty
		// entry, which ends the process with status 0.
		softwareList = result.split(";");
		if(softwareList.length == 1 && softwareList[0].equals("")){
			JOptionPane.showMessageDialog(null, SDADiagnosticStrings.getMessage("error.apps.notfound"));
			System.exit(0);
		}
		for(int i=0; i<softwareList.length; i++){
			// A non-numeric entry throws NumberFormatException out of this method.
			addProductId(Integer.parseInt(softwareList[i]));
			// Replaces the id text with its display name in place, keeping index i aligned with
			// productIdList.
			softwareList[i] = getProductName(softwareList[i]);
		}
		}else{
			//On Mac the product ids list already holds the products found under /Library/Application Support
			softwareList = new String[productIdList.size()];
			for(int i=0;i<productIdList.size();i++){
				softwareList[i]=getProductName(productIdList.get(i));
			}
		}
	}
	
	/** Initialize the list of TI applications versions installed on this platform*/
	public static void initTISWversions(){
		// Non-macOS: versions come from ti.version, separated by semicolons in the same order as
		// ti.sw; a missing key gives the single entry not found.
		if (!isMac())
		{
		if(properties == null)
					loadPreferences();
		String value = properties.getProperty("ti.version");
		String result;
		if (value == null)
		{
			result = "not found";
		}
		else
		{
			result = value;
		}
		softwareVersion = result.split(";");
		}else{
				//Collect the installed products found under /Library/Application Support
			  for (int i = 33; i <= 48; i++) {
				// Probes ids 33 to 48 for a license file under each product's folder in the system
				// application support folder, adding each id whose file exists.
				if (new File("/Library/Application Support/"+getAppName(i)+"/license/lservrc" ).exists()) {
					addProductId(i);
				}
			}
			// Finding no product ends the process with status 0.
			if (productIdList.size() == 0){
					JOptionPane.showMessageDialog(null, SDADiagnosticStrings.getMessage("error.apps.notfound"));
					System.exit(0);
				}
			Process p = null;
			String pids = "";
				// Builds the space-separated id argument: [33, 38] gives 33 38, so the command run
				// is sh versions.sh 33 38, with the script resolved against the working directory.
				for (int i = 0; i < productIdList.size(); i++) {
					pids = pids +  productIdList.get(i).toString();
					if(i<productIdList.size()-1)
						pids = pids + " ";
				}
			try {
					p =  Runtime.getRuntime().exec("sh versions.sh " + pids );
			} catch (IOException e) {} 
			try {
                // Waits for the script to finish before ti.version is read below; an interruption
                // is ignored and reading goes on.
                p.waitFor();
            } catch (InterruptedException e) {        }
            						// Properties are loaded here only if none are loaded yet;
            						// properties that are already loaded are read as they are.
            						if (properties == null)
										loadPreferences();
									String value = properties.getProperty("ti.version");
									String result;
									if (value == null)						{
										result = "not found";
									}
									else
									{
										result = value;
									}
									softwareVersion = result.split(";");
									
									for (int i = 0; i < softwareVersion.length; i++) {
										// Empty entries, e.g. from 3.0;;2.0, become the unknown
										// message so every position has text.
										if (softwareVersion[i].equalsIgnoreCase("")) {
											softwareVersion[i] = SDADiagnosticStrings.getMessage("license.type.unknown");
										}
									}
									// Only a value made solely of semicolons, such as ;;, splits
									// to zero entries, because split drops trailing empty strings.
									// The array is then sized to softwareList and filled with the
									// unknown message.
									if(softwareVersion.length == 0){
									  softwareVersion = new String[getSWList().length ];
									  for(int idV=0;idV<getSWList().length;idV++){
										softwareVersion[idV] = SDADiagnosticStrings
                                                .getMessage( "license.type.unknown");
								     }
					        		}
		
		}
	}
	
	public static String getTISW(int id){
		// Throws if id is outside softwareList or the list has not been initialized.
		return softwareList[id];
	}
	
	/** Return the version for the selected product*/
	public static String getTISWVersion(int comboId){
		try{
			// A successful lookup also stores the entry in version, changing what
			// getApplicationVersion returns. An out-of-range index, such as -1 from a failed
			// indexOf, throws before the assignment, leaving version unchanged and returning an
			// empty string.
			version = softwareVersion[comboId];
			return version;
		}
		catch(Exception e){
		return "";
		}
	}
	
	/** Return the running application version*/
	public static String getApplicationVersion(){
		return version;
	}
	
	/** Add the product id to the list */
	public static void addProductId(int pId)
	{
		productIdList.add(pId);
	}
	
	public static int getProductIdInList(int index)
	{
		// Unboxes the stored id; a bad index throws IndexOutOfBoundsException.
		return productIdList.get(index);
	}
	
	/** Return an list of product ids*/
	public static List<Integer> getProductIdList()
	{
		// Returns the live list, so changes made by callers affect every later lookup.
		return productIdList;
	}

	/** This method allows to get the Product Name*/
	public static String getProductName(String pId){
		// Throws NumberFormatException for non-numeric text.
		return getProductName(Integer.parseInt(pId));
	}
	 
	 /** This method allows to get the Product Name*/
	public static String getProductName(int pId){
		// Unknown ids return the literal Not found. Ids 38 to 43 take no version suffix; the
		// others add the suffix from getVersionId, which can overwrite version as a side effect.
		String productName = "Not found";
		String versionId = getVersionId(pId);
		switch(pId){
			case 33: productName = SDADiagnosticStrings.getMessage("app.product.name.nspire"+versionId); break;
			case 34: productName = SDADiagnosticStrings.getMessage("app.product.name.nspirecas"+versionId); break;
			case 35: productName = SDADiagnosticStrings.getMessage("app.product.name.nspirete"+versionId); break;
			case 36: productName = SDADiagnosticStrings.getMessage("app.product.name.nspirecaste"+versionId); break;
			case 48: 
			case 50: productName = SDADiagnosticStrings.getMessage("app.product.name.navigatornc"+versionId); break;
			case 49: 
			case 37: productName = SDADiagnosticStrings.getMessage("app.product.name.navigator"+versionId); break;
			case 38: productName = SDADiagnosticStrings.getMessage("app.product.name.sv84"); break;
			case 39: productName = SDADiagnosticStrings.getMessage("app.product.name.sv73"); break;
			case 40: productName = SDADiagnosticStrings.getMessage("app.product.name.sv83"); break;
			case 41: productName = SDADiagnosticStrings.getMessage("app.product.name.svcollege"); break;
			case 42: productName = SDADiagnosticStrings.getMessage("app.product.name.sv30x"); break;
			case 43: productName = SDADiagnosticStrings.getMessage("app.product.name.sv3034"); break;
			default: break;
		}
		return productName;
	}
	private static String getVersionId(int pId) {
		String version = "";
		//we will try to obtain the parameters that specified in app.slas.argv
        String parameters = System.getProperty("app.slas.argv","standalone");
        //an empty value means standalone
        if(parameters.equalsIgnoreCase(""))
        	parameters="standalone";
        
        // Reads the app.slas.argv system property, which defaults to standalone and is treated as
        // standalone when empty. If it names anything else and either TIDiagPID is set or the
        // system is not macOS, the version passed by the launching application is used. Otherwise
        // the product's entry in softwareVersion is used, found by its position in productIdList.
        if(!parameters.equalsIgnoreCase("standalone") && (System.getenv("TIDiagPID") != null || !isMac()))
        	//launched from an application: use its version
        	version = getApplicationVersion();
        else{
        	//otherwise use the version found for the given product
          int index = getProductIdList().indexOf(pId);
          version = getTISWVersion(index);
        }
		// Only versions starting with 3.0 change the key: 3.0.2 gives .3.0, while 2.0 or an empty
		// version give no suffix, since unlike getPropertiesVersionId there is no .2.0 case.
		if (version.startsWith("3.0")) {
			return ".3.0";
		}
		return "";
	}
	
	public static String getInstallLogFixedPath(String programName) {
		Properties props = new Properties();
		// installer.properties under the current product's res folder.
		String installerProp = getPreferencesPath() + "installer.properties";
		String installLogPath = "";
		try (FileInputStream in = new FileInputStream(installerProp)) {
			props.load(in);
			String applicationPath = props.getProperty("application.path", "");
			// URL-decoding turns a%20b or a+b into a b; a malformed percent sequence throws
			// IllegalArgumentException, which this catch does not handle.
			installLogPath = URLDecoder.decode(applicationPath, "UTF-8");			
			LOG.finest("Installer.log location application.path = " + installLogPath);
		}
		catch (IOException e) {
			LOG.finest("Couldn't read installer.properties file");
		}

		// Empty when the file is missing or unreadable or has no application.path; otherwise
		// <application.path>/<programName>/Logs/Installer.log.
		if (!installLogPath.equals("")) {
			installLogPath = installLogPath + File.separator + programName + File.separator + "Logs" + File.separator
					+ "Installer.log";
		}
		return installLogPath;
	}
	
	
	/** Return an String[] with the installed products*/
	public static String[] getSWList(){
		return softwareList;
	}
	
	
	/** This Method allows to calculate the licenses for all the products installed*/
	public static void initalizeLicenses(){
		// Standalone: one decode per id, appended to licenses in productIdList order. Launched
		// from an application: only the current product, where concurrent 0 decodes its file, 1
		// and 2 give fixed concurrent descriptions, and any other value leaves licenseType as it
		// was.
		if(isStandalone()){
			for(int i=0; i<productIdList.size(); i++){
				licenses.add(decodeLicense(productIdList.get(i)));
			}
		}
		else{
		if(getConcurrent() == 0)
			licenseType = SDADiagnosticUtils.decodeLicense();
		else if(getConcurrent() == 1)
			licenseType = "Concurrent Subscription";
		else if(getConcurrent() == 2)
			licenseType = "Concurrent Perpetual";
		}
	}
	
	
	public static void setLicenseType(String type){
		licenseType = type;
	}
  
  	public static String getLicenseType(){
		return licenseType;
	}
	
	public static String getLicenseType(int id){
		// The index matches productIdList and is valid only after initalizeLicenses has run in a
		// standalone run.
		return licenses.get(id);
	}
	
	/** This method allows to decode the license based on the product ID*/
	public static String decodeLicense(int pId){
		String licenseResult = "";
		log("Decoding license");
		// SDACollectLogsAction resolves the license file for the id; getLicenseValue returns empty
		// on any read problem, and the decode still proceeds with that text.
		String result = new String(getLicenseValue(SDACollectLogsAction.getLicenseFile(pId)));
		 int status =0;
		
		 // First call only: init the helper with the configuration file, then VLScgInitialize sets
		 // up handleF. A license-decode exception there ends the process with status 1; other
		 // exceptions are logged and the flag is still set.
		 if (!SfntInitialized) {
				try {
				    getLSDCODEAPIHelper().init(property_file_path);
					try {
						status = getLSDCODEAPIHelper().VLScgInitialize(handleF);
					} catch (LicenseDecodeException e) {
						LOG.severe("API call fail with message:" + e.getErrorMessage());
						LOG.severe("API call fail with error-code:" + e.getErrorCode());
						System.exit(1);
					}
				} catch (Exception e) {
					log("Error decoding license: "+e.getMessage());
				}
				SfntInitialized = true;
			}
		 
			try {
				try {
					NativeStringBuffer decode_string = new NativeStringBuffer();
					Int32Buffer len = new Int32Buffer();
					// The length buffer is seeded with the output buffer's size before the call.
					len.set(decode_string.size());
					status = getLSDCODEAPIHelper().VLScgDecodeLicenseExt( handleF, result,decode_string, len, codeT);
					// Any non-zero status leaves the result empty.
					if (status ==0) {
						licenseResult = "";
						long expDay = codeT.death_day.get();
						long expMonth = codeT.death_month.get();
						long expYear = codeT.death_year.get();
						
						// licType 0 is reported as single or volume plus perpetual or
						// subscription; any other licType is reported as trial. Perpetual requires
						// all three expiration fields to equal the NO_EXPIRATION constants, and
						// one differing field makes it a subscription. Example: licType 0, those
						// three values and license.conf 5 give the volume message, a space, then
						// the perpetual message.
						if(codeT.licType.get() == 0){
							licenseResult = getLicenseConfig(pId); 
							if ((expDay == NO_EXPIRATION_DAY) && (expMonth == NO_EXPIRATION_MONTH) && (expYear == NO_EXPIRATION_YEAR)) { 
								licenseResult += " "+ SDADiagnosticStrings.getMessage("license.type.perpetual");
								log("Perpetual");
							}else{
								licenseResult += " "+ SDADiagnosticStrings.getMessage("license.type.subscription");
								log("Subscription");
							}
						}
						else{
							licenseResult= SDADiagnosticStrings.getMessage("license.type.trial"); 
							log("Trial");
						}
					}
				} catch (LicenseDecodeException e) {
					// Decode failures are only logged, and the empty result is returned.
					log("API call fail with message:" + e.getErrorMessage());
					log("API call fail with error-code:" + e.getErrorCode());
				}
			} catch (Exception e) {
				log("Error decoding license: "+e.getMessage());
			}
				
		return licenseResult;
		
	}
	
	/**
	 * Determines whether the product has a volume or a single license by reading
	 * the license.conf field of <product>/res/installer.properties
	 */
	private static String getLicenseConfig(int pId){
		// Uses the given product's res folder, not the current product's.
		String installerProps = SDADiagnosticUtils.getPreferencesPath(pId) + "installer.properties";
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		Properties properties = new Properties();
		try
		{
			fis = new FileInputStream(installerProps);
			bis = new BufferedInputStream(fis);
			properties.load(bis);
		}
		catch (FileNotFoundException fnfe)
		{
			log("Cannot find preference file: "+installerProps);
			// A missing or unreadable file counts as a single license.
			return  SDADiagnosticStrings.getMessage("license.type.single");
		}
		catch (IOException ioe)
		{
			log("Cannot read preference file: "+installerProps);
			return  SDADiagnosticStrings.getMessage("license.type.single");

		}
		catch (Exception ae)
		{
			// Other load failures fall through to the check below with whatever was loaded, which
			// gives single unless license.conf was read.
			LOG.finest("Error while parsing/loading: "+installerProps);
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ioe)
				{
				}
				fis = null;
			}
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException ioe)
				{
				}
				bis = null;
			}
		}
		String licConf = properties.getProperty("license.conf");
		// Only the exact values 3 and 5 mean volume; an absent key or any other value means
		// single.
		if(licConf != null && (licConf.equals("3") || licConf.equals("5")))
			return  SDADiagnosticStrings.getMessage("license.type.volume");
		return  SDADiagnosticStrings.getMessage("license.type.single");
	}
	
	
	/** This method allows to get the license value for the given license file*/
	private static String getLicenseValue(File licenseFile){
		// Stays empty unless a value is read; any exception is logged and leaves it empty.
		String licenseValue = ""; 
		try {
			//Open the license file
			FileInputStream fstream = new FileInputStream(licenseFile.getAbsoluteFile());
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			String currentLicense= "";

			//Keep the last non-empty line
			while ((strLine = br.readLine()) != null)
			{
				// Trimming and skipping blank lines keeps the last non-blank line, so trailing
				// empty lines make no difference.
				strLine = strLine.trim();
				if(!strLine.equals("")){
					currentLicense = strLine;
				}
			}
			// Splits on single whitespace characters and joins the first two tokens, so A B C
			// gives A B. A line with one token, or an empty file, throws on index 1, and the catch
			// leaves the value empty. Two spaces in a row produce an empty token, so A followed by
			// two spaces and B gives A and a space.
			String licenseParts[] = currentLicense.split("\\s");
			licenseValue = licenseParts[0]+" "+licenseParts[1];
			log("license value: "+licenseValue);
			in.close();
		}catch (Exception e){
			log("Error: " + e.getMessage());
		}
		return licenseValue; 
	}
    
    /** This method allows to decode the license based on the product ID*/
	public static String decodeLicense(){
		// Uses the current productId, as set by parse or setProductId.
		return decodeLicense(productId);
	}

	/** This method allows to get the actual system date*/
	public static String getTodayDate(){
		// Formatted as four-digit year, two-digit month and two-digit day joined by hyphens, in
		// the default time zone.
		Date diagnosticDate = Calendar.getInstance().getTime();  
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");  
		return dateFormatter.format(diagnosticDate);
	}	
	
	public static void setLicensePath(String path){
		licensePath = path;
	}
	
	public static String getLicensePath(){
		return licensePath;
	}
	
	public static Image getIconImage(){
		// The image path is resolved relative to this class's package.
		return Toolkit.getDefaultToolkit().getImage(SDADiagnosticUtils.class.getResource("images/configTool32.png"));
	}
	
	/** Parse the command line */
    public static void parse(String argv) throws Exception {
    	// Segments come from splitting on a space followed by a dash, so -l=fr_FR becomes l=fr_FR,
    	// and each segment is matched only by its leading letter. Text with no such separator
    	// records a missing-parameter error, yet its single segment is still checked. All
    	// collected errors are thrown together at the end as one Exception.
    	StringBuffer errorBuffer = new StringBuffer("");
        boolean needToExit = false;
        
        if (argv == null){
            errorBuffer.append("Missing parameter...");
            needToExit = true;
        }
        
        if(argv !=null)
        {
        	String argvAry[] = argv.split(" -");
        	if(argvAry.length <= 1){
        		errorBuffer.append("Missing parameter...");
        		needToExit = true;
        	}
        		for (int i=0; i<argvAry.length; i++){
        			if(argvAry[i].toLowerCase().startsWith(PRODUCT_ID.toLowerCase())){
        				int beginIndex = argvAry[i].indexOf("=");
               			 
               			if (beginIndex >= 0) {
               				beginIndex++;
               				// A non-numeric id prints a stack trace and becomes 0, which falls to
               				// the default branches of the id switches; the run is still marked as
               				// launched from an application.
               				int pId = 0;
               				try{
               					pId = Integer.parseInt(argvAry[i].substring(beginIndex).trim());
               				}catch (Exception e) {
               					e.printStackTrace();
               					pId = 0;
               				}
               				setProductId(pId);
               				setLaunchedFromApp(true);
               			}else{
               				 errorBuffer.append( "Parameter expected: -"+PRODUCT_ID+"=PRODUCT_ID\n");
                     		needToExit = true;
               			}
        			}
        			if(argvAry[i].toLowerCase().startsWith(LOCALE.toLowerCase())){
        				int beginIndex = argvAry[i].indexOf("=");
               			 
               			if (beginIndex >= 0) {
               				beginIndex++;
                       		String localeS = argvAry[i].substring(beginIndex).trim()	;
               				// fr_FR gives language fr with country FR, fr alone gives language fr,
               				// and any parts after the second are ignored.
               				String localeSplit[] = localeS.split("_");
               				Locale locale;
               				if(localeSplit.length > 1){
               					locale = new Locale(localeSplit[0], localeSplit[1]);
               					setLocale(locale);
               				}
               				else{
               					if(localeSplit.length > 0){
               						locale = new Locale(localeSplit[0]);
               						setLocale(locale);
               					}
               				}
               			}else{
               				 errorBuffer.append( "Parameter expected: -"+LOCALE+"=LOCALE (language_country on two letter ISO format, Country is optional)\n");
                     		needToExit = true;
               			}
        			}
        			if(argvAry[i].toLowerCase().startsWith(VERSION.toLowerCase())){
         			    int beginIndex = argvAry[i].indexOf("=");
                			 
                			if (beginIndex >= 0) {
                				beginIndex++;
                				// Stored without checking its form; getPropertiesVersionId and
                				// getVersionId only look at its prefix.
                				String version = argvAry[i].substring(beginIndex).trim();
                				setVersion(version);
                			}else{
                				 errorBuffer.append( "Parameter expected: -"+VERSION+"=VERSION\n");
                      		needToExit = true;
                			}
         			}
        			if(argvAry[i].toLowerCase().startsWith(CONCURRENT.toLowerCase())){
         			    int beginIndex = argvAry[i].indexOf("=");
                			 
                			if (beginIndex >= 0) {
                				beginIndex++;
                				// A non-numeric value throws NumberFormatException out of parse,
                				// skipping the remaining segments and the collected errors.
                				int conc = Integer.parseInt(argvAry[i].substring(beginIndex).trim());
                				setConcurrent(conc);
                			}else{
                				 errorBuffer.append( "Parameter expected: -"+CONCURRENT+"=VERSION\n");
                      		needToExit = true;
                			}
         			}
        			
        		}
        }
        if (needToExit){
            throw new Exception("Parsing Error:\n" + errorBuffer.toString());
        }
    }
    
    public static void setConcurrent(int state) {
    	concurrent = state;
    }
    
    public static int getConcurrent() {
    	return concurrent;
    }
    
    public static void setVersion(String v) {
    	version = v;
    }
    
    public static void setLaunchedFromApp(boolean res) {
    	// Stored inverted: passing true here means the run is not standalone.
    	standalone = !res;
    }
    
    public static boolean isStandalone() {
    	return standalone;
    }
    
    public static void setLocale(Locale locale){
    	// Changes message lookup and the JVM-wide default locale, which also affects later
    	// locale-sensitive formatting.
    	SDADiagnosticStrings.setLocale(locale);
   	 	Locale.setDefault(locale);
   }
    
    public static boolean isMac() {
        String os = null;
        boolean isMac = false;
        try{
        	os = System.getProperty("os.name");
        	// A missing os.name makes startsWith throw NullPointerException, which the catch turns
        	// into false.
        	if (os.startsWith("Mac OS")) {
        		isMac = true;
        	}
        }catch (Exception e) {
        	
        }
        return isMac;
    }
    
    public static void log(String msg){
    	// Only standalone runs log; when launched from an application these messages are dropped.
    	if (isStandalone()){
    		LOG.info(msg);
    	}
    }

	/**
	 * Created on the first getLSDCODEAPIHelper call and reused, so init and every later decode go
	 * through the same instance.
	 */
	private static LSDCODEAPIHelper lsdcodeapiHelper;

	public static LSDCODEAPIHelper getLSDCODEAPIHelper() {
		if (lsdcodeapiHelper == null)  {
			lsdcodeapiHelper = new LSDCODEAPIHelper();
		}
		return lsdcodeapiHelper;
	}

}
