/*
 * Builds a non-modal dialog where the user picks a backup file path and chooses between creating a
 * new backup or appending to an existing one. The constructor lays out three MigLayout panels,
 * prefills the path from the last directory plus a sanitized name, and disables the owner window.
 * Button actions and the companion key and window listeners all end in confirmSave,
 * showFileChooser or close. An accepted save hides the dialog and re-enables the owner, then
 * notifies the completion listener, which reads the choices back through the getters.
 */
package com.calvovia.mmes.dialogs2;

import com.calvovia.mmes.MMES;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.util.TextUtils;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/*
 * Dialog for backing up messages to a file.
 */
public class BackupDialog extends JDialog implements ActionListener {
	/**
	 * Holds at most one listener, which receives the single event fired by an accepted save; while
	 * it is null, no event is sent.
	 */
	private ActionListener completionListener;
	/**
	 * Package-private because BackupFileChooserAction reads the last directory from it and stores
	 * the new one into it.
	 */
	AppSettings settings = null;
	/**
	 * Created anew by each showFileChooser call and set back to null by BackupFileChooserAction
	 * after a selection.
	 */
	DialogHelper fileChooser = null;
	private JRadioButton createNewRadio;
	private JRadioButton appendRadio;
	/**
	 * The field and the buttons are package-private so the key listener and the chooser action can
	 * compare event sources with them and write the chosen path.
	 */
	JTextField fileNameField;
	JButton saveButton;
	JButton cancelButton;
	JButton browseButton;
	private ClientSettings preferences = null;
	ResourceBundle bundle = null;
	
