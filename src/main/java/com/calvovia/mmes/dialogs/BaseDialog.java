/*
 * Abstract JDialog base whose two constructors pass an owning frame or dialog, title and modality
 * to JDialog; subclasses implement init().
 */
package com.calvovia.mmes.dialogs;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

public abstract class BaseDialog extends JDialog
{
	public BaseDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}
	
	public BaseDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

    /**
     * Initializes the dialog; implemented by subclasses.
     */
    public abstract void init();
}
