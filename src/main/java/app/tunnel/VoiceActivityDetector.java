/*
 * Classifies 16-bit little-endian PCM frames as talk or silence against a self-tuning threshold,
 * and can rescale the samples in place for automatic gain. processSamples splits a buffer into
 * 160-byte frames and passes each to processFrame. processFrame computes a level, adds it to
 * shared counters on the AppConfig (and on the channel's call), then runs a hangover state machine
 * whose threshold adapts to elapsed time, transitions and adjustment counts. isTalking and
 * getStatus report the latest result but force silence once no buffer has arrived for over a
 * second. PendingOpen timers decide when rejected input is still reported as talk.
 */
package app.tunnel;

import android.os.SystemClock;

import audio.AudioConverter;

/**
 * Continuous speech-level voice activity detector.
 */
public final class VoiceActivityDetector
{
    /**
     * Receives the level statistics and supplies logLevel; processFrame and processSamples use it
     * without a null check, and only log tolerates null.
     */
    public AppConfig session = null;
    /**
     * Chooses whether levels go into the outgoing or the incoming counters of the session.
     */
    public boolean outgoing;
    public String name;
    /**
     * Zero or below disables analysis; 3 and 5 enable auto gain, and 3 stops after the gain step
     * without classifying.
     */
    public int mode;

    /**
     * Set on every talk/silence transition and on every slow threshold drift; frames agreeing with
     * the current state compare against it.
     */
    public long lastChangeTime = SystemClock.elapsedRealtime();
    /**
     * Start of the 30-second window in which modeChanges is counted.
     */
    public long windowStartTime = SystemClock.elapsedRealtime();
    public int modeChanges = 0;
    /**
     * Total talk/silence flips; with thresholdChanges and elapsed time it picks the step sizes and
     * sample windows.
     */
    public int transitions = 0;
    /**
     * Zero until the first frame reaches classification, then fixed to that time.
     */
    public long activityStartTime = 0;
    public int thresholdChanges = 0;
    /**
     * This field and the next two stay 0 until the first processed frame sets them to 1, 60 and
     * 80.
     */
    public int silenceHangover = 0;
    public int talkHangover = 0;
    public int thresholdUnit = 0;

    public boolean talking = false;
    /**
     * -2 is firm silence, -1 probably silence, 1 probably talk, 2 firm talk, matching the wording
     * in log.
     */
    public int status = 0;
    public int lastStatus = 0;
    /**
     * Counts consecutive frames whose level disagrees with the current talking state.
     */
    public int pendingFrames = 0;
    /**
     * Zero means not yet initialised; the first frame with a level above 1 sets it.
     */
    public int threshold = 0;
    /**
     * Lowest talk level and, on the next line, highest silence level seen in the current sample
     * window; both reset after each window and each transition.
     */
    public int minLevel = Integer.MAX_VALUE;
    public int maxSilenceLevel = 0;
    public int talkCount = 0;
    public int silenceCount = 0;
    /**
     * Multiplier for auto gain, kept between 0.25 and 4.
     */
    public float gain = 1.0f;
    /**
     * Milliseconds between gain re-evaluations: 3000 at first, 8000 after a change, then 30000 and
     * 60000 while the level stays stable.
     */
    public long gainInterval = 3000;
    public long lastGainTime = SystemClock.elapsedRealtime();
    public long levelSampleCount = 0;
    public long levelSum = 0;
    /**
     * The -1000 sentinel means no reference yet; the first measured average replaces it and is
     * kept as the target.
     */
    public float averageLevel = -1000;
    /**
     * Only used to reach the call session for per-call level statistics.
     */
    public AudioPlayer channel = null;
    /**
     * The -2 sentinel makes the first processFrame call set up the hangovers and threshold unit.
     */
    public int frameSize = -2;
    /**
     * Zero until the first non-empty buffer arrives with mode above 0; the gap checks in isTalking
     * and getStatus are skipped while it is zero.
     */
    public long lastPacketTime = 0;
    public int errorCount = 0;
    /**
     * Starts at -1, becomes 0 when buffers stop arriving and 1 when they resume, so each change is
     * logged once.
     */
    public int vadState = -1;
    public PendingOpen processTimer = null;
    public PendingOpen invalidLengthTimer = null;
    public PendingOpen unusableTimer = null;
    public int level = 0;

