/*
 * Drives the Visualize Message Data tool against a test broker. openDialog opens the window and
 * fills its topic dialog. chart presses Go and publishes the payloads, and values reads the
 * charted series back on the event thread. The tests check that numbers are taken from raw, XML
 * and JSON payloads at levels 4 and 5, and that payloads without a number in the chosen place are
 * skipped. They also check that a topic with wildcards is refused before any worker starts.
 */
package com.calvovia.mmes.visualcount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.brokerdialog.TopicMaskDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Visualize Message Data tool of the main window's MQTT tools menu, against mosquitto,
 * with a 3.1.1 and a 5 profile: a live chart of a number taken from each payload.
 */
class VisualizeMessageDataTest
{
	static TestSupport.Broker broker;
	static MainWindow main;

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.freshEnvironment();
		TestSupport.preventExit();
		broker = TestSupport.startBroker();
		TestSupport.saveBrokerProfile("local", broker.port, 4);
		main = TestSupport.startProgramAndDismissTrial();
	}

	@AfterAll
	static void stop()
	{
		broker.close();
	}

	/** Opens the tool and fills its topic dialog: broker, topic, data type (0 raw, 1 XML, 2 JSON) and tag. */
	private static TopicMaskDialog openDialog(String topic, int dataType, String tag) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(main, "VisualizeMessageData"));
		// A frame with no refresh worker and no stop request is the one just opened.
		VisualQueueDepthFrame frame = TestSupport.waitForWindow(VisualQueueDepthFrame.class, f -> f.refreshWorker == null && !f.stopRequested);
		TestSupport.click(TestSupport.menuItem(frame, "StartCmd"));
		// Matching the owner keeps a dialog belonging to another window from being picked.
		TopicMaskDialog dialog = TestSupport.waitForWindow(TopicMaskDialog.class, d -> d.getOwner() == frame);
		TestSupport.pickBroker(dialog, topic);
		TestSupport.onEdt(() -> {
			// The data type list is the non-editable combo box, and the tag is the twenty-column
			// text field.
			TestSupport.find(dialog, JComboBox.class, c -> !c.isEditable()).setSelectedIndex(dataType);
			TestSupport.find(dialog, JTextField.class, f -> f.getColumns() == 20).setText(tag);
		});
		return dialog;
	}

	/**
	 * Starts the chart on the topic. The first payload is published retained, so that it arrives as
	 * the tool subscribes; the others follow once it is charted.
	 */
	private static VisualQueueDepthFrame chart(String topic, int dataType, String tag, String... payloads) throws Exception
	{
		TestSupport.publish(broker.port, topic, payloads[0], true);
		TopicMaskDialog dialog = openDialog(topic, dataType, tag);
		VisualQueueDepthFrame frame = (VisualQueueDepthFrame) dialog.getOwner();
		TestSupport.press(dialog, "Go");
		// Waiting for the first value before publishing the rest keeps the later payloads in order
		// after it; the short pause spaces them apart.
		TestSupport.waitFor(() -> values(frame).size() == 1, "the first value");
		for (int i = 1; i < payloads.length; i++)
		{
			TestSupport.publish(broker.port, topic, payloads[i], false);
			Thread.sleep(20);
		}
		return frame;
	}

	/** The values of the chart's series, read on the event thread. */
	private static List<Double> values(VisualQueueDepthFrame frame)
	{
		// Before the chart panel exists, the list stays empty, so the waits that call this keep
		// polling.
		List<Double> values = new ArrayList<>();
		ChartPanel panel = TestSupport.find(frame, ChartPanel.class, p -> true);
		if (panel != null)
		{
			XYDataset data = panel.getChart().getXYPlot().getDataset();
			for (int i = 0; i < data.getItemCount(0); i++)
			{
				values.add(data.getYValue(0, i));
			}
		}
		return values;
	}

	private static void close(VisualQueueDepthFrame frame) throws Exception
	{
		TestSupport.stopAndClose(frame, () -> frame.refreshWorker == null);
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void chartsTheJsonFieldOfEachPayload(int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		String topic = "vmd" + version + "/sensor";
		// JSON numbers and numeric strings are both read: 21.5, 22 and "23.25" must chart as 21.5,
		// 22.0 and 23.25.
		VisualQueueDepthFrame frame = chart(topic, 2, "temp", "{\"temp\": 21.5, \"unit\": \"C\"}", "{\"temp\": 22}", "{\"temp\": \"23.25\"}");

		TestSupport.waitFor(() -> values(frame).equals(List.of(21.5, 22.0, 23.25)), "the three values charted");
		assertTrue(frame.getTitle().endsWith(": local"), frame.getTitle());
		// The chart's series is keyed by the topic.
		assertEquals(topic, TestSupport.onEdt(() -> TestSupport.find(frame, ChartPanel.class, p -> true).getChart().getXYPlot().getDataset().getSeriesKey(0)));
		close(frame);
	}

	/**
	 * The columns are level, data type, tag, first, bad and last payload, and an empty tag cell
	 * arrives as null. Raw data rejects "42 units", XML rejects a tag holding x, and JSON rejects
	 * a non-numeric string or a missing field.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"4 | 0 |       | 42           | 42 units                                 | 43",
		"5 | 0 |       | 42           | 42 units                                 | 43",
		"4 | 1 | depth | <depth>42</depth> | <m><depth unit=\"m\">x</depth></m>    | <m><depth unit=\"m\">43</depth></m>",
		"5 | 1 | depth | <depth>42</depth> | <m><depth unit=\"m\">x</depth></m>    | <m><depth unit=\"m\">43</depth></m>",
		"4 | 2 | temp  | {\"temp\":42} | {\"temp\":\"warm\"}                      | {\"temp\":43,\"x\":1}",
		"5 | 2 | temp  | {\"temp\":42} | {\"other\":1}                            | {\"temp\":43,\"x\":1}" })
	void payloadsWithoutANumberInTheChosenPlaceAreLeftOut(int version, int dataType, String tag, String first, String bad, String last) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		// The topic carries the level and data type, e.g. rules41/value, so each row's retained
		// first payload stays on its own topic.
		String topic = "rules" + version + dataType + "/value";
		VisualQueueDepthFrame frame = chart(topic, dataType, tag == null ? "" : tag, first, bad, last);

		// Only the first and last payloads give values; the bad one in between adds nothing.
		TestSupport.waitFor(() -> values(frame).equals(List.of(42.0, 43.0)), "42 and 43 charted");
		close(frame);
	}

	@Test
	void aTopicWithWildcardsIsRefused() throws Exception
	{
		TopicMaskDialog dialog = openDialog("vmd/#", 0, "");
		VisualQueueDepthFrame frame = (VisualQueueDepthFrame) dialog.getOwner();
		TestSupport.press(dialog, "Go");
		// The refusal comes as an option pane; after it the dialog stays open and nothing has
		// started.
		TestSupport.press(TestSupport.waitForOptionPane("without wildcard"), "OK");
		assertTrue(TestSupport.onEdt(() -> dialog.isShowing()));
		assertFalse(frame.stopRequested);
		assertEquals(null, frame.refreshWorker);
		TestSupport.click(TestSupport.onEdt(() -> TestSupport.find(dialog.getJMenuBar(), JMenuItem.class, i -> "CloseCmd".equals(i.getActionCommand()))));
		TestSupport.waitFor(() -> !dialog.isShowing(), "the dialog closed");
		TestSupport.closeWithMenu(frame);
	}
}
