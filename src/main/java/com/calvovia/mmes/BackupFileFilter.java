/*
 * Lets a Swing file chooser show directories, so the user can still navigate, and files whose name
 * ends in ".mqtsdb" in any letter case.
 */
package com.calvovia.mmes;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class BackupFileFilter extends FileFilter {
    final MessagePanel owner;
    
    BackupFileFilter(MessagePanel owner)
    {
    	super();
    	this.owner = owner;
    }
    
    @Override
    public boolean accept(File f)
    {
		return f.getName().toLowerCase().endsWith(".mqtsdb") || f.isDirectory();
    }

    @Override
    public String getDescription()
    {
		return "MMES Backup File (*.mqtsdb)";
    }
}
