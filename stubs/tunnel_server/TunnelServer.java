// Stand-in for the provider's tunnel server (a host this repository does not have): a plain UDP
// relay on 127.0.0.1. The app, with tunneling on, sends its SIP to this address; the relay passes
// each SIP message on to the SIP server it is given and the answers back to the app. Tunnel
// frames (a type byte below 32, a 16-bit length, the payload) are counted, not carried on.
// Run: java stubs/tunnel_server/TunnelServer.java <port, 0 for any> <sip server host:port>
// It prints "listening <port>" first, then one line per message it relays.

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class TunnelServer {
    public static void main(String[] args) throws Exception {
        String[] upstream = args[1].split(":");
        SocketAddress server = new InetSocketAddress(upstream[0], Integer.parseInt(upstream[1]));
        DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getByName("127.0.0.1"));
        System.out.println("listening " + socket.getLocalPort());
        SocketAddress client = null;
        byte[] buffer = new byte[65535];
        while (true) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            socket.receive(p);
            boolean fromServer = p.getSocketAddress().equals(server);
            if (!fromServer) client = p.getSocketAddress();
            if (p.getLength() > 2 && (buffer[0] & 0xff) < 32 && buffer[0] != '\r' && buffer[0] != '\n') {
                System.out.println("frame " + buffer[0] + " " + ((buffer[1] & 0xff) << 8 | buffer[2] & 0xff));
                continue;
            }
            String text = new String(buffer, 0, p.getLength(), StandardCharsets.UTF_8);
            if (text.trim().isEmpty()) continue;
            System.out.println((fromServer ? "to app: " : "to server: ") + text.substring(0, Math.max(0, text.indexOf('\r'))));
            if (fromServer && client == null) continue;
            socket.send(new DatagramPacket(buffer, p.getLength(), fromServer ? client : server));
        }
    }
}
