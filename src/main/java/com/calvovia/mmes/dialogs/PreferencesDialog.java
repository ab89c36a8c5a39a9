/*
 * Builds a preferences dialog from four settings panels (general, main window, import, export),
 * shown through a NavigationPanel with a vertical button bar. Action commands come back to
 * actionPerformed. "SaveFile" validates the panels in order, saves all of them only if every one
 * passes, closes the dialog and notifies the registered listener; "Cancel" just closes. The owner
 * is disabled while the dialog is open and enabled again by closeDialog, which the Escape key and
 * window closing also use.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.mmes.MMES;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.prefs.view.ExportOptionsPanel;
import com.calvovia.mmes.prefs.view.GeneralSettingsPanel;
import com.calvovia.mmes.prefs.view.ImportOptionsPanel;
import com.calvovia.mmes.prefs.view.MainWindowPanel;
import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.plaf.blue.BlueishButtonBarUI;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;

public class PreferencesDialog extends JDialog implements ActionListener
{
	private ActionListener actionListener;

	GeneralSettingsPanel generalPanel;
	MainWindowPanel     displayPanel;
    ImportOptionsPanel  importOptionsPanel;
    ExportOptionsPanel  exportOptionsPanel;

	ResourceBundle messages = null;

	/**
	 * The title argument only reaches the superclass; initialize replaces it with the localized
	 * preferences title.
	 */
	public PreferencesDialog(ResourceBundle messages, Dialog dialog, String title)
	{
		super(dialog, title, false);
		this.messages = messages;
		initialize(title);
		if (dialog != null)
			setLocationRelativeTo(dialog);
	}

	public PreferencesDialog(ResourceBundle messages, Frame frame, String title)
	{
		super(frame, title, false);
        this.messages = messages;
		initialize(title);
		if (frame != null)
			setLocationRelativeTo(frame);
	}

	private void initialize(String title)
	{
		// The minimum height depends on the platform: 700 on macOS, 770 on Linux, 750 elsewhere,
		// plus 25 in large-dialog mode, so Linux with large dialogs gives 795.
		String os = System.getProperty("os.name").toLowerCase();
		boolean isMACOSX = os.startsWith("mac");
		boolean isLINUX = os.startsWith("linux");

		setTitle(messages.getString("dialog.preferencestitle"));

		PreferencesKeyListener keyListener = new PreferencesKeyListener(this);
		addKeyListener(keyListener);

        AppSettings appSettings = new AppSettings(MMES.class);
        DebugLog.log("gpDB.getMyLocale().toString()=" + appSettings.getLocale().toString());

		int orgHeight = 750;

		if (isMACOSX)
			orgHeight = 700;
		else
		if (isLINUX)
			orgHeight = 770;

        int startingButtonHeight = 0;
        if (appSettings.useLargeDialogSize())
        {
            startingButtonHeight = 25;
        }

		// Compares the whole locale string, so only exactly ja_JP or de, ignoring case, widen the
		// minimum to 650.
		int minWidth = 600;
		if ("ja_JP".equalsIgnoreCase(appSettings.getLocale().toString()))
			minWidth = 650;
		else
		if ("de".equalsIgnoreCase(appSettings.getLocale().toString()))
			minWidth = 650;

		setMinimumSize(new Dimension(minWidth, (orgHeight + startingButtonHeight)));

    	getContentPane().setLayout(new BorderLayout());

    	generalPanel          = new GeneralSettingsPanel(this, messages, keyListener);
        displayPanel          = new MainWindowPanel(this, messages, keyListener);
        importOptionsPanel    = new ImportOptionsPanel(this, messages, keyListener);
        exportOptionsPanel    = new ExportOptionsPanel(this, messages, keyListener);

		JButtonBar buttonBar = new JButtonBar(JButtonBar.VERTICAL);
		buttonBar.setUI(new BlueishButtonBarUI());
		NavigationPanel navigationPanel = new NavigationPanel(this, this, buttonBar);
		add(BorderLayout.CENTER, navigationPanel);

		addWindowListener(new PreferencesWindowListener(this));

		if (getOwner() != null)
			getOwner().setEnabled(false);

		// pack sizes the dialog to its preferred size, but never below the minimum set above.
		pack();

        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            this.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
            this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
	}

	public void setActionListener(ActionListener param_actionListener)
	{
		actionListener = param_actionListener;
	}

	/**
	 * Any other command is only logged.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String actionCmd = e.getActionCommand() ;
		if (actionCmd.equals("SaveFile"))
		{
			if (saveSettings()) {}
		} 
		else
		if (actionCmd.equals("Cancel"))
		{
			closeDialog();
		}
		else
		{
			DebugLog.log("PreferencesDialog: actionCmd=" + actionCmd);
		}
	}

    /**
     * Returns true only when all panels validated and were saved; on failure nothing is saved and
     * the dialog stays open. The listener is notified after the dialog is hidden.
     */
    private boolean saveSettings()
    {
        boolean isModified = false;

        if (validateSettings())
        {
            applySettings();
            isModified = true;

            closeDialog();

            if (actionListener != null)
            {
				actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "PREFERENCESDIALOG"));
            }
        }

        return isModified;
    }

	final void closeDialog()
    {
		if (getOwner() != null)
			getOwner().setEnabled(true);
		setVisible(false);
	}

    /**
     * The else-if chain stops at the first invalid panel, so panels after it are not checked.
     */
    private boolean validateSettings()
    {
		boolean isValid = true;

		if (!generalPanel.isValidProxy())
		    isValid = false;
        else
		if (!displayPanel.validateSettings())
			isValid = false;
        else
        if (!importOptionsPanel.isValidInput())
            isValid = false;
        else
		if (!exportOptionsPanel.validateSettings())
			isValid = false;

		return isValid;
	}

	/**
	 * Each panel saves its own settings; validateSettings must pass first.
	 */
	private void applySettings()
    {
        generalPanel.saveSettings();
        displayPanel.saveSettings();
        importOptionsPanel.saveSettings();
        exportOptionsPanel.saveSettings();
    }
}
