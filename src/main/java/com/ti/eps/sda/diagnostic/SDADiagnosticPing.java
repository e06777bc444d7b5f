/*
 * Checks whether a URL or host answers, and finds an HTTP proxy for the whole JVM. run() fetches
 * the URL's content over HTTP. If the string is not a valid URL, run() falls back to a
 * reachability test of it as a host name. The outcome is kept for isSuccessful(). The static side
 * is separate: hasSystemProxy() or hasTIProxy() fills the shared proxyHost/proxyPort fields, and
 * setHttpProxy() copies them into the system properties used by later connections.
 */
package com.ti.eps.sda.diagnostic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SDADiagnosticPing implements Runnable {

	private String urlToCheck = "";
	/**
	 * Stays false unless a fetch or the host reachability test succeeds.
	 */
	private boolean isSuccessful = false;
	/**
	 * May be null; it is interrupted only after a successful HTTP fetch.
	 */
	private Thread parent = null;
	/**
	 * Shared by every instance and by the static proxy methods, so a value found once persists for
	 * later calls.
	 */
	private static String proxyHost = "";
	private static String proxyPort = "";
	
   
	public SDADiagnosticPing(String urlToCheck, Thread parent) {
		this.urlToCheck = urlToCheck;

		this.parent = parent;
	}
	
	public SDADiagnosticPing(Thread parent) {
	    this("http://www.vendor.example/", parent);
   }
	
	public void run() {
		try {
			URL url = new URL(urlToCheck);
			HttpURLConnection urlConnect;

			urlConnect = (HttpURLConnection)url.openConnection();
			// openConnection does not connect; getContent sends the request and reads the
			// response, so an error status or network failure throws an IOException handled below.
			urlConnect.getContent();
			
			isSuccessful = true;
			
			if (parent != null) {
				// The host-name fallback path never reaches this, so the parent is not interrupted
				// there.
				parent.interrupt();
			}
		} catch (java.net.MalformedURLException me) {
			try {
				// not a URL: treat the value as a host name and ping it
				isSuccessful = InetAddress.getByName(urlToCheck).isReachable(4000);
			} catch (UnknownHostException e) {
				isSuccessful = false;
			} catch (IOException e) {
				isSuccessful = false;
			}
		} catch (UnknownHostException e) {
			isSuccessful = false;
		} catch (IOException e) {
			isSuccessful = false;
		}   
		
	}
	
	public boolean isSuccessful() {
		return isSuccessful;
	}
	
	/**
	 * Sets the JVM-wide HTTP/HTTPS proxy system properties when a system
	 * or TI proxy is found.
	 */
	public static void setHttpProxy() {
		// Short-circuit order: the OS proxy is tried first, and the environment variables only
		// when none is found; with neither, no property is changed.
		if (hasSystemProxy() || hasTIProxy())
		{
			SDADiagnosticUtils.log("[SDADiagnosticPing]: " + "Setting proxyHost: '" +proxyHost+ "'\n" 
					+ " proxyPort: '" +proxyPort+"'");
			
			Properties systemSettings = System.getProperties();
		    // The same host and port serve both http and https.
		    systemSettings.put("proxySet", "true");
		    systemSettings.put("http.proxyHost", proxyHost);
		    systemSettings.put("http.proxyPort", proxyPort);
		    systemSettings.put("https.proxyHost", proxyHost);
		    systemSettings.put("https.proxyPort", proxyPort);
		}
	}
	
	/** 
	 * Check for system proxy server
	 */
	private static boolean hasSystemProxy()
	{
		boolean result = false;
	    try 
	    {
			// This property is JVM-wide and makes the default selector use the operating system's
			// proxy settings.
			System.setProperty("java.net.useSystemProxies", "true");
			// java to use current system proxy settings
			List<Proxy> l = ProxySelector.getDefault().select(
			    new URI("http://www.vendor.example/"));

			for (Iterator<Proxy> iter = l.iterator(); iter.hasNext(); ) 
			{
				Proxy proxy = iter.next();
			    // A DIRECT entry has a null address and is logged as no proxy.
			    InetSocketAddress addr = (InetSocketAddress) proxy.address();
			    if (addr == null) 
			    {
			    	SDADiagnosticUtils.log("[SDADiagnosticPing]: Proxy auto-detect found no default proxy on this system.");
			    } 
			    else 
			    {
					SDADiagnosticUtils.log("[SDADiagnosticPing]: Proxy auto-detect found proxy type : " + proxy.type() );
			    	SDADiagnosticUtils.log("[SDADiagnosticPing]: Proxy auto-detect found proxy hostname '" + addr.getHostName() + "' port '" + addr.getPort() + "'");
			    	// only getting the last one found for now, but we only need the first to prove that there is a proxy
			    	proxyHost = addr.getHostName();
			    	proxyPort = addr.getPort() + "";
			    }
			}
			
			// Tests the static fields rather than the loop, so values left by an earlier detection
			// also make this true.
			if ((proxyHost != null && proxyPort != null) && (!proxyHost.trim().equals("") && !proxyPort.trim().equals("")))
			{
				SDADiagnosticUtils.log("[SDADiagnosticPing]: " + "Proxy found proxyHost: '" +proxyHost+ "'\n" 
					+ " proxyPort: '" +proxyPort+"'");
				result = true;
			}
			
	    }
	    catch (Exception e)
	    {
	    	// Failures such as a URI syntax error or a non-socket proxy address are printed, and
	    	// false is returned.
	    	e.printStackTrace();
	    }
	    
		return result;
	}
	
	/**
	 * See if there is an TI.HttpProxy or TI.HttpsProxy
	 */
	private static boolean hasTIProxy()
	{
		boolean result = false;
		// The HTTPS variable takes priority; the HTTP one is read only if it is unset.
		String proxyValue = System.getenv("TI.HttpsProxy");
		
		if (null == proxyValue)		proxyValue = System.getenv("TI.HttpProxy");
		
		if (null != proxyValue)
		{
			String[] values = proxyValue.split(":");
			if ( values.length == 2)
			{
				try 
				{
					proxyHost = values[0];
					// Parsing normalises the port, so "080" becomes "80". A non-numeric port
					// throws after proxyHost has already been overwritten.
					int port = Integer.parseInt(values[1]);
					proxyPort = String.valueOf(port);
					result = true;
					SDADiagnosticUtils.log("[SDADiagnosticPing]: " + "Proxy found proxyHost: '" +proxyHost+ "'\n" 
								+ " proxyPort: '" +proxyPort+"'");
				}
				catch(Exception e)
				{
					SDADiagnosticUtils.log("[SDADiagnosticPing]: " + "TI.HttpProxy Bad format");
				}
			}
		}
		else
		{
			// Logged only when neither variable exists; a malformed value returns false without
			// this message.
			SDADiagnosticUtils.log("[SDADiagnosticPing]: " + "Using direct connection to internet.");
		}
		
		return result;
	}
	
}
