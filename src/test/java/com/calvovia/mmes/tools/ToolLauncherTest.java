package com.calvovia.mmes.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.about.window.PingFrame;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * A tool started in a separate JVM: with the "separate JVM" preference set, the main window's MQTT
 * tools menu runs the launcher script (as ./mmes passes it in Calvovia.Script.Program) with the
 * tool's code, and MMES opens that tool alone in the new process.
 */
class ToolLauncherTest
{
	@Test
	void pingBrokerStartsAloneInASeparateJvmThroughItsCode() throws Exception
	{
		Path dir = TestSupport.freshEnvironment();
		TestSupport.preventExit();
		MainWindow main = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("30"), "OK");

		// a stand-in for ./mmes: notes its argument and process id, then starts MMES with that
		// code on the test class path, with a home and preferences of its own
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

		TestSupport.click(TestSupport.menuItem(main, "PingBroker"));
		TestSupport.waitFor(() -> Files.exists(pid), "the launcher script");
		ProcessHandle tool = ProcessHandle.of(Long.parseLong(Files.readString(pid).trim())).orElseThrow();
		try
		{
			assertEquals("PB", Files.readString(args).trim());
			TestSupport.waitFor(() -> windowNames().contains("\"Ping Broker [PB1]\""), "the tool's window in the other process", 60);
			Thread.sleep(2000);
			assertTrue(tool.isAlive());
			assertTrue(windowNames().contains("\"Ping Broker [PB1]\""));
			// nothing opened in this JVM
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof PingFrame));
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
			return Optional.ofNullable(e.getMessage()).orElse("");
		}
	}
}
