// TLS of the stand-in servers (the school's hosts, api.weixin.qq.com, api.weibo.com): one self-signed certificate
// that names them all, made by keytool once per JVM (kept in the system properties, as Robolectric loads the stubs
// again in its sandbox), and the JVM's HTTPS clients set to trust it: HttpsURLConnection's default, the default
// SSLContext, and javax.net.ssl.trustStore for clients that make their own context.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInTls {

    private static final String KEYS = "stubs.StandInTls.keys";
    private static final char[] PASS = "stand-in".toCharArray();
    private static final String HOSTS = "dns:api.example,dns:school.example,dns:notices.example,dns:face-api.example,"
            + "dns:api.weixin.qq.com,dns:api.weibo.com";

    private StandInTls() {
    }

    /** The servers' side: the certificate and its key (made and trusted on the first call in this JVM). */
    public static SSLContext server() throws Exception {
        KeyStore keys;
        synchronized (System.getProperties()) {
            keys = (KeyStore) System.getProperties().get(KEYS);
            if (keys == null) {
                keys = make();
                trust(keys);
                System.getProperties().put(KEYS, keys);
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        return server;
    }

    private static KeyStore make() throws Exception {
        File store = File.createTempFile("stand-in-tls", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-storetype", "PKCS12",
                "-dname", "CN=api.example", "-ext", "SAN=" + HOSTS, "-keystore", store.getPath(),
                "-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASS);
        }
        store.delete();
        return keys;
    }

    private static void trust(KeyStore keys) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("api", keys.getCertificate("api"));
        File file = File.createTempFile("stand-in-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASS);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        SSLContext.setDefault(client);
    }
}
