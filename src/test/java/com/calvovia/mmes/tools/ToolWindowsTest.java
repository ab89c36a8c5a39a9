/*
 * Exercises four tool windows opened from the main window. Each window's menu opens another tool,
 * and its Help item reports the guide named by the Calvovia.User.Guide property. With the separate
 * JVM preference set, the main menu instead runs a launcher script that starts a probe JVM. MMES
 * started with a tool code opens that tool as the whole application. WINDOWS maps each menu
 * command to the frame class it opens. The tests find new windows by comparing the showing windows
 * of that class before and after a command.
 */
package com.calvovia.mmes.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.gui.retained.RetainedMsgsFrame;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.ui.main.MovingAverageFrame;
import com.calvovia.mmes.visualcount.VisualMessageCountFrame;
import com.calvovia.mmes.visualcount.VisualQueueDepthFrame;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The windows of four MQTT tools (find retained messages, visualize message data, message moving
 * average, visual message count): their own menus, and their start in a separate JVM through
 * MMES and the tool code.
 */
class ToolWindowsTest
{
	static MainWindow main;
	static Path dir;

	/**
	 * Keyed by menu action command; the four entries match the CsvSource rows, and a command not
	 * listed here would give a null class.
	 */
	static final Map<String, Class<? extends DockFrame>> WINDOWS = Map.of(
			"FindDeleteRetainedMessages", RetainedMsgsFrame.class,
			"VisualizeMessageData", VisualQueueDepthFrame.class,
			"MessageMovingAverage", MovingAverageFrame.class,
			"VisualMessageCount", VisualMessageCountFrame.class);

	@BeforeAll
	static void start() throws Exception
	{
		dir = TestSupport.freshEnvironment();
		main = TestSupport.startProgramAndDismissTrial();
	}

	private static Set<Window> showing(Class<? extends DockFrame> type)
	{
		return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).collect(Collectors.toSet());
	}

	@ParameterizedTest
	@CsvSource({
		"FindDeleteRetainedMessages, VisualizeMessageData",
		"VisualizeMessageData, MessageMovingAverage",
		"MessageMovingAverage, VisualMessageCount",
		"VisualMessageCount, FindDeleteRetainedMessages" })
	void theToolWindowsMenusOpenAnotherToolTheGuideAndClose(String tool, String other) throws Exception
	{
		// Another test sets this preference to true, so it is cleared first to open the windows in
		// this JVM.
		new UiSettings().setSeparateJVM(false);
		TestSupport.click(TestSupport.menuItem(main, tool));
		DockFrame frame = TestSupport.waitForWindow(WINDOWS.get(tool), w -> true);

		// The snapshot is taken on the event thread, so the wait below picks a window that was not
		// showing before the click.
		Set<Window> before = TestSupport.onEdt(() -> showing(WINDOWS.get(other)));
		TestSupport.click(TestSupport.menuItem(frame, other));
		Window opened = TestSupport.waitForWindow(WINDOWS.get(other), w -> !before.contains(w));

		// A guide path per tool lets the dialog that follows be matched by its name, e.g.
		// guide-VisualMessageCount.
		System.setProperty("Calvovia.User.Guide", dir.resolve("guide-" + tool + ".md").toString());
		// Not the Help menu itself, whose action command is its text too.
		TestSupport.click(TestSupport.onEdt(() -> TestSupport.find(frame.getJMenuBar(), JMenuItem.class, i -> !(i instanceof JMenu) && "Help".equals(i.getActionCommand()))));
		TestSupport.press(TestSupport.waitForOptionPane("guide-" + tool), "OK");

		TestSupport.click(TestSupport.menuItem(frame, "CloseCmd"));
		TestSupport.click(TestSupport.menuItem((DockFrame) opened, "CloseCmd"));
		TestSupport.waitFor(() -> !frame.isShowing() && !opened.isShowing(), "both windows closed");
	}

	@ParameterizedTest
	@CsvSource({
		"FindDeleteRetainedMessages, FDRM, Find Retained Messages [FRM",
		"VisualizeMessageData, VMD, Visualize Message Data [VMD",
		"MessageMovingAverage, MMA, Message Moving Average [MMA",
		"VisualMessageCount, VMC, Visual Message Count [VTMC" })
	void withTheSeparateJvmPreferenceTheMenuStartsMmesWithTheToolCode(String tool, String code, String title) throws Exception
	{
		Path out = dir.resolve(code + ".out");
		Path pid = dir.resolve(code + ".pid");
		Path script = dir.resolve("mmes-" + code);
		Files.writeString(script, "#!/bin/sh\necho $$ > " + pid + "\nexec " + Path.of(System.getProperty("java.home"), "bin", "java")
				+ " -Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot") + " -Duser.home=" + System.getProperty("user.home")
				+ " -Dprobe.out=" + out + " -cp '" + System.getProperty("java.class.path") + "' " + ToolProbe.class.getName() + " \"$@\"\n");
		assertTrue(script.toFile().setExecutable(true));
		System.setProperty("Calvovia.Script.Program", script.toString());
		new UiSettings().setSeparateJVM(true);
		try
		{
			TestSupport.click(TestSupport.menuItem(main, tool));
			// Starting a new JVM is slow, so this wait gets a limit of 60.
			TestSupport.waitFor(() -> Files.exists(out), "the tool window of the separate JVM", 60);
			// Only the title prefix is fixed; the window number and closing bracket follow it.
			assertTrue(Files.readString(out).startsWith(title), Files.readString(out));
			// No window of the tool may open in this JVM.
			assertEquals(Set.of(), TestSupport.onEdt(() -> showing(WINDOWS.get(tool))));
		}
		finally
		{
			// Reset in the finally block so that later tests open their windows in process even
			// after a failure.
			new UiSettings().setSeparateJVM(false);
			if (Files.exists(pid))
			{
				// The recorded id names the probe JVM, which would otherwise keep running;
				// ifPresent skips it if it has already ended.
				ProcessHandle.of(Long.parseLong(Files.readString(pid).trim())).ifPresent(ProcessHandle::destroy);
			}
		}
	}

	@ParameterizedTest
	@CsvSource({ "FDRM, FindDeleteRetainedMessages", "VMD, VisualizeMessageData", "MMA, MessageMovingAverage", "VMC, VisualMessageCount" })
	void mmesWithAToolCodeOpensThatToolAsTheWholeApplication(String code, String tool) throws Exception
	{
		Set<Window> before = TestSupport.onEdt(() -> showing(WINDOWS.get(tool)));
		com.calvovia.mmes.MMES.main(new String[] { code });
		DockFrame frame = TestSupport.waitForWindow(WINDOWS.get(tool), w -> !before.contains(w));
		// Opened as the whole application, the tool exits the program on close. The test disposes
		// it instead, because dispose does not run the close operation.
		assertEquals(WindowConstants.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
		TestSupport.onEdt(() -> frame.dispose());
	}
}
