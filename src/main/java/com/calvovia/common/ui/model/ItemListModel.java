package com.calvovia.common.ui.model;

import com.calvovia.common.gui.util.DebugLog;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.DefaultListModel;

/**
 * A list model that can also be walked with for-each; addItem is the same as addElement.
 */
public class ItemListModel<E> extends DefaultListModel<E> implements Iterable<E>
{
	public ItemListModel()
	{
		DebugLog.log("");
	}

	public void addItem(E item)
	{
		DebugLog.log("");
		addElement(item);
	}

	/** Iterates over a snapshot, so the model may change while iterating. */
	@Override
	public Iterator<E> iterator()
	{
		return Collections.list(elements()).iterator();
	}
}
