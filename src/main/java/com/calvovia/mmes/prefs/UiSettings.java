/*
 * Reads and writes user-interface options in the same Preferences node that ClientSettings opens,
 * with a fixed default for each absent key. Panel positions and dock widths take defaults that
 * depend on whether the default locale's component orientation is left-to-right. resetLayout
 * removes the layout keys so that these locale-based defaults apply again. The dock-width getters
 * also replace any value outside 10 to 32.
 */
package com.calvovia.mmes.prefs;

import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.MMES;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.prefs.Preferences;

public class UiSettings
{
	private Preferences prefs;

	public UiSettings()
	{
		// This is the same path as ClientSettings, so keys written by either class land in one
		// node and must not collide.
		String path = "/" + TextUtils.replace(MMES.class.getName(), ".", "/");
		prefs = Preferences.userRoot().node(path);
	}

	public String getString(String key, String def)
	{
		return prefs.get(key, def);
	}

	public long getLong(String key, long def)
	{
		return prefs.getLong(key, def);
	}

	public int getInt(String key, int def)
	{
		return prefs.getInt(key, def);
	}

	public void putString(String key, String value)
	{
		prefs.put(key, value);
	}

	public void putLong(String key, long value)
	{
		prefs.putLong(key, value);
	}

	public void putInt(String key, int value)
	{
		prefs.putInt(key, value);
	}

	/**
	 * Removing a key makes its getter return the default that getter passes.
	 */
	public void removeSetting(String key)
	{
		prefs.remove(key);
	}

	/**
	 * Removing these keys makes the getters return their locale-dependent defaults. ShowMP is
	 * kept.
	 */
	public void resetLayout()
	{
		prefs.remove("ShowBroker");
		prefs.remove("ShowStatus");
		prefs.remove("ShowMH");
		
		prefs.remove("PositionBroker");
		prefs.remove("PositionStatus");
		prefs.remove("PositionMH");
		prefs.remove("PositionMP");

		prefs.remove("MainLeftDockWidth");
		prefs.remove("MainRightDockWidth");
	}		
	
	/**
	 * Get the Column size.
	 * @return The Column size.
	 */
	public int getColumnSize()
	{
		return prefs.getInt("ColumnSize", 50);
	}
		
	/**
	 * Set the Column size.
	 * @param new_value The Column size.
	 */
	public void setColumnSize(int new_value)
	{
		prefs.putInt("ColumnSize", new_value);
	}

	public boolean isAutoScrollTable()
	{
		return prefs.getBoolean("AutoScrollTable", true);
	}
		
	public void setAutoScrollTable(boolean new_value)
	{
		prefs.putBoolean("AutoScrollTable", new_value);
	}
		
	public boolean isNewMessageAtTop()
	{
		return prefs.getBoolean("NewMessageAtTop", true);
	}
		
	public void setNewMessageAtTop(boolean new_value)
	{
		prefs.putBoolean("NewMessageAtTop", new_value);
	}
		
	public String getSettingsDirectory()
	{
		// The default is a folder under the user's home directory, joined with the platform file
		// separator; a stored value replaces it entirely.
		return prefs.get("SettingsDirectory", System.getProperty("user.home") + System.getProperty("file.separator") + "ExampleVendor");
	}
	
	public void setSettingsDirectory(String settings_directory)
	{
		prefs.put("SettingsDirectory", settings_directory);
	}
	
	public boolean isSeparateJVM()
	{
		return prefs.getBoolean("SeparateJVM", false);
	}
	
	public void setSeparateJVM(boolean new_value)
	{
		prefs.putBoolean("SeparateJVM", new_value);
	}
	
	public boolean isShowGutterInMsgEdit()
	{
		return prefs.getBoolean("ShowGutterInMsgEdit", true);
	}
	
	public void setShowGutterInMsgEdit(boolean new_value)
	{
		prefs.putBoolean("ShowGutterInMsgEdit", new_value);
	}
			
	public boolean isWarnOnEmpty()
	{
		return prefs.getBoolean("WarnOnEmpty", true);
	}
	
	public void setWarnOnEmpty(boolean new_value)
	{
		prefs.putBoolean("WarnOnEmpty", new_value);
	}

	public boolean isWrapTextInMsgEdit()
	{
		return prefs.getBoolean("WrapTextInMsgEdit", true);
	}
	
