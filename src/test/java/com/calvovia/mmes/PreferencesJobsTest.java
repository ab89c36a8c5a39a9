/*
 * Drives the program's preferences dialog as a user would and checks what Save does: valid input
 * is written to the settings stores and applied to the open main window, while wrong input brings
 * up an error box, keeps the dialog open and stores nothing. All tests share one main window,
 * started once for the class, and they share the stored preferences too, so a test reads a stored
 * value before changing it rather than assuming a default. Widgets are found by their translated
 * text or by their index among the showing combos and fields, so an index always refers to the
 * page shown last.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.core.db.SqliteDatabase;
import com.calvovia.common.gui.dialog.format.UserFormatsDialog;
import com.calvovia.common.gui.dialog.register.RegistrationDialog;
import com.calvovia.common.gui.prefs.ProxySettings;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.dialogs.PreferencesDialog;
import com.calvovia.mmes.prefs.ClientSettings;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.model.constants.DelimiterDefaults;
import com.calvovia.prefs.PreferenceStore;

import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.toolbar.CToolbarItem;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * File > Preferences..., every panel checked on save, stored and applied to the running window.
 */
class PreferencesJobsTest
{
	/**
	 * Keys resolve to the texts the dialog shows, so buttons and message boxes are matched by what
	 * the user reads; a renamed key breaks the look-up, but a changed translation does not.
	 */
	static final ResourceBundle LANG = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	/**
	 * Set once before any test and shared by all, so a window or setting left behind by one test
	 * is seen by the next.
	 */
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		// The order matters: the preferences root and home must point at new folders before the
		// program reads anything, and exits must be caught before it starts.
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		frame = TestSupport.startProgramAndDismissTrial();
	}

	static PreferencesDialog openPreferences() throws Exception
	{
		// The click is queued on the event thread without waiting, so the dialog is found by
		// polling for up to 20 seconds.
		TestSupport.click(TestSupport.menuItem(frame, "Preferences"));
		return TestSupport.waitForWindow(PreferencesDialog.class, d -> true);
	}

	/** Shows the page of the preferences dialog whose navigation button has this text. */
	static void page(Window dialog, String key) throws Exception
	{
		// A key with no matching button leaves find returning null, and the NullPointerException
		// is rethrown from onEdt, failing the test.
		TestSupport.onEdt(() -> TestSupport.find(dialog, AbstractButton.class, b -> LANG.getString(key).equals(b.getText())).doClick());
	}

	static <T extends AbstractButton> T button(Window dialog, Class<T> type, String key)
	{
		// Returns the first match in component tree order, or null, and does not switch threads
		// itself, so callers run it inside onEdt.
		return TestSupport.find(dialog, type, b -> LANG.getString(key).equals(b.getText()));
	}

	@SuppressWarnings("rawtypes")
	static List<JComboBox> combos(Window dialog)
	{
		// Only showing combos are kept, so index 0 is the first combo of the current page, not of
		// the whole dialog.
		return TestSupport.findAll(dialog, JComboBox.class, c -> c.isShowing());
	}

	static List<JTextField> fields(Window dialog)
	{
		// The editor field of an editable combo has the combo as its parent and is left out, so
		// the font-size combos do not shift the field indices.
		return TestSupport.findAll(dialog, JTextField.class, f -> f.isShowing() && !(f.getParent() instanceof JComboBox));
	}

	@Test
	void savedPreferencesAreStoredAndAppliedToTheWindow() throws Exception
	{
		PreferencesDialog dialog = openPreferences();
		TestSupport.onEdt(() -> {
			// setSelected changes the state directly, whereas doClick below toggles from the
			// current state and fires the button's action, as a user's click does.
			button(dialog, JCheckBox.class, "cb.starttooljvm").setSelected(true);
			// variable, then fixed font size
			combos(dialog).get(0).setSelectedItem("16");
			combos(dialog).get(1).setSelectedItem("14");
			button(dialog, JCheckBox.class, "dialog.enableproxy").doClick();
			// Field 0 on the general page holds the settings directory, so the proxy host and port
			// are fields 1 and 2.
			fields(dialog).get(1).setText("proxy.example");
			fields(dialog).get(2).setText("3128");
		});
		// Changing the page changes what is showing, so the combo and field indices count from 0
		// again.
		page(dialog, "dialog.mainwindow");
		TestSupport.onEdt(() -> {
			// toolbar position, background image, then the four dock positions
			combos(dialog).get(0).setSelectedIndex(1);
			combos(dialog).get(1).setSelectedIndex(2);
			// Field 0 on the main window page is the column size, checked below as 80.
			fields(dialog).get(0).setText("80");
			button(dialog, JCheckBox.class, "lbl.autoscrolltable").setSelected(false);
			button(dialog, JRadioButton.class, "dialog.bottomofthetable").setSelected(true);
			// Toggled rather than set, and checked as false below, so the status dock is expected
			// to be on before this click.
			button(dialog, JCheckBox.class, "cb.showStatusMain").doClick();
			// Index 2 of the first dock position combo is stored as broker position 2.
			combos(dialog).get(2).setSelectedIndex(2);
		});
		page(dialog, "dialog.editwindow");
		TestSupport.onEdt(() -> {
			button(dialog, JCheckBox.class, "cb.wrapTextInMsgEdit").setSelected(false);
			// Index 3 of the combo is stored as the delimiter at index 3 of the defaults table.
			combos(dialog).get(0).setSelectedIndex(3);
		});
		page(dialog, "menu.topic");
		TestSupport.onEdt(() -> {
			combos(dialog).get(0).setSelectedIndex(2);
			button(dialog, JCheckBox.class, "cb.retained").setSelected(true);
			// Selecting the append radio button is stored as not backing up to a new file.
			button(dialog, JRadioButton.class, "cb.appendmessagestobackup").setSelected(true);
		});
		// Save is pressed without waiting; the saved message box shows that every page passed its
		// check.
		TestSupport.press(dialog, LANG.getString("button.save"));
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.preferencessaved")), LANG.getString("button.ok"));

		// New settings objects read the stored values back, so the asserts test what was written,
		// not the dialog's state.
		UiSettings ui = new UiSettings();
		AppSettings app = new AppSettings(MMES.class);
		ProxySettings proxy = new ProxySettings(MMES.class);
		ClientSettings client = new ClientSettings();
		PreferenceStore csv = new PreferenceStore(MMES.class);
		assertTrue(ui.isSeparateJVM());
		assertEquals(16, app.getVariableFontSize());
		assertEquals(14, app.getFixedFontSize());
		assertTrue(proxy.isProxyEnabled());
		assertEquals("proxy.example", proxy.getProxyHost());
		assertEquals(3128, proxy.getProxyPort());
		assertEquals(1, app.getToolbarPosition());
		assertEquals(2, app.getBackgroundImageType());
		assertEquals(80, ui.getColumnSize());
		assertFalse(ui.isAutoScrollTable());
		assertFalse(ui.isNewMessageAtTop());
		assertFalse(ui.isShowStatus());
		assertEquals(2, ui.getPositionBroker());
		assertFalse(ui.isWrapTextInMsgEdit());
		assertEquals(DelimiterDefaults.CSV_DELIMITERS[3], csv.getCsvFieldDelimiter());
		assertEquals(2, client.getTopicQoS());
		assertTrue(client.isTopicRetained());
		assertFalse(client.isTopicBackupNewFile());

		TestSupport.onEdt(() -> {
			assertTrue(frame.isShowing());
			// The fixed size reaches the window through a system property holding the number as
			// text.
			assertEquals("14", System.getProperty("Calvovia.Font.Fixed.Width.Size"));
			assertEquals(16, UIManager.getFont("Label.font").getSize());
			assertEquals(16, frame.getJMenuBar().getMenu(0).getFont().getSize());
			assertFalse(frame.hasBackgroundImage);
			List<String> docks = new ArrayList<>();
			int east = 0;
			// Toolbar items whose on-screen x lies past the middle of the frame count as east;
			// other visible single dockables are collected by title.
			for (int i = 0; i < frame.dockControl.getCDockableCount(); i++)
			{
				CDockable d = frame.dockControl.getCDockable(i);
				if (d instanceof CToolbarItem && d.isVisible())
				{
					Component c = d.intern().getComponent();
					// isShowing is checked first because getLocationOnScreen throws for a
					// component that is not on screen.
					if (c.isShowing() && c.getLocationOnScreen().x > frame.getLocationOnScreen().x + frame.getWidth() / 2)
					{
						east++;
					}
				}
				else if (d.isVisible() && d instanceof bibliothek.gui.dock.common.DefaultSingleCDockable)
				{
					docks.add(((bibliothek.gui.dock.common.DefaultSingleCDockable) d).getTitleText());
				}
			}
			assertTrue(east > 10, "toolbar items on the east side: " + east);
			assertFalse(docks.contains(LANG.getString("dialog.status")), docks.toString());
			Component brokers = TestSupport.find(frame, com.calvovia.mmes.brokergroup.BrokerGroupPanel.class, p -> true);
			assertNotNull(brokers);
			// Broker position 2 is expected to place the broker panel in the right half of the
			// frame.
			assertTrue(brokers.getLocationOnScreen().x > frame.getLocationOnScreen().x + frame.getWidth() / 2, "brokers dock on the right");
		});
	}

	/** The Save of a page with wrong input: the error box, then the dialog still open and nothing stored. */
	static void saveIsRefused(PreferencesDialog dialog, String errorKey) throws Exception
	{
		TestSupport.press(dialog, LANG.getString("button.save"));
		Window error = TestSupport.waitForOptionPane(LANG.getString(errorKey));
		TestSupport.press(error, LANG.getString("button.ok"));
		// Waiting for the box to close keeps the next step from finding it still showing.
		TestSupport.waitFor(() -> !error.isShowing(), "the error box closed");
		assertTrue(dialog.isShowing());
	}

	@ParameterizedTest
	@CsvSource({ "9, popup.invalidnumbercolumnsize", "1025, popup.invalidnumbercolumnsize", "' 50', popup.invalidnumber", "'', popup.invalidnumber" })
	void columnSizeOutsideTenTo1024IsRefused(String text, String errorKey) throws Exception
	{
		// Read from the store because an earlier test may already have stored another size.
		int before = new UiSettings().getColumnSize();
		PreferencesDialog dialog = openPreferences();
		page(dialog, "dialog.mainwindow");
		TestSupport.onEdt(() -> fields(dialog).get(0).setText(text));
		saveIsRefused(dialog, errorKey);
		assertEquals(before, new UiSettings().getColumnSize());
		TestSupport.press(dialog, LANG.getString("button.cancel"));
		// The frame being enabled again is waited for as well, so the next test can use it.
		TestSupport.waitFor(() -> !dialog.isShowing() && frame.isEnabled(), "the dialog closed");
	}

	@Test
	void userBackgroundImageNeedsAnExistingFileAndIsThenShown() throws Exception
	{
		int type = new AppSettings(MMES.class).getBackgroundImageType();
		PreferencesDialog dialog = openPreferences();
		page(dialog, "dialog.mainwindow");
		// Index 1 selects a user image, which needs a path; saving with the field empty and then
		// with a missing file must both be refused.
		TestSupport.onEdt(() -> combos(dialog).get(1).setSelectedIndex(1));
		saveIsRefused(dialog, "popup.emptyfield");
		TestSupport.onEdt(() -> fields(dialog).get(1).setText("/nonexistent/picture.png"));
		saveIsRefused(dialog, "popup.error.filedoesnotexist");
		assertEquals(type, new AppSettings(MMES.class).getBackgroundImageType());

		File image = Files.createTempFile("background", ".png").toFile();
		// A real 40 by 30 PNG, so the width read back from the frame proves the file was loaded.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		browse(dialog, image);
		TestSupport.waitFor(() -> image.getPath().equals(fields(dialog).get(1).getText()), "the chosen path in the field");
		TestSupport.press(dialog, LANG.getString("button.save"));
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.preferencessaved")), LANG.getString("button.ok"));

		assertEquals(1, new AppSettings(MMES.class).getBackgroundImageType());
		assertEquals(image.getPath(), new AppSettings(MMES.class).getBackgroundImagePath());
		TestSupport.onEdt(() -> {
			assertTrue(frame.hasBackgroundImage);
			assertEquals(40, frame.backgroundImage.getWidth(null));
		});
	}

	/** Presses Browse on the showing page and chooses the file in the file chooser. */
	static void browse(PreferencesDialog dialog, File file) throws Exception
	{
		// Pressed without waiting; the chooser is found as any showing window that contains a
		// JFileChooser.
		TestSupport.press(dialog, LANG.getString("button.browse"));
		Window chooserWindow = TestSupport.waitForWindow(Window.class, w -> TestSupport.find(w, JFileChooser.class, c -> true) != null);
		JFileChooser chooser = TestSupport.find(chooserWindow, JFileChooser.class, c -> true);
		TestSupport.onEdt(() -> {
			chooser.setSelectedFile(file);
			// Selecting and approving on the event thread ends the chooser as if the user had
			// chosen the file.
			chooser.approveSelection();
		});
	}

	@Test
	void theSettingsDirectoryChosenWithBrowseIsUsedFromThen() throws Exception
	{
		File chosen = Files.createTempDirectory("settings").toFile();
		PreferencesDialog dialog = openPreferences();
		browse(dialog, chosen);
		// Field 0 of the general page gets the chosen path once the chooser returns.
		TestSupport.waitFor(() -> chosen.getPath().equals(fields(dialog).get(0).getText()), "the chosen directory in the field");
		TestSupport.press(dialog, LANG.getString("button.save"));
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.preferencessaved")), LANG.getString("button.ok"));

		assertEquals(chosen.getPath(), new UiSettings().getSettingsDirectory());
		assertEquals(new File(chosen, BrokerDatabase.DB_FILE_NAME).getPath(), new BrokerDatabase().getDatabasePath(), "where the next start keeps the brokers");
		// Opening User Formats makes its database in the current settings directory, so the file
		// shows the new directory is used at once.
		TestSupport.click(TestSupport.menuItem(frame, "UserFormats"));
		UserFormatsDialog formats = TestSupport.waitForWindow(UserFormatsDialog.class, d -> true);
		TestSupport.press(formats, LANG.getString("button.close"));
		assertTrue(new File(chosen, SqliteDatabase.DB_FILE_NAME).isFile(), "the user formats kept in the new directory");
	}

	/**
	 * Returns the first showing window that contains a component of the type, or null; it walks
	 * live Swing components, so callers run it on the event thread.
	 */
	static Window dialogWith(Class<? extends Component> type)
	{
		for (Window w : Window.getWindows())
		{
			if (w.isShowing() && TestSupport.find(w, type, c -> true) != null)
			{
				return w;
			}
		}
		return null;
	}

	@Test
	void anEnabledProxyNeedsHostAndPortAndStopsTheCheckAtTheGeneralPage() throws Exception
	{
		String host = new ProxySettings(MMES.class).getProxyHost();
		int port = new ProxySettings(MMES.class).getProxyPort();
		PreferencesDialog dialog = openPreferences();
		TestSupport.onEdt(() -> {
			// doClick toggles, so it is used only when the proxy is off, leaving it enabled either
			// way.
			if (!button(dialog, JCheckBox.class, "dialog.enableproxy").isSelected())
			{
				button(dialog, JCheckBox.class, "dialog.enableproxy").doClick();
			}
			fields(dialog).get(1).setText("");
			fields(dialog).get(2).setText("8080");
		});
		page(dialog, "dialog.mainwindow");
		// A column size of 5 is also invalid, so a second error box would follow if checking went
		// on past the general page.
		TestSupport.onEdt(() -> fields(dialog).get(0).setText("5"));
		TestSupport.press(dialog, LANG.getString("button.save"));
		Window error = TestSupport.waitForOptionPane(LANG.getString("dialog.proxyhost") + " / " + LANG.getString("dialog.proxyport"));
		TestSupport.press(error, LANG.getString("button.ok"));
		TestSupport.waitFor(() -> !error.isShowing(), "the error box closed");
		// Gives such a second box time to appear before the check below.
		Thread.sleep(500);
		assertNull(TestSupport.onEdt(() -> dialogWith(JOptionPane.class)), "the main window page is not checked after the general page failed");
		assertTrue(dialog.isShowing());
		assertEquals(host, new ProxySettings(MMES.class).getProxyHost());
		assertEquals(port, new ProxySettings(MMES.class).getProxyPort());
		TestSupport.press(dialog, LANG.getString("button.cancel"));
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");
	}

	@Test
	void theToolbarAndTheRegistrationDialogOpenThePreferencesToo() throws Exception
	{
		javax.swing.JComponent toolbarButton = TestSupport.toolbarButton(frame, LANG.getString("menu.preferences"));
		// The toolbar button is found by tooltip and clicked with dispatched mouse events at a
		// point inside it.
		TestSupport.mouseClick(toolbarButton, 5, 5, MouseEvent.BUTTON1, 1);
		PreferencesDialog fromToolbar = TestSupport.waitForWindow(PreferencesDialog.class, d -> true);
		TestSupport.press(fromToolbar, LANG.getString("button.cancel"));
		TestSupport.waitFor(() -> !fromToolbar.isShowing(), "the dialog closed");

		TestSupport.click(TestSupport.menuItem(frame, "Register"));
		RegistrationDialog registration = TestSupport.waitForWindow(RegistrationDialog.class, d -> true);
		TestSupport.press(registration, LANG.getString("button.preferences"));
		PreferencesDialog fromRegistration = TestSupport.waitForWindow(PreferencesDialog.class, d -> true);
		page(fromRegistration, "dialog.mainwindow");
		TestSupport.onEdt(() -> fields(fromRegistration).get(0).setText("64"));
		TestSupport.press(fromRegistration, LANG.getString("button.save"));
		TestSupport.press(TestSupport.waitForOptionPane(LANG.getString("popup.preferencessaved")), LANG.getString("button.ok"));
		assertEquals(64, new UiSettings().getColumnSize());
		// Disposed so that the registration dialog does not stay open for later tests.
		TestSupport.onEdt(() -> registration.dispose());
	}
}
