/*
 * Builds the non-modal export dialog, which collects an output path, whether messages go to
 * separate files or one file, and optional trailer text. The constructor places four titled panels
 * in a GridBagLayout through one shared constraints object, fills them from the last directory and
 * the client preferences, and disables the owner. Save copies the radio choice into a field, hides
 * the dialog, re-enables the owner and then notifies the completion listener, which reads the
 * results through the getters. The key, window and chooser helper classes reach the
 * package-private fields directly.
 */
package com.calvovia.mmes.dialogs2;

import com.calvovia.mmes.MMES;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.common.gui.components.IconButton;
import com.calvovia.common.gui.dialogs.DialogHelper;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.util.TextUtils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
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

/*
 * Export Message dialog.
 */
public class ExportMessageDialog extends JDialog implements ActionListener {
	/**
	 * Kept only for centering the dialog on its owner.
	 */
	private JFrame owner;
	private ActionListener completionListener;
	AppSettings settings = null;
	DialogHelper fileChooser = null;
	private JRadioButton separateFilesRadio;
	private JRadioButton allMessagesRadio;
	/**
	 * A snapshot of the radio choice, set from preferences in the constructor and refreshed only
	 * by confirmSave, not on each radio click.
	 */
	private boolean separateFiles = true;
	private JCheckBox trailerCheckBox;
	private JTextField trailerField;
	JTextField fileNameField;
	JButton saveButton;
	JButton cancelButton;
	JButton browseButton;
	
	private ResourceBundle bundle = null;
	
