/*
 * Keeps the suppressed throwables for each target throwable in a mode 0 WeakListCache, which
 * creates the list on first use, and refuses to record a throwable as suppressing itself.
 */
package app.encoding;

import java.util.List;

import app.audio.AudioPlatform;

public final class SuppressedRecorder extends AudioPlatform {
    public final WeakListCache suppressions;

    public SuppressedRecorder() {
        this.suppressions = new WeakListCache(0);
    }

    @Override
    public final void addSuppressed(Throwable targetThrowable, Throwable suppressedThrowable) {
        if (suppressedThrowable == targetThrowable) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressedThrowable);
        }
        List suppressedThrowables = this.suppressions.getList(targetThrowable, true);
        suppressedThrowables.add(suppressedThrowable);
    }
}
