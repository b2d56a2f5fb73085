/*
 * Keeps one TLS connection to a server on its own thread. run() first performs the connect and
 * payload queued by startWithData, then loops reading the socket and reconnects when the socket is
 * missing, when a read ended in eof, timeout or error, or when sendPacket has asked for another
 * destination through pendingHost and pendingPort. connectWithRetries makes up to thirty attempts,
 * rotating between initTlsSocket setups, TLS protocol names and alternate addresses, and can
 * tunnel through an HTTP CONNECT proxy. Inbound bytes may be unmasked with a one-byte XOR key,
 * split into messages by parseReceived (transport modes 3 and up) or receiveData and parseRecords
 * (lower modes), and handed to a CallSession or the CallRegistry. Most fields are public and
 * shared between the reading thread and callers of sendPacket; only stopped is volatile.
 */
package app.tunnel;

import android.os.Build;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Extends Thread so that run() owns the read loop; start() may be called only once, and
 * startWithData calls it after storing the initial target and payload.
 */
public final class TlsSocketThread extends Thread
{

    /**
     * Local port of the connected socket: 0 while unconnected, 8888 when the socket reports none,
     * and -1 after a connect refused for domain validation or an invalid session; sendPacket
     * writes only while it is at least 1.
     */
    public int localPort=0;
    public SSLSocket socket = null;
    public SSLSocketFactory socketFactory = null;
    /**
     * Identifier obtained from client.connectionIdFor; resolveConnectionId returns the values 1
     * and 2 as stored and recomputes any other value from a host.
     */
    public int connectionId=0;
    /**
     * Follows every non-null argument of setHandler; inbound packets go to lastEndpoint below, not
     * to this field.
     */
    public CallSession currentEndpoint = null;
    /**
     * Receives packets in parseInbound and parseRecords; setHandler replaces it only when it is
     * empty or when the new handler's state is between 7 and 14.
     */
    public CallSession lastEndpoint = null;
    public CallRegistry mainHandler = null;
    public CallSession2 settings = null;
    public boolean initialized=false;
    /**
     * Volatile so that shutdown from another thread ends the read loop, the connect retry loop and
     * the proxy authentication loop at their next check.
     */
    public volatile boolean stopped = false;
    public AppConfig client = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    /**
     * 0 means no key yet; reset on every connect and then taken from client.sendKey on the first
     * masked send or when a key exchange arrives.
     */
    public byte m1Key = 0; // send key
    /**
     * Stays 0 until run() reads a key-exchange packet; while positive, reads in transport modes 4
     * and 5 are XOR-ed with it.
     */
    public byte m2Key = 0; // receive key
    /**
     * Set again on each connect so that the next masked send in sendPacket is preceded by exactly
     * one key packet from client.buildKeyPacket.
     */
    public boolean firstSend = true;
    /**
     * Set by the first write or read; once true, connect attempts stop swapping in alternate
     * addresses and errors no longer mark the host as failed.
     */
    public boolean hasTraffic = false;
    
    
    /**
     * Target of the current or last connection, written by connectWithRetries; sendPacket and
     * run() compare requested destinations against it.
     */
    public String host = "";
    public int port = 1;
    
    /**
     * defaultPort starts at 1, below the threshold 9 tested in connectWithRetries, so the first
     * connect stores its target here; later connects overwrite it only while defaultPort is still
     * below 9.
     */
    public String defaultHost = "";
    public int defaultPort = 1;
    /**
     * Upper bound for one read, one buffered message and the content of recvBuffer; the 10350-byte
     * buffers leave 350 bytes beyond it.
     */
    public int maxPacketSize = 10000;
    
    /**
     * Reconnect request written by sendPacket; run() reconnects when pendingPort is positive and
     * differs from port, or pendingHost differs from host, and connectWithRetries clears
     * pendingPort.
     */
    public String pendingHost = "";
    public int pendingPort = 0;
    
    // connecting
    public int attemptMode = -1;
    /**
     * -1 until a rotated attempt succeeds; it then keeps that attempt's form (0 Proxy argument, 1
     * default target, 2 explicit target) and later connects reuse it directly.
     */
    public int connectMode = -1;
    
    /**
     * Set when an attempt throws; the next successful connect may then send a reconnect event to
     * the registry and clears it.
     */
    public boolean reconnectPending = false;
    
    /**
     * SNI host used when the target is an IP address on the validation path; set from an explicit
     * domain or from the first host that client.isDomainName accepts.
     */
    public String domainName = "";
    /**
     * Copied from tlsProtocol after a successful connect; while non-empty, retries no longer
     * toggle the protocol and initTlsSocket starts from it.
     */
    public String protocolOverride = "";
    
    /**
     * Protocol name for SSLContext.getInstance; toggled between "TLS" and "TLSv1.2" on every third
     * retry and when building a context fails.
     */
    public String tlsProtocol = "";
    
    /**
     * Time of the last reconnect warning in sendPacket; warnings and connectCount increments
     * happen at most once per 5000 ms.
     */
    public long lastWarnTime = 0;
    
    /**
     * Counts throttled reconnect requests; after 5, a different destination outside mode 3 no
     * longer forces a reconnect.
     */
    public int connectCount = 0;
    
    /**
     * Initial target and payload stored by startWithData and used once by initFromThread on the
     * reading thread.
     */
    public String initHost = "";
    public String initDomain = "";
    public int initPort = 0;
    public byte[] initData = null;
    public int initDataLength = 0;
    public CallSession initHandler = null;
    public boolean initFlag = false;
    public int initMode = 0;
    public boolean rtpSent = false;
    
    /**
     * Any positive value makes the next pass of run() reconnect; connectWithRetries resets it to
     * 0.
     */
    public int recvState = -1; // 0 = ok, 1 = eof, 2 = read timeout, 3 = read error
    /**
     * Consecutive read timeouts; the sixth sets recvState to 2 and resets this count.
     */
    public int timeoutCount = 0; 
    
    /**
     * Accumulates inbound bytes across reads until a complete message can be cut off; recvLength
     * counts the valid bytes.
     */
    public byte[] recvBuffer = new byte[10350];
    public int recvLength = 0;
     
    /**
     * Holds the one message extracted by parseRecords; rtpLength is reset to 0 at the start of
     * each call.
     */
    public byte[] rtpBuffer = new byte[10350];
    public int rtpLength = 0;
    
    /**
     * Scratch copy of one separated message in parseReceived, which dispatches only messages
     * shorter than 3000 bytes.
     */
    public byte[] copyBuffer = new byte[3200];
    /**
     * elapsedRealtime of the last buffered read; a gap over 8000 ms discards partial data left in
     * recvBuffer.
     */
    public long lastReadTime=0;
    /**
     * Output area for client.decodeInto, copied back over the input array afterwards.
     */
    public byte[] tempBuffer = new byte[10350];
    
    
    /**
     * Creates a thread bound to a call session: the session becomes current and last endpoint, and
     * the registry, client and server settings are taken from it; localPort stays 0 until a
     * connect succeeds.
     */
    public TlsSocketThread(CallSession tcph1)
    {
        this.setName("TTLSep");
        localPort=0;
        this.setHandler(tcph1);
        this.mainHandler = tcph1.registry;
        this.initialized = false;
        this.stopped = false;
        this.client = tcph1.client;
        this.settings = this.client.serverSettings;
            
        this.checkSettings();
    }
    
    /**
     * Creates a thread bound only to the registry; no endpoint is set until setHandler receives
     * one, so messages routed to lastEndpoint are refused until then.
     */
    public TlsSocketThread(CallRegistry tcph1)
    {
        this.setName("TTLSmain");
        localPort=0;

        this.mainHandler = tcph1;
        this.initialized = false;

        this.stopped = false;
        this.client = tcph1.client;
        this.settings = this.client.serverSettings;
        
        this.checkSettings();            
    }   
    
    /**
     * Runs the deferred connect and first send stored by startWithData. Returns true when the
     * connect succeeds and either no payload is stored or sendPacket accepts it, lowering
     * client.tlsInitScore by 1 or 3 respectively; when a target was stored but the connect or send
     * fails, the score rises by 1. With no initHost and no initPort it returns false without
     * touching the score.
     */
    public final boolean initFromThread()
    {
        try
        {
            if (stopped) return false;
            
            if (client.logLevel > 5) client.log(5, "EVENT, tls init from thread", false);
            
            if (initPort > 0 || initHost.length() > 0)
            {
                // connectWithDomain returns the positive local port on success and -1 on failure.
                if (connectWithDomain(initHost, initPort, initMode, initDomain) > 0)
                {
                    if (stopped) return false;
                    
                    if (initDataLength < 1)
                    {
                        client.tlsInitScore--;
                        return true;
                    }
                    
                    if (sendPacket(initHost, initPort, initData, initDataLength, initHandler, initFlag))
                    {
                        client.tlsInitScore -= 3;
                        return true;
                    }
                }
                client.tlsInitScore++;
            }
        }
        catch (Throwable ex1)
        {
            client.logError(2, "tls CheckThreadedInit", ex1);
        }
        return false;
    }
    
    /**
     * Closes the streams and socket, ignoring close errors, and resets localPort and initialized,
     * so sendPacket stops writing and run() reconnects; closeStreams leaves those two fields
     * unchanged.
     */
    public final void destroy() 
    {
        try
        {
            this.localPort = 0;
            if (this.inputStream != null)
            {
                try
                {
                    this.inputStream.close();
                } catch (Throwable ex) {}
            }
            if (this.outputStream != null)
            {
                try
                {
                    this.outputStream.close();
                } catch (Throwable ex) {}
                  
            } 
            if (this.socket != null)
            {
                try
                {
                    this.socket.close();
                } catch (Throwable ex) {} 
            }
            this.socket = null;
            this.socketFactory = null;
            
            this.inputStream = null;
            this.outputStream = null;
            this.initialized = false;
        }
        catch (Throwable ex1) 
        {
            client.logError(3, "tls destroy", ex1);
        }
    }   
    
    /**
     * Returns the stored id when it is 1 or 2; otherwise derives one from pendingHost, then host,
     * then defaultHost (skipped on an initial send), and 0 when all are empty. For example, with
     * connectionId 5, empty pendingHost and host "a", the result is client.connectionIdFor("a",
     * 0).
     */
    public final int resolveConnectionId(boolean initialSend)
    {
        if (connectionId != 1 && connectionId != 2)
        {
            if (this.pendingHost.length() > 0)
            {
                return client.connectionIdFor(pendingHost, 0);
            } 
            else if (host.length() > 0)
            {
                return client.connectionIdFor(host, 0);
            } 
            else if (!initialSend && defaultHost.length() > 0)
            {
                return client.connectionIdFor(defaultHost, 0);
            }
            return 0;
        }
        
        return connectionId;
    }
    
