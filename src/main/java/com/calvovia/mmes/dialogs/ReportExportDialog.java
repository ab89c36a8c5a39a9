/*
 * Collects the options for exporting a report: output format, message text view, an include
 * checkbox and an output file path, which starts as a timestamped name in the saved report
 * directory. The dialog is non-modal but disables its owner in the constructor; close re-enables
 * it. save closes and then notifies the listener given to setActionListener, which can read the
 * choices through buildReportRequest. browse creates a DialogHelper whose FileChooserAction
 * callback writes the chosen path back and updates the stored report directory. Choosing a format
 * rewrites the file extension.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker2.ReportOptions;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class provides the main dialog for the report export window. 
 * 
 * 
 */
public class ReportExportDialog extends JDialog implements ActionListener
{
	/**
	 * Notified once per save with the command EXPORTMESSAGEDIALOG; while it is null, save only
	 * closes the dialog.
	 */
	private ActionListener listener = null;

	/**
	 * Supplies the report directory and the wide-layout flag; FileChooserAction writes the chosen
	 * directory back into it.
	 */
	AppSettings settings = null;
	
	/**
	 * Set by browse and cleared by FileChooserAction after a file is chosen; that callback reads
	 * it, so it must be non-null when the callback runs.
	 */
	DialogHelper exporter = null;
	
	private JRadioButton pdfButton;
	private JRadioButton rtfButton;
	private JRadioButton htmlButton;
	
	private JRadioButton rawDataButton;
	private JRadioButton hexDataButton;
	private JRadioButton ebcdicDataButton;
	
	private JCheckBox includeMpCheckBox;
	
	/**
	 * Package-private, like the buttons below, because ReportDialogKeyListener compares event
	 * sources with them and FileChooserAction writes the chosen path here.
	 */
	JTextField fileNameField;
	
	JButton saveButton;
	JButton cancelButton;
	JButton browseButton;
	
	private ResourceBundle resourceBundle = null;