    public VoiceActivityDetector(boolean outgoing, AppConfig session, int mode, String name)
    {
        this.outgoing = outgoing;
        this.session = session;
        this.name = name;
        this.mode = mode;
    }

    /**
     * Tiered step for threshold nudges. For example, 1 transition, 150 changes and 8 s since
     * activity start give 3; 4 transitions, 500 changes and 30 s give 2; more than 12 transitions,
     * more than 4000 changes or more than 120 s always give 1.
     */
    public final int getStepSize()
    {
        if (transitions <= 12 && thresholdChanges <= 4000 && SystemClock.elapsedRealtime() - activityStartTime <= 120000) {
            if (transitions < 2 && thresholdChanges < 200 && SystemClock.elapsedRealtime() - activityStartTime < 10000) {
                return 3;
            } else if (transitions < 6 && thresholdChanges < 1000 && SystemClock.elapsedRealtime() - activityStartTime < 40000) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Besides answering, updates vadState as a side effect, so calling it can log the silence or
     * restore event.
     */
    public final boolean isTalking()
    {
        // A gap of over 1000 ms since the last buffer reports silence without changing talking, so
        // the earlier state returns as soon as buffers resume.
        if (lastPacketTime != 0 && SystemClock.elapsedRealtime() - lastPacketTime > 1000) {
            if (vadState != 0 && session.logLevel > 5) {
                log(6, "EVENT,vad status changed to silence because no packets received");
            }
            vadState = 0;
            return false;
        }
        if (vadState == 0 && lastPacketTime != 0) {
            if (session.logLevel > 5) {
                log(6, "EVENT,vad status restored because packets receive");
            }
            vadState = 1;
        }
        return talking;
    }

    /**
     * Same gap handling as isTalking, but returns the graded status and reports a gap as -2.
     */
    public final int getStatus()
    {
        if (lastPacketTime != 0 && SystemClock.elapsedRealtime() - lastPacketTime > 1000) {
            if (vadState != 0 && session.logLevel > 5) {
                log(6, "EVENT,vad status changed to silence because no packets received");
            }
            vadState = 0;
            return -2;
        }
        if (vadState == 0 && lastPacketTime != 0) {
            if (session.logLevel > 5) {
                log(6, "EVENT,vad status restored because packets receive");
            }
            vadState = 1;
        }
        return status;
    }

    /**
     * Rejects empty buffers and reports talk for a disabled detector without analysis. Otherwise
     * the result comes from the last 160-byte frame, or from the invalid-length path.
     */
    public final boolean processSamples(byte[] samples, int length)
    {
        if (length < 1) {
            return false;
        } else if (mode <= 0) {
            return true;
        }

        lastPacketTime = SystemClock.elapsedRealtime();

        // One frame for 160 bytes and two for 320, the same outcome the general multiple-of-160
        // loop gives, which likewise keeps only the last frame's result.
        if (length == 160) {
            return processFrame(samples, 0);
        }

        if (length == 320) {
            processFrame(samples, 0);
            return processFrame(samples, 160);
        }

        if (length % 160 == 0) {
            boolean speaking = false;
            for (int offset = 0; offset < length; offset += 160) {
                speaking = processFrame(samples, offset);
            }
            return speaking;
        }

        // Any other length cannot be framed, so it counts as an error and is logged only on the
        // first one.
        errorCount++;
        if (errorCount == 1 && session.logLevel > 5) {
            log(6, "WARNING,buffer length is unusable " + Integer.toString(length));
        }
        if (invalidLengthTimer == null) {
            invalidLengthTimer = new PendingOpen(session, 10, "VADinvalidlength");
        }
        // Once talking, a bad buffer keeps it; from silence it switches to talk only when the
        // timer allows, and marks the timer.
        if (talking || invalidLengthTimer.isAllowed()) {
            if (!talking) {
                invalidLengthTimer.mark();
            }
            status = 1;
            talking = true;
        }
        return talking;
    }

    /**
     * Reads 80 samples from bytes offset to offset+159, so the caller must supply at least that
     * many bytes.
     */
    public final boolean processFrame(byte[] frame, int offset)
    {
        // Created on first use; whenever it does not allow processing, the frame is reported as
        // firm talk and none of the statistics below are touched.
        if (processTimer == null) {
            processTimer = new PendingOpen(session, 130, "VADprocess");
        }
        if (!processTimer.isAllowed()) {
            status = 1;
            talking = true;
            return true;
        }
        // Because frameSize is 80 afterwards, this setup runs only on the first processed frame.
        if (frameSize * 2 != 160) {
            frameSize = 80;
            silenceHangover = 1;
            talkHangover = 60;
            thresholdUnit = 80;
        }

        int maxLevel = 0;
        level = 0;
        final int end = offset + 160;
        for (int i = offset; i < end; i += 2) {
            // Combines the low byte with the high byte and sign-extends the result through the
            // short cast.
            int sample = (short)((frame[i] & 0xFF) | (frame[i + 1] << 8));
            if ((sample > 932735 || sample < -932735) && session.logLevel > 5) {
                log(6, "WARNING, invalid frame value: " + Integer.toString(sample));
            }
            if (sample < 0) {
                sample = -sample;
            }
            // Each added magnitude is non-negative, so the running sum never drops and maxLevel
            // ends equal to the full sum.
            level += sample;
            if (level > maxLevel) {
                maxLevel = level;
            }
        }

        // Mean absolute sample of the frame, measured before any gain is applied below; this raw
        // value is what the shared and per-call statistics record.
        level /= 80;
        if (outgoing) {
            session.outgoingLevelSum += level;
            ++session.outgoingLevelCount;
            if (level > session.outgoingLevelMax) {
                session.outgoingLevelMax = level;
            }
            session.outgoingLevelUpdated = true;
        } else {
            session.incomingLevelSum += level;
            ++session.incomingLevelCount;
            if (level > session.incomingLevelMax) {
                session.incomingLevelMax = level;
            }
            session.incomingLevelUpdated = true;
            // Per-call totals are kept only for incoming audio, when enabled and a channel with a
            // call is attached.
            if (session.perCallLevelStats > 0 && channel != null) {
                CallSession call = channel.callSession;
                if (call != null) {
                    call.levelSum += level;
                    call.levelCount += 1;
                    if (level > call.levelMax) {
                        call.levelMax = level;
                    }
                    call.levelUpdated = true;
                }
            }
        }

        // Root-mean-square deviation of the signed samples from the mean magnitude.
        double avg = 0;
        for (int i = offset; i < end; i += 2) {
            final int sample = (short)((frame[i] & 0xFF) | (frame[i + 1] << 8));
            avg += Math.pow(sample - level, 2);
        }
        avg /= 80;
        avg = Math.sqrt(avg);
        // maxLevel/80 equals the mean magnitude again, so level becomes (2 × mean + deviation) /
        // 25; for example, mean 500 and deviation 600 give (500 + 500 + 600) / 25 = 64.
        level = ((level + maxLevel / 80 + (int) avg) / 25);

        // A negative or very large level counts as an error, which holds back classification
        // below.
        if (level < 0) {
            if (session.logLevel > 5) {
                log(6, "WARNING,invalid level value: " + Integer.toString(level));
            }
            errorCount++;
        } else if (level > 932635) {
            errorCount++;
            if (errorCount == 1 && session.logLevel > 5) {
                log(5, "WARNING,signal is unusable " + Integer.toString(level));
            }
        }

        // A level strictly between 0 and 927000 removes up to two errors, so recovery runs twice
        // as fast as errors build up; errorCount 3 drops to 1.
        if (errorCount > 0 && (level < 927000 && level > 0)) {
            if (errorCount > 0) {
                errorCount--;
            }
            if (errorCount > 0) {
                errorCount--;
            }
            if (errorCount <= 0 && session.logLevel > 5) {
                log(5, "EVENT,signal return to usable " + Integer.toString(level));
            }
        }
        // While any error remains, the frame is not classified and talk is reported under the same
        // timer rule as invalid lengths.
        if (errorCount > 0) {
            if (unusableTimer == null) {
                unusableTimer = new PendingOpen(session, 10, "VADunusable");
            }
            if (talking || unusableTimer.isAllowed()) {
                if (!talking) {
                    unusableTimer.mark();
                }
                status = 1;
                talking = true;
            }
            return talking;
        }

        if ((mode == 3 || mode == 5) &&
                (session.isInCall() || session.autoGainLevel > 0)) {
            // Collects at most 10000 levels per gain period.
            if (levelSampleCount < 10000) {
                levelSum += level;
                levelSampleCount++;
            }
            // Re-evaluates gain once gainInterval has elapsed since the last evaluation, using the
            // mean level of the period.
            if (SystemClock.elapsedRealtime() - lastGainTime > gainInterval && levelSampleCount > 0) {
                lastGainTime = SystemClock.elapsedRealtime();
                final int average = (int) (levelSum / levelSampleCount);
                levelSum = 0;
                levelSampleCount = 0;
                if (averageLevel < -999) {
                    averageLevel = average;
                } else {
                    // The ratio of reference to current average is the gain wanted. If gain
                    // differs from it by more than 0.2, gain moves 20% toward it; for example,
                    // reference 60 and current 30 give 2.0, so gain 1.0 becomes 1.2 and the next
                    // check comes in 8000 ms. A zero current average gives infinity and raises
                    // gain.
                    float delta = averageLevel / average;
                    if (delta - gain > 0.2 || delta - gain < -0.2) {
                        if (delta > gain) {
                            gain *= 1.2;
                        } else if (delta < gain) {
                            gain *= 0.8;
                        }
                        gainInterval = 8000;
                        if (gain > 4.0) {
                            gain = 4;
                        } else if (gain < 0.25) {
                            gain = 0.25f;
                        }
                        if (session.logLevel >= 5) {
                            log(5, "EVENT,average signal level is " + Integer.toString(average) + ". auto gain set to: " + Float.toString(gain));
                        }
                    } else {
                        // A stable level stretches the interval to 30000 ms, and from then on to
                        // 60000 ms.
                        gainInterval = (gainInterval >= 30000) ? 60000 : 30000;
                    }
                }
            }
            // Rescales the caller's buffer in place and clamps to -32767..32766. This frame's
            // level was measured before scaling, so the gain only shows in later frames.
            if (gain != 1.0) {
                for (int i = offset; i < end; i += 2) {
                    final int j = i;
                    final int sample = AudioConverter.readShort(frame, j);
                    int scaled = Math.round(sample * gain);
                    short outSample = 0;
                    if (scaled <= -32768) {
                        outSample = -32767;
                    } else if (scaled >= 32767) {
                        outSample = 32766;
                    } else {
                        outSample = (short) scaled;
                    }
                    AudioConverter.writeShort(outSample, frame, j);
                }
            }
            // Mode 3 only applies gain and always reports talk.
            if (mode == 3) {
                return true;
            }
        }

        if (activityStartTime == 0) {
            activityStartTime = SystemClock.elapsedRealtime();
        }

        // Decide talk/silence transition from a small hangover state machine.
        final boolean speechLike = level > threshold;
        // A frame that agrees with the current state gives a firm status, or a probable one when
        // the level is within 4 of the threshold, and clears the disagreement count.
        if (talking == speechLike) {
            if (talking) {
                status = 2;
            } else {
                status = -2;
            }
            int diff = threshold - level;
            if (diff > -5 && diff < 5) {
                if (talking) {
                    status = 1;
                } else {
                    status = -1;
                }
            }
            pendingFrames = 0;
            // After more than 13 s without a change, the threshold drifts by one step: up during
            // continuous talk (only while below 40000), down by 1 during continuous silence (only
            // while above 10).
            if (SystemClock.elapsedRealtime() - lastChangeTime > 25000 ||
                    SystemClock.elapsedRealtime() - lastChangeTime > 13000) {
                lastChangeTime = SystemClock.elapsedRealtime();
                if (speechLike) {
                    if (threshold < 40000) {
                        ++thresholdChanges;
                        threshold += getStepSize();
                        if (session.logLevel > 5) {
                            log(6, "EVENT,Too much talk. increasing treshold to " + Integer.toString(threshold));
                        }
                    }
                } else if (threshold > 10) {
                    // Here thresholdChanges grows by the step size while the threshold itself
                    // drops by only 1.
                    thresholdChanges += getStepSize();
                    --threshold;
                    if (session.logLevel > 5) {
                        log(6, "EVENT,Too much silence. decreasing treshold to " + Integer.toString(threshold));
                    }
                }
            }
        } else {
            // Needs talkHangover (60) consecutive quiet frames to leave talk but only
            // silenceHangover (1) loud frame to leave silence, so speech starts at once and ends
            // late.
            pendingFrames++;
            if (pendingFrames >= (talking ? talkHangover : silenceHangover)) {
                talking = !talking;
                // Marking here feeds the processTimer check at the top of processFrame.
                processTimer.mark();
                if (talking) {
                    status = 2;
                } else {
                    status = -2;
                }
                int n2 = threshold - level;
                if (n2 > -5 && n2 < 5) {
                    if (talking) {
                        status = 1;
                    } else {
                        status = -1;
                    }
                }
                if ((session.logLevel >= 4 && session.isInCall())
                        || session.logLevel > 6) {
                    log(4, "EVENT,Silence detection transition to "
                            + (talking ? "Talk" : "Silent"));
                }
                // A transition discards the partial sample window so that later threshold tuning
                // uses only frames from the new state.
                minLevel = Integer.MAX_VALUE;
                maxSilenceLevel = 0;
                talkCount = 0;
                silenceCount = 0;
                lastChangeTime = SystemClock.elapsedRealtime();
                ++transitions;
                // Transitions are counted in 30-second windows; more than 34 in one window lowers
                // the threshold by a step on each further transition.
                if (SystemClock.elapsedRealtime() - windowStartTime > 30000) {
                    modeChanges = 0;
                    windowStartTime = SystemClock.elapsedRealtime();
                }
                ++modeChanges;
                if (modeChanges > 53 || modeChanges > 34) {
                    ++thresholdChanges;
                    threshold -= getStepSize();
                    if (session.logLevel > 4) {
                        log(5, "EVENT,Too much mode change. decreasing treshold to " + Integer.toString(threshold));
                    }
                }
            } else if (talking && pendingFrames > 5) {
                status = 1;
            } else if (!talking) {
                status = -1;
            }
        }

        // Until initialised, the threshold becomes two thirds of the first level above 1 (level 30
        // gives 20), and frames return here without entering window statistics.
        if (threshold == 0) {
            if (level > 1) {
                threshold = level * 2 / 3;
                if (session.logLevel > 4) {
                    log(5, "EVENT,Silence detection threshold initialised to threshold " + Integer.toString(threshold));
                }
            }
            if (talking) {
                status = 1;
            } else {
                status = -1;
            }
            return talking;
        }

        if (speechLike) {
            if (level < minLevel) {
                minLevel = level;
            }
            talkCount++;
        } else {
            if (level > maxSilenceLevel) {
                maxSilenceLevel = level;
            }
            silenceCount++;
        }

        // Frames per tuning window, derived from thresholdUnit 80: 26 during the first 5 s, then
        // 40, 80 and 160, and 240 once the detector has settled or run over 100 s.
        int sampleWindow;
        if (transitions <= 12 && thresholdChanges <= 1500 && SystemClock.elapsedRealtime() - activityStartTime <= 100000) {
            if (transitions < 1 && thresholdChanges < 20 && SystemClock.elapsedRealtime() - activityStartTime < 5000) {
                sampleWindow = thresholdUnit / 3;
            } else if (transitions < 2 && thresholdChanges < 40 && SystemClock.elapsedRealtime() - activityStartTime < 10000) {
                sampleWindow = thresholdUnit / 2;
            } else if (transitions < 6 && thresholdChanges < 500 && SystemClock.elapsedRealtime() - activityStartTime < 35000) {
                sampleWindow = thresholdUnit;
            } else {
                sampleWindow = thresholdUnit * 2;
            }
        } else {
            sampleWindow = thresholdUnit * 3;
        }

        // A window is evaluated once it holds more frames than sampleWindow, and its statistics
        // are then reset.
        if (talkCount + silenceCount > sampleWindow) {
            // A window that is nearly all talk raises the threshold toward the quietest talk level
            // by a fraction that shrinks from 1/2 to 1/6 over time; threshold 20 and minLevel 50
            // early on give 20 + 15 = 35.
            if (talkCount >= sampleWindow) {
                int delta = 0;
                if (thresholdChanges > 4000 || SystemClock.elapsedRealtime() - activityStartTime > 120000) {
                    delta = (minLevel - threshold) / 6;
                } else if (transitions < 2 && thresholdChanges < 200 && SystemClock.elapsedRealtime() - activityStartTime < 10000) {
                    delta = (minLevel - threshold) / 2;
                } else if (transitions < 4 && thresholdChanges < 500 && SystemClock.elapsedRealtime() - activityStartTime < 20000) {
                    delta = (minLevel - threshold) / 3;
                } else if (transitions < 8 && thresholdChanges < 1000 && SystemClock.elapsedRealtime() - activityStartTime < 40000) {
                    delta = (minLevel - threshold) / 4;
                } else if (transitions < 18 && thresholdChanges < 2000 && SystemClock.elapsedRealtime() - activityStartTime < 60000) {
                    delta = (minLevel - threshold) / 5;
                } else {
                    delta = (minLevel - threshold) / 6;
                }
                if (delta != 0) {
                    ++thresholdChanges;
                    threshold += delta;
                    if (session.logLevel > 6) {
                        log(6, "EVENT,Silence detection threshold increased to " + Integer.toString(threshold) + " (min: " + Integer.toString(minLevel) + ", delta: " + Integer.toString(delta) + ", changes: " + Integer.toString(transitions) + ")");
                    }
                }
            } else if (silenceCount >= thresholdUnit) {
                final int normalized = (threshold + maxSilenceLevel) / 2 + 1;
                if (threshold != normalized) {
                    ++thresholdChanges;
                    if (session.logLevel > 6) {
                        log(6, "EVENT,Silence detection threshold decreased to " + Integer.toString(normalized) + " from " + Integer.toString(threshold) + " with sm " + Integer.toString(maxSilenceLevel));
                    }
                    threshold = normalized;
                }
            } else if (talkCount > silenceCount) {
                ++thresholdChanges;
                threshold += getStepSize();
                if (session.logLevel > 5) {
                    log(6, "EVENT,Silence detection threshold incremented to " + Integer.toString(threshold) + " with " + Integer.toString(getStepSize()) + " signal= " + Integer.toString(talkCount) + " " + Integer.toString(maxSilenceLevel) + " silence= " + Integer.toString(silenceCount) + " " + Integer.toString(minLevel));
                }
            }
            minLevel = Integer.MAX_VALUE;
            maxSilenceLevel = 0;
            talkCount = 0;
            silenceCount = 0;
        }
        // Logs only status changes, not every frame.
        if (lastStatus != status) {
            lastStatus = status;
            if (session.logLevel > 5) {
                log(6, "EVENT,vad status " + Integer.toString(status));
            }
        }
        return talking;
    }

    /**
     * Drops the message when there is no session or when its level is above the session's
     * logLevel; levels 0 and 1 always pass. Each message is followed by the state, status, level,
     * threshold and window range.
     */
    public final void log(int logLevel, String str)
    {
        if (session == null || (logLevel > 1 && logLevel > session.logLevel)) {
            return;
        }
        final StringBuilder logStringBuilder = new StringBuilder();
        logStringBuilder.append(str);
        logStringBuilder.append(" [vad ");
        logStringBuilder.append(name);
        logStringBuilder.append(" is in ");
        String strStatus = talking ? "TALKING" : "SILENT";
        logStringBuilder.append(strStatus);
        logStringBuilder.append(" (");
        if (status == -2) {
            strStatus = "Silence";
        } else if (status == -1) {
            strStatus = "Unknown, probably silence";
        } else if (status == 1) {
            strStatus = "Unknown, probably talk";
        } else if (status != 2) {
            strStatus = "Unknown";
        } else {
            strStatus = "Talk";
        }
        logStringBuilder.append(strStatus);
        logStringBuilder.append(") current level: ");
        logStringBuilder.append(level);
        logStringBuilder.append(", treshold: ");
        logStringBuilder.append(threshold);
        logStringBuilder.append(" minmax: ");
        logStringBuilder.append(maxSilenceLevel);
        logStringBuilder.append("-");
        logStringBuilder.append(minLevel);
        logStringBuilder.append("]");
        session.writeLog(logLevel, logStringBuilder.toString(), false);
    }
}
