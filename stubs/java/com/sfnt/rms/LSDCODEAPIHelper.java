/*
 * Stand-in for SafeNet's Sentinel RMS licence-code decode API, which is
 * proprietary and served by no registry. As a licensing stand-in it refuses:
 * it initializes, and decodes no licence code.
 */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.NativeStringBuffer;

public class LSDCODEAPIHelper
{
	public static final int NOT_DECODED = 1;

	public void init(String propertyFile)
	{
	}

	public int VLScgInitialize(Handle32 handle) throws LicenseDecodeException
	{
		return 0;
	}

	public int VLScgDecodeLicenseExt(Handle32 handle, String licenseCode,
			NativeStringBuffer decodeString, Int32Buffer length, CodeT codeT)
			throws LicenseDecodeException
	{
		throw new LicenseDecodeException(NOT_DECODED,
				"No licence code is decoded here: stand-in for Sentinel RMS");
	}
}
