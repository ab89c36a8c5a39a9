package com.calvovia.common.gui.dialogs;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser that shows itself: the constructor queues the chooser on the event dispatch thread,
 * so the setters the caller calls right after it still apply. When the user approves a file, the
 * listener given to the constructor is called, then the chosen-file listener; they read
 * getSelectedFile() and getCurrentDirectory(). Files and directories may both be chosen (the
 * settings directory is picked with it).
 *
 * The mode set by setFileSelectionMode/setMode is the dialog type of JFileChooser: OPEN_DIALOG (0)
 * or SAVE_DIALOG (1). Every caller that sets 1 asks for a file to write (backup, export, report).
 */
public class DialogHelper
{
	private final Component owner;
	private final ActionListener onApprove;
	private final JFileChooser chooser = new JFileChooser();
	private ActionListener chosenFileListener;

	public DialogHelper(Component owner, ActionListener onApprove)
	{
		DebugLog.log("");
		this.owner = owner;
		this.onApprove = onApprove;
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		SwingUtilities.invokeLater(this::showChooser);
	}

	/**
	 * Sets where the chooser starts: a directory is opened, a file is preselected.
	 */
	public void open(File start)
	{
		DebugLog.log("");
		if (start.isDirectory())
		{
			chooser.setCurrentDirectory(start);
		}
		else
		{
			chooser.setSelectedFile(start);
		}
	}

	public void setCurrentDirectory(File dir)
	{
		chooser.setCurrentDirectory(dir);
	}

	public void setDirectory(File dir)
	{
		chooser.setCurrentDirectory(dir);
	}

	public void setSelectedFile(File file)
	{
		chooser.setSelectedFile(file);
	}

	public void setFile(File file)
	{
		chooser.setSelectedFile(file);
	}

	public void setFileSelectionMode(int mode)
	{
		chooser.setDialogType(mode == JFileChooser.SAVE_DIALOG ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
	}

	public void setMode(int mode)
	{
		setFileSelectionMode(mode);
	}

	/**
	 * @param open true for an open dialog, false for a save dialog
	 */
	public void setOpenMode(boolean open)
	{
		chooser.setDialogType(open ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
	}

	public void setAcceptAllFileFilterUsed(boolean used)
	{
		chooser.setAcceptAllFileFilterUsed(used);
	}

	public void setFileFilter(FileFilter filter)
	{
		chooser.setFileFilter(filter);
	}

	public void setChosenFileListener(ActionListener listener)
	{
		chosenFileListener = listener;
	}

	public File getSelectedFile()
	{
		return chooser.getSelectedFile();
	}

	public File getCurrentDirectory()
	{
		return chooser.getCurrentDirectory();
	}

	public File getChosenPath()
	{
		return chooser.getCurrentDirectory();
	}

	private void showChooser()
	{
		int rc = chooser.getDialogType() == JFileChooser.SAVE_DIALOG ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
		if (rc != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ApproveSelection");
		onApprove.actionPerformed(event);
		if (chosenFileListener != null)
		{
			chosenFileListener.actionPerformed(event);
		}
	}
}
