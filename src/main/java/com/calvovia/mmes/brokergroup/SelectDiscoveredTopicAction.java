/*
 * Handles selecting a topic in the discovered-topics dialog in the same way as opening one. It
 * builds a ConnectionEntry from the trimmed selection with the QoS and retained flag from
 * ClientSettings, records the profile and panel as last accessed, and has the dock open the entry
 * with the last flag false.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.ClientSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectDiscoveredTopicAction extends AbstractAction
{
	final BrokerListPopupHandler ml;
	private BrokerProfile profile;
	
	public SelectDiscoveredTopicAction(BrokerListPopupHandler gml, BrokerProfile profile)
	{
		this.ml = gml;
		this.profile = profile;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DebugLog.log("SelectedTopicFromLOQD");

		ClientSettings cs = new ClientSettings();
		ConnectionEntry entry = new ConnectionEntry();
		entry.setName(ml.discoveredTopicsDialog.getSelectedTopic().trim());
		entry.setQos(cs.getTopicQoS());
		entry.setRetained(cs.isTopicRetained());
		
		cs.setLastAccessedBrokerProfile(profile.name);
		cs.setLastAccessedFoldPanel(ml.panel.getTitle().getText());
		ml.dock.open(profile, entry, true, false);
	}
}
