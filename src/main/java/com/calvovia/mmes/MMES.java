package com.calvovia.mmes;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.model.constants.ConfigKeys;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.SwingUtilities;

/**
 * The program's start. Without arguments it opens the main window; with a tool code (FDRM, SUB,
 * PUB, BSM, PB, VMC, MMA, VMD, or DT from ExtraMenuCommands), as the launchers pass it to a
 * separate process, it opens that tool window alone. Its class name keys every preference node of
 * the program.
 */
public class MMES
{
	private static int sequenceNumber = 0;

	/**
	 * Numbers the windows that are opened more than once, starting at 1.
	 */
	public static synchronized int nextSequenceNumber()
	{
		DebugLog.log("");
		return ++sequenceNumber;
	}

	public static void main(String[] args)
	{
		DebugLog.log("");
		setDefault(ConfigKeys.FONT_FIXED_WIDTH_NAME_KEY, "Monospaced");
		setDefault(ConfigKeys.FONT_FIXED_WIDTH_SIZE_KEY, new AppSettings(MMES.class).getWidth() + "");
		// The stored size of the variable-width font, as MainWindow.refreshLayout applies it after a
		// change; 12 is the look's own size.
		if (new AppSettings(MMES.class).getHeight() != 12)
		{
			TextWidthCalculator.setFontSize(new AppSettings(MMES.class).getHeight());
		}
		setDefault(ConfigKeys.USER_GUIDE_KEY, new File("README.md").getAbsolutePath());
		try
		{
			setDefault(ConfigKeys.PROGRAM_HOSTNAME_KEY, InetAddress.getLocalHost().getHostName());
		}
		catch (UnknownHostException e)
		{
			setDefault(ConfigKeys.PROGRAM_HOSTNAME_KEY, "localhost");
		}

		// A tool started alone reads the same broker database, so it is made here for both starts.
		createDatabase();
		if (args.length > 0)
		{
			final String command = toolCommand(args[0]);
			SwingUtilities.invokeLater(() -> {
				if (!ToolLauncher.launch(false, command, true))
				{
					ExtraMenuCommands.launch(false, command, true);
				}
			});
			return;
		}

		final MMES app = new MMES();
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(new BuildFrameworkRunner(app, new MainWindow())));
	}

	private static void setDefault(String key, String value)
	{
		if (System.getProperty(key) == null)
		{
			System.setProperty(key, value);
		}
	}

	/**
	 * On a first start the settings directory and the broker database with its tables are
	 * created; an older database gets the columns it lacks.
	 */
	private static void createDatabase()
	{
		DebugLog.log("");
		try
		{
			BrokerDatabase database = new BrokerDatabase();
			if (!new File(database.getDatabasePath()).exists())
			{
				database.createDatabase();
			}
			database.upgradeSchema();
		}
		catch (ClassNotFoundException e)
		{
			DebugLog.log("Error: " + e.getMessage());
		}
	}

	/**
	 * Maps a tool code to the action command that ToolLauncher opens.
	 */
	private static String toolCommand(String code)
	{
		switch (code)
		{
		case AppConstants.FDRM_CODE: return AppConstants.FIND_DELETE_RETAINED;
		case AppConstants.SUB_CODE: return AppConstants.SUBSCRIBE_SERVER;
		case AppConstants.PUB_CODE: return AppConstants.PUBLISH_SERVER;
		case AppConstants.BSM_CODE: return AppConstants.BROKER_STATUS_MONITOR;
		case AppConstants.PB_CODE: return AppConstants.PING_BROKER;
		case AppConstants.VMC_CODE: return AppConstants.VISUAL_MESSAGE_COUNT;
		case AppConstants.MMA_CODE: return AppConstants.MESSAGE_MOVING_AVERAGE;
		case AppConstants.VMD_CODE: return AppConstants.VISUALIZE_MESSAGE_DATA;
		case AppConstants.DT_CODE: return AppConstants.DISCOVER_TOPICS;
		default: return code;
		}
	}
}
