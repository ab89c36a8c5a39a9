/*
 * Drives the program's start-up licence and trial check by writing the preferences node the check
 * reads. Before each test the licence and name keys are removed and the trial's first day is set
 * to today. The tests cover the days left shown, the ended trial, a stored key the check refuses,
 * the registration dialog, and the limits while unlicensed. The program is started anew in each
 * test and every window is disposed afterwards. Exits are caught by TestSupport, which records the
 * status in exitStatus. As the tests show, the trial lasts 30 days: a start 12 days back leaves
 * 18, and a start 30 days back has ended.
 */
package com.calvovia.mmes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.gui.dialog.register.RegistrationDialog;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.brokerdialog.BrokerStatusDialog;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.brokerdialog.TopicMaskDialog;
import com.calvovia.mmes.brokerdialog.TopicSelectDialog;
import com.calvovia.mmes.brokergroup.GroupList;
import com.calvovia.model.constants.LicenseAttributes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start-up licence and trial check, registration, and the limits the program sets
 * while unlicensed. No key passes: the ended trial is made by setting the trial's first day back
 * in the preferences the check reads, and a stored key is one stored as a good key would be.
 */
class LicenceJobsTest
{
	static Preferences PREFS;
	static BrokerDatabase database;
	/**
	 * An instance field, since each test starts its own program.
	 */
	MainWindow frame;

	@BeforeAll
	static void environment() throws Exception
	{
		TestSupport.freshEnvironment();
		PREFS = Preferences.userRoot().node("/com/calvovia/mmes/MMES");
		TestSupport.preventExit();
		// The database gets three brokers in two groups: first and second in default, third in
		// other. The unlicensed test then expects only "default: first" to be shown.
		database = new BrokerDatabase();
		database.createDatabase();
		database.upgradeSchema();
		database.openDatabase();
		database.insertGroup("other");
		addBroker("first", "default");
		addBroker("second", "default");
		addBroker("third", "other");
	}

	static void addBroker(String name, String group)
	{
		// Every broker gets port 1883 and version 4.
		TestSupport.insertBrokerProfile(database, name, 1883, 4, group);
	}

