/*
 * Holds one broker connection profile as public fields with default values: address, MQTT version,
 * client identity, timeouts, credentials, SSL/TLS stores and last-will settings. Other code reads
 * and writes the fields directly. toString and compareTo both use name, so lists show a profile by
 * its name and sort it by its name.
 */
package com.calvovia.mmes.broker2;

import com.calvovia.common.license.LicenseKeyStore;

public class BrokerProfile implements Comparable
{
    /**
     * Index 6, "TLSv1.2", is the default for tlsProtocol, so reordering this array changes the
     * default.
     */
    public  static final String[] protocols = {"SSL", "SSLv1", "SSLv2", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3", "SSL_TLS"};
    
    public  String      name = "";
    public  int         id = 0;
    public  String      host = "";
    /**
     * 1883 is the standard unencrypted MQTT port.
     */
    public  int         port = 1883;
    public  String      vendorName = "";
    public  boolean     cleanSession = true;
    /**
     * 0 matches the "Default" entry of AppConstants.MQTT_VERSION_CODES.
     */
    public  int         mqttVersion = 0;
    /**
     * Built each time a profile is created, from a fixed prefix and the license store's id.
     */
    public  String      clientId = "MMES_" + LicenseKeyStore.getId();
    public  boolean     appendNumber = true;
    public  int         connectionTimeout = 60;
    public  int         keepAliveInterval = 60;
    public  String      userId = "";
    public  String      password = "";
    public  boolean     promptForPassword = false;
    public  String      timeZoneId = "";
    public  String      iconName = "a1_aa_brkr.png";
    public  boolean     sslEnabled = false;
    public  int         sslType = 0;
    public  String      tlsProtocol = BrokerProfile.protocols[6];
    public  boolean     pemFormatted    = false;
    public  String      caFile = "";
    
    public  String      personalFile = "";
    public  String      trustStore = "";
    public  String      trustStorePassword = "";
    
    public  String      personalStore = "";
    public  String      personalStorePassword = "";
    public  String      keyPairPassword = "";
    public  int         willQos = 0;
    public  boolean     willRetained = false;
    
    /**
     * Unlike the other string fields, both will fields start as null rather than "".
     */
    public  String      willTopic;
    public  String      willMessage;
    
    public String getIconName()
    {
        return iconName;
    }
    
    @Override
	public String toString()
    {
        return this.name;
    }

    /**
     * Orders profiles by name, case-sensitive; an object of another type throws
     * ClassCastException, and a null name throws NullPointerException.
     */
    @Override
    public int compareTo(Object o)
    {
        BrokerProfile b1 = (BrokerProfile)o;
        
        return this.name.compareTo(b1.name);
    }
}