	/**
	 * Creates the report export dialog
	 * 
	 * @param toName
	 * @param subject
	 * @param res
	 * @param owner
	 *            (null if no owner)
	 * @param title
	 *            title to the dialog frame
	 */
	public ReportExportDialog(String toName, String subject, ResourceBundle res, JFrame owner, String title)
	{
		// Non-modal; the owner is disabled at the end of the constructor and re-enabled in close,
		// so it takes no input while this dialog is open.
		super(owner, title, false);

		resourceBundle = res;

        if (title == null)
        {
        	setTitle(resourceBundle.getString("menu.report")); //$NON-NLS-1$
        }

        settings = new AppSettings(MMES.class);
        
		int wd = settings.isWideLayout() ? 580 : 540;
		int ht = settings.isWideLayout() ? 340 : 320;
		setSize(wd, ht);

		// One constraints object is reused for every add; GridBagLayout stores a copy on each add,
		// so placed components don't move, but anchor, insets and grid values carry over and must
		// be reset before each add.
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

		getContentPane().setLayout(new GridBagLayout());
		
		// All three buttons share one size: the widest label plus 55 pixels, at least 90, by 25
		// high; label widths 40, 35 and 50 give 105.
		int b1Wd = TextWidthCalculator.measure(resourceBundle.getString("button.browse"), new JButton()); //$NON-NLS-1$
        int b2Wd = TextWidthCalculator.measure(this.resourceBundle.getString("button.save"), new JButton()); //$NON-NLS-1$
        int b3Wd = TextWidthCalculator.measure(this.resourceBundle.getString("button.cancel"), new JButton()); //$NON-NLS-1$
        if (b2Wd > b1Wd)
        {
            b1Wd = b2Wd;
        }
        if (b3Wd > b1Wd)
        {
        	b1Wd = b3Wd;
        }
        b1Wd = b1Wd + 55;
        if (b1Wd < 90)
        {
            b1Wd = 90;
        }
        Dimension buttonSize = new Dimension(b1Wd, 25);

        gridBagConstraints.anchor = GridBagConstraints.CENTER;
    	gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
	    gridBagConstraints.fill = GridBagConstraints.NONE;

		//--------------------------------
		// add report type components
		//--------------------------------
		JPanel reportTypePanel = new JPanel(new GridBagLayout());
		reportTypePanel.setBorder(BorderFactory.createTitledBorder(" " + resourceBundle.getString("pane.reporttype") + " "));
		// Leading-edge anchor: WEST in left-to-right locales and EAST otherwise; the same choice
		// is repeated before each section because other steps change the anchor.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
				gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		pdfButton = new JRadioButton(resourceBundle.getString("radio.pdf"));
		rtfButton = new JRadioButton(resourceBundle.getString("radio.rtf"));
		htmlButton = new JRadioButton(resourceBundle.getString("radio.html"));

		// Selecting a format fires actionPerformed, which rewrites the file name's extension to
		// match.
		pdfButton.addActionListener(this);
		rtfButton.addActionListener(this);
		htmlButton.addActionListener(this);
		
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		// The group allows only one format at a time; PDF is selected below.
		ButtonGroup reportTypeGroup = new ButtonGroup();
		reportTypeGroup.add(pdfButton);
		reportTypeGroup.add(rtfButton);
		reportTypeGroup.add(htmlButton);
		
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addToPanel(reportTypePanel, pdfButton, gridBagConstraints, 0, 0, 1, 1);
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addToPanel(reportTypePanel, rtfButton, gridBagConstraints, 1, 0, 1, 1);
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addToPanel(reportTypePanel, htmlButton, gridBagConstraints, 2, 0, 1, 1);
		
		// setSelected fires no action event, so the extension isn't rewritten here; the generated
		// file name already ends in .pdf.
		pdfButton.setSelected(true);

		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		// Content-pane grid: the format panel sits at row 0 across three columns, the file panel
		// at row 2 across four, and the report-format panel at row 6 with the button panel beside
		// it in column 3.
		addToContentPane(reportTypePanel, gridBagConstraints, 0, 0, 3, 2);

		//--------------------------------
		// add output file name components
		//--------------------------------
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		JPanel outputFileNamePanel = new JPanel(new GridBagLayout());
		outputFileNamePanel.setBorder(BorderFactory.createTitledBorder(" " + resourceBundle.getString("dialog.outputfilenametitle") + " "));
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
		addToPanel(outputFileNamePanel, new JLabel(resourceBundle.getString("dialog.filename") + " "), gridBagConstraints, 0, 0, 1, 1);
		
		gridBagConstraints.insets = new java.awt.Insets(2, 10, 5, 10);
		// This initial text is replaced by the generated path near the end of the constructor.
		fileNameField = new JTextField("report.pdf", 45);
		fileNameField.addActionListener(this);
		addToPanel(outputFileNamePanel, fileNameField, gridBagConstraints, 0, 1, 2, 1);
		
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 5, 10);
		// This dialog is passed in as listener, and actionPerformed matches clicks by comparing
		// the source with this field.
		browseButton = new IconButton(resourceBundle.getString("button.browse"), this, "images/16/tree.gif", buttonSize,
				true, "Browse");
		addToPanel(outputFileNamePanel, browseButton, gridBagConstraints, 2, 1, 1, 1);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
		addToContentPane(outputFileNamePanel, gridBagConstraints, 0, 2, 4, 3);

		//--------------------------------
		// add report format components
		//--------------------------------
		JPanel reportFormatPanel = new JPanel(new GridBagLayout());
		reportFormatPanel.setBorder(BorderFactory.createTitledBorder(" " + resourceBundle.getString("pane.reportformat") + " "));
		
		//--------------------------------
		// add message panel components
		//--------------------------------
		JPanel messagePanel = new JPanel(new GridBagLayout());
		messagePanel.setBorder(BorderFactory.createTitledBorder(" " + resourceBundle.getString("dialog.messagetext") + " "));
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;

		// Message text view; raw is the default and maps to report type R in buildReportRequest.
		rawDataButton = new JRadioButton(resourceBundle.getString("tp.tabs.rawdata"));
		hexDataButton = new JRadioButton(resourceBundle.getString("tp.tabs.hexdata"));
		ebcdicDataButton = new JRadioButton(resourceBundle.getString("tp.tabs.ebcdicdata"));