	/**
	 * name and id only feed the suggested file name. A null title is replaced by the bundle's
	 * backup title. The dialog is created non-modal but ends by disabling its owner, so the owner
	 * stays unusable until close runs.
	 */
	public BackupDialog(String name, String id, ResourceBundle bundle, JFrame owner, String title) {
		super(owner, title, false);
		
		this.bundle = bundle;		
		if (title == null) {
			this.setTitle(bundle.getString("menu.backuptopic"));
		}
	    this.settings = new AppSettings(MMES.class);
	    this.preferences = new ClientSettings();
	    // Both dimensions follow the same large-size setting, giving 580x340 or 540x320; pack() at
	    // the end of the constructor replaces this with the preferred size.
	    this.setSize((this.settings.useLargeDialogSize()) ? 580 : 540, (this.settings.useLargeDialogSize()) ? 340 : 320);

		// Determine what OS we are on - several UI tweaks are for OSX
	    boolean is_os_x = System.getProperty("os.name").toLowerCase().startsWith("mac");

		LC lc = new LC();
		AC col = new AC();
		AC row = new AC();
		
	    getContentPane().setLayout(new MigLayout(lc, col, row));        // MIG Layout Manager
		
		// All three buttons share one width: the widest label plus 55 pixels, with a floor of 90.
		// For label widths 40, 52 and 47 this gives 107, and a widest label of 30 gives 85, which
		// is raised to 90.
		int width1 = TextWidthCalculator.getTextWidth(bundle.getString("button.browse"), new JButton());
		int width2 = TextWidthCalculator.getTextWidth(bundle.getString("button.save"), new JButton());
		int width3 = TextWidthCalculator.getTextWidth(bundle.getString("button.cancel"), new JButton());
		
		if (width2 > width1) {
			width1 = width2;
		}
		
		if (width3 > width1) {
			width1 = width3;
		}
		
		width1 = width1 + 55;
		
        if (width1 < 90) {
			width1 = 90;
		}
		
		Dimension button_size = new Dimension(width1, 25);
	    
	    // -------------------------------------------------------------------------------------------------
	    LC layoutConstraint = new LC().insets("5");
	    // macOS gets tighter panel insets than the default of 5.
	    if (is_os_x) {
	    	layoutConstraint = new LC().insets("2");
	    }
	    
	    JPanel file_name_panel = new JPanel(new MigLayout(layoutConstraint, col, row));
	    file_name_panel.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("dialog.backupfiletitle") + " "));
	   
	    JLabel messageLabel = new JLabel(bundle.getString("dialog.filename") + " ");
	    file_name_panel.add(messageLabel, "wrap");
        
	    fileNameField = new JTextField("", 45);
	    fileNameField.addActionListener(this);
	    file_name_panel.add(fileNameField, "span 4");
		
		browseButton = new IconButton(bundle.getString("button.browse"), this, "images/16/tree.gif", button_size, true, 
				                         "Browse");
        file_name_panel.add(browseButton, "wrap");

        this.add(file_name_panel, "span 5, wrap");

		// -------------------------------------------------------------------------------------------------
	    JPanel handling_panel = new JPanel(new MigLayout(layoutConstraint, col, row));
	    handling_panel.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("lbl.filehandling") + " "));

	    createNewRadio = new JRadioButton(bundle.getString("cb.createnewbackup"));
	    appendRadio = new JRadioButton(bundle.getString("cb.appendmessagestobackup"));
		
		// This default is overwritten by the stored preference further down; the ButtonGroup keeps
		// exactly one of the two radios selected.
		createNewRadio.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(createNewRadio);
        group.add(appendRadio);

        handling_panel.add(createNewRadio, "wrap");
        handling_panel.add(appendRadio);

        this.add(handling_panel, "span 4");

		// -------------------------------------------------------------------------------------------------
        JPanel button_panel = new JPanel(new MigLayout(layoutConstraint, col, row));

		saveButton = new IconButton(bundle.getString("button.save"), this, "images/16/media-floppy-3.5-2.png", button_size, 
		                              true, "SaveFile");
        button_panel.add(saveButton, "wrap");

		cancelButton = new IconButton(bundle.getString("button.cancel"), this, "images/16/dialog-disable.png", button_size, 
				                         true, "Cancel");
        button_panel.add(cancelButton, "wrap");

		// The button panel goes to the trailing edge, which is right for left-to-right locales and
		// left otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
	        this.add(button_panel, "align right, wrap");			
		}
		else {
	        this.add(button_panel, "align left, wrap");			
		}
        
		//-------------------------------------------------------------------------------------------------
	    BackupDialogKeyListener key_listener = new BackupDialogKeyListener(this);
		addKeyListener(key_listener);
		saveButton.addKeyListener(key_listener);
		cancelButton.addKeyListener(key_listener);
	    
        // Closing the window goes through close() so the owner is re-enabled.
        addWindowListener(new BackupDialogWindowListener(this));
		
		if (owner != null) {
		    setLocationRelativeTo(owner);
		}
		setResizable(false);
						
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		if (preferences.isTopicBackupNewFile()) {
			createNewRadio.setSelected(true);
		}
		else {
			appendRadio.setSelected(true);
		}
		
		// Path-hostile characters and whitespace runs become underscores. For example, name
		// "Orders/EU" and id "t 1" give "Orders_EU_t_1", followed by an underscore, the current
		// date as yyyy-MM-dd and ".mqtsdb".
		String new_name = name + "_" + id;
		new_name = TextUtils.replace(new_name, "/", "_");
		new_name = TextUtils.replace(new_name, "\\", "_");
		new_name = TextUtils.replace(new_name, ";", "_");
		new_name = TextUtils.replace(new_name, ":", "_");
        new_name = new_name.replaceAll("\\s+","_");
        
		String backup_name = new_name + "_" + sdf.format(new Date()) + ".mqtsdb";
		
		// When the stored directory already ends with the separator, the second assignment avoids
		// a doubled separator in the path.
		String filename = settings.getLastDirectory() + System.getProperty("file.separator") + backup_name;
		if (settings.getLastDirectory().endsWith(System.getProperty("file.separator"))) {
			filename = settings.getLastDirectory() + backup_name;
		}
				
		fileNameField.setText(filename);
		
		// The orientation is applied after every component is added so it reaches all children.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);			
		}
        pack();
        
		// Pairs with close(), which turns the owner back on.
		getOwner().setEnabled(false);
	}

	/**
	 * Replaces any earlier listener.
	 */
	public void setCompletionListener(ActionListener listener) {
		this.completionListener = listener;
	}
	
	/**
	 * Reads the live radio state. Because of the ButtonGroup, this and isAppendMessages always
	 * return opposite values.
	 */
	public boolean isCreateNewBackup() {
		return createNewRadio.isSelected();
	}
	
	public boolean isAppendMessages() {
		return appendRadio.isSelected();
	}
	
	/**
	 * Surrounding whitespace is dropped, matching the trimmed check in confirmSave.
	 */
	public String getFileName() {
		return fileNameField.getText().trim();
	}
	
    /**
     * Sources other than the three buttons, such as Enter in the file-name field, match no branch
     * and are ignored here.
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        if ( o == browseButton ) {
        	showFileChooser();
        }
        else if ( o == saveButton ) {
        	confirmSave();
        }
        else if ( o == cancelButton ) {
        	close();
        }
    }
    
    @SuppressWarnings("unused")
	private void setFileExtension(String extension) {
    	String text = fileNameField.getText();
    	
    	if (text.indexOf(".") >= 0) {
    	   int idx = text.lastIndexOf(".");
    	   String basename = text.substring(0, idx);
    	   fileNameField.setText(basename + '.' + extension);
    	}
    	else {
    		fileNameField.setText(text + '.' + extension);
    	}    	
    }
    
    /**
     * Accepts only a trimmed name ending in ".mqtsdb", in any case. The dialog closes, re-enabling
     * the owner, before the listener runs. Any other name shows an error and leaves the dialog
     * open.
     */
    final void confirmSave() {
    	if (fileNameField.getText().trim().toLowerCase(Locale.ROOT).endsWith(".mqtsdb")) {
        	close();
    		if (this.completionListener != null) {
    			// The command string is the same one ExportMessageDialog sends, so a listener
    			// shared by both dialogs must use the event source to tell them apart.
    			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXPORTMESSAGEDIALOG");
    			completionListener.actionPerformed(event);
    		}
    	}
    	else {
        	new MessageDialog(this, bundle.getString("dialog.invalidfileextension") + " " + 
		                  fileNameField.getText().trim() + "\n" + bundle.getString("dialog.itmustendwithmqtormqsdb"), 
		                  bundle.getString("popup.error"), 
				          JOptionPane.ERROR_MESSAGE, 
				          null);
    	}
    }
    
    /**
     * Each call builds a fresh helper, bound to a BackupFileChooserAction for this dialog, that
     * starts in the last directory. Turning off the accept-all filter leaves BackupFileFilter as
     * the only filter offered.
     */
    final void showFileChooser() {
    	fileChooser = new DialogHelper(this, new BackupFileChooserAction(this));
    	fileChooser.setCurrentDirectory(new java.io.File(settings.getLastDirectory()));
    	fileChooser.setFileSelectionMode(JFileChooser.SAVE_DIALOG);
    	fileChooser.setAcceptAllFileFilterUsed(false);
    	fileChooser.setFileFilter(new BackupFileFilter(this));
    }
    
    /**
     * The owner is re-enabled before hiding. The dialog is hidden, not disposed, so the getters
     * still return the user's choices after it closes.
     */
    final void close() {
		getOwner().setEnabled(true);
		setVisible(false);
    }
}
