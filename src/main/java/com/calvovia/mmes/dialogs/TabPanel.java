/*
 * Builds the profile dialog's tab area: a vertical button bar sized to the widest translated tab
 * label and placed on the locale's leading side. Each panel gets one toggle button, and all
 * buttons share a ButtonGroup, so only one is selected at a time. Clicking a button swaps its
 * panel into the center, and the first panel added is shown when the dialog opens.
 */
package com.calvovia.mmes.dialogs;

import com.calvovia.AppResources;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.l2fprod.common.swing.JButtonBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class TabPanel extends JPanel 
{
    /**
     * The single component in CENTER; showTab removes it before adding the next one.
     */
    private Component currentTab;
    final BrokerProfileDialog dialog;
    
    public TabPanel(BrokerProfileDialog dialog, JDialog parent, JButtonBar bar) 
    {
    	this.dialog = dialog;
        setLayout(new BorderLayout());
        
        // Each label is measured as it would be drawn on a JToggleButton, the component type the
        // bar actually holds.
        final int width1 = TextWidthCalculator.getTextWidth(dialog.bundle.getString("tp.tabs.general"), new JToggleButton());
        final int width2 = TextWidthCalculator.getTextWidth(dialog.bundle.getString("lbl.credentials"), new JToggleButton());
        final int width3 = TextWidthCalculator.getTextWidth(dialog.bundle.getString("dialog.ssltls"), new JToggleButton());
        final int width4 = TextWidthCalculator.getTextWidth(dialog.bundle.getString("lbl.lwt"), new JToggleButton());

        int width = width1;
        if (width2 > width)
        {
        	width = width2;
        }
        if (width3 > width)
        {
        	width = width3;
        }
        if (width4 > width)
        {
        	width = width4;
        }
        
        // Adds 24 to the widest label and enforces a minimum of 90: a widest label of 50 gives 74,
        // raised to 90, while 100 gives 124.
        width += 24;
        if (width < 90)
        {
        	width = 90;
        }
        
        bar.setPreferredSize(new Dimension(width, 300));
        // The bar goes on the west side for left-to-right locales and on the east side otherwise.
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
        {
            add(BorderLayout.WEST, bar);
        } 
        else 
        {
            add(BorderLayout.EAST, bar);
        }
        final ButtonGroup group = new ButtonGroup();
        addTab(dialog.bundle.getString("tp.tabs.general"),     "images/gear.png",       dialog.generalPanel,     bar, group);
        addTab(dialog.bundle.getString("lbl.credentials"),      "images/user.png",        dialog.credentialsPanel, bar, group);
        addTab(dialog.bundle.getString("dialog.ssltls"),        "images/ssl.png", 	      dialog.sslPanel,         bar, group);
        addTab(dialog.bundle.getString("lbl.lwt"),              "images/report4.png",    dialog.lwtPanel,         bar, group);
    }

    /**
     * Removing the old child first keeps only one panel in CENTER. revalidate and repaint are
     * needed because the component tree changes after the panel may already be visible.
     */
    final void showTab(Component child) 
    {
        if (currentTab != null) 
        {
            remove(currentTab);
        }
        this.currentTab = child;
        add(BorderLayout.CENTER, child);
        revalidate();
        repaint();
    }

    private void addTab(String label, String iconPath, Component child, JButtonBar bar, ButtonGroup group) 
    {
        // The icon path is resolved relative to the AppResources class.
        final TabAction action = new TabAction(this, label, new ImageIcon(AppResources.class.getResource(iconPath)), child);
        final TabKeyListener keylistener = new TabKeyListener(this);
        final JToggleButton button = new JToggleButton(action);
        button.addKeyListener(keylistener);
        bar.add(button);
        group.add(button);
        // the first button added is selected and its tab shown
        if (group.getSelection() == null) 
        {
            button.setSelected(true);
            DebugLog.log("addButton - showIt");
            showTab(child);
        }
    }
}