	/**
	 * A null title falls back to the bundle's export title. As in the backup dialog, the owner
	 * stays disabled from the end of this constructor until close runs.
	 */
	public ExportMessageDialog(ResourceBundle bundle, JFrame owner, String title) {
		super(owner, title, false);
		
		this.bundle = bundle;
		this.owner = owner;
		if (title == null) {
			this.setTitle(bundle.getString("dialog.exportmessagetitle"));
		}
	    settings = new AppSettings(MMES.class);
	    // Uses 580x340 or 540x320, depending on the large-size setting; pack() later replaces this
	    // with the preferred size.
	    this.setSize( (settings.useLargeDialogSize()) ? 580 : 540, (settings.useLargeDialogSize()) ? 340 : 320 );

		GridBagConstraints gbc = new GridBagConstraints();
		
	    getContentPane().setLayout(new GridBagLayout());
		
		// Same sizing rule as the backup dialog: the widest label plus 55 pixels, at least 90,
		// shared by all three buttons.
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
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;

	    // -------------------------------------------------------------------------------------------------
	    JPanel file_panel = new JPanel(new GridBagLayout());
	    file_panel.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("dialog.outputfilenametitle") + " "));

	    gbc.insets = new Insets(5, 10, 0, 10);

	    JLabel messageLabel = new JLabel(bundle.getString("dialog.filename") + " ");
	    placeInPanel(file_panel, messageLabel, gbc, 0, 0, 1, 1);

	    // The default output is "message.txt" in the last directory, without doubling a trailing
	    // separator.
	    String filename = settings.getLastDirectory() + System.getProperty("file.separator") + 
	    		  			  "message.txt";
		if (settings.getLastDirectory().endsWith(System.getProperty("file.separator"))) {
			filename = settings.getLastDirectory() + "message.txt";
		}
	    gbc.insets = new Insets(2, 10, 5, 10);
	    fileNameField = new JTextField(filename, 40);
	    fileNameField.addActionListener(this);
	    placeInPanel(file_panel, fileNameField, gbc, 0, 1, 2, 1);
		
	    gbc.insets = new Insets(2, 5, 5, 5);
		
		browseButton = new IconButton(bundle.getString("button.browse"), this, "images/16/tree.gif", button_size, true, 
				                         "Browse");
	    placeInPanel(file_panel, browseButton, gbc, 2, 1, 1, 1);

	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.insets = new Insets(5, 10, 0, 10);
	    // The file panel fills columns 0-3 and rows 0-2 of the dialog grid.
	    placeComponent(file_panel, gbc, 0, 0, 4, 3);

		// -------------------------------------------------------------------------------------------------
	    JPanel separate_message_panel = new JPanel(new GridBagLayout());
	    separate_message_panel.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("dialog.messageandfilehandlingtitle")
	    		                                                    + " "));
			
		// Radios hug the leading edge: west for left-to-right locales, east otherwise.
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
		    gbc.anchor = GridBagConstraints.WEST;
		}
		else {
		    gbc.anchor = GridBagConstraints.EAST;
		}
	    
	    separateFilesRadio = new JRadioButton(bundle.getString("radio.separatemsg2file"));
	    allMessagesRadio = new JRadioButton(bundle.getString("radio.allmessages2file"));
		
	    gbc.insets = new Insets(0, 0, 0, 0);
	    
        ButtonGroup group = new ButtonGroup();
        group.add(separateFilesRadio);
        group.add(allMessagesRadio);

	    gbc.insets = new Insets(0, 10, 0, 0);
	    placeInPanel(separate_message_panel, separateFilesRadio, gbc, 0, 0, 1, 1);

	    gbc.insets = new Insets(0, 10, 0, 0);
	    placeInPanel(separate_message_panel, allMessagesRadio, gbc, 0, 1, 1, 1);
	    
	    gbc.anchor = GridBagConstraints.CENTER;
	    // Provisional; the preference check below sets the real selection and the separateFiles
	    // snapshot.
	    separateFilesRadio.setSelected(true);

	    gbc.insets = new Insets(10, 10, 0, 10);
	    placeComponent(separate_message_panel, gbc, 0, 3, 1, 2);
	    
		// -------------------------------------------------------------------------------------------------
	    JPanel button_panel = new JPanel(new GridBagLayout());
	    gbc.insets = new Insets(0, 0, 0, 0);

		saveButton = new IconButton(bundle.getString("button.save"), this, "images/16/media-floppy-3.5-2.png", button_size, 
		                              true, "SaveFile");
	    placeInPanel(button_panel, saveButton, gbc, 0, 0, 1, 1);
	    
	    gbc.anchor = GridBagConstraints.EAST;
	    gbc.insets = new Insets(5, 0, 0, 0);

		cancelButton = new IconButton(bundle.getString("button.cancel"), this, "images/16/dialog-disable.png", button_size, 
				                         true, "Cancel");
	    placeInPanel(button_panel, cancelButton, gbc, 0, 1, 1, 1);

	    gbc.insets = new Insets(10, 40, 0, 15);
	    // Buttons sit in column 3, rows 6-7, beside the trailer panel, which spans columns 0-2 and
	    // rows 5-7.
	    placeComponent(button_panel, gbc, 3, 6, 1, 2);
	    
	    // -------------------------------------------------------------------------------------------------
	    JPanel trailer_panel = new JPanel(new GridBagLayout());
	    trailer_panel.setBorder(BorderFactory.createTitledBorder(" " + bundle.getString("dialog.trailertexttitle") + " "));

		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
		    gbc.anchor = GridBagConstraints.WEST;
		}
		else {
		    gbc.anchor = GridBagConstraints.EAST;
		}

	    gbc.insets = new Insets(0, 0, 0, 0);
	    
	    trailerCheckBox = new JCheckBox(bundle.getString("cb.appendtrailertext"));
	    trailerCheckBox.addActionListener(this);
	    placeInPanel(trailer_panel, trailerCheckBox, gbc, 0, 0, 1, 1);

	    gbc.insets = new Insets(5, 5, 0, 5);
	    trailerField = new JTextField("", 35);
	    // Stays disabled until the check box is ticked, either by the preference below or by the
	    // user in actionPerformed.
	    trailerField.setEnabled(false);
	    placeInPanel(trailer_panel, trailerField, gbc, 0, 1, 1, 1);
	    
	    // The argument is the literal backslash-n sequence that getTrailerText converts into a
	    // line break.
	    placeInPanel(trailer_panel, 
	    		     new JLabel(MessageFormat.format(bundle.getString("lbl.useslashn"), new String("'\\n'"))), 
	    		     gbc, 0, 2, 1, 1);
	    
	    gbc.insets = new Insets(10, 10, 10, 0);
	    placeComponent(trailer_panel, gbc, 0, 5, 3, 3);

	   	    
		//-------------------------------------------------------------------------------------------------
	    ExportMessageDialogKeyListener key_listener = new ExportMessageDialogKeyListener(this);
		addKeyListener(key_listener);
		saveButton.addKeyListener(key_listener);
		cancelButton.addKeyListener(key_listener);
	    
        addWindowListener(new ExportMessageDialogWindowListener(this));
		
		if (this.owner != null) {
		    setLocationRelativeTo(this.owner);
		}
		setResizable(false);
						
		ClientSettings prefs = new ClientSettings();
		
		if (prefs.isEachMessageSeparateFile()) {
			separateFilesRadio.setSelected(true);
			this.separateFiles = true;
		}
		else {
			allMessagesRadio.setSelected(true);
			this.separateFiles = false;
		}
		
		trailerCheckBox.setSelected(prefs.isAppendTrailerText());
		trailerField.setText(prefs.getTrailerText());
		// When the preference is off the field stays disabled, so in both cases its enabled state
		// matches the check box.
		if (prefs.isAppendTrailerText()) {
			trailerField.setEnabled(trailerCheckBox.isSelected());
		}
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) {
			applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else {
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);			
		}
        pack();
        
		getOwner().setEnabled(false);
	}

	public String getFileName() {
		return fileNameField.getText().trim();
	}

	/**
	 * Reflects the radios as of the last confirmSave, or the preference if Save was never pressed.
	 */
	public boolean isSeparateFiles() {
		return this.separateFiles;
	}
	
	public boolean isAppendTrailer() {
		return this.trailerCheckBox.isSelected();
	}
	
	/**
	 * Trims first, then replaces each literal two-character backslash-n with the platform line
	 * separator. For example, typing "Bye\nEnd" gives "Bye", a line break, then "End". Empty input
	 * stays empty, and a trailing literal "\n" survives the trim because it is not whitespace.
	 */
	public String getTrailerText() {
		String rc = this.trailerField.getText().trim();
		
		if (!"".equals(rc)) {
			rc = TextUtils.replace(this.trailerField.getText().trim(), "\\n", System.getProperty("line.separator"));
		}
		
		return rc;
	}
	
	public void setCompletionListener(ActionListener listener) {
		this.completionListener = listener;
	}
	
    /**
     * Adds to the dialog's content pane; placeInPanel does the same for a sub-panel. Both
     * overwrite only the grid position and span on the shared constraints.
     */
    private void placeComponent(Component component, 
    		                    GridBagConstraints gbc, 
    		                    int x, 
    		                    int y,
    		                    int width, 
    		                    int height) {
        gbc.gridx  = x;
        gbc.gridy  = y;
       	gbc.gridwidth = width;
       	gbc.gridheight = height;
        getContentPane().add(component, gbc);
    }

    private void placeInPanel(JPanel panel, 
    		                  Component component, 
    		                  GridBagConstraints gbc, 
    		                  int x, 
    		                  int y,
    		                  int width, 
    		                  int height) {
        gbc.gridx  = x;
        gbc.gridy  = y;
       	gbc.gridwidth = width;
       	gbc.gridheight = height;

        panel.add(component, gbc);
    }

    /**
     * Ticking the trailer check box enables the text field, and clearing it disables the field
     * again.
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
        else if ( o == trailerCheckBox ) {
        	this.trailerField.setEnabled(trailerCheckBox.isSelected());
        }
    }
    
    /**
     * Unlike the backup dialog, no file-name check is made here. The radio state is copied before
     * closing so isSeparateFiles is current when the listener runs after the owner is re-enabled.
     */
    final void confirmSave() {
        if (this.separateFilesRadio.isSelected()) {
        	this.separateFiles = true;
		}
		else {
			this.separateFiles = false;
		}
		
    	close();
		if (this.completionListener != null) {
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXPORTMESSAGEDIALOG");
			completionListener.actionPerformed(event);
		}
    }
    
    /**
     * Each call builds a new helper bound to an ExportFileChooserAction. It starts in the last
     * directory and preselects whatever path is typed in the field, with no file filter set.
     */
    final void showFileChooser() {
    	fileChooser = new DialogHelper(this, new ExportFileChooserAction(this));
    	fileChooser.setCurrentDirectory(new java.io.File(settings.getLastDirectory()));
    	fileChooser.setFileSelectionMode(JFileChooser.SAVE_DIALOG);
    	
    	fileChooser.setSelectedFile(new java.io.File(fileNameField.getText()));
    }
    
    /**
     * Re-enables the owner, then hides the dialog without disposing it, so the getters stay usable
     * afterwards.
     */
    final void close() {
		getOwner().setEnabled(true);
		setVisible(false);
    }
}
