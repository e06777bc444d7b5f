/*
 * Stand-in for SafeNet's Sentinel RMS decode API: the decoded licence fields.
 * Nothing fills them here, as the stand-in decodes no licence code.
 */
package com.sfnt.rms.structs;

public class CodeT
{
	public final Int32Buffer death_day = new Int32Buffer();
	public final Int32Buffer death_month = new Int32Buffer();
	public final Int32Buffer death_year = new Int32Buffer();
	public final Int32Buffer licType = new Int32Buffer();

	public CodeT(boolean allocate)
	{
	}
}
