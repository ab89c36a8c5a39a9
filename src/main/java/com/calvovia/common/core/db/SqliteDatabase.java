/*
 * Keeps user-defined record layouts in a SQLite file. open() makes sure the directory, the file
 * and both tables exist. The read methods turn rows of Formats and Fields back into
 * DelimitedFormat, FixedWidthFormat and FieldDescriptor objects. The save and delete methods
 * change a format and its fields in one transaction. All methods share the single connection
 * field, so open() must run first, and after close() the read methods return empty lists. CSV and
 * FIX share one row shape and one reader, and fields link to their format through FormatId and
 * keep their order through Position.
 */
package com.calvovia.common.core.db;

import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.ui.formats.definitions.DelimitedFormat;
import com.calvovia.common.ui.formats.definitions.FixedWidthFormat;
import com.calvovia.common.util.column.FieldDescriptor;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The user-formats store: the SQLite file UserFormatsDB.db in the settings directory. It holds
 * the user's CSV, FIX and fixed-width record layouts (table Formats, one family per layout) and
 * their ordered field lists (table Fields). A format is looked up by its id or by its name.
 */
public class SqliteDatabase
{
	public static final String DB_NAME = "UserFormatsDB";
	public static final String DB_FILE_NAME = DB_NAME + ".db";

	/**
	 * These values are written to and matched against the Family column. The UNIQUE (Family, Name)
	 * constraint makes a name unique only within its family, so saving a second same-named format
	 * in one family fails with an SQLException.
	 */
	public static final String FAMILY_CSV = "CSV";
	public static final String FAMILY_FIX = "FIX";
	public static final String FAMILY_FIXED_WIDTH = "FixedWidth";

	private final String directory;
	/**
	 * Null until open() succeeds and again after close(); the read methods check it and return an
	 * empty list while it is null.
	 */
	private Connection connection = null;

	/**
	 * @throws ClassNotFoundException if the SQLite JDBC driver is not on the class path
	 */
	public SqliteDatabase(String settingsDir) throws ClassNotFoundException
	{
		DebugLog.log(settingsDir);
		// Loading the driver class registers it with DriverManager, so the jdbc:sqlite: URL in
		// open() resolves; a missing driver shows up here rather than at open time.
		Class.forName("org.sqlite.JDBC");
		this.directory = settingsDir;
	}

