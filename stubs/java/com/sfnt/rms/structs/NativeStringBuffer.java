/*
 * Stand-in for SafeNet's Sentinel RMS decode API: the buffer that receives a decoded string.
 */
package com.sfnt.rms.structs;

public class NativeStringBuffer
{
	private final char[] buffer = new char[1024];

	public int size()
	{
		return buffer.length;
	}
}
