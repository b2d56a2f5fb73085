/*
 * Maps throwables to lists of other throwables. Each lookup first drains the reference queue,
 * removing the map entry for each reference it hands back. It then looks up with a probe key built
 * without the queue and, if needed, stores a new two-slot Vector under a key registered with the
 * queue. putIfAbsent makes racing callers share whichever list was stored first.
 */
package app.encoding;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import throwables.ThrowableKey;

public final class WeakListCache {
    public final int mode;
    public final ConcurrentHashMap cache;
    public final ReferenceQueue queue;

    public WeakListCache(int mode) {
        this.mode = mode;
        this.cache = new ConcurrentHashMap(16, 0.75f, 10);
        this.queue = new ReferenceQueue();
    }

    public final List getList(Throwable throwable, boolean create) {
        while (true) {
            Reference poll = this.queue.poll();
            if (poll != null) {
                this.cache.remove(poll);
            } else if (this.mode == 0) {
                // Mode 0 always creates a missing list.
                List list = (List) this.cache.get(new WeakSoftThrowableKey(throwable, null));
                if (list == null) {
                    list = new Vector(2);
                    List existing = (List) this.cache.putIfAbsent(new WeakSoftThrowableKey(throwable, this.queue), list);
                    return existing != null ? existing : list;
                }
                return list;
            } else {
                // Other modes use ThrowableKey and return null for a missing list unless create is
                // true.
                List list = (List) this.cache.get(new ThrowableKey(throwable, null));
                if (create && list == null) {
                    list = new Vector(2);
                    List existing = (List) this.cache.putIfAbsent(new ThrowableKey(throwable, this.queue), list);
                    return existing != null ? existing : list;
                }
                return list;
            }
        }
    }
}
