/*
 * Runs one NAT discovery on its own thread. run calls detectNat, which binds a UDP socket on an
 * even local port and may wait for the Mediaench UPnP setup. It then sends the same request bytes
 * to one or two NAT servers, at most five rounds, and parses replies of the form "... is
 * addr:port;...". Results go into the shared AudioSettings object (stunAddress, stunPort,
 * publicAddress/Port, natMatch, natCheckState, natBindPort) and into some static AudioSettings
 * fields. cancel may run on another thread: it sets the volatile flag and closes the socket, so a
 * blocked receive fails and the loop sees the flag.
 */
package app.tunnel;

import android.os.SystemClock;

import com.lanmelio.mizudroid.sipstack.Mediaench;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Worker thread for a single NAT check; everything it learns is written into the client object
 * rather than returned.
 */
public final class NatCheckThread extends Thread
{
	/**
	 * Holder of all settings and results; logEvent and run check it for null before most uses.
	 */
	public AudioSettings client = null;

    public NatCheckThread(AudioSettings _client)
    {
        super();
        setName("Natcheck");
        client = _client;
    }

// Implementation //////////////////////////////////////////////////////////////

    public volatile boolean cancelled = false;
	/**
	 * Socket bound in detectNat and closed either at the end of detectNat or by cancel from
	 * another thread.
	 */
	public DatagramSocket socket = null;

	/**
	 * Levels 0 and 1 are always written while a client exists; higher levels pass only up to
	 * client.logLevel, so level 3 with logLevel 2 is dropped.
	 */
	public final void logEvent(int level, String text)
	{
		if (client == null || (level > 1 && level > client.logLevel)) return;
		text = TextHelper.append(text," [stun natcheck]");
		client.writeLog(level, text, false);
	}

	@Override
	public final void run() {
		// Any Throwable ends the thread silently; in that case the completion fields set below are
		// left as they were.
		try
        {
            client.onThreadStart("natcheck");
            // natCheckStart holds the start time while the check runs and is set to 1 afterwards,
            // and natChecker is cleared on normal completion.
            if (client != null) client.natCheckStart = SystemClock.elapsedRealtime();
			detectNat();
			if (client != null) {
                client.natCheckStart = 1;
                client.natChecker = null;
            }
		}
		catch(Throwable ex) {}
	}

