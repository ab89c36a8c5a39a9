/*
 * Abstract JFrame whose subclasses must implement open, which takes a broker profile, a connection
 * entry and the two flags dockable and restore.
 */
package com.calvovia.mmes;

import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;

import javax.swing.JFrame;

public abstract class DockFrame extends JFrame {
	public abstract void open(BrokerProfile broker, ConnectionEntry ce, boolean dockable, boolean restore);
}
