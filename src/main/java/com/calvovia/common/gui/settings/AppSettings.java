package com.calvovia.common.gui.settings;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.model.constants.ConfigKeys;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * Window and look settings kept in the Preferences node of the owner class, e.g.
 * /com/calvovia/mmes/MMES for MMES.class or one node per tool window class. There is no save
 * method: every setter writes at once, and every getter carries its default.
 */
public class AppSettings
{
	private static final int DEFAULT_FONT_SIZE = 12;

	private static final String TOOLBAR_POSITION = "ToolbarPosition";
	private static final String WINDOW_WIDTH = "WindowWidth";
	private static final String WINDOW_HEIGHT = "WindowHeight";
	private static final String WINDOW_X = "WindowX";
	private static final String WINDOW_Y = "WindowY";
	// The message editor keeps its size in the main window's node, so it has keys of its own.
	private static final String DIALOG_WIDTH = "DialogWidth";
	private static final String DIALOG_HEIGHT = "DialogHeight";
	private static final String FIXED_FONT_SIZE = "FixedFontSize";
	private static final String VARIABLE_FONT_SIZE = "VariableFontSize";
	private static final String LOCALE = "Locale";
	private static final String LAST_DIRECTORY = "LastDirectory";
	private static final String REPORT_DIRECTORY = "ReportDirectory";
	private static final String BACKGROUND_IMAGE_TYPE = "BackgroundImageType";
	private static final String BACKGROUND_IMAGE_PATH = "BackgroundImagePath";
	private static final String DATE_FORMAT = "DateFormat";
	private static final String TIME_FORMAT = "TimeFormat";

	private final Preferences prefs;

	public AppSettings(Class<?> ownerClass)
	{
		DebugLog.log("");
		prefs = Preferences.userRoot().node("/" + ownerClass.getName().replace('.', '/'));
	}

	/**
	 * 0 = north, 1 = east, 2 = south, 3 = west; any other stored value counts as north.
	 */
	public int getToolbarPosition()
	{
		int position = prefs.getInt(TOOLBAR_POSITION, 0);
		if (position < 0 || position > 3)
		{
			position = 0;
		}
		return position;
	}

	public int getToolbarLocation()
	{
		return getToolbarPosition();
	}

	public void setToolbarPosition(int position)
	{
		DebugLog.log("position=" + position);
		prefs.putInt(TOOLBAR_POSITION, position);
	}

	/**
	 * The stored window size, or the given default for a dimension never stored.
	 */
	public Dimension getSizeOrDefault(int width, int height)
	{
		return new Dimension(prefs.getInt(WINDOW_WIDTH, width), prefs.getInt(WINDOW_HEIGHT, height));
	}

	public void setSize(int width, int height)
	{
		DebugLog.log("width=" + width + " height=" + height);
		prefs.putInt(WINDOW_WIDTH, width);
		prefs.putInt(WINDOW_HEIGHT, height);
	}

	public void saveSize(int width, int height)
	{
		setSize(width, height);
	}

	/**
	 * The stored dialog size, or the given default for a dimension never stored.
	 */
	public Dimension getWindowSize(int width, int height)
	{
		return new Dimension(prefs.getInt(DIALOG_WIDTH, width), prefs.getInt(DIALOG_HEIGHT, height));
	}

	public void setWindowSize(int width, int height)
	{
		DebugLog.log("width=" + width + " height=" + height);
		prefs.putInt(DIALOG_WIDTH, width);
		prefs.putInt(DIALOG_HEIGHT, height);
	}

	public void saveWindowSize(int width, int height)
	{
		setWindowSize(width, height);
	}

	/**
	 * The stored window location, or the given default for a coordinate never stored.
	 */
	public Point getLocationOrDefault(int x, int y)
	{
		return new Point(prefs.getInt(WINDOW_X, x), prefs.getInt(WINDOW_Y, y));
	}

	public Point getLocation(int x, int y)
	{
		return getLocationOrDefault(x, y);
	}

	public Point getWindowLocation(int x, int y)
	{
		return getLocationOrDefault(x, y);
	}

	public Point loadLocation(int x, int y)
	{
		return getLocationOrDefault(x, y);
	}

	public void setLocation(int x, int y)
	{
		DebugLog.log("x=" + x + " y=" + y);
		prefs.putInt(WINDOW_X, x);
		prefs.putInt(WINDOW_Y, y);
	}

	public void setWindowLocation(int x, int y)
	{
		setLocation(x, y);
	}

	public void saveLocation(int x, int y)
	{
		setLocation(x, y);
	}

