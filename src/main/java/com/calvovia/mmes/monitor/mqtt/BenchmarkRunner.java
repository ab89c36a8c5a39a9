/*
 * Measures how long MQTT messages take to come back, for batches of 1, 10, 100, 1,000, 10,000 and
 * 100,000 messages, and also times the connect and the disconnect. run connects with this object
 * as callback and then calls runTest for each enabled size, smallest first. Each test subscribes
 * to its own topic and starts a PublishWorker, which publishes the batch over a second connection
 * of its own; runTest then polls until messageArrived has counted the whole batch. Each result is
 * stored in a double field and announced to parentFrame as an ActionEvent whose command names it.
 */
package com.calvovia.mmes.monitor.mqtt;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.monitor.task.Sampler;
import com.calvovia.mmes.monitor.task.Statistics;
import com.calvovia.mmes.about.window.PingFrame;
import com.calvovia.mmes.mqtt.MqttTaskBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class BenchmarkRunner extends MqttTaskBase implements Statistics, MqttCallback {
	private ResourceBundle bundle;
	private BrokerProfile broker;
	/**
	 * Slots 0 to 5 stand for 1, 10, 100, 1,000, 10,000 and 100,000 messages; run reads a slot for
	 * each size while running stays true, so an array with fewer than six slots can end in an
	 * exception that run's catch shows as an error dialog.
	 */
	private boolean[] enabledSizes;
	private ConnectionEntry subscriptionSettings;
	/**
	 * Batch size of the test in progress; messageArrived compares receivedCount with it and uses
	 * it to pick the result field.
	 */
	private int currentCount;
	/**
	 * Passed to PublishWorker as its size argument, so it sets the character length of every
	 * benchmark payload.
	 */
	private int repeatCount;
	/**
	 * Volatile because runTest's polling loop reads running and waiting while cancel,
	 * connectionLost and messageArrived write them, possibly from other threads; running false
	 * skips every remaining test, and waiting false ends the current one.
	 */
	private volatile boolean running = true;
	private volatile boolean waiting = true;
	/**
	 * Cast to ActionListener and, in messageArrived, to PingFrame without a check.
	 */
	private JFrame parentFrame = null;
	private double connectionTime = 0.0;
	private double oneMsgTime = 0.0;
	private double tenMsgsTime = 0.0;
	private double hundredMsgsTime = 0.0;
	private double thousandMsgsTime = 0.0;
	private double tenThousandMsgsTime = 0.0;
	private double hundredThousandMsgsTime = 0.0;
	private double disconnectTime = 0.0;
	private Sampler worker = null;
	/**
	 * Reset by runTest before each batch; the batch is complete when it reaches currentCount.
	 */
	private int receivedCount = 0;

	public BenchmarkRunner(boolean[] values, 
						   BrokerProfile src, 
						   ConnectionEntry connOptions, 
						   int repeat, 
						   ResourceBundle b, 
						   JFrame f) {
		super(src, b, f);
		this.bundle = b;
		this.broker = src;
		enabledSizes = values;
		currentCount = 0;
		subscriptionSettings = connOptions;
		repeatCount = repeat;
		parentFrame = f;
	}

	@Override
	public void run() {
		long startTime = 0;
		
		try	{
			startTime = System.nanoTime();
			
			if (connect(this)) {
				// Nanoseconds to seconds: a connect that takes 250,000,000 ns gives 0.25 s.
				connectionTime = (System.nanoTime() - startTime) / 1000000000.d;
				
				((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ConnectionTime"));				
				
				// A size runs only if its flag is set and no earlier failure, lost connection or
				// cancel has cleared running.
				if ((running) && (enabledSizes[0]))
					runTest(1);
				
				if ((running) && (enabledSizes[1]))
					runTest(10);
				
				if ((running) && (enabledSizes[2]))
					runTest(100);
				
				if ((running) && (enabledSizes[3]))
					runTest(1000);
				
				if ((running) && (enabledSizes[4]))
					runTest(10000);
				
				if ((running) && (enabledSizes[5]))
					runTest(100000);				
			}
		} catch (Exception e) {
			running = false;			
			DebugLog.log("run: " + e.getMessage());
			new MessageDialog(parentFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally {
			DebugLog.log("Disconnecting");
			// The disconnect is timed and announced only when the client is still connected;
			// otherwise disconnectTime keeps its previous value and no DisconnectTime event is
			// sent.
			startTime = System.nanoTime();

			try {
				if (client != null && client.isConnected()) {
					client.disconnect(null, null).waitForCompletion();

					disconnectTime = (System.nanoTime() - startTime) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DisconnectTime"));
					DebugLog.log("Disconnected");
				}
				else {
					DebugLog.log("client is null");
				}
			} catch (MqttException e) {
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
	}

	/**
	 * Runs one batch and blocks until it completes or is stopped; it returns true even when
	 * subscribe fails.
	 */
	private boolean runTest(int messageCount) {
		DebugLog.log("count=" + messageCount);
		
		receivedCount = 0;
		worker = null;
		waiting = true;
		currentCount = messageCount;
		// Topic suffix per batch size: for 100 it is "hundred", so a subscription named "bench"
		// becomes "bench/hundred". A size not listed keeps "one".
		String prefix = "one";
		
		if (messageCount == 10)
			prefix = "ten";
		else if (messageCount == 100)
			prefix = "hundred";
		else if (messageCount == 1000)
			prefix = "thousand";
		else if (messageCount == 10000)
			prefix = "tenthousand";
		else if (messageCount == 100000)
			prefix = "hundredthousand";

		// Copy of the subscription settings in which only the topic name changes; the same entry
		// goes to the worker, so the worker publishes to the topic just subscribed.
		ConnectionEntry ce = new ConnectionEntry(subscriptionSettings.getName() + "/" + prefix,
				 								 subscriptionSettings.getBrokerName(),
				 								 subscriptionSettings.getBrokerId(),
				 								 subscriptionSettings.getQos(),
				 								 subscriptionSettings.isRetained());

		try {
			// The subscription completes before the worker starts, so the broker already has it
			// when the first message is published.
			client.subscribe(ce.getName(), 
					         ce.getQos(), 
					         null, 
					         null).waitForCompletion();
			
			worker = new PublishWorker(broker, ce, currentCount, repeatCount, bundle, parentFrame);
			worker.start();

			// Polls every 75 ms until messageArrived clears waiting, or cancel() or a lost connection
			// clears running. If subscribe fails, the test returns without waiting.
			while ((waiting) && (running)) {
				try {
					Thread.sleep(75);
				} catch (InterruptedException e) {
					// swallow the exception
				}
			}			
		} catch (MqttException e) {
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentFrame, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}				

		return true;
	}
	
	@Override
	public void cancel() {
		// With running cleared, runTest's wait ends within one 75 ms sleep and no further sizes
		// run; the worker, if one exists, is also told to stop and is interrupted.
		running = false;
		if (worker != null) {
			worker.stopPublishing();
			worker.interrupt();
		}
	}

	/**
	 * These getters carry benchmark results in seconds: the connect, the disconnect, and the 1,
	 * 10, 100, 1,000, 10,000 and 100,000-message runs.
	 */
	@Override
	public double getConnectionTime() {
		return connectionTime;
	}

	@Override
	public double getDisconnectTime() {
		return disconnectTime;
	}

	@Override
	public double getOneMsgTime() {
		return oneMsgTime;
	}

	@Override
	public double getTenMsgsTime() {
		return tenMsgsTime;
	}

	@Override
	public double getHundredMsgsTime() {
		return hundredMsgsTime;
	}

	@Override
	public double getThousandMsgsTime() {
		return thousandMsgsTime;
	}

	@Override
	public double getTenThousandMsgsTime() {
		return tenThousandMsgsTime;
	}

	@Override
	public double getHundredThousandMsgsTime() {
		return hundredThousandMsgsTime;
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Clearing running ends the current wait and skips the remaining tests.
		running = false;
		DebugLog.log("connectionLost: " + cause.getMessage());
		new MessageDialog(parentFrame, "[A] " + cause.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		receivedCount++;
		
		((PingFrame)parentFrame).onMessageReceived();

		// Elapsed time runs from the worker's publish start, returned by worker.getStartTime(), to
		// the last arrival: 3,000,000,000 ns gives 3.0 s.
		if (receivedCount == currentCount) {
			// The stop time is read once, before any event is fired, so the work of the listener
			// is not part of the result.
			long stopTime = System.nanoTime();

			switch (this.currentCount) {
				case 1:
					oneMsgTime = (stopTime - worker.getStartTime()) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OneMsgTime"));
					break;
				case 10:
					tenMsgsTime = (stopTime - worker.getStartTime()) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TenMsgsTime"));
					break;
				case 100:
					hundredMsgsTime = (stopTime - worker.getStartTime()) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "HundredMsgsTime"));
					break;
				case 1000:
					thousandMsgsTime = (stopTime - worker.getStartTime()) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ThousandMsgsTime"));
					break;
				case 10000:
					tenThousandMsgsTime = (stopTime - worker.getStartTime()) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TenThousandMsgsTime"));
					break;
				case 100000:
					hundredThousandMsgsTime = (stopTime - worker.getStartTime()) / 1000000000.d;
					((ActionListener)parentFrame).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "HundredThousandMsgsTime"));					
					break;
				default:
					DebugLog.log("messageArrived: invalid value: " + this.currentCount);
					new MessageDialog(parentFrame, "messageArrived: invalid value: " + this.currentCount, bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
					break;
			}
			
			// Clearing waiting only after the result is stored and announced lets runTest return
			// and run move on to the next size.
			waiting = false;
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
