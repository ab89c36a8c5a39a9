package com.calvovia.common.gui.util;

import java.awt.Font;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Text measuring for sizing buttons, labels and columns, and the program-wide font size of the
 * user interface.
 */
public final class TextWidthCalculator
{
	private TextWidthCalculator()
	{
	}

	/**
	 * The width in pixels of the text in the component's font.
	 */
	public static int getTextWidth(String text, JComponent component)
	{
		DebugLog.log(text);
		return component.getFontMetrics(component.getFont()).stringWidth(text);
	}

	public static int measure(String text, JComponent component)
	{
		return getTextWidth(text, component);
	}

	public static int measureWidth(String text, JComponent component)
	{
		return getTextWidth(text, component);
	}

	public static int stringWidth(String text, JComponent component)
	{
		return getTextWidth(text, component);
	}

	public static int textWidth(String text, JComponent component)
	{
		return getTextWidth(text, component);
	}

	public static int getWidth(String text, JComponent component)
	{
		return getTextWidth(text, component);
	}

	/**
	 * Sets the point size of every font of the look and feel. Components created afterwards, and
	 * the measurements taken on them, use the new size.
	 */
	public static void setFontSize(int size)
	{
		DebugLog.log("size=" + size);
		UIDefaults defaults = UIManager.getDefaults();
		for (Object key : Collections.list(defaults.keys()))
		{
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource)
			{
				UIManager.put(key, new FontUIResource(((Font) value).deriveFont((float) size)));
			}
		}
	}
}
