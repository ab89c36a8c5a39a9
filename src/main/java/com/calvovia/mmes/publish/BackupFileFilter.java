package com.calvovia.mmes.publish;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for backup files (*.mqtsdb) in the publish server's backup file chooser.
 */
class BackupFileFilter extends FileFilter
{
	final PublishServerWindow owner;

	BackupFileFilter(PublishServerWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean accept(File f)
	{
		// Directories pass so the chooser can navigate into them; the extension check ignores case.
		return f.getName().toLowerCase().endsWith(".mqtsdb") || f.isDirectory();
	}

	@Override
	public String getDescription()
	{
		return "MMES Backup File (*.mqtsdb)";
	}
}
