package com.calvovia.mmes.broker2;

/**
 * Mutable connection record. toString returns the name, and TopicMenuItem builds its label from
 * getName().
 */
public class ConnectionEntry
{
	private String      name;
    private String      host;
    private int         port;
    private int         qos;
    private boolean     enabled;
    
    
    /**
     * qos defaults to 1 and enabled to false. name and host stay null and port stays 0 until set.
     */
    public ConnectionEntry()
    {
    	this.qos     = 1;
    	this.enabled = false;
    }
    
    /**
     * Values are stored as given, with no check on the port or qos range.
     */
    public ConnectionEntry(String name, String host, int port, int qos, boolean enabled)
    {
    	this.name    = name;
    	this.host    = host;
    	this.port    = port;
    	this.qos     = qos;
    	this.enabled = enabled;
    }


    @Override
	public String toString()
    {
        return name;
    }
    
    public int getPort()
    {
        return port;
    }

    public String getHost()
    {
        return host;
    }
    
    public int getQos()
    {
        return qos;
    }
    
    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setQos(int qos)
    {
        this.qos = qos;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setHost(String host)
    {
        this.host = host;
    }
}
