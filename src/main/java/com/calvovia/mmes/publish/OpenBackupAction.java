package com.calvovia.mmes.publish;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.MMES;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts the backup file (*.mqtsdb) chosen in the file chooser into the backup file field and
 * remembers its directory.
 */
class OpenBackupAction extends AbstractAction
{
	final PublishServerWindow owner;

	OpenBackupAction(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.backupFileField.setText(owner.fileChooser.getSelectedFile().getAbsolutePath());
		new AppSettings(MMES.class).setLastDirectory(owner.fileChooser.getCurrentDirectory().toString());
	}
}
