package com.calvovia.mmes.visualcount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.MainWindow;
import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Visual Message Count tool of the main window's MQTT tools menu, against mosquitto, with
 * a 3.1.1 and a 5 profile, and its CSV files in the settings directory.
 */
class VisualMessageCountTest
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

	/** Opens the tool and starts it on the mask with a one-second refresh, writing CSV files. */
	private static VisualMessageCountFrame startTool(String mask) throws Exception
	{
		TestSupport.click(TestSupport.menuItem(main, "VisualMessageCount"));
		VisualMessageCountFrame frame = TestSupport.waitForWindow(VisualMessageCountFrame.class, f -> f.collector == null && !f.stopped);
		TestSupport.click(TestSupport.menuItem(frame, "StartCmd"));
		BrokerTopicMaskDialog dialog = TestSupport.waitForWindow(BrokerTopicMaskDialog.class, d -> true);
		TestSupport.pickBroker(dialog, mask);
		TestSupport.onEdt(() -> TestSupport.find(dialog, JTextField.class, f -> f.getColumns() == 4).setText("1"));
		TestSupport.press(dialog, "Go");
		TestSupport.waitFor(() -> frame.collector != null, "the collector");
		return frame;
	}

	/** The chart's plot, or null before the first count; call it on the event thread. */
	private static XYPlot plot(VisualMessageCountFrame frame)
	{
		ChartPanel panel = TestSupport.find(frame, ChartPanel.class, p -> true);
		return panel == null ? null : panel.getChart().getXYPlot();
	}

	/** The sum of the points of the series named after the topic, or -1 when it has none. */
	private static int total(XYPlot plot, String topic)
	{
		for (int i = 0; i < plot.getDatasetCount(); i++)
		{
			XYDataset data = plot.getDataset(i);
			if (data.getSeriesCount() > 0 && topic.equals(data.getSeriesKey(0)))
			{
				int sum = 0;
				for (int item = 0; item < data.getItemCount(0); item++)
				{
					sum += data.getYValue(0, item);
				}
				return sum;
			}
		}
		return -1;
	}

	private static void close(VisualMessageCountFrame frame) throws Exception
	{
		TestSupport.stopAndClose(frame, () -> frame.collector == null);
	}

	@ParameterizedTest
	@ValueSource(ints = { 4, 5 })
	void countsPerTopicAreChartedAndWrittenToCsv(int version) throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, version);
		String root = "vmc" + version;
		// Retained messages reach the tool as it subscribes, so both topics are in its first count.
		TestSupport.publish(broker.port, root + "/a", "1", true);
		TestSupport.publish(broker.port, root + "/b", "1", true);
		VisualMessageCountFrame frame = startTool(root + "/#");
		TestSupport.waitFor(() -> plot(frame) != null, "the chart", 20);
		TestSupport.publish(broker.port, root + "/a", "2", false);
		TestSupport.publish(broker.port, root + "/a", "3", false);

		TestSupport.waitFor(() -> total(plot(frame), root + "/a") == 3 && total(plot(frame), root + "/b") == 1, "the counts of both topics");
		assertTrue(frame.getTitle().endsWith(": local"), frame.getTitle());

		Path csv = TestSupport.settingsDirectory().resolve("MMES").resolve("VMC").resolve("local").resolve(root + "_b.csv");
		TestSupport.waitFor(() -> Files.exists(csv), csv.toString(), 75);
		List<String> lines = Files.readAllLines(csv);
		assertEquals("Time,Message Count", lines.get(0));
		assertTrue(lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d,\\d+"), lines.get(1));
		close(frame);
	}

	@Test
	void noMoreThanThirtyTopicsAreCharted() throws Exception
	{
		TestSupport.saveBrokerProfile("local", broker.port, 5);
		for (int i = 0; i < 31; i++)
		{
			TestSupport.publish(broker.port, String.format("many/t%02d", i), "1", true);
		}
		VisualMessageCountFrame frame = startTool("many/#");
		// the chart is built before the first counts are added to it
		TestSupport.waitFor(() -> plot(frame) != null && total(plot(frame), "many/t29") != 0, "the chart's first counts");
		XYPlot plot = TestSupport.onEdt(() -> plot(frame));
		assertEquals(30, plot.getDatasetCount());
		assertEquals(1, total(plot, "many/t29"));
		assertEquals(-1, total(plot, "many/t30"));
		close(frame);
	}
}
