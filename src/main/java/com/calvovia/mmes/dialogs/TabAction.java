/*
 * The action behind each tab button in TabPanel: the button takes its label and icon from this
 * action, and firing it puts the linked component in the panel's center through showTab.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class TabAction extends AbstractAction 
{
    final Component tab;
    final TabPanel panel;
    
    TabAction(TabPanel panel, String label, Icon icon, Component tab) 
    {
        super(label, icon);
        this.panel = panel;
        this.tab   = tab;
    }

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        DebugLog.log("actionPerformed - showIt");
        panel.showTab(tab);
    }
}
