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

	public static Broker startBroker() throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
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
}
