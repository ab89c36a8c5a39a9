/*
 * Lets the user pick a file and shows it next to the held message text in a dialog table, one row
 * per aligned pair of lines, with differing rows tinted. actionPerformed reads the file, split
 * breaks both texts into lines, diff aligns them through a longest-common-subsequence table, and
 * showDifferences counts the differing rows, builds the table and scrolls to the first of them. A
 * read failure shows an error popup and ends the action before any comparison.
 */
package com.calvovia.tools.compare;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Asks for a file and shows the message text and the file side by side, line by line, with the
 * lines that differ highlighted. The lines are matched by a longest-common-subsequence diff.
 */
public class FileCompareAction implements ActionListener
{
	/**
	 * Background of unselected rows that differs reports as changed.
	 */
	private static final Color DIFF_COLOR = new Color(255, 215, 215);

	/**
	 * Read when the action fires, not when it is built, so the comparison uses the buffer's
	 * content at that moment.
	 */
	private final StringBuffer messageText;
	private final ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");

	public FileCompareAction(StringBuffer messageText)
	{
		DebugLog.log("");
		this.messageText = messageText;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DebugLog.log("actionCmd=" + e.getActionCommand());
		// Stays null when the event source is not a component; the chooser, error popup and result
		// dialog then have no owner window.
		Window owner = null;
		if (e.getSource() instanceof Component)
		{
			owner = SwingUtilities.getWindowAncestor((Component) e.getSource());
		}

		JFileChooser chooser = new JFileChooser();
		// Cancelling or closing the chooser ends the action with nothing shown.
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();

		String fileText;
		try
		{
			// Decoded with the platform default charset, like the message payloads.
			fileText = new String(Files.readAllBytes(file.toPath()));
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(owner, ex.getLocalizedMessage(),
					this.messages.getString("popup.error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		showDifferences(owner, file.getName(), diff(split(this.messageText.toString()), split(fileText)));
	}

	private static String[] split(String text)
	{
		// Accepts CRLF, CR and LF line ends alike. String.split drops trailing empty strings, so a
		// final line break adds no row, and an empty text still gives one empty line.
		return text.split("\r\n|\r|\n");
	}

	/**
	 * Returns the aligned rows: {message line or null, file line or null}. Equal lines share a row;
	 * the lines between two equal ones are paired up in order.
	 */
	private static List<String[]> diff(String[] left, String[] right)
	{
		int n = left.length;
		int m = right.length;
		// lcs[i][j] is the length of the common subsequence of left[i..] and right[j..].
		int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--)
		{
			for (int j = m - 1; j >= 0; j--)
			{
				// Filled from the ends backwards, so each cell needs only cells already computed
				// below and to the right of it.
				lcs[i][j] = left[i].equals(right[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
			}
		}

		List<String[]> rows = new ArrayList<>();
		List<String> onlyLeft = new ArrayList<>();
		List<String> onlyRight = new ArrayList<>();
		int i = 0;
		int j = 0;
		// Walks both arrays once. Example: left {a,b,c}, right {a,x,c}: a matches a and makes a
		// row; at b and x both skips keep a common length of 1, the tie sends x to onlyRight, then
		// b goes to onlyLeft because skipping c would leave 0; c matches c, so flush first pairs
		// (b,x) and the result is three rows, one differing.
		while (i < n || j < m)
		{
			if (i < n && j < m && left[i].equals(right[j]))
			{
				flush(rows, onlyLeft, onlyRight);
				rows.add(new String[] { left[i++], right[j++] });
			}
			else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j]))
			{
				onlyRight.add(right[j++]);
			}
			else
			{
				onlyLeft.add(left[i++]);
			}
		}
		// Pairs the lines left over after the last match.
		flush(rows, onlyLeft, onlyRight);
		return rows;
	}

	private static void flush(List<String[]> rows, List<String> onlyLeft, List<String> onlyRight)
	{
		// A gap of unequal length is padded with null on the shorter side, e.g. two message lines
		// against one file line give (l1,f1) and (l2,null).
		for (int k = 0; k < Math.max(onlyLeft.size(), onlyRight.size()); k++)
		{
			rows.add(new String[] { k < onlyLeft.size() ? onlyLeft.get(k) : null, k < onlyRight.size() ? onlyRight.get(k) : null });
		}
		onlyLeft.clear();
		onlyRight.clear();
	}

	private static boolean differs(String[] row)
	{
		// A null message cell always differs; a null file cell differs because equals(null) is
		// false.
		return row[0] == null || !row[0].equals(row[1]);
	}

	private void showDifferences(Window owner, String fileName, List<String[]> rows)
	{
		String[] columns = { this.messages.getString("dialog.messagetext"), fileName };
		int differences = 0;
		int firstDifference = -1;
		for (int k = 0; k < rows.size(); k++)
		{
			if (differs(rows.get(k)))
			{
				differences++;
				if (firstDifference < 0)
				{
					firstDifference = k;
				}
			}
		}

		JTable table = new JTable(new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return rows.size();
			}

			@Override
			public int getColumnCount()
			{
				return 2;
			}

			@Override
			public String getColumnName(int column)
			{
				return columns[column];
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				return rows.get(row)[column];
			}
		});
		table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + 2);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
			{
				super.getTableCellRendererComponent(t, value, selected, focus, row, column);
				if (!selected)
				{
					// Selected rows keep the selection colour; others are tinted or reset to the
					// table background, since one renderer component is reused for every cell.
					setBackground(differs(rows.get(row)) ? DIFF_COLOR : t.getBackground());
				}
				return this;
			}
		});

		// Counts differing rows, so a changed line paired with its replacement counts once.
		JLabel summary = new JLabel(differences == 0 ? this.messages.getString("lbl.comparesame")
				: MessageFormat.format(this.messages.getString("lbl.comparedifferences"), Integer.valueOf(differences)));
		summary.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JDialog dialog = new JDialog(owner, this.messages.getString("dialog.comparetitle"));
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		dialog.getContentPane().add(summary, BorderLayout.SOUTH);
		dialog.setSize(900, 600);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		if (firstDifference >= 0)
		{
			// This JDialog constructor makes a modeless dialog, so setVisible returns at once and
			// the scroll to the first differing row then applies to the shown table.
			table.scrollRectToVisible(table.getCellRect(firstDifference, 0, true));
		}
	}
}
