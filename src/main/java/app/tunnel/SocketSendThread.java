/*
 * Outgoing packet sender for one Codec connection. run() waits on sendQueue, moves the whole
 * backlog into sendBatch while holding the lock, then sends each SendItem through sendPacket
 * outside the lock, so writers to the queue are blocked only for the copy. Between batches it
 * adjusts thread priority to the call state and logs delays through the client. wakeSender sets
 * stopRequested and notifies the list. The loop then keeps sending while items remain and exits
 * once the queue is empty or after 1000 passes with the stop pending.
 */
package app.tunnel;

import android.os.SystemClock;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SocketSendThread extends java.lang.Thread
{
	public List sendQueue;
	public List sendBatch;
	public boolean paused;
	public Codec connection;
	public volatile boolean stopRequested;
	public AppConfig client;
	public long sendStartTime;
	public long lastItemTime;

	/**
	 * Clears the pending queue and the current batch, logging which one held data; run() calls it
	 * after a failure so it resumes with nothing queued.
	 */
	public final void resetQueues()
	{
		try
		{
			this.lastItemTime = 0L;

			if (!this.sendQueue.isEmpty())
			{
				this.client.log(5, "EVENT, socksender reset a", false);

				synchronized (this.sendQueue)
				{
					this.sendQueue.clear();
				}
			}

			if (!this.sendBatch.isEmpty())
			{
				this.client.log(5, "EVENT, socksender reset b", false);
				this.sendBatch.clear();
			}

			this.lastItemTime = 0L;
		}
		catch (Throwable ex)
		{
			this.client.reportError(3, "SockSenderReset", ex);
		}
	}

	/**
	 * Sends through the connection's channel to its remote and returns the codec's result. When
	 * traceLevel exceeds 3 and the send took over 900 ms, it stamps lastDelayTime and logs the
	 * time in whole seconds (1500 ms shows as 1 sec), unless warnings are muted.
	 */
	public final boolean sendPacket(int type, byte[] buffer, int length)
	{
		boolean success = false;
		this.sendStartTime = SystemClock.elapsedRealtime();
		Codec codec = this.connection;
		success = codec.sendData(codec.getChannel(), this.connection.getRemote(), buffer, length, type);
		long sendDuration = 0L;

		if (this.client.traceLevel > 3)
		{
			sendDuration = SystemClock.elapsedRealtime() - this.sendStartTime;

			if (sendDuration > 900L && !this.client.sendWarningsMuted)
			{
				this.client.lastDelayTime = SystemClock.elapsedRealtime();
				StringBuilder sb = new StringBuilder("WARNING, sock sender send took ");
				sb.append(Long.toString((SystemClock.elapsedRealtime() - this.sendStartTime) / 1000L));
				sb.append(" sec for ");
				sb.append(Integer.toString(length));
				sb.append(" bytes");
				String msg = sb.toString();
				this.client.log(4, msg, false);
			}
		}

		this.sendStartTime = SystemClock.elapsedRealtime();
		return success;
	}

	@Override
	public final void run()
	{
		// sleptMs counts passes made after a stop request; mode holds the last priority chosen (1
		// in call, 3 incoming, 2 idle) so each change calls a setter only once; step records
		// progress for the error report.
		int sleptMs = 0;
		int mode = 0;
		int step = 1;

		try
		{
			AppConfig.registerThread("socksender");
			this.setName("socksender");
			this.lastItemTime = 0L;

			while (true)
			{
				stopSending:
				{
					if (this.paused)
					{
						break stopSending;
					}

					try
					{
						if (this.stopRequested)
						{
							sleptMs++;

							// After more than 1000 such passes the thread exits even if items
							// remain.
							if (sleptMs > 1000)
							{
								this.paused = true;
								break stopSending;
							}

							if (this.sendQueue.isEmpty())
							{
								break stopSending;
							}
						}

						// switch the thread priority when the call state changes
						step = 2;

						if (mode != 1 && this.client.isInCall() && !this.client.isCallIncoming())
						{
							mode = 1;
							this.client.setHighPriority("tss1");
						}
						else if (mode != 3 && this.client.isCallIncoming())
						{
							mode = 3;
							this.client.setMediumPriority("tss2");
						}
						else if (mode != 2 && !this.client.isInCall() && !this.client.isCallIncoming())
						{
							mode = 2;
							this.client.setLowPriority("tss3");
						}

						step = 2;

						if (!this.paused)
						{
							long syncStart2 = 0L;

							synchronized (this.sendQueue)
							{
								step = 6;

								// Waits 60 ms per round with fastPolling, else 2 s, clearing
								// lastItemTime while idle; a stop or a null client ends the wait.
								while (this.sendQueue.isEmpty())
								{
									this.lastItemTime = 0L;

									if (this.stopRequested || this.client == null)
									{
										break;
									}

									if (this.client.fastPolling)
									{
										this.sendQueue.wait(60L);
									}
									else
									{
										this.sendQueue.wait(2000L);
									}
								}

								// Still empty: without a stop the outer loop starts over; with
								// one, the thread exits through wakeSender.
								if (this.sendQueue.isEmpty())
								{
									if (!this.stopRequested && this.client != null)
									{
										step = 6;
										continue;
									}

									break stopSending;
								}

								step = 2501;
								syncStart2 = SystemClock.elapsedRealtime();
								this.sendBatch.clear();
								this.sendBatch.addAll(this.sendQueue);
								step = 2502;
								this.sendQueue.clear();
							}

							step = 2502;
							long syncStop2 = SystemClock.elapsedRealtime();

							// Measures copying and clearing the queue plus leaving the lock; over
							// 400 ms stamps lastDelayTime.
							if (syncStop2 - syncStart2 > 400L)
							{
								this.client.lastDelayTime = SystemClock.elapsedRealtime();

								if (this.client.logLevel >= 5)
								{
									long delta = SystemClock.elapsedRealtime() - syncStart2;
									StringBuilder sb = new StringBuilder("WARNING,delayed oop socksender synchronized list get2 ");
									sb.append(Long.toString(delta));
									String msg = sb.toString();
									this.client.log(5, msg, false);
								}
							}

							int size = this.sendBatch.size();
							boolean dropRtp = false;

							for (int i = 0; i < size; i++)
							{
								step = 8;
								SendItem item = (SendItem)this.sendBatch.get(i);

								if (item != null)
								{
									step = 8001;

									if (item.type != 98222)
									{
										// a long backlog means stale items: stop sending rtp for this batch
										if (!dropRtp && size > 15)
										{
											step = 8002;

											// Triggered only in batches of more than 15 items by
											// an item queued over 2 s ago; from then on type-5
											// items are skipped for the rest of the batch.
											// Example: 20 items with the third 2.5 s old, so
											// type-5 items from the third onward are not sent.
											if (SystemClock.elapsedRealtime() - item.queuedAt > 2000L)
											{
												step = 8019;
												this.client.lastDelayTime = SystemClock.elapsedRealtime();

												if (this.client.logLevel >= 5)
												{
													long delta = SystemClock.elapsedRealtime() - item.queuedAt;
													StringBuilder sb = new StringBuilder("WARNING,delayed oop for socksender ");
													sb.append("buff item r ");
													sb.append(Long.toString(delta));
													sb.append(" ");
													sb.append(Integer.toString(size));
													sb.append(". drop all rtp");
													String msg = sb.toString();
													this.client.log(5, msg, false);
												}

												dropRtp = true;
											}
										}
										else
										{
											step = 8002;
										}

										// Tracks when the item currently being handled was queued.
										this.lastItemTime = item.queuedAt;

										if (!dropRtp || item.type != 5)
										{
											sendPacket(item.type, item.data, item.length);
										}

										item.length = 0;

										// Counts the item's whole wait including its own send, so
										// a slow send alone can trigger this.
										if (SystemClock.elapsedRealtime() - item.queuedAt > 900L)
										{
											step = 8011;
											this.client.lastDelayTime = SystemClock.elapsedRealtime();

											if (this.client.logLevel >= 5)
											{
												StringBuilder sb = new StringBuilder();
												sb.append("WARNING,delayed oop for socksender buff item a ");
												long delta = SystemClock.elapsedRealtime() - item.queuedAt;
												sb.append(Long.toString(delta));
												sb.append(" ");
												sb.append(Integer.toString(size));
												String msg = sb.toString();
												this.client.log(5, msg, false);
											}
										}

										continue;
									}
								}

								// Reached for null items and for type-98222 items; neither is
								// sent, and both log the null warning.
								step = 9;

								if (this.client.logLevel >= 4 && !this.stopRequested)
								{
									this.client.log(4, "WARNING, socksender buff null", false);
								}
							}

							step = 8018;
							this.sendBatch.clear();
							step = 16;
							continue;
						}
					}
					catch (Throwable ex3)
					{
						// The report names the last step reached; both lists are then emptied,
						// discarding the failed batch and anything queued, and the loop restarts.
						this.client.reportError(3, "tsocksenderthread " + Integer.toString(step), ex3);

						if (!this.stopRequested)
						{
							AppConfig.sleepMs(20L);
						}

						this.resetQueues();

						try
						{
							this.sendBatch.clear();
						}
						catch (Throwable ex4)
						{
						}

						continue;
					}
				}

				this.wakeSender();
				return;
			}
		}
		catch (Throwable ex6)
		{
			AppConfig.logFatal("FATALCATCH: jhf5fdssd56gf");
		}
	}

	/**
	 * The connection and its client must be non-null, since both are dereferenced here.
	 */
	public SocketSendThread(Codec connection)
	{
		this.sendQueue = null;
		this.sendBatch = null;
		this.stopRequested = false;
		this.paused = false;
		this.client = null;
		this.connection = null;
		this.sendStartTime = 0L;
		this.lastItemTime = 0L;
		this.connection = connection;
		this.client = connection.client;
		Account acct = this.client.account;
		TunnelServer server = this.client.tunnelServer;
		this.sendQueue = Collections.synchronizedList(new LinkedList());
		this.sendBatch = Collections.synchronizedList(new LinkedList());
	}

	/**
	 * Besides waking a waiting run(), this sets stopRequested, so calling it also asks the thread
	 * to finish; no notify is sent while paused.
	 */
	public final void wakeSender()
	{
		try
		{
			this.stopRequested = true;

			if (this.sendQueue == null || this.paused)
			{
				return;
			}

			synchronized (this.sendQueue)
			{
				this.sendQueue.notifyAll();
			}
		}
		catch (Throwable ex)
		{
		}
	}
}
