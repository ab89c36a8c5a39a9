/*
 * Parses XML text into a DOM Document, shows its elements as ElementNode tree nodes and the
 * attributes of the selected element in a table, and writes the edited DOM back out as text. Each
 * element edit changes the DOM first, then either patches the tree model or rebuilds it, so the
 * tree and the DOM stay in step. AttributeTableModel keeps no rows of its own: it reads the
 * selected node's attributes on every call, so each selection change or attribute edit must fire a
 * data change on it. updateControls recomputes the enabled state of the add, edit and delete
 * controls after each such change. The control arrays and popups arrive later through the set
 * methods, so null arrays are skipped.
 */
package com.calvovia.common.gui.xml.tree;

import bibliothek.gui.dock.common.action.CButton;

import com.calvovia.common.core.util.TopicPublisher;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Editable XML tree: the elements in a tree, and the attributes of the selected element in a table
 * below it. The owner's menus, toolbar buttons and popups call the edit methods; the panel enables
 * those controls to fit the selection and shows the popups on a right click.
 */
public class XmlTreePanel extends JPanel
{
	private final JDialog owner;
	private final ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");

	/**
	 * Starts with a null model; the first setXml installs a real one through rebuildTree.
	 */
	private final JTree tree = new JTree((DefaultTreeModel) null);
	private final AttributeTableModel attributeModel = new AttributeTableModel();
	private final JTable attributeTable = new JTable(this.attributeModel);

	private Document document;
	/** Set when the text given to setXml is not XML; getXml then returns that text unchanged. */
	private String unparsedText = null;
	/**
	 * Whether the input began with "<?xml". getXml writes a declaration back only then, because
	 * serialize always omits it.
	 */
	private boolean hasDeclaration = false;
	/**
	 * The last search text; null until the first find.
	 */
	private String lastFind = null;

	/**
	 * Each of these control arrays is ordered add, edit, delete, so index i lines up with the
	 * state arrays in updateControls.
	 */
	private JMenuItem[] elementMenuItems;
	private CButton[] elementButtons;
	private JMenuItem[] elementPopupItems;
	private JMenuItem[] attributeMenuItems;
	private CButton[] attributeButtons;
	private JMenuItem[] attributeItemsInElementPopup;
	private JMenuItem[] attributePopupItems;
	private JPopupMenu elementPopup;
	private JPopupMenu attributePopup;

	/**
	 * A tree node for one element; its label is the tag name, followed by the element's own text.
	 */
	private static class ElementNode extends DefaultMutableTreeNode
	{
		ElementNode(Element element)
		{
			super(element);
		}

		Element getElement()
		{
			return (Element) getUserObject();
		}

		@Override
		public String toString()
		{
			// For example, <name>Bob</name> is labelled "name = Bob", and an element without its
			// own text is labelled with just its tag name.
			String text = ownText(getElement());
			return text.isEmpty() ? getElement().getTagName() : getElement().getTagName() + " = " + text;
		}
	}

