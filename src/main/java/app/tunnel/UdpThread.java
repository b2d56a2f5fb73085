package app.tunnel;

import android.os.Build;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class UdpThread extends Thread {
    public static int nextPort = 19856;
    public static long lastReinitMillis;
    public int localPort = 0;
    public DatagramSocket socket = null;
    public Endpoint session = null;
    public Account signalingAccount = null;
    public boolean running = false;
    public volatile boolean stopped = false;
    public boolean closed = false;
    public AudioSettings client = null;
    public PacketHandler packetHandler = null;
    public int requestedPort = 0;
    public byte[] buffer = null;
    public int bufferSize = 0;
    public int serverMode = 0;
    public String remoteHost = "";
    public int remotePort = 0;
    public boolean connectRequested = false;
    public boolean connectOnSend = false;
    public boolean connected = false;
    public boolean connectAttempted = false;
    public int addressProbeCount = 0;
    public long lastReceiveMillis = 0L;
    public long lastPacketMillis = 0L;
    public int mode = 0;
    public long pausedAtMillis = 0L;
    public long startMillis = 0L;
    public long reinitCount = 0L;
    public boolean reinitOutsideCall = false;
    public long lastFailMillis = 0L;
    public boolean reinitializing = false;
    public String peerHost = "";
    public int peerPort = 0;
    public String stunHost = "";
    public int stunPort = 0;
    public int stunLocalPort = 0;
    public int stunCount = 0;
    public long stunRequestMillis = 0L;
    public String stunServerList = "";
    public long lastStunMillis = 0L;
    public boolean rtpBlocked = false;
    public DatagramPacket sendPacket = null;
    public String sendPacketHost = "";
    public String lastSendHost = "";
    public int lastTargetPort = 0;
    public String lastRecvHost = "";
    public int lastRecvPort = 0;
    public byte[] pendingData = null;
    public int pendingLength = 0;
    public Endpoint pendingSession = null;
    public String pendingHost = "";
    public int pendingPort = 0;
    public int packetsReceived = 0;
    public String localAddress = "";
    public int dropModulo = 0;
    public int hackDropCounter = 0;
    public int connectState = 0;
    public boolean errorFlagSet = false;

    public final void markPaused(boolean paused) {
        this.pausedAtMillis = paused ? SystemClock.elapsedRealtime() : 0L;
    }

    public final String getLocalAddress() {
        try {
            if (this.localAddress.length() > 0 && this.client.isValidIp(this.localAddress)) {
                return this.localAddress;
            }
            DatagramSocket current = this.socket;
            if (current != null) {
                String s = this.client.addressToString(current.getLocalAddress());
                if (this.client.isValidIp(s)) {
                    return s;
                }
            }
        } catch (Throwable e) {
        }
        return this.client.getLocalIp(true, true, resolvePort(0, false));
    }

    public final boolean isNatKnown() {
        if (this.stunCount > 1 && this.stunPort > 7 && this.stunLocalPort == this.localPort && this.stunHost.length() > 0
                && SystemClock.elapsedRealtime() - this.lastStunMillis < 59000L) {
            return true;
        }
        AudioSettings settings = this.client;
        return settings.tunnelEnabled && settings.tunnelServer != null && settings.publicPort > 6;
    }

    public UdpThread(Account signaling) {
        this.setName("UDPmain");
        this.mode = 0;
        this.signalingAccount = signaling;
        this.client = signaling.client;
        this.reset();
    }

    public final void reset() {
        this.localPort = 0;
        this.running = false;
        this.stopped = false;
        this.startMillis = SystemClock.elapsedRealtime();
    }

    public UdpThread(Endpoint session) {
        this.setName("UDPep");
        this.session = session;
        this.mode = 1;
        this.client = session.client;
        this.reset();
    }

    public UdpThread(AudioSettings audioSettings) {
        this.setName("UDPmain");
        this.mode = 15;
        this.client = audioSettings;
        this.reset();
    }

    public final boolean isActive() {
        return !this.closed && this.socket != null && this.running;
    }

    public final void closeSocket() {
        try {
            if (this.running) {
                if (this.connected && this.socket != null) {
                    try {
                        this.connected = false;
                    } catch (Throwable e) {
                        this.client.logError(5, "udp disconnect final", e);
                    }
                }
                this.running = false;
            }
            try {
                DatagramSocket current = this.socket;
                if (current != null) {
                    current.close();
                }
            } catch (Throwable e) {
            }
            this.socket = null;
        } catch (Throwable e) {
        }
    }

    public final int getLocalPort() {
        return this.resolvePort(0, false);
    }

    public final int resolvePort(int port, boolean fallback) {
        if (this.serverMode == 1 || this.serverMode == 2) {
            return this.serverMode;
        }
        if (this.lastSendHost.length() > 0) {
            return this.client.resolveFamily(this.lastSendHost, port);
        }
        if (!fallback && this.client.bindAddress.length() > 0) {
            return this.client.resolveFamily(this.client.bindAddress, port);
        }
        return port;
    }

    public final String getTypeName() {
        try {
            if (this.mode == 1 && this.session != null) {
                return "audio";
            }
            if (this.mode == 3 && this.session != null) {
                return "video";
            }
            if (this.mode == 2) {
                return "rtcp";
            }
            if (this.mode == 0 && this.signalingAccount != null) {
                return "signaling";
            }
            if (this.mode == 15) {
                return "udpother";
            }
            if (this.mode == 14) {
                return "udpknock";
            }
            if (this.mode == 5) {
                return "udplll";
            }
            if (this.mode == 6) {
                return "udptunnelserver";
            }
            if (this.mode == 7) {
                return "udptunnelserverRTP";
            }
            if (this.mode == 8) {
                return "udptunnelserverVideoRTP";
            }
            if (this.mode == 9) {
                return "udptunnelserverOtherRTP";
            }
            if (this.mode == 10) {
                return "udptunnelserverRTCP";
            }
            if (this.mode == 11) {
                return "udptunnelserverVideoRTCP";
            }
            if (this.mode == 12) {
                return "udptunnelserverOtherRTCP";
            }
            if (this.mode == 13) {
                return "udptunnelclient";
            }
            return "unknown";
        } catch (Throwable e) {
            return "";
        }
    }

    public final int getTrafficType() {
        switch (this.mode) {
            case 0:
            case 6:
                return 1;
            case 1:
            case 7:
            case 9:
                return 3;
            case 2:
            case 5:
            case 10:
            case 11:
            case 12:
                return 2;
            case 3:
            case 4:
            case 8:
                return 4;
            case 13:
                return 5;
            default:
                return 0;
        }
    }

    public final int bindStrict(int port) {
        try {
            if (this.localPort > 0 && this.running && !this.stopped) {
                this.log(3, "EVENT,udp unpausing strict on port " + Integer.toString(this.localPort));
                this.markPaused(false);
                return this.localPort;
            }
            if (port < 1) {
                return port;
            }
            this.requestedPort = port;
            int i = 0;
            int tries = 0;
            int stage = 4;
            // the loop stops after the first try
            while (i < 2 && tries <= 0) {
                ++tries;
                if (this.stopped) {
                    break;
                }
                try {
                    this.log(3, "EVENT,udp strict bind to port " + Integer.toString(port) + " (" + Integer.toString(i) + ")");
                    stage = 5;
                    if (i == 0) {
                        InetSocketAddress socketAddress = new InetSocketAddress(port);
                        this.socket = new DatagramSocket(null);
                        this.socket.setReuseAddress(true);
                        this.socket.bind(socketAddress);
                    } else {
                        this.socket = new DatagramSocket(port);
                    }
                    stage = 6;
                    if (this.connectRequested && !this.connectAttempted && this.remotePort > 0) {
                        try {
                            this.connectAttempted = true;
                            stage = 7;
                            this.socket.connect(this.client.resolveAddress(this.remoteHost, 10), this.remotePort);
                            this.log(5, "EVENT, udp connected on initb to " + this.client.formatAddress(this.remoteHost, this.remotePort));
                            if (this.addressProbeCount < this.client.maxAddressProbes && this.client.localIp.length() < 3 && this.mode != 4 && this.localPort != this.client.reservedPort) {
                                try {
                                    ++this.addressProbeCount;
                                    if (this.localAddress.length() < 1 || this.addressProbeCount > 2 || !this.client.isValidIp(this.localAddress)) {
                                        this.localAddress = this.client.addressToString(this.socket.getLocalAddress());
                                    }
                                    if (this.localAddress.length() > 2 && this.client.isValidIp(this.localAddress) && !this.client.isLoopback(this.localAddress)
                                            && !this.client.isTunnelAddress(this.localAddress) && this.client.isUsableLocalIp(this.localAddress)) {
                                        this.client.localIp = this.localAddress;
                                        this.client.detectedLocalIp = this.localAddress;
                                        this.client.addKnownAddress(this.localAddress);
                                        this.log(3, "EVENT,udplocaladdress(7) is " + this.client.localIp);
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                            this.connected = true;
                        } catch (Throwable t) {
                            this.client.logError(3, "udp set connectedb", t);
                        }
                    }
                    try {
                        int timeout = this.client.socketTimeout;
                        if (timeout > 0) {
                            this.socket.setSoTimeout(timeout);
                        }
                        this.client.getBufferSize(false, 0, this.getTrafficType());
                        if (this.client.getBufferSize(false, 0, 2) > 0) {
                            this.socket.setReceiveBufferSize(this.client.getBufferSize(false, 0, 2));
                            this.socket.setSendBufferSize(this.client.getBufferSize(true, 0, 2));
                        }
                    } catch (Throwable t) {
                        this.client.logError(5, "udp set timeout", t);
                    }
                    this.localPort = port;
                    this.running = true;
                    if (port > 0) {
                        stage = 8;
                        this.markPaused(false);
                        this.start();
                    }
                    return this.localPort;
                } catch (Throwable e) {
                    this.client.logException(3, "udp strict bind (" + Integer.toString(stage) + ")", e);
                    ++i;
                }
            }
            this.log(0, "ERROR,udp cannot strict bind on " + Integer.toString(port));
            return 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    public final int bindSocket(int port) {
        try {
            this.log(5, "EVENT,udp init");
            this.peerHost = "";
            this.peerPort = 0;
            this.rtpBlocked = false;
            this.packetsReceived = 0;
            this.client.lastReconnectMillis = 0L;
            if (this.localPort > 0 && this.running && !this.stopped) {
                this.log(3, "EVENT,udp unpausing on port " + AudioSettings.toStr(this.localPort));
                this.markPaused(false);
                return this.localPort;
            }
            if (port < 1) {
                port = nextPort;
                nextPort = port + 2;
            } else if (nextPort == port) {
                nextPort += 40;
            }
            this.requestedPort = port;
            int localPort = port;
            int outputIndex = 0;
            int i = 0;
            int errCode = 5;
            while (outputIndex < 60) {
                ++i;
                if (this.stopped) {
                    break;
                }
                try {
                    if (outputIndex > 0) {
                        localPort += 2;
                    }
                    if (outputIndex > 40) {
                        localPort += 100;
                        if (outputIndex == 45 || outputIndex == 46) {
                            localPort += this.client.random(1, 100);
                        }
                    }
                    if (outputIndex > 50) {
                        localPort += 1000;
                        if (outputIndex == 52 || outputIndex == 53) {
                            localPort += this.client.random(1, 1000);
                        }
                    }
                    if (localPort > 65530) {
                        localPort -= 60000;
                    }
                    if (localPort > 65530 || localPort < 20) {
                        localPort = this.client.random(1000, 50000);
                    }
                    errCode = 6;
                    this.client.activeBindAddress = "";
                    int outputLocal;
                    InetSocketAddress socketAddress;
                    if (this.client.bindAddress.length() > 0 && i < 3 && outputIndex < 20) {
                        if (this.client.debugLevel >= 3) {
                            this.log(3, "EVENT,udp try bind to port A " + this.client.formatAddress(this.client.bindAddress, localPort) + " (" + this.getTypeName() + " / " + AudioSettings.toStr(outputIndex) + ")");
                        }
                        socketAddress = new InetSocketAddress(this.client.bindAddress, localPort);
                        outputLocal = this.client.getAddressFamily(this.client.bindAddress);
                    } else {
                        boolean bindLocal = false;
                        if (this.client.bindMode != 0 && i < 3 && outputIndex < 20) {
                            bindLocal = true;
                            if (this.client.bindMode < 1 && this.client.bindInterface.length() <= 0 && this.client.bindInterface2.length() <= 0) {
                                String localIp = this.client.getLocalIpFor(this.getLocalPort());
                                if (!localIp.equals(this.client.getLocalIp(true, true, this.getLocalPort()))
                                        || !this.client.getLocalIpList().contains("," + this.client.getLocalIpFor(this.getLocalPort()) + ",")
                                        || !this.client.isSameSubnet(this.client.getLocalIpFor(this.client.getAddressFamily(this.client.getSetting(14201))), this.client.getSetting(14201))) {
                                    bindLocal = false;
                                }
                            }
                        }
                        if (bindLocal) {
                            if (this.client.debugLevel >= 3) {
                                this.log(3, "EVENT,udp try bind to port B " + this.client.formatAddress(this.client.getLocalIpFor(this.getLocalPort()), localPort) + " (" + this.getTypeName() + " / " + AudioSettings.toStr(outputIndex) + ")");
                            }
                            this.client.activeBindAddress = this.client.getLocalIpFor(this.getLocalPort());
                            socketAddress = new InetSocketAddress(this.client.activeBindAddress, localPort);
                            outputLocal = this.client.getAddressFamily(this.client.activeBindAddress);
                        } else {
                            if (this.client.debugLevel >= 3) {
                                this.log(3, "EVENT,udp try bind to port C " + AudioSettings.toStr(localPort) + " (" + this.getTypeName() + " / " + AudioSettings.toStr(outputIndex) + ")");
                            }
                            socketAddress = new InetSocketAddress(localPort);
                            outputLocal = 0;
                        }
                    }
                    if (outputIndex != 55 && outputIndex != 56 && this.client.reusePort != localPort) {
                        this.socket = new DatagramSocket(socketAddress);
                    } else {
                        this.socket = new DatagramSocket(null);
                        this.socket.setReuseAddress(true);
                        this.socket.bind(socketAddress);
                    }
                    errCode = 7;
                    if (this.connectRequested && !this.connectAttempted && this.remotePort > 0) {
                        try {
                            this.connectAttempted = true;
                            errCode = 8;
                            this.socket.connect(InetAddress.getByName(this.remoteHost), this.remotePort);
                            outputLocal = this.client.getAddressFamily(this.remoteHost);
                            this.log(5, "EVENT, udp connected on init to " + this.client.formatAddress(this.remoteHost, this.remotePort));
                            if (this.addressProbeCount < this.client.maxAddressProbes && this.client.localIp.length() < 3 && this.mode != 4 && this.localPort != this.client.reservedPort) {
                                try {
                                    ++this.addressProbeCount;
                                    if (this.localAddress.length() < 1 || this.addressProbeCount > 1 || !this.client.isValidIp(this.localAddress)) {
                                        this.localAddress = this.client.addressToString(this.socket.getLocalAddress());
                                    }
                                    if (this.localAddress.length() > 2 && this.client.isValidIp(this.localAddress) && !this.client.isLoopback(this.localAddress)
                                            && !this.client.isTunnelAddress(this.localAddress) && this.client.isUsableLocalIp(this.localAddress)) {
                                        this.client.localIp = this.localAddress;
                                        this.client.detectedLocalIp = this.localAddress;
                                        this.client.addKnownAddress(this.localAddress);
                                        this.log(3, "EVENT,udplocaladdress(1) is " + this.client.localIp);
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                            this.connected = true;
                        } catch (Throwable t) {
                            this.client.logError(3, "udp set connected", t);
                        }
                    }
                    this.localPort = localPort;
                    errCode = 9;
                    if (outputLocal == 1 || outputLocal == 2) {
                        this.serverMode = outputLocal;
                    }
                    this.running = true;
                    try {
                        if (this.mode == 1 || this.mode == 3 || this.mode == 6 || this.mode == 7 || this.mode == 8 || this.mode == 9 || this.mode == 13) {
                            if (this.client.rtpTrafficClass == 1) {
                                this.client.rtpTrafficClass = 16;
                            }
                            if (this.client.rtpTrafficClass >= 2) {
                                this.socket.setTrafficClass(this.client.rtpTrafficClass);
                            }
                        } else if (this.mode == 0) {
                            if (this.client.sipTrafficClass == 1) {
                                this.client.sipTrafficClass = 4;
                            }
                            if (this.client.sipTrafficClass >= 2) {
                                this.socket.setTrafficClass(this.client.sipTrafficClass);
                            }
                        }
                    } catch (Throwable t) {
                        this.client.logWarning(5, "udp set parameters", t);
                    }
                    try {
                        if (this.client.socketTimeout > 0) {
                            this.socket.setSoTimeout(this.client.socketTimeout);
                        }
                        if (this.client.getBufferSize(false, 0, this.getTrafficType()) > 0) {
                            this.socket.setReceiveBufferSize(this.client.getBufferSize(false, 0, this.getTrafficType()));
                            this.socket.setSendBufferSize(this.client.getBufferSize(true, 0, this.getTrafficType()));
                        }
                    } catch (Throwable t) {
                        this.client.logError(5, "udp set timeout", t);
                    }
                    if (this.localPort > 0) {
                        errCode = 10;
                        this.markPaused(false);
                        if (!this.reinitializing) {
                            this.start();
                        }
                        if (this.client.debugLevel >= 3 && outputIndex > 0) {
                            this.log(3, "EVENT,udp bind to port " + AudioSettings.toStr(localPort) + " (" + this.getTypeName() + " / " + AudioSettings.toStr(outputIndex) + ")");
                        }
                        return this.localPort;
                    }
                } catch (Throwable t) {
                    if (this.mode == 0) {
                        this.client.logError(3, "udp signaling bind", t);
                    } else {
                        String error = t.getMessage() != null ? t.getMessage() : "";
                        if (error.indexOf("ddress already in us") < 0 && error.indexOf("annot assign requested addres") < 0) {
                            if (this.mode == 1 && outputIndex < 20 || this.mode == 2 || this.mode == 10 || this.mode == 12) {
                                this.client.logWarning(5, "udp bind", t);
                            } else {
                                this.client.logError(5, "udp bind", t);
                            }
                        } else if (this.mode == 1 && outputIndex < 10 || this.mode == 2 || this.mode == 10 || this.mode == 12) {
                            this.log(5, "EVENT, (warn) udp port already used " + AudioSettings.toStr(localPort) + " " + AudioSettings.toStr(this.localPort));
                        } else {
                            this.log(5, "WARNING, udp port already used " + AudioSettings.toStr(localPort) + " " + AudioSettings.toStr(this.localPort));
                        }
                    }
                }
                try {
                    if (this.socket != null) {
                        try {
                            this.socket.close();
                        } catch (Throwable ignored) {
                        }
                        this.socket = null;
                    }
                } catch (Throwable ignored) {
                }
                if (this.stopped) {
                    break;
                }
                if (i > 24 && i <= 30) {
                    try {
                        Thread.sleep(0L, 1);
                        if (i == 28) {
                            Thread.sleep(10L);
                        }
                    } catch (Throwable t) {
                        this.client.logError(3, "udp init sleep", t);
                    }
                }
                ++outputIndex;
            }
            if (this.client != null && !this.client.exiting) {
                this.log(0, "ERROR,udp cannot bind on " + AudioSettings.toStr(port) + " (" + AudioSettings.toStr(errCode) + ")");
            }
            return -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    public final void log(int level, String text) {
        AudioSettings settings = this.client;
        if (settings != null && (level <= 1 || level <= settings.logLevel)) {
            if (level >= 2 || settings.logLevel > 5) {
                text = text + " [udp localport: " + Integer.toString(this.localPort) + " since: "
                        + Long.toString((SystemClock.elapsedRealtime() - this.startMillis) / 1000L)
                        + (this.errorFlagSet ? " err" : " ok") + "]";
            }
            settings.logLine(level, text, false);
        }
    }

    public final void reinit() {
        try {
            lastReinitMillis = SystemClock.elapsedRealtime();
            this.reinitCount += 1L;
            if (this.stopped || this.closed || !this.running || this.localPort < 10 || this.pausedAtMillis != 0L) {
                this.lastFailMillis = 0L;
                if (this.client.debugLevel >= 8) {
                    this.log(8, "EVENT,reinit skipped");
                }
                return;
            }
            this.log(5, "EVENT,reinit, close");
            if (this.client.isInCall()) {
                this.reinitOutsideCall = false;
            } else {
                this.reinitOutsideCall = true;
            }
            this.reinitializing = true;
            this.closeSocket();
            this.lastFailMillis = 0L;
            this.log(5, "EVENT,reinit, init");
            this.client.reconnect(false);
            this.localPort = 0;
            this.bindSocket(0);
            if (this.mode == 0 && this.localPort > 9) {
                this.client.signalingPort = this.localPort;
            }
            if (this.localPort < 1) {
                this.localPort = this.requestedPort;
            }
            this.log(5, "EVENT,reinit, done");
            if (this.pendingLength > 0) {
                this.log(5, "EVENT,udp resend last msg");
                int length = this.pendingLength;
                this.pendingLength = 0;
                this.send(this.pendingHost, this.pendingPort, this.pendingData, length, this.pendingSession);
            }
        } catch (Throwable e) {
        }
        this.reinitializing = false;
    }

    public final boolean sendString(String host, int port, String text) {
        try {
            if (this.closed) {
                return false;
            }
            if (this.socket == null || !this.running) {
                this.bindSocket(this.localPort);
            }
            byte[] data = AudioSettings.toBytes(text);
            return this.send(host, port, data, data.length, null);
        } catch (Throwable e) {
            this.client.logException(2, "udp send buff1 " + this.client.formatAddress(host, port), e);
            this.client.lastSendErrorMillis = SystemClock.elapsedRealtime();
            if (this.client.sendState == 1) {
                this.client.sendState = 2;
            }
            this.client.reconnect(false);
            return false;
        }
    }

    public final boolean send(String host, int port, byte[] data, int length, Endpoint endpoint) {
        String target = host;
        int stage = 8;
        try {
            stage = 1;
            if (this.closed || length < 1) {
                return false;
            }
            if (this.client.blockNetwork >= 2) {
                if (this.client.logLevel >= 5) {
                    this.client.logEvent(5, "EVENT,dropp outgoing packet because blocknetwork");
                }
                return true;
            }
            stage = 14111;
            if (endpoint != null && this.session != endpoint) {
                this.session = endpoint;
            }
            stage = 14112;
            if (host == null || port < 2 || port > 70000 || host.length() < 2) {
                stage = 4;
                if (this.rtpBlocked) {
                    return false;
                }
                if (port == 0 && endpoint != null && endpoint.remote.rtpPort == 0) {
                    this.rtpBlocked = true;
                    this.log(5, "EVENT,no RTP send because remote port is set to 0 -call hold");
                    return false;
                }
                if (this.lastRecvPort > 0) {
                    if (this.client.debugLevel >= 5) {
                        this.log(5, "WARNING, udp target not set (" + this.client.formatAddress(host, port) + "). correcting to recv "
                                + this.client.formatAddress(this.lastRecvHost, this.lastRecvPort));
                    }
                    port = this.lastRecvPort;
                    target = this.lastRecvHost;
                } else {
                    if (host == null) {
                        this.log(2, "ERROR,null udp send address " + this.client.formatAddress(host, port) + " " + AudioSettings.toStr(length));
                        return false;
                    }
                    Endpoint current = this.session;
                    if (current != null && (current.state < 12 || this.session.state >= 15)) {
                        return false;
                    }
                    this.log(2, endpoint != null && endpoint.remote != null
                            ? "ERROR,invalid udp send address " + this.client.formatAddress(host, port) + " " + AudioSettings.toStr(length) + " " + endpoint.remote.info
                            : "ERROR,invalid udp send address " + this.client.formatAddress(host, port) + " " + AudioSettings.toStr(length));
                    return false;
                }
            }
            if (target.charAt(0) == '[') {
                target = this.client.extractBetween(target, "[", "]");
                if (target.length() < 2) {
                    this.log(2, "ERROR,invalid udp ipv6 send address " + this.client.formatAddress(target, port) + " " + AudioSettings.toStr(length));
                    return false;
                }
            }
            stage = 14113;
            if (data.length < length) {
                if (this.client.logLevel >= 8) {
                    this.log(8, "WARNING, udp buff size is less then length " + AudioSettings.toStr(data.length) + " " + AudioSettings.toStr(length));
                }
                length = data.length;
            }
            if (this.client.logLevel >= 9) {
                this.log(9, "EVENT, udp send to " + this.client.formatAddress(target, port) + " " + AudioSettings.toStr(length) + " bytes");
            }
            if (this.client.logLevel >= 12 && this.mode == 1 && length >= 12) {
                stage = 14114;
                byte[] header = new byte[4];
                System.arraycopy(data, 0, header, 0, 4);
                int word = ByteReader.readInt(header);
                int version = word >>> 30 & 3;
                if (version != 1 && version != 2) {
                    stage = 3;
                    this.log(4, "WARNING, (rtp) invalid rtp version on send: " + AudioSettings.toStr(version) + " len: " + AudioSettings.toStr(length) + " ("
                            + AudioSettings.dumpHex(data, length) + " to " + this.client.formatAddress(target, port) + ")");
                }
            }
            stage = 14115;
            int encodedLength;
            if (AudioSettings.p2pEncryption > 0 && port > 9 && this.session != null && port == this.peerPort && target.equals(this.peerHost)
                    && this.peerHost.length() > 0 && this.client.isRtpPacket(data, length)
                    && this != this.client.mainUdp && !this.client.isExcludedHost(target)) {
                stage = 60011;
                encodedLength = this.session.encryptPacket(data, length);
            } else {
                encodedLength = 0;
            }
            if (encodedLength < 1 && this.client.tunnelEnabled && this.client.tunnelServer != null && this.mode <= 4 && this != this.client.mainUdp) {
                stage = 60012;
                this.lastStunMillis = AudioSettings.now();
                return this.client.tunnelServer.sendData(15, data, length);
            }
            if (this.socket != null && this.running) {
                stage = 14116;
            } else {
                stage = 2;
                this.bindSocket(this.localPort);
            }
            if (!this.running) {
                return false;
            }
            stage = 3;
            if (this.connected && (port != this.remotePort || !this.remoteHost.equals(target))) {
                // the socket is connected to another peer: rebind it unconnected
                stage = 5;
                try {
                    this.connected = false;
                    this.socket.close();
                    this.socket = null;
                    InetSocketAddress socketAddress = new InetSocketAddress(this.localPort);
                    this.socket = new DatagramSocket(null);
                    this.socket.setReuseAddress(true);
                    this.socket.bind(socketAddress);
                } catch (Throwable t) {
                    this.client.logError(5, "udp disconnect on send a", t);
                    try {
                        this.socket = null;
                        this.socket = new DatagramSocket(this.localPort);
                    } catch (Throwable t2) {
                        this.client.logError(5, "udp disconnect on send b", t2);
                    }
                }
            }
            if (this.connectOnSend && !this.connected && !this.connectAttempted) {
                try {
                    this.connectAttempted = true;
                    this.socket.connect(this.client.resolveAddress(target, 11), port);
                    this.log(5, "EVENT, udp connected on send to " + this.client.formatAddress(target, port));
                    this.connected = true;
                } catch (Throwable t) {
                    stage = 6;
                    this.client.logError(3, "udp set connected on send", t);
                }
            }
            stage = 14117;
            if (this.lastTargetPort != port) {
                this.lastTargetPort = port;
                this.lastSendHost = target;
            }
            boolean encrypt = false;
            if (!(encodedLength > 0 && this.session != null)) {
                if (this.client.encryptionEnabled) {
                    byte[] key = this.client.encryptionKey;
                    if (key != null && key.length > 8 && length > 0 && !this.client.isEncryptedPacket(data, length)
                            && this != this.client.mainUdp && !this.client.isExcludedHost(target)) {
                        encrypt = true;
                    }
                }
                if (!encrypt && this.client.hostEncryption > 0) {
                    byte[] key = this.client.encryptionKey;
                    if (key != null && key.length > 8 && length > 0 && AudioSettings.encryptedHost.length() > 0
                            && AudioSettings.encryptedHost.equals(target) && !this.client.isEncryptedPacket(data, length)
                            && this != this.client.mainUdp && !this.client.isExcludedHost(target)) {
                        encrypt = true;
                    }
                }
            }
            if (encodedLength > 0 && this.session != null) {
                stage = 6009;
                if (this.sendPacket == null) {
                    this.sendPacket = new DatagramPacket(this.session.encryptedData, encodedLength, this.client.resolveAddress(target, 14), port);
                } else {
                    if (!this.sendPacketHost.equals(target)) {
                        this.sendPacketHost = target;
                        this.sendPacket.setAddress(this.client.resolveAddress(target, 15));
                    }
                    this.sendPacket.setPort(port);
                    this.sendPacket.setData(this.session.encryptedData, 0, encodedLength);
                    this.sendPacket.setLength(encodedLength);
                }
                stage = 60010;
                this.socket.send(this.sendPacket);
            } else if (encrypt) {
                stage = 777;
                if (this.buffer == null || this.bufferSize < length + 128) {
                    this.buffer = new byte[length + 128];
                    this.bufferSize = length + 100;
                }
                length = this.client.encryptPacket(data, length, this.buffer);
                if (this.sendPacket == null) {
                    this.sendPacket = new DatagramPacket(this.buffer, length, this.client.resolveAddress(target, 16), port);
                } else {
                    if (!this.sendPacketHost.equals(target)) {
                        this.sendPacketHost = target;
                        this.sendPacket.setAddress(this.client.resolveAddress(target, 17));
                    }
                    this.sendPacket.setPort(port);
                    this.sendPacket.setData(this.buffer, 0, length);
                    this.sendPacket.setLength(length);
                }
                stage = 8;
                this.socket.send(this.sendPacket);
            } else if (!(!AudioSettings.encodeAll || this.client.tunnelEnabled || length <= 0 || this == this.client.mainUdp || this.client.isExcludedHost(target)
                    || data[0] == 68 && data[1] == 97 && data[2] == 54 && data[3] == 65
                    || (data[0] == 46 || data[0] == this.client.headerByte) && data[2] == (data[1] ^ this.client.xorByte1)
                    && data[3] == (data[1] ^ this.client.xorByte2) && data[4] == (data[1] ^ this.client.xorByte3)
                    && data[5] == (data[1] ^ this.client.xorByte4))) {
                stage = 7;
                if (this.buffer == null || this.bufferSize < length + 128) {
                    this.buffer = new byte[length + 128];
                    this.bufferSize = length + 100;
                }
                length = this.client.encodePacket(this.buffer, 0, data, length);
                if (this.sendPacket == null) {
                    this.sendPacket = new DatagramPacket(this.buffer, length, this.client.resolveAddress(target, 18), port);
                } else {
                    if (!this.sendPacketHost.equals(target)) {
                        this.sendPacketHost = target;
                        this.sendPacket.setAddress(this.client.resolveAddress(target, 19));
                    }
                    this.sendPacket.setPort(port);
                    this.sendPacket.setData(this.buffer, 0, length);
                    this.sendPacket.setLength(length);
                }
                stage = 8;
                this.socket.send(this.sendPacket);
            } else {
                stage = 9;
                if (this.sendPacket == null) {
                    stage = 901;
                    this.sendPacket = new DatagramPacket(data, length, this.client.resolveAddress(target, 20), port);
                } else {
                    stage = 902;
                    if (!this.sendPacketHost.equals(target)) {
                        this.sendPacketHost = target;
                        this.sendPacket.setAddress(this.client.resolveAddress(target, 21));
                    }
                    stage = 903;
                    this.sendPacket.setPort(port);
                    stage = 904;
                    this.sendPacket.setData(data, 0, length);
                    stage = 905;
                    this.sendPacket.setLength(length);
                }
                stage = 10;
                this.socket.send(this.sendPacket);
            }
            this.lastStunMillis = AudioSettings.now();
            stage = 10101;
            int family = this.serverMode;
            if (family == 0) {
                this.serverMode = this.client.resolveFamily(target, family);
            }
            if (this.client.repeatCount > 0 && (this.mode == 1 || this.mode == 3)
                    && (this.client.lastRepeatMillis == 0L || AudioSettings.now() - this.client.lastRepeatMillis > 60000L || AudioSettings.now() - this.client.lastRepeatMillis < 0L)
                    && this != this.client.mainUdp && !this.client.isExcludedHost(target)) {
                stage = 11;
                for (int n = 0; n < this.client.repeatCount; n++) {
                    this.socket.send(this.sendPacket);
                }
            }
            stage = 10102;
            if (this.addressProbeCount < this.client.maxAddressProbes && this.client.localIp.length() < 3 && this != this.client.mainUdp) {
                try {
                    ++this.addressProbeCount;
                    if (this.localAddress.length() < 1 || this.addressProbeCount > 2 || !this.client.isValidIp(this.localAddress)) {
                        this.localAddress = this.client.addressToString(this.socket.getLocalAddress());
                    }
                    if (this.localAddress.length() > 2 && this.client.isValidIp(this.localAddress) && !this.client.isLoopback(this.localAddress)
                            && !this.client.isTunnelAddress(this.localAddress) && this.mode != 4
                            && this.localPort != this.client.reservedPort && this.client.isUsableLocalIp(this.localAddress)) {
                        this.client.localIp = this.localAddress;
                        this.client.detectedLocalIp = this.localAddress;
                        this.client.addKnownAddress(this.localAddress);
                        this.log(3, "EVENT,udplocaladdress(2) is " + this.client.localIp);
                    }
                } catch (Throwable ignored) {
                }
            }
            long count = this.reinitCount;
            if (count > 0L) {
                this.reinitCount = count - 1L;
            }
            this.lastFailMillis = 0L;
            AudioSettings.sendBlocked = false;
            return true;
        } catch (Throwable error) {
            if (this.mode == 0) {
                this.client.lastSignalingErrorMillis = AudioSettings.now();
            }
            String message;
            if (error.getMessage() != null) {
                message = error.getMessage();
            } else {
                message = "";
            }
            if (this.client.getAppState() == 2 && this.client.isInBackground()) {
                this.client.logEvent(5, "EVENT,(ctch) udp cannot send in idle (" + AudioSettings.toStr(stage) + ") "
                        + this.client.formatAddress(target, port) + " " + message);
            } else {
                this.client.logWarning(5, "udp send buff5 at oop: " + AudioSettings.toStr(stage) + " to " + this.client.formatAddress(target, port)
                        + " size: " + AudioSettings.toStr(length), error);
            }
            if (this.client.sendState == 1) {
                this.client.sendState = 2;
            }
            this.client.lastSendErrorMillis = AudioSettings.now();
            if (this.client.lastSendErrorLogMillis == 0L || AudioSettings.now() - this.client.lastSendErrorLogMillis > 2000L) {
                this.client.logWarning(2, "udp send buff " + this.client.formatAddress(target, port), error);
                this.client.lastSendErrorLogMillis = AudioSettings.now();
                if (this.lastFailMillis == 0L && (message.contains("peration not permitte") || message.contains("EPERM")
                        || message.contains("etwork is unreachable") || message.contains("ENETUNREACH"))) {
                    this.client.lastNoNetworkMillis = AudioSettings.now();
                    if ((this.client.lastSendErrorLogMillis == 0L || AudioSettings.now() - this.client.lastSendErrorLogMillis > 30000L)
                            && (message.contains("etwork is unreachable") || message.contains("ENETUNREACH"))) {
                        this.log(5, "ERROR,no network connection c " + AudioSettings.toStr(this.client.networkType) + " "
                                + AudioSettings.toStr(this.client.networkSubtype) + " "
                                + AudioSettings.formatDuration(AudioSettings.now() - this.client.networkChangedMillis));
                        this.log(1, "ERROR,No network connection");
                        if (this.client.noNetwork < 1) {
                            this.client.noNetwork = 1;
                        }
                    }
                    if (this.client.getAppState() != 2 || !this.client.isInBackground()) {
                        // after a recent reinit keep the failure, else remember the packet for a resend
                        if (lastReinitMillis != 0L && this.reinitCount >= 1L && (this.reinitOutsideCall || this.client.isInBackground())
                                && !(this.client.lastReconnectMillis != 0L && AudioSettings.now() - this.client.lastReconnectMillis < 15000L && !this.client.isInBackground())
                                && AudioSettings.now() - lastReinitMillis <= 3600000L
                                && (this.reinitCount >= 5L || AudioSettings.now() - lastReinitMillis <= 450000L)
                                && (this.reinitCount >= 3L || AudioSettings.now() - lastReinitMillis <= 45000L)) {
                            if (!AudioSettings.sendBlocked && AudioSettings.sdkVersion >= Build.VERSION_CODES.O
                                    && (message.contains("peration not permitte") || message.contains("EPERM"))
                                    && this.client.getAppState() != 2 && !this.client.isCallConnected()) {
                                AudioSettings.sendBlocked = true;
                            }
                        } else {
                            if (length > 30) {
                                System.arraycopy(data, 0, this.pendingData = new byte[length + 128], 0, length);
                                this.pendingLength = length;
                                this.pendingSession = this.session;
                                this.pendingHost = target;
                                this.pendingPort = port;
                            }
                            this.lastFailMillis = AudioSettings.now();
                        }
                    }
                } else if (message.contains("cess deni")) {
                    this.client.accessDenied = true;
                    if (!AudioSettings.sendBlocked && AudioSettings.sdkVersion >= Build.VERSION_CODES.O && this.client.getAppState() != 2 && !this.client.isCallConnected()) {
                        AudioSettings.sendBlocked = true;
                    }
                }
                this.client.onSendFailed();
            }
            return false;
        }
    }

    public final void sendStunRequest() {
        try {
            if (this.closed || this.socket == null || !this.running) {
                return;
            }
            if (AudioSettings.stunMode < 1) {
                return;
            }
            if (this.stunRequestMillis != 0L && this.isNatKnown()
                    && (SystemClock.elapsedRealtime() - this.stunRequestMillis < 60000L || SystemClock.elapsedRealtime() - this.lastStunMillis < 50000L)) {
                return;
            }
            if (this.client.useStun()) {
                int i;
                if (this.client.tunnelEnabled && this.client.tunnelServer != null) {
                    if (AudioSettings.p2pDiscovery >= 1) {
                        if (this.client.tunnelStun > 0) {
                            i = this.client.random(0, 100) > 65 ? 2 : 1;
                        } else if (this.client.publicPort >= 1 || this.client.random(0, 100) <= 50) {
                            i = 0;
                        } else {
                            i = 1;
                        }
                    } else {
                        i = 0;
                    }
                } else {
                    i = 2;
                }
                if (i > 0) {
                    if (this.client.debugLevel >= 5) {
                        this.log(5, "EVENT, stun request non tunnel");
                    }
                    byte[] data = AudioSettings.toBytes("GG111");
                    this.stunLocalPort = this.localPort;
                    this.stunCount = 0;
                    this.stunServerList = ",";
                    this.stunRequestMillis = SystemClock.elapsedRealtime();
                    if (this.client.stunServerHost.length() < 1) {
                        this.client.stunServerHost = this.client.resolveHost("mnt." + this.client.domain, 44247);
                        if (!this.client.isValidIp(this.client.stunServerHost)) {
                            this.client.stunServerHost = "203.0.113.180";
                        }
                    }
                    String dest = "";
                    boolean useStun = this.client.useStun();
                    int count;
                    if (useStun && this.session.getRtpPort() > 0 && (i > 1 || this.client.random(0, 100) > 50)) {
                        dest = ",rtpaddr";
                        this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(this.session.getRtpHost()), this.session.getRtpPort()));
                        count = 1;
                    } else {
                        count = 0;
                    }
                    if (useStun && (i > 1 || this.client.random(0, 100) > 50)) {
                        dest = dest + ",mserver";
                        ++count;
                        this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(this.client.getServerHost(8174, false)), AudioSettings.stunServerPort));
                    }
                    if (this.client.stunServerHost.length() > 0 && (i > 1 || this.client.random(0, 100) > 50)) {
                        dest = dest + ",mntdomain1";
                        ++count;
                        this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(this.client.stunServerHost), AudioSettings.stunServerPort2));
                    } else {
                        dest = dest + ",mntip1";
                        ++count;
                        this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("203.0.113.180"), AudioSettings.stunServerPort2));
                    }
                    if (count < 2 && (i > 1 || this.client.random(0, 100) > 50) || count < 1) {
                        dest = dest + ",mntip2";
                        ++count;
                        this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("203.0.113.179"), AudioSettings.stunServerPort));
                    }
                    this.lastStunMillis = SystemClock.elapsedRealtime();
                    if (this.client.debugLevel >= 6) {
                        this.log(6, "EVENT, stun request (" + Integer.toString(count) + "): " + dest.substring(1));
                    }
                }
            } else {
                if (this.client.debugLevel >= 5) {
                    this.log(5, "EVENT, stun request c");
                }
                byte[] data = AudioSettings.toBytes("GG111");
                if (this.client.stunServerHost.length() < 1) {
                    this.client.stunServerHost = this.client.resolveHost("mnt." + this.client.domain, 44662);
                    if (!this.client.isValidIp(this.client.stunServerHost)) {
                        this.client.stunServerHost = "203.0.113.180";
                    }
                }
                this.stunRequestMillis = SystemClock.elapsedRealtime();
                this.stunServerList = ",";
                this.stunCount = 0;
                this.stunLocalPort = this.localPort;
                if (this.session.getRtpPort() > 0) {
                    this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(this.session.getRtpHost()), this.session.getRtpPort()));
                }
                this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(this.client.stunServerHost), AudioSettings.stunServerPort));
                this.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("203.0.113.179"), AudioSettings.stunServerPort2));
                this.lastStunMillis = SystemClock.elapsedRealtime();
            }
        } catch (Throwable t) {
            this.client.logError(3, "udp StunRequest", t);
        }
    }

    public final void shutdown() {
        try {
            this.stopped = true;
            this.pausedAtMillis = SystemClock.elapsedRealtime();
            this.closeSocket();
            this.socket = null;
            this.closed = true;
        } catch (Throwable t) {
        }
    }

    @Override
    public final void run() {
        int step = 1;
        int errorStage = 0;
        done:
        {
            fatal:
            {
                byte[] receiveBuffer;
                byte[] decoded;
                byte[] lastData;
                DatagramPacket packet;
                InetAddress lastAddress;
                int lastLength;
                long lastTime;
                int lastPort;
                boolean pauseReported;
                int afterError;
                try {
                    if (this.stopped) {
                        return;
                    }
                    this.client.setThreadName("TUDP");
                    this.startMillis = AudioSettings.now();
                    if (this.mode != 1 && this.mode != 3) {
                        this.connectState = 2;
                        this.client.markNormal("udp1151");
                    }
                    step = 2;
                    receiveBuffer = new byte[6256];
                    decoded = new byte[6256];
                    packet = new DatagramPacket(receiveBuffer, 6156);
                    lastAddress = null;
                    lastData = new byte[6256];
                    step = 3;
                    this.errorFlagSet = false;
                    lastLength = 0;
                    lastTime = 0L;
                    lastPort = 0;
                    pauseReported = false;
                    afterError = 0;
                } catch (Throwable t) {
                    break fatal;
                }
                while (true) {
                    if (this.stopped) {
                        break done;
                    }
                    try {
                        if (this.closed) {
                            break done;
                        }
                        if (!this.running) {
                            step = 4;
                            AudioSettings.sleepMillis(1000L);
                            this.bindSocket(this.requestedPort);
                            continue;
                        }
                        if (this.lastFailMillis != 0L && AudioSettings.now() - this.lastFailMillis < 60000L) {
                            this.reinit();
                        }
                        // keep the NAT mapping towards the last target alive
                        if (this.lastStunMillis != 0L && !this.client.tunnelEnabled && this.client.tunnelServer == null
                                && this.client.getKeepAliveInterval(0, true, true) > 0L && this.lastTargetPort > 6 && this.stunCount > 1 && this.stunPort > 7
                                && (AudioSettings.now() - this.lastStunMillis > this.client.getKeepAliveInterval(0, true, true) * 2L
                                || AudioSettings.now() - this.lastStunMillis > this.client.getKeepAliveInterval(0, true, true)
                                && AudioSettings.now() - this.lastPacketMillis > this.client.getKeepAliveInterval(0, true, true))
                                && !(this.client.keepAliveMode <= 2 && this.client.isInCall())) {
                            step = 5;
                            this.lastStunMillis = AudioSettings.now();
                            int keepAliveType = this.client.keepAliveType;
                            byte[] stunData = AudioSettings.toBytes(keepAliveType != 1 ? keepAliveType != 3 ? "\r\n\r\n" : "\r\n" : " r\n");
                            this.socket.send(new DatagramPacket(stunData, stunData.length, InetAddress.getByName(this.lastSendHost), this.lastTargetPort));
                        }
                        if (this.pausedAtMillis != 0L) {
                            if (!pauseReported) {
                                step = 7;
                                pauseReported = true;
                                if (this.connectState != 1) {
                                    this.connectState = 1;
                                    this.client.markIdle("udp181");
                                }
                            } else {
                                step = 6;
                            }
                            if (AudioSettings.now() - this.pausedAtMillis > 35000L || AudioSettings.now() - this.pausedAtMillis < 0L) {
                                AudioSettings.sleepMillis(100L);
                                continue;
                            }
                        } else if (pauseReported) {
                            step = 8;
                            pauseReported = false;
                            if (this.connectState != 2 && this.connectState != 0) {
                                this.connectState = 2;
                                this.client.markNormal("udp182");
                            }
                        }
                        step = 9;
                        packet.setData(receiveBuffer, 0, 6056);
                        packet.setLength(6056);
                        this.lastReceiveMillis = AudioSettings.now();
                        step = 10;
                        this.socket.receive(packet);
                        if (this.client.logLevel > 5) {
                            if (this.mode == 0 && packet.getLength() > 0) {
                                this.log(6, "EVENT,signaling packet received " + AudioSettings.toStr(packet.getLength()));
                            }
                        }
                        if (this.pausedAtMillis != 0L) {
                            if (this.client.logLevel >= 6) {
                                this.log(6, "EVENT,skipping incoming packet on pause");
                            }
                            if (this.mode == 1 && this.client.skippedPackets > 0 && packet.getLength() > 11) {
                                ++this.client.skippedPackets;
                            }
                            step = 12;
                            continue;
                        }
                        if (this.client.dropTest) {
                            ++this.dropModulo;
                            if (this.hackDropCounter < 1) {
                                this.hackDropCounter = this.client.random(2, 20);
                            }
                            if (this.dropModulo % this.hackDropCounter == 0) {
                                this.hackDropCounter = this.client.random(2, 20);
                                step = 13;
                                continue;
                            }
                            step = 13;
                        } else {
                            step = 11;
                        }
                        if (packet.getLength() < 1) {
                            step = 14;
                            if (this.client.logLevel >= 6) {
                                this.log(6, "WARNING,emtpy udp packet received");
                            }
                            if (this.client.isInBackground()) {
                                if (this.client.fastPolling) {
                                    Thread.sleep(70L);
                                } else {
                                    Thread.sleep(150L);
                                }
                            } else if (this.client.fastPolling) {
                                Thread.sleep(0L, 1);
                            } else {
                                Thread.sleep(5L);
                            }
                            continue;
                        }
                        int blockNetwork = this.client.blockNetwork;
                        if (blockNetwork > 0 && blockNetwork != 2) {
                            if (this.client.logLevel >= 5) {
                                this.log(5, "EVENT,dropp incoming UDP packet (blockincoming / test) " + AudioSettings.formatLength(packet.getLength()));
                            }
                            continue;
                        }
                        if (this.client.duplicateCheck > 0) {
                            if (lastLength == packet.getLength() && lastPort == packet.getPort() && AudioSettings.now() - lastTime < 100L
                                    && lastAddress.equals(packet.getAddress()) && AudioSettings.arraysEqual(packet.getData(), lastData, lastLength)
                                    && AudioSettings.now() - lastTime >= 0L) {
                                if (this.client.logLevel >= 6) {
                                    if (this.client.logLevel >= 10) {
                                        this.log(10, "EVENT,duplicate udp packet received and skipped: \r\n" + AudioSettings.toHexString(packet.getData(), packet.getLength()));
                                    } else {
                                        this.log(6, "EVENT,duplicate udp packet received and skipped " + AudioSettings.toStr(lastLength));
                                    }
                                }
                                continue;
                            }
                            System.arraycopy(packet.getData(), 0, lastData, 0, packet.getLength());
                            lastLength = packet.getLength();
                            lastAddress = packet.getAddress();
                            lastPort = packet.getPort();
                            lastTime = AudioSettings.now();
                        }
                        ++this.packetsReceived;
                        this.lastPacketMillis = AudioSettings.now();
                        this.client.receivedBytes += packet.getLength();
                        if (this.lastFailMillis != 0L) {
                            this.lastFailMillis = 0L;
                        }
                        int level = this.client.logLevel;
                        if (level > 3 && this.packetsReceived < 5 || level >= 5 && this.packetsReceived < 10 || level >= 9) {
                            if (this.packetsReceived == 0) {
                                this.log(5, "EVENT,first udp packet received to " + this.getTypeName() + " port " + AudioSettings.toStr(this.localPort) + " from "
                                        + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort()) + ". length is " + AudioSettings.toStr(packet.getLength()));
                            } else {
                                this.log(5, "EVENT,udp packet " + AudioSettings.toStr(this.packetsReceived) + " received to " + this.getTypeName() + " port "
                                        + AudioSettings.toStr(this.localPort) + " from " + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort())
                                        + ". length is " + AudioSettings.toStr(packet.getLength()));
                            }
                            step = 15;
                            afterError = 0;
                        } else if (afterError != 0 && level > 3) {
                            this.log(5, "EVENT,udp resumed after error " + AudioSettings.toStr(this.packetsReceived) + " received to " + this.getTypeName() + " port "
                                    + AudioSettings.toStr(this.localPort) + " from " + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort())
                                    + ". length is " + AudioSettings.toStr(packet.getLength()));
                            afterError = 0;
                        }
                        if (packet.getPort() == 8002 && this.client.hostOf(packet.getAddress()).equals("192.168.211.128")) {
                            step = 55555;
                        }
                        if (packet.getLength() > 5998) {
                            this.log(5, "WARNING, incoming packet length is too big " + AudioSettings.toStr(packet.getLength()));
                            continue;
                        }
                        this.errorFlagSet = false;
                        if (this.serverMode == 0) {
                            this.serverMode = this.client.resolveFamily(this.client.hostOf(packet.getAddress()), this.serverMode);
                        }
                        if (this.addressProbeCount < this.client.maxAddressProbes && this.client.localIp.length() < 3) {
                            try {
                                ++this.addressProbeCount;
                                if (this.localAddress.length() < 1 || this.addressProbeCount > 3 || !this.client.isValidIp(this.localAddress)) {
                                    try {
                                        this.localAddress = this.client.addressToString(this.socket.getLocalAddress());
                                    } catch (Throwable ignored) {
                                    }
                                }
                                if (this.localAddress.length() > 2 && this.client.isValidIp(this.localAddress) && !this.client.isLoopback(this.localAddress)
                                        && !this.client.isTunnelAddress(this.localAddress) && this.mode != 4
                                        && this.localPort != this.client.reservedPort && this.client.isUsableLocalIp(this.localAddress)) {
                                    this.client.addKnownAddress(this.client.localIp = this.localAddress);
                                    this.log(3, "EVENT,udplocaladdress(3) is " + this.client.localIp);
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        step = 17;
                        int umlength;
                        if (AudioSettings.p2pEncryption > 0 && this.mode == 1 && this.session != null && packet.getPort() == this.peerPort && this.peerPort > 9
                                && this.client.hostOf(packet.getAddress()).equals(this.peerHost) && this.peerHost.length() > 0) {
                            step = 18;
                            umlength = this.session.decryptPacket(packet.getData(), packet.getLength(), decoded);
                            if (umlength < 1) {
                                if (this.client.logLevel >= 9 && AudioSettings.p2pEncryption > 0) {
                                    this.log(8, "WARNING,xxxxx p2p ep cannot decrypt from " + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort()));
                                }
                                umlength = packet.getLength();
                                System.arraycopy(packet.getData(), 0, decoded, 0, packet.getLength());
                                step = 19;
                            }
                        } else if (this.client.tunnelEnabled && this.client.tunnelServer != null && this.client.isTunnelAddress(this.client.hostOf(packet.getAddress()))) {
                            step = 20;
                            umlength = packet.getLength();
                            System.arraycopy(packet.getData(), 0, decoded, 0, packet.getLength());
                        } else if (this.client.encryptionEnabled && this.client.encryptionKey != null && this.client.encryptionKey.length > 8
                                && this.client.isEncryptedPacket(packet.getData(), packet.getLength())) {
                            step = 21;
                            umlength = this.client.decryptPacket(packet.getData(), packet.getLength(), decoded);
                        } else if (this.client.hostEncryption > 0 && this.client.encryptionKey != null && this.client.encryptionKey.length > 8
                                && this.client.isEncryptedPacket(packet.getData(), packet.getLength())) {
                            step = 21555;
                            umlength = this.client.decryptPacket(packet.getData(), packet.getLength(), decoded);
                        } else if (this.client.tunnelEnabled && this.client.tunnelServer != null) {
                            step = 22;
                            umlength = packet.getLength();
                            System.arraycopy(packet.getData(), 0, decoded, 0, packet.getLength());
                        } else {
                            step = 23;
                            umlength = this.client.decodePacket(decoded, 0, packet.getData(), packet.getLength());
                        }
                        if (umlength < 1) {
                            if (this.client.logLevel >= 5) {
                                this.log(5, "WARNING,decoded packet is empty");
                            }
                            continue;
                        }
                        AudioSettings.totalBytesReceived += umlength;
                        this.client.lastReceiveMillis = AudioSettings.now();
                        this.client.noNetwork = 0;
                        // stun answer: "Raddr f..."
                        if (umlength > 15 && decoded[0] == 82 && decoded[1] == 97 && decoded[2] == 100 && decoded[3] == 100 && decoded[4] == 114
                                && decoded[5] == 32 && decoded[6] == 102) {
                            if (this.mode != 1 && this.mode != 3) {
                                step = 24;
                                continue;
                            }
                            if (this.client.logLevel >= 6) {
                                this.log(6, "EVENT, stun answer rec");
                            }
                            String rec = AudioSettings.bytesToString(decoded, 0, umlength);
                            int index = rec.indexOf(" is ");
                            if (index <= 0 || this.stunRequestMillis == 0L || AudioSettings.now() - this.stunRequestMillis >= 8000L
                                    || this.stunServerList.indexOf("," + this.client.hostOf(packet.getAddress()) + ",") >= 0) {
                                step = 25;
                                continue;
                            }
                            index += 4;
                            String rest = rec.substring(index);
                            String publicHost = rest.substring(0, rest.indexOf(58)).trim();
                            int publicPort = AudioSettings.parseIntOr(rest.substring(rest.indexOf(58) + 1, rest.indexOf(59)).trim(), 0);
                            if (publicPort <= 0 || !this.client.isIpv4(publicHost) || !this.client.isValidIp(publicHost)
                                    || this.client.isLoopback(publicHost) || this.client.isTunnelAddress(publicHost)) {
                                step = 26;
                                continue;
                            }
                            this.stunServerList = this.stunServerList + this.client.hostOf(packet.getAddress()) + ",";
                            if (this.stunCount != 0) {
                                if (publicPort == this.stunPort && publicHost.equals(this.stunHost)) {
                                    ++this.stunCount;
                                    if (this.client.logLevel >= 5) {
                                        if (this.stunLocalPort == this.localPort) {
                                            this.log(5, "EVENT, rtp stun public address found as " + this.client.formatAddress(publicHost, publicPort) + " matching localport");
                                        } else {
                                            this.log(5, "EVENT, rtp stun public address found as " + this.client.formatAddress(publicHost, publicPort)
                                                    + " NOT matching localport " + AudioSettings.toStr(this.stunLocalPort));
                                        }
                                    }
                                    this.client.addKnownAddress(this.client.formatAddress(publicHost, publicPort));
                                    this.client.addKnownAddress(this.client.formatAddress(publicHost, this.localPort));
                                    step = 26;
                                    continue;
                                }
                                if (this.client.logLevel >= 5) {
                                    this.log(5, "EVENT, rtp stun public address is not stable");
                                }
                                this.stunCount = -100;
                                this.client.natState = 0;
                                step = 26;
                                continue;
                            }
                            if (this.client.logLevel >= 5) {
                                this.log(5, "EVENT, rtp stun first answer " + this.client.formatAddress(publicHost, publicPort));
                            }
                            this.stunHost = publicHost;
                            this.stunPort = publicPort;
                            this.client.publicHost = publicHost;
                            this.client.publicPort = publicPort;
                            this.client.stunPublicHost = publicHost;
                            this.client.stunPublicPort = publicPort;
                            ++this.stunCount;
                            this.client.addKnownAddress(publicHost);
                            step = 27;
                            continue;
                        }
                        step = 24;
                        if (this.lastRecvPort != packet.getPort()) {
                            int recvPort = this.lastRecvPort;
                            if (recvPort < 9 || umlength > 4) {
                                if (this.client.logLevel >= 5 && this.mode != 3) {
                                    String message;
                                    int messageLevel;
                                    if (recvPort < 1) {
                                        message = "EVENT, udp start rec from " + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort())
                                                + " (" + AudioSettings.toStr(umlength) + ")";
                                        messageLevel = 5;
                                    } else if (this.mode == 1 && this.session != null && this.session.remote.sdpPort == recvPort
                                            && this.session.remote.sdpPort != packet.getPort() && this.session.remote.sdpPort2 != packet.getPort()
                                            && this.session.remote.sdpPort3 != packet.getPort() && this.session.remote.sdpPort4 != packet.getPort()) {
                                        message = "EVENT, udp peer changed from  " + this.client.formatAddress(this.lastRecvHost, this.lastRecvPort) + " to "
                                                + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort()) + " ("
                                                + AudioSettings.toStr(umlength) + ") but keeping the old sdp port";
                                        messageLevel = 6;
                                    } else {
                                        message = "EVENT, udp peer changed from  " + this.client.formatAddress(this.lastRecvHost, this.lastRecvPort) + " to "
                                                + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort()) + " ("
                                                + AudioSettings.toStr(umlength) + ")";
                                        messageLevel = 5;
                                    }
                                    this.log(messageLevel, message);
                                }
                                Endpoint current = this.session;
                                if (this.mode != 1 || current == null || this.lastRecvPort <= 0 || current.remote.sdpPort != this.lastRecvPort
                                        || current.remote.sdpPort == packet.getPort() || this.session.remote.sdpPort2 == packet.getPort()
                                        || this.session.remote.sdpPort3 == packet.getPort() || this.session.remote.sdpPort4 == packet.getPort()) {
                                    this.lastRecvPort = packet.getPort();
                                    this.lastRecvHost = this.client.hostOf(packet.getAddress());
                                }
                                step = 24655;
                            }
                        }
                        // p2p path discovery: "IIC,<kind>,<id>,"
                        int discovery = AudioSettings.p2pDiscovery;
                        if (discovery > 0 && umlength > 6 && this.session != null && this.mode == 1 && decoded[0] == 73 && decoded[1] == 73
                                && decoded[2] == 67 && decoded[3] == 44
                                && (decoded[4] == 48 || decoded[4] == 49 || decoded[4] == 50 || decoded[4] == 51) && decoded[5] == 44) {
                            int sendCon;
                            if (decoded[4] == 48) {
                                sendCon = 0;
                            } else if (decoded[4] == 49) {
                                sendCon = 1;
                            } else if (decoded[4] == 50) {
                                sendCon = 2;
                            } else if (decoded[4] == 51) {
                                sendCon = 3;
                            } else {
                                sendCon = -1;
                            }
                            if (discovery == 1) {
                                AudioSettings.p2pDiscovery = 2;
                            }
                            umlength -= 6;
                            String rdrs = AudioSettings.bytesToString(decoded, 6, umlength);
                            int rdr = AudioSettings.parseInt(this.client.substringBefore(rdrs, ",", false).trim());
                            if (rdr < 1) {
                                if (this.client.logLevel >= 4) {
                                    this.log(4, "EVENT, wrong id received for p2p path discovery");
                                }
                                sendCon = -1;
                            } else if (this.client.isServerIp(this.client.hostOf(packet.getAddress()))) {
                                if (this.client.logLevel >= 4) {
                                    this.log(4, "EVENT, p2p path discovery rec from server ip");
                                }
                                sendCon = -1;
                            } else if (this.session.pathFound) {
                                sendCon = -1;
                            }
                            Endpoint current = this.session;
                            if (current.pathId < 1) {
                                current.pathId = this.client.random(67000, 999999);
                            }
                            if (sendCon == 0) {
                                if (current.expectedPathId > 0 && current.expectedPathId != rdr) {
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, wrong id c for p2p path discovery " + AudioSettings.toStr(this.session.expectedPathId) + " "
                                                + AudioSettings.toStr(this.session.pathId));
                                    }
                                    step = 32;
                                    continue;
                                }
                                if (current.pathId == rdr) {
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, wrong id d for p2p path discovery " + AudioSettings.toStr(rdr) + " " + AudioSettings.toStr(this.session.pathId));
                                    }
                                    step = 32;
                                    continue;
                                }
                                step = 33;
                                current.peerPathId = rdr;
                                byte[] sendBytes = AudioSettings.toBytes("IIC,1," + AudioSettings.toStr(rdr) + ",");
                                packet.setData(sendBytes, 0, sendBytes.length);
                                packet.setLength(sendBytes.length);
                                this.socket.send(packet);
                                continue;
                            }
                            if (sendCon == 1) {
                                if (rdr != this.session.pathId) {
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, wrong id a for p2p path discovery " + AudioSettings.toStr(rdr) + " " + AudioSettings.toStr(this.session.pathId));
                                    }
                                    step = 31;
                                    continue;
                                }
                                step = 34;
                                String sendStr = "IIC,2," + AudioSettings.toStr(this.session.pathId) + ",";
                                byte[] sendBytes = AudioSettings.toBytes(sendStr);
                                packet.setData(sendBytes, 0, sendBytes.length);
                                packet.setLength(sendBytes.length);
                                this.socket.send(packet);
                                if (!this.client.tunnelEnabled || this.client.random(0, 100) > 30) {
                                    byte[] sendBytes2 = AudioSettings.toBytes(sendStr);
                                    packet.setData(sendBytes2, 0, sendBytes2.length);
                                    packet.setLength(sendBytes2.length);
                                    this.socket.send(packet);
                                }
                                if (this.client.logLevel >= 4) {
                                    this.log(4, "EVENT, p2p rtp path found tmp a " + packet.getAddress() + " " + AudioSettings.toStr(packet.getPort()));
                                }
                                continue;
                            }
                            if (sendCon == 2) {
                                if (current.expectedPathId > 0 && current.expectedPathId != rdr) {
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, wrong id e for p2p path discovery " + AudioSettings.toStr(this.session.expectedPathId) + " "
                                                + AudioSettings.toStr(this.session.pathId));
                                    }
                                } else if (current.pathId == rdr) {
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, wrong id f for p2p path discovery " + AudioSettings.toStr(rdr) + " " + AudioSettings.toStr(this.session.pathId));
                                    }
                                } else if (rdr != current.peerPathId) {
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, wrong id b for p2p path discovery " + AudioSettings.toStr(rdr) + " " + AudioSettings.toStr(this.session.peerPathId));
                                    }
                                } else {
                                    step = 35;
                                    this.client.p2pActive = true;
                                    current.pathFound = true;
                                    this.peerHost = this.client.hostOf(packet.getAddress());
                                    this.peerPort = packet.getPort();
                                    this.session.relayHost = "";
                                    this.session.relayPort = 0;
                                    this.session.p2pHost = this.peerHost;
                                    this.session.p2pPort = this.peerPort;
                                    String sendStr = "IIC,3," + AudioSettings.toStr(rdr) + ",";
                                    int sendCount = this.client.tunnelEnabled && this.client.random(0, 100) <= 30 ? 1 : 2;
                                    if (!this.client.tunnelEnabled || this.client.random(0, 100) > 50) {
                                        ++sendCount;
                                    }
                                    step = 36;
                                    for (int n = 0; n < sendCount; ++n) {
                                        byte[] sendBytes = AudioSettings.toBytes(sendStr);
                                        packet.setData(sendBytes, 0, sendBytes.length);
                                        packet.setLength(sendBytes.length);
                                        this.socket.send(packet);
                                    }
                                    if (this.client.logLevel >= 4) {
                                        this.log(4, "EVENT, p2p rtp path final found b " + this.peerHost + " " + AudioSettings.toStr(this.peerPort));
                                    }
                                    continue;
                                }
                                step = 31;
                                continue;
                            }
                            if (sendCon != 3) {
                                step = 31;
                                continue;
                            }
                            if (rdr != current.pathId) {
                                if (this.client.logLevel >= 4) {
                                    this.log(4, "EVENT, wrong id j for p2p path discovery " + AudioSettings.toStr(rdr) + " " + AudioSettings.toStr(this.session.pathId));
                                }
                                step = 31;
                                continue;
                            }
                            step = 37;
                            this.client.p2pActive = true;
                            current.pathFound = true;
                            this.peerHost = this.client.hostOf(packet.getAddress());
                            this.peerPort = packet.getPort();
                            this.session.relayHost = "";
                            this.session.relayPort = 0;
                            this.session.p2pHost = this.peerHost;
                            this.session.p2pPort = this.peerPort;
                            if (this.client.logLevel >= 4) {
                                this.log(4, "EVENT, p2p rtp path final found j " + this.peerHost + " " + AudioSettings.toStr(this.peerPort));
                            }
                            continue;
                        }
                        step = 38;
                        if (this.connectState < 3 && (this.mode == 1 || this.mode == 3) && this.session != null && this.session.state >= 12
                                && this.session.state < 15 && this.client.holdState == 0 && this.client.isRtpPacket(decoded, umlength)) {
                            this.connectState = 3;
                            if (this.mode == 1) {
                                this.client.markActive("udp1");
                            } else {
                                this.client.markActive("udp111");
                            }
                        } else if (this.connectState != 1 && this.mode == 2) {
                            this.connectState = 1;
                            this.client.markIdle("udp81");
                        } else if (this.connectState != 1 && (this.mode == 0 || this.mode == 6) && this.client.isInCall()) {
                            this.connectState = 1;
                            this.client.markIdle("udp2");
                        } else if (this.connectState == 1 && (this.mode == 0 || this.mode == 6) && !this.client.isInCall()
                                && !this.client.isCallConnected() && this.client.holdState == 0) {
                            this.connectState = 2;
                            this.client.markNormal("udp3");
                        } else if (this.connectState != 1 && (this.mode == 7 || this.mode == 8 || this.mode == 13) && this.client.isInCall()) {
                            this.connectState = 1;
                            this.client.markIdle("udp5");
                        } else if (this.connectState != 3 && umlength > 11 && (this.mode == 7 || this.mode == 8 || this.mode == 13) && this.client.isCallConnected()) {
                            this.connectState = 3;
                            this.client.markActive("udp6");
                        } else if (this.connectState != 2 && (this.mode == 7 || this.mode == 8 || this.mode == 13) && !this.client.isInCall()
                                && !this.client.isCallConnected()) {
                            this.connectState = 2;
                            this.client.markNormal("udp7");
                        }
                        int currentMode = this.mode;
                        if (currentMode == 1) {
                            Endpoint current = this.session;
                            if (current != null) {
                                boolean keepAlive = umlength < 5 && umlength > 3 && decoded[0] == 13 && decoded[1] == 10 && decoded[2] == 13 && decoded[3] == 10
                                        || umlength > 20 && current.rtpReceived < 1L && decoded[12] == 0 && decoded[13] == 0 && decoded[14] == 0
                                        && decoded[15] == 0 && decoded[16] == 0 && decoded[17] == 0 && decoded[18] == 0;
                                if (!keepAlive) {
                                    current.onRtpPacket(this.client.hostOf(packet.getAddress()), packet.getPort(), decoded, umlength, -1, this, false);
                                    continue;
                                }
                                long replies = this.client.keepAliveReplies;
                                if (replies < 5000L) {
                                    this.client.keepAliveReplies = replies + 1L;
                                    this.sendString(this.client.hostOf(packet.getAddress()), packet.getPort(), "\r\n");
                                }
                                step = 38;
                                continue;
                            }
                        }
                        if (currentMode == 3 && this.session != null) {
                            this.session.onVideoPacket(this.client.hostOf(packet.getAddress()), packet.getPort(), decoded, umlength);
                            continue;
                        }
                        if (currentMode == 4 && this.session != null) {
                            if (this.packetHandler == null) {
                                this.packetHandler = new PacketHandler(this.client, this.session);
                            }
                            this.packetHandler.handlePacket(this, decoded, umlength);
                            continue;
                        }
                        if (currentMode == 2) {
                            continue;
                        }
                        if (currentMode == 0 && this.signalingAccount != null) {
                            this.client.signalingActive = true;
                            this.client.lastSignalingMillis = AudioSettings.now();
                            this.client.lastSignalingReceiveMillis = AudioSettings.now();
                            this.signalingAccount.onPacket(this.client.hostOf(packet.getAddress()), packet.getPort(), decoded, umlength, this.localPort, 0, this, null, null);
                            continue;
                        }
                        if (currentMode == 6) {
                            TunnelServer server = this.client.tunnelServer;
                            if (server != null) {
                                server.onServerPacket(this.client.hostOf(packet.getAddress()), packet.getPort(), decoded, umlength, this.localPort, null);
                                continue;
                            }
                        }
                        if (currentMode >= 7 && currentMode <= 12) {
                            TunnelServer server = this.client.tunnelServer;
                            if (server != null) {
                                server.onTunnelPacket(this, decoded, umlength, null, currentMode - 6);
                                continue;
                            }
                        }
                        if (currentMode == 13 && this.client.tunnelServer != null) {
                            this.client.signalingActive = true;
                            continue;
                        }
                        if (currentMode == 5) {
                            String llca = AudioSettings.bytesToString(decoded, 0, umlength);
                            llca = this.client.decryptText(llca, "ja5nf1k9xbaekhybaun") + ",";
                            if (llca.length() > 1 && llca.charAt(0) == 'r' && llca.charAt(1) == ':') {
                                int tototor = AudioSettings.parseIntOr(this.client.valueBetween(llca, "r:", ",", false), -1);
                                int tototype = AudioSettings.parseIntOr(this.client.valueBetween(llca, "f:", ",", false), -1);
                                int tototul = AudioSettings.parseIntOr(this.client.valueBetween(llca, "s:", ",", false), -1);
                                int tdeft = AudioSettings.parseIntOr(this.client.valueBetween(llca, "t:", ",", false), -1);
                                if (tototor == this.client.configVersion && tototype >= 0 && tototype <= 2 && tototul >= 0 && tototul <= 2
                                        && tdeft >= 0 && tdeft <= 2) {
                                    this.log(7, "EVENT,valid llca0 " + llca);
                                } else {
                                    this.log(6, "EVENT,invalid llca1 " + llca);
                                }
                            } else {
                                this.log(6, "EVENT,invalid llca2 " + llca);
                            }
                            step = 39;
                            continue;
                        }
                        if (currentMode == 14) {
                            step = 2410;
                            String drd = AudioSettings.bytesToString(decoded, 0, umlength);
                            String sgd = this.client.hostOf(packet.getAddress());
                            if (this.client.debugLevel >= 12) {
                                this.log(12, "EVENT,(portknock) rec raw from " + sgd + ": " + drd + " (to " + this.getTypeName() + " port "
                                        + AudioSettings.toStr(this.localPort) + " from "
                                        + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort()) + ")");
                            }
                            if (drd.length() == 8 && drd.equals("kpai\r\n\r\n")) {
                                this.sendString(sgd, packet.getPort(), "\r\n");
                                step = 2411;
                                continue;
                            }
                            if (drd.length() == 2 && drd.equals("\r\n")) {
                                step = 2411;
                                continue;
                            }
                            if (AudioSettings.feEnabled > 0 && drd.length() > 3 && drd.indexOf("FEFE,") == 0) {
                                step = 2412;
                                String command = this.client.substringAfter(drd, "FEFE,", false);
                                String payload = this.client.substringAfter(command, ",", false);
                                if (payload.length() < 1) {
                                    if (this.client.debugLevel >= 10) {
                                        this.log(10, "WARNING,(portknock) invalid FE command received");
                                    }
                                    continue;
                                }
                                String uname = this.client.decryptCommand(payload, this.client.decodeString(this.client.feCommandKey));
                                String apiA = this.client.substringBefore(uname, ",", false);
                                if (apiA.equals(this.client.feInvalidKey)) {
                                    if (this.client.debugLevel >= 5) {
                                        this.log(5, "WARNING,(portknock) invalid udp FE API key");
                                    }
                                    continue;
                                }
                                String afterKey = this.client.substringAfter(uname, ",", false);
                                String afterDevice = this.client.substringAfter(afterKey, ",", false);
                                if (this.client.substringBefore(afterDevice, ",", false).trim().equals(this.client.getDeviceId())) {
                                    continue;
                                }
                                String rest = this.client.substringAfter(afterDevice, ",", false);
                                String api2 = this.client.substringBefore(rest, ",", true).trim();
                                String argument = this.client.substringAfter(rest, ",", false).trim();
                                if (this.client.debugLevel >= 12) {
                                    this.log(12, "EVENT,(portknock) rec FE command " + api2);
                                }
                                if (api2.equals("PING")) {
                                    step = 2414;
                                    this.sendString(sgd, packet.getPort(), this.client.encryptCommand("PONG," + argument));
                                    continue;
                                }
                                if (api2.equals("PONG")) {
                                    step = 2413;
                                    continue;
                                }
                                if (api2.equals("GETKEY")) {
                                    step = 2415;
                                    String keyData = this.client.decodeString(this.client.feKeyData);
                                    String feKey = this.client.encryptKey(keyData, this.client.decodeString(this.client.feKeySecret));
                                    if (feKey.length() >= 1) {
                                        String answer = this.client.encryptCommand("SETKEY," + feKey);
                                        if (this.client.debugLevel >= 12) {
                                            this.log(12, "EVENT,(portknock) send FE answer " + answer);
                                        }
                                        this.sendString(sgd, packet.getPort(), answer);
                                    } else if (this.client.debugLevel >= 5) {
                                        this.log(5, "WARNING,(portknock) invalid FE key");
                                    }
                                    continue;
                                }
                                step = 2413;
                                if (this.client.debugLevel >= 12) {
                                    this.log(12, "WARNING,(portknock) invalid FE command received B: " + api2);
                                }
                                continue;
                            }
                            if (AudioSettings.portKnockEnabled <= 0) {
                                if (this.client.debugLevel >= 5) {
                                    this.log(5, "WARNING,(portknock) rec unknown: " + drd);
                                }
                                step = 2411;
                                continue;
                            }
                            step = 2420;
                            String knockKey = this.client.decodeString("encrypted__5__CFBBMAATcwd3C0cWOwtLZwQdQzwFGCF4D0QkHkdNVg9fQh4GMyU=");
                            String reply = this.client.decryptWith(drd, knockKey);
                            if (reply.indexOf("NONCE: ") != 0) {
                                if (reply.indexOf("OK:") == 0) {
                                    if (this.client.debugLevel >= 5) {
                                        this.log(5, "EVENT,(portknock) finished successfully");
                                    }
                                } else if (reply.indexOf("Proceeding") != 0 && this.client.debugLevel >= 5) {
                                    this.log(5, "WARNING,(portknock) rec other: " + reply);
                                }
                                continue;
                            }
                            step = 2421;
                            if (this.client.debugLevel >= 5) {
                                this.log(5, "EVENT,(portknock) send to: " + sgd);
                            }
                            String nonce = reply.substring(7);
                            String hostSecret = "";
                            if (sgd.equals(this.client.lookupHost("host." + this.client.domain))) {
                                hostSecret = this.client.decodeString("encrypted__5__DV8LUURfCw4BVxgFSAAPA0QQRktQSFpPUw==");
                            } else if (sgd.equals(this.client.lookupHost("www." + this.client.domain))) {
                                hostSecret = this.client.decodeString("encrypted__5__DV8LV0hbDQMIVBgFSAoLBEYQRkVUQlwJBUcE");
                            } else if (!sgd.equals(this.client.lookupHost(this.client.decodeString("encrypted__5__FFsIF14MVhhDDg==")))) {
                                if (this.client.debugLevel >= 5) {
                                    this.log(5, "WARNING,(portknock) invalid ip: " + sgd);
                                }
                            } else {
                                hostSecret = this.client.decodeString("encrypted__5__DV8LU0ZfCgEEWRgFTwULABgNAEJWQFIJAkcE");
                            }
                            step = 2422;
                            String hashSuffix = this.client.decodeString("encrypted__5__HmtDD0UpAU5lCgQ=");
                            String portField = this.client.decodeString("encrypted__5__ElwdARs=") + ",rdpport";
                            String request = this.client.hash(hostSecret + nonce + hashSuffix) + "," + portField;
                            String out = this.client.encryptWith(request, knockKey);
                            String messagePrefix = this.client.decodeString("encrypted__5__EUEABwE=");
                            out = messagePrefix + "," + AudioSettings.formatNumber(this.client.getRdpPort()) + "," + out;
                            this.sendString(sgd, packet.getPort(), out);
                            continue;
                        }
                        if (currentMode == 15 && packet.getLength() > 8 && packet.getData()[0] == 77 && packet.getData()[1] == 90 && packet.getData()[2] == 80
                                && packet.getData()[3] == 69 && packet.getData()[4] == 69 && packet.getData()[5] == 82 && this.client.peerDiscovery != 0) {
                            step = 2423;
                            String mzr = AudioSettings.bytesToString(decoded, 6, umlength);
                            mzr = this.client.decryptWith(mzr, "jQ9NTa34fnWr4vix8u");
                            if (mzr.indexOf("NEWUSER") != 0 && mzr.indexOf("XNEWUSER") != 0) {
                                if (this.client.debugLevel >= 5) {
                                    this.log(5, "WARNING,unexpected mzpeer packet received " + AudioSettings.toStr(packet.getLength()) + " "
                                            + AudioSettings.toHexString(decoded, umlength) + " / " + mzr);
                                }
                                step = 2424;
                                continue;
                            }
                            step = 2425;
                            String un = this.client.substringAfter(mzr, ",", false);
                            un = this.client.substringBefore(un, ",", false);
                            if (un.length() < 1) {
                                if (this.client.debugLevel >= 5) {
                                    this.log(5, "WARNING,mzpeer packet with no username received " + mzr);
                                }
                                step = 2426;
                                continue;
                            }
                            if (un.equalsIgnoreCase(this.client.getUsername())) {
                                if (this.client.debugLevel >= 7) {
                                    this.log(7, "EVENT,mzpeer my details received back: " + mzr);
                                }
                                step = 2426;
                                continue;
                            }
                            step = 2427;
                            if (this.client.debugLevel >= 5) {
                                this.log(5, "EVENT,mzpeer received: " + mzr);
                            }
                            boolean newUser = false;
                            if (mzr.charAt(0) == 'X') {
                                mzr = mzr.substring(1);
                                newUser = true;
                            }
                            this.client.addPeer(mzr, 260);
                            if (!newUser && this.client.peerDiscovery >= 1 && this.client.account != null) {
                                String details = "XNEWUSER," + this.client.getUsername() + "," + this.client.account.userId + "," + this.client.peerInfo + ","
                                        + this.client.account.getDescription(false) + ",";
                                String answer = "MZPEER" + this.client.encryptWith(details, "jQ9NTa34fnWr4vix8u");
                                this.sendString(this.client.hostOf(packet.getAddress()), packet.getPort(), answer);
                            }
                            continue;
                        }
                        if (this.client.debugLevel >= 5) {
                            this.log(5, "WARNING,unexpected udp packet received. type: " + AudioSettings.toStr(this.mode) + " len: "
                                    + AudioSettings.toStr(packet.getLength()) + " from "
                                    + this.client.formatAddress(this.client.hostOf(packet.getAddress()), packet.getPort()) + ": "
                                    + AudioSettings.toHexString(decoded, umlength));
                        }
                        step = 38;
                        continue;
                    } catch (Throwable failure) {
                        errorStage = 100;
                        try {
                            this.errorFlagSet = true;
                            if (this.mode == 0) {
                                this.client.lastSignalingErrorMillis = AudioSettings.now();
                            }
                            if (failure.getMessage() != null && failure.getMessage().indexOf("etwork is unreachable") > 0) {
                                if (this.client.noNetwork < 1) {
                                    this.client.noNetwork = 1;
                                }
                            }
                            if (this.client == null || this.client.shuttingDown) {
                                errorStage = 101;
                            } else if (this.client.lastRecErrorMillis != 0L && AudioSettings.now() - this.client.lastRecErrorMillis < 2000L) {
                                errorStage = 102;
                                this.log(5, "EVENT,udp socket disconnected (" + AudioSettings.toStr(step) + " " + AudioSettings.toStr(this.localPort) + ")");
                            } else if (failure.getMessage() != null && failure.getMessage().indexOf("socket closed") >= 0) {
                                errorStage = 103;
                                this.log(4, "EVENT,udp rec event (" + AudioSettings.toStr(step) + " " + AudioSettings.toStr(this.localPort) + ") " + failure.getMessage());
                            } else if (this.client.shuttingDown || this.localPort == this.client.primaryPort) {
                                errorStage = 103;
                            } else if (failure.getMessage() == null) {
                                errorStage = 107;
                                this.log(4, "WARNING,udp rec error (" + AudioSettings.toStr(step) + " " + AudioSettings.toStr(this.localPort) + ") ");
                            } else {
                                errorStage = 106;
                                if (failure.getMessage().indexOf("timed out") > 0) {
                                    this.log(5, "EVENT,udp rec timeout (" + AudioSettings.toStr(step) + " " + AudioSettings.toStr(this.localPort) + ") " + failure.getMessage());
                                } else {
                                    this.log(4, "WARNING,udp rec error (" + AudioSettings.toStr(step) + " " + AudioSettings.toStr(this.localPort) + ") " + failure.getMessage());
                                }
                            }
                        } catch (Throwable logFailure) {
                            try {
                                this.client.logEvent(4, "ERROR,udp rec error error " + AudioSettings.toStr(step) + " " + AudioSettings.toStr(errorStage));
                            } catch (Throwable fatalError) {
                                break fatal;
                            }
                        }
                    }
                    if (this.connected && this.socket != null) {
                        try {
                            this.connected = false;
                        } catch (Throwable e2) {
                            if (this.client != null) {
                                this.client.logError(5, "udp disconnect final", e2);
                            }
                        }
                    }
                    if (!this.stopped) {
                        try {
                            Thread.sleep(0L, 1);
                        } catch (Throwable ignored) {
                        }
                    }
                    afterError = 1;
                }
            }
            AudioSettings.logFatal("FATALCATCH: 8645fgsssss " + AudioSettings.toStr(step) + " " + AudioSettings.toStr(errorStage));
        }
        this.shutdown();
    }
}
