/*
 * Background worker that keeps re-detecting the network and probing internet reachability for a
 * shared AppConfig. run() waits a fixed or random start delay and does one checkInternet(true). It
 * then loops: it calls detectNetwork when the last result is stale, followed by up to ten delay1
 * waits, probing checkInternet(false) whenever isRetryNeeded allows. cancel() sets stopRequested,
 * which waitQuietly reads together with the client's shuttingDown and wakeUpRequested flags, so a
 * wait stops within one 200 ms slice.
 */
package app.tunnel;

import android.os.SystemClock;

public final class InternetCheckThread extends Thread
{
	public AppConfig client;
	public volatile boolean stopRequested;
	public int lastState;

	/**
	 * Returns false, skipping the probe, in these cases: a state-2 result under 8 s after the
	 * client's last network change, checking disabled, an active call, or an incoming call while
	 * in state 2. A change stamped later than now is not treated as recent.
	 */
	public final boolean isRetryNeeded()
	{
		if (this.lastState == 2 && this.client.lastNetworkChange != 0L && SystemClock.elapsedRealtime() - this.client.lastNetworkChange < 8000L && SystemClock.elapsedRealtime() - this.client.lastNetworkChange >= 0L)
		{
			return false;
		}

		if (!this.client.networkCheckEnabled)
		{
			return false;
		}

		if (this.client.isInCall())
		{
			return false;
		}

		if (this.client.isCallIncoming() && this.lastState == 2)
		{
			return false;
		}

		return true;
	}

	@Override
	public final void run()
	{
		boolean retry = false;
		long delay1 = 0L;
		long delay2 = 0L;

		try
		{
			this.client.registerWorker("inetcheck");
			this.client.setHighPriority("inetcheck1");
			this.stopRequested = false;

			if (this.client.randomStartDelay)
			{
				delay1 = this.client.randomBetween(5000, 17000);
				delay2 = this.client.randomBetween(200, 10000);
				this.waitQuietly(delay2);
			}
			else
			{
				this.waitQuietly(3000L);
				delay1 = 8000L;
			}

			this.client.checkInternet(true);

			while (!this.stopRequested)
			{
				if (this.client.shuttingDown)
				{
					break;
				}

				if (this.client.networkCheckEnabled)
				{
					// Detection is skipped only for a state-2 result within 8 s of a network
					// change on a stable network; a round following a recovery always re-detects.
					if (retry || this.lastState != 2 || this.client.lastNetworkChange == 0L || SystemClock.elapsedRealtime() - this.client.lastNetworkChange >= 8000L || SystemClock.elapsedRealtime() - this.client.lastNetworkChange < 0L || !this.client.isNetworkStable())
					{
						this.lastState = this.client.detectNetwork(false, retry);
					}
				}

				boolean recovered = false;
				int retryCount = 0;

				// Each pass waits delay1, plus ten times delay1 during a call (80 s with the 8 s
				// default); a wait cut short by stop or shutdown ends the round.
				while (retryCount < 10 && this.waitQuietly(delay1) && (!this.client.isInCall() || this.waitQuietly(delay1 * 10L)))
				{
					if (this.client.networkState > 0 && this.client.networkState < 3)
					{
						// States 1 and 2 are advanced to 3, and unless the last detection gave 1,
						// the round ends so detection runs again.
						this.client.networkState = 3;

						if (this.lastState != 1)
						{
							break;
						}
					}

					if (this.isRetryNeeded())
					{
						if (this.client.checkInternet(false))
						{
							recovered = true;
							break;
						}
					}

					retryCount++;
				}

				// only the round right after a successful check counts as a retry
				retry = recovered;
			}
		}
		catch (Throwable ex)
		{
		}
	}

	public InternetCheckThread(AppConfig client)
	{
		this.client = null;
		this.stopRequested = false;
		this.lastState = -1;
		this.client = client;
	}

	public final void cancel()
	{
		try
		{
			this.stopRequested = true;
		}
		catch (Throwable ex)
		{
		}
	}

	/**
	 * Sleeps in whole 200 ms slices, so 3000 gives 15 slices and anything under 200 does not
	 * sleep. Returns true after the full time or a consumed wake-up request, and false when
	 * stopped, shutting down or interrupted.
	 */
	public final boolean waitQuietly(long ms)
	{
		try
		{
			if (!this.stopRequested && this.client != null && !this.client.shuttingDown)
			{
				long delaySlot = ms / 200L;

				for (int i = 0; i < delaySlot; i++)
				{
					Thread.sleep(200L);

					if (this.client.wakeUpRequested)
					{
						this.client.wakeUpRequested = false;
						break;
					}

					if (this.stopRequested || this.client == null || this.client.shuttingDown)
					{
						return false;
					}
				}

				return true;
			}
		}
		catch (Throwable ex)
		{
		}

		return false;
	}
}
