/*
 * Describes a topic by name, description, QoS and retained flag, all set through setters after
 * creation. There is no constructor, so qos starts at 0, unlike ConnectionEntry's 1, and name and
 * description start as null.
 */
package com.calvovia.mmes.broker2;

public class TopicEntry
{
	private String      name;
    private String      description;
    private int         qos;
    private boolean     retained;

    /**
     * Returns null until setName is called.
     */
    @Override
	public String toString()
    {
        return name;
    }

    public int getQos()
    {
        return qos;
    }

    public boolean isRetained()
    {
        return retained;
    }
    
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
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

    public void setDescription(String description)
    {
        this.description = description;
    }
}
