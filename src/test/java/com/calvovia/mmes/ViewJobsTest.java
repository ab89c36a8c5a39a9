/*
 * Writes non-default settings before starting the program, then tests two items of the View menu
 * on the shared window. The language test reads the offered languages and picks Esperanto. It
 * checks that the menu bar is replaced, that texts are translated or fall back to English, and
 * that the locale is stored. It then switches back to English. The reset test first checks that
 * the stored values applied at start, then confirms the reset. It compares the stored settings and
 * the rebuilt window with their defaults, with the language kept. docks reads the visible docks
 * and the toolbar placement from the window's dock control.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.dialogs.PreferencesDialog;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.UiSettings;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.toolbar.CToolbarItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Change the language and reset the layout, from the View menu. The program starts on a
 * stored layout that is not the default one. The test class path ships a second bundle, Lang_eo.
 */
class ViewJobsTest
{
	/**
	 * Pinned to English, so the expected texts stay English even though the language test changes
	 * the default locale.
	 */
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", Locale.ENGLISH);
	/**
	 * The display name of this locale in its own language is the menu text of its item.
	 */
	static final Locale ESPERANTO = new Locale("eo");
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		// Each value differs from what the reset test expects afterwards: toolbar position 2
		// becomes 0, font sizes 16 become 12, background type 2 becomes 0, hidden status becomes
		// shown, broker position 2 becomes 0, MP position 0 becomes 3, and the "local" profile
		// becomes "".
		AppSettings app = new AppSettings(MMES.class);
		app.setSize(1100, 800);
		app.setLocation(30, 20);
		app.setToolbarPosition(2);
		app.setVariableFontSize(16);
		app.setFixedFontSize(16);
		app.setBackgroundImageType(2);
		new UiSettings().setShowStatus(false);
		new UiSettings().setPositionBroker(2);
		new UiSettings().setPositionMP(0);
		new ClientSettings().setLastAccessedBrokerProfile("local");
		frame = TestSupport.startProgramAndDismissTrial();
	}

	/** The titles of the visible docks, and how many toolbar items sit in the top quarter of the window. */
	static List<String> docks(List<Integer> toolbarOnTop)
	{
		List<String> docks = new ArrayList<>();
		int top = 0;
		for (int i = 0; i < frame.dockControl.getCDockableCount(); i++)
		{
			CDockable d = frame.dockControl.getCDockable(i);
			if (d instanceof CToolbarItem)
			{
				Component c = d.intern().getComponent();
				// isShowing is checked first because getLocationOnScreen throws on a component
				// that is not showing. For a window at y 20 and 735 high, an item counts when its
				// screen y is below 20 + 183 = 203.
				if (c.isShowing() && c.getLocationOnScreen().y < frame.getLocationOnScreen().y + frame.getHeight() / 4)
				{
					top++;
				}
			}
			else if (d.isVisible() && d instanceof DefaultSingleCDockable)
			{
				docks.add(((DefaultSingleCDockable) d).getTitleText());
			}
		}
		toolbarOnTop.add(top);
		return docks;
	}

	static JMenuItem languageItem(String text) throws Exception
	{
		// Every language item carries the command "NewLanguage", so the displayed text picks the
		// one wanted.
		return TestSupport.onEdt(() -> TestSupport.find(frame.getJMenuBar(), JMenuItem.class,
				i -> "NewLanguage".equals(i.getActionCommand()) && text.equals(i.getText())));
	}

	@Test
	void choosingALanguageRebuildsTheWholeWindowInIt() throws Exception
	{
		List<String> offered = TestSupport.onEdt(() -> {
			JMenu menu = TestSupport.find(frame.getJMenuBar(), JMenu.class, m -> LANG.getString("menu.language").equals(m.getText()));
			List<String> texts = new ArrayList<>();
			for (Component c : menu.getMenuComponents())
			{
				texts.add(((JMenuItem) c).getText());
			}
			return texts;
		});
		// English from Lang.properties, and the one other bundle on the class path
		assertEquals(List.of("English", ESPERANTO.getDisplayName(ESPERANTO)), offered);

		// The rebuild installs a new menu bar, so a change of identity, together with a showing
		// window, marks its end.
		JMenuBar before = TestSupport.onEdt(() -> frame.getJMenuBar());
		TestSupport.click(languageItem(ESPERANTO.getDisplayName(ESPERANTO)));
		TestSupport.waitFor(() -> frame.getJMenuBar() != before && frame.isShowing(), "the window rebuilt");
		TestSupport.onEdt(() -> {
			assertEquals(ESPERANTO, Locale.getDefault());
			assertEquals("Dosiero", frame.getJMenuBar().getMenu(0).getText());
			assertEquals(LANG.getString("menu.topic"), frame.getJMenuBar().getMenu(1).getText(), "untranslated texts fall back to English");
			assertTrue(docks(new ArrayList<>()).contains("MQTT-serviloj"));
		});
		// A new AppSettings reads the stored locale, so the choice outlasts the window.
		assertEquals(ESPERANTO, new AppSettings(MMES.class).getLocale());
		TestSupport.click(TestSupport.menuItem(frame, "Preferences"));
		PreferencesDialog preferences = TestSupport.waitForWindow(PreferencesDialog.class, d -> true);
		assertEquals("Agordoj", preferences.getTitle());
		TestSupport.press(preferences, LANG.getString("button.cancel"));

		JMenuBar esperanto = TestSupport.onEdt(() -> frame.getJMenuBar());
		// Switching back leaves the shared window and the stored locale in English.
		TestSupport.click(languageItem("English"));
		TestSupport.waitFor(() -> frame.getJMenuBar() != esperanto && frame.isShowing(), "the window rebuilt");
		TestSupport.onEdt(() -> assertEquals(LANG.getString("menu.file"), frame.getJMenuBar().getMenu(0).getText()));
		assertEquals(Locale.ENGLISH, new AppSettings(MMES.class).getLocale());
	}

	@Test
	void resetLayoutClearsTheStoredLayoutAndRebuildsTheWindowAtItsDefaults() throws Exception
	{
		TestSupport.onEdt(() -> {
			List<Integer> top = new ArrayList<>();
			// At start the stored 16-point font applies, the status dock is hidden, and no toolbar
			// item sits in the top quarter.
			assertEquals(16, UIManager.getFont("Label.font").getSize(), "the stored font size applies from the start");
			assertTrue(!docks(top).contains(LANG.getString("dialog.status")));
			assertEquals(0, top.get(0));
		});
		// Read before the reset so it can be compared after.
		Locale language = new AppSettings(MMES.class).getLocale();

		TestSupport.click(TestSupport.menuItem(frame, "ResetView"));
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.resetpreferences")), LANG.getString("button.ok"));

		AppSettings app = new AppSettings(MMES.class);
		assertEquals(0, app.getToolbarPosition());
		assertEquals(12, app.getVariableFontSize());
		assertEquals(0, app.getBackgroundImageType());
		assertTrue(new UiSettings().isShowStatus());
		assertEquals(0, new UiSettings().getPositionBroker());
		assertEquals(3, new UiSettings().getPositionMP(), "the message properties dock back in its default slot");
		assertEquals("", new ClientSettings().getLastAccessedBrokerProfile());
		assertEquals(language, app.getLocale(), "the language is kept");
		TestSupport.onEdt(() -> {
			// The rebuilt window takes the default size 1020×735 at the screen origin. The
			// fixed-width font size is read from a system property as a string.
			assertEquals(new Dimension(1020, 735), frame.getSize());
			assertEquals(new Point(0, 0), frame.getLocation());
			assertEquals(12, UIManager.getFont("Label.font").getSize());
			assertEquals("12", System.getProperty("Calvovia.Font.Fixed.Width.Size"));
			assertTrue(frame.hasBackgroundImage);
			List<Integer> top = new ArrayList<>();
			List<String> docks = docks(top);
			assertTrue(docks.containsAll(List.of(LANG.getString("dialog.mqttbrokers"), LANG.getString("dialog.status"))), docks.toString());
			// After the reset more than 10 toolbar items must sit in the top quarter.
			assertTrue(top.get(0) > 10, "toolbar items on top: " + top.get(0));
			Component brokers = TestSupport.find(frame, com.calvovia.mmes.brokergroup.BrokerGroupPanel.class, p -> true);
			assertNotNull(brokers);
			assertTrue(brokers.getLocationOnScreen().x < frame.getLocationOnScreen().x + frame.getWidth() / 2, "brokers dock on the left");
		});
	}
}
