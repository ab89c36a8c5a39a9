/*
 * Stores messages in a single SQLite table and reads them back one row at a time. The constructor
 * loads the SQLite JDBC driver and builds the URL. recreateDatabase deletes the file, creates the
 * empty table and closes its connection. After that, openConnection has to run before any other
 * call. Callers then use prepareInsert before insertMessage, or prepareSelect before readMessage,
 * because both methods bind parameters by position on the one shared prepared statement. SQL
 * errors are logged and shown in an error dialog rather than thrown, and close releases the
 * statement and the connection.
 */
package com.calvovia.mmes.broker;

import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.mmes.model.MessageRecord;
import com.calvovia.mmes.model.PublishMessage;

import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class MessageStore
{
	/**
	 * Set once in the constructor as "jdbc:sqlite:" followed by the file path.
	 */
	private String 				    url = null;
	private String				    path = null;
	private String				    clientId = null;
	/**
	 * Shared by every method; recreateDatabase leaves it null, and openConnection sets it again.
	 */
	private Connection			    connection = null;
	/**
	 * Holds whichever statement prepareInsert or prepareSelect created last; insertMessage expects
	 * five parameters and readMessage expects one.
	 */
	private PreparedStatement	    preparedStatement = null;
	private Window					parent = null;
	/**
	 * Supplies the "popup.error" title for every error dialog.
	 */
	private ResourceBundle         bundle = null;
	
	/**
	 * Throws ClassNotFoundException when the SQLite driver class is not on the classpath; no
	 * connection is opened here.
	 */
	public MessageStore(String path, String clientId, ResourceBundle bundle, Window parent) throws ClassNotFoundException 
	{
		this.path = path;
		this.clientId = clientId;
		this.bundle = bundle;
		this.parent = parent;
		
		DebugLog.log("");
		
		// load the sqlite-JDBC driver using the current class loader
		Class.forName("org.sqlite.JDBC");
		
		// For example, path "msgs.db" gives "jdbc:sqlite:msgs.db".
		this.url = "jdbc:sqlite:" + path;
	}
	
	/**
	 * Deleting the old file first means CREATE TABLE runs against a fresh database instead of
	 * failing on an existing table. The column order Retained, Mutable, QoS, Propertes, Data is
	 * the order the positional INSERT in prepareInsert relies on.
	 */
	public void recreateDatabase()
    {
		DebugLog.log("");
		Statement stmt = null;
		
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				if (file.delete() == false)
				{
					// a file that cannot be deleted is ignored
				}
			}
		}
		catch (Exception e) 
		{}
		
		try
		{
			// create a database connection
			connection = DriverManager.getConnection(url);
			stmt = connection.createStatement();
			// Limits the statement to 30 seconds.
			stmt.setQueryTimeout(30);
			String sql = "CREATE TABLE MQTT_MESSAGES ( " +
						 "Retained           BOOLEAN DEFAULT 0 CHECK (Retained IN (0,1))," +
						 "Mutable            BOOLEAN DEFAULT 1 CHECK (Mutable IN (0,1))," +
						 "QoS                INT," +
						 "Propertes          BLOB," +
						 "Data               BLOB ); ";
			stmt.executeUpdate(sql);
        }
		catch(SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			try
			{
				if(stmt != null)
				{
				  stmt.close();
				}
			}
			catch(SQLException e)
			{
				// statement close failed.
				DebugLog.log("Error: " + e.getMessage());
				DebugLog.log("getCause()=" + e.getCause());
				new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
			// The connection is closed in its own try, so a failed statement close does not leave
			// it open.
			try
			{
			  if(connection != null)
			  {
				connection.close();
			  }
			}
			catch(SQLException e)
			{
			  // connection close failed.
			  DebugLog.log("Error: " + e.getMessage());
			  DebugLog.log("getCause()=" + e.getCause());
			  new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
			finally
			{
				// The field is cleared even when close fails, so callers must call openConnection
				// afterwards.
				connection = null;
			}
        }
    }
	
	/**
	 * On failure the error is shown and the connection field keeps its previous value, which is
	 * null after recreateDatabase.
	 */
	public void openConnection()
	{
		DebugLog.log("");
		
		try
		{
			// create a database connection
			connection = DriverManager.getConnection(url);
        }
		catch(SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}
	
	/**
	 * The statement and the connection are closed in separate try blocks, so an error in the first
	 * close still lets the second run.
	 */
	public void close()
	{
		DebugLog.log("");
		
		try
		{
			if (preparedStatement != null)
			{
				preparedStatement.close();
			}
		}
		catch(SQLException e)
		{
			// statement close failed.
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		
		try
		{
		  if(connection != null)
		  {
			connection.close();
		  }
		}
		catch(SQLException e)
		{
		  // connection close failed.
		  DebugLog.log("Error: " + e.getMessage());
		  DebugLog.log("getCause()=" + e.getCause());
		  new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}
	
	public void prepareInsert()
	{
		DebugLog.log("");

		try 
		{
			// The five placeholders map to the table columns in creation order, because no column
			// list is given.
			preparedStatement = connection.prepareStatement("INSERT INTO MQTT_MESSAGES VALUES (?,?,?,?,?); ");
		}
		catch(SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}
	
	public void prepareSelect()
	{
		DebugLog.log("");

		try 
		{
			// OFFSET is zero-based: offset 0 returns the first row and offset 3 returns the
			// fourth.
			preparedStatement = connection.prepareStatement("SELECT * FROM MQTT_MESSAGES LIMIT 1 OFFSET ? ; ");
		}
		catch(SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}
	
	/**
	 * Uses its own Statement, so the shared prepared statement is left untouched. Returns 0 both
	 * for an empty table and when the query fails.
	 */
	public int getRowCount()
	{
		DebugLog.log("");
		Statement  stmt = null;
		ResultSet  rs = null;
		int        row_count = 0;
		
		try
		{
		  stmt = connection.createStatement();
		  stmt.setQueryTimeout(30);
		  
		  rs = stmt.executeQuery("SELECT count(*) FROM MQTT_MESSAGES; ");
		  if(rs.next())
		  {
		      row_count = rs.getInt(1);
		      DebugLog.log("row count is " + row_count);
		  }
		}
		catch(SQLException e)
		{
		  DebugLog.log("Error: " + e.getMessage());
		  DebugLog.log("getCause()=" + e.getCause());
		  new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
		  try
		  {
			if(rs != null)
			{
			  rs.close();
			}
		  }
		  catch(SQLException e)
		  {
			// result set close failed.
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		  }

		  try
		  {
			if(stmt != null)
			{
			  stmt.close();
			}			
		  }
		  catch(SQLException e)
		  {
			// statement close failed.
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		  }
		}

		return row_count;
	}
	
	/**
	 * Requires prepareInsert to have run. A missing properties object is stored as SQL NULL;
	 * otherwise its encoded bytes are stored. The MqttException that encoding can raise is handled
	 * the same way as SQL errors.
	 */
	public void insertMessage(byte[] message, MessageRecord mrec)
	{
		DebugLog.log("");
		
		
		try
		{
			preparedStatement.setBoolean(1, mrec.isRetained());
			preparedStatement.setBoolean(2, mrec.isMutable());
			preparedStatement.setInt(3, mrec.getQos());
			if (mrec.getProperties() != null)
			{
				preparedStatement.setBytes(4, mrec.getProperties().encodeProperties());
			}
			else
			{
				preparedStatement.setBytes(4, null);
			}
			preparedStatement.setBytes(5, message);
			
			int rcode = preparedStatement.executeUpdate();
			// For a single-row INSERT the update count is 1 on success.
			DebugLog.log("Insert rcode=" + rcode);
		}
		catch(SQLException | org.eclipse.paho.mqttv5.common.MqttException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
	}

	/**
	 * Requires prepareSelect to have run. Returns null when the offset is past the last row or on
	 * error; with three rows, offsets 0 to 2 give messages and offset 3 gives null. The message is
	 * built with the stored clientId, and only retained, QoS and payload are copied from the row.
	 */
	public PublishMessage readMessage(int offset)
	{
		DebugLog.log("");

		ResultSet      rs = null;
		PublishMessage pubMessage = null;
		try
		{
			preparedStatement.setInt(1, offset);
			rs = preparedStatement.executeQuery();
			if (rs.next())
			{
				pubMessage = new PublishMessage(this.clientId);
				pubMessage.setRetained(rs.getBoolean("Retained"));
				pubMessage.setQos(rs.getInt("QoS"));
				pubMessage.setPayload(rs.getBytes("Data"));
			}
		}
		catch(SQLException e)
		{
			DebugLog.log("Error: " + e.getMessage());
			DebugLog.log("getCause()=" + e.getCause());
			new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
		}
		finally
		{
			// Only the result set is closed; the prepared statement stays open for the next
			// offset.
			try
			{
				if(rs != null)
				{				  
				  rs.close();
				}
			}
			catch(SQLException e)
			{
				// result set close failed.
				DebugLog.log("Error: " + e.getMessage());
				DebugLog.log("getCause()=" + e.getCause());
				new MessageDialog(parent, e.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
			}
		}
		return pubMessage;
	}
}
