/*
 * Lets the user pick where to save the diagnostic zip, using a chooser limited to zip and
 * all-files filters and prefilled with a name built from the host name and date. execute loops
 * until a zip is built or the user cancels. In each pass it confirms before overwriting an
 * existing file, reopening the chooser when the user refuses, then asks SDADiagnosticReport to
 * build the zip at the chosen path, reopening the chooser if that fails. saveFilePath carries the
 * current choice between execute, saveZipFile and the confirmation dialog.
 */
package com.ti.eps.sda.diagnostic;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class SDASaveAsCommand implements SDACommand
{
	File saveFilePath;

	SDASaveAsCommand()
	{

	}

	public void execute()
	{
		JFileChooser fc = createJFileChooser();
		fc.setName("save.savezip.filechooser");

		// A null parent centres the dialog on screen; a cancel here skips the loop below, so a
		// null selection is only logged.
		int optionSelected = fc.showDialog(null, SDADiagnosticStrings
				.getMessage("button.save"));
		saveFilePath = fc.getSelectedFile();
		SDADiagnosticUtils.log("[SDASaveAsCommand]: save file path"
				+ saveFilePath);
		// Starts as NO so an existing file always triggers the overwrite prompt at least once.
		int overwrite = JOptionPane.NO_OPTION;
		boolean wasZipCreated = false;
		while (!wasZipCreated && (optionSelected == JFileChooser.APPROVE_OPTION))
		{
			// Ask before overwriting; answering "no" reopens the file chooser
			while ((optionSelected == JFileChooser.APPROVE_OPTION)
					&& saveFilePath.exists()
					&& (overwrite != JOptionPane.YES_OPTION))
			{
				String errorMsg = SDADiagnosticStrings
						.getMessage("error.overwrite");

				Object[] options =
				{ SDADiagnosticStrings.getMessage("options.yes"),
						SDADiagnosticStrings.getMessage("options.no") };
				// The returned index matches the option order, so only the first button (index 0)
				// equals YES_OPTION; closing the dialog returns CLOSED_OPTION and counts as a
				// refusal.
				overwrite = JOptionPane.showOptionDialog(null, saveFilePath
						+ " " + errorMsg,
						SDADiagnosticStrings.getMessage("app.standalone.title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
						null, options, options[1]);

				if (overwrite != JOptionPane.YES_OPTION)
				{
					optionSelected = fc.showDialog(null, SDADiagnosticStrings
							.getMessage("button.save"));
					saveFilePath = fc.getSelectedFile();
				}
			}
			if (optionSelected == JFileChooser.APPROVE_OPTION)
			{
				wasZipCreated = saveZipFile();
				if (!wasZipCreated)
				{
					// Reset so that a newly chosen file that already exists is confirmed again.
					overwrite = JOptionPane.NO_OPTION;
					optionSelected = fc.showDialog(null, SDADiagnosticStrings
							.getMessage("button.save"));
					saveFilePath = fc.getSelectedFile();
				}
			}
		}
	}

	private boolean saveZipFile()
	{
		// The location must be set before buildZip, which writes to it.
		SDADiagnosticReport.setZipLocation(saveFilePath);
		boolean wasZipCreated = SDADiagnosticReport.buildZip();
		if (wasZipCreated)
		{
			showConfirmationSaveDialog();
			SDADiagnosticUtils
					.log("[SDASaveAsCommand]: Zip report saved successfully");
		}
		else
		{
			SDADiagnosticUtils
					.log("[SDASaveAsCommand]: Zip report was not saved");
		}
		return wasZipCreated;
	}

	public String toString()
	{
		return "save";
	}

	private static JFileChooser createJFileChooser()
	{
		SDADiagnosticFileFilter zipFilter = new SDADiagnosticFileFilter("zip");
		zipFilter.setDescription("Zip Files");

		JFileChooser fc = new JFileChooser()
		{
			private static final long serialVersionUID = 1L;

			protected JDialog createDialog(Component parent)
					throws HeadlessException
			{
				JDialog dialog = super.createDialog(parent);
				dialog.setResizable(false);
				return dialog;
			}

			// Any filter whose description matches neither the zip filter nor the accept-all
			// filter is silently dropped, keeping the filter list to those two.
			public void addChoosableFileFilter(FileFilter filter)
			{
				if (filter.getDescription().equalsIgnoreCase(
						zipFilter.getDescription())
						|| filter.getDescription()
								.equals(getAcceptAllFileFilter()
										.getDescription()))
				{
					super.addChoosableFileFilter(filter);
				}
			}
		};

		fc.addChoosableFileFilter(zipFilter);
		fc.setAcceptAllFileFilterUsed(true);
		fc.setApproveButtonMnemonic('S');

		// The platform's default documents directory is used as the base for the suggested file.
		File defaultLocation = fc.getFileSystemView().getDefaultDirectory();

		if (defaultLocation.exists()) {
						 	InetAddress addr = null;
							try {
								// If the local host cannot be resolved, the name falls back to
								// "unknown".
								addr = InetAddress.getLocalHost();
							} catch (UnknownHostException e1) {
								e1.printStackTrace();
							}
							String hostname = (addr != null) ? addr.getHostName() : "unknown";
							Date diagnosticDate = Calendar.getInstance().getTime();
							SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
							
							// For host lab01 this gives <default
							// dir>/Diagnostics_lab01_<yyyy-MM-dd>.zip.
							File defFile = new File(defaultLocation.getAbsoluteFile()
									+ File.separator + "Diagnostics_" + hostname + "_" +dateFormatter.format(diagnosticDate) + ".zip");
			// Only preselected when the default directory exists; otherwise the chooser opens with
			// no file name.
			fc.setSelectedFile(defFile);
		}

		return fc;
	}

	private void showConfirmationSaveDialog()
	{
		JOptionPane.showMessageDialog(null, SDADiagnosticStrings.getMessage("confirmation.saved")+"\n"
				+ saveFilePath.getAbsolutePath(), SDADiagnosticUtils.getAppName() +" "+SDADiagnosticStrings
						.getMessage("confirmation.report"), JOptionPane.INFORMATION_MESSAGE);
	}
}
