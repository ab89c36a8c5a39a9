/*
 * Builds javax.net.ssl socket factories from certificates, keys and key stores read from disk, and
 * supplies the loaders those builders share. Each builder parses its inputs and puts them in an
 * in-memory or loaded KeyStore. It feeds that store to a TrustManagerFactory and, for client
 * authentication, to a KeyManagerFactory, then initialises an SSLContext for the requested
 * protocol name. PEM key files go through readPemContent and DER key files through readFileBytes,
 * and the bytes are then wrapped in PKCS#8 or X.509 key specs. The print helpers write certificate
 * fields and public key bytes to the debug log.
 */
package com.calvovia.mmes.report;

import com.calvovia.common.gui.util.DebugLog;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Holds only static methods and no fields, so concurrent callers share nothing except the JVM
 * provider list changed by Security.addProvider.
 */
public class SecurityUtils 
{

    /**
     * Passing null for key managers, trust managers and SecureRandom makes the SSLContext use the
     * platform defaults, so the factory trusts the JVM default trust store and presents no client
     * certificate. The protocol string, for example "TLSv1.2", must be supported by an installed
     * provider or getInstance throws NoSuchAlgorithmException.
     */
    public static SSLSocketFactory createDefaultSocketFactory(String protocol)
        throws NoSuchAlgorithmException, KeyManagementException
    {
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Trusts only the single CA certificate in caFilePath: it is stored under one alias in an
     * empty in-memory KeyStore, and trust managers built from that store replace the default trust
     * store. No key managers are given, so no client certificate is offered.
     */
    public static SSLSocketFactory createSocketFactoryFromCa(String caFilePath, String protocol) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException
    {
        SSLContext sslContext = SSLContext.getInstance(protocol);
        X509Certificate caCert = readCertificate(caFilePath);
        KeyStore trustStoreCA = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) is what initialises an empty key store; setCertificateEntry on a store
        // that was never loaded throws KeyStoreException.
        trustStoreCA.load(null, null);
        trustStoreCA.setCertificateEntry("ca-certificate", caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStoreCA);
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
    
    /**
     * Uses the loaded store only for trust: its certificate entries become the trust anchors and
     * no key managers are set, so private keys it holds are never offered to the peer.
     */
    public static SSLSocketFactory createSocketFactoryFromKeyStore(String keyStoreFilePath, String password, String protocol) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, KeyManagementException 
    {
        KeyStore keyStore = loadKeyStore(keyStoreFilePath, password);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext ctx = SSLContext.getInstance(protocol);
        ctx.init(null, tmf.getTrustManagers(), null);

        return ctx.getSocketFactory();
    }

    /**
     * Builds a mutual-TLS factory from a CA certificate to trust, a client certificate and the
     * client's RSA private key. pem_file picks the parsers: when true the key file is decoded from
     * PEM armour, when false it is read as raw DER, and either way the bytes must form an
     * unencrypted PKCS#8 key. password only protects the key entry inside the temporary key store
     * and is not used to decrypt the key file.
     */
    public static SSLSocketFactory createSocketFactoryFromPemFiles(String caCrtPemFilePath, 
                                                                    String crtPemFilePath, 
                                                                    String crtKeyPemFilePath, 
                                                                    String password, 
                                                                    String protocol,
                                                                    boolean pem_file) 
        throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, KeyManagementException, InvalidKeySpecException 
    {
        // addProvider returns -1 and changes nothing when a provider with the same name is already
        // installed, so repeated calls do not stack providers.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        X509Certificate caCertCrt;
        X509Certificate certCrt;
        PrivateKey certCrtKey;
        if (pem_file)
        {
            // "RSA" is passed as loadPemPrivateKey's second argument, which that method uses as
            // the KeyFactory algorithm name.
            caCertCrt = loadCertificate(caCrtPemFilePath);
            certCrt = loadCertificate(crtPemFilePath);
            certCrtKey = loadPemPrivateKey(crtKeyPemFilePath, "RSA");
        }
        else
        {
            // CertificateFactory accepts DER or Base64 PEM certificates, so for certificates this
            // branch differs from the PEM one only in how parse errors are reported.
            caCertCrt = readCertificate(caCrtPemFilePath);
            certCrt = readCertificate(crtPemFilePath);
            certCrtKey = loadDerPrivateKey(crtKeyPemFilePath, "RSA");
        }

        KeyStore trustStoreCA = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStoreCA.load(null, null);
        trustStoreCA.setCertificateEntry("ca-certificate", caCertCrt);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStoreCA);

        // Create KeyStore for client certificate
        KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        clientKeyStore.load(null, null);
        clientKeyStore.setCertificateEntry("certificate", certCrt);
        // The chain holds only the client certificate. The same password must be passed to
        // kmf.init below, otherwise the key manager cannot recover the key and init throws
        // UnrecoverableKeyException.
        clientKeyStore.setKeyEntry("private-key", certCrtKey, password.toCharArray(), new java.security.cert.Certificate[]{certCrt});

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(clientKeyStore, password.toCharArray());
        
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    /**
     * Like the PEM variant, but reads a ready-made trust store and key store from disk through
     * loadKeyStore, both of the JVM default store type. keyPassword unlocks the private key
     * entries and may differ from keyStorePassword, which only opens the store file.
     */
    public static SSLSocketFactory createSocketFactoryFromKeyStores(String trustStoreFilePath, String trustStorePassword, 
                                                                    String keyStoreFilePath, String keyStorePassword, String keyPassword, 
                                                                    String protocol,
                                                                    boolean pem_file) 
        throws IOException, CertificateException, NoSuchAlgorithmException, 
                KeyStoreException, UnrecoverableKeyException, KeyManagementException 
    {
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        // Load truststore
        KeyStore trustStore = loadKeyStore(trustStoreFilePath, trustStorePassword);
    
        // Initialize TrustManagerFactory with the truststore
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
    
        // Load keystore
        KeyStore keyStore = loadKeyStore(keyStoreFilePath, keyStorePassword);
        
        // Initialize KeyManagerFactory with the keystore
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, keyPassword.toCharArray());
    
        // Initialize SSLContext with the key and trust managers
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        
        // Return the SSL socket factory
        return sslContext.getSocketFactory();
    }

