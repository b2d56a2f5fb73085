package com.lanmelio.mizudroid.sipstack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: a SIP registrar on 127.0.0.1 over UDP and TCP (the same port number), and TLS when asked. It challenges each REGISTER with a
 * digest (401), checks the answer against its one account and answers 200 or 403.
 * Every request it gets is kept for the tests to read.
 */
public final class SipPeer implements AutoCloseable {
    public static final String REALM = "test.local";
    public final List<String> requests = new ArrayList<>();
    public final List<String> responses = new ArrayList<>();
    private volatile SocketAddress client;
    private final DatagramSocket socket;
    private final ServerSocket tcp;
    private final String user;
    private final String password;
    private final String nonce = Long.toHexString(System.nanoTime());
    private final Thread thread;
    private volatile boolean running = true;
    /** When set, the SDP body of the 200 that answers an INVITE. */
    public volatile String answerSdp;

    /** Also challenges MESSAGE and SUBSCRIBE as it does REGISTER. */
    public volatile boolean challengeMessages;

    public SipPeer(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(200);
        thread = new Thread(this::serve, "sip-peer");
        thread.setDaemon(true);
        thread.start();
        tcp = new ServerSocket(socket.getLocalPort(), 5, InetAddress.getByName("127.0.0.1"));
        serveStream(tcp, "sip-peer-tcp");
    }

    private void serveStream(ServerSocket server, String name) {
        Thread t = new Thread(() -> serveTcp(server), name);
        t.setDaemon(true);
        t.start();
    }

    /** One connection at a time; requests carry no body, so each ends at the blank line. */
    private void serveTcp(ServerSocket server) {
        while (running) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                StringBuilder pending = new StringBuilder();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0;) {
                    pending.append(new String(b, 0, n, StandardCharsets.UTF_8));
                    for (int end; (end = pending.indexOf("\r\n\r\n")) >= 0;) {
                        String message = pending.substring(0, end + 4);
                        pending.delete(0, end + 4);
                        synchronized (this) {
                            requests.add(message);
                        }
                        answer(message, s.getOutputStream());
                    }
                }
            } catch (Exception e) {
                if (running) e.printStackTrace();
            }
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public synchronized List<String> requests(String method) {
        List<String> found = new ArrayList<>();
        for (String r : requests) if (r.startsWith(method + " ")) found.add(r);
        return found;
    }

    /** Sends a request (an INVITE or BYE as a caller's proxy would) to where the account registered from. */
    public void request(String text) throws Exception {
        send(text, client);
    }

    /** Waits until a response with this text has come, or the time is up. */
    public String awaitResponse(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                for (String r : responses) if (r.contains(text)) return r;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits until a request of this method has come with this text in it, or the time is up. */
    public String await(String method, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (String r : requests(method)) if (r.contains(text)) return r;
            Thread.sleep(50);
        }
        return null;
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (message.trim().indexOf(" ") < 0) continue; // keep-alive bytes
                synchronized (this) {
                    (message.startsWith("SIP/2.0") ? responses : requests).add(message);
                }
                if (message.startsWith("SIP/2.0")) continue;
                if (message.startsWith("REGISTER ")) client = packet.getSocketAddress();
                answer(message, packet.getSocketAddress());
            } catch (SocketTimeoutException e) {
                // poll running
            } catch (Exception e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void answer(String request, Object from) throws Exception {
        String method = request.substring(0, request.indexOf(' '));
        String uri = request.substring(method.length() + 1, request.indexOf(' ', method.length() + 1));
        if (method.equals("ACK")) return;
        if (method.equals("INVITE") && answerSdp != null) {
            send(reply(request, "200 OK", "Content-Type: application/sdp\r\n").replace("Content-Length: 0\r\n\r\n", "Content-Length: " + answerSdp.length() + "\r\n\r\n" + answerSdp), from);
            return;
        }
        if (!method.equals("REGISTER") && !(challengeMessages && (method.equals("MESSAGE") || method.equals("SUBSCRIBE")))) {
            send(reply(request, "200 OK", ""), from);
            return;
        }
        String auth = header(request, "Authorization");
        if (auth == null) {
            send(reply(request, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5, qop=\"auth\"\r\n"), from);
            return;
        }
        String response = param(auth, "response");
        String ha1 = md5(param(auth, "username") + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + param(auth, "uri"));
        String qop = param(auth, "qop");
        String expected = qop == null ? md5(ha1 + ":" + nonce + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + param(auth, "nc") + ":" + param(auth, "cnonce") + ":" + qop + ":" + ha2);
        boolean ok = user.equals(param(auth, "username")) && nonce.equals(param(auth, "nonce")) && expected.equals(response);
        if (!ok) {
            send(reply(request, "403 Forbidden", ""), from);
            return;
        }
        String expires = header(request, "Expires");
        String contact = header(request, "Contact");
        send(reply(request, "200 OK", (contact != null ? "Contact: " + contact + (expires != null && contact.indexOf("expires=") < 0 ? ";expires=" + expires : "") + "\r\n" : "")
                + "Expires: " + (expires != null ? expires : "3600") + "\r\n"), from);
    }

    private String reply(String request, String status, String extra) {
        StringBuilder b = new StringBuilder("SIP/2.0 ").append(status).append("\r\n");
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            for (String line : request.split("\r\n")) {
                if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                    b.append(line);
                    if (name.equals("To") && !line.contains("tag=")) b.append(";tag=peer1");
                    b.append("\r\n");
                }
            }
        }
        return b.append(extra).append("Content-Length: 0\r\n\r\n").toString();
    }

    private void send(String text, Object to) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (to instanceof OutputStream) ((OutputStream) to).write(data);
        else socket.send(new DatagramPacket(data, data.length, (SocketAddress) to));
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.isEmpty()) break;
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return null;
    }

    static String param(String header, String name) {
        Matcher m = Pattern.compile("(?i)[ ,]" + name + "=(\"([^\"]*)\"|([^, ]*))").matcher(" " + header);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        for (byte x : d) b.append(String.format(Locale.ROOT, "%02x", x));
        return b.toString();
    }

    @Override
    public void close() throws Exception {
        running = false;
        thread.join(1000);
        socket.close();
        tcp.close();
    }
}
