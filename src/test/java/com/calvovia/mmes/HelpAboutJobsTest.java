package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.gui.dialog.AboutDialog;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help and about, from the main window. This machine has no desktop browser, so help ends
 * in the error box the code shows.
 */
class HelpAboutJobsTest
{
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		frame = TestSupport.startProgramAndDismissTrial();
	}

	/** The window's Help... item (the Help menu itself answers "Help" as its command too). */
	static JMenuItem helpItem(JFrame window) throws Exception
	{
		return TestSupport.onEdt(() -> TestSupport.find(window.getJMenuBar(), JMenuItem.class,
				i -> !(i instanceof JMenu) && "Help".equals(i.getActionCommand())));
	}

	/** Waits for the error box of a failed help request and closes it; returns its text. */
	static String helpError() throws Exception
	{
		// A dialog counts as the help error box only if its title is the bundle's error title and
		// it holds a JOptionPane of the error message type.
		JDialog box = TestSupport.waitForWindow(JDialog.class, d -> LANG.getString("popup.error").equals(d.getTitle())
				&& TestSupport.find(d, JOptionPane.class, p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE) != null);
		// The message is read before OK is pressed, and the method returns only once the box is
		// gone, so the next call cannot find this same box again.
		String text = String.valueOf(TestSupport.find(box, JOptionPane.class, p -> true).getMessage());
		TestSupport.press(box, LANG.getString("button.ok"));
		TestSupport.waitFor(() -> !box.isShowing(), "the error box closed");
		return text;
	}

	@Test
	void helpFromTheMenuF1AndTheToolbarAsksTheDesktopForTheUserGuide() throws Exception
	{
		String guide = System.getProperty("Calvovia.User.Guide");
		// The guide named by the system property must be an existing file ending in README.md, so
		// the boxes that follow come from the request to the desktop.
		assertTrue(guide.endsWith("README.md") && new File(guide).isFile(), guide);

		TestSupport.click(helpItem(frame));
		String fromMenu = helpError();
		assertFalse(fromMenu.isBlank());

		// The F1 key-press goes through the root pane's key bindings from a later event-queue
		// task, so this thread can go on to wait for the box.
		SwingUtilities.invokeLater(() -> SwingUtilities.processKeyBindings(new KeyEvent(frame.getRootPane(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
		// Each of the three routes must give the same error text as the menu route.
		assertEquals(fromMenu, helpError());

		// The toolbar button is found by the bundle's menu.help text and clicked once with button
		// 1, five pixels inside.
		TestSupport.mouseClick(TestSupport.toolbarButton(frame, LANG.getString("menu.help")), 5, 5, MouseEvent.BUTTON1, 1);
		assertEquals(fromMenu, helpError());
	}

	@Test
	void aboutShowsTheProductVersionBuildCopyrightAndSettingsDirectory() throws Exception
	{
		TestSupport.click(TestSupport.menuItem(frame, "About"));
		AboutDialog about = TestSupport.waitForWindow(AboutDialog.class, d -> true);
		List<String> texts = new ArrayList<>();
		// All label texts are collected and checked with containsAll, so other labels and their
		// order do not matter.
		for (JLabel label : TestSupport.onEdt(() -> TestSupport.findAll(about, JLabel.class, l -> true)))
		{
			texts.add(label.getText());
		}
		assertTrue(texts.containsAll(List.of("MMES", LANG.getString("lbl.version") + ": 1.2.0.0", LANG.getString("lbl.builddate") + ": 2025/12/11",
				"Copyright \u00a9 2017-2025", LANG.getString("dialog.settingsdirectory") + ": " + TestSupport.settingsDirectory())), texts.toString());
		assertEquals(LANG.getString("menu.about") + " MMES", about.getTitle());
		TestSupport.press(about, LANG.getString("button.close"));
		TestSupport.waitFor(() -> !about.isShowing(), "the about box closed");
	}
}
