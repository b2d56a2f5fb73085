/*
 * Runs one stage of an audio pipeline (decode and play, play I/O, record preprocess, encode or
 * send) on its own thread, feeding each queued AudioData to an AudioPlayer or AudioRecorderThread.
 * Producers call addData, which appends to the synchronized packets list and wakes the consumer.
 * run loops on takeNextPacket and processPacket. takeNextPacket moves whole batches into
 * heldPackets, hands them out one at a time through droppedCount, and first applies any pending
 * reset, pending drop or overflow trimming. Other threads request trimming only through the
 * volatile resetPending, dropPending and dropKeepCount flags, which the consumer thread acts on.
 */
package app.tunnel;

import android.os.SystemClock;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The thread must be started after construction; release, called at the end of run or from
 * outside, stops the loop by setting stopped and waking the waiter.
 */
public final class EncodeQueue extends Thread
{
	/**
	 * Incremented by each constructor call to give queueId a per-process sequence number used in
	 * log lines.
	 */
	public static int		instanceCount			= 0;

	/**
	 * Producer side of the queue, wrapped by Collections.synchronizedList; its monitor is also the
	 * wait/notify object between addData and takeNextPacket.
	 */
	public List				packets					= null;
	// packets taken from the queue in one batch; the first droppedCount of them are already consumed
	public List				heldPackets				= null;
	/**
	 * Checked by the run loop, the wait loop and processPacket, so setting it from another thread
	 * ends processing within one wait timeout.
	 */
	public volatile boolean	stopped					= false;
	public AppConfig		engine					= null;
	public AudioPlayer		playerSink				= null;
	public AudioRecorderThread channelSink			= null;
	public int				queueId					= 0;
	/**
	 * One of the TYPE_ constants; chooses the sink call in processPacket and the slot in
	 * engine.queueProcessTimes.
	 */
	public int				queueType				= 0;
	/**
	 * Tracks which one-shot notification has fired: addData raises it to 3 with audioDetected, run
	 * raises it to 4 with audioProcessing, and run resets it to FALLBACK_OFF when the thread
	 * starts.
	 */
	public int				fallbackLevel			= 0;
	/**
	 * Set by scheduleReset on any thread; takeNextPacket then performs the reset on the consumer
	 * thread, and getQueueSize meanwhile reports 0.
	 */
	public volatile boolean	resetPending			= false;
	public long				lastActivityTime		= 0;
	/**
	 * Set by scheduleDrop; while true, getQueueSize reports an estimate of the size after the
	 * drop.
	 */
	public volatile boolean	dropPending				= false;
	/**
	 * Smallest positive keep count requested since the last drop, or -1 when none; dropPackets
	 * consumes and clears it.
	 */
	public volatile int		dropKeepCount			= -1;
	public long				statsPackets			= 0;
	public long				statsLengthSum			= 0;
	public long				statsTimeSum			= 0;
	public long				processStartTime		= 0;
	public long				lastProcessTime			= 0;
	/**
	 * 0 before the first processed packet, 1 after its start is logged, 2 after its timing is
	 * logged, so the first packet is always traced at event level.
	 */
	public int				processLogState			= 0;
	public boolean			firstAdd				= true;

	public boolean			sizeKnown				= false;
	/**
	 * Running estimate of payload length, seeded by the first non-empty packet and then weighted
	 * 4:1 toward the old value.
	 */
	public int				avgPacketSize			= 64;
	/**
	 * Counts consecutive hard overflows, relaxed according to how long ago the consumer last found
	 * the queue empty.
	 */
	public int				overflowStreak			= 0;
	/**
	 * Soft pressure score: it grows while the queue is above a third of queueSizeLimit, decays
	 * when below, and one packet is dropped once it passes OVERFLOW_RED_COUNT.
	 */
	public int				overflowCounter			= 0;
	/**
	 * Time the consumer last blocked on an empty queue; a recent value means the queue drained
	 * lately, which softens the overflow drops.
	 */
	public long				lastWaitStart			= 0;
	public long				lastDropTime			= 0;
	public long				lastOverflowLog			= 0;
	/**
	 * Index of the next unconsumed entry in heldPackets; every entry before it counts as consumed
	 * or dropped.
	 */
	public int				droppedCount			= 0;

	/**
	 * The five type values also index the five-slot engine.queueProcessTimes array in reportStats.
	 */
	private static final int TYPE_DECODE_PLAY = 0;
	private static final int TYPE_PLAYIO = 1;
	private static final int TYPE_PREPROCESS = 2;
	private static final int TYPE_ENCODE = 3;
	private static final int TYPE_SEND = 4;

