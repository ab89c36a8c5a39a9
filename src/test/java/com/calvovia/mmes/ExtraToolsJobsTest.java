/*
 * Checks that the tool windows opened from the main window each carry an enabled item with the
 * DiscoverTopics command, that this item opens a new DiscoverWindow together with a
 * TopicSelectDialog it owns, and that each tool's Help item ends in the help error box. The main
 * window is started once for the class and kept open. Each test snapshots the showing windows
 * before a click and waits only for windows outside that snapshot. The last test turns on the
 * separate-JVM setting with a shell script as the launched program, and checks that the script
 * receives the discovery's code and that no window opens in this JVM.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.discover.DiscoverWindow;
import com.calvovia.mmes.prefs.UiSettings;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Tools menu that ExtraMenuBuilder adds to every window (its one item opens the topic
 * discovery), and help from every tool window.
 */
class ExtraToolsJobsTest
{
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	/**
	 * The main window, started once; the after-each cleanup leaves it open while it disposes the
	 * others.
	 */
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		// Exits are blocked before the program starts, as in the other job tests, so a request by
		// the program to end the JVM is caught by TestSupport.
		TestSupport.preventExit();
		frame = TestSupport.startProgramAndDismissTrial();
	}

	@AfterEach
	void closeTheOtherWindows() throws Exception
	{
		// Every window but the main one is disposed, so a later test's wait for a window of a
		// given class or title cannot be met by one left open by an earlier test.
		TestSupport.onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				if (w != frame && w.isShowing())
				{
					w.dispose();
				}
			}
		});
	}

	/**
	 * The snapshot taken before a click; callers then wait for a window not in it, so only a
	 * window the click opened qualifies.
	 */
	static Set<Window> showing() throws Exception
	{
		return TestSupport.onEdt(() -> {
			Set<Window> windows = new HashSet<>();
			for (Window w : Window.getWindows())
			{
				if (w.isShowing())
				{
					windows.add(w);
				}
			}
			return windows;
		});
	}

	/** The enabled "Discover Topics" item of the window's menus: the one ExtraMenuBuilder adds to its Tools menu. */
	static JMenuItem discoverItem(JFrame window) throws Exception
	{
		// Both the command and the enabled state must match, so a disabled item with the
		// DiscoverTopics command is passed over.
		return TestSupport.onEdt(() -> TestSupport.find(window.getJMenuBar(), JMenuItem.class,
				i -> "DiscoverTopics".equals(i.getActionCommand()) && i.isEnabled()));
	}

	static DiscoverWindow discoveryOpensFrom(JFrame window) throws Exception
	{
		// The snapshot comes before the click, so the DiscoverWindow found is the new one and not
		// a discovery window already showing.
		Set<Window> before = showing();
		TestSupport.click(discoverItem(window));
		DiscoverWindow discover = TestSupport.waitForWindow(DiscoverWindow.class, w -> !before.contains(w));
		// The discovery only counts as opened once its own topic picker, owned by that window, has
		// appeared as well.
		TestSupport.waitForWindow(TopicSelectDialog.class, d -> d.getOwner() == discover);
		return discover;
	}

	@ParameterizedTest
	@ValueSource(strings = { "FindDeleteRetainedMessages", "VisualizeMessageData", "MessageMovingAverage", "VisualMessageCount",
			"PingBroker", "BrokerStatusMonitor", "SubscribeServer", "PublishServer", "DiscoverTopics" })
	void everyWindowsToolsMenuOpensTheDiscoveryAndItsHelpAsksForTheGuide(String window) throws Exception
	{
		Set<Window> before = showing();
		// The discovery is opened from the main window through discoverItem; the other tools are
		// opened by their command through TestSupport.menuItem.
		if ("DiscoverTopics".equals(window))
		{
			TestSupport.click(discoverItem(frame));
		}
		else
		{
			TestSupport.click(TestSupport.menuItem(frame, window));
		}
		// Every tool, the discovery included, is awaited as a DockFrame.
		DockFrame tool = TestSupport.waitForWindow(DockFrame.class, w -> !before.contains(w));

		discoveryOpensFrom(tool);

		TestSupport.click(HelpAboutJobsTest.helpItem(tool));
		// The help request fails on this machine, so an error box with some text is the expected
		// result for every tool.
		assertFalse(HelpAboutJobsTest.helpError().isBlank());
	}

	@Test
	void withSeparateJvmsTheDiscoveryStartsAsAProgramOfItsOwn() throws Exception
	{
		Set<Window> before = showing();
		// A tool window is opened first, so the discovery is started from a tool's Tools menu
		// rather than from the main window's.
		TestSupport.click(TestSupport.menuItem(frame, "FindDeleteRetainedMessages"));
		DockFrame tool = TestSupport.waitForWindow(DockFrame.class, w -> !before.contains(w));

		Path record = Files.createTempFile("launched", ".txt");
		Path launcher = Files.createTempFile("mmes", ".sh");
		// The script writes its arguments to the record file, which is how the test sees what the
		// program asked to launch.
		Files.writeString(launcher, "#!/bin/sh\necho \"$@\" > " + record + "\n");
		launcher.toFile().setExecutable(true);
		System.setProperty("Calvovia.Script.Program", launcher.toString());
		// The separate-JVM setting is stored here and reset in the finally block, so later tests
		// open the discovery in this JVM again.
		new UiSettings().setSeparateJVM(true);
		try
		{
			Set<Window> withTool = showing();
			TestSupport.click(discoverItem(tool));
			TestSupport.waitFor(() -> record.toFile().length() > 0, "the launcher started");
			// The launcher must be given exactly the code DT, and the set of showing windows must
			// be unchanged.
			assertEquals("DT", Files.readString(record).trim());
			assertEquals(withTool, showing(), "no window opened in this program");

			// the program the launcher starts, with the code it was given; its window may end the JVM
			System.setSecurityManager(null);
			MMES.main(new String[] { Files.readString(record).trim() });
			DiscoverWindow alone = TestSupport.waitForWindow(DiscoverWindow.class, w -> !withTool.contains(w));
			TestSupport.waitForWindow(TopicSelectDialog.class, d -> d.getOwner() == alone);
			// The window the launched program opens exits on close, since it runs as a program of
			// its own.
			assertEquals(WindowConstants.EXIT_ON_CLOSE, alone.getDefaultCloseOperation());
		}
		finally
		{
			// Blocking exits again is needed because the security manager was cleared above;
			// without it, closing a later window could end the test JVM.
			TestSupport.preventExit();
			new UiSettings().setSeparateJVM(false);
			System.clearProperty("Calvovia.Script.Program");
		}
	}
}
