package throwables;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak map key for a throwable: equal to another key of the same class that holds the same
 * throwable, so the map does not keep the throwable alive.
 */
public class ThrowableKey extends WeakReference<Throwable> {
    public final int hash;

    public ThrowableKey(Throwable throwable, ReferenceQueue<? super Throwable> queue) {
        super(throwable, queue);
        this.hash = System.identityHashCode(throwable);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        ThrowableKey other = (ThrowableKey) obj;
        return hash == other.hash && get() == other.get();
    }
}