	/**
	 * Message levels compared against engine.logLevel; a message is emitted only when its level is
	 * not above the configured level.
	 */
	private static final int PRIO_SAVE = 3;
	private static final int PRIO_EVENT = 5;
	private static final int PRIO_TRACE = 9;
	private static final int PRIO_DEBUG = 11;

	private static final int PACKET_MIN_LENGTH = 10;

	private static final int FALLBACK_OFF = 0;

	/**
	 * After any drop, overflowCounter restarts at 150, so at least 51 more pressure increments are
	 * needed before the next single-packet drop.
	 */
	private static final int OVERFLOW_RED_COUNT = 200;
	private static final int OVERFLOW_KEEP_COUNT = 150;

	private static final int PROCESS_LOG_THRESHOLD_MS = 800;
	private static final int PROCESS_LOG_SLOW_THRESHOLD_MS = 10;

	/**
	 * Time windows measured from lastWaitStart or lastDropTime that decide how aggressively
	 * checkQueueMaxSize trims.
	 */
	private static final long TIMEOUT_CLEAR_STREAK_MS = 40000;

	private static final long TIMEOUT_RELAX_STREAK_MS = 10000;

	private static final long TIMEOUT_WAIT_FAST_MS = 10;

	private static final long TIMEOUT_WAIT_MS = 100;
	private static final long TIMEOUT_NO_DROP_MS = 100;

	private static final long TIMEOUT_OVERFLOW_KEEP_MS = 20000;
	private static final long TIMEOUT_OVERFLOW_TRIGGERED_MS = 30000;
	private static final long TIMEOUT_OVERFLOW_STOP_MS = 60000;

	private static final byte ZERO_BYTE = 0;

	/**
	 * Takes its AppConfig from whichever sink is given, preferring the player; both lists are
	 * created here, so later null checks on them only matter after the constructor failed.
	 */
	public EncodeQueue(AudioPlayer player, AudioRecorderThread recorder, int playerType)
	{
		try
		{
			queueType = playerType;
			if (player != null)
			{
				playerSink = player;
				engine = playerSink.config;
			}
			else if (recorder != null)
			{
				channelSink = recorder;
				engine = channelSink.config;
			}
			else if (engine.logLevel >= PRIO_EVENT) log(PRIO_EVENT, "WARNING, invalid AudioQueue ctor call");
			packets = Collections.synchronizedList(new LinkedList());
			heldPackets = Collections.synchronizedList(new LinkedList());
			queueId = ++instanceCount;
			if (engine.logLevel >= PRIO_EVENT) log(PRIO_EVENT, "EVENT, create new audio queue " + Integer.toString(queueId));
		}
		catch (Throwable e)
		{
			AppConfig.logFatal("FATALCATCH: gh45ftttwff");
		}
	}

	/**
	 * Decides whether a packet counts as real audio for the one-shot detection notifications.
	 * Empty, non-RTP or ignored packets never count. The always-active flags force true for their
	 * own direction (play types 0 and 1, record types 2 to 4). Otherwise the packet counts only if
	 * any payload byte within length is nonzero.
	 */
	public final boolean needsProcessing(AudioData d)
	{
		if (d.length < 1) return false;
		if (d.rtp == false) return false;
		if (d.ignored) return false;
		if (engine.recordAlwaysActive && engine.playAlwaysActive) return true;
		int playType = queueType;
		if (engine.recordAlwaysActive && playType != TYPE_DECODE_PLAY && playType != TYPE_PLAYIO) return true;
		if (engine.playAlwaysActive && (playType == TYPE_DECODE_PLAY || playType == TYPE_PLAYIO)) return true;
		boolean isPlay = false;
		for (int i = 0; i < d.length; i++)
			if (d.payload[i] != ZERO_BYTE) isPlay = true;
		return isPlay;
	}