    /**
     * Connects to the given target in up to 30 attempts and returns the local port (at least 1) or
     * -1. Each attempt chooses one of three initTlsSocket setups from the retry number and proxy
     * configuration, then connects, checks the TLS session, opens the streams and, in mode 5, runs
     * the CONNECT handshake. The oop stage number is logged when an attempt throws.
     */
    public final int connectWithRetries(String do_host, int do_port)
    {
        String targetHost = do_host;
        // Drops any previous connection first, so a failed call leaves the thread uninitialized
        // and run() keeps retrying.
        destroy();
        
        // In transport modes 4 and 5 a positive client.tunnelPort replaces the requested port;
        // otherwise the requested port is kept. For example, tunnelPort 443 with do_port 5061
        // gives 443 in mode 4 and 5061 in mode 3.
        int targetPort = client.tunnelPort;
        if (targetPort > 0)
        {
            if (client.transportMode != 4 && client.transportMode != 5) targetPort = do_port;
        }
        else
        {
            targetPort = do_port;
        }
        
        // Stamps connectTime only when it is still 0; message dispatch later sets it to 1.
        if (client.connectTime == 0) client.connectTime = AppConfig.nowMillis();
        
        if (domainName.length() < 1 && client.isDomainName(do_host))
        {
            domainName = do_host;
        }
        
        // Strips IPv6 brackets so InetSocketAddress receives a bare address.
        if (do_host != null && do_host.length() > 1 && do_host.charAt(0) == '[')
        {
            targetHost = client.stripEnclosing(do_host, "[", "]");
        }
        
        // Missing values fall back to the current target, then to the default target; a port 0
        // with this.port 0 and defaultPort 1 becomes 1, which the attempt loop later raises to
        // 5061.
        if (targetPort < 1) targetPort = this.port;
        if (targetHost.length() < 1) targetHost = this.host;
        if (targetPort < 1) targetPort = defaultPort;
        if (targetHost.length() < 1) targetHost = defaultHost;
        
        // Stored before any attempt because initTlsSocket, establishProxyTunnel and the reconnect
        // test in run() all read host and port.
        this.host = targetHost;
        this.port = targetPort;
        
        String resolvedHost;
        if (!hasTraffic && this.initialized && (resolvedHost = client.alternateAddress(targetHost)).length() > 0)
        {
            client.logEvent(3, "EVENT,change connect ip from " + targetHost + " to " + resolvedHost);
        }
        else
        {
            resolvedHost = targetHost;
        }
        
        // Records the first usable target as default while defaultPort is still below 9.
        if (defaultPort < 9)
        {
            defaultHost = resolvedHost;
            defaultPort = targetPort;
        }
        
        // Clears the per-connection state: the pending request, both XOR keys, the first-send flag
        // and the receive state.
        this.pendingPort = 0;
        m1Key = 0;
        m2Key = 0;
        firstSend = true;
        recvState = 0;
        
        String connectHost = this.host;
        int connectPort = this.port;
        
        // Mode 5 connects to the configured proxy instead; if either proxy setting does not parse,
        // it keeps the direct target.
        if (client.transportMode == 5)
        {
            connectHost = client.parseHost(client.proxyHostSetting, connectHost);
            connectPort = client.parsePort(client.proxyPortSetting, this.host);
            if (connectPort < 1 || connectHost.length() < 1)
            {
                connectHost = this.host;
                connectPort = this.port;
            }
        }
        
        int proxyCode = 0;
        int retry = 0;
        
        // Counts by two from 0 to 58, giving 30 attempts with retry running from 1 to 30.
        for (int i = 0; i < 60; i += 2)
        {
            retry++;
            // stage code reported on failure
            int oop = 113;
            
            try
            {
                oop = 104;
                if (stopped) break;
                
                // Before any traffic, even attempts from the second on (2, 4, 6 and so on) swap in
                // an alternate address when the client offers one.
                if (!hasTraffic && retry > 1 && retry % 2 == 0)
                {
                    String alternate = client.alternateAddress(connectHost);
                    if (alternate.length() > 0) connectHost = alternate;
                }
                
                // alternate between the generic and the TLSv1.2 context
                if (protocolOverride.length() < 1 && retry > 1 && retry % 3 == 0)
                {
                    // Runs at attempts 3, 6, 9 and so on until a protocol has worked once; at
                    // security level 3 or more with a configured protocol the name is left
                    // unchanged.
                    if (client.tlsSecurityLevel < 3 || client.tlsProtocolSetting.length() < 1)
                    {
                        if (tlsProtocol.equalsIgnoreCase("TLSv1.2"))
                        {
                            tlsProtocol = "TLS";
                        }
                        else
                        {
                            tlsProtocol = "TLSv1.2";
                        }
                    }
                }
                
                oop = 105;
                // After two failed proxy attempts, the third switches client.transportMode to 4
                // and connects directly; the mode change persists for later connects.
                if (client.transportMode == 5 && retry == 3)
                {
                    client.logEvent(3, "EVENT,tls proxy switch to direct tls");
                    client.transportMode = 4;
                    connectHost = this.host;
                    connectPort = this.port;
                }
                
                oop = 106;
                // Every attempt starts from a closed socket because initTlsSocket creates a new
                // one.
                closeStreams();
                
                // Ports below 7 are treated as unset and replaced by 5061.
                if (connectPort < 7)
                {
                    if (client.logLevel >= 5) client.logEvent(5, "EVENT,auto set tls port to 5061");
                    connectPort = 5061;
                }
                
                if (client.logLevel >= 5) client.logEvent(3, "EVENT,tls connecting to " + client.formatAddress(connectHost, connectPort) + " " + domainName
                        + " from " + AppConfig.str(0) + " (retry: " + AppConfig.str(retry) + ", allowmultiple: " + AppConfig.str(client.allowMultiple) + ")");
                
                oop = 107;
                attemptMode = -1;
                boolean ok;
                
                // Once a form has worked, every attempt reuses it; proxyCode only labels the
                // chosen path in the logs.
                if (connectMode == 0)
                {
                    proxyCode = 51;
                    ok = connectViaProxy(Proxy.NO_PROXY);
                }
                else if (connectMode == 1)
                {
                    proxyCode = 52;
                    ok = connectDirect();
                }
                else if (connectMode == 2)
                {
                    proxyCode = 53;
                    ok = connectToHost(connectHost, connectPort);
                }
                else if (client.transportMode == 5 && retry % 2 == 0)
                {
                    // In mode 5 every even attempt uses the Proxy form with NO_PROXY.
                    proxyCode = 1;
                    ok = connectViaProxy(Proxy.NO_PROXY);
                    attemptMode = 0;
                }
                else if (!client.proxyEnabled && client.proxyAddress.length() <= 0 && client.systemProxy == null)
                {
                    // Without any proxy setting the attempt number picks the form: attempt 1 uses
                    // NO_PROXY unless the client was connected before, attempt 3 uses NO_PROXY,
                    // attempts 2, 4, 11 and 12 use the default target, and 5 to 10 and from 13 on
                    // mostly use the explicit target.
                    if (!client.wasConnected && retry < 2)
                    {
                        proxyCode = 14;
                        ok = connectViaProxy(Proxy.NO_PROXY);
                        attemptMode = 0;
                    }
                    else if (retry == 3)
                    {
                        proxyCode = 15;
                        ok = connectViaProxy(Proxy.NO_PROXY);
                        attemptMode = 0;
                    }
                    else if (retry >= 5 && retry <= 10 || retry >= 13)
                    {
                        // Within the late attempts: 15 and 16 give code 17, a multiple of 7 above
                        // 30 gives 41, 25 gives 21 (NO_PROXY), 21, 24 and 27 give 20 (default
                        // target), and the rest, e.g. 22, give 18.
                        if (retry > 14 && retry < 17)
                        {
                            proxyCode = 17;
                            ok = connectToHost(connectHost, connectPort);
                            attemptMode = 2;
                        }
                        else if (retry > 30 && retry % 7 == 0)
                        {
                            proxyCode = 41;
                            ok = connectToHost(connectHost, connectPort);
                            attemptMode = 2;
                        }
                        else if (retry > 20 && retry % 5 == 0)
                        {
                            proxyCode = 21;
                            ok = connectViaProxy(Proxy.NO_PROXY);
                            attemptMode = 0;
                        }
                        else if (retry > 20 && retry % 3 == 0)
                        {
                            proxyCode = 20;
                            ok = connectDirect();
                            attemptMode = 1;
                        }
                        else
                        {
                            proxyCode = 18;
                            ok = connectToHost(connectHost, connectPort);
                            attemptMode = 2;
                        }
                    }
                    else
                    {
                        proxyCode = 16;
                        ok = connectDirect();
                        attemptMode = 1;
                    }
                }
                else if (retry < 2)
                {
                    // With a proxy configured, attempt 1 uses the system proxy when set, the
                    // default target when only a proxy address is set, and otherwise creates no
                    // socket (code 9), which the null-socket check below skips.
                    Proxy systemProxy = client.systemProxy;
                    if (systemProxy != null)
                    {
                        proxyCode = 7;
                        ok = connectViaProxy(systemProxy);
                    }
                    else if (client.proxyAddress.length() <= 0)
                    {
                        ok = false;
                        proxyCode = 9;
                    }
                    else
                    {
                        proxyCode = 8;
                        ok = connectDirect();
                        attemptMode = 1;
                    }
                }
                else if (retry == 3)
                {
                    // Attempt 3 uses the Proxy form with NO_PROXY.
                    proxyCode = 10;
                    ok = connectViaProxy(Proxy.NO_PROXY);
                    attemptMode = 0;
                }
                else if (retry >= 5 && retry <= 10 || retry >= 13)
                {
                    // Late attempts mostly use the explicit target: for example 21 gives code 13,
                    // 14 and 15 give 12, 30 gives 30, 25 gives 23 (NO_PROXY), and 24 and 28 give
                    // 24 (default target).
                    if (retry > 13 && retry < 16)
                    {
                        proxyCode = 12;
                        ok = connectToHost(connectHost, connectPort);
                        attemptMode = 2;
                    }
                    else if (retry > 25 && retry % 5 == 0)
                    {
                        proxyCode = 30;
                        ok = connectToHost(connectHost, connectPort);
                        attemptMode = 2;
                    }
                    else if (retry > 20 && retry % 5 == 0)
                    {
                        proxyCode = 23;
                        ok = connectViaProxy(Proxy.NO_PROXY);
                        attemptMode = 0;
                    }
                    else if (retry <= 20 || retry % 4 != 0)
                    {
                        proxyCode = 13;
                        ok = connectToHost(connectHost, connectPort);
                        attemptMode = 2;
                    }
                    else
                    {
                        proxyCode = 24;
                        ok = connectDirect();
                        attemptMode = 1;
                    }
                }
                else
                {
                    // Attempts 2, 4, 11 and 12 use the default target.
                    proxyCode = 11;
                    ok = connectDirect();
                    attemptMode = 1;
                }
                
                oop = 108;
                // A null socket means initTlsSocket failed before creating one; the attempt is
                // skipped without the exception backoff.
                if (this.socket == null) continue;
                
                // At security level 4 or more any setup failure ends the whole call with -1
                // instead of retrying.
                if (!ok && client.tlsSecurityLevel >= 4)
                {
                    client.logEvent(1, "ERROR,tls failed to init with domain validation to " + client.formatAddress(connectHost, connectPort)
                            + " (" + AppConfig.str(connectMode) + " " + AppConfig.str(proxyCode) + ")");
                    localPort = -1;
                    client.markAddressFailed(connectHost);
                    return -1;
                }
                
                // The proxy and domain-validation paths connect inside initTlsSocket; the plain
                // path creates an unconnected socket that is connected below.
                if (this.socket.isConnected())
                {
                    if (!ok)
                    {
                        client.logEvent(4, "EVENT,tls socket connected with noinit to " + client.formatAddress(connectHost, connectPort)
                                + " (" + AppConfig.str(connectMode) + ")");
                    }
                }
                else
                {
                    // At security level 4 or more an unconnected socket also ends the call with -1
                    // rather than being connected here.
                    if (client.tlsSecurityLevel >= 4)
                    {
                        client.logEvent(1, "ERROR,tls failed to connect with domain validation to " + client.formatAddress(connectHost, connectPort)
                                + " (" + AppConfig.str(connectMode) + " " + AppConfig.str(proxyCode) + ")");
                        localPort = -1;
                        client.markAddressFailed(connectHost);
                        return -1;
                    }
                    
                    // Connect timeout is 12000 ms, or 4500 ms when the client prefers short
                    // timeouts and this address is not known to be good.
                    int timeout = 12000;
                    
                    oop = 109;
                    if (client.preferShortTimeout() && !client.isKnownGoodAddress(client.formatAddress(connectHost, connectPort)))
                    {
                        timeout = 4500;
                    }
                    client.logEvent(4, "EVENT,tls socket connecting to " + client.formatAddress(connectHost, connectPort) + " "
                            + AppConfig.boolString(ok) + " " + AppConfig.str(timeout) + "...");
                    // The TLS handshake of this socket starts later, on getSession below or on the
                    // first read or write.
                    this.socket.connect(new InetSocketAddress(connectHost, connectPort), timeout);
                    
                    oop = 110;
                    if (!this.socket.isConnected())
                    {
                        client.logEvent(5, "WARNING,tls failed to connect to " + client.formatAddress(connectHost, connectPort)
                                + " (" + AppConfig.str(connectMode) + " " + AppConfig.str(proxyCode) + ")");
                        client.onConnectFailed();
                        continue;
                    }
                }
                
                oop = 104520;
                client.logEvent(4, "EVENT,tls socket connected to " + client.formatAddress(connectHost, connectPort) + " (proxy: "
                        + AppConfig.str(proxyCode) + " " + AppConfig.str(connectMode) + " " + AppConfig.str(attemptMode) + " "
                        + AppConfig.str(client.transportMode) + ")");
                
                // Above security level 1, getSession runs the handshake if it has not happened; an
                // invalid session closes the socket and ends the call with -1.
                if (client.tlsSecurityLevel > 1)
                {
                    oop = 104521;
                    SSLSession session = this.socket.getSession();
                    
                    oop = 104522;
                    if (session.isValid())
                    {
                        client.logEvent(4, "EVENT,tls session is secured");
                    }
                    else if (client.tlsSecurityLevel < 2)
                    {
                        client.logEvent(4, "WARNING,TLS session securing failed");
                    }
                    else
                    {
                        client.logEvent(2, "ERROR,TLS session securing failed");
                        oop = 104523;
                        localPort = -1;
                        this.socket.close();
                        client.markAddressFailed(connectHost);
                        return -1;
                    }
                }
                
                oop = 111;
                inputStream = this.socket.getInputStream();
                oop = 1111;
                outputStream = this.socket.getOutputStream();
                
                oop = 112;
                // In mode 5 the socket leads to the proxy, so a CONNECT tunnel must succeed before
                // data flows; otherwise the next attempt starts.
                if (client.transportMode == 5)
                {
                    oop = 113;
                    if (!establishProxyTunnel() || this.socket == null)
                    {
                        client.markAddressFailed(connectHost);
                        continue;
                    }
                }
                else
                {
                    oop = 112;
                }
                
                if (inputStream == null || outputStream == null)
                {
                    client.markAddressFailed(connectHost);
                    continue;
                }
                
                oop = 114;
                // A local port of 0 becomes 8888 so localPort stays positive, the value sendPacket
                // and initFromThread treat as connected.
                if ((localPort = this.socket.getLocalPort()) < 1)
                {
                    localPort = 8888;
                }
                // Recomputed from resolvedHost with the previous id as the second argument.
                connectionId = client.connectionIdFor(resolvedHost, connectionId);
                m1Key = 0;
                m2Key = 0;
                // Locks in the working protocol so later retries stop toggling it.
                if (tlsProtocol.length() > 0)
                {
                    protocolOverride = tlsProtocol;
                }
                firstSend = true;
                this.initialized = true;
                this.pendingPort = 0;
                oop = 11435;
                // Locks in the form that worked; attempts through the system proxy leave
                // attemptMode at -1 and do not change connectMode.
                if (attemptMode >= 0)
                {
                    connectMode = attemptMode;
                }
                
                // notify the registry after a reconnect
                oop = 11436;
                // The event goes out only when an earlier attempt failed, notifications are on,
                // the last registration is over 6000 ms old, the client is registered, the
                // registry is active and no call is running.
                if (reconnectPending && this.mainHandler != null && client.reconnectNotify
                        && AppConfig.nowMillis() - client.lastRegisterTime > 6000 && client.isRegistered()
                        && this.mainHandler.active && client.activeCalls < 1)
                {
                    oop = 11437;
                    this.mainHandler.sendEvent(5, null, -2, "", "tls reconnect");
                }
                
                reconnectPending = false;
                oop = 115;
                if (client.logLevel >= 5) client.logEvent(5, "EVENT,tls connected and initialized ok");
                return localPort;
            }
            catch (Throwable ex)
            {
                // A throwing attempt marks the address failed, sets reconnectPending, reports to
                // the client on attempts 1, 5, 10 and so on, then waits before the next attempt.
                client.logException(3, "tls init (proxy: " + AppConfig.str(proxyCode) + " " + AppConfig.str(connectMode) + " "
                        + AppConfig.str(attemptMode) + " " + AppConfig.str(client.transportMode) + " oop: " + AppConfig.str(oop)
                        + " rtry: " + AppConfig.str(retry) + ")", ex);
                client.markAddressFailed(connectHost);
                reconnectPending = true;
                
                try
                {
                    if (stopped) break;
                    
                    if (retry < 2 || retry % 5 == 0)
                    {
                        client.onConnectFailed();
                    }
                    
                    // The wait grows with the attempt: retry * 100 ms from attempt 16 on (2000 ms
                    // at attempt 20), a minimal sleep for attempts 8 to 15, none before.
                    if (retry > 30)
                    {
                        Thread.sleep(12000L);
                    }
                    else if (retry > 15)
                    {
                        AppConfig.sleepMillis(retry * 100);
                    }
                    else if (retry > 7)
                    {
                        Thread.sleep(0L, 1);
                    }
                }
                catch (Throwable ex1)
                {
                    client.logException(3, "tls init sleep (" + AppConfig.str(116) + ")", ex1);
                }
            }
        }
        
        // Reached when all attempts failed or stop was requested; the pending port is cleared but
        // run() still reconnects because initialized is false.
        client.logEvent(1, "ERROR,tls cannot connect to " + client.formatAddress(resolvedHost, targetPort) + " from " + AppConfig.str(0));
        this.pendingPort = 0;
        return -1;
    }
    