		rawDataButton.setSelected(true);
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		ButtonGroup dataButtonGroup = new ButtonGroup();
		dataButtonGroup.add(rawDataButton);
		dataButtonGroup.add(hexDataButton);
		dataButtonGroup.add(ebcdicDataButton);
		
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addToPanel(messagePanel, rawDataButton, gridBagConstraints, 0, 0, 1, 1);
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addToPanel(messagePanel, hexDataButton, gridBagConstraints, 0, 1, 1, 1);
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addToPanel(messagePanel, ebcdicDataButton, gridBagConstraints, 0, 2, 1, 1);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		// The message panel fills columns 0 to 1 and rows 0 to 3 of the format panel; the checkbox
		// sits to its right in column 2.
		addToPanel(reportFormatPanel, messagePanel, gridBagConstraints, 0, 0, 2, 4);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
		includeMpCheckBox = new JCheckBox(resourceBundle.getString("pane.includemp"));
		addToPanel(reportFormatPanel, includeMpCheckBox, gridBagConstraints, 2, 0, 1, 1);
		
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		else
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		addToContentPane(reportFormatPanel, gridBagConstraints, 0, 6, 3, 4);

		//--------------------------------
		// add save/cancel buttons
		//--------------------------------
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
		saveButton = new IconButton(resourceBundle.getString("button.save"), this, "images/16/media-floppy-3.5-2.png", buttonSize,
				true, "SaveFile");
		addToPanel(buttonPanel, saveButton, gridBagConstraints, 0, 0, 1, 1);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			gridBagConstraints.anchor = GridBagConstraints.EAST;
		else
			gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
		cancelButton = new IconButton(resourceBundle.getString("button.cancel"), this, "images/16/dialog-disable.png", buttonSize,
				true, "Cancel");
		addToPanel(buttonPanel, cancelButton, gridBagConstraints, 0, 1, 1, 1);
		
		gridBagConstraints.insets = new java.awt.Insets(40, 0, 0, 15);
		// The button panel sits in column 3 beside the report-format panel, with a 40-pixel top
		// inset pushing it down.
		addToContentPane(buttonPanel, gridBagConstraints, 3, 6, 1, 2);
		
		// Escape and Enter handling comes from this key listener, attached to the dialog itself
		// and to the Save and Cancel buttons.
		ReportDialogKeyListener kl = new ReportDialogKeyListener(this);
		addKeyListener(kl);
		saveButton.addKeyListener(kl);
		cancelButton.addKeyListener(kl);
		
		// default the position of this dialog
		if (owner != null)
		{
			setLocationRelativeTo(owner);
		}
		
		setResizable(false);
        
		// set the output file name
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		// The name is toName with spaces and slashes replaced by underscores, then subject with
		// slashes replaced, then a timestamp and .pdf; toName "A B/C" and subject "x/y" give
		// A_B_C_x_y_ followed by the timestamp and .pdf.
		String sub = TextUtils.replace(subject, "/", "_");
		String tmpName = TextUtils.replace(toName, " ", "_");
		tmpName = TextUtils.replace(tmpName, "/", "_");
		String fileNm = tmpName + "_" + sub + "_" + df.format(new Date()) + ".pdf";
		// A separator is inserted only if the report directory doesn't already end with one, so
		// "/tmp" and "/tmp/" both lead to /tmp/ followed by the name.
		String fullFilename = settings.getReportDirectory() + System.getProperty("file.separator") + fileNm; 
		if (settings.getReportDirectory().endsWith(System.getProperty("file.separator")))
		{
			fullFilename = settings.getReportDirectory() + fileNm; 
		}
		fileNameField.setText(fullFilename);
		
		addWindowListener(new ReportDialogWindowListener(this));
		
		// Orientation is applied after every component is added because applyComponentOrientation
		// reaches only the children that already exist.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		else
			this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		
		pack();
		