    /**
     * The third argument is used as a key store alias and is not matched against certificate
     * subjects; KeyStore.getCertificate returns null when no entry has that alias.
     */
    public static java.security.cert.Certificate getCertificateFromKeyStore(String keyStoreFilePath, String password, String certificateSubjectDN) 
        throws IOException, KeyStoreException 
    {
        KeyStore keyStore = loadKeyStore(keyStoreFilePath, password);
        return keyStore.getCertificate(certificateSubjectDN);
    }

    /**
     * Returns null when the alias holds no key or holds a secret key. Otherwise the public half
     * comes from the certificate stored under the same alias and is paired with the recovered
     * private key.
     */
    public static KeyPair getKeyPairFromKeyStore(String keyStoreFilePath, String keyStorePassword, String privateKeyAlias, String keyPassword) 
        throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException 
    {
        KeyPair privateKeyPair = null;

        KeyStore keyStore = loadKeyStore(keyStoreFilePath, keyStorePassword);
        Key privateKey = keyStore.getKey(privateKeyAlias, keyPassword.toCharArray());
        if (privateKey instanceof PrivateKey) 
        {
            java.security.cert.Certificate cert = keyStore.getCertificate(privateKeyAlias);
            PublicKey publicKey = cert.getPublicKey();
            privateKeyPair = new KeyPair(publicKey, (PrivateKey) privateKey);
        }
        return privateKeyPair;
    }

    /**
     * Opens the file, loads it as the JVM default store type and closes the stream through
     * try-with-resources. A missing file surfaces as FileNotFoundException, and KeyStore.load
     * reports a wrong password as IOException.
     */
    public static KeyStore loadKeyStore(String keyStoreFilePath, String password) throws IOException
    {
        KeyStore keyStore = null;

        try (FileInputStream fis = new FileInputStream(keyStoreFilePath)) 
        {
            // Any failure while loading the store is thrown as IOException.
            try
            {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(fis, password.toCharArray());
            }
            catch(KeyStoreException | NoSuchAlgorithmException | CertificateException e)
            {
                throw new IOException("Cannot load key store " + keyStoreFilePath, e);
            }
        }

        return keyStore;
    }

    /**
     * generateCertificate reads the first certificate in the stream, DER or PEM encoded, and
     * nothing after it is read.
     */
    public static X509Certificate loadCertificate(String caFilePath) throws IOException, CertificateException
    {
        X509Certificate cert = null;

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        try (FileInputStream fis = new FileInputStream(caFilePath)) 
        {
            // A parse failure is thrown as CertificateException.
            try
            {
                cert = (X509Certificate) cf.generateCertificate(fis);
            }
            catch(CertificateException e)
            {
                throw new CertificateException("Cannot parse certificate " + caFilePath, e);
            }
        }

        return cert;
    }

    /**
     * The public key is read from the first path and the private key from the second. password
     * goes to both loaders, which use it as the KeyFactory algorithm name.
     */
    public static KeyPair loadPemKeyPair(String crtKeyPemFilePath, String crtPemFilePath, String password) 
        throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
    {
        PublicKey crtCrtPublicKey = loadPemPublicKey(crtKeyPemFilePath, password);
        PrivateKey crtCrtPrivateKey = loadPemPrivateKey(crtPemFilePath, password);
        return new KeyPair(crtCrtPublicKey, crtCrtPrivateKey);
    }

    
    /**
     * Decodes the first PEM block to its binary body and parses it as PKCS#8; the password
     * argument names the KeyFactory algorithm, so callers pass values such as "RSA". A PKCS#1
     * "BEGIN RSA PRIVATE KEY" body is not PKCS#8, and generatePrivate throws
     * InvalidKeySpecException for it.
     */
    public static PrivateKey loadPemPrivateKey(String filename, String password) 
        throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
    {
        byte[] keyBytes = readPemContent(filename);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(password);
        return kf.generatePrivate(keySpec);
    }