	/**
	 * Chooses and binds a local port, optionally waits for UPnP, then runs the request/reply
	 * rounds; every exit path ends by closing the socket it bound.
	 */
	public final void detectNat() {
		// Set false at the start of the work; if it is still false at the end, natBindPort is
		// reset to -12.
		boolean isstun = true;
		// error code reported in the log when the check fails
		int errstep = 1;
		// a failure while talking to the nat servers leaves isstun as it is
		boolean exchanging = false;
		try {
			socket = null;
			isstun = false;
			try
            {
				int ufport, bbyf;
			    client.natCheckState = 1;
				// Port preference in order: random 10000–20000 when randomLocalPort, preferredPort
				// above 70 (except 16100), signalingPort above 70, stunLocalPort above 1024, then
				// the same two ports with any positive value, lastStunPort, publicPort, and last a
				// wide or narrow random range. bbyf records the branch taken, for the logs only.
				if (client.randomLocalPort) 
				{
					ufport = client.randomInt(10000, 20000);
					bbyf = 1;
				} else if (client.preferredPort > 70 && client.preferredPort != 16100) {
					ufport = client.preferredPort;
					bbyf = 2;
				} else if (client.signalingPort > 70) {
					ufport = client.signalingPort;
					bbyf = 3;
				} else if (client.stunLocalPort>1024) {
					ufport = client.stunLocalPort;
					bbyf = 4;
				} else if (client.preferredPort>0 && client.preferredPort!=16100) {
					ufport = client.preferredPort;
					bbyf = 5;
				} else if (client.signalingPort>0) {
                    ufport = client.signalingPort;
                    bbyf = 6;
                } else if (client.lastStunPort>0) {
                    ufport = client.lastStunPort;
                    bbyf = 7;
				} else if (client.publicPort>0) {
					ufport = client.publicPort;
					bbyf = 8;
				} else if (client.wideRandomRange || AudioSettings.forceWideRange) {
                    ufport = client.randomInt(10000, 63000);
					bbyf = 9;
				} else {
					ufport = client.randomInt(10000,20000);
					bbyf = 10;
				}
				
				// Odd ports move up by one and even ones stay, so 12345 becomes 12346; every
				// branch yields a positive port, so ufport%2 is 0 or 1.
				errstep = 2;
				// use an even port
				ufport = ufport + (ufport%2);
				
				// traverse local port nr
				client.natBindPort = -12;
				boolean bound = false;
				boolean retried = false;
				// Tries up to 15 even ports from ufport to ufport+28, for example 12346 through
				// 12374, and stops at the first that binds or once cancelled is set.
				for (int ii = ufport; ii<(ufport+30); ii+=2) {
					try {
                        client.natBindPort = ii;
                        socket = new DatagramSocket(ii);
                        if (ii==ufport) socket.setReuseAddress(true);
						if (client.traceLevel >=3) logEvent(3,"EVENT,udp nat bind to port "+AudioSettings.intToStr(ii)+" (byf: "+AudioSettings.intToStr(bbyf)+")");
						ufport = ii;
						bound = true;
						break;
					} catch (Throwable ex) {
						retried = true;
						if (client.traceLevel >=3) client.logError(3,"udp nat bind ("+AudioSettings.intToStr(ii)+"/"+AudioSettings.intToStr(bbyf)+")", ex);
						if (cancelled) break;
					}
				}
				
				if (retried && bound && client.traceLevel >=3) logEvent(3,"EVENT,udp nat bind succ to port "+AudioSettings.intToStr(ufport)+" (byf: "+AudioSettings.intToStr(bbyf)+")");
				
				// No port could be bound: state 3 and return; the socket is null, so the closing
				// code below has nothing to close.
				if (!bound) {
					socket = null;
					client.natCheckState = 3;
					client.natBindPort = -12;
					return;
				}
				// Saving the bound port in stunLocalPort lets branch 4 above reuse it next time
				// when no earlier branch applies.
				if (ufport>0) {
                    client.natLocalPort = ufport;
                    client.stunLocalPort = ufport;
                }

                errstep = 4;
                // Errors in the UPnP step are only logged; the NAT exchange below still runs.
                try {
                    //find ext port redirected to this terminal through upnp
                    if (AudioSettings.upnpMode > 0 && client.upnpAllowed()) {
                        errstep = 5;
                        long waitstartut = AudioSettings.now();
                        if (client.mediaench==null) client.mediaench = new Mediaench((AppConfig) client,0,true);
                        // A persisted failure counter: at 17 or more the timeout is zeroed, and
                        // from 4 upwards the wait is skipped.
                        int failcounter = client.getIntSetting("stat_mediaenchfailcount",0);
                        //If it failed for a while ignore the timeout setting
                        if (failcounter>=17) client.upnpTimeout=0;
                        int timeout = client.upnpTimeout;
                        //wait max. timeout ms
                        if (timeout>0 && failcounter<4) {
                            errstep = 6;
                            // Polls in 100 ms steps, so a 1500 ms timeout gives at most 15 rounds.
                            // Polling stops early once Mediaench state reaches 2, the elapsed time
                            // passes upnpTimeout, or waitMs returns false.
                            int timeout_rounds = timeout/100;
                            boolean ref=true;
                            for (int i=0; i<timeout_rounds && (AudioSettings.now()-waitstartut<=client.upnpTimeout) && client.mediaench.state < 2; i++) {
                                if (ref) {
                                    if (client.traceLevel >= 4) logEvent(4,"EVENT,waiting for mediaench to load and init");
                                    ref=false;
                                }
                                if (!AudioSettings.waitMs(100)) break;
                            }
                        } 
                        errstep = 7;
                        // State 5 or more counts as success and resets the counter; otherwise the
                        // counter grows by one but only while it is below 7.
                        if (client.mediaench.state >= 5) {
                            if (client.traceLevel >=4) logEvent(4,"EVENT,mediaench upnp ok "+AudioSettings.intToStr(client.mediaench.state)+" "+AudioSettings.intToStr(-1));
                            if (failcounter>0) client.putIntSetting("stat_mediaenchfailcount",0);
                        } else {
                            if (client.traceLevel >=4) logEvent(4,"EVENT,mediaench upnp fail "+AudioSettings.intToStr(client.mediaench.state)+" "+AudioSettings.intToStr(-1));
                            if (failcounter<7) client.putIntSetting("stat_mediaenchfailcount",failcounter+1);
                        }
                    }
                } catch (Throwable ex) {
					client.logError(2,"upnp nat inin ("+AudioSettings.intToStr(errstep)+")",ex);
                }

                errstep = 8;
                // Each receive blocks for at most 1200 ms, while waitstartut bounds the whole
                // exchange to 10 s in the loop below.
                byte[] stunrequest = AudioSettings.toBytes("GG2");
                byte[] recvbuf = new byte[1600];
                long waitstartut = AudioSettings.now();
                socket.setSoTimeout(1200);
                exchanging = true;
                // No NAT server configured: resolve "mnt." plus the server domain, falling back to
                // a fixed address when the result is not a valid IP.
                if (client.natServer.length()<1) {
					client.natServer = client.resolveHost("mnt."+client.serverDomain);
					if (!client.isValidIp(client.natServer)) client.natServer = "203.0.113.180";
                }
                String servaddr_old_43 = "";
                String servPort_old_43 = "";
                // Each round sends requests and then reads one reply. Keeping the socket and local
                // port across rounds is what lets answers from two servers be compared through
                // servaddr_old_43 and servPort_old_43.
                outte:for (int i=0; i<5; i++) {
					exchanging = true;
					errstep = 10;
					if (cancelled) break;
                    if (AudioSettings.customNatServer.length()<=1) {
                        errstep = 14;
                        String servAddr = client.resolveHost(client.natServer);
                        if (cancelled) break outte;
                        errstep = 1401;
                        if (!client.isValidIp(servAddr)) servAddr = "203.0.113.180";
                        errstep = 1402;
                        boolean sent = false;
                        InetAddress destination;
                        // The first server is skipped only when the remembered reply source equals
                        // the natServer string.
                        if (!servaddr_old_43.equals(client.natServer)) {
                            errstep = 1408;
                            destination = InetAddress.getByName(servAddr);
                            errstep = destination == null ? 1423 : 1409;
                            socket.send(new DatagramPacket(stunrequest,stunrequest.length,destination,AudioSettings.natServerPort));
                            sent = true;
                        }
                        
                        errstep = 1403;
                        String servAddr2 = client.resolveHost("stun2.example");
                        if (cancelled) break outte;
                        errstep = 1404;
                        if (!client.isValidIp(servAddr2)) servAddr2 = "203.0.113.179";
                        // The second server is asked unless the remembered reply came from its
                        // fixed address. From round 2 on, the first server's address is then tried
                        // on natServerPort2 unless the reply came from the first fixed address. If
                        // nothing was sent, the loop ends.
                        if (!servaddr_old_43.equals("203.0.113.179")) { 
                            errstep = 1406;
                            destination = InetAddress.getByName(servAddr2);
                            errstep = destination == null ? 1421 : 1410;
                            socket.send(new DatagramPacket(stunrequest,stunrequest.length,destination,AudioSettings.natServerPort2));
                            sent = true;
                        } else if (i>1 && !servaddr_old_43.equals("203.0.113.180")) {
                            errstep = 1407;
                            destination = InetAddress.getByName(servAddr);
                            errstep = destination == null ? 1422 : 1411;
                            socket.send(new DatagramPacket(stunrequest,stunrequest.length,destination,AudioSettings.natServerPort2));
                            sent = true;
                        }
                        
                        errstep = 15;
                        if (!sent) break outte;
                    } else {
                        errstep = 11;
                        // A "host:port" custom server is split once: the port goes into the static
                        // natServerPort and the host is stored without it, so later rounds and
                        // checks see a plain host.
                        boolean natcheckservfatneed = client.hasPort(AudioSettings.customNatServer);
                        if (natcheckservfatneed) {
                            AudioSettings.natServerPort = client.parsePort(AudioSettings.customNatServer,AudioSettings.natServerPort);
                            AudioSettings.customNatServer = client.stripPort(AudioSettings.customNatServer);
                        }
                        socket.send(new DatagramPacket(stunrequest,stunrequest.length,InetAddress.getByName(AudioSettings.customNatServer),AudioSettings.natServerPort));
                        errstep = 12;
                        if (AudioSettings.customNatServer2.length()>1) {
                            if (client.hasPort(AudioSettings.customNatServer2)) {
                                AudioSettings.natServerPort2 = client.parsePort(AudioSettings.customNatServer2,AudioSettings.natServerPort2);
                                AudioSettings.customNatServer2 = client.stripPort(AudioSettings.customNatServer2);
                            }
                            socket.send(new DatagramPacket(stunrequest,stunrequest.length,InetAddress.getByName(AudioSettings.customNatServer2),AudioSettings.natServerPort2));
                            errstep = 13;
                        }
                    }
					// Receive errors, such as the 1200 ms timeout or a socket closed by cancel,
					// are swallowed. A packet that received nothing keeps its initial length of
					// 1600, and the length check below skips it.
					DatagramPacket jook = null;
					if (!cancelled) {
						//receive test msg
						try{
							jook = new DatagramPacket(recvbuf,1600);
						} catch (Throwable ex) {}
						try {socket.receive(jook);} catch (Throwable ex) {}
					}
					errstep = 16;
                    // Cancellation, client termination or 10 s since the exchange began ends all
                    // rounds.
                    if (cancelled || client.terminating || AudioSettings.now()-waitstartut>10000) break outte; //timedout
					if (jook==null) continue;
					errstep = 17;
					// Any reply of plausible size counts as traffic for the client, even if it
					// cannot be parsed below.
					if (jook.getLength()>0 && jook.getLength()<=1550) {
						client.lastReceived = AudioSettings.now();
						client.noReceiveCount = 0;
					}
					if (jook.getLength()>1550) continue;
                    // Empty replies are retried after 1 ms until 5 s have passed since the
                    // exchange began.
                    if (jook.getLength()<1) {
					    if (AudioSettings.now()-waitstartut>5000) break outte;
					    AudioSettings.waitMs((long)1);
                        continue; //rec. failed
                    }
					errstep = 18;
					exchanging = false;
                    String baddr = client.addressToString(jook.getAddress());
                    int bport = jook.getPort();
                    String servresp = AudioSettings.bytesToString(jook.getData(), 0, jook.getLength());
                    errstep = 19;
                    int ix1 = servresp.indexOf(" is ");
                    if (ix1<=0) {
                        isstun = true;
                        continue;
                    }
                    errstep = 20;
                    servresp = servresp.substring(ix1+4);
                    if (servresp.indexOf(':')<0 || servresp.indexOf(';')<servresp.indexOf(':')) {
                        isstun = true;
                        continue;
                    }
                    String resip = servresp.substring(0,servresp.indexOf(':'));
                    String respport = servresp.substring(servresp.indexOf(':')+1,servresp.indexOf(';'));
                    errstep = 21;
                    // Optional field between ";k1= " and ";k2=", decoded by the client into
                    // "year-month". It is stored only for years 2021–2069 and months 0–13, with an
                    // expiry 5 to 186 steps of 1000 ms ahead. A missing '-' or ";k2=" makes
                    // substring throw, which is ignored.
                    ix1 = servresp.indexOf(";k1= ");
                    if (ix1>0) {
                        try {
                            String key = servresp.substring(ix1+5,servresp.indexOf(";k2="));
                            key = client.decode(key);
                            ix1 = key.indexOf('-');
                            int keyYear = AudioSettings.toInt(key.substring(0,ix1), 0);
                            int keyMonth = AudioSettings.toInt(key.substring(ix1+1), 99);
                            if (keyYear>2020 && keyYear<2070 && keyMonth>=0 && keyMonth<14) 
                            {
                                client.serverKeyYear = keyYear;
                                client.serverKeyMonth = keyMonth;
                                client.serverKeyExpiry = AudioSettings.now()+client.randomRange(5,186)*1000;
                            }
                        } catch (Throwable ex) {}
                    }
                    errstep = 22;
					String mapaddr = client.normalizeAddress(resip,10);
					int mapportnr = AudioSettings.toInt(respport, 0);
					errstep = 23;
					// A reply mapping to a non-positive port or to an invalid, local or private
					// address is ignored and the next round runs.
					if (mapportnr<=0 || mapaddr.length() <= 3 || !client.isValidIp(mapaddr) || client.isLocalAddress(mapaddr) || client.isPrivateAddress(mapaddr)) 
					{
						isstun = true;
						continue;
					}
                    errstep = 24;
                    client.stunAddress = mapaddr;
                    client.stunPort = mapportnr;
                    client.addKnownAddress(mapaddr);
                    if (client.traceLevel >=6) logEvent(6,"EVENT,stun answer received for local: "+client.formatAddress(client.localAddress(),ufport)+" as extern: "+client.formatAddress(mapaddr,mapportnr)+" from server: "+client.formatAddress(baddr,bport));
                    else if (client.traceLevel >=5) logEvent(5,"EVENT,stun answer received for local: "+client.formatAddress(client.localAddress(),ufport)+" as extern: "+client.formatAddress(mapaddr,mapportnr)+" from server port: "+AudioSettings.intToStr(bport));
                    errstep = 25;
					// && binds tighter than ||: natMode 0 or less, or a natMode other than 2 and
					// below 4 with a changed port. A changed port sets natMatch to 0 and turns
					// natTraversal 1 into 0. Either way the rounds end here.
					if (AudioSettings.natMode<=0 || AudioSettings.natMode!=2 && AudioSettings.natMode<4 && mapportnr!=ufport) {
                        if (mapportnr!=ufport) {
                            if (client.traceLevel >=3) logEvent(3,"EVENT,udp nat not simmetric. local: "+client.formatAddress(client.localAddress(),ufport)+" public: "+client.formatAddress(mapaddr,mapportnr)+" oldchanged: "+client.formatAddress(client.publicAddress,client.publicPort));
							client.natMatch = 0;
							if (AudioSettings.natTraversal ==1) AudioSettings.natTraversal =0;
                        } else if (client.traceLevel >=3) logEvent(3,"EVENT,udp nat skip stun detect");
                        isstun = true;
                        break outte;
                    }
                    errstep = 26;
                    // Mapping equals the known public endpoint. natMatch becomes 2 when a
                    // different server earlier reported the same endpoint and either the port was
                    // kept or natMode is 2. Without that confirmation, natMode 3 with a kept port
                    // gives 2 and natMode 4 or more gives 1. The rounds continue.
                    if (mapportnr==client.publicPort && mapaddr.equalsIgnoreCase(client.publicAddress)) {
                        if ((mapportnr!=ufport || servaddr_old_43.length()<=0 || servaddr_old_43.equals(baddr) || !servPort_old_43.equals(client.formatAddress(mapaddr,mapportnr)))
                           && (AudioSettings.natMode!=2 || servaddr_old_43.length()<=0 || servaddr_old_43.equals(baddr) || !servPort_old_43.equals(client.formatAddress(mapaddr,mapportnr)))) {
                            if (AudioSettings.natMode!=3 || mapportnr!=ufport) {
                                if (AudioSettings.natMode>=4) client.natMatch = 1;
                            } else {
                                client.natMatch = 2;
                            }
                        } else {
                            client.natMatch = 2;
                        }
                        if (client.traceLevel >=3) logEvent(3,"EVENT,stun addr is same as already changed addr: "+client.formatAddress(client.publicAddress,client.publicPort)+" match: "+AudioSettings.intToStr(client.natMatch));
                    } else if (AudioSettings.natMode<3 && (servaddr_old_43.length() <= 0 || servaddr_old_43.equals(baddr) || !servPort_old_43.equals(client.formatAddress(mapaddr,mapportnr)))) {
                        if (AudioSettings.natMode>=4) {
                            errstep = 29;
                            if (client.publicAddress.length()<4) {
                                client.externalAddress = mapaddr;
                                client.publicAddress = mapaddr;
                                client.addKnownAddress(mapaddr);
                            }
                            if (AudioSettings.natMode>=5 && client.publicPort<4) {
                                client.externalPort = mapportnr;
                                client.publicPort = mapportnr;
                            }
                            if (mapaddr.equalsIgnoreCase(client.publicAddress)) client.natMatch = 1;
                        } else if (servPort_old_43.length()>0 && !servPort_old_43.equals(client.formatAddress(mapaddr,mapportnr))) {
                            errstep = 30;
                            if (client.traceLevel >=3) logEvent(3,"EVENT,udp nat not stable. local: "+client.formatAddress(client.localAddress(),ufport)+" public: "+client.formatAddress(mapaddr,mapportnr)+" oldchanged: "+client.formatAddress(client.publicAddress,client.publicPort));
							client.natMatch = 0;
							if (AudioSettings.natTraversal ==1) AudioSettings.natTraversal =0;
                            isstun = true;
                            break outte;
                        }
                    } else {
                        // Reached with natMode 3 or more, or when a different server confirmed the
                        // same endpoint. Empty public fields are filled, and natMatch is 1 when
                        // the address matches. It is 2 if the match was also confirmed by another
                        // server with a kept or already-public port.
                        errstep = 27;
                        if (client.publicAddress.length()<3) {
                            client.externalAddress = mapaddr;
                            client.publicAddress = mapaddr;
                        }
                        if (client.publicPort<3 && (AudioSettings.natMode==2 || AudioSettings.natMode>=4 || ufport==client.preferredPort)) {
                            client.externalPort = mapportnr;
                            client.publicPort = mapportnr;
                        }
                        if(mapaddr.equalsIgnoreCase(client.publicAddress)) 
                        {
                            client.natMatch = 1;
                            if ((mapportnr==ufport || client.publicPort==mapportnr) && servaddr_old_43.length() > 0 && !servaddr_old_43.equals(baddr) && servPort_old_43.equals(client.formatAddress(mapaddr,mapportnr))) client.natMatch = 2;
                        }
                        if (!client.randomLocalPort) client.lastStunPort = ufport;
                        errstep = 28;
                        client.addKnownAddress(mapaddr);
                        client.addKnownAddress(client.formatAddress(mapaddr,mapportnr));
                        if (client.traceLevel >=3) logEvent(3,"EVENT,udp nat detected public: "+client.formatAddress(mapaddr,mapportnr)+" match: "+AudioSettings.intToStr(client.natMatch)+" private: "+client.formatAddress(client.localAddress(),ufport)+" public: "+client.formatAddress(client.publicAddress,client.publicPort));
                        isstun = true;
                        break outte;
                    }
                    //remember this answer to compare it with the next server's one
                    errstep = 31;
                    servPort_old_43 = client.formatAddress(mapaddr,mapportnr);
                    if (client.traceLevel >=3) logEvent(3,"EVENT,udp nat from first server "+servPort_old_43);
					servaddr_old_43 = baddr;
					isstun = true;
				} //for i end
				
				// Reached after the loop ends normally or by break; an exception skips these
				// updates.
				exchanging = true;
				client.natCheckState = 2;
				client.natBindPort = -12;
			} catch (Throwable exs) {
                // exchanging is false only before the exchange starts or after a reply passed the
                // size checks, so only failures outside waiting for replies set isstun.
                if (!exchanging) isstun = true;
                if (client!=null) client.logError(2,"udp nat in ("+AudioSettings.intToStr(errstep)+") ",exs);
                // An exception message containing "cess deni" marks the client as access denied,
                // unless the check was cancelled.
                if (!cancelled && client != null && exs.getMessage()!=null && exs.getMessage().indexOf("cess deni")>0) client.accessDenied=true;
            }   
            // Closes the socket after both a normal end and a caught failure.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Throwable ex) {
            if (client!=null) client.logError(2,"udp nat ex ",ex);
        }
		
		if (!isstun) {
            if (client!=null) {
                try {
                    client.natBindPort = -12;
                } catch (Throwable ex) {}
            }
        }
        
	}

// ////////////////////////////////////////////////////////////////////////////
    public final void cancel()
    {
        try
        {
            // The flag is set before the socket is closed, so a worker woken by the failing
            // receive sees cancelled at its next check.
            cancelled = true;
            if (socket != null)
            {
                logEvent(5,"EVENT,udp nat terminated");
                try { socket.close(); } catch (Throwable ex) {}
                socket = null;
            }
        }
        catch(Throwable ex) {}
    }
    
}
