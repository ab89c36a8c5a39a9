/*
 * Starts the program from its main method on fresh preferences and a fresh home, then checks the
 * first run: the broker database file in the settings directory, the trial box and the trial days
 * in the title, menu items, the toolbar and default docks, and a fold panel titled "default". It
 * then sets the window's bounds, sends a window-closing event and waits for the exit caught by
 * preventExit, after which the size and location read from the stored settings must equal the
 * bounds set.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.mmes.broker.BrokerDatabase;

import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.DefaultCDockable;
import bibliothek.gui.dock.toolbar.CToolbarItem;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program started as the README starts it, on a fresh settings directory and preferences root.
 */
class StartupTest
{
	@BeforeAll
	static void environment() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
	}

	@Test
	void startShowsTheMainWindowAndClosingSavesItsBounds() throws Exception
	{
		MainWindow frame = TestSupport.startProgram();
		// Checked before the trial box is dismissed, so the file is made during start-up.
		assertTrue(TestSupport.settingsDirectory().resolve(BrokerDatabase.DB_FILE_NAME).toFile().isFile());

		TestSupport.press(TestSupport.waitForOptionPane("30"), "OK");
		TestSupport.waitFor(() -> frame.getTitle().contains("30"), "the trial's days in the title");
		assertNotNull(TestSupport.menuItem(frame, "Exit"));
		assertNotNull(TestSupport.menuItem(frame, "OpenTopic"));
		TestSupport.onEdt(() -> {
			List<String> docks = new ArrayList<>();
			int toolbarItems = 0;
			for (int i = 0; i < frame.dockControl.getCDockableCount(); i++)
			{
				CDockable d = frame.dockControl.getCDockable(i);
				// Every toolbar item is counted, visible or not; other dockables count only when
				// visible.
				if (d instanceof CToolbarItem)
				{
					toolbarItems++;
				}
				else if (d.isVisible() && d instanceof DefaultCDockable)
				{
					docks.add(((DefaultCDockable) d).getTitleText());
				}
			}
			assertTrue(toolbarItems > 10, "toolbar items: " + toolbarItems);
			assertTrue(docks.containsAll(List.of("MQTT Brokers", "Status", "Message Header", "Message Properties")), docks.toString());
			assertNotNull(TestSupport.find(frame, FoldPanel.class, p -> "default".equals(p.getTitle().getText())));
		});

		TestSupport.onEdt(() -> frame.setBounds(40, 30, 1100, 760));
		// Queued rather than run with invokeAndWait, because the exit it leads to throws on the
		// event thread.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		TestSupport.waitFor(() -> TestSupport.exitStatus != null, "the program's exit");
		AppSettings settings = new AppSettings(MMES.class);
		// Defaults of 0 would not match, so a bound that was never stored fails the check.
		assertEquals(new Dimension(1100, 760), settings.getSizeOrDefault(0, 0));
		assertEquals(new Point(40, 30), settings.getLocationOrDefault(0, 0));
	}
}
