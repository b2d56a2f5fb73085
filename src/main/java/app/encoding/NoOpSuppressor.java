/*
 * An AudioPlatform whose addSuppressed ignores both throwables and records nothing.
 */
package app.encoding;

import app.audio.AudioPlatform;

public final class NoOpSuppressor extends AudioPlatform {
    @Override
    public final void addSuppressed(Throwable targetThrowable, Throwable suppressedThrowable) {
    }
}