	public XmlTreePanel(JDialog owner)
	{
		DebugLog.log("");
		this.owner = owner;

		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.tree.setShowsRootHandles(true);
		// The attribute model reads the current selection, so it must refresh whenever the
		// selected element changes.
		this.tree.addTreeSelectionListener(e -> {
			this.attributeModel.fireTableDataChanged();
			updateControls();
		});
		// Both the press and the release are checked, because platforms differ on which one is the
		// popup trigger.
		this.tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showElementPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showElementPopup(e);
			}
		});

		this.attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.attributeTable.getSelectionModel().addListSelectionListener(e -> updateControls());
		this.attributeTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showAttributePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showAttributePopup(e);
			}
		});

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(this.tree), new JScrollPane(this.attributeTable));
		// The tree gets three quarters of any extra height, and the attribute table gets the rest.
		split.setResizeWeight(0.75);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	/**
	 * The controls are in the order add, edit, delete.
	 */
	public void setElementControls(JMenuItem[] menuItems, CButton[] buttons, JMenuItem[] popupItems)
	{
		DebugLog.log("");
		this.elementMenuItems = menuItems;
		this.elementButtons = buttons;
		this.elementPopupItems = popupItems;
		updateControls();
	}

	/**
	 * The controls are in the order add, edit, delete; elementPopupItems sit in the element popup,
	 * attributePopupItems in the attribute popup.
	 */
	public void setAttributeControls(JMenuItem[] menuItems, CButton[] buttons, JMenuItem[] elementPopupItems,
			JMenuItem[] attributePopupItems)
	{
		DebugLog.log("");
		this.attributeMenuItems = menuItems;
		this.attributeButtons = buttons;
		this.attributeItemsInElementPopup = elementPopupItems;
		this.attributePopupItems = attributePopupItems;
		updateControls();
	}

	public void setPopupMenus(JPopupMenu elementPopup, JPopupMenu attributePopup)
	{
		DebugLog.log("");
		this.elementPopup = elementPopup;
		this.attributePopup = attributePopup;
	}

	/**
	 * Shows the XML. Text that is not XML is reported and kept as it is.
	 */
	public void setXml(StringBuffer xml)
	{
		DebugLog.log("");
		String text = xml == null ? "" : xml.toString();
		this.document = null;
		this.unparsedText = null;
		// Decided from the raw text before parsing, so leading whitespace before the declaration
		// is ignored.
		this.hasDeclaration = text.trim().startsWith("<?xml");
		try
		{
			DocumentBuilder builder = TopicPublisher.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so
			// only fatal parse errors reach the catch below.
			builder.setErrorHandler(new DefaultHandler());
			// Blank text becomes a new document with no root element; the tree is then empty and
			// only adding an element is enabled.
			this.document = text.trim().isEmpty() ? builder.newDocument() : builder.parse(new InputSource(new StringReader(text)));
		}
		catch (Exception e)
		{
			DebugLog.log("XML parse error: " + e.getMessage());
			// On failure the document stays null: the tree is empty, every control is disabled,
			// and getXml returns this text as it was.
			this.unparsedText = text;
			showError(e);
		}
		rebuildTree();
	}

	/**
	 * The edited XML; pretty indents it.
	 */
	public StringBuffer getXml(boolean pretty)
	{
		DebugLog.log("");
		if (this.unparsedText != null || this.document == null)
		{
			// Text that failed to parse is returned as it was; without a document the result is
			// empty.
			return new StringBuffer(this.unparsedText == null ? "" : this.unparsedText);
		}
		if (this.document.getDocumentElement() == null)
		{
			return new StringBuffer();
		}
		StringBuffer sb = new StringBuffer();
		if (this.hasDeclaration)
		{
			// Rebuilds the declaration from the parsed document, for example <?xml version="1.0"
			// encoding="UTF-8"?>; UTF-8 is used when the input named no encoding.
			sb.append("<?xml version=\"").append(this.document.getXmlVersion()).append("\" encoding=\"")
					.append(this.document.getXmlEncoding() == null ? "UTF-8" : this.document.getXmlEncoding()).append("\"?>\n");
		}
		sb.append(serialize(this.document, pretty));
		return sb;
	}

	private static String serialize(Node node, boolean pretty)
	{
		try
		{
			Node source = node;
			if (pretty)
			{
				// Works on a deep copy, so removing blank text for indenting leaves the live DOM,
				// and the tree built on it, unchanged.
				source = node.cloneNode(true);
				TopicPublisher.removeBlankText(source);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			if (pretty)
			{
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// This indent width is a property of the XSLT transformer built into the JDK;
				// INDENT alone does not set a width.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(source), new StreamResult(out));
			// Trimming drops the line break the indenting transformer adds at the end.
			return pretty ? out.toString().trim() : out.toString();
		}
		catch (Exception e)
		{
			DebugLog.log("serialize: " + e.getMessage());
			// Any transform failure gives an empty string, so getXml and getSelectedNodeText then
			// return no XML.
			return "";
		}
	}

	/**
	 * The element's own text (not that of its child elements), trimmed.
	 */
	private static String ownText(Element element)
	{
		StringBuilder sb = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				// Text and CDATA children are joined before trimming; for example, <a> x<b/>y </a>
				// gives "xy".
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString().trim();
	}

	private void rebuildTree()
	{
		Element root = this.document == null ? null : this.document.getDocumentElement();
		// A new model drops the selection, which is why the attribute table and the controls are
		// refreshed right after.
		this.tree.setModel(new DefaultTreeModel(root == null ? null : createNode(root)));
		expandAll();
		this.attributeModel.fireTableDataChanged();
		updateControls();
	}

	private static ElementNode createNode(Element element)
	{
		ElementNode node = new ElementNode(element);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			// Only element children become tree nodes; comments, processing instructions and text
			// are shown only through labels, if at all.
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				node.add(createNode((Element) children.item(i)));
			}
		}
		return node;
	}

	private DefaultTreeModel treeModel()
	{
		return (DefaultTreeModel) this.tree.getModel();
	}

	private ElementNode selectedNode()
	{
		TreePath path = this.tree.getSelectionPath();
		return path == null ? null : (ElementNode) path.getLastPathComponent();
	}

	private Attr selectedAttribute()
	{
		int row = this.attributeTable.getSelectedRow();
		return row < 0 ? null : this.attributeModel.getAttribute(row);
	}

	private void select(ElementNode node)
	{
		TreePath path = new TreePath(node.getPath());
		this.tree.setSelectionPath(path);
		this.tree.scrollPathToVisible(path);
	}

	public void expandAll()
	{
		DebugLog.log("");
		// getRowCount grows as rows expand, so this loop also reaches the newly shown rows and
		// expands the whole tree.
		for (int row = 0; row < this.tree.getRowCount(); row++)
		{
			this.tree.expandRow(row);
		}
	}

	/**
	 * Leaves the root element and its children visible.
	 */
	public void collapseAll()
	{
		DebugLog.log("");
		// Works bottom-up, so collapsing a row never shifts the index of a row still to be
		// visited; row 0, the root, is then expanded again.
		for (int row = this.tree.getRowCount() - 1; row > 0; row--)
		{
			this.tree.collapseRow(row);
		}
		this.tree.expandRow(0);
	}

	/**
	 * Asks for a name and text, and adds the element as the last child of the selected one, or as
	 * the root when the document has none.
	 */
	public void addElement()
	{
		DebugLog.log("");
		ElementNode parent = selectedNode();
		// No work is possible on unparsed text, and once a root exists a new element needs a
		// selected parent.
		if (this.document == null || (parent == null && this.document.getDocumentElement() != null))
		{
			return;
		}
		String[] values = askPair(this.messages.getString("menu.addelement"), "lbl.xmlname", "", "lbl.xmltext", "");
		if (values == null)
		{
			return;
		}
		try
		{
			// createElement throws a DOMException for a name that is not a valid XML name;
			// showError reports it and nothing is added.
			Element element = this.document.createElement(values[0]);
			if (!values[1].isEmpty())
			{
				element.appendChild(this.document.createTextNode(values[1]));
			}
			this.unparsedText = null;
			if (parent == null)
			{
				// A new root changes the model's root, so the tree is rebuilt and its only row is
				// selected.
				this.document.appendChild(element);
				rebuildTree();
				this.tree.setSelectionRow(0);
			}
			else
			{
				parent.getElement().appendChild(element);
				ElementNode node = new ElementNode(element);
				// The new element has no element children, so a single node is enough; it goes
				// last, matching where appendChild put the element.
				treeModel().insertNodeInto(node, parent, parent.getChildCount());
				select(node);
			}
		}
		catch (Exception e)
		{
			showError(e);
		}
	}

	/**
	 * Changes the name and the own text of the selected element; its children stay.
	 */
	public void editElement()
	{
		DebugLog.log("");
		ElementNode node = selectedNode();
		if (node == null)
		{
			return;
		}
		Element element = node.getElement();
		String[] values = askPair(this.messages.getString("menu.editelement"), "lbl.xmlname", element.getTagName(), "lbl.xmltext",
				ownText(element));
		if (values == null)
		{
			return;
		}
		try
		{
			if (!values[0].equals(element.getTagName()))
			{
				// renameNode may return a different node than it was given, so the tree node's
				// user object is replaced to keep pointing at the live element.
				element = (Element) this.document.renameNode(element, null, values[0]);
				node.setUserObject(element);
			}
			if (!values[1].equals(ownText(element)))
			{
				NodeList children = element.getChildNodes();
				// Goes backwards because the NodeList is live, and removing a child shifts the
				// indexes of the ones after it.
				for (int i = children.getLength() - 1; i >= 0; i--)
				{
					Node child = children.item(i);
					if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
					{
						element.removeChild(child);
					}
				}
				if (!values[1].isEmpty())
				{
					// The new text becomes the first child, so mixed content is reordered; for
					// example, <a>x<b/>y</a> edited to "z" becomes <a>z<b/></a>.
					element.insertBefore(this.document.createTextNode(values[1]), element.getFirstChild());
				}
			}
			// Redraws the label, which shows the tag name and own text.
			treeModel().nodeChanged(node);
			this.attributeModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			showError(e);
		}
	}

	/**
	 * Removes the selected element with its children, after the user confirms.
	 */
	public void deleteElement()
	{
		DebugLog.log("");
		ElementNode node = selectedNode();
		if (node == null || !confirmDelete(this.messages.getString("menu.deleteelement"), node.getElement().getTagName()))
		{
			return;
		}
		Element element = node.getElement();
		element.getParentNode().removeChild(element);
		// The root's node has no parent; removing the root leaves a document without an element,
		// and only adding an element stays enabled.
		if (node.getParent() == null)
		{
			rebuildTree();
		}
		else
		{
			ElementNode parent = (ElementNode) node.getParent();
			treeModel().removeNodeFromParent(node);
			select(parent);
		}
	}

	public void addAttribute()
	{
		DebugLog.log("");
		ElementNode node = selectedNode();
		if (node == null)
		{
			return;
		}
		String[] values = askPair(this.messages.getString("menu.addattribute"), "lbl.xmlname", "", "lbl.xmlvalue", "");
		if (values == null)
		{
			return;
		}
		setAttribute(node, null, values);
	}

	public void editAttribute()
	{
		DebugLog.log("");
		ElementNode node = selectedNode();
		Attr attribute = selectedAttribute();
		if (node == null || attribute == null)
		{
			return;
		}
		String[] values = askPair(this.messages.getString("menu.editattribute"), "lbl.xmlname", attribute.getName(), "lbl.xmlvalue",
				attribute.getValue());
		if (values == null)
		{
			return;
		}
		setAttribute(node, attribute.getName(), values);
	}

	/**
	 * Sets name = value on the element, removing the attribute oldName first when it was renamed,
	 * and selects the attribute's row.
	 */
	private void setAttribute(ElementNode node, String oldName, String[] values)
	{
		Element element = node.getElement();
		try
		{
			// The new attribute is set before the old one is removed, so an invalid new name
			// throws before anything is lost. Renaming id to key adds key and then removes id; if
			// the name is unchanged, the value is simply overwritten.
			element.setAttribute(values[0], values[1]);
			if (oldName != null && !oldName.equals(values[0]))
			{
				element.removeAttribute(oldName);
			}
		}
		catch (Exception e)
		{
			showError(e);
			return;
		}
		this.attributeModel.fireTableDataChanged();
		// Looks the row up by name because the order in the attribute map may change after an
		// edit.
		for (int row = 0; row < this.attributeModel.getRowCount(); row++)
		{
			if (this.attributeModel.getAttribute(row).getName().equals(values[0]))
			{
				this.attributeTable.setRowSelectionInterval(row, row);
			}
		}
	}

	public void deleteAttribute()
	{
		DebugLog.log("");
		ElementNode node = selectedNode();
		Attr attribute = selectedAttribute();
		if (node == null || attribute == null
				|| !confirmDelete(this.messages.getString("menu.deleteattribute"), attribute.getName()))
		{
			return;
		}
		node.getElement().removeAttributeNode(attribute);
		this.attributeModel.fireTableDataChanged();
		// The selected row is gone, so edit and delete for attributes are disabled again.
		updateControls();
	}

	/**
	 * The selected element as XML, or "" when nothing is selected.
	 */
	public String getSelectedNodeText()
	{
		DebugLog.log("");
		ElementNode node = selectedNode();
		return node == null ? "" : serialize(node.getElement(), true);
	}

	/**
	 * The selected attribute as name="value", or "" when none is selected.
	 */
	public String getSelectedAttributeText()
	{
		DebugLog.log("");
		Attr attribute = selectedAttribute();
		return attribute == null ? "" : attribute.getName() + "=\"" + attribute.getValue() + "\"";
	}

	/**
	 * Selects the next element, after the selected one and then from the top, whose name, own
	 * text, attribute names or attribute values contain the search text (ignoring case). ask
	 * prompts for a new search text.
	 */
	public void find(boolean ask)
	{
		DebugLog.log("");
		if (ask || this.lastFind == null)
		{
			Object input = JOptionPane.showInputDialog(this.owner, this.messages.getString("lbl.findwhat"),
					this.messages.getString("menu.find"), JOptionPane.QUESTION_MESSAGE, null, null, this.lastFind);
			if (input == null || input.toString().isEmpty())
			{
				return;
			}
			this.lastFind = input.toString();
		}
		Object root = treeModel() == null ? null : treeModel().getRoot();
		ElementNode found = null;
		if (root != null)
		{
			String what = this.lastFind.toLowerCase();
			ElementNode selected = selectedNode();
			ElementNode firstMatch = null;
			// With no selection, the first match in document order is taken.
			boolean afterSelection = selected == null;
			for (Enumeration<?> en = ((ElementNode) root).preorderEnumeration(); en.hasMoreElements();)
			{
				ElementNode node = (ElementNode) en.nextElement();
				boolean matches = matches(node.getElement(), what);
				if (matches && firstMatch == null)
				{
					firstMatch = node;
				}
				if (matches && afterSelection)
				{
					found = node;
					break;
				}
				// Set only after the node itself is tested, so the selected node is skipped on
				// this pass. If it is the only match, the wrap to firstMatch selects it again;
				// with matches at the 2nd and 5th node and the 5th selected, the 2nd is found.
				afterSelection |= node == selected;
			}
			if (found == null)
			{
				// Nothing matched after the selection, so the search wraps to the first match from
				// the top.
				found = firstMatch;
			}
		}
		if (found == null)
		{
			JOptionPane.showMessageDialog(this.owner, MessageFormat.format(this.messages.getString("popup.textnotfound"), this.lastFind),
					this.messages.getString("menu.find"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		select(found);
	}

	private static boolean matches(Element element, String what)
	{
		// what is already lower case, so only the element's fields need lowering here.
		if (element.getTagName().toLowerCase().contains(what) || ownText(element).toLowerCase().contains(what))
		{
			return true;
		}
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node a = attributes.item(i);
			if (a.getNodeName().toLowerCase().contains(what) || a.getNodeValue().toLowerCase().contains(what))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for two values; returns null on cancel or when the first one is empty.
	 */
	private String[] askPair(String title, String firstKey, String first, String secondKey, String second)
	{
		JTextField firstField = new JTextField(first, 30);
		JTextField secondField = new JTextField(second, 30);
		// Four rows, one label and one field for each of the two values.
		JPanel form = new JPanel(new GridLayout(4, 1, 0, 2));
		form.add(new JLabel(this.messages.getString(firstKey)));
		form.add(firstField);
		form.add(new JLabel(this.messages.getString(secondKey)));
		form.add(secondField);
		if (JOptionPane.showConfirmDialog(this.owner, form, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || firstField.getText().trim().isEmpty())
		{
			return null;
		}
		// The name is trimmed; the second value is kept exactly as typed, spaces included.
		return new String[] { firstField.getText().trim(), secondField.getText() };
	}

	private boolean confirmDelete(String title, String name)
	{
		return JOptionPane.showConfirmDialog(this.owner, this.messages.getString("popup.confirmdelete") + "\n" + name, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	private void showError(Exception e)
	{
		JOptionPane.showMessageDialog(this.owner, e.getLocalizedMessage(), this.messages.getString("popup.error"),
				JOptionPane.ERROR_MESSAGE);
	}

	private void showElementPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger() || this.elementPopup == null)
		{
			return;
		}
		TreePath path = this.tree.getPathForLocation(e.getX(), e.getY());
		if (path != null)
		{
			this.tree.setSelectionPath(path);
		}
		this.elementPopup.show(this.tree, e.getX(), e.getY());
	}

	private void showAttributePopup(MouseEvent e)
	{
		if (!e.isPopupTrigger() || this.attributePopup == null)
		{
			return;
		}
		int row = this.attributeTable.rowAtPoint(e.getPoint());
		if (row >= 0)
		{
			this.attributeTable.setRowSelectionInterval(row, row);
		}
		this.attributePopup.show(this.attributeTable, e.getX(), e.getY());
	}

	/**
	 * Adding an element needs a selected element, or an empty document; editing and deleting need
	 * a selected element; adding an attribute needs a selected element, and editing or deleting
	 * one a selected attribute row.
	 */
	private void updateControls()
	{
		boolean element = selectedNode() != null;
		// An empty parsed document may take a root even with nothing selected.
		boolean canAddElement = element || (this.document != null && this.document.getDocumentElement() == null);
		boolean attribute = element && this.attributeTable.getSelectedRow() >= 0;
		// The positions match the add, edit, delete order of every control array.
		boolean[] elementStates = { canAddElement, element, element };
		boolean[] attributeStates = { element, attribute, attribute };

		enable(this.elementMenuItems, elementStates);
		enable(this.elementPopupItems, elementStates);
		enable(this.attributeMenuItems, attributeStates);
		enable(this.attributeItemsInElementPopup, attributeStates);
		enable(this.attributePopupItems, attributeStates);
		if (this.elementButtons != null)
		{
			// Each button is indexed into the three states, so the button arrays must hold them in
			// the same add, edit, delete order.
			for (int i = 0; i < this.elementButtons.length; i++)
			{
				this.elementButtons[i].setEnabled(elementStates[i]);
			}
		}
		if (this.attributeButtons != null)
		{
			for (int i = 0; i < this.attributeButtons.length; i++)
			{
				this.attributeButtons[i].setEnabled(attributeStates[i]);
			}
		}
	}

	private static void enable(JMenuItem[] items, boolean[] states)
	{
		// A null array means those controls have not been set yet, which happens while the
		// constructor's listeners can already fire.
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				items[i].setEnabled(states[i]);
			}
		}
	}

	/**
	 * The attributes of the selected element, as name and value rows.
	 */
	private class AttributeTableModel extends AbstractTableModel
	{
		private NamedNodeMap attributes()
		{
			ElementNode node = selectedNode();
			return node == null ? null : node.getElement().getAttributes();
		}

		Attr getAttribute(int row)
		{
			// Only called for rows below getRowCount, which is 0 when no element is selected, so
			// the map is never null here.
			return (Attr) attributes().item(row);
		}

		@Override
		public int getRowCount()
		{
			NamedNodeMap attributes = attributes();
			return attributes == null ? 0 : attributes.getLength();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return XmlTreePanel.this.messages.getString(column == 0 ? "lbl.xmlname" : "lbl.xmlvalue");
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			Attr attribute = getAttribute(row);
			return column == 0 ? attribute.getName() : attribute.getValue();
		}
	}
}
