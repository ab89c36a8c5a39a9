package com.calvovia.extras.menu;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.discover.DiscoverWindow;

import java.io.IOException;

import javax.swing.WindowConstants;

/**
 * Starts the tools of the menu entries that ExtraMenuBuilder adds, the way ToolLauncher starts the
 * MQTT tools: as a separate process when that is wanted and a launcher is known (the process gets
 * the tool code as its second argument), otherwise as a new window in this JVM. Commands that are
 * not extra tools are left to the caller.
 */
public final class ExtraMenuCommands
{
	static final String DISCOVER_TOPICS = AppConstants.DISCOVER_TOPICS;

	private ExtraMenuCommands()
	{
	}

	/**
	 * @return true if the command is an extra tool command and the tool was started
	 */
	public static boolean launch(boolean separateJVM, String actionCommand)
	{
		return launch(separateJVM, actionCommand, false);
	}

	/**
	 * @param setCloseOperation true when the window is the whole application, so closing it ends
	 *        the JVM
	 */
	public static boolean launch(boolean separateJVM, String actionCommand, boolean setCloseOperation)
	{
		DebugLog.log(actionCommand);
		String code;
		if (DISCOVER_TOPICS.equals(actionCommand))
		{
			code = AppConstants.DT_CODE;
		}
		else
		{
			return false;
		}

		boolean launched = false;
		if (separateJVM && System.getProperty("Calvovia.Master.Program") != null)
		{
			String launcher = System.getProperty("jet.exe.path");
			if (launcher == null)
			{
				launcher = System.getProperty("exe4j.moduleName");
			}
			if (launcher == null)
			{
				launcher = System.getProperty("Calvovia.Script.Program");
			}
			if (launcher != null)
			{
				launched = execNative(launcher, code);
			}
		}
		if (!launched)
		{
			DiscoverWindow window = new DiscoverWindow();
			if (setCloseOperation)
			{
				window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			}
			window.showConnectDialog();
			launched = true;
		}
		return launched;
	}

	public static boolean handles(boolean separateJVM, String actionCommand)
	{
		return launch(separateJVM, actionCommand);
	}

	public static boolean isExtraCommand(boolean separateJVM, String actionCommand)
	{
		return launch(separateJVM, actionCommand);
	}

	public static boolean run(boolean separateJVM, String actionCommand)
	{
		return launch(separateJVM, actionCommand);
	}

	public static boolean handleCommand(boolean separateJVM, String actionCommand)
	{
		return launch(separateJVM, actionCommand);
	}

	private static boolean execNative(String launcher, String code)
	{
		try
		{
			new ProcessBuilder(launcher, code).inheritIO().start();
			return true;
		}
		catch (IOException e)
		{
			DebugLog.log("ExtraMenuCommands.execNative: " + e.getMessage());
			return false;
		}
	}
}