	@BeforeEach
	void unregistered() throws Exception
	{
		PREFS.remove(LicenseAttributes.LICENSE_KEY);
		PREFS.remove(LicenseAttributes.NAME_KEY);
		// A trial that starts today leaves 30 days, and clearing exitStatus lets each test assert
		// its own exit or its absence.
		trialStartedDaysAgo(0);
		TestSupport.exitStatus = null;
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		// The main window is disposed too, unlike in the other job tests, because the next test
		// starts a new program.
		TestSupport.onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				w.dispose();
			}
		});
	}

	static void trialStartedDaysAgo(int days) throws Exception
	{
		// LocalDate.toString gives the ISO year-month-day form, and flush writes the node to its
		// backing store before the program reads it.
		PREFS.put("TrialStart", LocalDate.now().minusDays(days).toString());
		PREFS.flush();
	}

	@Test
	void insideTheTrialTheDaysLeftAreShownInTheMessageAndTitle() throws Exception
	{
		// 30 minus 12 gives the 18 days expected in both the message and the window title, and the
		// program must not exit.
		trialStartedDaysAgo(12);
		frame = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("You have 18 days left in your trial period"), "OK");
		assertEquals("MMES - 18 days left in your trial period", frame.getTitle());
		assertNull(TestSupport.exitStatus);
	}

	@Test
	void theEndedTrialWarnsOffersToRegisterAndNoEndsTheProgram() throws Exception
	{
		trialStartedDaysAgo(30);
		frame = TestSupport.startProgram();
		// Once the trial has ended, the title carries no days-left suffix.
		assertEquals("MMES", frame.getTitle());
		TestSupport.press(TestSupport.waitForOptionPane("Your trial period has ended."), "OK");
		TestSupport.press(TestSupport.waitForOptionPane("Would you like to register now?"), "No");
		TestSupport.waitFor(() -> Integer.valueOf(0).equals(TestSupport.exitStatus), "the program's exit");
	}

	@Test
	void theEndedTrialsYesOpensRegistrationWhoseClosingEndsTheProgram() throws Exception
	{
		trialStartedDaysAgo(45);
		frame = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("Your trial period has ended."), "OK");
		TestSupport.press(TestSupport.waitForOptionPane("Would you like to register now?"), "Yes");
		RegistrationDialog registration = TestSupport.waitForWindow(RegistrationDialog.class, d -> true);
		// The program keeps running while registration is open; only closing it with Cancel leads
		// to exit status 0.
		assertNull(TestSupport.exitStatus);
		TestSupport.press(registration, "Cancel");
		TestSupport.waitFor(() -> Integer.valueOf(0).equals(TestSupport.exitStatus), "the program's exit");
	}

	@Test
	void aStoredKeyIsCheckedAndTakesTheInvalidLicencePath() throws Exception
	{
		// The name and key are stored through LicenseConfig, as registration would store them, so
		// the start-up check reads a stored key and rejects it.
		new LicenseConfig(MMES.class).setName("Jane Doe");
		new LicenseConfig(MMES.class).setKey("ABCD-EFGH-IJKL-MNOP");
		frame = TestSupport.startProgram();
		assertEquals("MMES", frame.getTitle());
		TestSupport.press(TestSupport.waitForOptionPane("The license key is not valid."), "OK");
		TestSupport.press(TestSupport.waitForOptionPane("Would you like to register now?"), "No");
		TestSupport.waitFor(() -> Integer.valueOf(0).equals(TestSupport.exitStatus), "the program's exit");
		assertFalse(frame.isLicensed());
	}

	@Test
	void registerChecksNameAndKeyShowsTheResultAndARefusedKeyLeavesTheTrialRunning() throws Exception
	{
		frame = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("30 days left"), "OK");
		TestSupport.click(TestSupport.menuItem(frame, "Register"));
		RegistrationDialog registration = TestSupport.waitForWindow(RegistrationDialog.class, d -> true);
		List<JTextField> fields = TestSupport.onEdt(() -> textFields(registration));

		// Registering with both fields empty only prompts for them, and nothing is stored.
		TestSupport.press(registration, "Register");
		TestSupport.press(TestSupport.waitForOptionPane("Please enter your name and the license key."), "OK");
		assertEquals("", new LicenseConfig(MMES.class).getKey());

		// textFields lists fields in depth-first component order, so indices 0 and 3 depend on the
		// dialog's layout.
		TestSupport.onEdt(() -> {
			fields.get(0).setText("Jane Doe");
			fields.get(3).setText("ABCD-EFGH-IJKL-MNOP");
		});
		TestSupport.press(registration, "Register");
		// A refused key stores neither name nor key, leaves the dialog open and does not end the
		// program.
		TestSupport.press(TestSupport.waitForOptionPane("The license key is not valid."), "OK");
		LicenseConfig stored = new LicenseConfig(MMES.class);
		assertEquals("", stored.getName());
		assertEquals("", stored.getKey());
		assertFalse(frame.isLicensed());
		assertTrue(registration.isShowing());
		assertNull(TestSupport.exitStatus);

		// Cancel ends the program even inside the trial.
		TestSupport.press(registration, "Cancel");
		TestSupport.waitFor(() -> Integer.valueOf(0).equals(TestSupport.exitStatus), "the program's exit");

		// After a restart 30 days are still left, so the refused registration did not change the
		// trial's first day.
		closeWindows();
		frame = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("You have 30 days left in your trial period"), "OK");
		assertEquals("MMES - 30 days left in your trial period", frame.getTitle());
	}

	static List<JTextField> textFields(Container root)
	{
		List<JTextField> fields = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			// The JTextField test comes first, so a text field's own children are not searched.
			if (c instanceof JTextField)
			{
				fields.add((JTextField) c);
			}
			else if (c instanceof Container)
			{
				fields.addAll(textFields((Container) c));
			}
		}
		return fields;
	}

	/** The shown groups and the brokers shown in them, e.g. ["default: first"]. */
	static List<String> shownBrokers(Container root)
	{
		List<String> shown = new ArrayList<>();
		collect(root, shown);
		return shown;
	}

	private static void collect(Component c, List<String> shown)
	{
		// A FoldPanel's content is read as a GroupList; it gives one entry of the group title
		// followed by its brokers' names, and the search does not go deeper into that panel.
		if (c instanceof FoldPanel)
		{
			FoldPanel group = (FoldPanel) c;
			GroupList list = (GroupList) group.getContent();
			StringBuilder s = new StringBuilder(group.getTitleBar().getTitle() + ":");
			for (int i = 0; i < list.getModel().getSize(); i++)
			{
				s.append(" ").append(((BrokerProfile) list.getModel().getElementAt(i)).name);
			}
			shown.add(s.toString());
		}
		else if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				collect(child, shown);
			}
		}
	}

	static boolean itemEnabled(Component root, String command)
	{
		// The first item with the command decides the result.
		JMenuItem item = TestSupport.find(root, JMenuItem.class, i -> command.equals(i.getActionCommand()));
		return item.isEnabled();
	}

	/** The picker dialogs that carry the limits and the installation check, made as their windows make them. */
	static List<Callable<JDialog>> pickers(MainWindow owner, ResourceBundle bundle) throws Exception
	{
		// Each supplier builds one of the six picker dialogs only when called, so each test calls
		// it inside TestSupport.onEdt and picks the moment.
		return List.of(
				() -> new TopicSelectDialog(database, bundle, owner, null),
				() -> new TopicMaskDialog(bundle, owner, null),
				() -> new BrokerTopicMaskDialog(true, bundle, owner, null),
				() -> new BrokerStatusDialog(bundle, owner, null),
				() -> new com.calvovia.mmes.brokerdialog.OpenTopicDialog("", database, bundle, owner, null),
				() -> new com.calvovia.mmes.dialogs2.OpenTopicDialog(database, bundle, owner, null));
	}

	@Test
	void unlicensedOneGroupAndOneBrokerAreShownAndAddingIsDisabledInEveryWindow() throws Exception
	{
		frame = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("30 days left"), "OK");
		ResourceBundle bundle = frame.messages;

		TestSupport.onEdt(() -> {
			// With three brokers in two groups stored, only the first group with its first broker
			// is shown, and Add Group and Add Broker are disabled.
			assertEquals(List.of("default: first"), shownBrokers(frame.getContentPane()));
			assertFalse(itemEnabled(frame.getJMenuBar(), "AddGroup"));
			assertFalse(itemEnabled(frame.getJMenuBar(), "AddQMgr"));
		});
		FoldPanel group = TestSupport.onEdt(() -> TestSupport.find(frame.getContentPane(), FoldPanel.class, p -> true));
		// A right click (button 3) on the first group's title bar opens its popup, whose Add
		// Broker item must also be disabled.
		TestSupport.mouseClick(group.getTitleBar(), 5, 5, MouseEvent.BUTTON3, 1);
		JMenuItem popupAddBroker = TestSupport.waitForPopupItem("AddQMgr");
		assertFalse(popupAddBroker.isEnabled(), "the group popup's Add Broker");

		for (Callable<JDialog> picker : pickers(frame, bundle))
		{
			TestSupport.onEdt(() -> {
				JDialog dialog = picker.call();
				String name = dialog.getClass().getName();
				assertEquals(List.of("default: first"), shownBrokers(dialog.getContentPane()), name);
				assertFalse(itemEnabled(dialog.getJMenuBar(), "AddGroup"), name);
				assertFalse(itemEnabled(dialog.getJMenuBar(), "AddQMgr"), name);
				// Each picker is disposed and the main window is enabled again before the next
				// picker is built.
				dialog.dispose();
				frame.setEnabled(true);
			});
		}
		assertNull(TestSupport.exitStatus);
	}

	@Test
	void afterTheTrialEveryPickerDialogsInstallationCheckEndsTheProgram() throws Exception
	{
		frame = TestSupport.startProgram();
		TestSupport.press(TestSupport.waitForOptionPane("30 days left"), "OK");
		// The trial is moved past its end only after start-up, so the program runs and the picker
		// constructors are the ones that find the trial ended.
		trialStartedDaysAgo(31);

		for (Callable<JDialog> picker : pickers(frame, frame.messages))
		{
			// exitStatus is cleared on each pass, so each picker must ask for the exit itself.
			TestSupport.exitStatus = null;
			// The blocked exit reaches the test as a SecurityException thrown from the
			// constructor, with status 0 recorded.
			assertThrows(SecurityException.class, () -> TestSupport.onEdt(picker));
			assertEquals(0, TestSupport.exitStatus);
			TestSupport.onEdt(() -> frame.setEnabled(true));
		}
	}
}
