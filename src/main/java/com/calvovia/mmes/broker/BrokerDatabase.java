/*
 * Keeps broker profiles, broker groups, favorite topics and discovered topics in one SQLite file
 * in the settings directory, and reads and writes them through JDBC. Every query method uses the
 * one shared connection field, so openDatabase must run before them and closeDatabase after them;
 * createDatabase and upgradeSchema open and close that connection themselves. Brokers join groups
 * through BrokersInGroup, while Favorites and DiscoveredTopics refer to brokers by BrokerId, and
 * deleteBroker clears those rows before it removes the broker row. Most methods catch
 * SQLException, log it and return a default such as false, -1, null or an empty array instead of
 * throwing. Password columns hold hex text made by encryptPassword with a key built from
 * LicenseKeyStore.getKey() and keyMaterial, and each read method turns it back into plain text.
 */
package com.calvovia.mmes.broker;

import com.calvovia.common.crypto.BlockCipher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.common.crypto.PasswordCipher;
import com.calvovia.common.util.TextUtils;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.topic.TopicFilter;
import com.calvovia.model.LabeledCount;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * An instance holds at most one live connection at a time, and no method here synchronizes access
 * to it, so callers must not use one instance from several threads at once.
 */
public class BrokerDatabase {

	/**
	 * Base name of the database; DB_FILE_NAME appends the extension, giving BrokerInfo.db.
	 */
	public static final String DB_NAME = "BrokerInfo";
	public static final String DB_FILE_NAME = DB_NAME + ".db";
	/**
	 * Must equal the literal group name that createGroupsTable inserts, because getDefaultGroupId
	 * looks that row up by this value.
	 */
	public static final String DEFAULT_GROUP = "default";

	/**
	 * Stays null until openDatabase assigns it. closeDatabase closes it but keeps the reference,
	 * so the field alone cannot tell whether the connection is still open.
	 */
	private Connection connection = null;
	/**
	 * Built once in the constructor, so a later change to the settings directory does not move the
	 * database for this instance.
	 */
	private String jdbcUrl = null;
	/**
	 * Joined after the license key to form every cipher key, so changing it makes every stored
	 * secret unreadable.
	 */
	private String keyMaterial;

    /**
     * Constructor
     *
     * @throws ClassNotFoundException if the SQLite JDBC driver cannot be loaded.
     */
    public BrokerDatabase() throws ClassNotFoundException {
        DebugLog.log("");
		// The value set here goes into the key for every encryptPassword and decrypt call on this
		// instance.
		keyMaterial = "KEY_MATERIAL_PLACEHOLDER_32CHARS";

		// Loading the driver class lets DriverManager resolve jdbc:sqlite URLs later. A missing
		// driver fails here, in the constructor, and not on the first query.
		Class.forName("org.sqlite.JDBC");
		
		UiSettings settings = new UiSettings();
        String tempWorkDir = settings.getSettingsDirectory();
		// With a settings directory /home/u/app, this yields
		// jdbc:sqlite:/home/u/app/BrokerInfo.db. The system file separator keeps the path valid on
		// each platform.
		jdbcUrl = "jdbc:sqlite:" + tempWorkDir + System.getProperty("file.separator") + DB_FILE_NAME;
        DebugLog.log(jdbcUrl);
    }
    
    /**
     * Builds the path again from a fresh UiSettings rather than from jdbcUrl. It matches the file
     * in use only while the settings directory is unchanged.
     */
    public String getDatabasePath() {
		UiSettings settings = new UiSettings();
        return settings.getSettingsDirectory() + System.getProperty("file.separator") + DB_FILE_NAME;    	
    }
    
    /**
     * Builds the schema on a new file. Each create step catches its own SQLException, so a table
     * that already exists is logged and the other steps still run.
     */
    public void createDatabase() {
        DebugLog.log("");
		DebugLog.log("Creating new DB: " + jdbcUrl);

		UiSettings settings = new UiSettings();
        String tempWorkDir = settings.getSettingsDirectory();
        
        // SQLite creates the database file itself but not its missing parent directories, so the
        // directory has to exist before openDatabase runs.
        File temp = new File(tempWorkDir);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		
	    try {
	      if (openDatabase()) {
	    	  // The tables have no foreign keys, so this order is not enforced by the schema.
	    	  // Groups comes first only so that the seed row exists right away.
	    	  createGroupsTable();
	    	  createBrokersTable();
	    	  createBrokersInGroupTable();
	    	  createFavoritesTable();
	    	  createDiscoveredTopicsTable();
	      }
	      else {
	        DebugLog.log("Error: Failed to open database");
	      }
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	      // Runs on every path, so after createDatabase the shared connection is closed and other
	      // methods need a fresh openDatabase.
	      closeDatabase();
	    }
    }

    /**
     * Creates Groups and seeds it with the default group. The insert sits in the same try as
     * CREATE TABLE, so if the table already exists the seed is skipped and no duplicate name is
     * attempted.
     */
    private void createGroupsTable() {
        DebugLog.log("");
		Statement statement = null;
		ResultSet rs = null;
		
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30); // set timeout to 30 sec.
	      statement.executeUpdate("CREATE TABLE 'Groups' ("
	      		+ "    'Id'     INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
	      		+ "   'Name'   TEXT NOT NULL UNIQUE"
	      		+ ");");
	      // In a fresh AUTOINCREMENT table this first row gets Id 1, which is the same value
	      // getDefaultGroupId returns when it finds no row.
	      statement.executeUpdate("insert into Groups (Name) values ('default')");
	      
