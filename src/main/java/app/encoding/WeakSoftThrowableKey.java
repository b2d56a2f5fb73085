package app.encoding;

import java.lang.ref.ReferenceQueue;

import throwables.ThrowableKey;

/** Another name of throwables.ThrowableKey. */
public class WeakSoftThrowableKey extends ThrowableKey {

    public WeakSoftThrowableKey(Throwable throwable, ReferenceQueue<? super Throwable> queue) {
        super(throwable, queue);
    }
}
