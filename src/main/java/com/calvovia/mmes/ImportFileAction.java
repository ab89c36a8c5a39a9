package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.dialogs2.ImportFileDialog;
import com.calvovia.mmes.mqtt.MqttImportTask;
import com.calvovia.mmes.mqtt2.TopicImportTask;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * Imports files into the panel's topic in three steps, all through this listener: the file
 * chooser's approve opens the import options dialog; its confirm ("ImportMessageDialog") starts
 * the import task; the task's done event drops the reference to it.
 */
class ImportFileAction extends AbstractAction
{
	final MessagePanel owner;
	private File[] files;

	ImportFileAction(MessagePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (AppConstants.WMQ_ACTION_IMPORT_MESSAGES_DONE.equals(cmd))
		{
			owner.importTask = null;
		}
		else if ("ImportMessageDialog".equals(cmd))
		{
			if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]))
			{
				owner.importTask = new MqttImportTask(owner.profile, owner.topicInfo, files, owner.importDialog.getImportFormat(),
					owner.bundle, owner.frame, this);
			}
			else
			{
				owner.importTask = new TopicImportTask(owner.profile, owner.topicInfo, files, owner.importDialog.getImportFormat(),
					owner.bundle, owner.frame, this);
			}
			owner.importTask.start();
			owner.importDialog = null;
		}
		else
		{
			files = new File[] { owner.fileChooser.getSelectedFile() };
			owner.appSettings.setLastDirectory(owner.fileChooser.getCurrentDirectory().toString());
			owner.fileChooser = null;

			owner.importDialog = new ImportFileDialog(owner.profile, owner.bundle, owner.frame, null);
			owner.importDialog.setTopic(owner.topicInfo);
			owner.importDialog.setActionListener(this);
			owner.importDialog.setVisible(true);
		}
	}
}
