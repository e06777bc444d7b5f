/*
 * Stand-in for SafeNet's Sentinel RMS decode API: a 32-bit value passed by reference.
 */
package com.sfnt.rms.structs;

public class Int32Buffer
{
	private int value;

	public void set(int value)
	{
		this.value = value;
	}

	public int get()
	{
		return value;
	}
}
