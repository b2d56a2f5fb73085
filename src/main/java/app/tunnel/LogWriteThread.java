/*
 * Asynchronous log writer. enqueue appends a LogEntry to a synchronized list and notifies it,
 * while run(), on a lowest-priority thread, takes entries one at a time and passes each to the
 * client's writeLog. Once more than 1000 entries are waiting, enqueue applies a limit that grows
 * with logLevel and turns at most one refused entry per minute into a code-2 overflow warning.
 * shutdown sets stopRequested and wakes the taker. When run() sees the stop, it takes at most one
 * more entry before marking itself finished, and enqueue refuses new entries from then on.
 */
package app.tunnel;

import android.os.Process;
import android.os.SystemClock;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class LogWriteThread extends Thread
{
	public List queue;
	public volatile boolean finished;
	public volatile boolean stopRequested;
	public AppConfig client;
	public long lastOverflowLog;

	public final void enqueue(LogEntry entry)
	{
		if (this.queue != null && !this.finished)
		{
			if (this.queue.size() > 1000)
			{
				// factor doubles with logLevel: above 5 gives 2, above 7 gives 4, above 9 gives 8,
				// above 10 gives 16, above 11 gives 32, plus logQueueBoost. Example: logLevel 8,
				// boost 0 gives factor 4. Codes up to 1 are then refused past 4000 entries, codes
				// 2 to 4 past 3200, codes 5 and above past 2000.
				int factor = 1;

				if (this.client.logLevel > 5)
				{
					factor = 2;

					if (this.client.logLevel > 7)
					{
						factor = 4;

						if (this.client.logLevel > 9)
						{
							factor = 8;

							if (this.client.logLevel > 10)
							{
								factor = 16;

								if (this.client.logLevel > 11)
								{
									factor = 32;
								}
							}
						}
					}
				}

				factor += AppConfig.logQueueBoost;

				if ((entry.code <= 1 && this.queue.size() > factor * 1000)
				|| (entry.code > 1 && entry.code < 5 && this.queue.size() > factor * 800)
				|| (entry.code >= 5 && this.queue.size() > factor * 500))
				{
					// Entries refused within 60 s of the last warning are dropped; otherwise the
					// refused entry itself is rewritten into the warning and still queued.
					if (this.lastOverflowLog != 0L && SystemClock.elapsedRealtime() - this.lastOverflowLog <= 60000L)
					{
						return;
					}

					this.lastOverflowLog = SystemClock.elapsedRealtime();
					StringBuilder sb = new StringBuilder("WARNING, log queue overflow (");
					sb.append(Integer.toString(this.queue.size()));
					sb.append("/");
					sb.append(Integer.toString(entry.code));
					sb.append("/");
					sb.append(Integer.toString(factor));
					sb.append("/");
					entry.text = LogText.appendValue(AppConfig.logQueueBoost, sb, ")");
					entry.code = 2;
				}
			}

			synchronized (this.queue)
			{
				this.queue.add(entry);
				// Wakes take(), which waits on this same list monitor.
				this.queue.notifyAll();
			}
		}
	}

	/**
	 * Empty hook invoked just before each normal 2 s idle wait in take().
	 */
	public final void onIdle()
	{
	}

	public final void shutdown()
	{
		try
		{
			this.stopRequested = true;

			try
			{
				this.stopRequested = true;

				if (this.queue != null)
				{
					synchronized (this.queue)
					{
						this.queue.notifyAll();
					}
				}
			}
			catch (Throwable ignore)
			{
				this.client.writeLog(98222, null);
			}
		}
		catch (Throwable ex)
		{
		}
	}

	@Override
	public final void run()
	{
		int processed = 0;
		LogEntry entry = null;

		try
		{
			this.client.registerWorker("Logger");

			try
			{
				// Java priority 1 and Android nice value 19 both request the lowest scheduling
				// priority; failures to set either are ignored.
				this.setPriority(1);
			}
			catch (Throwable ignore)
			{
			}

			try
			{
				Process.setThreadPriority(19);
			}
			catch (Throwable ignore)
			{
			}

			while (true)
			{
				while (!this.finished)
				{
					if (this.stopRequested || this.client == null)
					{
						this.finished = true;
					}

					try
					{
						entry = this.take();

						if (entry != null)
						{
							this.client.writeLog(entry.code, entry.text);
							processed++;

							// After more than 1000 consecutive entries the writer yields with a 1
							// ms sleep; a null result from take() sleeps 10 ms instead.
							if (processed <= 1000)
							{
								continue;
							}

							try
							{
								Thread.sleep(0L);
								Thread.sleep(1L);
								processed = 0;
								continue;
							}
							catch (Throwable ex)
							{
							}
						}
						else
						{
							try
							{
								Thread.sleep(10L);
								processed = 0;
								continue;
							}
							catch (Throwable ex)
							{
							}
						}

						// Reached only when one of the sleeps above throws; control then falls
						// into the back-off below.
						processed = 0;
					}
					catch (Throwable logError)
					{
					}

					// something failed: back off and drop the pending entries
					if (!this.stopRequested)
					{
						AppConfig.sleepMs(20L);

						try
						{
							if (!this.queue.isEmpty())
							{
								synchronized (this.queue)
								{
									this.queue.clear();
								}
							}
						}
						catch (Throwable ignore)
						{
						}
					}
				}

				this.shutdown();
				break;
			}
		}
		catch (Throwable ex)
		{
			AppConfig.logFatal("FATALCATCH: y4f35344r");
		}
	}

	public LogWriteThread(AppConfig client)
	{
		this.queue = null;
		this.finished = false;
		this.stopRequested = false;
		this.lastOverflowLog = 0L;
		this.client = client;
		this.queue = Collections.synchronizedList(new LinkedList());
	}

	/**
	 * Waits on the list monitor: 2 s per round normally, or 200 ms when stopping or when
	 * client.fastPolling is set. Returns null in these cases: the queue is still empty after a
	 * stop, the thread finished with nothing queued, an error occurs, or the head entry has code
	 * 98222, which is removed but never written.
	 */
	public final LogEntry take()
	{
		try
		{
			if (this.queue == null)
			{
				return null;
			}

			synchronized (this.queue)
			{
				while (this.queue.isEmpty() && !this.finished)
				{
					if (!this.stopRequested && this.client != null && !this.client.fastPolling)
					{
						this.onIdle();
						this.queue.wait(2000L);
					}
					else
					{
						this.queue.wait(200L);
					}

					if (this.stopRequested && this.queue.isEmpty())
					{
						break;
					}
				}

				if (!this.queue.isEmpty())
				{
					LogEntry entry = (LogEntry)this.queue.remove(0);

					if (entry != null && entry.code == 98222)
					{
						return null;
					}

					return entry;
				}
			}
		}
		catch (Throwable ex)
		{
			if (!AppConfig.loggerFailed)
			{
				this.client.reportError(3, "LoggerGetData", ex);
			}
		}

		return null;
	}
}