	/**
	 * Producer entry point, callable from any thread. It returns false without queuing when the
	 * estimated size exceeds twice queueSizeLimit, for example more than 200 packets with a limit
	 * of 100.
	 */
	public final boolean addData(AudioData d)
	{
		boolean added = false;
		try
		{
			if (this.packets == null) return false;
			if (engine.logLevel >= PRIO_EVENT && (firstAdd || engine.logLevel >= PRIO_DEBUG))
				log(PRIO_EVENT, "EVENT, AudioQueue add " + d.describe());
			firstAdd = false;
			int size = getQueueSize();
			if (size > engine.queueSizeLimit * 2)
			{
				// The overflow warning is throttled to at most one line every 2000 ms, so a
				// flooded queue does not flood the log.
				if (engine.logLevel >= PRIO_SAVE && (lastOverflowLog == 0 || SystemClock.elapsedRealtime() - lastOverflowLog > 2000))
				{
					lastOverflowLog = SystemClock.elapsedRealtime();
					log(PRIO_SAVE, "WARNING," + getTypeName() + " queue size overflow " + Integer.toString(engine.queueSizeLimit) + " " + Integer.toString(getQueueSize())
							+ "/" + Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
							+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/" + Integer.toString(droppedCount) + ". ignore.");
				}
				return false;
			}
			int dataLength = d.length;
			if (dataLength > 0)
			{
				if (!sizeKnown)
				{
					avgPacketSize = dataLength;
					sizeKnown = true;
				}
				else avgPacketSize = (avgPacketSize * 4 + dataLength) / 5;
			}
			// Adding and notifying under the same monitor that takeNextPacket waits on, so a
			// waiting consumer wakes at once rather than after its timeout.
			synchronized (this.packets)
			{
				this.packets.add(d);
				added = true;
				this.packets.notifyAll();
			}
			// Session states 11 to 14 are the window in which the first real audio triggers
			// audioDetected; raising fallbackLevel to 3 makes this fire once per thread start.
			if (fallbackLevel < 3 && !stopped && !engine.shuttingDown)
			{
				if (needsProcessing(d))
				{
					if (playerSink != null && playerSink.session != null && playerSink.session.state >= 11 && playerSink.session.state < 15)
					{
						fallbackLevel = 3;
						engine.audioDetected(this, "audioqueue02 " + getTypeName());
					}
					else if (channelSink != null && channelSink.session != null && channelSink.session.state >= 11 && channelSink.session.state < 15)
					{
						fallbackLevel = 3;
						engine.audioDetected(this, "audioqueue03 " + getTypeName());
					}
				}
			}
			return true;
		}
		catch (Throwable e)
		{
			engine.logException(PRIO_SAVE, "AudioQueueAddData", e);
		}
		return added;
	}

	/**
	 * Trims the queue when it grows, and returns true whenever it dropped or judged the queue
	 * overflowing, so takeNextPacket skips one round. It runs on the consumer thread before each
	 * take.
	 */
	public final boolean checkQueueMaxSize()
	{
		boolean overflowing = false;
		try
		{
			int size = getQueueSize();
			// Below a third of the limit, or while stopping, the pressure score decays instead: it
			// is cleared on an empty queue, capped at 100 and halved at 1 to 3 packets, and capped
			// at 160 and decremented below a fifth of the limit.
			if (size * 3 <= engine.queueSizeLimit || stopped || engine.shuttingDown)
			{
				if (overflowCounter > 0)
				{
					if (size < 1) overflowCounter = 0;
					else if (size < 4)
					{
						if (overflowCounter > OVERFLOW_KEEP_COUNT - 50) overflowCounter = OVERFLOW_KEEP_COUNT - 50;
						overflowCounter = overflowCounter / 2;
					}
					else if (size < engine.queueSizeLimit / 5)
					{
						if (overflowCounter > OVERFLOW_KEEP_COUNT + 10) overflowCounter = OVERFLOW_KEEP_COUNT + 10;
						overflowCounter--;
					}
					lastDropTime = SystemClock.elapsedRealtime();
				}
				return false;
			}
			// The score grows by 1 per call above a third of the limit and by 3 above half, so
			// with limit 100 and 60 queued it goes up 3 per take.
			overflowCounter++;
			if (size * 2 > engine.queueSizeLimit) overflowCounter = overflowCounter + 2;
			int dropCount;
			// Hard overflow means more than queueSizeLimit packets.
			if (size * 2 > engine.queueSizeLimit && size > engine.queueSizeLimit)
			{
				overflowing = true;
				// A recent wait on an empty queue means the overflow is a burst: under 10 s the
				// streak restarts, under 30 s it is capped at 3 and reduced, and under 60 s it is
				// reduced.
				if (overflowStreak > 0 && lastWaitStart != 0)
				{
					if (SystemClock.elapsedRealtime() - lastWaitStart < TIMEOUT_RELAX_STREAK_MS) overflowStreak = 0;
					else if (SystemClock.elapsedRealtime() - lastWaitStart < TIMEOUT_OVERFLOW_TRIGGERED_MS)
					{
						if (overflowStreak > 3) overflowStreak = 3;
						overflowStreak--;
					}
					else if (SystemClock.elapsedRealtime() - lastWaitStart < TIMEOUT_OVERFLOW_STOP_MS)
					{
						overflowStreak--;
					}
				}
				overflowStreak++;
				overflowCounter = OVERFLOW_KEEP_COUNT;
				lastDropTime = SystemClock.elapsedRealtime();
				// The drop size is chosen by case. Sessions below state 12, or record stages
				// feeding a low-latency player, keep only 4 packets. Repeated overflows with no
				// empty-queue wait for 40 s drop two thirds, and for 20 s drop half. Otherwise a
				// third is dropped: size 150 gives 50, leaving 100.
				if (channelSink != null
						&& channelSink.session != null && channelSink.session.state < 12 || playerSink != null &&
						playerSink.session != null && playerSink.session.state < 12) dropCount = size - 4;
				else if ((queueType == TYPE_PREPROCESS || queueType == TYPE_ENCODE || queueType == TYPE_SEND) &&
						channelSink != null && channelSink.session != null && channelSink.session.player != null
						&& channelSink.session.player.lowLatency) dropCount = size - 4;
				else if (overflowStreak > 2 && (lastWaitStart == 0 || SystemClock.elapsedRealtime() - lastWaitStart > TIMEOUT_CLEAR_STREAK_MS))
					dropCount = size * 2 / 3;
				else if (overflowStreak > 1 && (lastWaitStart == 0 || SystemClock.elapsedRealtime() - lastWaitStart > TIMEOUT_OVERFLOW_KEEP_MS))
					dropCount = size / 2;
				else dropCount = size / 3;
			}
			else if (overflowCounter > OVERFLOW_RED_COUNT && (lastWaitStart == 0 ||
					SystemClock.elapsedRealtime() - lastWaitStart > TIMEOUT_OVERFLOW_KEEP_MS) && (lastDropTime == 0 ||
					SystemClock.elapsedRealtime() - lastDropTime > TIMEOUT_NO_DROP_MS))
			{
				if (engine.logLevel >= PRIO_EVENT)
					log(PRIO_EVENT, "EVENT," + getTypeName() + " dropp one packet on queue size " + Integer.toString(getQueueSize()) + "/" +
							Integer.toString(getPacketCount()) + "/" + Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
							+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/"
							+ Integer.toString(droppedCount) + " (" + Integer.toString(getPacketSize()) + "). dropp one packet on subshigh " +
							Integer.toString(overflowCounter));
				// The single drop prefers an unconsumed held packet, skipped by advancing
				// droppedCount, over removing the head of packets.
				if (this.heldPackets.size() > droppedCount) droppedCount++;
				else
				{
					synchronized (this.packets)
					{
						if (!this.packets.isEmpty()) this.packets.remove(0);
					}
				}
				overflowCounter = OVERFLOW_KEEP_COUNT;
				lastDropTime = SystemClock.elapsedRealtime();
				return true;
			}
			else return false;
			// Only the hard-overflow branch reaches here; drops under 3 packets are only logged,
			// yet still reported as overflow.
			if (dropCount >= 3)
			{
				if (engine.logLevel >= PRIO_SAVE)
					log(PRIO_SAVE, "WARNING," + getTypeName() + " queue size overflow " + Integer.toString(size) + "/" +
							Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
							+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/"
							+ Integer.toString(droppedCount) + " (" + Integer.toString(getPacketSize()) + "). dropp "
							+ Integer.toString(dropCount) + " packets");
				int newSize = size - dropCount;
				dropPackets(newSize, 2);
				// If dropPackets left more than 4 packets beyond the target, the whole queue is
				// cleared instead.
				if (getQueueSize() > newSize + 4)
				{
					if (engine.logLevel >= PRIO_SAVE)
						log(PRIO_SAVE, "WARNING," + getTypeName() + " queue remove failed (" + Integer.toString(this.packets.size()) + "/"
												+ Integer.toString(newSize) + ")");
					reset(2);
				}
				return true;
			}
			if (engine.logLevel >= PRIO_EVENT)
				log(PRIO_EVENT, "EVENT," + getTypeName() + " queue size overflow " + Integer.toString(size) + "/" +
						Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
						+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/"
						+ Integer.toString(droppedCount) + " (" + Integer.toString(getPacketSize()) + "). dropp "
						+ Integer.toString(dropCount) + " packets");
			return true;
		}
		catch (Throwable e)
		{
			// An exception during a hard overflow clears the queue with reset(5) so the backlog
			// cannot keep growing; other failures are only logged.
			if (!overflowing)
			{
				engine.logException(PRIO_SAVE, "AudioQueueCheckQueueMaxSize", e);
				return false;
			}
			try
			{
				engine.logException(PRIO_SAVE, "AudioQueueAddDataOverflow", e);
				reset(5);
				return true;
			}
			catch (Throwable ee)
			{
				engine.logException(PRIO_SAVE, "AudioQueueCheckQueueMaxSize", ee);
			}
		}
		return false;
	}

	/**
	 * Consumer-side take, run on the queue thread. It returns null whenever it performed a reset
	 * or drop, timed out, or was stopped, and run simply loops again.
	 */
	public final AudioData takeNextPacket()
	{
		try
		{
			if (this.packets == null || this.heldPackets == null) return null;
			// Pending reset and drop requests are applied here so that all removal happens on the
			// consumer thread, between packets.
			if (resetPending == true)
			{
				resetPending = false;
				dropPending = false;
				reset(1);
				lastActivityTime = SystemClock.elapsedRealtime();
				return null;
			}
			if (checkQueueMaxSize())
			{
				lastActivityTime = SystemClock.elapsedRealtime();
				return null;
			}
			if (dropPending == true)
			{
				dropPending = false;
				// A scheduled drop with no keep count is skipped when 4 or fewer packets are
				// queued.
				if (dropKeepCount > 0 || getPacketCount() > 4) dropPackets(-1, 1);
				lastActivityTime = SystemClock.elapsedRealtime();
				return null;
			}
			// Serves the current batch first; each call advances droppedCount by one.
			if (!this.heldPackets.isEmpty() && this.heldPackets.size() > droppedCount)
				return (AudioData)this.heldPackets.get(droppedCount++);
			// The batch is used up, so it is emptied before the next one is taken.
			if (!this.heldPackets.isEmpty()) this.heldPackets.clear();
			synchronized (this.packets)
			{
				// Waits in 100 ms slices (10 ms while shutting down) because scheduleReset and
				// scheduleDrop set their flags without notifying; each slice rechecks them.
				while (this.packets != null && this.packets.isEmpty() && stopped == false && resetPending == false && dropPending == false)
				{
					lastWaitStart = SystemClock.elapsedRealtime();
					if (engine.shuttingDown) this.packets.wait(TIMEOUT_WAIT_FAST_MS);
					else this.packets.wait(TIMEOUT_WAIT_MS);
				}
				if (this.packets == null || this.packets.isEmpty() || stopped || resetPending) return null;
				// A single packet is returned directly without going through heldPackets.
				if (this.packets.size() == 1)
				{
					return (AudioData)this.packets.remove(0);
				}
				// The whole backlog becomes the new batch; droppedCount is set to 1 because entry
				// 0 is returned below.
				droppedCount = 1;
				this.heldPackets.addAll(this.packets);
				this.packets.clear();
			}
			if (stopped || resetPending) return null;
			return (AudioData)this.heldPackets.get(0);
		}
		catch (Throwable e)
		{
			if (engine.shuttingDown == false) engine.logException(PRIO_SAVE, "AudioQueueGetData", e);
		}
		return null;
	}

	/**
	 * Hands one packet to the sink call for queueType and returns the sink's result for decode;
	 * other types return true, and a missing sink returns false. Timing and stats are recorded
	 * only when logLevel is at least PRIO_EVENT.
	 */
	public final boolean processPacket(AudioData d)
	{
		try
		{
			if (stopped == true) return false;
			processStartTime = SystemClock.elapsedRealtime();
			boolean result = true;
			if (engine.logLevel >= PRIO_EVENT && (processLogState < 1 || engine.logLevel >= PRIO_DEBUG))
				log(PRIO_EVENT, "EVENT, AudioQueue process " + d.describe());
			if (processLogState < 1) processLogState = 1;
			switch (queueType)
			{
				case TYPE_DECODE_PLAY:
					if (playerSink == null) return false;
					result = playerSink.decode(d.payload, d.length, d.marked, d.rtp,
							d.address, d.port, d.ignored, d.isEncrypted);
					break;
				case TYPE_PLAYIO:
					if (playerSink == null) return false;
					playerSink.play(d.payload, d.length, d.port);
					break;
				case TYPE_PREPROCESS:
					if (channelSink == null) return false;
					channelSink.preprocess(d.payload, d.length);
					break;
				case TYPE_ENCODE:
					if (channelSink == null) return false;
					channelSink.encode(d.payload, d.length);
					break;
				case TYPE_SEND:
					if (channelSink == null) return false;
					channelSink.send(d.payload, d.length);
					break;
				default:
					log(PRIO_SAVE, "WARNING, invalid audioqueue type " + Integer.toString(queueType));
			}
			if (engine.logLevel >= PRIO_EVENT)
			{
				lastProcessTime = SystemClock.elapsedRealtime() - processStartTime;
				if (engine.logLevel >= PRIO_SAVE && lastProcessTime > PROCESS_LOG_THRESHOLD_MS)
					log(PRIO_SAVE, "WARNING, AudioQueue process took " + Long.toString(lastProcessTime) + " msec for " + d.describe());
				else if (engine.logLevel >= PRIO_EVENT && (processLogState < 2 || lastProcessTime > PROCESS_LOG_SLOW_THRESHOLD_MS && engine.logLevel >= PRIO_DEBUG))
					log(PRIO_SAVE, "EVENT, AudioQueue process took " + Long.toString(lastProcessTime) + " msec for " + d.describe());
				if (processLogState < 2) processLogState = 2;
				// Packets shorter than 10 bytes are left out of the averages that reportStats and
				// getPacketSize use.
				if (d.length >= PACKET_MIN_LENGTH)
				{
					statsLengthSum = statsLengthSum + d.length;
					statsPackets++;
					statsTimeSum = statsTimeSum + lastProcessTime;
				}
			}
			return result;
		}
		catch (Throwable e)
		{
			engine.logException(PRIO_SAVE, "AudioQueueProcess", e);
		}
		return false;
	}

	/**
	 * Only flags the drop for the consumer thread. Several requests merge into one, keeping the
	 * smallest positive keep count: keep 20 then keep 8 leaves 8, and a later keep 12 leaves 8.
	 */
	public final void scheduleDrop(int keepCount, int dropPrio)
	{
		if (engine.logLevel >= PRIO_TRACE)
			log(PRIO_TRACE, "EVENT, audio queue dropp scheduled from: " + Integer.toString(dropPrio) + " keep: " + Integer.toString(keepCount));
		if (keepCount > 0 && (this.dropKeepCount < 1 || keepCount < this.dropKeepCount)) this.dropKeepCount = keepCount;
		dropPending = true;
	}

	/**
	 * Drops buffered packets down to keepCount, else down to the scheduled dropKeepCount, else
	 * half of more than 4, else just one. Unconsumed held packets go first. Example: 3 held left
	 * and 7 in packets with keepCount 4 give dropCount 6; the held 3 are skipped, and the
	 * remaining 3 fail the condition below, so only 3 are dropped.
	 */
	public final void dropPackets(int keepCount, int dropPrio)
	{
		try
		{
			dropPending = false;
			int count = getPacketCount();
			if (engine.logLevel >= PRIO_TRACE)
				log(PRIO_TRACE, "EVENT, audio queue dropp from: " + Integer.toString(dropPrio) + " keep: "
						+ Integer.toString(keepCount) + "/" + Integer.toString(this.dropKeepCount) + " count: " + Integer.toString(count) + "/" +
						Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
						+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/"
						+ Integer.toString(droppedCount));
			int dropped = 0;
			if (count > 0)
			{
				lastActivityTime = SystemClock.elapsedRealtime();
				int dropCount = 1;
				if (keepCount > 0) dropCount = count - keepCount;
				else if (this.dropKeepCount > 0) dropCount = count - this.dropKeepCount;
				else if (count > 4) dropCount = count / 2;
				if (dropCount < 0) dropCount = 0;
				this.dropKeepCount = -1;
				// The number of held packets still unconsumed bounds how many can be skipped by
				// advancing droppedCount.
				int newDropped = this.heldPackets.size() - droppedCount;
				if (dropCount <= newDropped) newDropped = dropCount;
				droppedCount = droppedCount + newDropped;
				dropCount = dropCount - newDropped;
				dropped = newDropped;
				// Removal from packets happens only when the remainder is worth it: 2 only if no
				// held packet was dropped, and 3 only if at most 2 were.
				if (dropCount >= 2 && (dropCount >= 3 || newDropped <= 0) && (dropCount >= 4 || newDropped <= 2))
				{
					if (this.packets.isEmpty() == false)
					{
						synchronized (this.packets)
						{
							int packetSize = this.packets.size();
							// The remainder is capped at half of packets, so this step never
							// empties the producer list.
							if (dropCount >= packetSize) dropCount = packetSize / 2;
							for (int i = 0; i < dropCount; i++) this.packets.remove(0);
							dropped = dropped + dropCount;
						}
					}
				}
				lastActivityTime = SystemClock.elapsedRealtime();
			}
			dropPending = false;
			if (engine.logLevel >= PRIO_TRACE)
				log(PRIO_TRACE, "EVENT, audio queue dropped: " + Integer.toString(dropped) + " from: " + Integer.toString(dropPrio) + " keep: " + Integer.toString(keepCount) + " count: " + Integer.toString(getPacketCount()) + "/" +
						Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
						+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/"
						+ Integer.toString(droppedCount));
		}
		catch (Throwable e)
		{
			engine.logException(PRIO_SAVE, "AudioQueueDroppIntern", e);
		}
	}

	/**
	 * Only flags the reset; takeNextPacket performs it on the consumer thread within one wait
	 * slice.
	 */
	public final void scheduleReset(int pri)
	{
		try
		{
			if (engine.logLevel >= PRIO_TRACE)
				log(PRIO_TRACE, "EVENT, audio queue reset scheduled from: " + Integer.toString(pri));
			resetPending = true;
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Clears both lists and all pending drop state immediately on the calling thread.
	 */
	public final void reset(int pri)
	{
		try
		{
			if (engine.logLevel >= PRIO_TRACE)
				log(PRIO_TRACE, "EVENT, audio queue reset from: " + Integer.toString(pri) + " count: " + Integer.toString(getPacketCount()) + "/" +
						Integer.toString(this.packets == null ? -1 : this.packets.size()) + "/"
						+ Integer.toString(this.heldPackets == null ? -1 : this.heldPackets.size()) + "/"
						+ Integer.toString(droppedCount));
			resetPending = false;
			dropPending = false;
			lastActivityTime = SystemClock.elapsedRealtime();
			dropKeepCount = -1;
			// Raising droppedCount first makes getPacketCount on other threads count no held
			// packets while the lists are being cleared.
			droppedCount = droppedCount + 9000;
			if (this.heldPackets.isEmpty() == false) this.heldPackets.clear();
			if (this.packets.isEmpty() == false)
			{
				synchronized (packets)
				{
					this.packets.clear();
				}
			}
			if (this.heldPackets.isEmpty() == false) this.heldPackets.clear();
			droppedCount = 0;
			dropKeepCount = -1;
			lastActivityTime = SystemClock.elapsedRealtime();
			resetPending = false;
			dropPending = false;
		}
		catch (Throwable e)
		{
			engine.logException(PRIO_SAVE, "AudioQueueReset", e);
		}
	}

	/**
	 * Publishes this queue's average processing time in ms into the shared
	 * engine.queueProcessTimes slot for its type (-1 means no data yet), then starts a fresh
	 * averaging window.
	 */
	public final void reportStats()
	{
		try
		{
			if (engine.logLevel >= PRIO_EVENT && statsPackets > 0)
			{
				if (engine.queueProcessTimes == null)
				{
					engine.queueProcessTimes = new int[5];
					for (int i = 0; i < 5; i++)
						engine.queueProcessTimes[i] = -1;
				}
				engine.queueProcessTimes[queueType] = (int)(statsTimeSum / statsPackets);
				if (engine.logLevel >= PRIO_EVENT)
					log(PRIO_EVENT, "EVENT, audio queue stats avglength: " + Long.toString(statsLengthSum / statsPackets) + " avgtime: " + Long.toString(statsTimeSum / statsPackets) + " allpackets: " + Long.toString(statsPackets));
				statsPackets = 0;
				statsLengthSum = 0;
				statsTimeSum = 0;
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Consumer loop: take, optionally signal first audio, process; it ends when stopped is set and
	 * then calls release.
	 */
	@Override
	public final void run()
	{
		try
		{
			engine.setThreadName("AudioQueue_" + getTypeName());
			if (engine.logLevel >= PRIO_EVENT)
				log(PRIO_EVENT, "EVENT, start audio queue");
			fallbackLevel = FALLBACK_OFF;
			while (stopped == false)
			{
				// step reported in the log when this iteration fails
				int step = 3;
				try
				{
					AudioData d = takeNextPacket();
					// A null take already waited or did trimming work, so the loop does not spin
					// idle.
					if (d == null) continue;
					step = 18;
					if (stopped) break;
					// Mirrors the check in addData, but fires audioProcessing once the packet is
					// actually handed to the sink; level 4 stops it repeating.
					if (fallbackLevel < 4 && needsProcessing(d))
					{
						if (playerSink != null && playerSink.session != null && playerSink.session.state >= 11 && playerSink.session.state < 15)
						{
							step = 104;
							fallbackLevel = 4;
							engine.audioProcessing("audioqueue2 " + getTypeName());
						}
						else if (channelSink != null && channelSink.session != null && channelSink.session.state >= 11 && channelSink.session.state < 15)
						{
							step = 104;
							fallbackLevel = 4;
							engine.audioProcessing("audioqueue3 " + getTypeName());
						}
					}
					step = 19;
					processPacket(d);
					continue;
				}
				catch (Throwable e)
				{
					engine.logException(PRIO_SAVE, "AudioQueuethread " + Integer.toString(step), e);
				}
				// After an exception the loop pauses 20 ms before retrying, so a repeating failure
				// does not spin.
				if (stopped == false)
					AppConfig.sleep(20L);
			}
			if (engine.shuttingDown == false && engine.logLevel >= PRIO_EVENT)
				log(PRIO_EVENT, "EVENT, stop audio queue " + Integer.toString(this.queueId));
			release();
		}
		catch (Throwable e)
		{
			AppConfig.logFatal("FATALCATCH: gh45fff");
		}
		return;
	}

	/**
	 * Filters by engine.logLevel and appends the queue type, packet count and estimated packet
	 * size. At event level or above, the message goes through the owning sink's logger; otherwise
	 * it goes to engine.putLog.
	 */
	public final void log(int level, String message)
	{
		if (engine == null) return;
		if (level > 1 && level > engine.logLevel) return;
		// Level 0 and 1 messages at log levels up to PRIO_EVENT are passed to putLog without the
		// queue suffix.
		if (level >= 2 || engine.logLevel > PRIO_EVENT)
		{
			if (engine.logLevel >= PRIO_EVENT)
			{
				if (playerSink != null)
				{
					playerSink.log(level, message + " [audioqueue " + getTypeName() + " packetcount: " + Integer.toString(getPacketCount()) + " packetsize: " + Integer.toString(getPacketSize()) + "]");
					return;
				}
				if (channelSink != null)
				{
					channelSink.log(level, message + " [audioqueue " + getTypeName() + " packetcount: " + Integer.toString(getPacketCount()) + " packetsize: " + Integer.toString(getPacketSize()) + "]");
					return;
				}
			}
			message = message + " [audioqueue " + getTypeName() + " packetcount: " + Integer.toString(getPacketCount()) + " packetsize: " + Integer.toString(getPacketSize()) + "]";
		}
		engine.putLog(level, message, false);
	}

	/**
	 * True only within 100 ms after the last reset, drop or overflow handling; a negative
	 * difference counts as not active.
	 */
	public final boolean isRecentlyActive()
	{
		if (lastActivityTime == 0) return false;
		if (SystemClock.elapsedRealtime() - lastActivityTime < 100 &&
				SystemClock.elapsedRealtime() - lastActivityTime >= 0) return true;
		return false;
	}

	public static String typeName(int queueType)
	{
		switch (queueType)
		{
			case TYPE_DECODE_PLAY:
				return "PlayDecode";
			case TYPE_PLAYIO:
				return "PlayIO";
			case TYPE_PREPROCESS:
				return "RecPreprocess";
			case TYPE_ENCODE:
				return "RecEncode";
			case TYPE_SEND:
				return "RecSend";
			default:
				return "Unknown";
		}
	}

	public final String getTypeName()
	{
		return typeName(queueType);
	}

	/**
	 * Estimated backlog that the overflow logic works with: 0 while a reset is pending, and a
	 * guess at the size left after a pending drop.
	 */
	public final int getQueueSize()
	{
		if (resetPending == true) return 0;
		int r = getPacketCount();
		// Example: 10 packets with a drop pending report 9 / 2 = 4, and 5 packets report 3.
		if (dropPending && r > 0)
		{
			if (--r > 4) r = r / 2;
			else r--;
		}
		return r;
	}

	/**
	 * Counts the producer list plus the unconsumed tail of heldPackets.
	 */
	public final int getPacketCount()
	{
		int r = 0;
		try
		{
			if (packets != null && packets.isEmpty() == false) r = r + packets.size();
			if (heldPackets != null && heldPackets.size() > droppedCount)
				r = r + (heldPackets.size() - droppedCount);
		}
		catch (Throwable e)
		{
			// If counting fails, 1 is returned so callers still see a non-empty queue.
			r = 1;
		}
		return r;
	}

	/**
	 * Averages the processed-packet mean length with avgPacketSize, e.g. 160 and 120 give 140,
	 * falling back to avgPacketSize and then to 64.
	 */
	public final int getPacketSize()
	{
		try
		{
			int ret = 0;
			if (statsPackets > 0) ret = (int)(statsLengthSum / statsPackets + avgPacketSize) / 2;
			if (ret < 1) ret = avgPacketSize;
			if (ret < 1) ret = 64;
			return ret;
		}
		catch (Throwable e)
		{
		}
		return avgPacketSize;
	}

	/**
	 * Rough byte estimate, e.g. 30 queued packets at 140 bytes give 4200.
	 */
	public final int getBufferedBytes()
	{
		int queueCount = getQueueSize();
		int packetSize = getPacketSize();
		int r = queueCount * packetSize;
		return r;
	}

	/**
	 * Safe to call more than once: stats are reported only on the first call, and notifyAll wakes
	 * a consumer blocked in takeNextPacket so it sees stopped.
	 */
	public final void release()
	{
		try
		{
			if (stopped == false) reportStats();
			stopped = true;
			if (packets != null)
			{
				synchronized (packets)
				{
					packets.clear();
					packets.notifyAll();
				}
			}
		}
		catch (Throwable e)
		{
			return;
		}
	}
}
