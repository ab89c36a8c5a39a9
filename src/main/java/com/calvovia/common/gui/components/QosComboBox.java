package com.calvovia.common.gui.components;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A combo box filled from an array (the items show their toString()), with an initial selection
 * and an optional fixed size. The listener is added after the initial selection, so building the
 * box fires no event.
 */
public class QosComboBox extends JComboBox<Object>
{
	private static final long serialVersionUID = 1L;

	public QosComboBox(Object[] items, ActionListener listener, int selectedIndex)
	{
		super(items);
		DebugLog.log("");
		// An empty box (filled later by the caller) keeps no selection.
		if (items.length > 0)
		{
			setSelectedIndex(selectedIndex);
		}
		addActionListener(listener);
	}

	public QosComboBox(Object[] items, ActionListener listener, int selectedIndex, Dimension size)
	{
		this(items, listener, selectedIndex);
		DebugLog.log("");
		setPreferredSize(size);
		setMinimumSize(size);
	}
}
