package com.calvovia.mmes.brokergroup;

import com.calvovia.common.ui.fold.FoldPanel;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.connection.ui.ConnectionPanel;
import com.calvovia.mmes.dialogs.BrokerProfileDialog;
import com.calvovia.model.LabeledCount;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * What a user does in a broker dock, for the broker group tests: clicks on group titles and
 * broker lists, popup menu items, and answers to the program's input boxes.
 */
final class DockUser
{
	private DockUser()
	{
	}

	/** Runs on the event thread, directly when already on it. */
	static <T> T edt(java.util.concurrent.Callable<T> call) throws Exception
	{
		return javax.swing.SwingUtilities.isEventDispatchThread() ? call.call() : TestSupport.onEdt(call);
	}

	static void edt(TestSupport.Action action) throws Exception
	{
		edt(() -> {
			action.run();
			return null;
		});
	}

	/** Waits for the condition, which may look into the program's database or dock. */
	static void until(java.util.concurrent.Callable<Boolean> condition, String what) throws Exception
	{
		TestSupport.waitFor(() -> {
			try
			{
				return condition.call();
			}
			catch (Exception e)
			{
				return false;
			}
		}, what);
	}

	/** The group of the dock (of the main window or a picker dialog) with this title, or null. */
	static FoldPanel group(Component dock, String title) throws Exception
	{
		return edt(() -> TestSupport.find(dock, FoldPanel.class, p -> title.equals(p.getTitleBar().getTitle())));
	}

	/** The titles of the groups the dock shows. */
	static List<String> titles(Component dock) throws Exception
	{
		return edt(() -> {
			List<String> out = new ArrayList<>();
			collect(dock, FoldPanel.class, out);
			return out;
		});
	}

	private static void collect(Component c, Class<FoldPanel> type, List<String> out)
	{
		if (type.isInstance(c))
		{
			out.add(type.cast(c).getTitleBar().getTitle());
		}
		if (c instanceof Container)
		{
			for (Component k : ((Container) c).getComponents())
			{
				collect(k, type, out);
			}
		}
	}

	/** The names of the brokers a group shows. */
	static List<String> brokers(FoldPanel group) throws Exception
	{
		return edt(() -> {
			List<String> out = new ArrayList<>();
			GroupList list = (GroupList) group.getContent();
			for (int i = 0; i < list.getModel().getSize(); i++)
			{
				out.add(String.valueOf(list.getModel().getElementAt(i)));
			}
			return out;
		});
	}

	/** A mouse click as the system sends it: press, release, click. */
	static void click(Component target, boolean right) throws Exception
	{
		int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		edt(() -> {
			long now = System.currentTimeMillis();
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			{
				target.dispatchEvent(new MouseEvent(target, id, now, id == MouseEvent.MOUSE_RELEASED ? 0 : mask, 5, 5, 1, right, button));
			}
		});
	}

	/** Right-clicks the group's title and returns its popup menu. */
	static JPopupMenu groupPopup(FoldPanel group) throws Exception
	{
		click(group.getTitleBar(), true);
		GroupMouseHandler handler = edt(() -> {
			for (java.awt.event.MouseListener l : group.getTitleBar().getMouseListeners())
			{
				if (l instanceof GroupMouseHandler)
				{
					return (GroupMouseHandler) l;
				}
			}
			return null;
		});
		return handler.popupMenu;
	}

	/** Right-clicks the group's first broker and returns its popup menu. */
	static JPopupMenu brokerPopup(FoldPanel group) throws Exception
	{
		click(group.getContent(), true);
		return handler(group).popupMenu;
	}

	static BrokerListPopupHandler handler(FoldPanel group) throws Exception
	{
		return edt(() -> {
			for (java.awt.event.MouseListener l : group.getContent().getMouseListeners())
			{
				if (l instanceof BrokerListPopupHandler)
				{
					return (BrokerListPopupHandler) l;
				}
			}
			return null;
		});
	}

	/** The popup's item (also inside its submenus) with this action command. */
	static JMenuItem item(JPopupMenu popup, String actionCommand) throws Exception
	{
		return edt(() -> {
			for (Component c : popup.getComponents())
			{
				JMenuItem item = TestSupport.find(c, JMenuItem.class, i -> actionCommand.equals(i.getActionCommand()));
				if (item != null)
				{
					return item;
				}
			}
			return null;
		});
	}

	/** Chooses the popup's item and closes the popup. */
	static void choose(JPopupMenu popup, String actionCommand) throws Exception
	{
		JMenuItem item = item(popup, actionCommand);
		edt(() -> popup.setVisible(false));
		TestSupport.click(item);
	}

	/** Types the answer into the program's input box that asks the question, and presses OK. */
	static void answer(String question, String text) throws Exception
	{
		Window box = TestSupport.waitForOptionPane(question);
		edt(() -> TestSupport.find(box, JTextField.class, f -> true).setText(text));
		TestSupport.press(box, "OK");
		TestSupport.waitFor(() -> !box.isShowing(), "the input box to close");
	}

	/** Waits for the message box with the text and closes it with its button. */
	static void dismiss(String text, String button) throws Exception
	{
		Window box = TestSupport.waitForOptionPane(text);
		TestSupport.press(box, button);
		TestSupport.waitFor(() -> !box.isShowing(), "the message box to close");
	}

	/** Shows the profile dialog's tab with this label. */
	static void tab(BrokerProfileDialog dialog, String label) throws Exception
	{
		edt(() -> TestSupport.find(dialog, JToggleButton.class, b -> label.equals(b.getText())).doClick());
	}

	/** The text fields of the shown tab's panel of this type, in the order the panel shows them. */
	static List<JTextField> fields(BrokerProfileDialog dialog, Class<? extends JPanel> panel) throws Exception
	{
		return edt(() -> {
			List<JTextField> out = new ArrayList<>();
			textFields(TestSupport.find(dialog, panel, p -> true), out);
			return out;
		});
	}

	private static void textFields(Component c, List<JTextField> out)
	{
		if (c instanceof JTextField)
		{
			out.add((JTextField) c);
		}
		if (c instanceof Container)
		{
			for (Component k : ((Container) c).getComponents())
			{
				textFields(k, out);
			}
		}
	}

	/** On the General tab: host, port and the MQTT version code (0, 3, 4 or 5). */
	static void connection(BrokerProfileDialog dialog, String host, int port, int version) throws Exception
	{
		tab(dialog, "General");
		List<JTextField> fields = fields(dialog, ConnectionPanel.class);
		edt(() -> {
			fields.get(0).setText(host);
			fields.get(1).setText(String.valueOf(port));
			JComboBox<?> versions = TestSupport.find(dialog, JComboBox.class, b -> b.getItemCount() == 4 && b.getItemAt(0) instanceof LabeledCount);
			for (int i = 0; i < versions.getItemCount(); i++)
			{
				if (((LabeledCount) versions.getItemAt(i)).count == version)
				{
					versions.setSelectedIndex(i);
				}
			}
		});
	}
}
