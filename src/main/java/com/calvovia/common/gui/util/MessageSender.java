package com.calvovia.common.gui.util;

import java.awt.Font;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Prints message text on a printer chosen in the print dialog (despite its name it sends nothing
 * to a broker). It may be used from any thread; the calls block until the job is spooled.
 */
public class MessageSender
{
	private String text;

	public MessageSender()
	{
		this("");
	}

	public MessageSender(String text)
	{
		DebugLog.log("");
		this.text = text;
	}

	/**
	 * Prints the text given to the constructor under this job name.
	 */
	public void print(String jobName)
	{
		DebugLog.log("");
		JTextArea area = new JTextArea(this.text);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
		area.setLineWrap(true);

		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new JobName(jobName, null));
		try
		{
			area.print(null, new MessageFormat("{0}"), true, null, attributes, true);
		}
		catch (PrinterException | RuntimeException e)
		{
			DebugLog.log("print failed: " + e.getMessage());
			String title = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang").getString("popup.error");
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), title,
					JOptionPane.ERROR_MESSAGE));
		}
	}

	public void send(String jobName)
	{
		print(jobName);
	}

	/**
	 * Prints the given text.
	 */
	public void publish(String text)
	{
		DebugLog.log("");
		this.text = text;
		print("XML Message");
	}
}
