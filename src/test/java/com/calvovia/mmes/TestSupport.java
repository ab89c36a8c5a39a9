package com.calvovia.mmes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Helpers the tests share: a fresh preferences root and home folder, Debian's mosquitto on a free
 * port of 127.0.0.1, the program started as the README starts it, and the Swing look-ups and
 * clicks a user makes.
 */
public final class TestSupport
{
	private TestSupport()
	{
	}

	public interface Action
	{
		void run() throws Exception;
	}

	/**
	 * Points the preferences root and the user's home (which holds the settings directory) at new
	 * folders. Call it before anything reads preferences: each test class runs in a JVM of its own.
	 */
	public static Path freshEnvironment() throws IOException
	{
		Path dir = Files.createTempDirectory("mmes-test");
		Files.createDirectories(dir.resolve("home"));
		System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
		System.setProperty("user.home", dir.resolve("home").toString());
		return dir;
	}

	/** The settings directory of a fresh environment. */
	public static Path settingsDirectory()
	{
		return Path.of(System.getProperty("user.home"), "ExampleVendor");
	}

	/** Debian's mosquitto, started on 127.0.0.1 and a free port, and stopped by close(). */
	public static final class Broker implements AutoCloseable
	{
		public final int port;
		private final Process process;

		private Broker(int port, Process process)
		{
			this.port = port;
			this.process = process;
		}

		@Override
		public void close()
		{
			process.destroy();
		}
	}

