/*
 * Builds the preferences dialog's bar of toggle buttons, one per settings page, and swaps the
 * matching page into the center when a button fires. The bar goes on the west side in
 * left-to-right locales and on the east otherwise. Each button carries a TabSelectAction that
 * calls showComponent and a TabEscapeKeyListener that closes the owner dialog. The first button
 * added is selected and its page shown while the constructor runs.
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

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class NavigationPanel extends JPanel
{
    private Component currentComponent;
    final PreferencesDialog owner;

    public NavigationPanel(final PreferencesDialog owner, JDialog dialog, JButtonBar bar)
    {
	super();
	
        this.owner = owner;

        setLayout(new BorderLayout());

        // The bar width fits the longest of the four tab labels plus 24 pixels, at least 90:
        // widths 50, 70, 60 and 40 give 94, and if all are 66 or less the width is 90.
        int width = TextWidthCalculator.measure(owner.messages.getString("tp.tabs.general"), new JToggleButton()); //$NON-NLS-1$
        int width2 = TextWidthCalculator.measure(owner.messages.getString("dialog.mainwindow"), new JToggleButton()); //$NON-NLS-1$
        int width3 = TextWidthCalculator.measure(owner.messages.getString("dialog.editwindow"), new JToggleButton()); //$NON-NLS-1$
        int width5 = TextWidthCalculator.measure(owner.messages.getString("menu.topic"), new JToggleButton()); //$NON-NLS-1$
        if (width2 > width)
        {
            width = width2;
        }
        if (width3 > width)
        {
            width = width3;
        }
        if (width5 > width)
        {
            width = width5;
        }
        width = width + 24;
        if (width < 90)
        {
            width = 90;
        }
        bar.setPreferredSize(new Dimension(width, 300));

        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            add(BorderLayout.WEST, bar);
        }
        else
        {
            add(BorderLayout.EAST, bar);
        }

        ButtonGroup group = new ButtonGroup();
        // The owner's messages and panels are read here, so the owner must create them before
        // building this panel.
        addTab(owner.messages.getString("tp.tabs.general"), "images/gear.png", owner.generalPanel, bar, group); //$NON-NLS-1$
        addTab(owner.messages.getString("dialog.mainwindow"), "images/main_window.gif", owner.displayPanel, bar, group); //$NON-NLS-1$
        addTab(owner.messages.getString("dialog.editwindow"), "images/edit_window.gif", owner.importOptionsPanel, bar, group); //$NON-NLS-1$
        addTab(owner.messages.getString("menu.topic"), "images/topic.png", owner.exportOptionsPanel, bar, group); //$NON-NLS-1$
    }

    /**
     * Removes the previous page before adding the new one so only one page is a child in the
     * center, then revalidates and repaints because the tree may change after the panel is already
     * shown.
     */
    final void showComponent(Component c)
    {
        if (currentComponent != null)
        {
            remove(currentComponent);
        }
        currentComponent = c;
        add(BorderLayout.CENTER, currentComponent);
        revalidate();
        repaint();
    }

    private void addTab(String action, String smallImagePath, Component c, JButtonBar bar, ButtonGroup group)
    {
        Action showIt = new TabSelectAction(this, action, new ImageIcon(AppResources.class.getResource(smallImagePath)), c);
        JToggleButton button = new JToggleButton(showIt);
        button.addKeyListener(new TabEscapeKeyListener(this));

        bar.add(button);
        group.add(button);

        // The group has no selection only while the first button is being added, so that tab
        // starts selected and shown and later tabs stay unselected.
        if (group.getSelection() == null)
        {
            button.setSelected(true);
            DebugLog.log("addButton - showIt"); //$NON-NLS-1$
            showComponent(c);
        }
    }
}
