/*
 * Draws a footer on each PDF page as iText calls onEndPage after the page's content. The footer is
 * a 0.5-point rule 8 points below the bottom margin across the text width, with the localized page
 * label and number centred 12 points under the rule.
 */
package com.calvovia.lib.gui.util;

import com.calvovia.common.gui.util.DebugLog;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ResourceBundle;

/**
 * Page footer of the PDF report: a thin rule across the text width and "Page n" centred below it.
 */
public class PageEvents extends PdfPageEventHelper
{
	private final String pageLabel;
	private final Font font = FontFactory.getFont(FontFactory.HELVETICA, 8);

	public PageEvents()
	{
		DebugLog.log("");
		pageLabel = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang").getString("lbl.page");
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document)
	{
		DebugLog.log("page=" + writer.getPageNumber());
		PdfContentByte cb = writer.getDirectContent();
		float y = document.bottom() - 8;
		// saveState and restoreState keep the 0.5 line width from carrying over to later drawing
		// on the same direct content.
		cb.saveState();
		cb.setLineWidth(0.5f);
		cb.moveTo(document.left(), y);
		cb.lineTo(document.right(), y);
		cb.stroke();
		cb.restoreState();
		// The x is the midpoint of the margins, e.g. left 36 and right 559 give 297.5.
		ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(pageLabel + " " + writer.getPageNumber(), font),
				(document.left() + document.right()) / 2, y - 12, 0);
	}
}
