package com.calvovia.mmes.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.about.window.PingFrame;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The MQTT tools menu of the tool windows, and a tool started in a separate JVM: with the
 * "separate JVM" preference set, the menu runs the launcher script (as ./mmes passes it in
 * Calvovia.Script.Program) with the tool's code, and MMES opens that tool alone in the new process.
 */
class ToolLauncherTest
{
	static Path dir;
	static MainWindow main;

	@BeforeAll
	static void start() throws Exception
	{
		dir = TestSupport.freshEnvironment();
		TestSupport.preventExit();
		main = TestSupport.startProgramAndDismissTrial();
	}

	private static Set<Window> showing()
	{
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing).collect(Collectors.toSet());
	}

	private static DockFrame opened(DockFrame from, String command) throws Exception
	{
		Set<Window> before = showing();
		TestSupport.click(TestSupport.menuItem(from, command));
		return TestSupport.waitForWindow(DockFrame.class, w -> !before.contains(w));
	}

	@ParameterizedTest
	@CsvSource({ "PingBroker, BrokerStatusMonitor, Broker Status Monitor [BSM", "BrokerStatusMonitor, SubscribeServer, Subscribe Server [S",
			"SubscribeServer, PublishServer, Publish Server [P", "PublishServer, PingBroker, Ping Broker [PB" })
	void eachToolWindowsMqttToolsMenuOpensTheOtherTools(String tool, String other, String title) throws Exception
	{
		new UiSettings().setSeparateJVM(false);
		DockFrame window = opened(main, tool);
		DockFrame first = opened(window, other);
		DockFrame second = opened(window, other);
		String n = first.getTitle().substring(title.length(), first.getTitle().indexOf(']'));
		assertTrue(first.getTitle().startsWith(title + n + "]"), first.getTitle());
		assertTrue(second.getTitle().startsWith(title + (Integer.parseInt(n) + 1) + "]"), second.getTitle());
		for (DockFrame w : new DockFrame[] { second, first, window })
		{
			TestSupport.click(TestSupport.menuItem(w, "CloseCmd"));
			TestSupport.waitFor(() -> !w.isDisplayable(), "the window's close");
		}
	}

	@Test
	void pingBrokerStartsAloneInASeparateJvmThroughItsCode() throws Exception
	{
		// a stand-in for ./mmes: notes its argument and process id, then starts MMES with that
		// code on the test class path, with a new home and preferences of its own
		Path script = dir.resolve("mmes");
		Path args = dir.resolve("args");
		Path pid = dir.resolve("pid");
		Files.writeString(script, "#!/bin/sh\necho \"$@\" > " + args + "\necho $$ > " + pid + "\nexec "
				+ Path.of(System.getProperty("java.home"), "bin", "java") + " -Duser.home=" + dir.resolve("home2")
				+ " -Djava.util.prefs.userRoot=" + dir.resolve("prefs2") + " -cp '" + System.getProperty("java.class.path")
				+ "' com.calvovia.mmes.MMES \"$@\"\n");
		assertTrue(script.toFile().setExecutable(true));
		Files.createDirectories(dir.resolve("home2"));
		System.setProperty("Calvovia.Script.Program", script.toString());
		new UiSettings().setSeparateJVM(true);
		try
		{
			TestSupport.click(TestSupport.menuItem(main, "PingBroker"));
			TestSupport.waitFor(() -> Files.exists(pid), "the launcher script");
		}
		finally
		{
			new UiSettings().setSeparateJVM(false);
		}
		ProcessHandle tool = ProcessHandle.of(Long.parseLong(Files.readString(pid).trim())).orElseThrow();
		try
		{
			assertEquals("PB", Files.readString(args).trim());
			TestSupport.waitFor(() -> windowNames().contains("\"Ping Broker [PB1]\""), "the tool's window in the other process", 60);
			Thread.sleep(2000);
			assertTrue(tool.isAlive());
			assertTrue(windowNames().contains("\"Ping Broker [PB1]\""));
			// nothing opened in this JVM, and the new home got its broker database
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof PingFrame && w.isShowing()));
			assertTrue(Files.exists(dir.resolve("home2/ExampleVendor/BrokerInfo.db")));
		}
		finally
		{
			tool.destroy();
		}
	}

	/** The names of the X windows on the display, as xwininfo lists them. */
	private static String windowNames()
	{
		try
		{
			Process p = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true).start();
			return new String(p.getInputStream().readAllBytes());
		}
		catch (java.io.IOException e)
		{
			return String.valueOf(e.getMessage());
		}
	}
}