		// Paired with close, which re-enables the owner.
		getOwner().setEnabled(false);
	}
	
	/**
	 * Set the Action listener
	 * @param listener
	 */
	public void setActionListener(ActionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Build an ReportOptions object from the request
	 * 
	 * @return ReportOptions
	 */
	public ReportOptions buildReportRequest()
	{
		// copies is set to 1, 2 or 3 for PDF, RTF or HTML, falling back to 1 if no format button
		// is selected.
		ReportOptions options = new ReportOptions();
		
		if (pdfButton.isSelected())
		{
			options.copies = 1;
		}
		else if (rtfButton.isSelected())
		{
			options.copies = 2;
		}
		else if (htmlButton.isSelected())
		{
			options.copies = 3;
		}
		else
		{
			options.copies = 1;
		}
		
		options.sortEnabled = includeMpCheckBox.isSelected();
		
		// reportType is 'R', 'H' or 'E' for the raw, hex or EBCDIC button, falling back to 'R'.
		if (rawDataButton.isSelected())
		{
			options.reportType = 'R';
		}
		else if (hexDataButton.isSelected())
		{
			options.reportType = 'H';
		}
		else if (ebcdicDataButton.isSelected())
		{
			options.reportType = 'E';
		}
		else
		{
			options.reportType = 'R';
		}
		
		// The path is taken as typed, untrimmed and unchecked.
		options.reportFileName = fileNameField.getText();

		return options;
	}
	
	/**
	 * Sets grid position and span on the shared constraints and then adds; anchor, insets, fill
	 * and weights keep whatever the caller last assigned.
	 */
	private void addToContentPane(Component c, GridBagConstraints gridBagConstraints, int x, int y, int w, int h)
	{
		gridBagConstraints.gridx = x;
    	gridBagConstraints.gridy = y;
    	gridBagConstraints.gridwidth = w;
    	gridBagConstraints.gridheight = h;
		getContentPane().add(c, gridBagConstraints);		
	}
	
	/**
	 * Same as addToContentPane, but adds to the given panel.
	 */
	private void addToPanel(JPanel p, Component c, GridBagConstraints gridBagConstraints, int x, int y, int w, int h)
	{
		gridBagConstraints.gridx = x;
    	gridBagConstraints.gridy = y;
    	gridBagConstraints.gridwidth = w;
    	gridBagConstraints.gridheight = h;
		p.add(c, gridBagConstraints);		
	}

	/**
	 * ActionListener implementation
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Sources not listed here, such as Enter in the file name field, are ignored.
		Object source = e.getSource();

		if (source == browseButton)
		{
			browse();
		}
		else if (source == saveButton)
		{
			save();
		}
		else if (source == cancelButton)
		{
			close();
		}
		else if (source == pdfButton)
		{
			setFileExtension("pdf");
		}
		else if (source == rtfButton)
		{
			setFileExtension("rtf");
		}
		else if (source == htmlButton)
		{
			setFileExtension("html");
		}
	}

	/**
	 * Replaces everything after the last dot with the new extension, or appends one if there is no
	 * dot in the file name. For example, "r.v1.pdf" with rtf gives "r.v1.rtf".
	 */
	private void setFileExtension(String ext)
	{
		String fileName = fileNameField.getText();
		
		int dot = fileName.lastIndexOf(".");
		// A dot counts only if it comes after the last '/' or platform separator, so a dot in a
		// folder name is skipped: "/a.b/report" with rtf has its dot at 2 and slash at 4 and
		// becomes "/a.b/report.rtf". With no dot lastIndexOf gives -1, which is never greater than
		// the max, so the extension is appended.
		if (dot > Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar)))
		{
			String justName= fileName.substring(0, dot);
			fileNameField.setText(justName + "." + ext);
		}
		else
		{
			fileNameField.setText(fileName + "." + ext);
		}
	}
	
	final void save()
	{
		// Closing first re-enables the owner before the listener runs; the dialog is only hidden,
		// so the listener can still call buildReportRequest on it.
		close();
		if (listener != null)
		{
			ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXPORTMESSAGEDIALOG");
			listener.actionPerformed(ev);
		}		
	}

	final void browse()
	{
		// FileChooserAction reads exporter, so the field is assigned first; then the directory,
		// save mode and current file name are handed to the helper.
		exporter = new DialogHelper(this, new FileChooserAction(this));
		exporter.setDirectory(new File(settings.getReportDirectory()));
		exporter.setMode(JFileChooser.SAVE_DIALOG);
		exporter.setSelectedFile(new File(fileNameField.getText()));
	}
	
	final void close()
	{
		// Undoes the constructor's disabling of the owner; this runs for Cancel, Escape, the
		// window's close box and save.
		getOwner().setEnabled(true);
		setVisible(false);
	}
}
