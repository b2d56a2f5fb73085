/*
 * Background log writer that drains a shared queue of ResultHolder entries and writes their text
 * to the log file. Other threads call enqueue, which caps the queue by entry code and wakes run,
 * which blocks in takeNext until an entry arrives or a shutdown is flagged. Between entries, run
 * also answers the static upload, view, email and exit flags by closing the log file and messaging
 * the upload thread or the log viewer. shutdown sets shutdownRequested; the next loop pass sets
 * stopped, and the pass after that calls shutdown again and ends the thread.
 */
package app.log;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lanmelio.mizudroid.app.LogViewer;
import com.lanmelio.mizudroid.app.PhoneService;
import app.tunnel.AppConfig;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class LogQueueThread extends Thread {
	private static final int MAX_QUEUE_SIZE = 1000;
	/**
	 * After this many entries written back to back, the loop pauses for about a millisecond.
	 */
	private static final int IDLE_POLL_EVERY = 1000;
	/**
	 * At most one overflow warning is queued per minute.
	 */
	private static final long OVERFLOW_LOG_COOLDOWN_MS = 60_000;

	public AppCore logger;

	public List logQueue = null;
	public List pendingMessages = null;

	/**
	 * Two-step stop: shutdownRequested is set from outside, then run turns it into stopped so the
	 * loop makes one more pass before it exits.
	 */
	public volatile boolean shutdownRequested = false;
	public volatile boolean stopped = false;

	public long lastOverflowTime = 0;

	public LogQueueThread(AppCore appcore) {
		this.logger = appcore;
		logQueue = Collections.synchronizedList(new LinkedList());
		pendingMessages = Collections.synchronizedList(new LinkedList());
	}

	/**
	 * Flags set by other code to request a log action; run reads them on each pass and clears them
	 * once the request is handled.
	 */
	public static volatile boolean uploadRequested = false;
	public static volatile boolean viewRequested = false;
	public static volatile boolean emailRequested = false;
	public static volatile boolean exitRequested = false;

	@Override
	public void run() {
		try {
			// Lowest thread priority so logging yields to the rest of the app; a failure to set it
			// is ignored.
			setPriority(1);
		} catch (Throwable t) {
		}

		int loopCounter = 0;
		while (true) {
			try {
				if (stopped) {
					shutdown();
					return;
				}

				if (shutdownRequested) {
					stopped = true;
				}
			} catch (Throwable t) {
				break;
			}

			try {
				// Blocks until an entry is queued or a shutdown flag wakes it; a null result means
				// nothing was waiting.
				ResultHolder holder = takeNext();

				if (uploadRequested || viewRequested || exitRequested || emailRequested) {
					if (PhoneService.instance != null) {
						if (PhoneService.instance.audioEngine == null) {
							// No upload thread exists yet: one is started and the flags stay set,
							// so the request is handled on a later pass once audioEngine is set.
							PhoneService.instance.audioEngine = new FtpUploadThread(PhoneService.instance, false, 1);
							PhoneService.instance.audioEngine.start();
							if (PhoneService.instance.audioEngine != null && FtpUploadThread.running) {
							}
						} else {
							// The log file is closed before the request is handled so the file is
							// complete on disk.
							AppCore.getAppCore().closeLogFile();

							String calledfrom = "ACTION_UploadLog";
							if (viewRequested) {
								calledfrom = "ACTION_ViewLog";
							}
							if (emailRequested) {
								calledfrom = "ACTION_SendEmail";
							}
							// The checks run in this order, so when several flags are set the
							// later one wins: exit over email over view over upload.
							if (exitRequested) {
								calledfrom = "ACTION_Exit";
							}

							uploadRequested = false;
							viewRequested = false;
							emailRequested = false;
							exitRequested = false;

							Thread.sleep(50);

							// Closed a second time after a short pause; the returned message, plus
							// a note if mizudroidlog.dat is then missing, is passed on to the
							// receiver.
							String logfileclosed_msg = AppCore.getAppCore().closeLogFile();
							if (!AppCore.fileExists("mizudroidlog.dat")) {
								logfileclosed_msg += "  CommonGUI.FileExists returned false immediatelly after CloseLogTextFile() exec";
							}
							Thread.sleep(50);

							if (true) {
								// Clearing logOpenTime marks the log as not open.
								AppCore.getAppCore().logOpenTime = 0;

								Message msg = new Message();
								Bundle b = new Bundle();
								msg.what = 0;

								b.putString("logfileclosed_msg", logfileclosed_msg);
								b.putString("calledfrom", calledfrom);
								msg.setData(b);


								// Upload requests go to the upload thread's handler; if the
								// service or its thread is missing, the error is logged and
								// logActive is set to true.
								if (calledfrom.equals("ACTION_UploadLog")) {
									try {
										PhoneService phone = PhoneService.instance;
										if (phone == null) {
											AppCore.getAppCore().logMessage(2, "ERROR, LoggerGUI send thread message: Phoneservice instance is NULL");
											AppCore.logActive = true;
										} else if (phone.audioEngine != null) {
											PhoneService.instance.audioEngine.handler.sendMessage(msg);
										} else {
											AppCore.getAppCore().logMessage(2, "ERROR, LoggerGUI send thread message: workerThread instance is NULL");
											AppCore.logActive = true;
										}
									} catch (Throwable t5) {
										android.util.Log.e("MizuDroid", "LoggerGUI send thread message to WorkerThread", t5);
									}
								} else if (calledfrom.equals("ACTION_ViewLog") || calledfrom.equals("ACTION_SendEmail")) {
									try {
										LogViewer.closeLogHandler.sendMessage(msg);
									} catch (Throwable t6) {
										android.util.Log.e("MizuDroid", "LoggerGUI send thread message to LogViewer", t6);
									}
								}
							}
						}
					}
				}

				if (holder != null) {
					String txt = holder.text;
					try {
						// Text is written only at log level 2 and above while logging is active,
						// and empty text is skipped.
						if (AppCore.logLevel > 1 && AppCore.logActive && txt != null && txt.length() > 0) {
							logger.writeLogLine(txt);
						}
					} catch (Throwable ignored) {
					}
					loopCounter++;
					// The counter reaches 1001 on the 1001st entry in a row, which triggers the
					// brief sleep and restarts the count.
					if (loopCounter <= IDLE_POLL_EVERY) {
						continue;
					}
					loopCounter = 0;
					Thread.sleep(0);
					Thread.sleep(1);
				} else {
					loopCounter = 0;
					// Nothing was queued, so the loop waits 10 ms before checking again.
					Thread.sleep(10);
				}
				continue;
			} catch (Throwable t) {
				// recovery below: pause and drop whatever is queued
			}
			// Recovery after any error in the pass: wait 20 ms unless shutting down, then drop
			// every queued and pending entry so a bad entry cannot fail again.
			try {
				if (!shutdownRequested) {
					AppConfig.waitMillis(20);
				}
			} catch (Throwable t) {
				break;
			}
			try {
				if (!pendingMessages.isEmpty()) {
					pendingMessages.clear();
				}
				if (!logQueue.isEmpty()) {
					synchronized (logQueue) {
						logQueue.clear();
					}
				}
			} catch (Throwable ignored) {
			}
		}
		// Reached only when the stop checks or the recovery wait themselves throw.
		AppConfig.logFatal("FATALCATCH: y4f35344randroid");
	}

	/**
	 * Entries are refused once the queue has been stopped.
	 */
	public void enqueue(ResultHolder holder) {
		if (logQueue == null || stopped) return;
		int queueSize = logQueue.size();

		// Limits apply only past 1000 entries. At log level 3 the factor is 1: a code-3 entry at
		// size 1600 exceeds 1500 and overflows, while a code-0 entry at the same size is kept
		// because its limit is 2000. Above log level 5 all limits double.
		if (queueSize > MAX_QUEUE_SIZE) {
			// Past the size limit for its level an entry is dropped; at most once a
			// minute it is turned into an overflow warning instead.
			int limitFactor = AppCore.logLevel > 5 ? 2 : 1;
			if ((holder.code <= 1 && queueSize > 2000 * limitFactor) ||
					(holder.code > 1 && holder.code < 5 && queueSize > 1500 * limitFactor) ||
					(holder.code >= 5 && queueSize > MAX_QUEUE_SIZE * limitFactor)) {

				// A warning was already queued in the last 60 seconds, so the entry is simply
				// dropped.
				if (this.lastOverflowTime != 0 && SystemClock.elapsedRealtime() - this.lastOverflowTime <= OVERFLOW_LOG_COOLDOWN_MS) {
					return;
				}
				this.lastOverflowTime = SystemClock.elapsedRealtime();
				// The caller's entry is overwritten in place and queued as a code-2 overflow
				// warning.
				holder.code = 2;
				holder.text = "Android: WARNING, log queue overflow";
			}
		}
		synchronized (logQueue) {
			logQueue.add(holder);
			// Wakes run if it is waiting in takeNext.
			logQueue.notifyAll();
		}
	}

	public ResultHolder takeNext() {
		try {
			if (logQueue == null) return null;
			synchronized (logQueue) {
				// The loop guards against spurious wakeups and ends on a shutdown flag so shutdown
				// can release a waiting thread.
				while (logQueue.isEmpty() && !stopped && !shutdownRequested) {
					logQueue.wait();
				}
				// An empty queue here means the wait ended for a shutdown, and null tells run
				// there is no entry to write.
				return !logQueue.isEmpty() ? (ResultHolder) logQueue.remove(0) : null;
			}
		} catch (Throwable ie) {
			// An interrupted wait or any other error is logged and treated as an empty queue.
			logger.logException(3, "LoggerGetData", ie);
			return null;
		}
	}

	/**
	 * Sets the request flag and wakes any waiter so run sees it promptly, then stops logging and
	 * closes the file; errors are ignored.
	 */
	public void shutdown() {
		try {
			shutdownRequested = true;
			if (logQueue != null) {
				synchronized (logQueue) {
					logQueue.notifyAll();
				}
			}
			AppCore.logActive = false;
			AppCore.getAppCore().closeLogFile();
		} catch (Throwable ignored) {
		}
	}
}
