/*
 * Filters a file chooser so it shows directories, letting the user move through folders, and files
 * named BrokerInfo.db in any letter case.
 */
package com.calvovia.mmes.prefs.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class BrokerInfoFileFilter extends FileFilter
{
    final GeneralSettingsPanel panel;
    
    /**
     * Constructor for BrokerInfoFileFilter
     */
    BrokerInfoFileFilter(GeneralSettingsPanel panel)
    {
        super();

        this.panel = panel;
    }
    
    //---------------------------------------------------------------------
    @Override
    public boolean accept(File pathname)
    {
        // Both sides are lower-cased, so "BROKERINFO.DB" matches while "BrokerInfo.db.bak" does
        // not.
        if (pathname.getName().toLowerCase().
                equals("BrokerInfo.db".toLowerCase()))
        {
            return true;
        }
        
        if (pathname.isDirectory())
            return true;
            
        return false;
    }
    
    //---------------------------------------------------------------------
    @Override
    public String getDescription()
    {
        // Label shown for this filter in the chooser.
        return "MMES BrokerInfo.db";
    }    
}
