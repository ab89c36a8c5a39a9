package com.calvovia.mmes.publish;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts the text file chosen in the file chooser into the text file field and remembers its
 * directory.
 */
class ImportBackupAction extends AbstractAction
{
	final PublishServerWindow owner;

	ImportBackupAction(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.textFileField.setText(owner.fileChooser.getSelectedFile().getAbsolutePath());
		new AppSettings(MMES.class).setLastDirectory(owner.fileChooser.getCurrentDirectory().toString());
	}
}
