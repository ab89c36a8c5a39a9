/*
 * Saves one delimited and one fixed-width format through a SqliteDatabase, closes it, reads both
 * back through a second instance on the same settings directory, and deletes the delimited one by
 * its id. The fresh environment makes the saved formats the first and only entries, so index 0
 * finds them.
 */
package com.calvovia.common.core.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.util.column.FieldDescriptor;
import com.calvovia.mmes.TestSupport;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The user-formats store in the settings directory keeps a format and its fields across a restart.
 */
class SqliteDatabaseTest
{
	static String settingsDir;

	@BeforeAll
	static void environment() throws Exception
	{
		TestSupport.freshEnvironment();
		settingsDir = Files.createDirectories(TestSupport.settingsDirectory()).toString();
	}

	@Test
	void formatsSurviveARestartAndAreDeletedById() throws Exception
	{
		SqliteDatabase db = new SqliteDatabase(settingsDir);
		assertTrue(db.open());
		// A null id leaves the id to the store; saveCsvFormat returns it for the delete at the
		// end.
		String csvId = db.saveCsvFormat(new DelimitedFormat(null, "orders", "orders/*", true, (byte) ';', (byte) '\n', (byte) '"'),
				List.of(new FieldDescriptor("id"), new FieldDescriptor("amount")));
		db.saveFixedWidthFormat(new FixedWidthFormat(null, "legacy", null, false), List.of(new FieldDescriptor("code", 0, 4)));
		db.close();

		// A second instance shows the data came back from the directory, not from the first
		// object.
		SqliteDatabase again = new SqliteDatabase(settingsDir);
		assertTrue(again.open());
		DelimitedFormat csv = again.getCsvFormats().get(0);
		assertEquals("orders", csv.getName());
		assertEquals("orders/*", csv.getMatchPattern());
		assertEquals(';', csv.getFieldDelimiter());
		assertEquals("amount", again.getCsvFields(csv.getId()).get(1).getName());
		// Fields are found both by the format's id and by its name.
		assertEquals("amount", again.getCsvFields("orders").get(1).getName());
		assertEquals(4, again.getFixedWidthFields(again.getFixedWidthFormats().get(0).getId()).get(0).getLength());
		assertEquals(0, again.getFixFormats().size());

		// Deleting by the delimited id must leave the fixed-width format in place.
		again.deleteFormat(csvId);
		assertEquals(0, again.getCsvFormats().size());
		assertEquals(1, again.getFixedWidthFormats().size());
		again.close();
	}
}
