/*
 * Wraps an EditorTextArea in a scroll pane, optionally with a LineNumberGutter as row header, and
 * turns the commands forwarded to actionPerformed into editing, search and file operations on it.
 * Find, FindNext and Replace share lastFind, so a FindNext after either of the others repeats that
 * search without asking. File dialogs start in the directory remembered under LAST_DIRECTORY_KEY,
 * in a preferences node derived from the given class. The area's undo manager records document
 * edits, setText clears it, and replace() bundles its edits so that one Undo reverts them
 * together.
 */
package com.calvovia.common.gui.components;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * A scrollable text editor with an optional line-number gutter, undo and redo, find and replace,
 * and loading from and saving to a file. The owner forwards its menu and toolbar commands to
 * actionPerformed.
 */
public class TextEditorPanel extends JPanel implements ActionListener
{
	private static final String LAST_DIRECTORY_KEY = "TextEditorLastDirectory";

	private final EditorTextArea textArea;
	private final ResourceBundle messages;
	private final Preferences prefs;
	private final JDialog owner;
	/**
	 * Null until the first Find or Replace; while it is null, FindNext prompts instead of
	 * searching.
	 */
	private String lastFind = null;

	/**
	 * The text area: it keeps its own undo history and tells whether the user changed the text
	 * since the last setText.
	 */
	public static class EditorTextArea extends JTextArea
	{
		/**
		 * Registered as the document's undo listener in the constructor; replace() detaches it for
		 * a moment to group its edits.
		 */
		private final UndoManager undoManager = new UndoManager();
		/**
		 * Set by every insert, removal or attribute change, whether typed, pasted, undone or
		 * replaced. Only setText clears it, and loadFile sets it again afterwards.
		 */
		private boolean modified = false;

