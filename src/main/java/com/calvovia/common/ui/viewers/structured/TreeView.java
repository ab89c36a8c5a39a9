/*
 * Parses an XML string into a read-only Swing tree. load builds the node hierarchy with the
 * recursive createNode, replaces the whole model and expands every row. actionPerformed copies the
 * selected node's label or searches the labels. lastFind holds the search text between a "Find"
 * and the later "FindNext" calls.
 */
package com.calvovia.common.ui.viewers.structured;

import com.calvovia.common.core.util.TopicPublisher;
import com.calvovia.common.gui.components.TextEditorPanel;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Read-only XML tree (the "XMLViewer" tab): one node per element, showing its tag with the
 * attributes, and one leaf per non-blank text, CDATA or comment. The owner forwards "Copy" and
 * "Find" to actionPerformed.
 */
public class TreeView extends JPanel implements ActionListener
{
	private final Window owner;
	private final ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
	/**
	 * Starts with an empty root node, so the tree has a model before the first load.
	 */
	private final JTree tree = new JTree(new DefaultMutableTreeNode());
	/**
	 * Stays null until a search text is entered; "FindNext" asks for one while it is null.
	 */
	private String lastFind = null;

	public TreeView(Window owner, ActionListener listener)
	{
		DebugLog.log("");
		this.owner = owner;
		this.tree.setShowsRootHandles(true);
		setLayout(new BorderLayout());
		add(new JScrollPane(this.tree), BorderLayout.CENTER);
	}

	/**
	 * Parses the XML and shows it expanded, without fetching external DTDs or entities. A parse
	 * error is reported and leaves the tree empty.
	 */
	public void load(StringBuffer xml)
	{
		DebugLog.log("");
		DefaultMutableTreeNode root;
		try
		{
			DocumentBuilder builder = TopicPublisher.newDocumentBuilder();
			// DefaultHandler ignores errors and warnings and throws on fatal errors, so only fatal
			// errors reach the catch below.
			builder.setErrorHandler(new DefaultHandler());
			Document doc = builder.parse(new InputSource(new StringReader(xml.toString())));
			root = createNode(doc.getDocumentElement());
			this.tree.setRootVisible(true);
		}
		catch (Exception e)
		{
			DebugLog.log("XML parse error: " + e.getMessage());
			JOptionPane.showMessageDialog(this.owner, e.getLocalizedMessage(), this.messages.getString("popup.error"),
					JOptionPane.ERROR_MESSAGE);
			root = new DefaultMutableTreeNode();
			// The empty placeholder root is hidden, so a failed parse shows nothing.
			this.tree.setRootVisible(false);
		}
		this.tree.setModel(new DefaultTreeModel(root));
		expandAll();
	}

	private static DefaultMutableTreeNode createNode(Node element)
	{
		// An element item with attribute id="3" gets the label <item id="3">.
		StringBuilder label = new StringBuilder("<").append(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node a = attributes.item(i);
			label.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"');
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(label.append('>').toString());

		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			switch (child.getNodeType())
			{
				case Node.ELEMENT_NODE:
					node.add(createNode(child));
					break;
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					// Whitespace-only text, such as indentation between elements, gets no leaf;
					// other text is shown trimmed.
					if (!child.getNodeValue().trim().isEmpty())
					{
						node.add(new DefaultMutableTreeNode(child.getNodeValue().trim()));
					}
					break;
				case Node.COMMENT_NODE:
					node.add(new DefaultMutableTreeNode("<!--" + child.getNodeValue() + "-->"));
					break;
				// Processing instructions and every other node type are left out.
				default:
					break;
			}
		}
		return node;
	}

	public void expandAll()
	{
		DebugLog.log("");
		// getRowCount grows as each row expands, so the loop also reaches the newly shown children
		// and opens the whole tree.
		for (int row = 0; row < this.tree.getRowCount(); row++)
		{
			this.tree.expandRow(row);
		}
	}

	/**
	 * Leaves only the root and its children visible.
	 */
	public void collapseAll()
	{
		DebugLog.log("");
		// Going bottom-up keeps the indexes of rows not yet visited unchanged. Row 0 is skipped,
		// then expanded, so the root's children stay visible.
		for (int row = this.tree.getRowCount() - 1; row > 0; row--)
		{
			this.tree.collapseRow(row);
		}
		this.tree.expandRow(0);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		DebugLog.log("actionCmd=" + cmd);
		if ("Copy".equals(cmd))
		{
			TreePath path = this.tree.getSelectionPath();
			if (path != null)
			{
				// The label text of the selected node is copied; with nothing selected, nothing
				// happens.
				Toolkit.getDefaultToolkit().getSystemClipboard()
						.setContents(new StringSelection(path.getLastPathComponent().toString()), null);
			}
		}
		else if ("Find".equals(cmd))
		{
			find(true);
		}
		else if ("FindNext".equals(cmd))
		{
			// Asks for text only when no search has been entered yet.
			find(this.lastFind == null);
		}
	}

	/**
	 * Selects the next node, in document order after the selected one and then from the top,
	 * whose text contains the search text (ignoring case).
	 */
	private void find(boolean ask)
	{
		if (ask)
		{
			String input = TextEditorPanel.askFind(this.owner, this.messages, this.lastFind);
			if (input == null)
			{
				return;
			}
			this.lastFind = input;
		}
		String what = this.lastFind.toLowerCase();

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.tree.getModel().getRoot();
		TreePath selected = this.tree.getSelectionPath();
		DefaultMutableTreeNode found = null;
		DefaultMutableTreeNode firstMatch = null;
		// With no selection every node counts, so the first match in document order is chosen.
		boolean afterSelection = selected == null;
		for (Enumeration<?> en = root.preorderEnumeration(); en.hasMoreElements();)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			// The root of a failed load has a null user object and is never matched.
			boolean matches = node.getUserObject() != null && node.getUserObject().toString().toLowerCase().contains(what);
			if (matches && firstMatch == null)
			{
				firstMatch = node;
			}
			if (matches && afterSelection)
			{
				found = node;
				break;
			}
			// afterSelection is set only after the selected node has been checked, so the search
			// starts at the next node. If the selected node is the only match, firstMatch selects
			// it again.
			if (selected != null && node == selected.getLastPathComponent())
			{
				afterSelection = true;
			}
		}
		if (found == null)
		{
			// Wraps around to the first match when nothing after the selection matches.
			found = firstMatch;
		}
		if (found == null)
		{
			TextEditorPanel.notFound(this.owner, this.messages, this.lastFind);
			return;
		}
		TreePath path = new TreePath(found.getPath());
		this.tree.setSelectionPath(path);
		this.tree.scrollPathToVisible(path);
	}
}
