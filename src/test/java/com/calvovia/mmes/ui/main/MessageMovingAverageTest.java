/*
 * Drives the Message Moving Average tool against a test broker. startTool opens the window, fills
 * the broker topic mask dialog with a one-second refresh and the CSV check boxes, and waits for
 * the worker; close stops the tool and waits until the worker is gone. One test checks per-topic
 * counts in the table and the CSV files at protocol levels 4 and 5. The other checks which earlier
 * CSV files a start removes from the folder named after the "local" profile.
 */
package com.calvovia.mmes.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Message Moving Average tool of the main window's MQTT tools menu, against mosquitto,
 * with a 3.1.1 and a 5 profile, and its CSV files in the settings directory.
 */
class MessageMovingAverageTest
{
	static TestSupport.Broker broker;
	static MainWindow main;
	static Path csvFolder;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		// The profile must exist before the program starts; each test then saves it again with the
		// level it needs.
		TestSupport.saveBrokerProfile("local", broker.port, 4);
		main = TestSupport.startProgramAndDismissTrial();
		csvFolder = TestSupport.settingsDirectory().resolve("MMES").resolve("MMA").resolve("local");
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	/** Opens the tool and starts it on the mask with a one-second refresh and the CSV choices. */
	private static MovingAverageFrame startTool(String mask, boolean csv, boolean append) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(main, "MessageMovingAverage"));
		// A frame with no worker and no stop yet is one that has just opened.
		MovingAverageFrame frame = TestSupport.waitForWindow(MovingAverageFrame.class, f -> f.worker == null && !f.stopped);
		TestSupport.click(TestSupport.menuItem(frame, "StartCmd"));
		BrokerTopicMaskDialog dialog = TestSupport.waitForWindow(BrokerTopicMaskDialog.class, d -> true);
		TestSupport.pickBroker(dialog, mask);
		TestSupport.onEdt(() -> {
			// The refresh field is the four-column text field.
			TestSupport.find(dialog, JTextField.class, f -> f.getColumns() == 4).setText("1");
			TestSupport.find(dialog, JCheckBox.class, b -> b.getText().startsWith("Write")).setSelected(csv);
			TestSupport.find(dialog, JCheckBox.class, b -> b.getText().startsWith("Append")).setSelected(append);
		});
		TestSupport.press(dialog, "Go");
		TestSupport.waitFor(() -> frame.worker != null, "the worker");
		return frame;
	}

	private static void close(MovingAverageFrame frame) throws Exception
	{
		TestSupport.stopAndClose(frame, () -> frame.worker == null);
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void countsPerTopicAreShownAndWrittenToCsv(int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		String root = "mma" + version;
		MovingAverageFrame frame = startTool(root + "/#", true, false);
		// The messages are not retained, so the pause gives the tool time to subscribe before they
		// are sent.
		Thread.sleep(1500);
		for (int i = 0; i < 3; i++)
		{
			TestSupport.publish(broker.port, root + "/a", "x", false);
		}
		TestSupport.publish(broker.port, root + "/b", "y", false);

		// Column 2 holds the count: three messages on /a and one on /b.
		TestSupport.waitFor(() -> frame.table != null && frame.table.getRowCount() == 2
				&& Integer.valueOf(3).equals(frame.table.getValueAt(0, 2)) && Integer.valueOf(1).equals(frame.table.getValueAt(1, 2)), "the rows of both topics");
		assertEquals(root + "/a", TestSupport.onEdt(() -> frame.table.getValueAt(0, 0)));
		assertTrue(frame.getTitle().endsWith(": local"), frame.getTitle());

		// The slash of the topic becomes an underscore in the file name: mma4/a is written to
		// mma4_a.csv.
		Path csv = csvFolder.resolve(root + "_a.csv");
		TestSupport.waitFor(() -> Files.exists(csv), csv.toString(), 75);
		List<String> lines = Files.readAllLines(csv);
		assertEquals("Time,1 Minute,5 Minutes,10 Minutes,15 Minutes,30 Minutes,45 Minutes,60 Minutes", lines.get(0));
		// The line holds a time, the one-minute value, then 3 for each longer window, with a
		// trailing comma.
		assertTrue(lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d,\\d+,3,3,3,3,3,3,"), lines.get(1));
		assertTrue(Files.exists(csvFolder.resolve(root + "_b.csv")));
		close(frame);
	}

	@Test
	void startWithoutAppendClearsTheProfilesEarlierCsvFilesAndAppendKeepsThem() throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, 5);
		Files.createDirectories(csvFolder);
		Path old = Files.writeString(csvFolder.resolve("old.csv"), "12:00:00,1\n");

		// With append chosen, the earlier file survives a start; without append, the start deletes
		// it but keeps the folder.
		close(startTool("keep/#", true, true));
		assertTrue(Files.exists(old));

		close(startTool("clear/#", true, false));
		assertFalse(Files.exists(old));
		assertTrue(Files.isDirectory(csvFolder));
	}
}
