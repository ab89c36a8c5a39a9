package com.calvovia.common.ui.viewers.structured;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.util.column.FieldDescriptor;
import com.calvovia.mmes.TestSupport;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The delimited and fixed-width viewers of the message dialog split a known record the way the
 * formats say.
 */
class RecordViewersTest
{
	@BeforeAll
	static void environment() throws Exception
	{
		TestSupport.freshEnvironment();
	}

	private static JTable table(Component panel)
	{
		return TestSupport.find(panel, JTable.class, t -> true);
	}

	private static String cell(JTable table, int row, int column)
	{
		return String.valueOf(table.getModel().getValueAt(row, column));
	}

	@Test
	void delimitedFormatSplitsFieldsAndHonoursTheQualifierAndHeaderRow() throws Exception
	{
		TestSupport.onEdt(() -> {
			CsvPanel panel = new CsvPanel("id,name,note\n7,\"Smith, J\",ok\n8,Lee,\n", null, null);
			panel.applyDefaultFormat(true, (byte) ',', (byte) '"');
			JTable table = table(panel);
			assertEquals("name", table.getColumnName(1));
			assertEquals(2, table.getRowCount());
			assertEquals("Smith, J", cell(table, 0, 1));
			assertEquals("Lee", cell(table, 1, 1));

			DelimitedFormat fix = new DelimitedFormat(null, "fix", null, false, (byte) 1, (byte) '\n', (byte) 0);
			CsvPanel fixPanel = new CsvPanel("8=FIX.4.2\u000135=D\n", null, null);
			fixPanel.applyFormat(false, fix, List.of(new FieldDescriptor("tag8"), new FieldDescriptor("tag35")));
			JTable fixTable = table(fixPanel);
			assertEquals("tag35", fixTable.getColumnName(1));
			assertEquals("35=D", cell(fixTable, 0, 1));
		});
	}

	@Test
	void fixedWidthFormatSlicesEachLineByOffsetAndLength() throws Exception
	{
		TestSupport.onEdt(() -> {
			TablePanel panel = new TablePanel("HDR  line\nAB12345XYZ\nCD6789\n".getBytes(), null, null);
			FixedWidthFormat format = new FixedWidthFormat(null, "orders", null, true);
			panel.applyFormat(true, format, List.of(new FieldDescriptor("code", 0, 2), new FieldDescriptor("qty", 2, 5),
					new FieldDescriptor("rest", 7, 3)));
			JTable table = table(panel);
			assertEquals(2, table.getRowCount());
			assertEquals("qty", table.getColumnName(1));
			assertEquals("12345", cell(table, 0, 1).trim());
			assertEquals("XYZ", cell(table, 0, 2).trim());
			assertEquals("6789", cell(table, 1, 1).trim());
			assertEquals("", cell(table, 1, 2).trim());
		});
	}
}