	/** A port of 127.0.0.1 that nothing listens on at the moment of the call. */
	public static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	public static Broker startBroker() throws Exception
	{
		int port = freePort();
		Path conf = Files.createTempFile("mosquitto", ".conf");
		Files.writeString(conf, "listener " + port + " 127.0.0.1\nallow_anonymous true\nsys_interval 1\n");
		String exe = Files.exists(Path.of("/usr/sbin/mosquitto")) ? "/usr/sbin/mosquitto" : "mosquitto";
		Process process = new ProcessBuilder(exe, "-c", conf.toString()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		final int p = port;
		waitFor(() -> {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", p))
			{
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}, "mosquitto listening on " + port);
		return new Broker(port, process);
	}

	/** The status of the last System.exit the program asked for, or null. */
	public static volatile Integer exitStatus;

	/**
	 * Turns the program's System.exit on the event thread into an exception, so that its own exit
	 * paths can run in a test and be seen.
	 */
	@SuppressWarnings("removal")
	public static void preventExit()
	{
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(java.security.Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				if (!SwingUtilities.isEventDispatchThread())
				{
					return;
				}
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** Starts the program as the README does and returns its main window once it shows. */
	public static MainWindow startProgram() throws Exception
	{
		MMES.main(new String[0]);
		return waitForWindow(MainWindow.class, w -> true);
	}

	/** Starts the program as the README does, dismisses the trial message box it shows first, and returns its main window. */
	public static MainWindow startProgramAndDismissTrial() throws Exception
	{
		MainWindow frame = startProgram();
		press(waitForOptionPane("30"), "OK");
		return frame;
	}

	public static void onEdt(Action action) throws Exception
	{
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> call) throws Exception
	{
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = call.call();
			}
			catch (Exception e)
			{
				error[0] = e;
			}
		});
		if (error[0] != null)
		{
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Waits up to 20 seconds for the condition, checked on the event thread. */
	public static void waitFor(BooleanSupplier condition, String what) throws Exception
	{
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (System.nanoTime() < end)
		{
			if (SwingUtilities.isEventDispatchThread() ? condition.getAsBoolean() : onEdt(() -> condition.getAsBoolean()))
			{
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits up to the given seconds for the condition, checked on the event thread. */
	public static void waitFor(BooleanSupplier condition, String what, int seconds) throws Exception
	{
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (!(SwingUtilities.isEventDispatchThread() ? condition.getAsBoolean() : onEdt(() -> condition.getAsBoolean())))
		{
			if (System.nanoTime() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}

	/** The first showing window of the type that passes the test, waited for. */
	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> test) throws Exception
	{
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
				{
					found.add(type.cast(w));
					return true;
				}
			}
			return false;
		}, "a window " + type.getSimpleName());
		return found.get(0);
	}

	/** The first component of the type under root that passes the test, or null. */
	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test)
	{
		if (type.isInstance(root) && test.test(type.cast(root)))
		{
			return type.cast(root);
		}
		if (root instanceof JMenu)
		{
			for (Component c : ((JMenu) root).getMenuComponents())
			{
				T t = find(c, type, test);
				if (t != null)
				{
					return t;
				}
			}
		}
		if (root instanceof Container)
		{
			for (Component c : ((Container) root).getComponents())
			{
				T t = find(c, type, test);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	/** The menu item of the frame's menu bar with this action command, or null. */
	public static JMenuItem menuItem(JFrame frame, String actionCommand) throws Exception
	{
		return onEdt(() -> {
			JMenuBar bar = frame.getJMenuBar();
			for (MenuElement menu : bar.getSubElements())
			{
				JMenuItem item = find(menu.getComponent(), JMenuItem.class, i -> actionCommand.equals(i.getActionCommand()));
				if (item != null)
				{
					return item;
				}
			}
			return null;
		});
	}

	/** Clicks as a user does, without waiting for what the click opens. */
	public static void click(AbstractButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for a message, confirm or input box whose text contains the words, and returns its window. */
	public static Window waitForOptionPane(String text) throws Exception
	{
		return waitForWindow(Window.class, w -> find(w, JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text)) != null);
	}

	/** Closes every message box still open. */
	public static void closeMessageBoxes() throws Exception
	{
		onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && find(w, JOptionPane.class, p -> true) != null)
				{
					w.setVisible(false);
				}
			}
		});
	}

	/** Presses the button with this text in the window. */
	public static void press(Window window, String buttonText) throws Exception
	{
		AbstractButton button = onEdt(() -> find(window, AbstractButton.class, b -> buttonText.equals(b.getText())));
		if (button == null)
		{
			throw new AssertionError("no button " + buttonText + " in " + window);
		}
		click(button);
	}

	/** Opens the topic on the first broker listed, through Topic > Open Topic..., and waits for its view. */
	public static MessagePanel openTopic(MainWindow frame, String topic) throws Exception
	{
		MessagePanel before = onEdt(() -> frame.currentMessagePanel);
		click(menuItem(frame, "OpenTopic"));
		Window dialog = waitForWindow(com.calvovia.mmes.dialogs2.OpenTopicDialog.class, d -> true);
		onEdt(() -> {
			find(dialog, javax.swing.JList.class, l -> l.getModel().getSize() > 0).setSelectedIndex(0);
			find(dialog, javax.swing.JComboBox.class, javax.swing.JComboBox::isEditable).setSelectedItem(topic);
		});
		press(dialog, "Open");
		waitFor(() -> frame.currentMessagePanel != null && frame.currentMessagePanel != before, "the view of " + topic);
		return onEdt(() -> frame.currentMessagePanel);
	}

	/**
	 * Saves the broker profile "name" (127.0.0.1 and the port, default group) with the MQTT version
	 * code (4 = 3.1.1, 5 = 5), creating the broker database when the program has not yet made it.
	 */
	public static void saveBrokerProfile(String name, int port, int version) throws Exception
	{
		com.calvovia.mmes.broker.BrokerDatabase database = new com.calvovia.mmes.broker.BrokerDatabase();
		if (!new java.io.File(database.getDatabasePath()).exists())
		{
			database.createDatabase();
		}
		database.openDatabase();
		com.calvovia.mmes.broker2.BrokerProfile profile = database.getBrokerByName(name);
		if (profile == null)
		{
			insertBrokerProfile(database, name, port, version, com.calvovia.mmes.broker.BrokerDatabase.DEFAULT_GROUP);
		}
		else
		{
			profile.port = port;
			profile.mqttVersion = version;
			database.updateBroker(profile);
		}
		database.closeDatabase();
	}

	/**
	 * Creates the broker database with its newest schema, saves the broker profile "local"
	 * (127.0.0.1 and the port, MQTT 3.1.1, default group) and returns the database, left open.
	 */
	public static com.calvovia.mmes.broker.BrokerDatabase createDatabaseWithLocalProfile(int port) throws Exception
	{
		com.calvovia.mmes.broker.BrokerDatabase database = new com.calvovia.mmes.broker.BrokerDatabase();
		database.createDatabase();
		database.upgradeSchema();
		database.openDatabase();
		insertBrokerProfile(database, "local", port, 4, com.calvovia.mmes.broker.BrokerDatabase.DEFAULT_GROUP);
		return database;
	}

	/** Inserts the broker profile "name" (127.0.0.1 and the port, MQTT version code 4 = 3.1.1, 5 = 5) into the group of the open database. */
	public static void insertBrokerProfile(com.calvovia.mmes.broker.BrokerDatabase database, String name, int port, int version, String group)
	{
		com.calvovia.mmes.broker2.BrokerProfile profile = new com.calvovia.mmes.broker2.BrokerProfile();
		profile.name = name;
		profile.host = "127.0.0.1";
		profile.port = port;
		profile.mqttVersion = version;
		database.insertBroker(profile, group);
	}

	/** Stores the MQTT version code (4 = 3.1.1, 5 = 5) in the profile "local" of the open database. */
	public static void setLocalProfileVersion(com.calvovia.mmes.broker.BrokerDatabase database, int version)
	{
		com.calvovia.mmes.broker2.BrokerProfile profile = database.getBrokerByName("local");
		profile.mqttVersion = version;
		database.updateBroker(profile);
	}

	/** Closes the window through its CloseCmd menu item and waits until it is gone. */
	public static void closeWithMenu(JFrame frame) throws Exception
	{
		click(menuItem(frame, "CloseCmd"));
		waitFor(() -> !frame.isShowing(), "the window closed");
	}

	/** Stops the tool window through its StopCmd menu item, waits for the stop, then closes it through CloseCmd. */
	public static void stopAndClose(JFrame frame, BooleanSupplier stopped) throws Exception
	{
		click(menuItem(frame, "StopCmd"));
		waitFor(stopped, "the stop");
		closeWithMenu(frame);
	}

	/** In a tool's broker picker: selects the first broker listed and types the topic (or mask) into the editable combo. */
	public static void pickBroker(Window dialog, String topic) throws Exception
	{
		onEdt(() -> {
			find(dialog, javax.swing.JList.class, l -> l.getModel().getSize() > 0).setSelectedIndex(0);
			find(dialog, javax.swing.JComboBox.class, javax.swing.JComboBox::isEditable).setSelectedItem(topic);
		});
	}

	/** Publishes with Paho v3 at QoS 1 to the mosquitto on the port. */
	public static void publish(int port, String topic, String payload, boolean retained) throws Exception
	{
		org.eclipse.paho.client.mqttv3.MqttClient client = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:" + port,
				org.eclipse.paho.client.mqttv3.MqttClient.generateClientId(), new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
		client.connect();
		client.publish(topic, payload.getBytes(), 1, retained);
		client.disconnect();
		client.close();
	}

	/** Presses and releases a mouse button over the point of the component, as a user's click (or clicks) there. */
	public static void mouseClick(Component target, int x, int y, int button, int clicks)
	{
		int mask = button == java.awt.event.MouseEvent.BUTTON3 ? java.awt.event.InputEvent.BUTTON3_DOWN_MASK : java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
		SwingUtilities.invokeLater(() -> {
			long when = System.currentTimeMillis();
			for (int n = 1; n <= clicks; n++)
			{
				target.dispatchEvent(new java.awt.event.MouseEvent(target, java.awt.event.MouseEvent.MOUSE_PRESSED, when, mask, x, y, n, false, button));
				target.dispatchEvent(new java.awt.event.MouseEvent(target, java.awt.event.MouseEvent.MOUSE_RELEASED, when, 0, x, y, n, false, button));
				target.dispatchEvent(new java.awt.event.MouseEvent(target, java.awt.event.MouseEvent.MOUSE_CLICKED, when, 0, x, y, n, false, button));
			}
		});
	}

	/** The showing toolbar (or dock title) button of the window with this tooltip, or null. */
	public static javax.swing.JComponent toolbarButton(Window window, String tooltip) throws Exception
	{
		return onEdt(() -> find(window, javax.swing.JComponent.class, c -> c.isShowing() && tooltip.equals(c.getToolTipText())
				&& c.getClass().getName().startsWith("bibliothek.")));
	}

	/** The showing popup menu item with this action command, waited for. */
	public static JMenuItem waitForPopupItem(String actionCommand) throws Exception
	{
		JMenuItem[] found = new JMenuItem[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				found[0] = find(w, JMenuItem.class, i -> i.isShowing() && actionCommand.equals(i.getActionCommand()));
				if (found[0] != null)
				{
					return true;
				}
			}
			return false;
		}, "the popup item " + actionCommand);
		return found[0];
	}

	/** Every component of the type under root that passes the test, in the order of the component tree. */
	public static <T extends Component> List<T> findAll(Component root, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<>();
		find(root, type, t -> test.test(t) && found.add(t) && false);
		return found;
	}
}
