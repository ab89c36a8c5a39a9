package com.calvovia.mmes.visualcount;

import com.calvovia.common.util.FileUtil;
import com.calvovia.common.gui.dialogs.CountdownDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.about.VisualMessageCountCopyInfo;
import com.calvovia.mmes.mqtt.monitor.MqttTopicMsgCount;
import com.calvovia.mmes.monitor.mqtt.MqttTopicMsgCountServer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Runs when the settings dialog confirms. It sets the frame to running, chooses a collector based
 * on the profile's MQTT version, and starts it.
 */
class RefreshAction extends AbstractAction
{
	final VisualMessageCountFrame owner;
	
	RefreshAction(VisualMessageCountFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
 		DebugLog.log(""); 
    
 		owner.stopped = false;
		owner.setRunning(false);

		owner.setTitle(owner.bundle.getString("menu.visualmessagecount")+" ["+VisualMessageCountCopyInfo.abbreviation+owner.frameId+"] : "+owner.settingsDialog.getSelectedProfile().name);

		UiSettings prefs = new UiSettings();
		// Per-profile data path: settings directory, then MMES, then the abbreviation, then the
		// profile name.
		String dataLoc = prefs.getSettingsDirectory()+System.getProperty("file.separator")
		                +"MMES"+System.getProperty("file.separator")+VisualMessageCountCopyInfo.abbreviation
		                +System.getProperty("file.separator")+owner.settingsDialog.getSelectedProfile().name;

		// Earlier data is deleted only when writing CSV without appending.
		if (owner.settingsDialog.isWriteDataToCsv() && !owner.settingsDialog.isAppendDataToCsv())
		{
			FileUtil.delete(dataLoc);
		}
		// The collector writes its CSV files into this folder.
		if (owner.settingsDialog.isWriteDataToCsv())
		{
			new java.io.File(dataLoc).mkdirs();
		}
	   
		BrokerProfile profile = owner.settingsDialog.getSelectedProfile(); 
		// MQTT versions equal to entry 1 or 2 of MQTT_VERSION_CODES use the server collector. Any
		// other value uses the plain one.
		if (profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[1] || profile.mqttVersion == AppConstants.MQTT_VERSION_CODES[2])
		{
			owner.collector = new MqttTopicMsgCountServer(owner.settingsDialog, dataLoc, owner.bundle, owner, owner);  
 			owner.collector.start();
 		}
		else
		{
			owner.collector = new MqttTopicMsgCount(owner.settingsDialog, dataLoc, owner.bundle, owner, owner);  
 			owner.collector.start();
		}
		
		new CountdownDialog(owner.settingsDialog.getRefreshRate(), owner.bundle.getString("lbl.collectingmsgcountsfortopics"), owner.bundle.getString("lbl.pleasewait"), owner);
	}
}
