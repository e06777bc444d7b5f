/*
 * Builds and shows the diagnostic window. The constructor sets the look and feel, takes the locale
 * and launch data from the app.slas.argv property (non-Mac) or from TIDiag* environment variables
 * (Mac), starts logging, stores folder locations and then builds the UI. The window has a
 * software-details area on top, a grid of six check rows in the middle and a button bar at the
 * bottom. The static fields (resultsPanel, the Start/Save/Send buttons and controllerCommand) are
 * shared with the check actions and commands, which fill result slots by index and call
 * resetButtonsWhenFinishCheck when the checks end.
 */
package com.ti.eps.sda.diagnostic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * SDA main tool class, contains methods and components which define the GUI
 */
public class SDADiagnosticTool extends JFrame {
	
	private static final long serialVersionUID = 1L;

	//BUTTONS//
	static JButton StartButton;
	/**
	 * Instance field, unlike the other buttons, because only this class's own listener and layout
	 * code touch it.
	 */
	JButton CancelButton;
	/**
	 * Static so that the static resetButtonsWhenFinishCheck can enable it once the checks finish.
	 */
	static JButton SaveButton;
	static JButton SendToTIButton;	

	//INIT COMMAND OBJECT//
	static SDACommand controllerCommand;

	//GUI ELEMENTS//
	static JPanel resultsPanel[];
	/**
	 * Stays null unless buildSWDetailsPanel takes the installed-software branch; the layout code
	 * later tests for null to choose between the combo box and a plain label.
	 */
	JComboBox SWList;
	JLabel VersionResultLabel;
	JLabel LicenseTResultLabel;
	/**
	 * Combo box index of the chosen product; it is used as the index into every SDADiagnosticUtils
	 * list lookup.
	 */
	int swSelected;

	//GUI dimensions and visual properties
	int buttonWidth = 84; 
	/**
	 * Used with buttonWidth as the preferred size of all buttons; the send button adds 6 to the
	 * width.
	 */
	int buttonHeight = 23; 

	/**
	 * SDA tool constructor parses launch parameters, initializes folder
	 * variables and creates the tool's main window.
	 */
	SDADiagnosticTool() {

		// A look-and-feel failure only prints a stack trace, and the window is still built with
		// the default look and feel.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (InstantiationException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		}
		/*
		 * If standalone mode
		 */
		String parameters = System.getProperty("app.slas.argv", "standalone");
		// The default "standalone" applies only when the property is absent, so an empty value is
		// mapped to standalone here by hand.
		if(parameters.equalsIgnoreCase("")){
			parameters = "standalone";				
		}
		// Non-Mac launches are described by the system property; Mac launches are described by
		// environment variables.
		if (!SDADiagnosticUtils.isMac()) {
			if (!parameters.equalsIgnoreCase("standalone")){ 											
								
				// Parse errors are ignored here; buildSWDetailsPanel parses the same value again
				// and logs a failure there.
				try {
					SDADiagnosticUtils.parse(parameters);					
				} catch (Exception e) {
				}
			}
			else SDADiagnosticUtils.setLocale(Locale.getDefault());
		} else {
			// A set TIDiagPID marks a Mac launch from a product. TIDiagLocale is split on "_":
			// "en_US" becomes Locale("en","US") and "fr" becomes Locale("fr").
			if (System.getenv("TIDiagPID") != null) {
				String localeS = System.getenv("TIDiagLocale");
				String[] localeSplit = localeS.split("_");
				if (localeSplit.length > 1) {
					Locale locale = new Locale(localeSplit[0], localeSplit[1]);
					SDADiagnosticUtils.setLocale(locale);
				} else if (localeSplit.length > 0) {
					Locale locale = new Locale(localeSplit[0]);
					SDADiagnosticUtils.setLocale(locale);
				}
			} else
				SDADiagnosticUtils.setLocale(Locale.getDefault());
		}
		// The locale is already set before this point. Logging and folders are set up before
		// initializeUI, which queries SDADiagnosticUtils while building the panels.
		SDADiagnosticLogging.initLogging();
		initializeFolders();
		initializeUI();

	}

	/**
	 * This is the main method
	 */
	public static void main(String s[]) {

		// The constructor builds and shows the window. main then returns while the Swing event
		// thread keeps the program running.
		new SDADiagnosticTool();

	}

