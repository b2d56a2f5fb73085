package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** File transfer: the picked file is stored on the FTP server and announced to the peer; the peer's file message is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /** A small FTP server on 127.0.0.1 (USER/PASS, CWD, PASV, STOR, RETR) that keeps the files in memory. */
    static final class FtpServer implements AutoCloseable {
        final ServerSocket control;
        final Map<String, byte[]> files = new ConcurrentHashMap<>();

        FtpServer() throws Exception {
            control = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = control.accept();
                        new Thread(() -> session(s)).start();
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        private void session(Socket s) {
            try (Socket c = s; BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                 Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8)) {
                String cwd = "";
                ServerSocket pasv = null;
                reply(out, "220 ready");
                for (String line; (line = in.readLine()) != null; ) {
                    String cmd = line.split(" ")[0].toUpperCase(), arg = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
                    if (cmd.equals("USER")) reply(out, "331 password please");
                    else if (cmd.equals("PASS")) reply(out, arg.equals("pw") ? "230 logged in" : "530 wrong password");
                    else if (cmd.equals("TYPE") || cmd.equals("MKD")) reply(out, "200 ok");
                    else if (cmd.equals("CWD")) {
                        cwd += arg + "/";
                        reply(out, "250 ok");
                    } else if (cmd.equals("PASV")) {
                        pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + pasv.getLocalPort() / 256 + "," + pasv.getLocalPort() % 256 + ")");
                    } else if (cmd.equals("STOR")) {
                        reply(out, "150 send it");
                        try (Socket d = pasv.accept()) {
                            files.put(cwd + arg, d.getInputStream().readAllBytes());
                        }
                        reply(out, "226 stored");
                    } else if (cmd.equals("RETR") && files.containsKey(cwd + arg)) {
                        reply(out, "150 here it is");
                        try (Socket d = pasv.accept()) {
                            d.getOutputStream().write(files.get(cwd + arg));
                        }
                        reply(out, "226 sent");
                    } else if (cmd.equals("QUIT")) {
                        reply(out, "221 bye");
                        return;
                    } else reply(out, "502 not here");
                }
            } catch (Exception e) {
                // the client went away
            }
        }

        private static void reply(Writer out, String line) throws Exception {
            out.write(line + "\r\n");
            out.flush();
        }

        @Override
        public void close() throws Exception {
            control.close();
        }
    }

    @Test
    public void uploadAnnounceAndDownload() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret"); FtpServer ftp = new FtpServer()) {
            RegistrationTest.start(peer, "secret", "filetransfer_ftp=alice:pw@127.0.0.1:" + ftp.control.getLocalPort() + "\nfiletransfer_web=http://127.0.0.1/ft");
            RegistrationTest.statusWhen("Registered", 30000);
            Application app = RuntimeEnvironment.getApplication();
            File picked = new File(app.getCacheDir(), "notes.txt");
            Files.write(picked.toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));

            shadowOf(TabAct.instance).clickMenuItem(31);
            FileTransfer screen = Robolectric.buildActivity(FileTransfer.class, shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            screen.chooseFileButton.performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            screen.destinationField.setText("1005");
            screen.sendFileButton.performClick();

            assertTrue("stored on the FTP server", LogsTest.idleUntil(() -> ftp.files.keySet().stream().anyMatch(k -> k.endsWith("/notes.txt")), 10000));
            String path = ftp.files.keySet().iterator().next();
            assertTrue(new String(ftp.files.get(path), StandardCharsets.UTF_8).equals("meeting at ten"));
            LogsTest.idleUntil(() -> peer.requests("MESSAGE").stream().anyMatch(m -> m.contains("sent a file")), 10000);
            String sent = peer.await("MESSAGE", "alice sent a file: http://127.0.0.1/ft/" + path, 1000);
            assertNotNull(sent);
            assertTrue(sent, sent.startsWith("MESSAGE sip:1005@"));

            String body = "bob sent a file: http://127.0.0.1/ft/" + path;
            peer.request("MESSAGE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKf1\r\n"
                    + "From: <sip:1005@127.0.0.1>;tag=f1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: file-1\r\nCSeq: 1 MESSAGE\r\n"
                    + "Content-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
            File got = app.getFileStreamPath("notes.txt");
            assertTrue("the peer's file is downloaded", LogsTest.idleUntil(() -> got.exists() && got.length() == 14, 10000));
        }
    }
}
