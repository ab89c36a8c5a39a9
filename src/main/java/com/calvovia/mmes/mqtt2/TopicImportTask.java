/*
 * Reads a set of files and publishes their content to one MQTT topic. The topic, QoS and retained
 * flag come from a ConnectionEntry, and the client and connection come from the base class. The
 * constructor starts a progress monitor sized to the file count. run then picks one of three modes
 * by the format character: each whole file as one message, each line as one message, or records
 * split on a byte delimiter. Each mode connects with this object as callback, publishes one
 * message at a time, disconnects in a finally block and closes the monitor; errors are logged and
 * shown in dialogs rather than rethrown.
 */
package com.calvovia.mmes.mqtt2;

import com.calvovia.common.gui.progress.ProgressMonitor;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.files.ImportFormat;
import com.calvovia.common.util.FileUtil;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.worker.TaskRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

public class TopicImportTask extends ImportTaskBase implements TaskRunner, MqttCallback
{
	private ConnectionEntry publishOptions;
	private File[] importFiles;
	/**
	 * Taken from importFiles.length in the constructor, so a null array fails there; every mode
	 * loops up to this count.
	 */
	private int fileCount = 0;
    private ImportFormat importOptions = null;
    private ProgressMonitor progressMonitor;
    private ActionListener completionListener;

	public TopicImportTask(BrokerProfile profile, ConnectionEntry publishOptions, File[] importFiles, ImportFormat importOptions,
			ResourceBundle messages, JFrame window, ActionListener completionListener)
	{
		super(profile, messages, window);
		this.publishOptions = publishOptions;
		this.importFiles = importFiles;
        this.importOptions = importOptions;
        this.parentWindow = window;
        this.completionListener = completionListener;
        this.fileCount = importFiles.length;

		// The monitor's maximum is the file count, not the message count, and it is started here,
		// so it shows before run is called.
		progressMonitor = new ProgressMonitor(parentWindow, messages.getString("dialog.importingmessagestotopic"), fileCount);
		progressMonitor.start();
	}