	/**
	 * Opens the database, creating the directory, the file and the tables when they are missing.
	 * Returns false when the settings directory cannot be created.
	 */
	public boolean open() throws SQLException
	{
		DebugLog.log("");
		File dir = new File(directory);
		// An existing directory skips mkdirs, which also creates missing parents; false from it
		// means the directory still cannot be used.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			DebugLog.log("Cannot create directory " + directory);
			return false;
		}
		connection = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, DB_FILE_NAME).getPath());
		try (Statement statement = connection.createStatement())
		{
			// IF NOT EXISTS makes both statements no-ops on an existing file, so open() keeps the
			// data saved earlier. The byte columns hold values from 0 to 255, as written by
			// setFormatValues.
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS Formats ("
					+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " Family TEXT NOT NULL,"
					+ " Name TEXT NOT NULL,"
					+ " MatchPattern TEXT,"
					+ " RemoveFirstRow INTEGER NOT NULL DEFAULT 0,"
					+ " FieldDelimiter INTEGER NOT NULL DEFAULT 44,"
					+ " RecordSeparator INTEGER NOT NULL DEFAULT 10,"
					+ " Qualifier INTEGER NOT NULL DEFAULT 0,"
					+ " UNIQUE (Family, Name))");
			// Fields has no key of its own; saveFormat and deleteFormat always replace or remove a
			// format's rows as a whole by FormatId.
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS Fields ("
					+ " FormatId INTEGER NOT NULL,"
					+ " Position INTEGER NOT NULL,"
					+ " Name TEXT NOT NULL,"
					+ " Length INTEGER NOT NULL DEFAULT 0)");
		}
		return true;
	}

	public void close()
	{
		DebugLog.log("");
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
		}
		// Cleared even when closing fails, so the read methods return empty lists from then on.
		connection = null;
	}

	public ArrayList<DelimitedFormat> getCsvFormats()
	{
		DebugLog.log("");
		return getDelimitedFormats(FAMILY_CSV);
	}

	public ArrayList<DelimitedFormat> getFixFormats()
	{
		DebugLog.log("");
		return getDelimitedFormats(FAMILY_FIX);
	}

	public ArrayList<FixedWidthFormat> getFixedWidthFormats()
	{
		DebugLog.log("");
		ArrayList<FixedWidthFormat> list = new ArrayList<FixedWidthFormat>();
		if (connection == null)
			return list;
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT Id, Name, MatchPattern, RemoveFirstRow FROM Formats WHERE Family = ? ORDER BY Name"))
		{
			ps.setString(1, FAMILY_FIXED_WIDTH);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// The integer Id is read as text, the form in which ids are passed around
					// here; any non-zero RemoveFirstRow counts as true.
					list.add(new FixedWidthFormat(rs.getString("Id"), rs.getString("Name"), rs.getString("MatchPattern"),
							rs.getInt("RemoveFirstRow") != 0));
				}
			}
		}
		catch (SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
		}
		return list;
	}

	/** The fields of the CSV format with this id or name, in column order. */
	public ArrayList<FieldDescriptor> getCsvFields(String idOrName)
	{
		DebugLog.log(idOrName);
		return getFields(FAMILY_CSV, idOrName);
	}

	public ArrayList<FieldDescriptor> getFixFields(String idOrName)
	{
		DebugLog.log(idOrName);
		return getFields(FAMILY_FIX, idOrName);
	}

	/** The columns of the fixed-width format, with offsets following one another from 0. */
	public ArrayList<FieldDescriptor> getFixedWidthFields(String idOrName)
	{
		DebugLog.log(idOrName);
		return getFields(FAMILY_FIXED_WIDTH, idOrName);
	}

	/** Stores a new CSV format (id null) or replaces a stored one; returns its id. */
	public String saveCsvFormat(DelimitedFormat format, List<FieldDescriptor> fields) throws SQLException
	{
		DebugLog.log(format.getName());
		return saveFormat(FAMILY_CSV, format.getId(), format.getName(), format.getMatchPattern(), format.isRemoveFirstRow(),
				format.getFieldDelimiter(), format.getRecordSeparator(), format.getQualifier(), fields);
	}

	public String saveFixFormat(DelimitedFormat format, List<FieldDescriptor> fields) throws SQLException
	{
		DebugLog.log(format.getName());
		return saveFormat(FAMILY_FIX, format.getId(), format.getName(), format.getMatchPattern(), format.isRemoveFirstRow(),
				format.getFieldDelimiter(), format.getRecordSeparator(), format.getQualifier(), fields);
	}

	public String saveFixedWidthFormat(FixedWidthFormat format, List<FieldDescriptor> fields) throws SQLException
	{
		DebugLog.log(format.getName());
		// Fixed-width layouts have no delimiters, so constants fill the delimiter columns, which
		// are NOT NULL.
		return saveFormat(FAMILY_FIXED_WIDTH, format.getId(), format.getName(), format.getMatchPattern(), format.isRemoveFirstRow(),
				(byte) 0, (byte) '\n', (byte) 0, fields);
	}

	/** Deletes the format with this id and its fields. */
	public void deleteFormat(String id) throws SQLException
	{
		DebugLog.log(id);
		// Both deletes share one transaction: a failure in either rolls back both before the
		// exception is rethrown, so fields never outlive their format or the reverse.
		connection.setAutoCommit(false);
		try (PreparedStatement fieldsPs = connection.prepareStatement("DELETE FROM Fields WHERE FormatId = ?");
				PreparedStatement formatPs = connection.prepareStatement("DELETE FROM Formats WHERE Id = ?"))
		{
			fieldsPs.setString(1, id);
			fieldsPs.executeUpdate();
			formatPs.setString(1, id);
			formatPs.executeUpdate();
			connection.commit();
		}
		catch (SQLException e)
		{
			connection.rollback();
			throw e;
		}
		finally
		{
			connection.setAutoCommit(true);
		}
	}

	private ArrayList<DelimitedFormat> getDelimitedFormats(String family)
	{
		ArrayList<DelimitedFormat> list = new ArrayList<DelimitedFormat>();
		if (connection == null)
			return list;
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT Id, Name, MatchPattern, RemoveFirstRow, FieldDelimiter, RecordSeparator, Qualifier"
						+ " FROM Formats WHERE Family = ? ORDER BY Name"))
		{
			ps.setString(1, family);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// Narrowing to byte undoes the & 0xFF in setFormatValues: a stored 200 becomes
					// (byte) -56, the byte that was saved.
					list.add(new DelimitedFormat(rs.getString("Id"), rs.getString("Name"), rs.getString("MatchPattern"),
							rs.getInt("RemoveFirstRow") != 0, (byte) rs.getInt("FieldDelimiter"),
							(byte) rs.getInt("RecordSeparator"), (byte) rs.getInt("Qualifier")));
				}
			}
		}
		catch (SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
		}
		return list;
	}

	private ArrayList<FieldDescriptor> getFields(String family, String idOrName)
	{
		ArrayList<FieldDescriptor> list = new ArrayList<FieldDescriptor>();
		if (connection == null)
			return list;
		// An id match wins over a name match, should one format's name be another one's id.
		String sql = "SELECT Name, Length FROM Fields WHERE FormatId ="
				+ " (SELECT Id FROM Formats WHERE Family = ? AND (CAST(Id AS TEXT) = ? OR Name = ?)"
				+ " ORDER BY CAST(Id AS TEXT) = ? DESC LIMIT 1)"
				+ " ORDER BY Position";
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			ps.setString(1, family);
			ps.setString(2, idOrName);
			ps.setString(3, idOrName);
			ps.setString(4, idOrName);
			try (ResultSet rs = ps.executeQuery())
			{
				// Offsets are not stored but summed from the preceding lengths in Position order:
				// lengths 3, 5 and 2 give offsets 0, 3 and 8.
				int offset = 0;
				while (rs.next())
				{
					int length = rs.getInt("Length");
					list.add(new FieldDescriptor(rs.getString("Name"), offset, length));
					offset += length;
				}
			}
		}
		catch (SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
		}
		return list;
	}

	private String saveFormat(String family, String id, String name, String matchPattern, boolean removeFirstRow,
			byte fieldDelimiter, byte recordSeparator, byte qualifier, List<FieldDescriptor> fields) throws SQLException
	{
		connection.setAutoCommit(false);
		try
		{
			// A null id means a new format. last_insert_rowid() reports the last insert on this
			// connection, so it has to run before the field inserts below.
			if (id == null)
			{
				try (PreparedStatement ps = connection.prepareStatement("INSERT INTO Formats"
						+ " (Family, Name, MatchPattern, RemoveFirstRow, FieldDelimiter, RecordSeparator, Qualifier)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?)");
						Statement statement = connection.createStatement())
				{
					ps.setString(1, family);
					setFormatValues(ps, 2, name, matchPattern, removeFirstRow, fieldDelimiter, recordSeparator, qualifier);
					ps.executeUpdate();
					try (ResultSet rs = statement.executeQuery("SELECT last_insert_rowid()"))
					{
						rs.next();
						id = rs.getString(1);
					}
				}
			}
			else
			{
				// The update matches by id alone and leaves Family unchanged; the old fields are
				// deleted so the inserts below write the complete new list.
				try (PreparedStatement ps = connection.prepareStatement("UPDATE Formats SET Name = ?, MatchPattern = ?,"
						+ " RemoveFirstRow = ?, FieldDelimiter = ?, RecordSeparator = ?, Qualifier = ? WHERE Id = ?");
						PreparedStatement deletePs = connection.prepareStatement("DELETE FROM Fields WHERE FormatId = ?"))
				{
					setFormatValues(ps, 1, name, matchPattern, removeFirstRow, fieldDelimiter, recordSeparator, qualifier);
					ps.setString(7, id);
					ps.executeUpdate();
					deletePs.setString(1, id);
					deletePs.executeUpdate();
				}
			}
			// Position is the index in the given list, the order getFields sorts by; an empty list
			// leaves the format without fields.
			try (PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO Fields (FormatId, Position, Name, Length) VALUES (?, ?, ?, ?)"))
			{
				for (int i = 0; i < fields.size(); i++)
				{
					ps.setString(1, id);
					ps.setInt(2, i);
					ps.setString(3, fields.get(i).getName());
					ps.setInt(4, fields.get(i).getLength());
					ps.executeUpdate();
				}
			}
			// Commits the format row and all field rows together. Any SQLException above rolls
			// them all back, including a newly inserted format, and reaches the caller.
			connection.commit();
			return id;
		}
		catch (SQLException e)
		{
			connection.rollback();
			throw e;
		}
		finally
		{
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Fills six consecutive parameters from first, so the INSERT (from 2, after Family) and the
	 * UPDATE (from 1, Id at 7) share one order. & 0xFF stores each byte unsigned: (byte) 0xC8,
	 * held by Java as -56, is written as 200.
	 */
	private static void setFormatValues(PreparedStatement ps, int first, String name, String matchPattern, boolean removeFirstRow,
			byte fieldDelimiter, byte recordSeparator, byte qualifier) throws SQLException
	{
		ps.setString(first, name);
		ps.setString(first + 1, matchPattern);
		ps.setInt(first + 2, removeFirstRow ? 1 : 0);
		ps.setInt(first + 3, fieldDelimiter & 0xFF);
		ps.setInt(first + 4, recordSeparator & 0xFF);
		ps.setInt(first + 5, qualifier & 0xFF);
	}
}
