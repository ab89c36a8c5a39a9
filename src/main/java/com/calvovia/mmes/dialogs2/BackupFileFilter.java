/*
 * Limits the backup chooser to names ending in ".mqtsdb", compared after lower-casing, while still
 * listing directories so the user can move through them.
 */
package com.calvovia.mmes.dialogs2;

/**
 * File filter for backup files (*.mqtsdb)
 */
class BackupFileFilter extends javax.swing.filechooser.FileFilter {

	final BackupDialog dialog;

    BackupFileFilter(BackupDialog backupDialog) {
		this.dialog = backupDialog;
	}

	public boolean accept( java.io.File file ) {
        String name = file.getName().toLowerCase();
        
        return( name.endsWith(".mqtsdb") || file.isDirectory() );
    }

    public String getDescription() {
        return "MMES Backup File (*.mqtsdb)";
    }
}
