package com.ti.eps.sda.diagnostic;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and the files with the given extension
 */
public class SDADiagnosticFileFilter extends FileFilter
{
	String extension;
	String description;

	SDADiagnosticFileFilter(String extension)
	{
		this.extension = extension;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().endsWith("." + extension);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
}
