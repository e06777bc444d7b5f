/*
 * Stand-in for SafeNet's Sentinel RMS decode API: the error it reports.
 */
package com.sfnt.rms.exception;

public class LicenseDecodeException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public LicenseDecodeException(int errorCode, String errorMessage)
	{
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public String getErrorMessage()
	{
		return getMessage();
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