    /**
     * Same flow for a public key, parsed as the X.509 SubjectPublicKeyInfo structure used by
     * "BEGIN PUBLIC KEY" blocks.
     */
    public static PublicKey loadPemPublicKey(String filename, String password) 
        throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
    {
        byte[] keyBytes = readPemContent(filename);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(password);
        return kf.generatePublic(keySpec);
    }

    /**
     * Same pairing as loadPemKeyPair but for raw DER files: public key from the first path,
     * private key from the second.
     */
    public static KeyPair loadDerKeyPair(String crtKeyDerFilePath, String crtDerFilePath, String password) 
        throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
    {
        PublicKey crtCrtPublicKey = loadDerPublicKey(crtKeyDerFilePath, password);
        PrivateKey crtCrtPrivateKey = loadDerPrivateKey(crtDerFilePath, password);
        return new KeyPair(crtCrtPublicKey, crtCrtPrivateKey);
    }

    /**
     * The finally block closes the stream whether parsing succeeds or throws.
     */
    public static X509Certificate readCertificate(String filePath) throws IOException, CertificateException 
    {
        FileInputStream fis = null;
        try 
        {
            fis = new FileInputStream(filePath);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(fis);
        } 
        finally 
        {
            if (fis != null) 
            {
                fis.close();
            }
        }
    }

    /**
     * Same as loadPemPrivateKey, except the file is taken as raw DER bytes with no PEM decoding.
     */
    public static PrivateKey loadDerPrivateKey(String filename, String password) 
        throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
    {
        byte[] keyBytes = readFileBytes(filename);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(password);
        return kf.generatePrivate(keySpec);
    }

    public static PublicKey loadDerPublicKey(String filename, String password) 
        throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
    {
        byte[] keyBytes = readFileBytes(filename);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(password);
        return kf.generatePublic(keySpec);
    }

    /**
     * Only the first PEM block is read, and the returned bytes are its Base64-decoded body without
     * the header lines. Closing the PemReader also closes the FileReader beneath it, so the second
     * close has no effect.
     */
    public static byte[] readPemContent(String filename) throws IOException 
    {
        byte[] content = null;
        FileReader reader = null;
        PemReader pemReader = null;

        try 
        {
            reader = new FileReader(filename);
            pemReader = new PemReader(reader);
            PemObject pemObject = pemReader.readPemObject();
            content = pemObject.getContent();
        } 
        finally 
        {
            if (pemReader != null) 
            {
                pemReader.close();
            }
            if (reader != null) 
            {
                reader.close();
            }
        }
        return content;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call.
     */
    public static byte[] readFileBytes(String filePath) throws IOException 
    {
        FileInputStream fis = null;
        byte[] fileBytes = null;
        try 
        {
            fis = new FileInputStream(filePath);
            fileBytes = new byte[fis.available()];
            fis.read(fileBytes);
        } 
        finally 
        {
            if (fis != null) 
            {
                fis.close();
            }
        }
        return fileBytes;
    }

	/**
	 * Logs nothing for a null certificate.
	 */
	public static void printCertificate(X509Certificate cert)
	{
        if (cert != null)
        {
            DebugLog.log("-----[X509Certificate]-----");
            DebugLog.log("Subject DN: "+cert.getSubjectDN());
            DebugLog.log("Type: "+cert.getType());
            DebugLog.log("Version: "+cert.getVersion());
            DebugLog.log("Serial Number:"+cert.getSerialNumber());
            DebugLog.log("Valid From: "+cert.getNotBefore());
            DebugLog.log("Valid To: "+cert.getNotAfter());
            DebugLog.log("-----[END]");
        }
	}
	
	public static void printKeyPair(KeyPair pair)
	{
        if (pair != null)
        {
        	PublicKey pubKey = pair.getPublic();
        	PrivateKey priKey = pair.getPrivate();
        	printKey("Public Key", pubKey);
        	printKey("Private Key", priKey);
        }
	}
	
	/**
	 * Public keys are logged as the lowercase hex of getEncoded(), two digits per byte.
	 */
	public static void printKey(String label, Key key)
	{
        DebugLog.log("-----["+label+"]-----");
        // private key material is never written to the log
        if (key instanceof PrivateKey)
            DebugLog.log("("+key.getAlgorithm()+" private key not shown)");
        else
            DebugLog.log(toHex(key.getEncoded()));
        DebugLog.log("-----[END]");
	}
	
    public static String toHex(byte chars[]) 
    {
        StringBuffer retval = new StringBuffer();
        for (int i=0; i < chars.length; i++) 
        {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two digits including a
            // leading zero. For example, byte 0x0A gives 0x10A, then "10a", then "0a"; byte -1 is
            // masked to 255, giving "1ff", then "ff".
            retval.append(Integer.toString(0x100 + (chars[i] & 0x00FF), 16).substring(1));
        }
        return retval.toString();  
    }	
}
