package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class TlsRegistrationTest {
    /** A server context with a self-signed key that the JDK's keytool makes for this run. */
    static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("peer", ".p12");
        store.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "peer", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** "http" is the name the settings give transport 2 without the Pro check ("tls" and 2 need the licence). */
    @Test
    public void registersOverTlsTrustingTheSelfSignedPeer() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            int port = peer.tls(selfSigned());
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret", "serveraddress_user=127.0.0.1:" + port + "\ntransport=http");
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            assertNotNull(peer.await("REGISTER", "Authorization: Digest", 1000));
            assertNotNull(peer.await("REGISTER", "SIP/2.0/TLS", 1000));
            service.destroy();
        }
    }
}