	/**
	 * True when the fixed-width font in use is larger than the default 12 points, so dialogs need
	 * more room. The size in use is the system property Calvovia.Font.Fixed.Width.Size, which the
	 * program sets at start-up for every window; without it, the size stored in this node.
	 */
	public boolean useLargeDialogSize()
	{
		int size = getFixedFontSize();
		try
		{
			size = Integer.parseInt(System.getProperty(ConfigKeys.FONT_FIXED_WIDTH_SIZE_KEY, size + "").trim());
		}
		catch (NumberFormatException e)
		{
			DebugLog.log("Font size property is not a number: " + e.getMessage());
		}
		return size > DEFAULT_FONT_SIZE;
	}

	public boolean isWideLayout()
	{
		return useLargeDialogSize();
	}

	public boolean isWide()
	{
		return useLargeDialogSize();
	}

	public boolean useExtraWidth()
	{
		return useLargeDialogSize();
	}

	public boolean needsExtraHeight()
	{
		return useLargeDialogSize();
	}

	public boolean isFlagSet()
	{
		return useLargeDialogSize();
	}

	public int getFixedFontSize()
	{
		return prefs.getInt(FIXED_FONT_SIZE, DEFAULT_FONT_SIZE);
	}

	public void setFixedFontSize(int size)
	{
		DebugLog.log("size=" + size);
		prefs.putInt(FIXED_FONT_SIZE, size);
	}

	public int getVariableFontSize()
	{
		return prefs.getInt(VARIABLE_FONT_SIZE, DEFAULT_FONT_SIZE);
	}

	public void setVariableFontSize(int size)
	{
		DebugLog.log("size=" + size);
		prefs.putInt(VARIABLE_FONT_SIZE, size);
	}

	/**
	 * The fixed-width font size (MainWindow pairs width = fixed, height = variable).
	 */
	public int getWidth()
	{
		return getFixedFontSize();
	}

	/**
	 * The variable-width font size.
	 */
	public int getHeight()
	{
		return getVariableFontSize();
	}

	/**
	 * The stored language as a BCP 47 tag, or the JVM default locale when none is stored.
	 */
	public Locale getLocale()
	{
		String tag = prefs.get(LOCALE, "");
		if ("".equals(tag))
		{
			return Locale.getDefault();
		}
		return Locale.forLanguageTag(tag);
	}

	public void setLocale(Locale locale)
	{
		DebugLog.log("locale=" + locale);
		prefs.put(LOCALE, locale.toLanguageTag());
	}

	public String getLastDirectory()
	{
		return prefs.get(LAST_DIRECTORY, System.getProperty("user.home"));
	}

	public void setLastDirectory(String directory)
	{
		DebugLog.log("directory=" + directory);
		prefs.put(LAST_DIRECTORY, directory);
	}

	/**
	 * Backup files are chosen in the last directory used.
	 */
	public String getDataDirectory()
	{
		return getLastDirectory();
	}

	public String getReportDirectory()
	{
		return prefs.get(REPORT_DIRECTORY, System.getProperty("user.home"));
	}

	public void setReportDirectory(String directory)
	{
		DebugLog.log("directory=" + directory);
		prefs.put(REPORT_DIRECTORY, directory);
	}

	/**
	 * 0 = built-in image, 1 = image file of the user, 2 = none; other stored values count as 0.
	 */
	public int getBackgroundImageType()
	{
		int type = prefs.getInt(BACKGROUND_IMAGE_TYPE, 0);
		if (type < 0 || type > 2)
		{
			type = 0;
		}
		return type;
	}

	public int getBackgroundMode()
	{
		return getBackgroundImageType();
	}

	public void setBackgroundImageType(int type)
	{
		DebugLog.log("type=" + type);
		prefs.putInt(BACKGROUND_IMAGE_TYPE, type);
	}

	public String getBackgroundImagePath()
	{
		return prefs.get(BACKGROUND_IMAGE_PATH, "");
	}

	public void setBackgroundImagePath(String path)
	{
		DebugLog.log("path=" + path);
		prefs.put(BACKGROUND_IMAGE_PATH, path);
	}

	/**
	 * A SimpleDateFormat pattern.
	 */
	public String getDateFormat()
	{
		return prefs.get(DATE_FORMAT, "yyyy-MM-dd");
	}

	/**
	 * A SimpleDateFormat pattern.
	 */
	public String getTimeFormat()
	{
		return prefs.get(TIME_FORMAT, "HH:mm:ss");
	}

	/**
	 * "Reset GUI": forgets the window bounds, toolbar side, background and font sizes, so their
	 * getters answer the defaults again. Language, directories and formats are kept.
	 */
	public void reset()
	{
		DebugLog.log("");
		String[] keys = { TOOLBAR_POSITION, WINDOW_WIDTH, WINDOW_HEIGHT, WINDOW_X, WINDOW_Y, DIALOG_WIDTH, DIALOG_HEIGHT,
				BACKGROUND_IMAGE_TYPE, BACKGROUND_IMAGE_PATH, FIXED_FONT_SIZE, VARIABLE_FONT_SIZE };
		for (String key : keys)
		{
			prefs.remove(key);
		}
	}
}
