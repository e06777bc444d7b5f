/*
 * Stand-in for SafeNet's Sentinel RMS decode API: the handle of a decode session.
 */
package com.sfnt.rms.structs;

public class Handle32
{
}
