/*
 * Opens the topic chosen in the discovered-topics dialog for the profile. It builds a
 * ConnectionEntry from the trimmed selection, using the QoS and retained flag from ClientSettings,
 * records the profile and panel as last accessed, and passes the entry to the dock.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.ClientSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenDiscoveredTopicAction extends AbstractAction
{  
	final BrokerListPopupHandler ml;
	private BrokerProfile profile;
	
	public OpenDiscoveredTopicAction(BrokerListPopupHandler gml, BrokerProfile profile)
	{
		this.ml = gml;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DebugLog.log("OpenTopicFromLOQD");
		// The command is only logged, because the topic name comes from the dialog.
		String actionCmd = e.getActionCommand();

		ClientSettings cs = new ClientSettings();
		ConnectionEntry entry = new ConnectionEntry();
		entry.setName(ml.discoveredTopicsDialog.getSelectedTopic().trim());
		entry.setQos(cs.getTopicQoS());
		entry.setRetained(cs.isTopicRetained());
		
		DebugLog.log("OpenTopicFromLOQD  : topicString=" + actionCmd);
		
		cs.setLastAccessedBrokerProfile(profile.name);
		cs.setLastAccessedFoldPanel(ml.panel.getTitle().getText());
		// The last flag passed to open is false here, while OpenTopicListener passes true.
		ml.dock.open(profile, entry, true, false);
	}
}