		public EditorTextArea()
		{
			getDocument().addUndoableEditListener(this.undoManager);
			getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					EditorTextArea.this.modified = true;
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					EditorTextArea.this.modified = true;
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
					EditorTextArea.this.modified = true;
				}
			});
		}

		/**
		 * Replacing the whole text starts a new undo history and counts as unmodified.
		 */
		@Override
		public void setText(String text)
		{
			// super.setText fires remove and insert events, which set modified and add undoable
			// edits. The two lines after it must follow, so those edits are discarded and the flag
			// reset; otherwise Undo could bring back the previous text.
			super.setText(text);
			this.undoManager.discardAllEdits();
			this.modified = false;
		}

		public boolean isModified()
		{
			return this.modified;
		}

		UndoManager getUndoManager()
		{
			return this.undoManager;
		}
	}

	public TextEditorPanel(boolean readOnly, boolean showGutter, boolean lineWrap, ResourceBundle messages,
			Class<?> prefsClass, JDialog owner)
	{
		DebugLog.log("");
		this.messages = messages;
		this.owner = owner;
		// The node path mirrors the class name: a class a.b.Editor gives the node /a/b/Editor, so
		// each owner class remembers its own last directory.
		this.prefs = Preferences.userRoot().node("/" + prefsClass.getName().replace('.', '/'));

		this.textArea = new EditorTextArea();
		this.textArea.setEditable(!readOnly);
		this.textArea.setLineWrap(lineWrap);
		this.textArea.setFont(new Font(System.getProperty("Calvovia.Font.Fixed.Width.Name", Font.MONOSPACED), Font.PLAIN,
				Integer.getInteger("Calvovia.Font.Fixed.Width.Size", 12).intValue()));

		JScrollPane scrollPane = new JScrollPane(this.textArea);
		if (showGutter)
		{
			// The gutter takes the area's font when it is built, so it matches the font set just
			// above.
			scrollPane.setRowHeaderView(new LineNumberGutter(this.textArea));
		}
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	public EditorTextArea getTextArea()
	{
		return this.textArea;
	}

	public EditorTextArea getTextComponent()
	{
		return this.textArea;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		DebugLog.log("actionCmd=" + cmd);
		if (cmd == null)
		{
			return;
		}
		// Undo beeps when there is nothing to undo; Redo in the same state does nothing.
		UndoManager undo = this.textArea.getUndoManager();
		switch (cmd)
		{
			case "Undo":
				if (undo.canUndo())
				{
					undo.undo();
				}
				else
				{
					Toolkit.getDefaultToolkit().beep();
				}
				break;
			case "Redo":
				if (undo.canRedo())
				{
					undo.redo();
				}
				break;
			case "Cut":
				this.textArea.cut();
				break;
			case "Copy":
				this.textArea.copy();
				break;
			case "Paste":
				this.textArea.paste();
				break;
			case "SelectAll":
				this.textArea.requestFocusInWindow();
				this.textArea.selectAll();
				break;
			case "UnselectAll":
				// Setting the caret moves both dot and mark to one place, which collapses the
				// selection while the caret stays where it was.
				this.textArea.setCaretPosition(this.textArea.getCaretPosition());
				break;
			case "Wrap":
				// A toggle button or checkbox item reports its own state, and wrapping follows it;
				// any other source flips the current setting.
				if (e.getSource() instanceof AbstractButton)
				{
					this.textArea.setLineWrap(((AbstractButton) e.getSource()).isSelected());
				}
				else
				{
					this.textArea.setLineWrap(!this.textArea.getLineWrap());
				}
				break;
			case "Find":
				find(true);
				break;
			case "FindNext":
				// Prompts only when nothing has been searched yet; otherwise the last text is
				// searched again from the current selection.
				find(this.lastFind == null);
				break;
			case "Replace":
				replace();
				break;
			case "LoadFile":
				loadFile();
				break;
			case "SaveFile":
				saveFile();
				break;
			default:
				break;
		}
	}

	/**
	 * Selects the next match after the caret, wrapping round to the start. The match ignores case.
	 */
	private void find(boolean ask)
	{
		if (ask)
		{
			String input = askFind(this.owner, this.messages, this.lastFind);
			if (input == null)
			{
				return;
			}
			this.lastFind = input;
		}

		String text = this.textArea.getText();
		// Starting at the selection end skips the match the previous find selected: in "abcABC"
		// with "abc", repeated finds select 0, then 3, then wrap back to 0.
		int index = indexOf(text, this.lastFind, this.textArea.getSelectionEnd());
		if (index < 0)
		{
			// The second pass from the start can find the same match again when it is the only
			// one.
			index = indexOf(text, this.lastFind, 0);
		}
		if (index < 0)
		{
			notFound(this.owner, this.messages, this.lastFind);
			return;
		}
		this.textArea.requestFocusInWindow();
		this.textArea.select(index, index + this.lastFind.length());
	}

	private static int indexOf(String text, String what, int from)
	{
		// The bound is the last index where what still fits, so a from past it returns -1 at once;
		// true makes regionMatches ignore case.
		for (int i = from; i <= text.length() - what.length(); i++)
		{
			if (text.regionMatches(true, i, what, 0, what.length()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The find prompt, also used by the hex and tree viewers: returns the text to find, or null
	 * when the user cancels or enters nothing.
	 */
	public static String askFind(Component owner, ResourceBundle messages, String last)
	{
		DebugLog.log("");
		Object input = JOptionPane.showInputDialog(owner, messages.getString("lbl.findwhat"),
				messages.getString("menu.find"), JOptionPane.QUESTION_MESSAGE, null, null, last);
		// Cancel yields null from the dialog and an empty entry is turned into null too, so
		// callers need only test for null.
		return input == null || input.toString().isEmpty() ? null : input.toString();
	}

	public static void notFound(Component owner, ResourceBundle messages, String what)
	{
		DebugLog.log("");
		JOptionPane.showMessageDialog(owner, MessageFormat.format(messages.getString("popup.textnotfound"), what),
				messages.getString("menu.find"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Replaces every match (ignoring case), from the last to the first so the offsets stay valid.
	 */
	private void replace()
	{
		JTextField findField = new JTextField(this.lastFind, 25);
		JTextField replaceField = new JTextField(25);
		JPanel form = new JPanel(new GridLayout(4, 1, 0, 2));
		form.add(new JLabel(this.messages.getString("lbl.findwhat")));
		form.add(findField);
		form.add(new JLabel(this.messages.getString("lbl.replacewith")));
		form.add(replaceField);
		// Cancel, closing the dialog or an empty search text ends here, before lastFind changes.
		if (JOptionPane.showConfirmDialog(this.owner, form, this.messages.getString("menu.replace"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
				|| findField.getText().isEmpty())
		{
			return;
		}
		this.lastFind = findField.getText();

		String text = this.textArea.getText();
		int index = indexOf(text, this.lastFind, 0);
		if (index < 0)
		{
			notFound(this.owner, this.messages, this.lastFind);
			return;
		}
		List<Integer> hits = new ArrayList<>();
		// Each search resumes after the end of the previous hit, so hits never overlap: "aaaa"
		// with "aa" gives 0 and 2, not 0, 1 and 2.
		while (index >= 0)
		{
			hits.add(Integer.valueOf(index));
			index = indexOf(text, this.lastFind, index + this.lastFind.length());
		}
		// The replacements are undone as one edit.
		UndoManager undo = this.textArea.getUndoManager();
		CompoundEdit group = new CompoundEdit();
		UndoableEditListener collector = ev -> group.addEdit(ev.getEdit());
		// While replacing, the undo manager is detached and the collector puts each edit into the
		// group instead. The manager is attached again before the group is ended and added, so it
		// gains one entry for all replacements.
		this.textArea.getDocument().removeUndoableEditListener(undo);
		this.textArea.getDocument().addUndoableEditListener(collector);
		// Replacing "ab" by "xyz" at 0 and 5 changes 5 first; changing 0 first would shift the
		// second hit to 6.
		for (int i = hits.size() - 1; i >= 0; i--)
		{
			int start = hits.get(i).intValue();
			this.textArea.replaceRange(replaceField.getText(), start, start + this.lastFind.length());
		}
		this.textArea.getDocument().removeUndoableEditListener(collector);
		this.textArea.getDocument().addUndoableEditListener(undo);
		group.end();
		undo.addEdit(group);
	}

	private JFileChooser createChooser()
	{
		// Until a file has been loaded or saved, the chooser starts in the user's home directory.
		return new JFileChooser(this.prefs.get(LAST_DIRECTORY_KEY, System.getProperty("user.home")));
	}

	/**
	 * The file is decoded with the platform default charset. Loading counts as a change.
	 */
	private void loadFile()
	{
		JFileChooser chooser = createChooser();
		if (chooser.showOpenDialog(this.owner) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		// Stored before reading, so the directory is remembered even when the read fails.
		this.prefs.put(LAST_DIRECTORY_KEY, file.getParent());
		try
		{
			// Without a charset the bytes are decoded with the platform default, as getBytes() in
			// saveFile encodes them.
			String text = new String(Files.readAllBytes(file.toPath()));
			// setText clears the undo history and the modified flag; the caret then goes to the
			// top, and the flag is set again so the loaded text counts as a change.
			this.textArea.setText(text);
			this.textArea.setCaretPosition(0);
			this.textArea.modified = true;
		}
		catch (IOException ex)
		{
			showError(ex);
		}
	}

	private void saveFile()
	{
		JFileChooser chooser = createChooser();
		if (chooser.showSaveDialog(this.owner) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		this.prefs.put(LAST_DIRECTORY_KEY, file.getParent());
		try
		{
			// Creates or overwrites the file with the text in the platform default charset; the
			// modified flag is left as it is.
			Files.write(file.toPath(), this.textArea.getText().getBytes());
		}
		catch (IOException ex)
		{
			showError(ex);
		}
	}

	private void showError(Exception ex)
	{
		// Failures of loading and saving alike end here as a dialog with the exception's message.
		JOptionPane.showMessageDialog(this.owner, ex.getLocalizedMessage(), this.messages.getString("popup.error"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Row header that shows the number of each line beside its first visual row.
	 */
	private static class LineNumberGutter extends JComponent
	{
		private final JTextArea area;

		LineNumberGutter(JTextArea area)
		{
			this.area = area;
			setFont(area.getFont());
			setForeground(Color.GRAY);
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
			// A change to the text or to the area's size can change the line count and the row
			// heights, so each one lays out and repaints the gutter again.
			area.getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update();
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
					update();
				}
			});
			area.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent e)
				{
					update();
				}
			});
		}

		private void update()
		{
			revalidate();
			repaint();
		}

		@Override
		public Dimension getPreferredSize()
		{
			int lines = this.area.getDocument().getDefaultRootElement().getElementCount();
			// The width is that of the line count's digits, but never less than that of "99": 5
			// lines reserve two digits, 1234 lines four.
			int width = getFontMetrics(getFont()).stringWidth(String.valueOf(Math.max(lines, 99)));
			// The gutter is as tall as the text area, so it scrolls in step with it.
			return new Dimension(width + getInsets().left + getInsets().right, this.area.getPreferredSize().height);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Rectangle clip = g.getClipBounds();
			FontMetrics fm = g.getFontMetrics(getFont());
			g.setFont(getFont());
			g.setColor(getForeground());
			Element root = this.area.getDocument().getDefaultRootElement();
			// Drawing starts at the line at the top of the clip, so a repaint covers only the rows
			// that need it, not the whole document.
			int line = root.getElementIndex(this.area.viewToModel2D(new Point(0, clip.y)));
			int right = getWidth() - getInsets().right;
			try
			{
				for (; line < root.getElementCount(); line++)
				{
					// Null until the text area has been laid out.
					Rectangle2D r = this.area.modelToView2D(root.getElement(line).getStartOffset());
					// Drawing also stops at the first line that begins below the clip.
					if (r == null || r.getY() > clip.y + clip.height)
					{
						break;
					}
					String number = String.valueOf(line + 1);
					// Numbers are right-aligned against the inner edge, with the baseline at the
					// line's top plus the font ascent.
					g.drawString(number, right - fm.stringWidth(number), (int) r.getY() + fm.getAscent());
				}
			}
			catch (BadLocationException ex)
			{
				// Only logged; the numbers drawn so far stay on screen.
				DebugLog.log(ex.getMessage());
			}
		}
	}
}
