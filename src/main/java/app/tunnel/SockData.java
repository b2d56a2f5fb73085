/*
 * Holds one outgoing socket packet: destination, transport choice and its own copy of the payload
 * bytes. The full constructor works out the transport type. For encrypted packets on some
 * transport types, with the engine's v2 encoding off, it wraps the payload in a marker header, an
 * optional RTP flag byte, the body and a marker trailer; otherwise it copies the bytes unchanged.
 * Rejected input leaves an empty packet with a null buffer and length 0.
 */
package app.tunnel;

public final class SockData
{
	public String address = "";
	public int port = 0;
	public byte[] buffer = null;
	public int length = 0;

	public AudioSettings engine = null;		//reference to audiosettings
	
	public Endpoint transport = null;
	public boolean rtp = false;
	public int transportType = -1;	// socket type; when >= 0 it overrides the type of the transport object
	public int localPort = -1;
	public EncryptionState encryption = null;
	public ExtraInfo extra = null;
	public SockCallback callback = null;


	public SockData()
	{
		this.address = "";
		this.port = 0;
		this.buffer = null;
		this.length = 0;
		this.engine = null;
		this.transport = null;
		this.rtp = false;	
		this.transportType = -1;
		this.localPort = -1;
		this.encryption = null;
		this.extra = null;
		this.callback = null;
	}
	
	
	/**
	 * Fields are reset first, so an early return leaves buffer null and length 0, which is how a
	 * rejected packet shows.
	 */
	public SockData(AudioSettings engine, String address, int port, 
			byte[] buffer, int length, Endpoint transport, boolean rtp, boolean encrypted, int transportType, int localPort,
			EncryptionState encryption, ExtraInfo extra, SockCallback callback)
	{
		this.buffer = null;
		this.engine = null;
		this.transport = null;
		this.rtp = false;
		this.transportType = -1;
		this.localPort = -1;
		this.encryption = null;
		this.extra = null;
		this.callback = null;
		this.length = 0;
		this.port = 0;

		
		if(length < 1) return;		
		// A zero or negative length is always rejected; port 0 is accepted only for unencrypted
		// packets.
		if(port < 1 && encrypted==true) return;		//allow to create with empty address for non encrypted packets
		
		this.address = address;
		this.port = port;
		this.engine = engine;
		this.transport = transport;
		this.rtp = rtp;	
		this.localPort = localPort;
		this.encryption = encryption;
		this.extra = extra;
		this.callback = callback;
		
		
		// An explicit type wins; otherwise the transport object's type is stored. If that is also
		// negative, the engine default is used only locally for the framing choice below, and the
		// field stays -1 so getTransportType falls back to the default later.
		if(transportType >= 0) this.transportType = transportType;
		else{			
			if(this.transport!=null) this.transportType = transport.getTransportType();
			transportType = this.transportType;
			//get default
			if(transportType < 0) transportType = this.engine.defaultTransport;
		}
		
		
		// For payloads of 4 bytes or fewer the framing adds at most 14 bytes (6 header, 1 flag, 6
		// trailer, 1 zero), well within the 30 spare.
		this.buffer = new byte[length+30];
		
		
		// Only a warning; because the check below requires useEncV2 to be false, such a packet is
		// copied unframed.
		if(engine.useEncV2==true && encrypted==true)
		{
			engine.log(5, "WARNING,using SockData while encv2", false);
		}


		if(engine.useEncV2==false && encrypted==true && (
				transportType==4 || transportType==5 || (transportType==3 && engine.encryptionLevel > 0)))
		{
					int currentIndex = 0;			
					
					// Six-byte form: the engine marker, a byte from randomInt(1,126), then that
					// byte XORed with each of the four header keys; otherwise a fixed four-byte
					// marker.
					if(hasRandomHeader()){
						
				    	this.buffer[currentIndex+0] = engine.headerMarker;
				    	this.buffer[currentIndex+1] = (byte)engine.randomInt(1,126);
				    	
				    	this.buffer[currentIndex+2] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey1);
				    	this.buffer[currentIndex+3] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey2);
				    	this.buffer[currentIndex+4] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey3);
				    	this.buffer[currentIndex+5] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey4);
				    	
				    	currentIndex+=6;
						
					}else{

				    	//44 61 36 41
				    	this.buffer[currentIndex+0] = 0x44;
				    	this.buffer[currentIndex+1] = 0x61;
				    	this.buffer[currentIndex+2] = 0x36;
				    	this.buffer[currentIndex+3] = 0x41;
				    	
				    	currentIndex+=4;					
					}
												
					// RTP packets carry one extra flag byte right after the header.
					if(rtp==true)
					{
				    	this.buffer[currentIndex] = 0x67;
				    	currentIndex++;
					}
		    	
				// Longer payloads go through encodePayload, which writes at currentIndex and
				// returns the count added; payloads of 4 bytes or fewer are copied as is.
				if(length > 4) currentIndex += engine.encodePayload(this.buffer, currentIndex, buffer, length);
				else{ 		
					System.arraycopy(buffer, 0, this.buffer, currentIndex, length);
					
					currentIndex += length;
				}
		    	
		    	
				// The trailer uses the same form as the header but draws a fresh random byte.
				if(hasRandomHeader())
				{
			    		this.buffer[currentIndex+0] = engine.headerMarker;
				    	this.buffer[currentIndex+1] = (byte)engine.randomInt(1,126);
				    	
				    	this.buffer[currentIndex+2] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey1);
				    	this.buffer[currentIndex+3] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey2);
				    	this.buffer[currentIndex+4] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey3);
				    	this.buffer[currentIndex+5] = (byte)(this.buffer[currentIndex+1] ^ engine.headerKey4);
				    	
				    	currentIndex += 6;					
				}else{ 		
			    	this.buffer[currentIndex+0] = 0x44;
			    	this.buffer[currentIndex+1] = 0x61;
			    	this.buffer[currentIndex+2] = 0x36;
			    	this.buffer[currentIndex+3] = 0x41;
			    	
			    	currentIndex += 4;		
			    }       	   
							
		    	// Example with headerVersion 1, rtp true and length 3: header 6, flag 1, data 3
		    	// and trailer 6 give length 16, and buffer[16] = 0 sits in a 33-byte array,
		    	// outside the counted length.
		    	this.length = currentIndex;
		    	// terminating zero byte
		    	this.buffer[currentIndex] = 0;
		}else{		
			System.arraycopy(buffer, 0, this.buffer, 0, length);
			this.length = length;		
		}		
	}
	
	/**
	 * Reads the static AudioSettings.headerVersion, so the choice is shared by every packet; 1 or
	 * higher selects the six-byte form.
	 */
	boolean hasRandomHeader()
	{
		return AudioSettings.headerVersion >= 1;
	}
 
	
	/**
	 * Order: the type stored by the constructor, then the engine default, then -1 when no engine
	 * is set, as after the no-argument constructor.
	 */
	public int getTransportType()
	{
		if(transportType >= 0) return transportType;

		if(engine!=null) return engine.defaultTransport;		
		
		return -1;
	}
	
	public String describe()
	{														
		// Any throw while formatting, such as a null engine on a rejected or default-built packet,
		// yields the fixed fallback text.
		try{						
			return "SockData: addr: "+engine.formatAddress(this.address, this.port)+
					" localport: "+this.localPort+
					", data length: "+Integer.toString(this.length)+
					" transport: "+Integer.toString(this.transportType)+
					" rtp: "+AudioSettings.boolToString(this.rtp);
		}catch(Throwable th) { return "SockData: unknown";}
	}	
}
