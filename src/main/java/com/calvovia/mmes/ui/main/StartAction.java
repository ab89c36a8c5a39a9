/*
 * Runs when the topic dialog is confirmed. It switches the frame to the running state, adds the
 * chosen profile to the title, and prepares the CSV folder for that profile. It then starts a
 * worker whose class depends on the profile's MQTT version and shows a countdown dialog for one
 * refresh interval.
 */
package com.calvovia.mmes.ui.main;

import com.calvovia.common.gui.dialogs.CountdownDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.FileUtil;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.about.MessageMovingAverageInfo;
import com.calvovia.mmes.monitor.worker.mqtt.MessageMovingAverage;
import com.calvovia.mmes.mqtt.monitor.MessageRateTracker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StartAction extends AbstractAction {
	
	final MovingAverageFrame owner;

	StartAction(MovingAverageFrame frame) {
		super();
		this.owner = frame;
	}

	public void actionPerformed(ActionEvent e) {
		DebugLog.log("");

		owner.stopped = false;
		owner.setRunningState(false);
		owner.setTitle(owner.messages.getString("menu.messagemovingavg") + " [" + MessageMovingAverageInfo.abbreviation + owner.topicIndex + "] : "
				+ owner.topicDialog.getSelectedProfile().name);

		UiSettings uiSettings = new UiSettings();
		// For a profile named lab on a system using "/" this gives settingsDir + "/MMES/" +
		// abbreviation + "/lab".
		String filepath = uiSettings.getSettingsDirectory() + System.getProperty("file.separator") + "MMES" + System.getProperty("file.separator") + MessageMovingAverageInfo.abbreviation
				+ System.getProperty("file.separator") + owner.topicDialog.getSelectedProfile().name;

		// Writing without append deletes the old files so each run starts fresh ones; the folder
		// the worker writes into is then made.
		if (owner.topicDialog.isWriteDataToCsv() == true) {
			if (owner.topicDialog.isAppendDataToCsv() == false) {
				FileUtil.deleteFile(filepath);
			}
			new java.io.File(filepath).mkdirs();
		}

		BrokerProfile selectedProfile = owner.topicDialog.getSelectedProfile();
		// An MQTT version equal to entry 1 or 2 of MQTT_VERSION_CODES selects MessageMovingAverage. Any
		// other value uses MessageRateTracker.
		if (selectedProfile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] || selectedProfile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2]) {
			// Both worker types get the same arguments: the dialog, the output path, the bundle,
			// and the frame passed twice.
			owner.worker = new MessageMovingAverage(owner.topicDialog, filepath, owner.messages, owner, owner);
			owner.worker.start();
		} else {
			owner.worker = new MessageRateTracker(owner.topicDialog, filepath, owner.messages, owner, owner);
			owner.worker.start();
		}
		// The countdown lasts the dialog's refresh rate, the wait before the first counts can be
		// shown.
		new CountdownDialog(owner.topicDialog.getRefreshRate(), owner.messages.getString("lbl.collectingmsgcountsfortopics"), owner.messages.getString("lbl.pleasewait"),
				owner);
	}

}// end StartAction
