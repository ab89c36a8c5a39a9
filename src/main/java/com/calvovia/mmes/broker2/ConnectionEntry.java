/*
 * Names a topic or subscription tied to a broker, stored by broker name and id, with the QoS and
 * retained flag to use. toString returns the name, so Swing lists and menus show the entry by its
 * name. Callers can change any value after creation through the setters.
 */
package com.calvovia.mmes.broker2;

public class ConnectionEntry
{
	private String      name;
    private String      brokerName;
    private int         brokerId;
    private int         qos;
    private boolean     retained;
    
    
    /**
     * qos defaults to 1 and retained to false. name and brokerName stay null and brokerId stays 0
     * until set.
     */
    public ConnectionEntry()
    {
    	this.qos     = 1;
    	this.retained = false;
    }
    
    /**
     * Values are stored as given, with no check on the qos range.
     */
    public ConnectionEntry(String name, String brokerName, int brokerId, int qos, boolean retained)
    {
    	this.name    = name;
    	this.brokerName = brokerName;
    	this.brokerId = brokerId;
    	this.qos     = qos;
    	this.retained = retained;
    }


    /**
     * Returns null when no name has been set, such as after the no-argument constructor.
     */
    @Override
	public String toString()
    {
        return name;
    }
    
    public int getBrokerId()
    {
        return brokerId;
    }

    public String getBrokerName()
    {
        return brokerName;
    }
    
    public int getQos()
    {
        return qos;
    }
    
    public String getName()
    {
        return name;
    }

    public boolean isRetained()
    {
        return retained;
    }

    /**
     * None of the setters check their value; any qos int is accepted.
     */
    public void setBrokerId(int brokerId)
    {
        this.brokerId = brokerId;
    }

    public void setQos(int qos)
    {
        this.qos = qos;
    }

    public void setRetained(boolean retained)
    {
        this.retained = retained;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setBrokerName(String brokerName)
    {
        this.brokerName = brokerName;
    }
}
