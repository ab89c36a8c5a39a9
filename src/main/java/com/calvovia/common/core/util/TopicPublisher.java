package com.calvovia.common.core.util;

import com.calvovia.common.gui.util.DebugLog;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Pretty-prints XML text (despite its name it publishes nothing): the text is parsed and written
 * back with one element per line, indented by two spaces per level.
 */
public class TopicPublisher
{
	public TopicPublisher()
	{
		DebugLog.log("");
	}

	/**
	 * Returns the indented XML. Invalid XML throws the parser's exception.
	 */
	public String formatXml(String xml) throws Exception
	{
		DebugLog.log("");
		DocumentBuilder builder = newDocumentBuilder();
		// Errors are thrown only, not also printed on standard error.
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		removeBlankText(doc);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		// The declaration is written here, because the transformer puts the root element on the
		// same line as its own.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		StringWriter out = new StringWriter();
		if (xml.trim().startsWith("<?xml"))
		{
			String encoding = doc.getXmlEncoding();
			out.write("<?xml version=\"" + doc.getXmlVersion() + "\""
					+ (encoding != null ? " encoding=\"" + encoding + "\"" : "") + "?>\n");
		}
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString().trim();
	}

	/**
	 * A parser for a message's XML: it fetches no external DTD or entity. Also used by the XML
	 * tree editor and viewer.
	 */
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	/**
	 * Removes the blank text nodes under the node; the old indentation would otherwise be kept
	 * next to the new one. Also used by the XML tree editor.
	 */
	public static void removeBlankText(Node node)
	{
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
			{
				node.removeChild(child);
			}
			else
			{
				removeBlankText(child);
			}
		}
	}
}
