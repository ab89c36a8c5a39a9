/*
 * Counts messages arriving on topics that match a selected mask, using 60 one-minute slots per
 * topic that are indexed by minute of the hour. Every refreshRate seconds it turns those counts
 * into running totals over the last 1, 5, 10, 15, 30, 45 and 60 minutes. messageArrived increments
 * the current slot on the client thread. run wakes after each refresh wait, builds a fresh list of
 * MovingAverageEntry rows, swaps it into rows and fires a "TimeInterval" event to the listener. A
 * Swing Timer whose ticks fall on minute boundaries fires a MinuteResetter built with this
 * tracker, and writeCsvData appends the current rows to one CSV file per topic. cancel stops both
 * the loop and the timer.
 */
package com.calvovia.mmes.mqtt.monitor;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.broker2.MovingAverageEntry;
import com.calvovia.mmes.monitor.task.MovingAverageTask;
import com.calvovia.mmes.mqtt2.ImportTaskBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class MessageRateTracker extends ImportTaskBase implements MovingAverageTask, MqttCallback 
{
	private ActionListener listener;
	private String topic;
	private volatile boolean running = true;
	/**
	 * Seconds between recomputations; refreshWait multiplies it by 1000.
	 */
	private int     refreshRate;
	private String  csvDirectory;
	/**
	 * A header is written only when this is true, appendMode is false and wroteHeader is false.
	 */
	boolean         writeHeader    = false;
	boolean         appendMode     = false;
	boolean         wroteHeader    = false;
	private Timer   minuteTimer;
	/**
	 * Replaced in the constructor by the localized header.
	 */
	private String  csvHeader      = "" + System.getProperty("line.separator");
    /**
     * Maps each topic name to an int[60] whose index is the minute of the hour (0–59) in which
     * messages were counted.
     */
    Hashtable       minuteCounts   = new Hashtable(100);
    /**
     * Volatile so that getEntries on another thread sees the latest list reference assigned in
     * run.
     */
    volatile ArrayList rows        = new ArrayList();

	public MessageRateTracker(BrokerTopicMaskDialog maskDlg, String csvReportDirectory, ResourceBundle bundle, DockFrame myFrame, ActionListener listener) 
	{
		super(maskDlg.getSelectedProfile(), bundle, myFrame);
		
		this.listener        = listener;
		refreshRate          = maskDlg.getRefreshRate();
		writeHeader          = maskDlg.isWriteDataToCsv();
		appendMode           = maskDlg.isAppendDataToCsv();
        csvDirectory         = csvReportDirectory;
		topic                = maskDlg.getSelectedMask();
		
		// Column order matches the data rows in writeCsvData: time, then the 1, 5, 10, 15, 30, 45
		// and 60 minute totals.
		csvHeader = messages.getString("lbl.cvs.time")+ "," + messages.getString("lbl.csv.oneminute") + "," + messages.getString("lbl.csv.fiveminutes") + 
				        "," + messages.getString("lbl.csv.tenminutes") + "," + messages.getString("lbl.csv.fifteenminutes") + "," + messages.getString("lbl.csv.thrityminutes") + 
				        "," + messages.getString("lbl.csv.fortyfiveminutes") + "," + messages.getString("lbl.csv.sixtyminutes") + System.getProperty("line.separator");
		
		DebugLog.log("");
	}

	@Override
	public void run()
	{
	    DebugLog.log("");
		
	    // Reset on every start, so a new run may write the header again.
	    wroteHeader = false;
	    
		/**
		 * Create and start a one-minute timer whose first tick falls on the start of the next minute
		 */
		minuteTimer = new Timer(60000, new MinuteResetter(this));
		int     seconds = LocalDateTime.now().getSecond();
		// If the current second is 45, the delay is 15 s and the first tick lands at the start of
		// the next minute; at second 0 the delay is a full 60 s.
		int delaySeconds = 60 - seconds;
		minuteTimer.setInitialDelay(delaySeconds * 1000);
		minuteTimer.start();

		try 
		{
			// On a false result run returns, but the finally block still stops the timer.
			if (connect(this) == false)
			{
				return;
			}
			
			//
			// subscribe to the selected topic mask
			//
			client.subscribe(topic,  1, null, null).waitForCompletion();
			
			//
			// Main Thread - runs while refreshing is NOT stopped
			//
			while (running)
			{
				try
				{
					refreshWait();
					
					// The slot that messageArrived is filling right now, so the one-minute value
					// is a partial minute.
					int minuteIndex = LocalDateTime.now().getMinute();
					
					// A new list is built instead of clearing the old one, so a caller holding the
					// list returned by getEntries keeps a complete set.
					ArrayList newRows = new ArrayList();
					
					Enumeration e = minuteCounts.keys();
					while (e.hasMoreElements())
					{
						String topicName = (String) e.nextElement();
						// A snapshot, so every window total and the one-minute value come from the
						// same counts while messageArrived keeps incrementing the live array.
						int[] minutes = ((int[]) minuteCounts.get(topicName)).clone();
						
						// The windows nest: each call sums only the slots between the previous
						// window and this one, and then adds the previous total. At minute 3, five
						// minutes covers slots 3, 2, 1, 0 and 59, ten adds 58 down to 54, and
						// sixty ends up covering all 60 slots.
						int sumFiveMinutes    = sumWindow(minutes, 5, minuteIndex, 0);
						int sumTenMinutes     = sumWindow(minutes, 10, minuteIndex, 5) + sumFiveMinutes;
						int sumFifteenMinutes = sumWindow(minutes, 15, minuteIndex, 10) + sumTenMinutes;
						int sumThirtyMinutes  = sumWindow(minutes, 30, minuteIndex, 15) + sumFifteenMinutes;
						int sumFortyFiveMs    = sumWindow(minutes, 45, minuteIndex, 30) + sumThirtyMinutes;
						int sumSixtyMultiple  = sumWindow(minutes, 60, minuteIndex, 45) + sumFortyFiveMs;
						
						newRows.add(new MovingAverageEntry(topicName, minutes[minuteIndex], sumFiveMinutes, sumTenMinutes, sumFifteenMinutes, sumThirtyMinutes, sumFortyFiveMs, sumSixtyMultiple));
					}
					// One reference assignment swaps in the complete list, so readers see either
					// the old rows or the new rows in full.
					rows = newRows;
					
					if (listener != null)
					{
						// Fired on the thread executing run, not on the Swing event thread.
						listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "TimeInterval"));
					}
				}
				catch (Exception e1)
				{
					// ignore
				}
			}
		}
		catch (Exception e)
		{
			// Reached when connecting or subscribing throws; exceptions inside the loop are
			// dropped by the inner catch and the loop continues.
			running = false;
			DebugLog.log("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			// Stopped here as well as in cancel, so the timer also ends when connect fails or an
			// error ends run.
			minuteTimer.stop();
			DebugLog.log("MQTTv3MessageMovingAverage: run: Disconnecting");
			try 
			{
				if ((client != null) && (client.isConnected()))
				{
					client.disconnect(null, null).waitForCompletion();
					DebugLog.log("MQTTv3MessageMovingAverage: run: Disconnected");
				}
				else
				{
					DebugLog.log("MQTTv3MessageMovingAverage: run: client is null");
				}
			} 
			catch (MqttException e) 
			{
				DebugLog.log("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
	}

	
	/*
	 * Sums (size - offsetFromNow) minute slots, walking backwards from
	 * offsetFromNow minutes before startAt and wrapping around at 60.
	 */
	private int sumWindow (int[] minutes, int size, int startAt, int offsetFromNow)
	{
		int ret     = 0;
		int tmp     = startAt;
		int rounds  = size;
		if (offsetFromNow != 0)
		{
			// Example: startAt 3 and offset 5 give -2, which wraps to 58, and rounds becomes 10 -
			// 5 = 5, so slots 58 down to 54 are summed.
			tmp = startAt - offsetFromNow;
			if (tmp < 0)
			{
				tmp += 60;
			}
			rounds = rounds - offsetFromNow;
		}
		for (int i=tmp, j=rounds; 0 < j; j--)
		{
			// Reads the slot and then steps back one minute, wrapping from 0 to 59, so at most 60
			// rounds visit each slot once.
			ret += minutes[i--];
			if (i < 0)
			{
				i = 59;
			}
		}
		return ret;
	}
	
     
	final void writeCsvData()
	{
		    //	append the latest counts of each topic to that topic's CSV file
	        
	        SimpleDateFormat  sdf = new SimpleDateFormat("HH:mm:ss");
	        // Taken once per call, so every topic's row from one call carries the same time.
	        String timeStamp = sdf.format(new Date());
	        
			MovingAverageEntry entry;
			
			for (int i = 0; i < rows.size(); i++) 
			{
				entry = (MovingAverageEntry) rows.get(i);
				String csvFilename = TextUtils.toFileName(entry.getTopic()) + ".csv";
				// A run of whitespace or of colons becomes a single underscore.
				csvFilename = csvFilename.replaceAll("\\s+","_");
				csvFilename = csvFilename.replaceAll(":+","_");
				
				if(csvFilename.length() > 200)
				{
					// Over-long names are cut to 200 characters and ".csv" is added again, so a
					// name is at most 204 characters.
					csvFilename = csvFilename.substring(0, 200) + ".csv";
				}
				String completePathAndFilename = csvDirectory + System.getProperty("file.separator") + csvFilename;
				DebugLog.log("writeCSVData completePathAndFilename=" + completePathAndFilename);
				// Mode "rw" creates a missing file, and try-with-resources closes it after each
				// row.
				try (RandomAccessFile raf = new RandomAccessFile(completePathAndFilename, "rw"))
				{
					// Seeking to the end makes every write an append and leaves earlier rows in
					// place.
					raf.seek(raf.length());
					
					if (writeHeader == true && appendMode == false && wroteHeader == false)
					{
						raf.writeBytes(csvHeader);
					}
					
					// Each row ends with a comma before the line separator, and the numbers follow
					// the header's column order.
					raf.writeBytes(timeStamp + "," + entry.getOneMinute() + "," + entry.getFiveMinutes() + "," + entry.getTenMinutes() + "," + entry.getFifteenMinutes() + "," + entry.getThirtyMinutes() + "," + entry.getFortyFiveMinutes() + "," + entry.getSixtyMinutes() + "," + System.getProperty("line.separator"));
				} 
				catch (FileNotFoundException e) 
				{
					// A failing file is reported on stderr and the loop moves on to the next
					// topic.
					e.printStackTrace();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}  
			}
	}


	/*
	 * sleep based on the RefreshRate
	 */
	private void refreshWait() 
	{
		DebugLog.log("refreshRate=" + refreshRate);
		// The multiplication is done in long, so large rates do not overflow int.
		long refreshMillis = refreshRate * 1000L; 
		
		if (refreshMillis <= 0)
		{
			// A value of 0 would be very bad here.  So set this to 20 milliseconds.
			refreshMillis = 20;
		}
		try
		{
			// Sleeps in one-second steps and rechecks running, so cancel ends the wait within
			// about a second; the 20 ms floor still costs one full second (20 - 1000 goes negative
			// after the first sleep).
			while (refreshMillis > 0 && running)
			{
				Thread.sleep(1000);
				refreshMillis = refreshMillis - 1000;
			}
		}
		catch (InterruptedException e)
		{
			
		}
	}

	@Override
	public void cancel() 
	{
		running = false;
		
		// Stops the minute ticks immediately instead of waiting for run's finally block.
		minuteTimer.stop();
	}

	@Override
	public ArrayList getEntries() 
	{
		// Returns the current list; it is replaced on each refresh rather than changed in place.
		return rows;
	}

	public void connectionLost(Throwable cause) 
	{
		DebugLog.log("MQTTv3MessageMovingAverage connectionLost: " + cause.getMessage());
        // Only reported; running is unchanged, so the loop keeps recomputing from the counts it
        // already has.
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
	}

	@Override
	public void deliveryComplete(IMqttToken token) 
	{
		DebugLog.log("MQTTv3MessageMovingAverage deliveryComplete: ");
		
	}

	@Override
	public void messageArrived(String pubTopic, MqttMessage message) 
	{
		// Only counts arrivals and never reads the payload; this method only increments slots and
		// never zeroes them.
		int minuteIndex = LocalDateTime.now().getMinute();
		if (minuteCounts.containsKey(pubTopic))
		{
			int[] minutes = (int[]) minuteCounts.get(pubTopic);
			minutes[minuteIndex] += 1;
			
			// Re-stores the same array, which was already changed in place.
			minuteCounts.put(pubTopic, minutes);
		}
		else
		{
			// The first message on a topic creates its 60 slots and counts itself as 1 in the
			// current minute.
			int[] minutes = new int[60];
			for (int i=0; i < 60; i++)
			{
				minutes[i] = 0;
			}
			minutes[minuteIndex] = 1;
			
			minuteCounts.put(pubTopic, minutes);
		}
	}

	@Override
	public void authPacketArrived(int reasonCode, MqttProperties properties)
	{
		
		
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI)
	{
		
		
	}

	@Override
	public void disconnected(MqttDisconnectResponse response)
	{
		
		
	}

	@Override
	public void mqttErrorOccurred(MqttException exception)
	{
		DebugLog.log("MQTTv5MessageMovingAverage mqttErrorOccurred: " + exception.getMessage());
        // Shown to the user; the loop in run continues.
        new MessageDialog(parentWindow, exception.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		
	}
}
