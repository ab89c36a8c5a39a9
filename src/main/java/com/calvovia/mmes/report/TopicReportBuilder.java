/*
 * Fills an iText PDF report of MQTT messages captured from one topic on one broker. The caller
 * supplies the Document and calls addMetadata, addTitlePage and then addMessage once per message.
 * Each message becomes a numbered chapter: an optional header table, then the payload as raw text,
 * a hex dump or an EBCDIC view, chosen by the ReportOptions. Labels come from the ResourceBundle
 * and the broker name from the BrokerProfile. Most layout failures are logged and shown in a
 * dialog over the parent frame instead of being thrown.
 */
package com.calvovia.mmes.report;

import com.calvovia.AppResources;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.util.AsciiRecords;
import com.calvovia.common.util.EbcdicRecords;
import com.calvovia.common.util.HexRecords;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ReportOptions;
import com.calvovia.mmes.model.PublishMessage;
import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TopicReportBuilder
{
	/***** company info *****/
	private static final String companyInfo = "Example Vendor" 
			+ "\nSuite 100, 1 Sample Road," 
			+ "\nSampletown, Region, Country" 
			+ "\nA0A 0A0" 
			+ "\nsales@vendor.example"
			+ "\nhttps://www.vendor.example";
	
	/**
	 * These fonts are static, so every builder and every report shares them; iText Font objects
	 * have setters, and changing one changes it everywhere.
	 */
	private static final Font titleFont   			= new Font(Font.TIMES_ROMAN, 24, Font.BOLD);
	private static final Font chapterFont 			= new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
	private static final Font headingFont 			= new Font(Font.TIMES_ROMAN, 16, Font.BOLD);
	private static final Font bodyFont    			= new Font(Font.TIMES_ROMAN, 12, Font.NORMAL);
	private static final Font boldBodyFont		 	= new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
	private static final Font noteFont    			= new Font(Font.TIMES_ROMAN, 12, Font.BOLDITALIC);
	private static final Font labelFont    		= new Font(Font.HELVETICA, 10, Font.BOLDITALIC);
	private static final Font smallFont    		= new Font(Font.HELVETICA, 10, Font.NORMAL);
	private static final Font courierFont 			= new Font(Font.COURIER , 10, Font.NORMAL);
	
	/**
	 * Owner window for the error dialogs raised while building pages.
	 */
	private JFrame parentFrame = null;

	/**
	 * Only its name field is read, in the metadata and on the title page.
	 */
	private BrokerProfile config = null;
	
	/**
	 * Read in addMessage: sortEnabled turns on the header table and reportType selects the payload
	 * format.
	 */
	private ReportOptions settings = null;
	
	private ResourceBundle messages 	= null;
	
	/**
	 * Constructor
	 * 
	 * @param brokerProfile
	 * @param rptSettings
	 * @param messages
	 * @param frame
	 */
	public TopicReportBuilder(BrokerProfile brokerProfile, ReportOptions rptSettings, ResourceBundle messages, JFrame frame)
	{
		config = brokerProfile;
		settings = rptSettings;
		this.messages = messages;
		
		parentFrame = frame;
	}

	/**
	 * 
	 * @param document
	 * @param topic
	 */
	public void addMetadata(Document document, String topic) 
	{
		// Title and subject both read "broker : topic", for example "prod : sensors/temp". iText
		// writes such metadata only when it is added before the document is opened.
		document.addTitle(config.name+" : "+topic);
        document.addSubject(config.name+" : "+topic);
        document.addKeywords("Java, MQTT, PDF");
        document.addAuthor("Example Vendor");
        document.addCreator(messages.getString("mmes.name"));
	}

	/**
	 * page 1
	 * 
	 * @param document
	 * @param topic
	 */
	public void addTitlePage(Document document, String topic) throws DocumentException
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
		Paragraph preface = new Paragraph();
		/***** page 1 *******/
		Table table = new Table(1,2);
		// Width 100 takes the full text width of the page, and border 0 hides the table frame.
		table.setWidth(100);
		table.setPadding(2f);
		table.setBorder(0);
		// The first cell is the centred title block: four localised lines that name the topic and
		// the broker.
		Cell cell = new Cell(new Paragraph(messages.getString("lbl.mqttmessagesfrom")+"\n"
								+messages.getString("menu.topic")+" '"+topic+"'"+"\n"
					   		 	+messages.getString("jframe.titleon")+"\n"
					   		 	+messages.getString("dialog.mqttbroker")+": '"+config.name+"'", titleFont));
		cell.setBorder(0);
		cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		table.addCell(cell);
		// The second cell follows three blank lines and holds the product name, the
		// LicenseKeyStore key, and the date and time the report was generated.
		cell = new Cell(new Paragraph("\n\n\n"+messages.getString("mmes.name")+" "+messages.getString("lbl.messagereportgeneratedby")+" '"+LicenseKeyStore.getKey()+"' "+messages.getString("jframe.titleon")+" "+sdf.format(new Date())+" "+messages.getString("jframe.at")+" "+stf.format(new Date()), boldBodyFont));
		cell.setBorder(0);
		cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		table.addCell(cell);
		preface.add(table);
		addBlankLines(preface, 10);
        preface.add(new Paragraph(messages.getString("lbl.reportconfidential"), noteFont));
        addBlankLines(preface, 12);
		
		/***** company information *****/
        table = new Table(2,1);
		// Two columns and one row: the logo on the left and the company text aligned right.
		table.setWidth(100);
		table.setPadding(2f);
		table.setBorder(0);
		try
		{
			// The logo is loaded from the classpath beside AppResources and scaled to half size.
			// If loading fails, the error is reported and the table is still added, but with no
			// cells.
			Image companyIcon = Image.getInstance(AppResources.class.getResource("images/calvovia.gif"));
			companyIcon.scalePercent(50f);
	        Chunk chunk = new Chunk(companyIcon, 0, 0);
	        cell = new Cell(chunk);
	        cell.setBorder(0);
			table.addCell(cell);
			cell = new Cell(companyInfo);
			cell.setBorder(0);
			cell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
			table.addCell(cell);
		} 
		catch (MalformedURLException e) 
		{
			DebugLog.log("MQReportForTopic : "+e.getMessage());
			new MessageDialog(parentFrame, "MQReportForTopic: addTitlePage: MalformedURLException: "+e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		} 
		catch (IOException e) 
		{
			DebugLog.log("MQReportForTopic : "+e.getMessage());
			new MessageDialog(parentFrame, "MQReportForTopic: addTitlePage: IOException: "+e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		preface.add(table);
        document.add(preface);
        // newPage makes the first message chapter start on a fresh page after the title page.
        document.newPage();		
	}

	/**
	 * 
	 * @param paragraph
	 * @param number
	 */
	public void addBlankLines(Paragraph paragraph, int number) 
	{
		// Adds one single-space paragraph per line; zero or a negative number adds none.
		for (int i = 0; i < number; i++) 
		{
			paragraph.add(new Paragraph(" "));
		}
	}
	
	/**
	 * 
	 * @param document
	 * @param message
	 * @param messageno
	 */
	public boolean addMessage(Document document, PublishMessage message, int messageno) throws IOException
	{
		// rc becomes false if the chapter cannot be added; the failure is also reported in a
		// dialog.
		boolean rc = true;
		// The anchor is both the visible chapter title and a named link target. Passing messageno
		// as the chapter number makes iText's numbering follow the caller's counter, so messageno
		// 3 gives chapter 3.
		Anchor anchor = new Anchor(messages.getString("menu.message")+" # "+messageno, chapterFont);
        anchor.setName(messages.getString("menu.message")+" "+messageno);
        Chapter chapter = new Chapter(new Paragraph(anchor), messageno);
        if (settings.sortEnabled)
        	formatMessageHeader(chapter, message);
        // 'H' gives a hex dump and 'E' the EBCDIC view; any other value falls through to the raw
        // text section.
        if (settings.reportType == 'H')
        {
        	formatHexData(chapter, message);
        }
        else if (settings.reportType == 'E')
        {
        	formatEbcdicData(chapter, message);
        }
        else
        {
			byte[] bytes = message.getPayload();
			Section subCatPart = chapter.addSection(new Paragraph(messages.getString("tp.tabs.rawdata"), headingFont));
			// new String(bytes) decodes with the platform default charset, so payload bytes that
			// are not valid in that charset show as replacement characters.
			subCatPart.add(new Paragraph(new String(bytes), bodyFont));
        }
        try
		{
			// rc turns false only when iText rejects the chapter here.
			document.add(chapter);
		}
		catch (DocumentException e)
		{
			DebugLog.log("MQReportForTopic : "+e.getMessage());
			new MessageDialog(parentFrame, "MQReportForTopic: addTitlePage: DocumentException: "+e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			rc = false;
		}		
		return rc;
	}

	/**
	 * 
	 * @param chapter
	 * @param message
	 */
	public void formatMessageHeader(Chapter chapter, PublishMessage message) 
	{
		// If the Table constructor throws, table stays null and only the heading and the blank
		// line are added. If a later call throws, the partly filled table is still added.
		Table table = null;
		Section subCatPart = chapter.addSection(new Paragraph(messages.getString("dialog.messageheader"), headingFont));
		try
		{
			// Two columns. iText's Table adds rows as cells are appended, so the starting count of
			// two grows to one header row plus eight field rows.
			table = new Table(2,2);
			// Relative widths 26 and 74 give field names about a quarter of the table width.
			table.setWidths(new float[] { 26, 74});
			table.setWidth(100);
			table.setBorderColor(Color.GRAY);
			table.setPadding(2f);
			table.setBorderWidth(1f);
			/***** table header *******/
			Cell cell = new Cell(new Chunk(messages.getString("dialog.field"), labelFont));
			cell.setHeader(true);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
			cell = new Cell(new Chunk(messages.getString("dialog.value"), labelFont));
			cell.setHeader(true);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
            // endHeaders marks the rows added so far as the header, which iText repeats when the
            // table breaks across pages.
            table.endHeaders();
            /****** table data *******/
            table.addCell(new Paragraph(messages.getString("tp.datalength"), smallFont));
			// Appending "" turns numbers and booleans into text; for example, QoS 1 becomes "1".
			table.addCell(new Paragraph(message.getPayloadLength()+"", smallFont));
            table.addCell(new Paragraph(messages.getString("cb.duplicate"), smallFont));
   			table.addCell(new Paragraph(message.isDuplicate()+"", smallFont));
            table.addCell(new Paragraph(messages.getString("pane.messageid"), smallFont));
    		table.addCell(new Paragraph(message.getMessageId()+"", smallFont));
    		table.addCell(new Paragraph(messages.getString("cb.qualityofservice"), smallFont));
			table.addCell(new Paragraph(message.getQos()+"", smallFont));
			table.addCell(new Paragraph(messages.getString("pane.receiveddate"), smallFont));
			table.addCell(new Paragraph(message.getDate(), smallFont));
            table.addCell(new Paragraph(messages.getString("pane.receivedtime"), smallFont));
			table.addCell(new Paragraph(message.getTime(), smallFont));
            table.addCell(new Paragraph(messages.getString("cb.retained"), smallFont));
			table.addCell(new Paragraph(message.isRetained()+"", smallFont));
            table.addCell(new Paragraph(messages.getString("dialog.topicstring"), smallFont));
			table.addCell(new Paragraph(message.getTopic(), smallFont));
		}
		catch (BadElementException e)
		{
			DebugLog.log("MQReportForTopic : "+e.getMessage());
			new MessageDialog(parentFrame, "MQReportForTopic: formatMQMD: BadElementException: "+e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		catch (Exception e)
		{
			DebugLog.log("MQReportForTopic : "+e.getMessage());
			new MessageDialog(parentFrame, "MQReportForTopic: formatMQMD: Exception: "+e.getLocalizedMessage(), messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		if (table != null)
			subCatPart.add(table);
		Paragraph newLine = new Paragraph();
		addBlankLines(newLine, 1);
		subCatPart.add(newLine);		
	}
	
	/**
	 * Format data in hex format.
	 *
	 * @param chapter the chapter
	 * @param message the message
	 */
	private void formatHexData(Chapter chapter, PublishMessage message)
	{
		// Each record prints as one line: an offset, the hex bytes in groups of four, then a
		// quoted text column. Offsets advance by 16 per record, so record 2 is labelled with
		// offset 32.
		HexRecords records = new HexRecords(message.getPayload());
		Section hexPart = chapter.addSection(new Paragraph(messages.getString("tp.tabs.hexdata"), headingFont));
		int count = records.getCount();
		for (int i = 0; i < count; i++)
		{
			byte[] bytes = records.getRecord(i);
			StringBuffer hexBuff = new StringBuffer();
			StringBuffer txtBuff = new StringBuffer();
			int temp = bytes.length;
			for (int j = 0; j < temp; j++)
			{
				hexBuff.append(TextUtils.formatChar((char)bytes[j]));
				// A space after every fourth byte splits a full 16-byte record into four groups.
				if ((j+1)%4 == 0)
					hexBuff.append(" ");
				// Space and control bytes appear as spaces in the text column, so the dump stays
				// on one line per record.
				if ((char)bytes[j] > 0x20)
					txtBuff.append((char)bytes[j]);
				else
					txtBuff.append(' ');
			}
			// Padding the hex part to 36 columns and the text to 16 keeps the closing quote
			// aligned on a short last record.
			String hexBytes = TextUtils.pad(hexBuff.toString(), " ", 36);
			String msg = "  "+TextUtils.formatOffset(i * 16) 
					    +"  "+hexBytes
					    +" "+"'"+TextUtils.pad(txtBuff.toString(), " ", 16)+"'";
			hexPart.add(new Paragraph(msg, courierFont));
		}
	}
	
	/**
	 * Format data in EBDIC format.
	 *
	 * @param chapter the chapter
	 * @param message the message
	 */
	private void formatEbcdicData(Chapter chapter, PublishMessage message)
	{
		// Both record sets come from the same char copy of the payload and are read with the same
		// index, so record i in each must cover the same bytes. The inner loop uses the EBCDIC
		// record's length to index the ASCII record too.
		StringBuffer msgBuff = toStringBuffer(message);
		AsciiRecords aRecords = new AsciiRecords(msgBuff);
		EbcdicRecords records = new EbcdicRecords(msgBuff);
		Section ebcdicPart = chapter.addSection(new Paragraph(messages.getString("tp.tabs.ebcdicdata"), headingFont));
		int count = records.getCount();
		for (int i = 0; i < count; i++)
		{
			byte[] aBytes = aRecords.getRecord(i);
			byte[] bytes = records.getRecord(i);
			StringBuffer hexBuff = new StringBuffer();
			StringBuffer txtBuff = new StringBuffer();
			int temp = bytes.length;
			for (int j = 0; j < temp; j++)
			{
				// The hex column comes from the ASCII record and the text column from the EBCDIC
				// record. Each hex value is followed by a space, and the whole column is padded to
				// 48.
				hexBuff.append(TextUtils.formatChar((char)aBytes[j])+" ");
				txtBuff.append((char)bytes[j]);
			}
			String hexBytes = TextUtils.pad(hexBuff.toString(), " ", 48);
			String msg = "  "+TextUtils.formatOffset(i * 16) 
					    +"  "+hexBytes
					    +" "+"'"+TextUtils.pad(txtBuff.toString(), " ", 16)+"'";
			ebcdicPart.add(new Paragraph(msg, courierFont));
		}
	}
	
	/**
	 * Copies the payload bytes, one char per byte.
	 * 
	 * @param message
	 * @return
	 */
	private StringBuffer toStringBuffer(PublishMessage message)
	{
		byte[] bytes = message.getPayload();
		int size = bytes.length;
		StringBuffer sb = new StringBuffer(size);
		for (int i = 0; i < size; i++)
		{
			sb.append((char)bytes[i]);
		}
		return sb;
	}
}
