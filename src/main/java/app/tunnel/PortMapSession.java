/*
 * Per-client session record holding up to six EncryptionState mappings plus elapsedRealtime
 * timestamps in which 0 means never. isRecentlyActive, isResponding and isFresh each derive a
 * liveness answer from those timestamps using different windows, while destroy stops and drops
 * every mapping. Apart from createdAt, stamped in the constructor, nothing here writes the
 * timestamps.
 */
package app.tunnel;

import android.os.SystemClock;

public final class PortMapSession
{
	public String label;
	public int kind;
	public EncryptionState tcpMapping;
	public EncryptionState udpMapping;
	public EncryptionState rtpMapping;
	public EncryptionState rtcpMapping;
	public EncryptionState sipMapping;
	public EncryptionState extraMapping;
	public String serverHost;
	public int serverPort;
	public int localPort;
	public int remotePort;
	public int retries;
	public long lastRefresh;
	public long lastAck;
	public long lastSent;
	public long lastPing;
	public long lastAlive;
	public long lastRequest;
	public long lastResponse;
	public long lastNotify;
	public long createdAt;
	public AppConfig client;
	public long timeoutMs;
	public boolean closed;
	public boolean destroyed;
	public Endpoint mapping;
	public long startedAt;
	public long lastActivity;

	/**
	 * Requires a request. If a response at or after the last request exists, only a notify newer
	 * than that response and under 5 s old counts. Otherwise the session is active when the
	 * request or a notify is under 120 s old, or an alive mark is under 60 s old. Example: request
	 * 90 s ago with no response gives true; at 130 s it depends on notify and alive.
	 */
	public final boolean isRecentlyActive()
	{
		if (this.lastRequest == 0L)
		{
			return false;
		}

		if (this.destroyed)
		{
			return false;
		}

		if (this.lastResponse != 0L && this.lastResponse >= this.lastRequest)
		{
			if (this.lastNotify != 0L && this.lastNotify > this.lastResponse)
			{
				if (SystemClock.elapsedRealtime() - this.lastNotify < 5000L)
				{
					return true;
				}
			}

			return false;
		}

		if (SystemClock.elapsedRealtime() - this.lastRequest < 120000L)
		{
			return true;
		}

		if (this.lastNotify != 0L && SystemClock.elapsedRealtime() - this.lastNotify < 120000L)
		{
			return true;
		}

		return this.lastAlive != 0L && SystemClock.elapsedRealtime() - this.lastAlive < 60000L;
	}

	/**
	 * Stricter than isRecentlyActive: it also needs a TCP mapping and a notify under 5 s old.
	 */
	public final boolean isResponding()
	{
		if (this.tcpMapping == null)
		{
			return false;
		}

		if (!this.isRecentlyActive())
		{
			return false;
		}

		if (this.lastNotify != 0L && SystemClock.elapsedRealtime() - this.lastNotify < 5000L)
		{
			return true;
		}

		return false;
	}

	/**
	 * Open session whose ping, alive, notify or creation time falls within timeoutMs; because
	 * createdAt is set at construction, a new session counts as fresh for its first timeoutMs.
	 */
	public final boolean isFresh()
	{
		if (this.destroyed)
		{
			return false;
		}

		if (this.closed)
		{
			return false;
		}

		if (this.lastPing != 0L && SystemClock.elapsedRealtime() - this.lastPing < this.timeoutMs)
		{
			return true;
		}

		if (this.lastAlive != 0L && SystemClock.elapsedRealtime() - this.lastAlive < this.timeoutMs)
		{
			return true;
		}

		if (this.lastNotify != 0L && SystemClock.elapsedRealtime() - this.lastNotify < this.timeoutMs)
		{
			return true;
		}

		if (this.createdAt != 0L && SystemClock.elapsedRealtime() - this.createdAt < this.timeoutMs)
		{
			return true;
		}

		return false;
	}

	public final String describe()
	{
		StringBuilder sb = new StringBuilder("client: ");
		sb.append(this.client.formatAddress(this.serverHost, this.serverPort));
		sb.append(" ");
		sb.append(this.label);
		sb.append(" ");
		// Whole seconds since lastPing; with lastPing still 0 this prints the device uptime in
		// seconds.
		sb.append(Long.toString((SystemClock.elapsedRealtime() - this.lastPing) / 1000L));
		return sb.toString();
	}

	public final void destroy()
	{
		try
		{
			// Set first so isRecentlyActive and isFresh return false at once; if any stop()
			// throws, the remaining stops and the nulling are skipped and the error is logged.
			this.destroyed = true;

			if (this.tcpMapping != null)
			{
				this.tcpMapping.stop();
			}

			if (this.udpMapping != null)
			{
				this.udpMapping.stop();
			}

			if (this.rtpMapping != null)
			{
				this.rtpMapping.stop();
			}

			if (this.rtcpMapping != null)
			{
				this.rtcpMapping.stop();
			}

			if (this.sipMapping != null)
			{
				this.sipMapping.stop();
			}

			if (this.extraMapping != null)
			{
				this.extraMapping.stop();
			}

			this.tcpMapping = null;
			this.udpMapping = null;
			this.rtpMapping = null;
			this.rtcpMapping = null;
			this.sipMapping = null;
			this.extraMapping = null;
		}
		catch (Throwable ex)
		{
			this.client.logError(3, "portmap.Destroy", ex);
		}
	}

	public PortMapSession(AppConfig client)
	{
		this.label = "";
		this.kind = 0;
		this.tcpMapping = null;
		this.udpMapping = null;
		this.rtpMapping = null;
		this.rtcpMapping = null;
		this.sipMapping = null;
		this.extraMapping = null;
		this.serverHost = "";
		this.serverPort = 0;
		this.localPort = 0;
		this.remotePort = 0;
		this.retries = 0;
		this.lastRefresh = 0L;
		this.lastAck = 0L;
		this.lastSent = 0L;
		this.lastPing = 0L;
		this.lastAlive = 0L;
		this.lastRequest = 0L;
		this.lastResponse = 0L;
		this.lastNotify = 0L;
		this.createdAt = 0L;
		this.client = null;
		this.timeoutMs = 130000L;
		this.closed = false;
		this.destroyed = false;
		this.mapping = null;
		this.startedAt = 0L;
		this.lastActivity = 0L;
		this.createdAt = SystemClock.elapsedRealtime();
		this.client = client;

		// The timeout stays at least 130 s and is raised to the keep-alive interval plus 10 s when
		// that is longer, e.g. 150000 gives 160000.
		if (this.client.getKeepAliveInterval() + 10000L > this.timeoutMs)
		{
			this.timeoutMs = this.client.getKeepAliveInterval() + 10000L;
		}
	}
}
