/*
 * Opens a topic from the recent-history submenu: it records the profile and panel as last accessed
 * in ClientSettings, then has the dock open the stored entry.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.ClientSettings;

class OpenTopicListener implements java.awt.event.ActionListener
{
	final BrokerListPopupHandler ml;
	private ConnectionEntry topic;
	private BrokerProfile profile;
	
	public OpenTopicListener(BrokerListPopupHandler gml, ConnectionEntry topic, BrokerProfile profile)
	{
		this.ml = gml;
		this.topic = topic;
		this.profile = profile;
	}
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		String tempStr = evt.getActionCommand();
		DebugLog.log("actionCmd=" + tempStr);
		
		ClientSettings cs = new ClientSettings();
		cs.setLastAccessedBrokerProfile(profile.name);
		cs.setLastAccessedFoldPanel(ml.panel.getTitle().getText());
		
		// The entry is passed as the history holds it, not rebuilt from ClientSettings.
		ml.dock.open(profile, topic, true, true);
	}
}