	@Override
	public void run()
	{
		// 'F' publishes whole files, 'L' publishes lines, and any other character falls through to
		// the delimiter split.
		if (importOptions.getFormat() == 'F')
		{
			doWorkFile();
		}
		else if (importOptions.getFormat() == 'L')
		{
			doWorkLineFile();
		}
		else
		{
			doWorkDelimitedFile();
		}

        // Fires after whichever mode returns, also when the connection failed, and on the thread
        // that called run.
        completionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "WMQActionImportMessagesDone"));
	}

	/**
	 * Publishes the whole content of each file as one message.
	 */
	private void doWorkFile()
	{
		try
		{
			if (!connect(this))
			{
				progressMonitor.close();
				return;
			}

			// A failure on one file is reported and the loop goes on to the next; the progress
			// count only advances for files that were published.
			for(int i=0; i<fileCount; i++)
			{
                try
                {
                    File file = importFiles[i];
    				byte[] payload = FileUtil.readBytes(file.getAbsoluteFile().toString());
   					// The topic comes from getName() and the QoS from getQos(). isRetained() is
   					// passed as the retained flag.
   					IMqttToken token = client.publish(this.publishOptions.getName(), payload, this.publishOptions.getQos(), this.publishOptions.isRetained());
   					// Blocking on each token keeps publishes strictly sequential, in file order.
   					token.waitForCompletion();
					progressMonitor.increment();
                }
                catch (MqttException e)
                {
					DebugLog.write("Error: " + e.getMessage());
					new MessageDialog(parentWindow, e.getLocalizedMessage(),
							   messages.getString("popup.error"),
							   JOptionPane.ERROR_MESSAGE, null);
                }
                catch (IOException e)
                {
					DebugLog.write("IOException: Error: " + e.getMessage());
					new MessageDialog(parentWindow, "IOException: Error: " + e.getLocalizedMessage(),
							   messages.getString("popup.error"),
							   JOptionPane.ERROR_MESSAGE, null);
                }
			}
        }
		catch (Exception e)
		{
			DebugLog.write("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(),
					   messages.getString("popup.error"),
					   JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			// This also runs on the early return after a failed connect; the isConnected check
			// then skips the disconnect.
			DebugLog.write("Disconnecting");
			try
			{
				if ((client != null) && (client.isConnected()))
				{
					IMqttToken disconToken = client.disconnect(null, null);
					disconToken.waitForCompletion();
					DebugLog.write("Disconnected");
				}
				else
					DebugLog.write("client is null");
			}
			catch (MqttException e)
			{
				DebugLog.write("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(),
						   messages.getString("popup.error"),
						   JOptionPane.ERROR_MESSAGE, null);
			}
		}
		// Skipped on the early return, which closes the monitor itself, so the monitor is closed
		// once either way.
		progressMonitor.close();
	}

	/**
	 * Publishes each line of each file as a separate message.
	 */
	private void doWorkLineFile()
	{
		try
		{
			if (!connect(this))
			{
				progressMonitor.close();
				return;
			}

			for(int i=0; i<fileCount; i++)
			{
                try
                {
                    File file = importFiles[i];
    				String fileName = file.getAbsoluteFile().toString();
					String[] lines = null;
					try
					{
						// If reading fails, lines stays null, the publish loop is skipped and the
						// file still counts as done.
						lines = FileUtil.readLines(fileName);
					}
					catch (IOException ioe)
					{
						DebugLog.write("IOException: Error: " + ioe);
						new MessageDialog(parentWindow, "IOException: Error: " + ioe,
								   messages.getString("popup.error"),
								   JOptionPane.ERROR_MESSAGE, null);
					}
					for(int x=0; lines != null && x<lines.length; x++)
					{
						// Encodes with the platform default charset.
						byte[] payload = lines[x].getBytes();
   						IMqttToken token = client.publish(this.publishOptions.getName(), payload, this.publishOptions.getQos(), this.publishOptions.isRetained());
    					token.waitForCompletion();
					}
					// Advances once per file, not per line; a publish failure partway through a
					// file skips the rest of its lines and this step.
					progressMonitor.increment();
                }
                catch (MqttException e)
                {
					DebugLog.write("Error: " + e.getMessage());
					new MessageDialog(parentWindow, e.getLocalizedMessage(),
							   messages.getString("popup.error"),
							   JOptionPane.ERROR_MESSAGE, null);
                }
			}
        }
		catch (Exception e)
		{
			DebugLog.write("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(),
					messages.getString("popup.error"),
					JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			DebugLog.write("Disconnecting");
			try
			{
				if ((client != null) && (client.isConnected()))
				{
					IMqttToken disconToken = client.disconnect(null, null);
					disconToken.waitForCompletion();
					DebugLog.write("Disconnected");
				}
				else
					DebugLog.write("client is null");
			}
			catch (MqttException e)
			{
				DebugLog.write("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(),
						messages.getString("popup.error"),
						JOptionPane.ERROR_MESSAGE, null);
			}
		}
		progressMonitor.close();
	}

	/**
	 * Splits each file on the configured delimiter and publishes every record as a separate message.
	 */
	private void doWorkDelimitedFile()
	{
		DebugLog.write("doWorkDelimitedFile()");
		// Read once before connecting and used for every file.
		byte[] delim = this.importOptions.getDelimiter();
		try
		{
			if (!connect(this))
			{
				progressMonitor.close();
				return;
			}

			// Unlike the other modes there is no per-file MQTT catch, so a publish failure drops
			// to the outer catch and ends the whole import, skipping the remaining files.
			for(int i=0; i<fileCount; i++)
			{
				File file = importFiles[i];
				String fileName = file.getAbsoluteFile().toString();
				byte[] lines = null;
				try
				{
					lines = FileUtil.readBytes(fileName);
				}
				catch (IOException ioe)
				{
					DebugLog.write("IOException: Error: " + ioe);
					new MessageDialog(parentWindow, "IOException: Error: " + ioe,
							   messages.getString("popup.error"),
							   JOptionPane.ERROR_MESSAGE, null);
				}
				// Null only when the read failed; the file is still counted in the progress.
				if (lines != null)
				{
					List<byte[]> rv = splitByDelimiter(lines, delim);
                    for (byte[] record : rv)
					{
   						IMqttToken token = client.publish(this.publishOptions.getName(), record, this.publishOptions.getQos(), this.publishOptions.isRetained());
						token.waitForCompletion();
					}
				}
				progressMonitor.increment();
			}
        }
		catch (Exception e)
		{
			DebugLog.write("Error: " + e.getMessage());
			new MessageDialog(parentWindow, e.getLocalizedMessage(),
					messages.getString("popup.error"),
					JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			DebugLog.write("Disconnecting");
			try
			{
				if ((client != null) && (client.isConnected()))
				{
					IMqttToken disconToken = client.disconnect(null, null);
					disconToken.waitForCompletion();
					DebugLog.write("Disconnected");
				}
				else
					DebugLog.write("client is null");
			}
			catch (MqttException e)
			{
				DebugLog.write("Error: " + e.getMessage());
				new MessageDialog(parentWindow, e.getLocalizedMessage(),
						messages.getString("popup.error"),
						JOptionPane.ERROR_MESSAGE, null);
			}
		}
		progressMonitor.close();
	}

	/**
	 * Scans source for each occurrence of delim and returns copies of the bytes between matches,
	 * dropping empty records. An empty delimiter returns an empty list, so nothing is published
	 * for that file. For example, source "a,,b," with delim "," gives a match at 1 that adds "a"
	 * and sets begin to 2. The match at 2 adds nothing since begin equals i, and begin becomes 3.
	 * The match at 4 adds "b" and sets begin to 5. That equals the length, so the result is
	 * ["a","b"].
	 */
	private List splitByDelimiter(byte[] source, byte[] delim)
	{
		List rv = new LinkedList();
		if (delim.length == 0)
			return rv;

		int begin = 0;
		int i;

		outer:
		for (i = 0; i < source.length - delim.length + 1; i++)
		{
			for (int j = 0; j < delim.length; j++)
			{
				if (source[i+j] != delim[j])
				{
					continue outer;
				}
			}
			// source[i, i + delim.length) == delim

			// If match at start, skip adding empty
			if (begin != i)
				rv.add(Arrays.copyOfRange(source, begin, i));
			// After the outer loop's i++, setting i to begin - 1 resumes the scan at begin, so
			// matches never overlap.
			begin = i + delim.length;
			// resume the search after the matched delimiter
			i = begin - 1;
		}
		// Add the remainder after the last delimiter, if any
		if (begin != source.length)
			rv.add(Arrays.copyOfRange(source, begin, source.length));
		return rv;
	}

    /**
     * Reports a lost connection in a dialog whose text is marked with an "[A]" prefix.
     */
    public void connectionLost(Throwable cause)
    {
        DebugLog.write("MQTTImportFilesforTopic connectionLost: " + cause.getMessage());
        new MessageDialog(parentWindow, "[A] " + cause.getLocalizedMessage(),
                messages.getString("popup.error"),
                JOptionPane.ERROR_MESSAGE, null);
    }

    /**
     * This and the next callbacks only log; completion of each publish is tracked by waiting on
     * its token, not here.
     */
    @Override
    public void deliveryComplete(IMqttToken token)
    {
        DebugLog.write("MQTTImportFilesforTopic deliveryComplete: ");
    }

    @Override
    public void messageArrived(String topic, MqttMessage message)
    {
        DebugLog.write("MQTTImportFilesforTopic messageArrived: ");
    }

    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties)
    {
        DebugLog.write("MQTTImportFilesforTopic authPacketArrived: ");
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI)
    {
        DebugLog.write("MQTTImportFilesforTopic connectComplete: ");
    }

    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse)
    {
        DebugLog.write("MQTTImportFilesforTopic disconnected: ");
    }

    /**
     * Errors reported through the callback are shown in a dialog as well as logged.
     */
    @Override
    public void mqttErrorOccurred(MqttException exception)
    {
        DebugLog.write("MQTTImportFilesforTopic mqttErrorOccurred: " + exception.getMessage());

        new MessageDialog(parentWindow, exception.getLocalizedMessage(),
                messages.getString("popup.error"),
                JOptionPane.ERROR_MESSAGE, null);
    }
}
