/*
 * Seeds the broker database before the program starts: two profiles are saved through the test
 * helper, and a group "second" holding a broker "three" is inserted directly. The main window is
 * then started once for the class. The single test checks that the broker dock, its group popup
 * and the Open Topic picker show only the "default" group with broker "one", and that the
 * add-group and add-broker commands are disabled in each place.
 */
package com.calvovia.mmes.brokergroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.dialogs2.OpenTopicDialog;

import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The limits the program sets while unlicensed (here, in its trial), on a broker database that
 * already holds two groups and three brokers when the program starts.
 */
class UnlicensedBrokerDockTest
{
	static MainWindow frame;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		TestSupport.saveBrokerProfile("one", 1883, 4);
		TestSupport.saveBrokerProfile("two", 1883, 5);
		// The rows are written while no window is running, and the database is closed before the
		// program is started on the next lines.
		BrokerDatabase db = new BrokerDatabase();
		db.openDatabase();
		db.insertGroup("second");
		BrokerProfile three = new BrokerProfile();
		three.name = "three";
		three.host = "127.0.0.1";
		db.insertBroker(three, "second");
		db.closeDatabase();
		frame = TestSupport.startProgramAndDismissTrial();
	}

	@Test
	void oneGroupAndOneBrokerShownAndAddingDisabled() throws Exception
	{
		assertFalse(TestSupport.menuItem(frame, "AddGroup").isEnabled());
		assertFalse(TestSupport.menuItem(frame, "AddQMgr").isEnabled());
		BrokerGroupPanel dock = DockUser.edt(() -> TestSupport.find(frame, BrokerGroupPanel.class, p -> true));
		// Two groups and three brokers are stored, yet one group title and one broker name are
		// expected here.
		assertEquals(List.of("default"), DockUser.titles(dock));
		assertEquals(List.of("one"), DockUser.brokers(DockUser.group(dock, "default")));
		JPopupMenu popup = DockUser.groupPopup(DockUser.group(dock, "default"));
		assertFalse(DockUser.edt(() -> DockUser.item(popup, "AddQMgr").isEnabled()));
		// The popup is hidden on the event thread before the Open Topic picker is opened.
		DockUser.edt(() -> popup.setVisible(false));

		TestSupport.click(TestSupport.menuItem(frame, "OpenTopic"));
		OpenTopicDialog picker = TestSupport.waitForWindow(OpenTopicDialog.class, d -> true);
		assertEquals(List.of("default"), DockUser.titles(picker));
		for (String command : new String[] { "AddGroup", "AddQMgr" })
		{
			// The picker has its own menu bar, so each command is looked up there by action
			// command; passing the command as the assertion message makes a failure name the item.
			JMenuItem item = DockUser.edt(() -> TestSupport.find(picker.getJMenuBar(), JMenuItem.class, i -> command.equals(i.getActionCommand())));
			assertFalse(DockUser.edt(item::isEnabled), command);
		}
		// A WINDOW_CLOSING event closes the picker as the title bar's close button would, sent on
		// the event thread.
		DockUser.edt(() -> picker.dispatchEvent(new WindowEvent(picker, WindowEvent.WINDOW_CLOSING)));
	}
}
