/*
 * Exercises the broker database on a fresh settings directory, with one BrokerDatabase created,
 * upgraded and opened before all tests and shared by every test. Rows that one test adds stay for
 * the others, so each test works with its own group and broker names. The tests check the default
 * group, the add, rename, move and delete cycle of groups and profiles, and that a stored password
 * is not held as plain text in the file yet reads back through a second instance.
 */
package com.calvovia.mmes.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvovia.mmes.TestSupport;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.model.LabeledCount;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The broker database on a fresh settings directory, as the program creates and uses it.
 */
class BrokerDatabaseTest
{
	static BrokerDatabase database;

	@BeforeAll
	static void create() throws Exception
	{
		// The environment is reset before the database is created, so the file lands in the fresh
		// settings directory that the first test checks for.
		TestSupport.freshEnvironment();
		database = new BrokerDatabase();
		database.createDatabase();
		database.upgradeSchema();
		database.openDatabase();
	}

	private static String[] groupNames()
	{
		// Each LabeledCount is turned into its toString text, and the tests compare that text with
		// group names such as "default".
		return Arrays.stream(database.getGroups()).map(LabeledCount::toString).toArray(String[]::new);
	}

	@Test
	void freshDatabaseHoldsTheDefaultGroup()
	{
		assertTrue(TestSupport.settingsDirectory().resolve(BrokerDatabase.DB_FILE_NAME).toFile().isFile());
		assertTrue(Arrays.asList(groupNames()).contains("default"));
		// The value -1 is what getGroupId gives for a name with no group, as the next line checks.
		assertNotEquals(-1, database.getGroupId("default"));
		assertEquals(-1, database.getGroupId("nowhere"));
	}

	@Test
	void groupAndProfileAreAddedRenamedMovedAndDeleted()
	{
		database.insertGroup("plant");
		database.insertGroup("office");
		BrokerProfile profile = new BrokerProfile();
		profile.name = "line1";
		profile.host = "127.0.0.1";
		assertTrue(database.insertBroker(profile, "plant"));
		assertEquals(1, database.countBrokersInGroup("plant"));

		// After the rename the old name no longer resolves, and the broker count follows the group
		// to its new name.
		assertTrue(database.renameGroup("plant", "factory"));
		assertEquals(-1, database.getGroupId("plant"));
		assertEquals(1, database.countBrokersInGroup("factory"));

		BrokerProfile stored = database.getBrokerByName("line1");
		// renamed changes the stored profile in place, so renameBroker gets the old name plus a
		// profile that carries the new one.
		assertTrue(database.renameBroker("line1", renamed(stored, "line2")));
		assertNull(database.getBrokerByName("line1"));
		assertEquals("127.0.0.1", database.getBrokerByName("line2").host);

		assertTrue(database.moveBrokerToGroup(database.getBrokerByName("line2"), "factory", "office"));
		assertEquals(0, database.countBrokersInGroup("factory"));
		assertEquals(1, database.countBrokersInGroup("office"));

		// The broker is deleted first so that the group is empty when it is deleted.
		assertTrue(database.deleteBroker(database.getBrokerByName("line2")));
		assertEquals(0, database.countBrokersInGroup("office"));
		assertTrue(database.deleteGroup("office"));
		assertFalse(Arrays.asList(groupNames()).contains("office"));
	}

	/**
	 * Returns the same object it was given, with only its name changed.
	 */
	private static BrokerProfile renamed(BrokerProfile profile, String name)
	{
		profile.name = name;
		return profile;
	}

	@Test
	void brokerPasswordIsStoredEncryptedAndReadBack() throws Exception
	{
		BrokerProfile profile = new BrokerProfile();
		profile.name = "secure";
		profile.host = "127.0.0.1";
		profile.userId = "operator";
		// The semicolon checks that such a character survives the encrypted round trip unchanged.
		profile.password = "s3cret;pass";
		assertTrue(database.insertBroker(profile, "default"));

		// The raw column is read through a separate JDBC connection on the same file, bypassing
		// BrokerDatabase, so the test sees what is actually stored.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + database.getDatabasePath());
			ResultSet rs = c.createStatement().executeQuery("select Password from Brokers where BrkrProfileName='secure'"))
		{
			assertTrue(rs.next());
			String column = rs.getString(1);
			assertFalse(column.contains("s3cret"));
			// The column must hold only hex digits; the second argument shows the column text if
			// the check fails.
			assertTrue(column.matches("[0-9a-fA-F]+"), column);
		}
		// A new instance that is only opened reads the row back from the file, so the plain
		// password cannot come from the first instance's memory.
		BrokerDatabase reopened = new BrokerDatabase();
		reopened.openDatabase();
		assertEquals("s3cret;pass", reopened.getBrokerByName("secure").password);
		assertEquals("operator", reopened.getBrokerByName("secure").userId);
		reopened.closeDatabase();
	}
}
