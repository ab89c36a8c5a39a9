/*
 * Relays tab focus in the insert-message dialog. Each dockable gets its own listener holding its
 * tab number, and gaining focus passes that number to the owner's setTabButtonsEnabled to switch
 * menu items and toolbar buttons. Losing focus only writes a log line.
 */
package com.calvovia.mmes.dialogs2;

import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import com.calvovia.common.gui.util.DebugLog;

class TabFocusListener implements CFocusListener
{
    final InsertMessageDialog owner;
    private int tabIndex = 0;
    
    public TabFocusListener(InsertMessageDialog owner,  int index)
    {
       this.owner = owner;
       tabIndex = index;
    }
    
    public void focusGained(CDockable dockable)
    {
       DebugLog.log("InsertMessageDialog MyCFocusListener: focusGained tab=" + tabIndex);
       owner.setTabButtonsEnabled(tabIndex);
    }
    
    public void focusLost(CDockable dockable)
    {
       DebugLog.log("InsertMessageDialog MyCFocusListener: focusLost");
    }
}
