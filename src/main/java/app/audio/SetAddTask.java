/*
 * Runnable that adds one provider's contribution to a DeferredSet under the set's lock. While
 * values is still null the provider itself is queued in providers. Once values exists, the
 * provider's get() result goes straight into values.
 */
package app.audio;

import java.util.Set;

import app.inject.Provider;

public final class SetAddTask implements Runnable {
    public final DeferredSet set;
    public final Provider provider;

    public SetAddTask(DeferredSet set, Provider provider) {
        this.set = set;
        this.provider = provider;
    }

    @Override
    public final void run() {
        DeferredSet set = this.set;
        Provider provider = this.provider;
        Object element = provider;
        synchronized(set) {
            Set target;
            // before the values are materialized, the provider itself is queued
            if (set.values == null) {
                target = set.providers;
            } else {
                target = set.values;
                element = provider.get();
            }

            target.add(element);
        }
    }
}