	      // Reads the table back only to log its contents, and the result changes nothing.
	      rs = statement.executeQuery("select * from Groups");
	      while (rs.next()) {
	        DebugLog.log("id = " + rs.getInt("id") + " : Name = " + rs.getString("name"));
	      }	      
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
				DebugLog.log("getCause()=" + e.getCause());
			}		
			
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
    }

    /**
     * BrkrProfileName is UNIQUE, which insertBroker and getBrokerByName rely on to find a row by
     * name. Each BOOLEAN column carries a CHECK for 0 or 1, and setBoolean stores values that fit
     * it.
     */
    private void createBrokersTable() {
        DebugLog.log("");
		Statement statement = null;
		
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30); // set timeout to 30 sec.
	      // insertBroker and updateBroker name their columns, so column order here does not affect
	      // them. upgradeSchema adds TimeZone to files that lack it.
	      statement.executeUpdate("CREATE TABLE 'Brokers' ("
	      		+ "    'Id'                      INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
	      		+ "   'BrkrProfileName'         TEXT NOT NULL UNIQUE,"
	      		+ "   'HostName'                TEXT NOT NULL,"
	      		+ "   'PortNumber'              INTEGER,"
	      		+ "   'BrkrVendorName'          TEXT,"
	      		+ "   'CleanSession'            BOOLEAN DEFAULT 1 CHECK (CleanSession IN (0,1)),"
	      		+ "   'MqttVersion'             INTEGER,"
	      		+ "   'ClientId'                TEXT NOT NULL,"
	      		+ "   'AppendNumToClientId'     BOOLEAN DEFAULT 1 CHECK (AppendNumToClientId IN (0,1)),"
	      		+ "   'Timeout'                 INTEGER,"
	      		+ "   'KeepAliveInterval'       INTEGER,"
	      		+ "   'UserID'                  TEXT,"
	      		+ "   'Password'                TEXT,"
	      		+ "   'PromptForPassword'       BOOLEAN DEFAULT 0 CHECK (PromptForPassword IN (0,1)),"
	      		+ "   'TimeZone'                TEXT,"
	      		+ "   'IconName'                TEXT,"
	      		+ "   'EnableSSL'               BOOLEAN DEFAULT 0 CHECK (EnableSSL IN (0,1)),"
      			+ "   'TypeOfSSL'               INTEGER,"
      			+ "   'Protocol'                TEXT,"
      			+ "   'PEMFormatted'            BOOLEAN DEFAULT 0 CHECK (PEMFormatted IN (0,1)),"
      			+ "   'CaCertificateFile'       TEXT,"
      			+ "   'PersonalCertificateFile' TEXT,"
      			+ "   'TrustedCertStore'        TEXT,"
      			+ "   'TrustedCertStorePwd'     TEXT,"
      			+ "   'PersonalCertStore'       TEXT,"
      			+ "   'PersonalCertStorePwd'    TEXT,"
      			+ "   'PersonalKeyPairPwd'      TEXT,"
      			+ "   'QosLWT'                  INTEGER,"
      			+ "   'RetainedLWT'             BOOLEAN DEFAULT 0 CHECK (RetainedLWT IN (0,1)),"
	      		+ "   'TopicStringLWT'          TEXT,"
	      		+ "   'MessageLWT'              TEXT"
	      		+ ");");
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
    }

    /**
     * BrokerId is the primary key, so each broker can be in at most one group. A second link
     * insert for the same BrokerId fails with a constraint error.
     */
    private void createBrokersInGroupTable() {
        DebugLog.log("");
		Statement statement = null;
		
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30); // set timeout to 30 sec.
	      statement.executeUpdate("CREATE TABLE 'BrokersInGroup' ("
		      		+ "    'BrokerId'  INTEGER NOT NULL PRIMARY KEY UNIQUE,"
		      		+ "   'GroupId'   INTEGER NOT NULL"
		      		+ ");");
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
    }

    /**
     * Nothing stops the same BrokerId and TopicString from appearing twice. Id is the sort key, so
     * getFavorites returns rows in insertion order.
     */
    private void createFavoritesTable() {
        DebugLog.log("");
		Statement statement = null;
		
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30); // set timeout to 30 sec.
	      statement.executeUpdate("CREATE TABLE 'Favorites' ("
		      		+ "    'Id'      INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
		      		+ "   'BrokerId'          INTEGER NOT NULL,"
		      		+ "   'QoS'               INTEGER NOT NULL,"
		      		+ "   'Retained'          BOOLEAN DEFAULT 0 CHECK (Retained IN (0,1)),"
		      		+ "   'TopicString'       TEXT NOT NULL"
		      		+ ");");
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
    }

    /**
     * Holds topics per broker with no uniqueness on TopicString, so addDiscoveredTopics can store
     * the same topic more than once.
     */
    private void createDiscoveredTopicsTable() {
        DebugLog.log("");
		Statement statement = null;
		
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30); // set timeout to 30 sec.
	      statement.executeUpdate("CREATE TABLE 'DiscoveredTopics' ("
		      		+ "    'Id'           INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
		      		+ "   'BrokerId'     INTEGER NOT NULL,"
		      		+ "   'TopicString'  TEXT NOT NULL"
		      		+ ");");
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
    }

    /**
     * Returns the Id of the DEFAULT_GROUP row, or 1 when there is none. Unlike most methods here
     * it passes SQLException to the caller instead of logging it.
     */
    private int getDefaultGroupId() throws SQLException {
        DebugLog.log("");
		int result = 1;
		Statement statement = null;
		ResultSet rs = null;
		
	    try {
			statement = connection.createStatement();
		    statement.setQueryTimeout(30); // set timeout to 30 sec.
		      
		    // The name is joined in from the constant, not from caller input, which is why a plain
		    // Statement is used here and not a bound parameter.
		    rs = statement.executeQuery("select * from Groups where Name='" + DEFAULT_GROUP + "'");
		    while (rs.next()) {
		        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
		        // Name is UNIQUE, so this runs at most once, and a later match would overwrite the
		        // earlier one.
		        result = rs.getInt("Id");
		    }
	    } finally {
			try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

			try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
    }
    
    /**
     * VACUUM rebuilds the whole database file to reclaim space, so its cost grows with file size.
     * Errors are only logged, so a failed vacuum never changes the caller's result.
     */
    private void optimizeTable() {
        DebugLog.log("handleOptimizingTable()");
		Statement statement = null;
	    
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      
	      statement.executeUpdate("VACUUM");
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } 
	    finally {
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
    }
    
    /**
     * Either returns true or throws SQLException, so a caller sees false only if it handles the
     * exception itself. Each call replaces the connection field without closing any connection it
     * held before.
     */
    public boolean openDatabase() throws SQLException {
        DebugLog.log("openDB()");
		boolean retValue = false;
		
		// SQLite creates the file if it does not exist, so opening a path that has never been
		// initialised gives an empty database with no tables.
		connection = DriverManager.getConnection(jdbcUrl);
		retValue = true;

		return retValue;
    }
    
    /**
     * Closing is skipped when openDatabase was never called, and a close failure is only logged.
     */
    public void closeDatabase() {
        DebugLog.log("closeDB()");
		
		try {
			if (connection != null) {
				connection.close();
			}			
		}
		catch (SQLException e) {
			DebugLog.log("Error: " + e.getMessage());
		}
	}
    
    /**
     * Lists each group as a LabeledCount made of its Name and Id, in the order SQLite returns
     * them, since the query has no ORDER BY.
     */
    public LabeledCount[] getGroups() {
    	DebugLog.log("");
		Statement statement = null;
		ResultSet rs = null;
		// Starts as a zero-length array, so callers get an empty array and not null when there are
		// no groups or the query fails.
		LabeledCount[] result = new LabeledCount[0];
		ArrayList<LabeledCount> list = new ArrayList<LabeledCount>();
		
	    try {
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30); // set timeout to 30 sec.
	      
	      rs = statement.executeQuery("select * from Groups");
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	        list.add(new LabeledCount(rs.getString("Name"), rs.getInt("Id")));
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    // Copies the collected rows into the array, so the returned array's length equals the
	    // number of groups read.
	    if (list.size() > 0) {
	    	result = new LabeledCount[list.size()];
	    	for (int i=0; i < list.size(); i++) {
	    		result[i] = list.get(i);
	    	}
	    }
	    
	    return result;
    }

	/**
	 * Returns the group's Id, or -1 when no group has that name or the query fails.
	 */
	public int getGroupId(String groupName) {
		DebugLog.log("");
		int result = -1;
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      // Name is UNIQUE, so at most one row matches and the loop sets result at most once.
	      statement = connection.prepareStatement("select * from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);
	      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	        result = rs.getInt("Id");
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}
	
	/**
	 * Adds a group and reads it back to return its name and its generated Id. It returns null when
	 * the insert fails, for example when the name already exists and breaks the UNIQUE constraint.
	 */
	public LabeledCount insertGroup(String groupName) {
		DebugLog.log("");
		LabeledCount result = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
	    try {
	      statement = connection.prepareStatement("insert into Groups (Name) values (?); ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);

	      statement.executeUpdate();

	      // The first statement is closed before the variable is reused, because the finally block
	      // only closes the statement the variable holds at the end.
	      statement.close();
	      statement = connection.prepareStatement("select * from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	        // The LabeledCount uses the stored name and the Id that AUTOINCREMENT assigned to the
	        // new row.
	        result = new LabeledCount(rs.getString("Name"), rs.getInt("Id"));
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
		return result;
	}

	/**
	 * Returns true whenever the delete runs, even if no group had that name. Only the Groups row
	 * is removed, so callers that want the group's brokers elsewhere must move them first, for
	 * example with moveBrokersToGroup.
	 */
	public boolean deleteGroup(String groupName) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
	    try {
	      statement = connection.prepareStatement("delete from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);
	      
	      statement.executeUpdate();
	      
	      result = true;
	      
	      // Vacuums only after a successful delete, since an SQLException jumps past this line.
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Returns true once the update runs, even if oldName matched no row. A newName that is already
	 * used fails the UNIQUE constraint and returns false.
	 */
	public boolean renameGroup(String oldName, String newName) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
	    try {
	      statement = connection.prepareStatement("update Groups set Name=? where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, newName);
	      statement.setString(2, oldName);
	      
	      statement.executeUpdate();
	      
	      result = true;
	      
	      statement.close();
	      // Reads the renamed row back only to log it, and the returned value does not depend on
	      // it.
	      statement = connection.prepareStatement("select * from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, newName);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	      }	  
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Resolves the group name to an Id, then loads every broker linked to that Id as a
	 * BrokerProfile with its secrets decrypted. An unknown name leaves groupId at -1, so the join
	 * then matches only links stored with GroupId -1.
	 */
	public ArrayList<BrokerProfile> getBrokersInGroup(String groupName) {
		DebugLog.log("");
		int groupId = -1;
		ArrayList<BrokerProfile> result = new ArrayList<BrokerProfile>();
		BrokerProfile brokerProfile = null;
		String decryptedPassword = "";
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      statement = connection.prepareStatement("select * from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);
	      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	        groupId = rs.getInt("Id");
	      }	  
	      
	      // The first result set and statement are closed here because both variables are reused
	      // for the join below.
	      try {
	    	  if (rs != null) {
					rs.close();
	    	  }			
	      }
		  catch (SQLException e) {
	    	  DebugLog.log("Error: " + e.getMessage());
	      }		

		  try {
			  if (statement != null) {
					statement.close();
			  }			
		  }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

	      // The select uses star across both tables, but BrokersInGroup has no Id column, so Id
	      // below always comes from Brokers.
	      statement = connection.prepareStatement("select * from Brokers JOIN BrokersInGroup ON Brokers.Id=BrokersInGroup.BrokerId where BrokersInGroup.GroupId=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, groupId);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("BrkrProfileName = " + rs.getString("BrkrProfileName"));
	        
		  	// The column-to-field pairs here must stay identical to getBrokerByName and to the
		  	// parameter order in insertBroker and updateBroker.
		  	brokerProfile = new BrokerProfile();
		  	// Brokers.Id is kept in id. updateBroker, deleteBroker, renameBroker and
		  	// moveBrokerToGroup all use that field as the row key.
		  	brokerProfile.id = rs.getInt("Id");
		  	brokerProfile.name = rs.getString("BrkrProfileName");
		  	brokerProfile.host = rs.getString("HostName");
		  	brokerProfile.port = rs.getInt("PortNumber");
		  	brokerProfile.vendorName = rs.getString("BrkrVendorName");
		  	brokerProfile.cleanSession = rs.getBoolean("CleanSession");
		  	brokerProfile.mqttVersion = rs.getInt("MqttVersion");
		  	brokerProfile.clientId= rs.getString("ClientId");
		  	brokerProfile.appendNumber = rs.getBoolean("AppendNumToClientId");
		  	brokerProfile.keepAliveInterval = rs.getInt("Timeout");
		  	brokerProfile.connectionTimeout = rs.getInt("KeepAliveInterval");
		  	brokerProfile.userId = rs.getString("UserID");
		  	// Secrets are stored as encryptPassword output and decrypted before they reach the
		  	// profile.
		  	String encryptedPassword = rs.getString("Password");
		  	
		  	// insertBroker and updateBroker store an empty string for a blank secret. Skipping
		  	// decryption here leaves the field as the new BrokerProfile set it, and avoids
		  	// decrypting text that was never encrypted.
		  	if (encryptedPassword != null && !"".equals(encryptedPassword.trim())) {
		  		decryptedPassword = decryptPassword(encryptedPassword);
		  		brokerProfile.password = decryptedPassword;
		  	}
		  	brokerProfile.promptForPassword = rs.getBoolean("PromptForPassword");
		  	brokerProfile.timeZoneId = rs.getString("TimeZone");
		  	brokerProfile.iconName = rs.getString("IconName");
		  	brokerProfile.sslEnabled = rs.getBoolean("EnableSSL");
		  	brokerProfile.sslType = rs.getInt("TypeOfSSL");
		  	brokerProfile.tlsProtocol = rs.getString("Protocol");
		  	brokerProfile.pemFormatted = rs.getBoolean("PEMFormatted");
		  	brokerProfile.caFile = rs.getString("CaCertificateFile");
		  	brokerProfile.personalFile = rs.getString("PersonalCertificateFile");
		  	brokerProfile.trustStore = rs.getString("TrustedCertStore");
			// The three certificate secrets follow the same rule as Password: blank or null
			// columns are left undecrypted.
			String temp1 = rs.getString("TrustedCertStorePwd");
		  	if (temp1 != null && !"".equals(temp1.trim())) {
		  		brokerProfile.trustStorePassword = decryptPassword(temp1);
		  	}
		  	brokerProfile.personalStore = rs.getString("PersonalCertStore");
			String temp2 = rs.getString("PersonalCertStorePwd");
		  	if (temp2 != null && !"".equals(temp2.trim())) {
		  		brokerProfile.personalStorePassword = decryptPassword(temp2);
		  	}
			String temp3 = rs.getString("PersonalKeyPairPwd");
		  	if (temp3 != null && !"".equals(temp3.trim())) {
		  		brokerProfile.keyPairPassword = decryptPassword(temp3);
		  	}
		  	brokerProfile.willQos = rs.getInt("QosLWT");
		  	brokerProfile.willRetained = rs.getBoolean("RetainedLWT");
		  	brokerProfile.willTopic = rs.getString("TopicStringLWT");
		  	brokerProfile.willMessage = rs.getString("MessageLWT");

		  	// Each row gets its own BrokerProfile, so the list entries never share field values.
		  	result.add(brokerProfile);
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Returns how many brokers are linked to the named group. It gives 0 for an unknown name or on
	 * error, since -1 then matches no links in the usual case.
	 */
	public int countBrokersInGroup(String groupName) {
		DebugLog.log("");
		int result = 0;
		int groupId = -1;
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      statement = connection.prepareStatement("select * from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);
	      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	        groupId = rs.getInt("Id");
	      }	  
	      
	      // Closes the lookup's result set and statement before the variables are reused for the
	      // count query.
	      try {
	    	  if (rs != null) {
					rs.close();
	    	  }			
      	  }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  try {
			  if (statement != null) {
					statement.close();
			  }			
		  }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  // count(*) always returns exactly one row, even when the group has no brokers, so the
		  // loop runs once and sets the count.
		  statement = connection.prepareStatement("select count(*) from Brokers JOIN BrokersInGroup ON Brokers.Id=BrokersInGroup.BrokerId where BrokersInGroup.GroupId=?");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, groupId);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("{1} Count = " + rs.getInt(1));
	        result = rs.getInt(1);
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Loads one broker by profile name with the same column mapping as getBrokersInGroup. It
	 * returns null when no row matches or the query fails.
	 */
	public BrokerProfile getBrokerByName(String brokerName) {
		DebugLog.log("");
		BrokerProfile brokerProfile = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		String decryptedPassword = "";

	    try {
	      statement = connection.prepareStatement("select * from Brokers where BrkrProfileName=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, brokerName);
		      
	      rs = statement.executeQuery();
	      // BrkrProfileName is UNIQUE, so at most one profile is built here.
	      while (rs.next()) {
	        DebugLog.log("BrkrProfileName = " + rs.getString("BrkrProfileName"));
	        
		  	brokerProfile = new BrokerProfile();
		  	brokerProfile.id = rs.getInt("Id");
		  	brokerProfile.name = rs.getString("BrkrProfileName");
		  	brokerProfile.host = rs.getString("HostName");
		  	brokerProfile.port = rs.getInt("PortNumber");
		  	brokerProfile.vendorName = rs.getString("BrkrVendorName");
		  	brokerProfile.cleanSession = rs.getBoolean("CleanSession");
		  	brokerProfile.mqttVersion = rs.getInt("MqttVersion");
		  	brokerProfile.clientId= rs.getString("ClientId");
		  	brokerProfile.appendNumber = rs.getBoolean("AppendNumToClientId");
		  	brokerProfile.keepAliveInterval = rs.getInt("Timeout");
		  	brokerProfile.connectionTimeout = rs.getInt("KeepAliveInterval");
		  	brokerProfile.userId = rs.getString("UserID");
		  	String encryptedPassword = rs.getString("Password");
		  	// As in getBrokersInGroup, blank stored secrets are not decrypted, so the matching
		  	// profile fields keep their defaults.
		  	if (encryptedPassword != null && !"".equals(encryptedPassword.trim())) {
		  		decryptedPassword = decryptPassword(encryptedPassword);
		  		brokerProfile.password = decryptedPassword;
		  	}
		  	brokerProfile.promptForPassword = rs.getBoolean("PromptForPassword");
		  	brokerProfile.timeZoneId = rs.getString("TimeZone");
		  	brokerProfile.iconName = rs.getString("IconName");
		  	brokerProfile.sslEnabled = rs.getBoolean("EnableSSL");
		  	brokerProfile.sslType = rs.getInt("TypeOfSSL");
		  	brokerProfile.tlsProtocol = rs.getString("Protocol");
		  	brokerProfile.pemFormatted = rs.getBoolean("PEMFormatted");
		  	brokerProfile.caFile = rs.getString("CaCertificateFile");
		  	brokerProfile.personalFile = rs.getString("PersonalCertificateFile");
		  	brokerProfile.trustStore = rs.getString("TrustedCertStore");
			String temp1 = rs.getString("TrustedCertStorePwd");
		  	if (temp1 != null && !"".equals(temp1.trim())) {
		  		brokerProfile.trustStorePassword = decryptPassword(temp1);
		  	}
		  	brokerProfile.personalStore = rs.getString("PersonalCertStore");
			String temp2 = rs.getString("PersonalCertStorePwd");
		  	if (temp2 != null && !"".equals(temp2.trim())) {
		  		brokerProfile.personalStorePassword = decryptPassword(temp2);
		  	}
			String temp3 = rs.getString("PersonalKeyPairPwd");
		  	if (temp3 != null && !"".equals(temp3.trim())) {
		  		brokerProfile.keyPairPassword = decryptPassword(temp3);
		  	}
		  	brokerProfile.willQos = rs.getInt("QosLWT");
		  	brokerProfile.willRetained = rs.getBoolean("RetainedLWT");
		  	brokerProfile.willTopic = rs.getString("TopicStringLWT");
		  	brokerProfile.willMessage = rs.getString("MessageLWT");
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return brokerProfile;
	}

	/**
	 * Returns the Brokers Id for a profile name, or -1 when there is none or the query fails.
	 */
	public int getBrokerId(String brokerName) {
		DebugLog.log("");
		int result = -1;
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      // SQLite accepts == as a synonym for =, so this is an ordinary equality match on the
	      // UNIQUE name.
	      statement = connection.prepareStatement("select Id from Brokers where BrkrProfileName==?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, brokerName);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("brkrName='" + brokerName + "' : Id='" + rs.getString("Id") + "'");
	        result = rs.getInt("Id");
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Inserts the broker, reads its generated Id back into brokerProfile.id, and then
	 * links it to the group, so the caller's object is changed. Returns false if the insert fails,
	 * for example on a duplicate profile name.
	 */
	public boolean insertBroker(BrokerProfile brokerProfile, String groupName) {
		DebugLog.log("");
		boolean result = false;
		int groupId = -1;
		PreparedStatement statement = null;
		ResultSet rs = null;
		String encryptedPassword = "";
		String encryptedTruststorePassword = "";
		String encryptedPersonalStorePassword = "";
		String encryptedKeyPairPassword = "";
		
		// Secrets are trimmed before encryption, so leading and trailing spaces are not kept, and
		// a blank or null secret is stored as an empty string.
		if (brokerProfile.password != null && !"".equals(brokerProfile.password.trim())) {
			encryptedPassword = encryptPassword(brokerProfile.password.trim());			
		}
		if (brokerProfile.trustStorePassword != null && !"".equals(brokerProfile.trustStorePassword.trim())) {
			encryptedTruststorePassword = encryptPassword(brokerProfile.trustStorePassword.trim());			
		}
		if (brokerProfile.personalStorePassword != null && !"".equals(brokerProfile.personalStorePassword.trim())) {
			encryptedPersonalStorePassword = encryptPassword(brokerProfile.personalStorePassword.trim());			
		}
		if (brokerProfile.keyPairPassword != null && !"".equals(brokerProfile.keyPairPassword.trim())) {
			encryptedKeyPairPassword = encryptPassword(brokerProfile.keyPairPassword.trim());			
		}
		
	    try {
	      // Looks up the target group first. An unknown groupName leaves groupId at -1, and the
	      // link below is then stored with GroupId -1.
	      statement = connection.prepareStatement("select Id from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, groupName);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Group Id = " + rs.getInt("Id"));
	        groupId = rs.getInt("Id");
	      }	  

	      try {
			if (rs != null) {
				rs.close();
			}			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  try {
				if (statement != null) {
					statement.close();
				}			
		  }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

	      // The thirty placeholders follow the listed columns one to one, and the setters below
	      // bind them by that position.
	      statement = connection.prepareStatement("insert into Brokers ("
	      		+ "BrkrProfileName, "
	      		+ "HostName, "
	      		+ "PortNumber, "
	      		+ "BrkrVendorName, "
	      		+ "CleanSession, "
	      		+ "MqttVersion, "
	      		+ "ClientId, "
	      		+ "AppendNumToClientId, "
	      		+ "Timeout, "
	      		+ "KeepAliveInterval, "
	      		+ "UserID, "
	      		+ "Password, "
	      		+ "PromptForPassword, "
	      		+ "TimeZone, "
	      		+ "IconName, "
	      		+ "EnableSSL, "
	      		+ "TypeOfSSL, "
	      		+ "Protocol, "
	      		+ "PEMFormatted, "
	      		+ "CaCertificateFile, "
	      		+ "PersonalCertificateFile, "
	      		+ "TrustedCertStore, "
	      		+ "TrustedCertStorePwd, "
	      		+ "PersonalCertStore, "
	      		+ "PersonalCertStorePwd, "
	      		+ "PersonalKeyPairPwd, "
	      		+ "QosLWT, "
	      		+ "RetainedLWT, "
	      		+ "TopicStringLWT, "
	      		+ "MessageLWT"
	      		+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); ");
	      // Parameters 12, 23, 25 and 26 receive the encrypted strings prepared above, never the
	      // plain fields of the profile.
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, brokerProfile.name);
	      statement.setString(2, brokerProfile.host);
	      statement.setInt(3, brokerProfile.port);
	      statement.setString(4, brokerProfile.vendorName);
	      statement.setBoolean(5, brokerProfile.cleanSession);
	      statement.setInt(6, brokerProfile.mqttVersion);
	      statement.setString(7, brokerProfile.clientId);
	      statement.setBoolean(8, brokerProfile.appendNumber);
	      statement.setInt(9, brokerProfile.keepAliveInterval);
	      statement.setInt(10, brokerProfile.connectionTimeout);
	      statement.setString(11, brokerProfile.userId);
	      statement.setString(12, encryptedPassword);
	      statement.setBoolean(13, brokerProfile.promptForPassword);
	      statement.setString(14, brokerProfile.timeZoneId);
	      statement.setString(15, brokerProfile.iconName);
	      statement.setBoolean(16, brokerProfile.sslEnabled);
	      statement.setInt(17, brokerProfile.sslType);
	      statement.setString(18, brokerProfile.tlsProtocol);
	      statement.setBoolean(19, brokerProfile.pemFormatted);
	      statement.setString(20, brokerProfile.caFile);
	      statement.setString(21, brokerProfile.personalFile);
	      statement.setString(22, brokerProfile.trustStore);
	      statement.setString(23, encryptedTruststorePassword);
	      statement.setString(24, brokerProfile.personalStore);
	      statement.setString(25, encryptedPersonalStorePassword);
	      statement.setString(26, encryptedKeyPairPassword);
	      statement.setInt(27, brokerProfile.willQos);
	      statement.setBoolean(28, brokerProfile.willRetained);
	      statement.setString(29, brokerProfile.willTopic);
	      statement.setString(30, brokerProfile.willMessage);
	      
	      // A duplicate BrkrProfileName throws here, so result stays false and no group link is
	      // written.
	      statement.executeUpdate();
	      
	      // Set before the Id read-back and the link insert, so a failure in those later steps
	      // still returns true.
	      result = true;
	      
	      try {
	    	  if (rs != null) {
	    		  rs.close();
	    	  }			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  try {
			  if (statement != null) {
				  statement.close();
		  	  }			
		  }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  // Reads the generated Id back by name, which works because BrkrProfileName is UNIQUE.
		  // The Id is then written into the caller's object.
		  statement = connection.prepareStatement("select BrkrProfileName, Id from Brokers where BrkrProfileName=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, brokerProfile.name);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : BrkrProfileName = " + rs.getString("BrkrProfileName"));
	        brokerProfile.id = rs.getInt("Id");
	      }	  

	      try {
	    	  if (rs != null) {
				  rs.close();
	    	  }			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  try {
			  if (statement != null) {
					statement.close();
			  }			
		  }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  // Links the broker through BrokersInGroup. Because BrokerId is that table's primary key,
		  // this is the broker's only group link.
		  statement = connection.prepareStatement("insert into BrokersInGroup (BrokerId, GroupId) values (?,?); ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerProfile.id);
	      statement.setInt(2, groupId);
	      
	      statement.executeUpdate();
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Overwrites every column of the row whose Id equals id, so the profile must come
	 * from a read or from insertBroker. Blank secret fields replace stored ciphertext with an
	 * empty string. Returns true even if no row had that Id.
	 */
	public boolean updateBroker(BrokerProfile brokerProfile) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		ResultSet rs = null;
		String encryptedPassword = "";
		String encryptedTruststorePassword = "";
		String encryptedPersonalStorePassword = "";
		String encryptedKeyPairPassword = "";
		
		// Encrypts the four secrets with the same trim and blank rules as insertBroker, so both
		// methods store matching forms.
		if (brokerProfile.password != null && !"".equals(brokerProfile.password.trim())) {
			encryptedPassword = encryptPassword(brokerProfile.password.trim());			
		}
		if (brokerProfile.trustStorePassword != null && !"".equals(brokerProfile.trustStorePassword.trim())) {
			encryptedTruststorePassword = encryptPassword(brokerProfile.trustStorePassword.trim());			
		}
		if (brokerProfile.personalStorePassword != null && !"".equals(brokerProfile.personalStorePassword.trim())) {
			encryptedPersonalStorePassword = encryptPassword(brokerProfile.personalStorePassword.trim());			
		}
		if (brokerProfile.keyPairPassword != null && !"".equals(brokerProfile.keyPairPassword.trim())) {
			encryptedKeyPairPassword = encryptPassword(brokerProfile.keyPairPassword.trim());			
		}
		
	    try {
		  // The Id field does not change
		  statement = connection.prepareStatement("update Brokers "
		  		+ "set BrkrProfileName=?, "
		  		+ "   HostName=?, "
		  		+ "   PortNumber=?, "
		  		+ "   BrkrVendorName=?, "
		  		+ "   CleanSession=?, "
		  		+ "   MqttVersion=?, "
		  		+ "   ClientId=?, "
		  		+ "   AppendNumToClientId=?, "
		  		+ "   Timeout=?, "
		  		+ "   KeepAliveInterval=?, "
		  		+ "   UserID=?, "
		  		+ "   Password=?, "
		  		+ "   PromptForPassword=?, "
		  		+ "   TimeZone=?, "
		  		+ "   IconName=?, "
		  		+ "   EnableSSL=?, "
		  		+ "   TypeOfSSL=?, "
		  		+ "   Protocol=?, "
		  		+ "   PEMFormatted=?, "
		  		+ "   CaCertificateFile=?, "
		  		+ "   PersonalCertificateFile=?, "
		  		+ "   TrustedCertStore=?, "
		  		+ "   TrustedCertStorePwd=?, "
		  		+ "   PersonalCertStore=?, "
		  		+ "   PersonalCertStorePwd=?, "
		  		+ "   PersonalKeyPairPwd=?, "
		  		+ "   QosLWT=?, "
		  		+ "   RetainedLWT=?, "
		  		+ "   TopicStringLWT=?, "
		  		+ "   MessageLWT=? "
		  		+ "where Id=?");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      // Parameters 1 to 30 follow the SET list in order, and parameter 31 is the row key in
	      // the WHERE clause.
	      statement.setString(1, brokerProfile.name);
	      statement.setString(2, brokerProfile.host);
	      statement.setInt(3, brokerProfile.port);
	      statement.setString(4, brokerProfile.vendorName);
	      statement.setBoolean(5, brokerProfile.cleanSession);
	      statement.setInt(6, brokerProfile.mqttVersion);
	      statement.setString(7, brokerProfile.clientId);
	      statement.setBoolean(8, brokerProfile.appendNumber);
	      statement.setInt(9, brokerProfile.keepAliveInterval);
	      statement.setInt(10, brokerProfile.connectionTimeout);
	      statement.setString(11, brokerProfile.userId);
	      statement.setString(12, encryptedPassword);
	      statement.setBoolean(13, brokerProfile.promptForPassword);
	      statement.setString(14, brokerProfile.timeZoneId);
	      statement.setString(15, brokerProfile.iconName);
	      statement.setBoolean(16, brokerProfile.sslEnabled);
	      statement.setInt(17, brokerProfile.sslType);
	      statement.setString(18, brokerProfile.tlsProtocol);
	      statement.setBoolean(19, brokerProfile.pemFormatted);
	      statement.setString(20, brokerProfile.caFile);
	      statement.setString(21, brokerProfile.personalFile);
	      statement.setString(22, brokerProfile.trustStore);
	      statement.setString(23, encryptedTruststorePassword);
	      statement.setString(24, brokerProfile.personalStore);
	      statement.setString(25, encryptedPersonalStorePassword);
	      statement.setString(26, encryptedKeyPairPassword);
	      statement.setInt(27, brokerProfile.willQos);
	      statement.setBoolean(28, brokerProfile.willRetained);
	      statement.setString(29, brokerProfile.willTopic);
	      statement.setString(30, brokerProfile.willMessage);
	      // If id still holds the value of a new BrokerProfile and was not set by a read or by
	      // insertBroker, the update matches no row.
	      statement.setInt(31, brokerProfile.id);
	      
	      statement.executeUpdate();
	      
	      result = true;
	      
	      // Runs only after a successful update, since an SQLException skips it.
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Removes a broker by its id together with its group link, favorites and discovered topics. It
	 * returns true only after all four deletes have run.
	 */
	public boolean deleteBroker(BrokerProfile brokerProfile) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
	    try {
	      // Rows that point at the broker go first and the Brokers row goes last. The connection
	      // commits each statement on its own, so a failure partway leaves the earlier deletes in
	      // place and returns false.
	      statement = connection.prepareStatement("delete from BrokersInGroup where BrokerId=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerProfile.id);
	      
	      statement.executeUpdate();
	      
	      try {
			if (statement != null) {
				statement.close();
			}			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		
		  
	      // Each intermediate statement is closed before the variable is reused. Only the last one
	      // is left for the finally block.
	      statement = connection.prepareStatement("delete from Favorites where BrokerId=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerProfile.id);
	      
	      statement.executeUpdate();
	      
	      try {
			if (statement != null) {
				statement.close();
			}			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		
	      
	      statement = connection.prepareStatement("delete from DiscoveredTopics where BrokerId=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerProfile.id);
	      
	      statement.executeUpdate();
	      
	      try {
			if (statement != null) {
				statement.close();
			}			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

	      // Deleting by Id rather than by name means the profile's id field has to match the
	      // stored row.
	      statement = connection.prepareStatement("delete from Brokers where Id=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerProfile.id);
	      
	      statement.executeUpdate();
	      
	      result = true;
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Changes only BrkrProfileName, locating the row by id. A name already used by
	 * another broker fails the UNIQUE constraint and returns false.
	 */
	public boolean renameBroker(String oldName, BrokerProfile brokerProfile) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
	    try {
	      // Only BrkrProfileName changes. The row's Id, its group link, favorites and topics all
	      // stay attached.
	      statement = connection.prepareStatement("update Brokers  set BrkrProfileName=? where Id=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, brokerProfile.name);
	      statement.setInt(2, brokerProfile.id);
	      
	      statement.executeUpdate();
	      
	      result = true;
	      
	      // The vacuum runs before the read-back, so a failure in the read-back cannot undo it,
	      // and result is already true by then.
	      optimizeTable();
	      
	      statement.close();
	      // Reads the row back only for logging, and the returned value does not depend on it.
	      statement = connection.prepareStatement("select * from Brokers where Id=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerProfile.id);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Id = " + rs.getInt("Id") + " : Name = " + rs.getString("Name"));
	      }	        
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Moves one broker's group link to newGroupName and creates that group first if it does not
	 * exist.
	 */
	public boolean moveBrokerToGroup(BrokerProfile brokerProfile, String oldGroupName, String newGroupName) {
		DebugLog.log("");
		boolean result = false;
		int groupId = -1;
		PreparedStatement statement = null;
		PreparedStatement statement2 = null;
		PreparedStatement statement3 = null;
		ResultSet rs = null;
		
	    try {
	      statement = connection.prepareStatement("select Id from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, newGroupName);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("New Group Id = " + rs.getInt("Id"));
	        groupId = rs.getInt("Id");
	      }	  
	      
	      // When the target group is missing, it is created and the same prepared lookup runs
	      // again to get its new Id.
	      if (groupId == -1) {
		      try {
		    	  if (rs != null) {
		    		  rs.close();
		    	  }			
		      }
			  catch (SQLException e) {
				  DebugLog.log("Error: " + e.getMessage());
			  }		
	    	  
			  // insert new group to Groups
		      statement2 = connection.prepareStatement("insert into Groups (Name) values (?); ");
		      statement2.setQueryTimeout(30);  // set timeout to 30 sec.
		      statement2.setString(1, newGroupName);
		      
		      statement2.executeUpdate();
		      
		      // Rebinding the same name and running the statement again reuses the lookup prepared
		      // above, so no third prepared statement is needed.
		      statement.setString(1, newGroupName);	      
			  rs = statement.executeQuery();
		      while (rs.next()) {
		        DebugLog.log("New Id = " + rs.getInt("Id"));
		        groupId = rs.getInt("Id");
		      }	
	      }
	      
	      // Updates the existing link by BrokerId. A broker with no link row is left unlinked, and
	      // the method still returns true.
	      statement3 = connection.prepareStatement("update BrokersInGroup set GroupId=? where BrokerId=?; ");
	      statement3.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement3.setInt(1, groupId);
	      statement3.setInt(2, brokerProfile.id);
	      
	      statement3.executeUpdate();
	      
	      result = true;
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement2 != null) {
					statement2.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement3 != null) {
					statement3.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }   
	    
	    return result;
	}
	
	/**
	 * Moves every broker linked to oldGroupName into newGroupName, and creates the new group when
	 * it is missing. The old group row itself stays in Groups.
	 */
	public boolean moveBrokersToGroup(String oldGroupName, String newGroupName) {
		DebugLog.log("");
		boolean result = false;
		int oldGroupId = -1;
		int newGroupId = -1;
		PreparedStatement statement = null;
		PreparedStatement statement2 = null;
		PreparedStatement statement3 = null;
		ResultSet rs = null;
		
	    try {
	      // An unknown old group name leaves oldGroupId at -1, so the update below then moves only
	      // links stored with GroupId -1.
	      statement = connection.prepareStatement("select Id from Groups where Name=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setString(1, oldGroupName);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("Old Id = " + rs.getInt("Id"));
	        oldGroupId = rs.getInt("Id");
	      }	 

	      try {
	    	  if (rs != null) {
	    		  rs.close();
	    	  }			
	      }
		  catch (SQLException e) {
			  DebugLog.log("Error: " + e.getMessage());
		  }		

		  // Reuses the same prepared lookup with the new name instead of preparing another
		  // statement.
		  statement.setString(1, newGroupName);	      
		  rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("New Id = " + rs.getInt("Id"));
	        newGroupId = rs.getInt("Id");
	      }	  
	      
	      if (newGroupId == -1) {
		      try {
		    	  if (rs != null) {
		    		  rs.close();
		    	  }			
		      }
			  catch (SQLException e) {
				  DebugLog.log("Error: " + e.getMessage());
			  }		
	    	  
			  // insert new group to Groups
		      statement2 = connection.prepareStatement("insert into Groups (Name) values (?); ");
		      statement2.setQueryTimeout(30);  // set timeout to 30 sec.
		      statement2.setString(1, newGroupName);
		      
		      statement2.executeUpdate();
		      
		      statement.setString(1, newGroupName);	      
			  rs = statement.executeQuery();
		      while (rs.next()) {
		        DebugLog.log("New Id = " + rs.getInt("Id"));
		        newGroupId = rs.getInt("Id");
		      }	
	      }
	      
	      // A single update moves every link from the old Id to the new one. For example, with old
	      // Id 3 and new Id 5, every row with GroupId 3 gets GroupId 5.
	      statement3 = connection.prepareStatement("update BrokersInGroup set GroupId=? where GroupId=?; ");
	      statement3.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement3.setInt(1, newGroupId);
	      statement3.setInt(2, oldGroupId);
	      
	      statement3.executeUpdate();
	      
	      result = true;
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement2 != null) {
					statement2.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement3 != null) {
					statement3.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }   
	    
	    return result;
	}

	/**
	 * Returns the length in chars of the longest profile name, or 0 when there are no brokers or
	 * the query fails.
	 */
	public int getLongestBrokerNameLength() {
		DebugLog.log("");
		int result = 0;
		String decryptedPassword = "";
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      statement = connection.prepareStatement("select BrkrProfileName from Brokers; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("BrkrProfileName = " + rs.getString("BrkrProfileName"));

	        String name = rs.getString("BrkrProfileName");
	        // BrkrProfileName is NOT NULL, so name always has a length here.
	        if (name.length() > result) {
	        	result = name.length();
	        }
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
		DebugLog.log("getLongestBrokerNameLength() : len=" + result);
		
		return result;
	}

	/**
	 * Adds the TimeZone column to a Brokers table that lacks it. It opens and then closes the
	 * shared connection itself, so calling it between openDatabase and other calls leaves those
	 * calls with a closed connection.
	 */
	public void upgradeSchema() {
		DebugLog.log("");
		Statement statement = null;
		ResultSet rs = null;
		
		try {
			openDatabase();
			
			// JDBC metadata returns one row per matching column, so an empty result means Brokers
			// has no TimeZone column.
			rs = connection.getMetaData().getColumns(null, null, "Brokers", "TimeZone");
			if (!rs.next()) {
				DebugLog.log("Column name of 'TimeZone' does not exist.");
				
			    statement = connection.createStatement();
			    statement.setQueryTimeout(30); // set timeout to 30 sec.
			    
			    // Existing rows get NULL in the new column, which getBrokersInGroup and
			    // getBrokerByName then read as a null timeZoneId.
			    statement.executeUpdate("ALTER TABLE 'Brokers' ADD 'TimeZone' TEXT; ");
			    
			    DebugLog.log("Added missing column 'TimeZone'.");
			    
				optimizeTable();
			}
			else {
				DebugLog.log("Column name of 'TimeZone' does exist.");
			}
		}
		catch (SQLException e) {
			DebugLog.log(e.getMessage());
		}		
		finally
		{			    	
			try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
			
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

			closeDatabase();		
		}
	}

	/**
	 * Lists every favorite with its broker's profile name, ordered by the favorite's Id. Favorites
	 * whose BrokerId matches no broker are left out by the inner join.
	 */
	public ConnectionEntry[] getFavorites() {
		DebugLog.log("");
		ArrayList<ConnectionEntry> list = new ArrayList<ConnectionEntry>();
		ConnectionEntry[] result = null;
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      // Favorites.Id is aliased to FavId because both joined tables have an Id column, and the
	      // outer select orders by that alias.
	      statement = connection.prepareStatement("select * from (" + 
	      		"  select Favorites.Id as FavId, " + 
	      		"BrokerId, " + 
	      		"TopicString, " +
	      		"QoS, " +
	      		"Retained, " + 
	      		"BrkrProfileName from Favorites " + 
	      		" JOIN Brokers ON Favorites.BrokerId=Brokers.Id " + 
	      		") order by FavId; ");

	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
		      
	      rs = statement.executeQuery();
	      ConnectionEntry entry = null;
	      while (rs.next()) {
	        DebugLog.log("BrokerId = " + rs.getInt("BrokerId") + " : BrkrProfileName = " + rs.getInt("BrkrProfileName") + " : TopicString = " + rs.getString("TopicString"));
	        // The entry's arguments come from TopicString, BrkrProfileName, BrokerId, QoS and
	        // Retained, in that order.
	        entry = new ConnectionEntry(rs.getString("TopicString"), 
	        		                    rs.getString("BrkrProfileName"), 
	        		                    rs.getInt("BrokerId"), 
	        		                    rs.getInt("QoS"),
	        		                    rs.getBoolean("Retained"));   
	        list.add(entry);
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }

	    // Returns a zero-length array and not null when there are no favorites or the query fails.
	    if (list.size() > 0) {
	    	result = new ConnectionEntry[list.size()];
	    	for (int i=0; i < list.size(); i++) {
	    		result[i] = list.get(i);
	    	}
	    }
	    else {
	    	result = new ConnectionEntry[0];
	    }
	    
	    return result;
	}
	
	/**
	 * Counts every Favorites row, including rows whose broker no longer exists, so the count can
	 * be larger than the length returned by getFavorites.
	 */
	public int countFavorites() {
		DebugLog.log("");
		int result = 0;
		PreparedStatement statement = null;
		ResultSet rs = null;

	    try {
	      statement = connection.prepareStatement("select count(*) from Favorites; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("{1} Count = " + rs.getInt(1));
	        result = rs.getInt(1);
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Appends one favorite row and returns true once the insert runs. No check prevents a
	 * duplicate of an existing favorite.
	 */
	public boolean addFavorite(ConnectionEntry favorite) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		
	    try {
	      statement = connection.prepareStatement("insert into Favorites (BrokerId, TopicString, QoS, Retained) " + 
	      		"values (?,?,?,?); ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      // getBrokerId binds BrokerId, getName binds TopicString and isRetained binds Retained.
	      // getFavorites builds entries from the same columns.
	      statement.setInt(1, favorite.getBrokerId());
	      statement.setString(2, favorite.getName());
	      statement.setInt(3, favorite.getQos());
	      statement.setBoolean(4, favorite.isRetained());
	      
	      statement.executeUpdate();
	      result = true;
	    } catch (SQLException e) {
	      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Replaces the whole Favorites table with the given entries, in array order, so new Ids follow
	 * that order. favorites must not be null, and an empty array simply clears the table.
	 */
	public boolean replaceFavorites(ConnectionEntry[] favorites) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		PreparedStatement statement2 = null;
		PreparedStatement statement3 = null;
		ResultSet rs = null;
		
	    try {
	      // The delete and each insert commit on their own, so a failure during the loop leaves
	      // the table holding only the entries inserted so far.
	      statement = connection.prepareStatement("delete from Favorites; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.executeUpdate();
	     
	      statement2 = connection.prepareStatement("insert into Favorites (BrokerId, TopicString, QoS, Retained) values (?,?,?,?); ");
	      statement2.setQueryTimeout(30);  // set timeout to 30 sec.
	      // One prepared insert is rebound and run once per entry, using the same column mapping
	      // as addFavorite.
	      for (int i=0; i < favorites.length; i++) {
	          statement2.setInt(1, favorites[i].getBrokerId());
	          statement2.setString(2, favorites[i].getName());
	          statement2.setInt(3, favorites[i].getQos());
	          statement2.setBoolean(4, favorites[i].isRetained());
	    
	          statement2.executeUpdate();
		  }
	      
	      result = true;
	      
	      // Reads the table back only for logging.
	      statement3 = connection.prepareStatement("select * from Favorites order by Id; ");
	      statement3.setQueryTimeout(30);  // set timeout to 30 sec.
		      
	      rs = statement3.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("BrokerId = " + rs.getInt("BrokerId") + 
	        	  	 " : Id = " + rs.getInt("Id") + 
	        		 " : TopicString = " + rs.getString("TopicString"));
	      }	      
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement2 != null) {
					statement2.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement3 != null) {
					statement3.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Returns the stored topics for one broker that pass the filter, or an empty array when none
	 * match or the query fails.
	 */
	public String[] getDiscoveredTopics(int brokerId, String filter) {
		DebugLog.log("");
		ArrayList<String> list = new ArrayList<String>();
		String[] result = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		// The filter is applied in Java to each stored topic, not in SQL, so every topic row for
		// the broker is read first.
		TopicFilter topicFilter = new TopicFilter(filter);

	    try {
	      statement = connection.prepareStatement("select * from DiscoveredTopics where BrokerId=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerId);
		      
	      rs = statement.executeQuery();
	      while (rs.next()) {
	        String topic = rs.getString("TopicString");
	        if (topicFilter.matches(topic)) {
	        	list.add(topic);
	        }
	      }	  
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }

	    if (list.size() > 0) {
	    	result = new String[list.size()];
	    	for (int i=0; i < list.size(); i++) {
	    		result[i] = list.get(i);
	    	}
	    }
	    else {
	    	result = new String[0];
	    }
	    
	    return result;
	}

	/**
	 * Appends the given topics for one broker without removing existing ones, so repeated calls
	 * can store duplicates. topics must not be null.
	 */
	public boolean addDiscoveredTopics(int brokerId, String[] topics) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		PreparedStatement statement2 = null;
		ResultSet rs = null;
		
	    try {
	      statement = connection.prepareStatement("insert into DiscoveredTopics (BrokerId, TopicString) values (?,?); ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      for (int i=0; i < topics.length; i++) {
	        statement.setInt(1, brokerId);
	        statement.setString(2, topics[i]);
	    
	        // Each topic is a separate insert that commits on its own, so a failure keeps the
	        // topics inserted before it.
	        statement.executeUpdate();	        
	      }
	      
	      result = true;
	      
	      // Logs the whole table across all brokers, not just the ones inserted here.
	      statement2 = connection.prepareStatement("select * from DiscoveredTopics order by Id; ");
	      statement2.setQueryTimeout(30);  // set timeout to 30 sec.
		      
	      rs = statement2.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("BrokerId = " + rs.getInt("BrokerId") + 
	        	  	 " : Id = " + rs.getInt("Id") + 
	        		 " : TopicString = " + rs.getString("TopicString"));
	      }	      
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement2 != null) {
					statement2.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

	/**
	 * Replaces only this broker's topics and leaves other brokers' rows in place. The topics are
	 * stored in array order.
	 */
	public boolean replaceDiscoveredTopics(int brokerId, String[] topics) {
		DebugLog.log("");
		boolean result = false;
		PreparedStatement statement = null;
		PreparedStatement statement2 = null;
		PreparedStatement statement3 = null;
		ResultSet rs = null;
		
	    try {
	      // The delete commits before the inserts start, so a failure during the loop leaves this
	      // broker with only part of the new list.
	      statement = connection.prepareStatement("delete from DiscoveredTopics where BrokerId=?; ");
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	      statement.setInt(1, brokerId);
	      statement.executeUpdate();
	     
	      statement2 = connection.prepareStatement("insert into DiscoveredTopics (BrokerId, TopicString) values (?,?); ");
	      statement2.setQueryTimeout(30);  // set timeout to 30 sec.
	      for (int i=0; i < topics.length; i++) {
	    	  statement2.setInt(1, brokerId);
	    	  statement2.setString(2, topics[i]);
	    
	    	  statement2.executeUpdate();
		  }
	      
	      result = true;
	      
	      statement3 = connection.prepareStatement("select * from DiscoveredTopics order by Id; ");
	      statement3.setQueryTimeout(30);  // set timeout to 30 sec.
		      
	      rs = statement3.executeQuery();
	      while (rs.next()) {
	        DebugLog.log("BrokerId = " + rs.getInt("BrokerId") + 
	        	  	 " : Id = " + rs.getInt("Id") + 
	        		 " : TopicString = " + rs.getString("TopicString"));
	      }	
	      
	      optimizeTable();
	    } catch (SQLException e) {
		      DebugLog.log(e.getMessage());
	    } finally {
	    	try {
				if (rs != null) {
					rs.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement != null) {
					statement.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement2 != null) {
					statement2.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		

	    	try {
				if (statement3 != null) {
					statement3.close();
				}			
			}
			catch (SQLException e) {
				DebugLog.log("Error: " + e.getMessage());
			}		
	    }
	    
	    return result;
	}

    /**
     * Turns a stored hex string back into the plain secret. The long form is read as eight 16-byte
     * blocks, the same layout encryptPassword writes.
     */
    private String decryptPassword(String encryptedStr) {    	
    	String result = "";
    	
    	// a 44-character value holds only two cipher blocks
    	if (encryptedStr.length() == 44) {
    		result = decryptShortPassword(encryptedStr);
    	}
    	else {
    	
	    	// Need to hydrate the encrypted password
	    	byte[] bytes = PasswordCipher.fromHex(encryptedStr);
	    	
			// The 128 bytes are split into eight input blocks, each with its own output block of
			// the same size.
			byte[] inBlock1 = new byte[16];
			byte[] inBlock2 = new byte[16];
			byte[] inBlock3 = new byte[16];
			byte[] inBlock4 = new byte[16];
			byte[] inBlock5 = new byte[16];
			byte[] inBlock6 = new byte[16];
			byte[] inBlock7 = new byte[16];
			byte[] inBlock8 = new byte[16];
			byte[] outBlock1 = new byte[16];
			byte[] outBlock2 = new byte[16];
			byte[] outBlock3 = new byte[16];
			byte[] outBlock4 = new byte[16];
			byte[] outBlock5 = new byte[16];
			byte[] outBlock6 = new byte[16];
			byte[] outBlock7 = new byte[16];
			byte[] outBlock8 = new byte[16];
			
			// Block k takes bytes 16(k-1) to 16k-1; for example, block 3 gets bytes 32 to 47. The
			// decoded value must be at least 128 bytes long, or the copy throws
			// ArrayIndexOutOfBoundsException.
			for (int i=0; i < 16; i++) {
				inBlock1[i] = bytes[i];
				inBlock2[i] = bytes[i+16];
				inBlock3[i] = bytes[i+32];
				inBlock4[i] = bytes[i+48];
				inBlock5[i] = bytes[i+64];
				inBlock6[i] = bytes[i+80];
				inBlock7[i] = bytes[i+96];
				inBlock8[i] = bytes[i+112];
			}
			
	    	BlockCipher cipher = new BlockCipher();
	    	String key = LicenseKeyStore.getKey();
	    	
	    	// The key is the first 32 chars of the license key followed by keyMaterial. For
	    	// example, a 20-char license key gives 20 chars of key and 12 chars of keyMaterial. It
	    	// must equal the key used by encryptPassword, or the output is unreadable.
	    	cipher.init((key + keyMaterial).substring(0,32).getBytes(), 256, 2);
	    	cipher.decryptBlock(inBlock1, outBlock1);
	    	cipher.decryptBlock(inBlock2, outBlock2);
	    	cipher.decryptBlock(inBlock3, outBlock3);
	    	cipher.decryptBlock(inBlock4, outBlock4);
	    	cipher.decryptBlock(inBlock5, outBlock5);
	    	cipher.decryptBlock(inBlock6, outBlock6);
	    	cipher.decryptBlock(inBlock7, outBlock7);
	    	cipher.decryptBlock(inBlock8, outBlock8);
	    	
	    	// Bytes are turned into text with the platform default charset, the same charset
	    	// encryptPassword used with getBytes.
	    	result  = new String(outBlock1);
	    	result += new String(outBlock2);
	    	result += new String(outBlock3);
	    	result += new String(outBlock4);
	    	result += new String(outBlock5);
	    	result += new String(outBlock6);
	    	result += new String(outBlock7);
	    	result += new String(outBlock8);
	    	
	    	// trim removes the space padding that encryptPassword added to reach 128 chars.
	    	result = result.trim();
    	}
    	
    	return result;
    }

    /**
     * Decrypts the two-block form: 32 decoded bytes split into two 16-byte blocks with the same
     * key and mode as decryptPassword.
     */
    private String decryptShortPassword(String encryptedStr) {
    	String result = "";
    	
		// Need to hydrate the encrypted password
		byte[] bytes = PasswordCipher.fromHex(encryptedStr);
    	
		byte[] inBlock1 = new byte[16];
		byte[] outBlock1 = new byte[16];
		byte[] inBlock2 = new byte[16];
		byte[] outBlock2 = new byte[16];
		
		for (int i=0; i < 16; i++) {
			inBlock1[i] = bytes[i];
			inBlock2[i] = bytes[i+16];
		}
    	
    	BlockCipher cipher = new BlockCipher();
    	String key = LicenseKeyStore.getKey();
    	
    	// Uses the same key string and the same arguments as decryptPassword, so both decrypt
    	// paths read text written with that key.
    	cipher.init((key + keyMaterial).substring(0,32).getBytes(), 256, 2);
    	cipher.decryptBlock(inBlock1, outBlock1);
    	cipher.decryptBlock(inBlock2, outBlock2);
    	
    	result  = new String(outBlock1);
    	result += new String(outBlock2);
    	
    	// trim removes the padding spaces, just as in the eight-block path.
    	result = result.trim();
    	
    	return result;
    }

    /**
     * Pads the trimmed secret to 128 chars, encrypts it as eight 16-byte blocks and returns the
     * 128 output bytes as hex. decryptPassword reverses these steps.
     */
    private String encryptPassword(String userPassword) {
    	String result = "";
    	// Padding to a fixed size means every stored secret has the same length, no matter how
    	// short the plain text is.
    	String temp = TextUtils.pad(userPassword.trim(), " ", 128);
    	
		// getBytes uses the platform default charset. Only bytes 0 to 127 are copied into the
		// blocks, so anything past the 128th byte is not encrypted, and fewer than 128 bytes makes
		// the copy throw.
		byte[] bytes = temp.getBytes();
		
		byte[] bytes128 = new byte[128];
		
		byte[] inBlock1 = new byte[16];
		byte[] inBlock2 = new byte[16];
		byte[] inBlock3 = new byte[16];
		byte[] inBlock4 = new byte[16];
		byte[] inBlock5 = new byte[16];
		byte[] inBlock6 = new byte[16];
		byte[] inBlock7 = new byte[16];
		byte[] inBlock8 = new byte[16];
		byte[] outBlock1 = new byte[16];
		byte[] outBlock2 = new byte[16];
		byte[] outBlock3 = new byte[16];
		byte[] outBlock4 = new byte[16];
		byte[] outBlock5 = new byte[16];
		byte[] outBlock6 = new byte[16];
		byte[] outBlock7 = new byte[16];
		byte[] outBlock8 = new byte[16];
		
		for (int i=0; i < 16; i++) {
			inBlock1[i] = bytes[i];
			inBlock2[i] = bytes[i+16];
			inBlock3[i] = bytes[i+32];
			inBlock4[i] = bytes[i+48];
			inBlock5[i] = bytes[i+64];
			inBlock6[i] = bytes[i+80];
			inBlock7[i] = bytes[i+96];
			inBlock8[i] = bytes[i+112];
		}

    	BlockCipher cipher = new BlockCipher();
    	String key = LicenseKeyStore.getKey();
    	// The key string is the same one the decrypt methods build, and the third argument is 1
    	// here where they pass 2.
    	cipher.init((key + keyMaterial).substring(0,32).getBytes(), 256, 1);
    	cipher.encryptBlock(inBlock1, outBlock1);
    	cipher.encryptBlock(inBlock2, outBlock2);
    	cipher.encryptBlock(inBlock3, outBlock3);
    	cipher.encryptBlock(inBlock4, outBlock4);
    	cipher.encryptBlock(inBlock5, outBlock5);
    	cipher.encryptBlock(inBlock6, outBlock6);
    	cipher.encryptBlock(inBlock7, outBlock7);
    	cipher.encryptBlock(inBlock8, outBlock8);
    	
		// The eight encrypted blocks go back into one 128-byte array in their original order, so
		// decryptPassword can cut them apart at the same offsets.
		for (int i=0; i < 16; i++) {
			bytes128[i] = outBlock1[i];
			bytes128[i+16] = outBlock2[i];
			bytes128[i+32] = outBlock3[i];
			bytes128[i+48] = outBlock4[i];
			bytes128[i+64] = outBlock5[i];
			bytes128[i+80] = outBlock6[i];
			bytes128[i+96] = outBlock7[i];
			bytes128[i+112] = outBlock8[i];
		}
    	
		// The hex text is what the insert and update statements write into the secret columns.
		char[] hex = PasswordCipher.encodeHex(bytes128);
		result = new String(hex);
		
    	return result;
    }

}