	public void setWrapTextInMsgEdit(boolean new_value)
	{
		prefs.putBoolean("WrapTextInMsgEdit", new_value);
	}

	public boolean isShowBroker()
	{
		return prefs.getBoolean("ShowBroker", true);
	}
	
	public void setShowBroker(boolean new_value)
	{
		prefs.putBoolean("ShowBroker", new_value);
	}

	public boolean isShowStatus()
	{
		return prefs.getBoolean("ShowStatus", true);
	}
	
	public void setShowStatus(boolean new_value)
	{
		prefs.putBoolean("ShowStatus", new_value);
	}

	public boolean isShowMH()
	{
		return prefs.getBoolean("ShowMH", true);
	}
	
	public void setShowMH(boolean new_value)
	{
		prefs.putBoolean("ShowMH", new_value);
	}

	public boolean isShowMP()
	{
		return prefs.getBoolean("ShowMP", true);
	}
	
	public void setShowMP(boolean new_value)
	{
		prefs.putBoolean("ShowMP", new_value);
	}

	/**
	 * Left-to-right defaults are broker 0, status 1, MH 2 and MP 3; otherwise they are broker 2,
	 * status 3, MH 1 and MP 0. A stored value is returned unchanged either way.
	 */
	public int getPositionBroker()
	{
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			return prefs.getInt("PositionBroker", 0);
		}
		else
		{
			return prefs.getInt("PositionBroker", 2);
		}
	}
	
	public void setPositionBroker(int new_value)
	{
		prefs.putInt("PositionBroker", new_value);
	}

	/**
	 * The default is 1 for left-to-right and 3 otherwise, following the scheme in
	 * getPositionBroker.
	 */
	public int getPositionStatus()
	{
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			return prefs.getInt("PositionStatus", 1);
		}
		else
		{
			return prefs.getInt("PositionStatus", 3);
		}
	}
	
	public void setPositionStatus(int new_value)
	{
		prefs.putInt("PositionStatus", new_value);
	}

	/**
	 * The default is 2 for left-to-right and 1 otherwise.
	 */
	public int getPositionMH()
	{
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			return prefs.getInt("PositionMH", 2);
		}
		else
		{
			return prefs.getInt("PositionMH", 1);
		}
	}
	
	public void setPositionMH(int new_value)
	{
		prefs.putInt("PositionMH", new_value);
	}

	/**
	 * The default is 3 for left-to-right and 0 otherwise.
	 */
	public int getPositionMP()
	{
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			return prefs.getInt("PositionMP", 3);
		}
		else
		{
			return prefs.getInt("PositionMP", 0);
		}
	}
	
	public void setPositionMP(int new_value)
	{
		prefs.putInt("PositionMP", new_value);
	}

	/**
	 * Reads the stored width, defaulting to 21 for left-to-right and 27 otherwise, then replaces
	 * any value below 10 or above 32 with that same default. For example, a stored 40 under a
	 * left-to-right locale returns 21, while a stored 15 is returned as is.
	 */
	public int getMainLeftDockWidth()
	{
		int width = 0;
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			width = prefs.getInt("MainLeftDockWidth", 21);
		}
		else
		{
			width = prefs.getInt("MainLeftDockWidth", 27);
		}
		if (width < 10 || width > 32)
		{
			if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			{
				width = 21;
			}
			else
			{
				width = 27;
			}
		}
		return width;
	}
	
	/**
	 * Nothing is range-checked here; an out-of-range value is stored and only replaced by the
	 * default when read.
	 */
	public void setMainLeftDockWidth(int new_value)
	{
		prefs.putInt("MainLeftDockWidth", new_value);
	}

	/**
	 * Works like getMainLeftDockWidth with the defaults swapped: 27 for left-to-right, 21
	 * otherwise, with the same 10 to 32 range.
	 */
	public int getMainRightDockWidth()
	{
		int width = 0;
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
		{
			width = prefs.getInt("MainRightDockWidth", 27);
		}
		else
		{
			width = prefs.getInt("MainRightDockWidth", 21);
		}
		if (width < 10 || width > 32)
		{
			if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
			{
				width = 27;
			}
			else
			{
				width = 21;
			}
		}
		return width;
	}
	
	public void setMainRightDockWidth(int new_value)
	{
		prefs.putInt("MainRightDockWidth", new_value);
	}

}