    /**
     * Keeps a known domainName and otherwise adopts do_host when it looks like a domain, so the
     * name can serve as SNI host later.
     */
    public final int connect(String do_host, int do_port, int inittoremoteport)
    {
        if (this.domainName.length() < 1 && client.isDomainName(do_host))
        {
            this.domainName = do_host;
        }
        
        return this.connectWithRetries(do_host, do_port);
    }
    
    /**
     * A non-empty do_domain replaces domainName outright; otherwise the same rule as connect
     * applies.
     */
    public final int connectWithDomain(String do_host, int do_port, int inittoremoteport, String do_domain)
    {
        if (do_domain.length() > 0)
        {
            this.domainName = do_domain;
        }
        else if (this.domainName.length() < 1 && client.isDomainName(do_host))
        {
            this.domainName = do_host;
        }
        return this.connectWithRetries(do_host, do_port);
    }
    
    public final void checkSettings()
    {
        
        try
        {
            if (settings.serverAddress.length() > 0
                && settings.registrarHost.length() > 0
                && settings.proxyHost.length() > 0
                && (!settings.registrarHost.equalsIgnoreCase(settings.proxyHost) || settings.registrarPort != settings.proxyPort))
            {
            }
            
            return; 
            
        }
        catch (Throwable ex1) { client.logError(3, "tls Init0", ex1); }
        
    }
    
    /**
     * Stores the initial target and a copy of the payload, then starts the thread, which connects
     * and sends in initFromThread. With dd 0 only the connect happens; a second call makes start()
     * throw and returns false.
     */
    public final boolean startWithData(String do_host, int do_port, byte[] d, int dd, CallSession handler, boolean isrtp, int inittoremoteport, String domain)
    {
        try
        {
            this.initHost = do_host;
            this.initPort = do_port;
            this.initDomain = domain;
            
            if (dd > 0)
            {
                // The copy has 256 spare bytes; sendPacket masks this copy in place, not the
                // caller's array.
                this.initData = new byte[dd + 256];
                System.arraycopy(d, 0, this.initData, 0, dd );
                this.initDataLength = dd;
            }
            this.initHandler = handler;
            this.initFlag = isrtp;
            this.initMode = inittoremoteport;
            
            this.start();
            
            return true;
        }
        catch (Throwable ex1)
        {
            client.logError(2, "tls InitStartAndSend", ex1);
            return false;
        }            
    }
    
