package com.calvovia.mmes;

import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.mqtt.MqttRestoreTask;
import com.calvovia.mmes.mqtt2.MqttRestoreTopic;
import com.calvovia.common.gui.dialog.MessageDialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action that restores a topic from the file chosen in fileChooser.
 */
class OpenDatabaseAction extends AbstractAction {
	
	final MessagePanel owner;
	
	OpenDatabaseAction(MessagePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String errText = null;
		
		File f = owner.fileChooser.getSelectedFile();
		String filespec = f.getAbsolutePath();
		// Only a trimmed path ending in ".mqtsdb", in any case, passes; anything else shows an
		// error dialog and starts no task.
		if (!(filespec.trim().toLowerCase().endsWith(".mqtsdb"))) { 
			errText = owner.bundle.getString("dialog.invalidfileextension") + " " + filespec.trim() +
				"\n" + owner.bundle.getString("dialog.itmustendwithmqtormqsdb"); 
			new MessageDialog(owner.frame, errText, owner.bundle.getString("popup.error"), 
				JOptionPane.ERROR_MESSAGE, null);
		}
		else {
		    File aFile = new File(filespec);
		    if (!aFile.exists()) {			             
				errText = owner.bundle.getString("popup.findnofoundtitle") + " : " + filespec; 
				new MessageDialog(owner.frame, errText, owner.bundle.getString("popup.error"), 
					JOptionPane.ERROR_MESSAGE, null);
			}
			else {
				// The directory is remembered only once the file passed both checks.
				owner.appSettings.setLastDirectory(owner.fileChooser.getCurrentDirectory().toString()); 

				// The MQTT version test picks the restore class; either way the task is stored in
				// restoreTask before start() and gets a RestoreCallback for the owner.
				if ((owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1]) || (owner.profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])) {
					owner.restoreTask = new MqttRestoreTask(owner.profile, owner.topicInfo, filespec, owner.bundle, owner.frame, new RestoreCallback(owner));
			        owner.restoreTask.start();
			    }
				else {
					owner.restoreTask = new MqttRestoreTopic(owner.profile, owner.topicInfo, filespec, owner.bundle, owner.frame, new RestoreCallback(owner));
			        owner.restoreTask.start();
			    }
			}
		}
		// Cleared on every path, the error ones included.
		owner.fileChooser = null;
	}

}