	/**
	 * Defines the properties and behavior of the tool's main window
	 */
	public void initializeUI() {

		// The window shown is this new JFrame. The SDADiagnosticTool instance itself is never made
		// visible.
		JFrame diagnosticFrame = new JFrame();
		diagnosticFrame.setName("diagnostic.main.frame");

		diagnosticFrame.getContentPane().setLayout(
				new BorderLayout());
		diagnosticFrame.getContentPane().add(
				buildSWDetailsPanel(), BorderLayout.NORTH);
		diagnosticFrame.getContentPane().add(
				buildChecksPanel(), BorderLayout.CENTER);
		diagnosticFrame.getContentPane().add(
				buildButtonsPanel(), BorderLayout.SOUTH);
		// 460x370 is set as both the preferred and the minimum size, and together with
		// setResizable(false) this fixes the window size.
		int frameWidth = 460;
		int frameHeight = 370;
		if (SDADiagnosticUtils.isStandalone()) {
			diagnosticFrame.setTitle(SDADiagnosticStrings
					.getMessage("app.standalone.title"));
		} else
			diagnosticFrame.setTitle(SDADiagnosticUtils
					.getProductName(SDADiagnosticUtils.getProductId())
					+ " "
					+ SDADiagnosticStrings.getMessage("app.client.title"));

		diagnosticFrame.setPreferredSize(new Dimension(frameWidth, frameHeight));
		diagnosticFrame.setMinimumSize(new Dimension(frameWidth, frameHeight));

		diagnosticFrame.setIconImage(SDADiagnosticUtils.getIconImage());

		// If not MAC then set location
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = diagnosticFrame.getSize().width;
		int h = diagnosticFrame.getSize().height;
		// Centres the window by halving the spare screen space on each axis. On Mac the location
		// is left to the platform.
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		if (!SDADiagnosticUtils.isMac())
			diagnosticFrame.setLocation(x, y);

		// pack applies the 460x370 preferred size before the frame is shown.
		diagnosticFrame.pack();

		diagnosticFrame.setVisible(true);

		diagnosticFrame.setResizable(false);
		// With DO_NOTHING_ON_CLOSE, closing the window runs the same cancel command as the Cancel
		// button instead of disposing the frame directly.
		diagnosticFrame
				.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		diagnosticFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				SDACancelCommand cancel = new SDACancelCommand();
				cancel.execute();
			}
		});

	}

	/**
	 * Initializes utility folder locations
	 */
	private void initializeFolders() {
		// Initialize folders.

		String sdFolder = "";
		// SDF
		if (System.getProperty("app.slas.licDir") != null) {
			// Stays empty when app.slas.licDir is not set.
			sdFolder = System.getProperty("app.slas.licDir");
		}

		String uadFolder = "";
		// User Application Data Folder
		if (!SDADiagnosticUtils.isMac()) {
			if (System.getProperty("app.sda.UAD") != null) {
				uadFolder = System.getProperty("app.sda.UAD");

			}
		} else {
			// On Mac the user-data and documents folders come from SDADiagnosticUtils rather than
			// properties, and the applications folder stays empty.
			uadFolder = SDADiagnosticUtils.getUserLibraryFolderForMac();
		}

		String myDocsFolder = "";
		// My Documents
		if (!SDADiagnosticUtils.isMac()) {
			if (System.getProperty("app.sda.myDocs") != null) {
				myDocsFolder = System.getProperty("app.sda.myDocs");

			}
		} else {
			myDocsFolder = SDADiagnosticUtils.getMyDocsForMac();
		}
		String appsFolder = "";
		// Applications
		if (!SDADiagnosticUtils.isMac()) {
			if (System.getProperty("app.sda.sysApps") != null)
				appsFolder = System.getProperty("app.sda.sysApps");
		}
		// All four setters run every time, passing empty strings for locations that could not be
		// found.
		SDADiagnosticUtils.setSDF(sdFolder);
		SDADiagnosticUtils.setUserAppDataFolder(uadFolder);
		SDADiagnosticUtils.setUserDocsFolder(myDocsFolder);
		SDADiagnosticUtils.setApplicationsFolder(appsFolder);

	}

	/**
	 * Defines the properties and behavior of the software details section
	 */
	private JPanel buildSWDetailsPanel() {
		// SOFTWARE DETAILS PANEL//
		JLabel SoftwareLabel = new JLabel(SDADiagnosticStrings
				.getMessage("label.softwaredetails.software"));
		SoftwareLabel.setName("softwaredetails.softwaretitle.label");
		JLabel VersionLabel = new JLabel(SDADiagnosticStrings
				.getMessage("label.softwaredetails.version"));

		VersionLabel.setName("softwaredetails.versiontitle.label");
		JLabel LicenseTLabel = new JLabel(SDADiagnosticStrings
				.getMessage("label.softwaredetails.type"));
		LicenseTLabel.setName("softwaredetails.licensetitle.label");

		// Kept in fields because the combo box listener rewrites their text when the selection
		// changes.
		LicenseTResultLabel = new JLabel();

		LicenseTResultLabel.setName("softwaredetails.licenseresult.label");
		VersionResultLabel = new JLabel();
		

		VersionResultLabel.setName("softwaredetails.versionresult.label");
		// RESULT COLUMN
		JPanel topPanel = new JPanel();
		topPanel.setName("diagnostic.softwaredetailstitle.panel");
		// One column with as many rows as added. The left column (strut, three titles, strut) and
		// the right column (strut, three results, strut) both have five rows, so each title lines
		// up with its value.
		topPanel.setLayout(new GridLayout(0, 1));
		topPanel.add(Box.createVerticalStrut(1));
		topPanel.add(SoftwareLabel);
		topPanel.add(VersionLabel);
		topPanel.add(LicenseTLabel);
		topPanel.add(Box.createVerticalStrut(15));
		JLabel SoftwareResultLabel = new JLabel();
		SoftwareResultLabel.setName("softwaredetails.softwareresult.label");
		String parameters = System.getProperty("app.slas.argv", "standalone");
		if(parameters.equalsIgnoreCase("")){
			parameters = "standalone";				
		}
		// Standalone mode, or a Mac launch without TIDiagPID, lists the installed software and
		// lets the user pick a product; otherwise a single product comes from the launch data.
		if (parameters.equalsIgnoreCase("standalone")
				|| (System.getenv("TIDiagPID") == null && SDADiagnosticUtils.isMac())) {
			SDADiagnosticUtils.initTISWversions();
			SDADiagnosticUtils.initTIInstalledSW();
			SDADiagnosticUtils.initalizeLicenses();
			// With an empty list no product is selected, the value labels stay blank and the combo
			// box is created empty.
			if (SDADiagnosticUtils.getSWList().length > 0) {
				// Index 0 matches the combo box's initial selection, so the labels agree with what
				// is shown before any user choice.
				SDADiagnosticUtils.setProductId(SDADiagnosticUtils
						.getProductIdInList(0));
				VersionResultLabel.setText(SDADiagnosticUtils
						.getTISWVersion(0));
				LicenseTResultLabel.setText(SDADiagnosticUtils
						.getLicenseType(0));
				SDADiagnosticUtils.setLicenseType(SDADiagnosticUtils
						.getLicenseType(0));
			}
			SWList = new JComboBox( SDADiagnosticUtils
					.getSWList());
			if(SDADiagnosticUtils.isMac()) SWList.setPreferredSize(new Dimension(250, 30));
			SWList.setName("softwaredetails.softwareresult.combobox");
			SWList.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent event) {
					// One index drives version, product id and license type; choosing the third
					// entry uses index 2 in every lookup.
					swSelected = SWList.getSelectedIndex();
					VersionResultLabel.setText(SDADiagnosticUtils.getTISWVersion(swSelected));

					SDADiagnosticUtils.setProductId(SDADiagnosticUtils.getProductIdInList(swSelected));
					LicenseTResultLabel.setText(SDADiagnosticUtils.getLicenseType(SWList.getSelectedIndex()));
					SDADiagnosticUtils.setLicenseType(SDADiagnosticUtils.getLicenseType(SWList.getSelectedIndex()));
				}
			});

		} else {
			if (!SDADiagnosticUtils.isMac()) {

				// Reached only when the property was non-empty and not "standalone".
				String argv = System.getProperty("app.slas.argv");
				try {
					SDADiagnosticUtils.parse(argv);

				} catch (Exception e) {
					SDADiagnosticUtils
							.log("[SDADiagnosticTool]: Unable to parse parameters...");
				}
			} else {
				// A non-numeric TIDiagPID or TIDiagConc makes parseInt throw
				// NumberFormatException, which is not caught here.
				Integer prod = Integer.parseInt(System.getenv("TIDiagPID"));
				String ver = System.getenv("TIDiagPVersion");
				Integer conc = Integer
						.parseInt(System.getenv("TIDiagConc"));

				SDADiagnosticUtils.setProductId(prod);
				SDADiagnosticUtils.setLaunchedFromApp(true);
				SDADiagnosticUtils.setVersion(ver);
				SDADiagnosticUtils.setConcurrent(conc);

			}
			// Licences are initialized after the product id and version are set, and the label
			// text is read only after that.
			SDADiagnosticUtils.initalizeLicenses();

			LicenseTResultLabel.setText(SDADiagnosticUtils.getLicenseType());
			SoftwareResultLabel.setText(SDADiagnosticUtils
					.getProductName(SDADiagnosticUtils.getProductId()));
			VersionResultLabel.setText(SDADiagnosticUtils
					.getApplicationVersion());

		}

		JPanel rightPanel = new JPanel();
		rightPanel.setName("diagnostic.softwaredetailsresult.panel");
		rightPanel.setLayout(new GridLayout(0, 1));
		
		rightPanel.add(Box.createVerticalStrut(1));
		int rightMargin;
		// The wider combo box gets a 50-pixel right margin; the single label gets 100.
		if (SWList != null) {
			rightPanel.add(SWList);
			rightMargin = 50;
		} else {
			rightPanel.add(SoftwareResultLabel);
			rightMargin = 100;
		}
		rightPanel.add(VersionResultLabel);
		rightPanel.add(LicenseTResultLabel);
		rightPanel.add(Box.createVerticalStrut(1));

		JPanel softwareDetailsPanel = new JPanel();
		softwareDetailsPanel.setName("diagnostic.mainsoftwaredetails.panel");
		
		softwareDetailsPanel.setLayout(new BoxLayout(
				softwareDetailsPanel, BoxLayout.X_AXIS));
		softwareDetailsPanel.add(Box.createHorizontalStrut(15));
		softwareDetailsPanel.add(topPanel);
		softwareDetailsPanel.add(rightPanel);
		softwareDetailsPanel
				.add(Box.createHorizontalStrut(rightMargin));

		return softwareDetailsPanel;
	}

	/**
	 * Defines the checks section properties and contains the different rows
	 * containing the result for each different check
	 */
	private JLayeredPane buildChecksPanel() {
		JLabel adminPLabel = new JLabel(SDADiagnosticStrings
				.getMessage("label.checks.admin"));
		adminPLabel.setName("checks.admintitle.label");
		JLabel pingLabel = new JLabel(SDADiagnosticStrings
				.getMessage("label.checks.ping"));
		pingLabel.setName("checks.pingtitle.label");
		JLabel port80Label = new JLabel(SDADiagnosticStrings
				.getMessage("label.checks.port80"));
		port80Label.setName("checks.port80title.label");
		JLabel port443Label = new JLabel(SDADiagnosticStrings
				.getMessage("label.checks.port443"));
		port443Label.setName("checks.port443title.label");
		JLabel port5093Label = new JLabel(SDADiagnosticStrings
				.getMessage("label.checks.port5093"));
		port5093Label.setName("checks.port5093title.label");
		JLabel logsLabel = new JLabel(SDADiagnosticStrings
				.getMessage("label.checks.logs"));
		logsLabel.setName("checks.logstitle.label");

		JLayeredPane checksPanel = new JLayeredPane();
		checksPanel.setName("diagnostic.checks.panel");
		checksPanel.setBorder(BorderFactory.createTitledBorder(SDADiagnosticStrings
				.getMessage("panel.checks.summary")));
		// Six rows of two columns. Each title label is added just before its result slot, so slots
		// 0 to 5 sit beside admin, ping, port 80, port 443, port 5093 and logs in that order.
		checksPanel.setLayout(new GridLayout(6, 2));

		// Static so that check actions can reach a slot by index alone; each action clears its
		// slot and puts its own progress bar or result label in it.
		resultsPanel = new JPanel[6];
		for (int i = 0; i < 6; i++) {
			resultsPanel[i] = new JPanel();
			resultsPanel[i].setLayout(new BorderLayout());
		}
		checksPanel.add(adminPLabel);
		int index = 0;
		checksPanel.add(resultsPanel[index++]);
		checksPanel.add(pingLabel);
		checksPanel.add(resultsPanel[index++]);
		checksPanel.add(port80Label);
		checksPanel.add(resultsPanel[index++]);
		checksPanel.add(port443Label);
		checksPanel.add(resultsPanel[index++]);
		checksPanel.add(port5093Label);
		checksPanel.add(resultsPanel[index++]);
		checksPanel.add(logsLabel);
		checksPanel.add(resultsPanel[index++]);

		return checksPanel;

	}

	/**
	 * Defines the properties and behavior of the tool's action buttons
	 */
	private JPanel buildButtonsPanel() {
		//BUTTON TEXT OR ICON AND TOOLTIP

		//Cancel Button
		CancelButton = new JButton(SDADiagnosticStrings
				.getMessage("button.cancel"));
		CancelButton.setName("buttons.cancel.button");
		CancelButton.setToolTipText(SDADiagnosticStrings
				.getMessage("button.cancel"));

		CancelButton.setPreferredSize(new Dimension(buttonWidth,
				buttonHeight));

		// On Mac the font is one point smaller, and this one font is reused for all four buttons.
		Font font = CancelButton.getFont();
		if (SDADiagnosticUtils.isMac()) {
			font = font.deriveFont(font.getSize() - 1.0F);
		}
		CancelButton.setFont(font);

		CancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				SDACancelCommand cancel = new SDACancelCommand();
				cancel.execute();
			}
		});

		//Start Button
		StartButton = new JButton(SDADiagnosticStrings
				.getMessage("button.start"));

		StartButton.setName("buttons.start.button");
		StartButton.setToolTipText(SDADiagnosticStrings
				.getMessage("button.start"));
		StartButton.setPreferredSize(new Dimension(buttonWidth,
				buttonHeight));

		StartButton.setFont(font);

		// Holds the command the next Start press will run. It flips between start and stop
		// commands and is reset by resetButtonsWhenFinishCheck.
		controllerCommand = new SDAStartCommand();
		StartButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {

				// The command runs first, and its toString then picks the next state. "start"
				// swaps in a stop command, relabels the button Stop and disables Save and Send;
				// "stop" swaps in a start command and relabels the button Restart.
				controllerCommand.execute();
				if (controllerCommand.toString().equals("start")) {
					controllerCommand = new SDAStopCommand();
					StartButton.setText(SDADiagnosticStrings
							.getMessage("button.stop"));
					SaveButton.setEnabled(false);
					SendToTIButton.setEnabled(false);
				} else if (controllerCommand.toString().equals("stop")) {
					controllerCommand = new SDAStartCommand();
					StartButton.setText(SDADiagnosticStrings
							.getMessage("button.restart"));
				}

			}
		});

		//Save Button
		SaveButton = new JButton(SDADiagnosticStrings
				.getMessage("button.save"));

		SaveButton.setName("buttons.save.button");
		SaveButton.setToolTipText(SDADiagnosticStrings
				.getMessage("button.save"));
		SaveButton.setPreferredSize(new Dimension(buttonWidth,
				buttonHeight));
		// Save and Send stay disabled until resetButtonsWhenFinishCheck runs after a full check
		// pass.
		SaveButton.setEnabled(false);

		SaveButton.setFont(font);

		SaveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				SDASaveAsCommand save = new SDASaveAsCommand();
				save.execute();
			}
		});

		//Send Button
		SendToTIButton = new JButton(SDADiagnosticStrings
				.getMessage("button.send"));

		SendToTIButton.setName("buttons.send.button");
		SendToTIButton.setToolTipText(SDADiagnosticStrings
				.getMessage("button.send"));
		// 84 + 6 = 90 pixels wide.
		SendToTIButton.setPreferredSize(new Dimension(buttonWidth + 6,
				buttonHeight));
		SendToTIButton.setEnabled(false);

		SendToTIButton.setFont(font);

		SendToTIButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				SDASendToTICommand send = new SDASendToTICommand();
				send.execute();
			}
		});

		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setName("diagnostic.buttons.panel");
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(new JSeparator());
		// Preferred and maximum size are both 393x48, which caps the bar at one row of buttons
		// under the separator.
		buttonPanel.setPreferredSize(new Dimension(393, 48));
		buttonPanel.setMaximumSize(new Dimension(393, 48));

		JPanel extraButtonPanel = new JPanel();
		extraButtonPanel.setName("buttons.extrabutton.panel");
		// A transparent 50x20 spacer that separates Cancel from the other three buttons.
		extraButtonPanel.setPreferredSize(new Dimension(50, 20));
		extraButtonPanel.setOpaque(false);

		JPanel buttonBox = new JPanel(new FlowLayout());
		buttonBox.setName("buttons.buttonbox.panel");
		if(!SDADiagnosticUtils.isMac()) buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(CancelButton);
		buttonBox.add(extraButtonPanel);
		buttonBox.add(StartButton);
		buttonBox.add(SaveButton);
		buttonBox.add(SendToTIButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonPanel.add(buttonBox);

		return buttonPanel;
	}

	/**
	 * Executes a Swing method that enables the Save and Send To TI buttons and
	 * sets the Start button text to "Restart" once the checks have finished
	 */
	public static void resetButtonsWhenFinishCheck() {
		// Button changes are queued on the event thread. controllerCommand is replaced at once on
		// the calling thread, so the next Start press starts a new run even if the queued update
		// has not run yet.
		Runnable setButtonEnabled = new Runnable() {
			public void run() {
				SaveButton.setEnabled(true);
				SendToTIButton.setEnabled(true);
				StartButton.setText(SDADiagnosticStrings
						.getMessage("button.restart"));
			}
		};
		SwingUtilities.invokeLater(setButtonEnabled);
		controllerCommand = new SDAStartCommand();
	}
}
