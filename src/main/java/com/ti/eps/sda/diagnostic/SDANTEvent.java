package com.ti.eps.sda.diagnostic;

/**
 * JNI external lib to create event log entries in Windows systems
 *
 */
public class SDANTEvent {
	 static {
	        System.loadLibrary("NTEvent");
	    }
	public native void writeLog(String message);
}
