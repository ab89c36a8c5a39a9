/*
 * Renders each broker-profile list entry with one reused JLabel that shows the profile's icon and
 * name, in the list's selection or normal colours.
 */
package com.calvovia.mmes.brokerlist;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class BrokerListRenderer  extends JLabel implements ListCellRenderer
{
    public BrokerListRenderer ()
    {
        // Needed so the background colours set below are painted, since a JLabel is transparent by
        // default.
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent ( JList list
                                                  , Object value
                                                  , int index
                                                  , boolean isSelected
                                                  , boolean cellHasFocus)
    {
        if (value != null)
        {
            BrokerProfile profile = (BrokerProfile) value;
            // The icon is loaded on every call from images/brkrs16/ plus the profile's icon name,
            // resolved relative to AppResources.
            ImageIcon     icon    = new ImageIcon(AppResources.class.getResource("images/brkrs16/" + profile.getIconName()));
            
            setIcon(icon);
            setText(profile.name);
        }
        else
        {
            // On null, the icon and text of the previously rendered cell remain, because the same
            // label is returned.
            DebugLog.log("BrkrListRenderer - found null value");
        }
        if (isSelected) 
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } 
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        return this;
    }
    
}
