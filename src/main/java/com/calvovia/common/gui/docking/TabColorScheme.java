package com.calvovia.common.gui.docking;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Color;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.common.ColorMap;
import bibliothek.gui.dock.common.intern.CommonDockable;
import bibliothek.gui.dock.themes.color.TabColor;
import bibliothek.gui.dock.util.color.ColorBridge;
import bibliothek.gui.dock.util.color.DockColor;

/**
 * Tab colours for the eclipse theme, published for TabColor.KIND_TAB_COLOR. A dockable that set
 * "myTop" and "myBottom" in its ColorMap gets its tab gradient painted from those two colours;
 * every other colour passes through unchanged.
 */
public class TabColorScheme implements ColorBridge
{
	public void add(String id, DockColor uiValue)
	{
		DebugLog.log(id);
	}

	public void remove(String id, DockColor uiValue)
	{
		DebugLog.log(id);
	}

	public void set(String id, Color value, DockColor uiValue)
	{
		DebugLog.log(id);
		Color color = null;
		if (uiValue instanceof TabColor && !id.endsWith(".disabled"))
		{
			Dockable dockable = ((TabColor) uiValue).getDockable();
			if (dockable instanceof CommonDockable)
			{
				ColorMap colors = ((CommonDockable) dockable).getDockable().getColors();
				if (id.startsWith("stack.tab.top"))
				{
					color = colors.getColor("myTop");
				}
				else if (id.startsWith("stack.tab.bottom"))
				{
					color = colors.getColor("myBottom");
				}
			}
		}
		uiValue.set(color != null ? color : value);
	}
}