    /**
     * Builds a new SSLSocket for one attempt and returns true when setup completed. The context
     * uses an optional client certificate and the chosen protocol name; below security level 4
     * without a proxy the socket is left unconnected, otherwise a plain socket is connected first
     * (through the proxy if given) and wrapped with an SNI host. At level 4 and up, HTTPS endpoint
     * identification is enabled through reflection. step labels the stage in logged exceptions.
     */
    public final boolean initTlsSocket(Proxy clientProxy, String do_host, int do_port)
    {
        int step = 1;
        boolean ret = false;
        
        try
        { 
            // Fields are cleared first, so a failure before a new socket exists leaves socket
            // null, which connectWithRetries treats as a skipped attempt.
            if (this.socket != null)
            {
                try
                {
                    this.socket.close();
                } catch (Throwable ex) {}
            }
            
            Socket socket2 = null;
            this.socket = null;
            this.socketFactory = null;
            
            step = 2;
            if (do_host != null && do_host.length() > 1 
                && do_host.charAt(0) == '[')
            {
                do_host = client.stripEnclosing(do_host, "[", "]");
            }
            
            // An empty host or a non-positive port falls back to the current target; connectDirect
            // and connectViaProxy rely on this.
            if (do_host.length() < 1 || do_port < 1) 
            {
                step = 3;
                do_host = (this.host);
                do_port=(this.port);
            } 

            if (client.logLevel >= 5) client.log(5, "EVENT, TLS connect to " + client.formatAddress(do_host, do_port) + " " + this.domainName, false);

            KeyManager[] keyManager = null;
            
            step = 5;
            // The client certificate file is loaded into a key store of the configured type (the
            // platform default, else "pkcs12", when none is set) and turned into key managers; any
            // failure only logs and continues without them.
            if (client.clientCertPath.length() > 0)
            {
                step = 411;
                
                try
                {                    
                    if (client.keyStoreType.length() < 1)
                    {
                        step = 4111;
                        
                        client.keyStoreType = KeyStore.getDefaultType();
                        if (client.keyStoreType.length() < 1) client.keyStoreType = "pkcs12";
                    }
                    
                    step = 4112;
                    KeyStore ks = KeyStore.getInstance(client.keyStoreType);
                    step = 412;
                    FileInputStream certStream = new FileInputStream(client.clientCertPath);
                    try
                    {
                        ks.load(certStream, client.clientCertPassword.toCharArray());
                    }
                    finally
                    {
                        certStream.close();
                    }
                    step = 413;
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    step = 414;
                    kmf.init(ks, client.clientCertPassword.toCharArray());
                    step = 415;
                    keyManager = kmf.getKeyManagers();       
                } catch (Throwable ex) 
                { 
                    client.logException(5, "Cannot load specified TLS client certificate (" + Integer.toString(step) + ")", ex); 
                    socketFactory = null;
                }
            }
            
            step = 416;
            
            // Below security level 3 the context uses a TrustAllCertsManager instance as trust
            // manager; protocolOverride wins over the configured protocol, which wins over the
            // current name, with "TLS" as the default.
            if (socketFactory == null && client.tlsSecurityLevel < 3)
            {
                step = 419;
                
                try
                {
                    client.prepareTls();
                    
                    TrustManager[] trustAllCerts = null;
                    
                    try
                    {
                        trustAllCerts = new TrustManager[] { new TrustAllCertsManager() };
                    }
                    catch (Throwable ex1)
                    {
                        client.logException(5, "GettrustAllCerts", ex1);           
                    }
                    
                    try
                    {
                        if (this.protocolOverride.length() > 0)
                        {
                            this.tlsProtocol = this.protocolOverride;
                        }
                        else if (client.tlsProtocolSetting.length() > 0)
                        {
                            this.tlsProtocol = client.tlsProtocolSetting;
                        }
                        else if (tlsProtocol.length() < 1)
                        {
                            tlsProtocol = "TLS";
                        }
                        
                        SSLContext sc = SSLContext.getInstance(tlsProtocol);
                        
                        sc.init(keyManager, trustAllCerts, new SecureRandom());
                            
                        this.socketFactory = sc.getSocketFactory();
                    } 
                    catch (Throwable ex1)
                    {
                        client.logException(5, "SSLInstallTrustedCert1", ex1);
                        socketFactory = null;
                    }
                    
                    // If that context fails, the other of "TLS" and "TLSv1.2" is tried once.
                    if (this.socketFactory == null)
                    {
                        if (client.tlsSecurityLevel < 3 || client.tlsProtocolSetting.length() < 1)
                        {
                            try
                            {
                                if (tlsProtocol.equalsIgnoreCase("TLSv1.2"))
                                {
                                    tlsProtocol = "TLS";
                                }
                                else
                                {
                                    tlsProtocol = "TLSv1.2";
                                }
                                
                                SSLContext sc = SSLContext.getInstance(tlsProtocol);

                                sc.init(keyManager, trustAllCerts, null);
                                
                                this.socketFactory = sc.getSocketFactory();
                            } 
                            catch (Throwable ex4)
                            {
                                client.logException(5, "SSLInstallTrustedCert1b", ex4);
                                socketFactory = null;
                            }
                        }
                    }
                }
                catch (Throwable ex6)
                {
                    client.logException(5, "SSLInstallTrustedCert2", ex6);                  
                }     
            }
            
            step = 10;
            
            // At security level 3 and up the platform default factory is used. Below 3, when the
            // first block failed and a protocol is configured, contexts with the platform's
            // default trust managers are tried with that name, then the other name, then plain
            // "TLS" without key managers when a client key was loaded.
            if (socketFactory == null)
            {
                if ((client.tlsProtocolSetting.length() > 0) && (client.tlsSecurityLevel < 3))
                {
                    try
                    {
                        if (this.protocolOverride.length() > 0)
                        {
                            this.tlsProtocol = this.protocolOverride;
                        }
                        else if (client.tlsProtocolSetting.length() > 0)
                        {
                            this.tlsProtocol = client.tlsProtocolSetting;
                        }                        
                        else if (tlsProtocol.length() < 1)
                        {
                            tlsProtocol = "TLS";
                        }
                        
                        SSLContext sc = SSLContext.getInstance(tlsProtocol);
                         
                        sc.init(keyManager, null, new SecureRandom());                              
                        this.socketFactory = sc.getSocketFactory();
                    } catch (Throwable ex4)
                    {
                        socketFactory = null;
                        client.logException(5, "SSLInstallTrustedCert2x1", ex4);
                    }
                    
                    if (socketFactory == null)
                    {
                        try
                        {
                            if (tlsProtocol.equalsIgnoreCase("TLSv1.2"))
                            {
                                tlsProtocol = "TLS";
                            }
                            else
                            {
                                tlsProtocol = "TLSv1.2";
                            }

                            SSLContext sc = SSLContext.getInstance(tlsProtocol);
                            sc.init(keyManager, null, null);           
                            this.socketFactory = sc.getSocketFactory();
                        } catch (Throwable ex4)
                        {
                            socketFactory = null;
                            client.logException(5, "SSLInstallTrustedCert2x2", ex4);
                        }                               
                    }
                    
                    if (socketFactory == null && keyManager != null && client.tlsSecurityLevel < 3)
                    {
                        try
                        {
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, null, null);           
                            this.socketFactory = sc.getSocketFactory();
                        } catch (Throwable ex4)
                        {
                            socketFactory = null;
                            client.logException(5, "SSLInstallTrustedCert2x3", ex4);
                        }                        
                    }                    
                }
                
                if (socketFactory == null)
                {
                    socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }
            }
            
            step = 11;
            
            // Below level 4 without a proxy the factory creates an unconnected socket for
            // connectWithRetries to connect; otherwise a plain socket is connected here and
            // layered with TLS.
            if (client.tlsSecurityLevel < 4 && (clientProxy == null || clientProxy == Proxy.NO_PROXY))
            {
                step = 1111;
                socket = (SSLSocket) socketFactory.createSocket();
            }
            else
            {
                step = 1112;

                String tlsSniHost;
                int tlsSniPort;

                // Through a proxy, the SNI host and port come from the proxy's own address when it
                // has both, else from the target.
                if (clientProxy != null && clientProxy != Proxy.NO_PROXY)
                {
                    client.log(5, "EVENT, TLS using proxy for " + client.formatAddress(do_host, do_port), false);
                    
                    step = 1113;
                    socket2 = new Socket(clientProxy);

                    step = 1114;
                    InetSocketAddress inet = (InetSocketAddress) clientProxy.address();

                    step = 1115;
                    if (inet != null)
                    {
                        step = 1116;
                        tlsSniHost = client.hostString(inet);
                        tlsSniPort = inet.getPort();                          
                        if (tlsSniPort < 1 || tlsSniHost.length() < 1)
                        {
                            tlsSniPort = do_port;
                            tlsSniHost = do_host;
                        }                          
                    }
                    else
                    {
                        tlsSniPort = do_port;
                        tlsSniHost = do_host;
                    }
                }
                else
                {
                    client.log(5, "EVENT, TLS using domain validation for " + client.formatAddress(do_host, do_port) + " (" + this.domainName + ")", false);

                    socket2 = new Socket();
                    
                    tlsSniHost = do_host;
                    tlsSniPort = do_port;

                    // For an IP target the SNI host becomes domainName if known; if that is still
                    // a non-local IP, client.serverHost(443, true) is tried, and the IP itself is
                    // kept when that also yields an IP.
                    if (client.isIpAddress(do_host))
                    {
                        tlsSniHost = this.domainName.length() > 0 ? this.domainName : do_host;

                        if (client.isIpAddress(tlsSniHost) && !client.isLocalAddress(tlsSniHost))
                        {
                            tlsSniHost = client.serverHost(443, true);

                            if (client.isIpAddress(tlsSniHost))
                            {
                                tlsSniHost = do_host;
                            }
                        }
                    }
                }

                try
                {
                    // Timeout comes from client.randomInt(6000, 25000); autoClose true makes
                    // closing the SSL socket close socket2 as well.
                    socket2.connect(new InetSocketAddress(do_host, do_port), client.randomInt(6000, 25000));

                    socket = (SSLSocket) socketFactory.createSocket(socket2, tlsSniHost, tlsSniPort, true);
                }
                catch (Throwable ex3)
                {
                    // The plain socket is closed before rethrowing to the outer catch, which
                    // returns false.
                    try
                    {
                        socket2.close();
                    }
                    catch (Throwable ex4) {}
                    throw ex3;
                }
            }
            
            // Sets HTTPS hostname checking through SSLParameters and setSSLParameters; if that
            // fails both sockets are closed and false is returned, which connectWithRetries turns
            // into -1 at this level.
            if (client.tlsSecurityLevel >= 4)
            {
                try
                {
                    client.log(5, "EVENT, domain validation init", false);
                    
                    String SSL_PARAMETERS = "javax.net.ssl.SSLParameters";
                    String SSL_SOCKET = "javax.net.ssl.SSLSocket";
                    Class<?> cls = Class.forName(SSL_PARAMETERS);
                    Object params = cls.newInstance();

                    Method sslparams_SetEndPIDAlgorithm = cls.getDeclaredMethod("setEndpointIdentificationAlgorithm", new String().getClass());
                    sslparams_SetEndPIDAlgorithm.invoke(params, "HTTPS");

                    Class<?> sslcls = Class.forName(SSL_SOCKET);
                    Method sslsoc_setSSLParameters = sslcls.getDeclaredMethod("setSSLParameters", cls);
                    Object[] args = {params};
                    sslsoc_setSSLParameters.invoke(this.socket, args);
                    
                    client.log(5, "EVENT, domain validation successfully set", false);
                }
                catch (Throwable ex)
                {
                    step = 3427;
                    client.logException(3, "tlssetdomainverify (" + Integer.toString(step) + ")", ex);
                    
                    try
                    {
                        socket.close();
                    }
                    catch (Throwable ex1) {}
                    
                    if (socket2 != null)
                    {
                        try
                        {
                            socket2.close();
                        }
                        catch (Throwable ex1) {}
                    }
                    
                    return false;
                }
            }
            
            // Socket options are applied in order; the first failure is logged and the remaining
            // options are skipped, but setup continues.
            step = 51141;
            try
            {                     
                socket.setUseClientMode(true);                
                step = 51142;
                socket.setNeedClientAuth(false);
                step = 51143;
                socket.setWantClientAuth(false);
                step = 51144;
                socket.setEnableSessionCreation(true);
                                
                step = 51145;
                // Modes 3 and up set traffic class 0x10 unless randomTrafficClass is on and
                // client.randomInt(0, 100) returns 15 or less; lower modes use 0x04 for setting 1
                // or the configured value above 1.
                if (client.transportMode >= 3)
                {
                    step = 51146;                
                    if (!client.randomTrafficClass || client.randomInt(0, 100) > 15) 
                    {
                        socket.setTrafficClass(0x10); // LOWDELAY 
                    }
                }
                else 
                {
                    if (client.trafficClass == 1)
                    {
                        socket.setTrafficClass(0x04);
                    }
                    else if (client.trafficClass > 1)
                    {
                        socket.setTrafficClass(client.trafficClass);
                    }

                }

                step = 51147;                
                // Arguments are connection time, latency and bandwidth, so latency gets the
                // highest weight.
                socket.setPerformancePreferences(1, 5, 1); 

                step = 51148;                
                if (client.tcpNoDelay != 0) //TCP_NODELAY
                {  
                    step = 51149;
                    socket.setTcpNoDelay(true); 
                }

                step = 51150;
                // Reads block at most 60000 ms; run() reconnects after six such timeouts in a row.
                socket.setSoTimeout(60000);
                
                step = 51151;                
                // Buffer sizes apply only when client.socketBufferSize returns a positive value.
                if (client.socketBufferSize(false, 1, 1) > 0)
                {                  
                    socket.setReceiveBufferSize(client.socketBufferSize(false, 1, 1)); 
                    socket.setSendBufferSize(client.socketBufferSize(true, 1, 1));  
                }

            } 
            catch (Throwable ex5)
            {
                client.logException(3, "tlssetparams (" + Integer.toString(step) + ")", ex5);
            }            
  
            step = 51190;
            
            // Only sockets connected inside this method handshake now; unconnected ones do so
            // after connectWithRetries connects them.
            if (socket.isConnected())
            {
                step = 51191;
                socket.startHandshake();
            }

            step = 12;
            connectionId = client.connectionIdFor(do_host, connectionId);
            
            return true;
        }
        catch (Throwable ex2) 
        { 
            client.logException(3, "InitTLSSocket (" + Integer.toString(step) + ")", ex2); 

            ret = false;
        }
        return ret;
    }
    
    /**
     * Handles reads in transport modes 3 and up: decodes and appends them to recvBuffer, splits
     * the buffer at separators and passes each message to parseInbound, keeping bytes after the
     * last separator for the next read. Returns false when the read is dropped or decoding leaves
     * nothing.
     */
    public final boolean parseReceived(byte[] dps, int dpl)
    {
        try
        {
            // A single 'T' byte is accepted without being buffered.
            if (dpl == 1 && dps[0] == 'T')
            {
                return true;
            }
            
            if (client.logLevel > 5) 
            {
                String tt = AppConfig.bytesToString(dps, 0, dpl);
                
                client.log(6, "EVENT, tls rec " + Integer.toString(dpl) + " (" + Integer.toString(this.recvLength) + ") bytes\r\n" + tt, false);
            }
            
            // Reads of maxPacketSize or more are dropped whole.
            if (dpl < 1 || dpl >= this.maxPacketSize)
            {
                client.log(4, "WARNING, tls dropping 10 " + Integer.toString(dpl), false);
                return false;
            }
                     
            long curr1 = SystemClock.elapsedRealtime();
            
            // Partial data older than 8000 ms is discarded before new bytes are appended.
            if (curr1 - lastReadTime > 8000
                    && lastReadTime != 0) this.recvLength = 0;
            
            lastReadTime = SystemClock.elapsedRealtime();
            
            // If the new bytes would reach the limit, the buffered partial data is dropped instead
            // of the new read.
            if (this.recvLength + dpl >= this.maxPacketSize)
            {
                client.log(4, "WARNING, tls dropping 110 " + Integer.toString(dpl) + " " + Integer.toString(this.recvLength), false);
                recvLength = 0;
            }
            
            // decodeInto appends at recvLength and returns the new total length.
            this.recvLength = client.decodeInto(recvBuffer, recvLength, dps, dpl);

            if (this.recvLength < 1) return false;
                
            int startpos = 0;
            int i = 0;
            
            // split the buffer at the packet separators
            for (i = 0; i <= this.recvLength; i++)
            {
                // A separator is the fixed four-byte marker, or a '.' or packetMarker byte
                // followed by a byte b and four bytes equal to b XOR packetKey1 to packetKey4. For
                // example, with '.' at index 10 the bytes 0 to 9 form a message, startpos becomes
                // 16 and i becomes 15 before the loop increments it.
                if ((recvBuffer[i] == 68 && recvBuffer[i+1] == 97 && recvBuffer[i+2] == 54 && recvBuffer[i+3] == 65)
                        || ((recvBuffer[i] == '.' || recvBuffer[i] == client.packetMarker)
                        && recvBuffer[i+2] == (recvBuffer[i+1] ^ client.packetKey1) 
                        && recvBuffer[i+3] == (recvBuffer[i+1] ^ client.packetKey2)
                        && recvBuffer[i+4] == (recvBuffer[i+1] ^ client.packetKey3) 
                        && recvBuffer[i+5] == (recvBuffer[i+1] ^ client.packetKey4)))
                {      
                    int subHeaderLen = recvBuffer[i] == 68 ? 4 : 6;

                    int len1 = i - startpos;
                    
                    // Messages of 2 to 2999 bytes are dispatched; others are skipped but their
                    // bytes are still consumed.
                    if (len1 < 3000 && len1 > 1)
                    {
                        // The marker byte is stripped and the rest routed to lastEndpoint with
                        // checkandsnd true; other messages go whole to the registry.
                        if (recvBuffer[startpos] == 103) // not decrypted content
                        {
                            System.arraycopy(recvBuffer, startpos + 1, copyBuffer, 0, len1 - 1);
                            parseInbound(copyBuffer, len1 - 1, true);
                        }
                        else
                        {
                            System.arraycopy(recvBuffer, startpos, copyBuffer, 0, len1);
                            parseInbound(copyBuffer, len1, false);
                        }
                        
                    }              

                    // skip the separator
                    startpos = i + subHeaderLen;
                    i += subHeaderLen - 1;
                }
            }
                  
            // Bytes after the last separator move to the front to wait for their remainder; when
            // the buffer holds no separator at all, it is emptied.
            if (startpos > 0 && this.recvLength >= startpos)
            {
                System.arraycopy(recvBuffer, startpos, recvBuffer, 0, this.recvLength - startpos);
                
                this.recvLength -= startpos;
            }
            else
            {
                recvLength = 0;
            }                

            return true;
        }
        catch (Throwable ex1) { client.logError(2, "tls parse received " + Integer.toString(1), ex1); }
        
        return false;
    } 
    
    /**
     * Cuts one message, framed by a length header and a blank line, from recvBuffer into rtpBuffer
     * and dispatches it. Returns 0 when the buffer was discarded or an error occurred, 1 to wait
     * for more data, 2 when the message was not accepted or decoded to nothing, and 3 when
     * accepted; receiveData calls it again while it returns 2 or more.
     */
    public final int parseRecords()
    {
        int step = 0;
        
        try
        {
            String tlsprefix="tls ";
            
            rtpLength = 0;
            
            step = 1;
            
            // Modes 0 with preferHttpTransport, 4 and 5 are switched to mode 3, which changes how
            // this and later messages are extracted.
            if ((client.transportMode == 0 
                                && client.preferHttpTransport())
                        || client.transportMode == 4 || client.transportMode == 5)
            {                        
                 client.log(3, "EVENT,tls transport set to http from " + Integer.toString(client.transportMode), false);

                 client.transportMode = 3;
            }
            
            // With incoming traffic blocked (blockNetwork positive but not 2) it returns 1 and
            // leaves the buffer untouched.
            if (client.blockNetwork > 0 && client.blockNetwork != 2)
            {
                if (client.logLevel >= 5) client.log(5, "EVENT,dropp incoming TLS packet (blockincoming / test)", false);
                return 1;
            }
            
            step = 3;            
            
            int pos = 1;
            int headerEnd = -1;
            int contentLength = -1;

            // look for the first "\nl:" or "Content-Length:" header
            while (pos < recvLength - 4)
            {
                // Scanning starts at 1 so pos - 1 is valid; the Content-Length form needs at least
                // 17 bytes after pos.
                if (recvBuffer[pos] == 108 && recvBuffer[pos - 1] == 10 && recvBuffer[pos+1] == 58
                        || pos < recvLength - 17 && (recvBuffer[pos] == 'c' || recvBuffer[pos] == 'C')
                                && (recvBuffer[pos + 1] == 'o' || recvBuffer[pos + 1] == 'O')
                                && (recvBuffer[pos + 2] == 'n' || recvBuffer[pos + 2] == 'N')
                                && (recvBuffer[pos + 3] == 't' || recvBuffer[pos + 3] == 'T')
                                && (recvBuffer[pos + 4] == 'e' || recvBuffer[pos + 4] == 'E')
                                && (recvBuffer[pos + 5] == 'n' || recvBuffer[pos + 5] == 'N')
                                && (recvBuffer[pos + 6] == 't' || recvBuffer[pos + 6] == 'T')
                                && recvBuffer[pos + 7] == '-'
                                && (recvBuffer[pos + 8] == 'l' || recvBuffer[pos + 8] == 'L')
                                && (recvBuffer[pos + 9] == 'e' || recvBuffer[pos + 9] == 'E')
                                && (recvBuffer[pos + 10] == 'n' || recvBuffer[pos + 10] == 'N')
                                && (recvBuffer[pos + 11] == 'g' || recvBuffer[pos + 11] == 'G')
                                && (recvBuffer[pos + 12] == 't' || recvBuffer[pos + 12] == 'T')
                                && (recvBuffer[pos + 13] == 'h' || recvBuffer[pos + 13] == 'H')
                                && recvBuffer[pos + 14] == ':'
                                )
                {
                    step = 4;
                    
                    // The value starts 2 bytes after the 'l' or 15 after the 'C' and ends at CR,
                    // LF or after six characters; for example "Content-Length: 120\r\n" yields "
                    // 120", trimmed and parsed to 120.
                    int valueStart = pos + (recvBuffer[pos] == 108 ? 2 : 15);

                    int cttt = 0;
                    for (int i3 = valueStart; i3 < recvLength; i3++)
                    {
                        cttt++;
                        
                        if (recvBuffer[i3] == '\r' || recvBuffer[i3] == '\n' || cttt > 6)
                        {
                            step = 5;
                            
                            String lenstr = AppConfig.bytesToString(recvBuffer, valueStart, i3 - valueStart).trim();
                        
                            contentLength = lenstr.length() > 0 ? AppConfig.parseInt(lenstr, -1) : -1;
                            
                            // An unparsable, negative or too large length discards the whole
                            // buffer.
                            if (contentLength < 0 || contentLength >= maxPacketSize)
                            {
                                recvLength = 0;
                                contentLength = -1;
                            }
                            
                            headerEnd = i3;
                            break;
                        }
                    }
                    break;
                }            
                
                pos++;
            }
            
            // A zero length is used only below mode 3; without a header contentLength stays -1 and
            // nothing is extracted.
            if (contentLength > 0 || (contentLength == 0 && client.transportMode < 3))
            {
                int numpos = headerEnd;
                if (numpos < 0) numpos = 0;

                step = 6;
                // Looks for CR LF CR LF within 1500 positions from the header end; the body starts
                // right after it.
                for (int i4 = 0; i4 < 1500 && numpos < recvLength - 3; i4++)
                {
                    step = 6;
                    
                    if (recvBuffer[numpos] == 13 && recvBuffer[numpos+1] == 10
                            && recvBuffer[numpos + 2] == 13 && recvBuffer[numpos + 3] == 10)
                    {
                        numpos += 4;

                        // the whole body is available
                        if (recvLength - numpos >= contentLength)
                        {
                            step = 7;
                            
                            // Mode 3 keeps only the body for decoding; other modes pass header and
                            // body together. With numpos 80, contentLength 120 and recvLength 250,
                            // mode 0 copies 200 bytes and moves the remaining 50 to the front.
                            if (client.transportMode == 3)
                            {
                                System.arraycopy(recvBuffer, numpos, rtpBuffer, 0, contentLength);
                                rtpLength = contentLength;
                            }
                            else
                            {
                                System.arraycopy(recvBuffer, 0, rtpBuffer, 0, numpos + contentLength);
                                rtpLength = numpos + contentLength;
                            }

                            int deletelen = recvLength - (numpos + contentLength);
                            if (deletelen < 0) 
                            {
                                client.log(3, "ERROR, " + tlsprefix + "minus remainings (" + Integer.toString(deletelen) + ")", false);
                                deletelen=0;
                            }

                            if (deletelen > 0)
                            {
                                // keep the data after this message
                                System.arraycopy(recvBuffer, numpos + contentLength, recvBuffer, 0, deletelen);
                            }
                            recvLength = deletelen;
                        }

                        step = 7;
                        break;
                    }
                    else
                    {
                        numpos++;
                    }
                }
            }
            
            // Nothing extracted: over 1500 buffered bytes are treated as unusable and dropped,
            // fewer are kept for the next read.
            if (rtpLength < 1)
            {
                // no valid record parsed
                if (recvLength > 1500)
                {
                    if (client.logLevel >= 3) client.log(3, "ERROR, " + tlsprefix + "no valid packet found (" + Integer.toString(recvLength) + " " + Integer.toString(rtpLength) + " " + Integer.toString(contentLength) + " " + Integer.toString(client.transportMode) + ")", false);
                    recvLength = 0;
                    return 0; 
                }
                else
                {
                    if (client.logLevel >= 9) client.log(9, "EVENT," + tlsprefix + "wait for more data (" + Integer.toString(recvLength) + " " + Integer.toString(rtpLength) + " " + Integer.toString(contentLength) + " " + Integer.toString(client.transportMode) + ")", false);
                    return 1; // keep buffer and wait for more data
                }
            }
            
            // In mode 3 the body is decoded through tempBuffer; an empty result returns 2, so
            // receiveData tries again.
            if (client.transportMode == 3)
            {
                step = 9;
                rtpLength = client.decodeInto(tempBuffer, 0, rtpBuffer, rtpLength);
                System.arraycopy(tempBuffer, 0, rtpBuffer, 0, rtpLength);
                if (rtpLength < 1) return 2;
            }
            
            step = 11;
            
            if (rtpLength < 1)
            {
                recvLength = 0;
                client.log(3, "ERROR, " + tlsprefix + "no currbufflen", false);
                return 0;
            }
            
            boolean msgdetect = false;
            
            // In mode 3 a leading byte 103 routes the message to the last endpoint; the byte is
            // removed first.
            if (client.transportMode == 3 && rtpBuffer[0] == 103)
            {
                step = 12;
                System.arraycopy(rtpBuffer, 1, rtpBuffer, 0, rtpLength - 1);
                rtpLength--;
                msgdetect = true;
            }
            
            step = 13;
            boolean sr = false;
            if (msgdetect)
            {          
                if (lastEndpoint != null)
                {
                    sr = lastEndpoint.handlePacket(host, port, rtpBuffer, rtpLength, -1, null, false);
                }
            }
            else
            {
                // Other messages go to the registry with this thread as transport; rtpSent records
                // delivery for the network-state tracking in run().
                if (mainHandler != null)
                {
                    client.connectTime = 1;
                    sr = mainHandler.handleData(host, port, rtpBuffer
                        , rtpLength, localPort, 2, null, null,  this);
                    rtpSent = true;
                }
            }
            
            if (sr)
            {
                return 3;
            }
            else
            {
                return 2;
            }
        }
        catch (Throwable ex) { client.logError(2, "tls parse received inner" + Integer.toString(step), ex); }    
        return 0;
    }
    
    /**
     * Decodes one separated message in place and dispatches it: with checkandsnd to lastEndpoint,
     * otherwise to the registry. Returns 1 when incoming traffic is blocked, 0 on an exception, 3
     * when the message is consumed or accepted, and 2 otherwise.
     */
    public final int parseInbound(byte[] mm, int len10, boolean checkandsnd) 
    {
        int step = 13;
        boolean result = false;
        
        try
        {
            if (client.blockNetwork > 0 && client.blockNetwork != 2)
            {
                if (client.logLevel >= 5) client.log(5, "EVENT,dropp incoming TLS packet (blockincoming / test) " + Integer.toString(len10), false);
                return 1;
            }

            // decodeInto writes from offset 0 of tempBuffer and returns the decoded length, which
            // is copied back over mm.
            int opres = client.decodeInto(tempBuffer, 0, mm, len10);
            System.arraycopy(tempBuffer, 0, mm, 0, opres);

            if (opres < 1) return 2;
                   
            if (checkandsnd)
            {
                if (lastEndpoint == null)
                {
                    step = 16;
                    if (client.logLevel >= 4) client.log(4, "ERROR, no lastrtpep found5", false);
                    return 2;
                }
                
                step = 14;
                // Messages starting with "CC:" are consumed without dispatch.
                if (mm[0] == 'C' && mm[1] == 'C' && mm[2] == ':')
                {                    
                    return 3;
                }

                // prefixed packet, the payload starts after the first comma
                if (mm[0] == 'J' && mm[1] == 'U')
                {
                    // For example "JU12,xyz" finds the comma at j = 4; the 3 bytes after it are
                    // decoded again into mm and, unless they start with "CC:", handed on. A "JU"
                    // message without a comma is consumed without dispatch.
                    for (int j = 2; j < opres; j++)
                    {
                        if (mm[j] == 44) //,
                        {
                            if (client.logLevel > 5) client.log(6, "EVENT, tls rtp rec8 " + Integer.toString( opres) + " bytes", false); 
                            int payloadLen =  opres - j - 1;
                            j++;
                            System.arraycopy(mm, j, tempBuffer, 0, payloadLen);
                            int decodedLen = client.decodeInto(mm, 0, tempBuffer, payloadLen);

                            if (mm[0] == 'C' && mm[1] == 'C'
                                    && mm[2] == ':')
                            {                    
                                return 3;
                            }

                            boolean r1 = lastEndpoint.handlePacket(host, port, mm, decodedLen, -1, null, false);
                            if (r1) return 3;
                            return 2;
                        }
                    }
                    
                    return 3;
                }

                step = 15;
                if (client.logLevel > 5) client.log(6, "EVENT, tls rtp rec3 " + Integer.toString( opres) + " bytes", false); 
                result = lastEndpoint.handlePacket(host, port, mm, opres, -1, null, false);
            }
            else if (mainHandler != null)
            {
                step = 17;
                client.connectTime = 1;
                result = mainHandler.handleData(host, port, mm, opres, localPort, 2, null, null, this);
                rtpSent = true;
            }
        }
        catch (Throwable ex1)
        {
            client.logError(2, "tls parse received innerseconf " + Integer.toString(step), ex1);
            return 0;
        }

        if (result) return 3;
        return 2;
    }
    
    /**
     * Handles raw reads in transport modes below 3: appends them to recvBuffer and, once at least
     * 20 bytes are buffered, extracts messages with parseRecords until no complete one remains.
     * Returns true only while fewer than 20 bytes are buffered, and false otherwise.
     */
    public final boolean receiveData(byte[] dps, int dpl)
    {
        int step = 1;
        
        if (dpl < 1) return false;
        
        try
        {
            if (dpl >= maxPacketSize) return false;
            
            // Partial data older than 8000 ms, or that would reach maxPacketSize together with the
            // new bytes, is dropped first.
            if (SystemClock.elapsedRealtime() - lastReadTime > 8000) recvLength = 0;
            
            lastReadTime = SystemClock.elapsedRealtime();
            
            if (recvLength + dpl >= maxPacketSize) recvLength = 0;

            System.arraycopy(dps, 0, recvBuffer, recvLength, dpl);
            recvLength += dpl;
            // recvLength stays below maxPacketSize here, so the terminating zero lies inside the
            // 10350-byte array.
            recvBuffer[recvLength] = 0;
            
            if (recvLength < 20) return true;
            
            long curr1 = 0;
            if (client.logLevel > 4) curr1 = SystemClock.elapsedRealtime();
            
            step = 6;
            
            int retpre = 0;
            int traceloop = 0;
            
            String tlsprefix="tls";

            // parse until no complete message is left in the buffer
            for (int i = 0; i < 60 && ++traceloop <= 80; i++)
            {                
                // A result of 0 empties the buffer and 0 or 1 ends the loop; 2 and 3 mean a
                // message was taken and another may follow, for at most 60 passes.
                retpre = parseRecords();
                
                if (retpre == 0) recvLength = 0;
                if (retpre < 2) break;
            }
            
            // More than 50 passes in one call clear the buffer.
            if (traceloop > 50)
            {
                client.log(4, "WARNING, (" + tlsprefix + ") recv too many loops", false);
                recvLength = 0;
            }
            
            if (client.logLevel > 4)
            if (SystemClock.elapsedRealtime() - curr1 > 180)
            {
                client.log(4, "WARNING, (" + tlsprefix + ") parsing time was " + Long.toString(SystemClock.elapsedRealtime() - curr1) + " msec for " + Integer.toString(dpl) + " bytes in " + Integer.toString(traceloop) + " loops, ret: " + Integer.toString(retpre), false);
            }
   
            return false;                   
        }
        catch (Throwable ex1) { client.logError(2, "tls parse received" + Integer.toString(step), ex1); }
        
        return false;
    } 
    
    /**
     * Asks the HTTP proxy behind the socket for a CONNECT tunnel to host on client.tunnelPort. A
     * 200 or 202 status at the start of the reply succeeds at once; otherwise, when the reply
     * carries an authentication challenge and a user and password are set, up to three
     * authenticated requests are sent over a fresh connection. Returns true on a confirmed tunnel;
     * on failure the streams are closed.
     */
    public final boolean establishProxyTunnel()
    {
        try
        {
            String host1 = client.formatAddress(host, client.tunnelPort);

            String proxyIp = client.parseHost("", host1);

            int proxyPort = client.parsePort(0, host1);

            if (proxyPort < 1 || proxyIp.length() < 2)
            {
                client.log(5, "EVENT,tls proxyconnect no proxy address found", false);
                return false;
            }

            String result0 = "";
            result0 = "CONNECT " + host1 + " HTTP/1.0\r\n";

            // An authorization header accepted earlier is sent with the first request, so later
            // tunnels can pass without a challenge.
            if (client.proxyAuthHeader.length() > 0)
            {
               result0 += client.proxyAuthHeader + "\r\n";                            
            }

            result0 += "User-agent: httpswebphone" + "\r\n";

            result0 += "\r\n";

            String resulTT = "";
            boolean successConnectNoauth = false;

            resulTT = sendRawRequest(proxyIp, proxyPort, result0);

            // Success needs the status text within the first 6 characters of the reply, e.g. index
            // 0 for "HTTP/1.1 200 Connection established"; proxyLevel is then capped at 10.
            int retp1 = resulTT.indexOf("HTTP/1.0 200");                    
            if (!(retp1 >= 0 && retp1 <= 5)) retp1 = resulTT.indexOf("HTTP/1.1 200");
            if (!(retp1 >= 0 && retp1 <= 5)) retp1 = resulTT.indexOf("HTTP/1.0 202");
            if (!(retp1 >= 0 && retp1 <= 5)) retp1 = resulTT.indexOf("HTTP/1.1 202");
            if (!(retp1 >= 0 && retp1 <= 5)) retp1 = resulTT.indexOf("HTTP/1.0 200");
            if (retp1 >= 0 && retp1 <= 5)
            {
                if (client.proxyLevel > 10) client.proxyLevel = 10;
                client.log(3, "WARNING,tls proxyconnect connect capability succeeed without auth", false);
                successConnectNoauth = true;
            }

            boolean successConnectAuth = false;

            if (!successConnectNoauth)
            {
                for (int i = 0; i < 3 && !stopped; i++)
                {                                    
                    // The header must follow a newline, so the status line never matches; a result
                    // of 0 or -1 counts as not found.
                    int authres = resulTT.toLowerCase(AppConfig.locale).indexOf("\nproxy-authenticate:");
                    if (authres < 1) authres = resulTT.toLowerCase(AppConfig.locale).indexOf("\nwww-authenticate:");

                    if (authres < 1)
                    {
                        client.log(3, "WARNING,tls proxyconnect no ok and no auth request", false);
                        break;
                    }                                                

                    client.log(3, "WARNING,tls proxyconnect auth try", false);

                    if (client.proxyPassword.length() < 1 || client.proxyUser.length() < 1)
                    {
                        client.log(3, "WARNING,tls proxyconnect auth done but no result", false);
                        break;
                    }

                    // the whole authenticate header line
                    String result3 = resulTT.substring(authres + 1, resulTT.indexOf('\r', authres + 10)).trim();
                    String result2 = "";

                    // A challenge that mentions digest gets client.digestAuthorization, any other
                    // gets client.basicAuthorization; an empty result ends the loop.
                    if (result3.toLowerCase(AppConfig.locale).indexOf("digest") >= 0)
                    {
                        result2 = client.digestAuthorization(result3, client.proxyUser, client.proxyPassword);
                    }
                    else
                    {
                        result2 = client.basicAuthorization(result3, client.proxyUser, client.proxyPassword);
                    }

                    if (result2.length() <= 0)
                    {
                        client.log(3, "WARNING,tls proxyconnect auth alg ret null", false);
                        break;
                    }

                    String result = "";

                    result = "CONNECT " + host1 + " HTTP/1.0" + "\r\n";

                    result += result2 + "\r\n";

                    result += "User-agent: httpswebphone" + "\r\n";

                    result += "\r\n";

                    // The old connection is closed first, so sendRawRequest opens a new one for
                    // the authenticated request.
                    closeStreams();
                    resulTT = sendRawRequest(proxyIp, proxyPort, result);

                    int retp = resulTT.indexOf("HTTP/1.0 200");                    
                    if (!(retp >= 0 && retp <= 5)) retp = resulTT.indexOf("HTTP/1.1 200");
                    if (!(retp >= 0 && retp <= 5)) retp = resulTT.indexOf("HTTP/1.0 202");
                    if (!(retp >= 0 && retp <= 5)) retp = resulTT.indexOf("HTTP/1.1 202");
                    if (!(retp >= 0 && retp <= 5)) retp = resulTT.indexOf("HTTP/1.0 200");
                    if (retp >= 0 && retp <= 5)
                    {
                        // The working header is kept on the client and sent with the first request
                        // of later tunnels.
                        client.proxyAuthHeader = result2;

                        if (client.proxyLevel > 10) client.proxyLevel = 10;
                        successConnectAuth = true;
                        client.log(3, "WARNING,tls proxyconnect connect capability succeeed with auth", false);

                        break;
                    }
                    else
                    {
                        client.log(3, "WARNING,tls proxyconnect auth failed " + Integer.toString(i), false);
                    }
                }
            }

            if (successConnectAuth || successConnectNoauth)
            {
                client.log(3, "EVENT,tls proxyconnect connect succeed", false);
            }
            else
            {
                closeStreams();
                client.log(3, "WARNING,tls proxyconnect connect not connected", false);
                return false;
            }
            
            return true;
        }
        catch (Throwable ex2) 
        { 
            client.logException(3, "TCPProxyConnectDetect", ex2);
            closeStreams();
        }

        return false;
    }
    
    /**
     * Writes one outbound packet and returns true when written or deliberately dropped because the
     * network is blocked. When unconnected, or when the destination differs and a reconnect is
     * warranted, it stores the destination in pendingHost and pendingPort for run() and returns
     * false. A write error records the failure on the client and requests a reconnect to the
     * current target.
     */
    public final boolean sendPacket(String do_host, int do_port, byte[] d, int dd, CallSession handler, boolean isrtp)
    {
        String sendHost = do_host;
        int sendPort = do_port;
        int step = 1;
        
        try
        {
            // Same port rule as connectWithRetries: a positive tunnel port wins only in modes 4
            // and 5.
            sendPort = client.tunnelPort;
            if (sendPort > 0)
            {
                if (client.transportMode != 4 && client.transportMode != 5) sendPort = do_port;
            }
            else
            {
                sendPort = do_port;
            }
            
            // Rejects an empty, oversized or null buffer and a port below 1.
            if (dd < 1 || dd > maxPacketSize || d == null || sendPort < 1)
            {
                client.log(3, "WARNING,invalid tls packet on send", false);
                return false;
            }
            
            if (client.blockNetwork >= 2)
            {
                if (client.logLevel >= 5) client.log(5, "EVENT,dropp outgoing packet because blocknetwork", false);
                return true;
            }
            
            if (do_host != null && do_host.length() > 1 && do_host.charAt(0) == '[')
            {
                sendHost = client.stripEnclosing(do_host, "[", "]");
            }
            
            if (localPort >= 1 && initialized && socket != null)
            {
                if (client.transportMode != 5 && sendPort > 0 && sendHost != null && sendHost.length() > 0)
                {
                    // A different destination forces a reconnect outside mode 3 only while
                    // connectCount is below 5 and no call is active; in mode 3 a different host
                    // forces it for non-RTP data. For example, connected to a:5061 in mode 0 with
                    // count 2 and no call, a send to b:5061 stores b:5061 and returns false.
                    if (connectCount < 5 && !client.inCall && (sendPort != port || !sendHost.equals(host)) && client.transportMode != 3
                            || !sendHost.equals(host) && client.transportMode == 3 && !isrtp)
                    {
                        // another destination: request a reconnect
                        step = 2;
                        if (lastWarnTime == 0 || SystemClock.elapsedRealtime() - lastWarnTime > 5000)
                        {
                            connectCount++;
                            lastWarnTime = SystemClock.elapsedRealtime();
                            client.log(3, "WARNING,tls need to connect from " + client.formatAddress(host, port) + " to " + client.formatAddress(sendHost, sendPort)
                                    + " old addr: " + sendHost + ", old port: " + Integer.toString(sendPort), false);
                        }
                        pendingHost = sendHost;
                        this.pendingPort = sendPort;
                        return false;
                    }
                    
                    // Beyond those limits the packet is written to the current connection and the
                    // mismatch is only logged.
                    if (client.logLevel >= 5 && client.transportMode != 3 && !isrtp && (sendPort != port || !sendHost.equals(host)))
                    {
                        client.log(5, "EVENT,(warn) tls should connect from " + client.formatAddress(host, port) + " to "
                                + client.formatAddress(sendHost, sendPort) + " old addr: " + sendHost + ", old port: "
                                + Integer.toString(sendPort) + ", cc: " + Integer.toString(connectCount) + " "
                                + AppConfig.boolString(client.inCall), false);
                    }
                }
                
                step = 3;
                setHandler(handler);
                
                // In modes 4 and 5 with tunnel encryption on, the first send after a connect
                // writes a key packet, then each payload byte is XOR-ed with m1Key in place, so d
                // is changed for the caller.
                if ((client.transportMode == 4 || client.transportMode == 5) && AppConfig.tunnelEncryption >= 1)
                {
                    if (m1Key < 1)
                    {
                        m1Key = client.sendKey;
                        client.log(5, "EVENT,sendk0 " + Integer.toString(m1Key), false);
                    }
                    
                    if (firstSend)
                    {
                        firstSend = false;
                        byte[] smsg = new byte[1024];
                        int cryptlen = client.buildKeyPacket(smsg, client.sendKey, false, true);
                        client.log(5, "EVENT,tls send first packet " + Integer.toString(cryptlen), false);
                        outputStream.write(smsg, 0, cryptlen);
                        hasTraffic = true;
                        outputStream.flush();
                        AppConfig.sleepMillis(0);
                        AppConfig.sleepMillis(1);
                    }
                    
                    for (int i = 0; i < dd; i++)
                    {
                        d[i] ^= m1Key;
                    }
                }
                
                step = 14;
                outputStream.write(d, 0, dd);
                step = 15;
                hasTraffic = true;
                
                if (connectionId == 0)
                {
                    connectionId = client.connectionIdFor(sendHost, connectionId);
                }
                
                if (client.logLevel > 7) client.log(8, "EVENT,tls write " + Integer.toString(dd), false);
                return true;
            }
            
            step = 2888;
            
            if (client.shuttingDown) return false;
            
            if (lastWarnTime == 0 || SystemClock.elapsedRealtime() - lastWarnTime > 5000)
            {
                lastWarnTime = SystemClock.elapsedRealtime();
                client.log(3, "WARNING,tls need first connect from " + client.formatAddress(host, port) + " to "
                        + client.formatAddress(sendHost, sendPort) + " because " + Integer.toString(localPort) + " " + AppConfig.boolText(initialized), false);
            }
            
            // Non-RTP packets with a port below 7 are recorded with port 5061 instead.
            if (sendPort < 7 && !isrtp)
            {
                sendPort = 5061;
            }
            
            if (sendPort > 0 && sendHost != null && sendHost.length() > 0)
            {
                pendingHost = sendHost;
                this.pendingPort = sendPort;
            }
            return false;
        }
        catch (Throwable ex)
        {
            client.logError(2, "tls send buff (" + Integer.toString(dd) + ") to " + client.formatAddress(sendHost, sendPort) + "  " + Integer.toString(step), ex);
            
            // Records the error time, marks the host failed only before any traffic, moves
            // sendFailState from 1 to 2, and sets networkUnreachable or AppConfig.permissionDenied
            // (Android O and later) when the message text matches.
            client.lastNetworkErrorTime = SystemClock.elapsedRealtime();
            
            if (!hasTraffic && sendHost.equalsIgnoreCase(host))
            {
                client.markAddressFailed(host);
            }
            
            if (client.sendFailState == 1) client.sendFailState = 2;
            
            String message = ex.getMessage() != null ? ex.getMessage() : "";
            
            if (message.contains("etwork is unreachable") || message.contains("ENETUNREACH"))
            {
                if (client.networkUnreachable < 1) client.networkUnreachable = 1;
            }
            else if (!AppConfig.permissionDenied && AppConfig.sdkVersion >= Build.VERSION_CODES.O
                    && (message.contains("peration not permitte") || message.contains("EPERM"))
                    && client.networkType() != 2 && !client.isNetworkRestricted())
            {
                AppConfig.permissionDenied = true;
            }
            
            // Unless the client is shutting down, its connection is reset and a reconnect to the
            // current target is requested.
            try
            {
                if (!client.shuttingDown)
                {
                    client.log(4, "WARNING, tls need reconnect because cannot send", false);
                    client.resetConnection(false);
                    pendingHost = host;
                    this.pendingPort = port;
                }
            }
            catch (Throwable ex1) { client.logError(2, "tls reconnect", ex1); }
            
            return false;
        }
    }
    
    /**
     * Null is ignored. currentEndpoint follows every other argument; lastEndpoint changes when
     * empty or when a different handler with state 7 to 14 arrives, so a handler in state 3 does
     * not replace an existing one.
     */
    public final void setHandler(CallSession handleri)
    {
        if (handleri == null) return;
        
        if (currentEndpoint != handleri) currentEndpoint = handleri;
        
        if (lastEndpoint == null || (lastEndpoint != handleri
                    && handleri.state >= 7 && handleri.state < 15))
        {
            lastEndpoint = handleri;
        }
    }
    
    /**
     * Uses the current target without proxy; below security level 4 the socket is created
     * unconnected.
     */
    public final boolean connectDirect()
    {
        return this.initTlsSocket(null, "", 0);
    }

    /**
     * Uses an explicit target, which initTlsSocket also applies as SNI host and, on the connected
     * paths, as connect address.
     */
    public final boolean connectToHost(String do_host, int do_port)
    {
        return this.initTlsSocket(null, do_host, do_port);
    }

    /**
     * Proxy.NO_PROXY is handled like no proxy in initTlsSocket, so only a real proxy changes the
     * path; the target is the current host.
     */
    public final boolean connectViaProxy(Proxy clientProxy)
    {
        return this.initTlsSocket(clientProxy, "", 0);
    }
    
    /**
     * Closes and clears the streams, socket and factory but keeps localPort and initialized; run()
     * still reconnects because socket is null.
     */
    public final void closeStreams()
    {
        try
        {
            if (this.inputStream != null)
            {  
                try
                {
                    this.inputStream.close();
                } catch (Throwable ex2) {}
            }
            
            if (this.outputStream != null)
            {
                try
                {
                    this.outputStream.close();
                } catch (Throwable ex2) {}
            }
            
            if (this.socket != null)
            {  
                try
                {
                    this.socket.close();
                } catch (Throwable ex2) {}
            }
            
            this.inputStream = null;
            this.outputStream = null;
            this.socket = null;
            this.socketFactory = null;
        }
        catch (Throwable ex1) {}
    }
    
    /**
     * Sends a text request over the current socket, opening one to sendip (ports below 7 become
     * 5061) if needed, and returns all bytes read as text, or "" on failure. Reading stops at end
     * of stream, on a read of 0, when nothing more is available 100 ms after a chunk, after 7000
     * ms, after 100 reads, or after the chunk following a "Connection: close" header, which also
     * closes the streams.
     */
    public final String sendRawRequest(String sendip, int sendip2, String sendtext)
    {
        String resu = "";

        try
        {
            byte[] smsg = AppConfig.toBytes(sendtext);

            boolean closeConnectionAfterReceive = false;
            
            try
            {
                if (client.logLevel > 3) client.log(4, "EVENT, tls tls req " + Integer.toString(sendtext.length()) + " bytes", false);
                
                byte[] recvbuffer = new byte[9000];
                int recvdataret = 0;

                if (socket == null || inputStream == null || outputStream == null || !socket.isConnected())
                {
                    int do_port = sendip2;
                    
                    if (sendip2 < 7) do_port=5061;
                    
                    // Builds the socket through initTlsSocket with the current host; if that left
                    // it unconnected, it is connected to sendip here with a 7000 ms timeout.
                    connectViaProxy(Proxy.NO_PROXY);
                    
                    try
                    {
                        socket.setSoTimeout(7000);
                    } 
                    catch (Throwable ex6) {}      
                    
                    if (client.logLevel >= 5) client.log(5, "EVENT,tls connecting to " + client.formatAddress(sendip, do_port) + " " + domainName
                            + " (allowmultiple: " + Integer.toString(client.allowMultiple) + ")", false);
                    
                    if (!socket.isConnected()) socket.connect(new InetSocketAddress(sendip, do_port), 7000);

                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    
                    if (client.logLevel >= 5) client.log(5, "EVENT,tls connected", false);
                    
                    if (client.transportMode >= 3)
                    {
                        if (!client.randomTrafficClass || client.randomInt(0, 100) > 15) 
                        {
                            socket.setTrafficClass(0x10); // LOWDELAY
                        }
                    }
                    else
                    {
                        if (client.trafficClass == 1)
                        {
                            socket.setTrafficClass(0x04);
                        }
                        else if (client.trafficClass > 1)
                        {
                            socket.setTrafficClass(client.trafficClass);
                        }
                    }
                    
                    socket.setPerformancePreferences(1, 5, 1); 
                    if (client.tcpNoDelay != 0) { socket.setTcpNoDelay(true); }
                    
                    socket.setSoTimeout(60000);   
                    
                    if (client.socketBufferSize(false, 1, 1) > 0)
                    {                  
                        socket.setReceiveBufferSize(client.socketBufferSize(false, 1, 1)); 
                        socket.setSendBufferSize(client.socketBufferSize(true, 1, 1));  
                    }                                                     
                }
                
                if (inputStream == null || outputStream == null)
                {
                    client.log(4, "WARNING, tls tls no input/output", false);
                    client.resetConnection(false);

                    closeStreams();
                    
                    return "";
                }
                
                outputStream.write(smsg, 0, smsg.length);
                hasTraffic = true;

                if (connectionId == 0)
                {
                    connectionId = client.connectionIdFor(sendip, 0);                                     
                }
                
                long curr = SystemClock.elapsedRealtime();
                
                for (int i=0; i<100 && !stopped; i++)
                { 
                    // Reads at most 8997 bytes, so the terminating zero at recvbuffer[recvdataret]
                    // stays inside the 9000-byte array.
                    recvdataret = inputStream.read(recvbuffer, 0, 8997);

                    if (recvdataret == -1)
                    {
                        client.log(4, "EVENT, tls tcp read eof j", false);
                        break;
                    }
                    else
                    {
                        if (recvdataret > 0)
                        {
                            client.lastReceiveTime=SystemClock.elapsedRealtime();
                            
                            client.networkUnreachable = 0;
                            
                            recvbuffer[recvdataret] = 0;
                            resu += AppConfig.bytesToText(recvbuffer, recvdataret);

                            if (closeConnectionAfterReceive)
                            {
                                client.log(4, "EVENT, tls tls close request2", false);
                                break;
                            }
                            
                            if (resu.indexOf("Connection: close") > 0) closeConnectionAfterReceive = true;
                            
                            // wait a moment to check if data are still in the buffer
                            AppConfig.sleepMillis(100);

                            if (inputStream.available() < 1) 
                            {
                                client.log(4, "EVENT, tls tls close request1", false);
                                break;
                            }
                            
                            if (SystemClock.elapsedRealtime() - curr > 7000)
                            {
                                if (resu.length() < 1) client.log(4, "EVENT, tls tls read timeout", false);
                                break;
                            }
                        }
                        else
                        {
                            if (resu.length() < 1) client.log(4, "EVENT, tls tls read eof", false);
                            break;
                        }
                    }
                }
            }
            catch (Throwable ex6) { client.logException(4, "TTLSTLSRequest1", ex6); }

            // An empty reply resets the client connection.
            if (resu.length() < 1) client.resetConnection(false);

            if (closeConnectionAfterReceive) closeStreams();

            if (client.logLevel > 3)
            {
                if (resu.length() < 1) 
                {
                    client.log(4, "EVENT, tls tls nothing received", false);
                }
                else
                {
                    client.log(4, "EVENT, tls tls rec " + Integer.toString(resu.length()) + " bytes\r\n" + resu, false);
                }
            }
        }
        catch (Throwable ex) { client.logException(3, "TLSTLSRequest2", ex); }
        
        return resu;
    }
    
    /**
     * Reading thread body: runs the deferred initial connect and send, then loops until stopped.
     * Each pass reconnects if needed, updates the client's network state, reads up to
     * maxPacketSize bytes, answers key exchanges and probes, unmasks the data and passes it to
     * receiveData or parseReceived. Eof, timeouts and read errors set recvState so the next pass
     * reconnects; shutdown runs when the loop ends.
     */
    @Override
    public final void run()
    {
        int state = 0;
        
        try
        {

            if (stopped) return;
            
            client.registerThread("TTLS"); 

            byte[] bytes = new byte[maxPacketSize + 350];

            int nDataRead = 0;

            client.setNetworkNormal("tcp333");
            
            initFromThread();
            
            int noinit = 0;
            while (!stopped)
            {                                   
                try
                {
                    
                    // Reconnects when uninitialized, after eof, timeout or error, on a request for
                    // another destination, or without a connected socket.
                    if (!this.initialized || recvState > 0 || (this.pendingPort > 0 && (this.pendingPort != port || !this.pendingHost.equals(host))) || this.socket == null || !this.socket.isConnected())
                    {
                        String oo = "unknown reason";
                        
                        if (!this.initialized) oo = "not initialized";
                        else if (recvState > 0) oo = "reconnect required " + Integer.toString(recvState);
                        else if (this.pendingPort > 0 && (this.pendingPort != this.port || !this.pendingHost.equals(host))) oo = "reconnect requested";
                        else if (this.socket == null || !this.socket.isConnected()) oo = "no socket";
                        
                        client.log(4, "WARNING, tls need (re)reconnect to " + client.formatAddress(pendingHost, pendingPort) + " from " + client.formatAddress(host, port) + " (" + Integer.toString(noinit) + ") because " + oo, false);
                        
                        // The wait grows 100 ms per consecutive failed pass from the second on,
                        // capped at 5000 ms; client.resetReconnectDelay restarts it. For example,
                        // the fourth consecutive pass sleeps 400 ms.
                        if (client.resetReconnectDelay)
                        {
                            client.resetReconnectDelay = false;
                            noinit = 0;
                        }
                        
                        noinit++;
                        if (noinit > 1)
                        {
                            if (noinit > 50) noinit = 50;
                            Thread.sleep(noinit * 100);
                        }

                        if (stopped) break;
                        // An empty or zero pending target falls back inside connectWithRetries to
                        // the current, then the default target.
                        if (connect(pendingHost, pendingPort, 0) < 1) Thread.sleep(100);
                        continue;
                    }
                    
                    // Network states: busy sets 1 and clears rtpSent; a stall during a call in
                    // modes 3 to 5 after delivery sets 3 (dead); leaving busy after delivery sets
                    // 2 (normal). Each transition fires once per change of state.
                    if (state != 1 && client.isNetworkBusy())
                    {
                        state = 1;
                        
                        client.setNetworkBusy("tcp1"); 
                        
                        rtpSent = false;
                    }
                    else if (state != 3 && client.isNetworkStalled()
                        && rtpSent && client.inCall 
                        && (client.transportMode == 3 || client.transportMode == 4 || client.transportMode == 5))
                    {
                        state = 3;
                        
                        client.setNetworkDead("tcp2");
                    }
                    else if (state == 1 && rtpSent 
                        && !client.isNetworkBusy())
                    {
                        state = 2;
                        
                        client.setNetworkNormal("tcp3");
                    }
                    
                    // Blocks up to the 60000 ms socket timeout; a SocketTimeoutException goes to
                    // the catch below.
                    nDataRead = inputStream.read(bytes, 0, this.maxPacketSize);

                    // End of stream sets recvState 1, which triggers a reconnect on the next pass.
                    if (nDataRead == -1)
                    {
                        recvState = 1;
                        
                        client.log(4, "EVENT, tls tcp read eof c", false);
                        continue; 
                    }
                    else if (nDataRead < 1)
                    {
                        Thread.sleep(0,1);
                        continue;
                    }
                    
                    hasTraffic = true;
                    client.lastReceiveTime = SystemClock.elapsedRealtime();
                    client.networkUnreachable = 0;
                    
                    // A count above the requested size is cut to maxPacketSize - 20 when within
                    // 400 bytes of it; larger counts are skipped.
                    if (nDataRead > this.maxPacketSize)
                    {
                        if (nDataRead < this.maxPacketSize + 400)
                        {
                            nDataRead = this.maxPacketSize - 20;
                        }
                        else
                        {
                            Thread.sleep(0,1);
                            continue;
                        }
                    }
                    
                    timeoutCount = 0;
                    
                    // key exchange from the peer, answer with our own key
                    if (nDataRead > 6 && this.m2Key < 1 && client.keyExchangeType(bytes, nDataRead) > 0)
                    {
                        // In modes 4 and 5 the receive key comes from the first byte; type 3 adds
                        // AppConfig.keyOffset, or 7 when the offset is 1 or less. For example,
                        // first byte 20 with type 3 and offset 0 gives 27.
                        if (client.transportMode == 4 || client.transportMode == 5)
                        {
                            if (client.keyExchangeType(bytes, nDataRead) == 3)
                            {
                                if (AppConfig.keyOffset <= 1) this.m2Key = (byte) (bytes[0] + 7);
                                else this.m2Key = (byte) (bytes[0] + AppConfig.keyOffset);
                            }
                            else
                            {
                                this.m2Key = bytes[0];
                            }

                            client.log(5, "EVENT,reckk = " + Integer.toString(this.m2Key), false);
                        }

                        if (this.m1Key < 1)
                        {
                            this.m1Key = client.sendKey;
                            client.log(5, "EVENT,sendk2 " + Integer.toString(this.m1Key), false);
                        }
                        // The key reply is built over the read buffer and written; the key packet
                        // itself is not passed on.
                        int cryptlen = client.buildKeyPacket(bytes, client.sendKey, false, true);
                        
                        outputStream.write(bytes, 0, cryptlen);
                        
                        continue;
                    }
                   
                    // Once a receive key is known, modes 4 and 5 unmask the whole read by XOR.
                    if (this.m2Key > 0 && (client.transportMode == 4 || client.transportMode == 5))
                    {
                        for (int i=0; i<nDataRead; i++)
                        {
                            bytes[i] = (bytes[i] ^= this.m2Key);
                        }
                    }
                    
                    // Reads whose first three bytes are all zero are ignored.
                    if (bytes[0] != 0 || bytes[1] != 0 || bytes[2] != 0)
                    {
                        if (nDataRead > 6 && this.m2Key < 1 && client.keyExchangeType(bytes, nDataRead) > 0)
                        {
                            if (client.transportMode == 4 || client.transportMode == 5)
                            {
                                if (client.keyExchangeType(bytes, nDataRead) == 3)
                                {
                                    if (AppConfig.keyOffset <= 1) this.m2Key = (byte) (bytes[0] + 7);
                                    else this.m2Key = (byte) (bytes[0] + AppConfig.keyOffset);
                                }
                                else
                                {
                                    this.m2Key = bytes[0];
                                }
                                
                                client.log(5, "EVENT,reckk2 = " + Integer.toString(this.m2Key), false);
                            }

                            if (this.m1Key < 1)
                            {
                                this.m1Key = client.sendKey;
                                client.log(5, "EVENT,sendk3 " + Integer.toString(this.m1Key), false);
                            }

                            int cryptlen = client.buildKeyPacket(bytes, client.sendKey, false, true);
                            
                            outputStream.write(bytes, 0, cryptlen);
                        }
                        else if (nDataRead == 11 && bytes[4] == 32 
                                    && bytes[5] == 13 && bytes[6] == 10
                                    && bytes[0] == 68 && bytes[1] == 97 && bytes[2] == 54 && bytes[3] == 65
                                    && bytes[7] == 68 && bytes[8] == 97 && bytes[9] == 54 && bytes[10] == 65
                                    )
                        {
                            // An 11-byte probe of the fixed marker, a space, CR LF and the marker
                            // again is answered with two spaces and CR LF.
                            String logintmep = "  \r\n";
                            byte[] smsg = AppConfig.toBytes(logintmep);
                            
                            outputStream.write(smsg, 0, smsg.length);
                        }
                        // keep-alive answers
                        else if ((client.transportMode == 4 || client.transportMode == 5) 
                                && nDataRead == 3
                                && bytes[0] == 32 && bytes[1] == 13 && bytes[2] == 10)
                        {
                            // A space CR LF probe in modes 4 and 5 is answered with two spaces and
                            // CR LF.
                            String logintmep = "  \r\n";
                            byte[] smsg = AppConfig.toBytes(logintmep);
                            
                            outputStream.write(smsg, 0, smsg.length);
                        }
                        else if ((client.transportMode == 4 || client.transportMode == 5) 
                                && nDataRead == 4
                                && bytes[0] == 13 && bytes[1] == 10 
                                && bytes[2] == 13 && bytes[3] == 10)
                        {
                            // A CR LF CR LF probe in modes 4 and 5 is answered with CR LF.
                            String logintmep = "\r\n";
                            byte[] smsg = AppConfig.toBytes(logintmep);
                            
                            outputStream.write(smsg, 0, smsg.length);
                        }
                        else if (nDataRead > 0)
                        {
                            if (client.transportMode < 3)
                            {
                                // receive raw data                            
                                receiveData(bytes, nDataRead);                            
                            }
                            else
                            {
                                // receive TLS records
                                parseReceived(bytes, nDataRead);
                            } 
                        }
                    }
                    
                    // A completed pass resets the reconnect backoff.
                    noinit = 0;
                }
                catch (SocketTimeoutException ste) 
                {
                    // Six consecutive timeouts, 60000 ms each at the usual setting, set recvState
                    // 2 and force a reconnect.
                    if (++timeoutCount > 5)
                    {
                        client.log(5, "WARNING, tls read timeout", false);
                        recvState = 2;
                        timeoutCount = 0;
                    }
                }
                catch (Throwable ex2)
                {
                    // Any other error forces a reconnect; unless the message reports an
                    // unreachable network, the host is also marked failed before any traffic.
                    recvState = 3;

                    client.lastNetworkErrorTime=SystemClock.elapsedRealtime();
                        
                    if (client.suppressReceiveErrors) { } 
                    else client.logWarning(5, "tls rec ", ex2); 
                    
                    if (ex2.getMessage() != null
                            && ex2.getMessage().indexOf("etwork is unreachable") > 0)
                    {
                        if (client.networkUnreachable < 1) client.networkUnreachable = 1;
                    }
                    else
                    {
                        if (!hasTraffic)
                        {
                            client.markAddressFailed(host);
                        }
                    }                        
                }

                try
                {
                    if (!stopped) Thread.sleep(0,1);
                }
                catch (Throwable ex1) { client.logError(2, "tls sleep", ex1); }
            }
            
            // Reached once stopped is set; closes the connection.
            shutdown();
        }
        catch (Throwable ex2)
        {
            AppConfig.fatal("FATALCATCH: jredffdsd");
        } 

        try
        {
            if (client != null) client.log(3, "EVENT, tls terminated", false);
        }
        catch (Throwable ex14) {}
    }
    
    /**
     * Sets stopped first so the read loop and the retry loops end, then closes the socket, which
     * also ends a read that is blocked in progress.
     */
    public final void shutdown()
    {
        this.stopped = true;            
        this.destroy();
    }
}
