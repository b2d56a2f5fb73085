/*
 * Runnable that installs a provider into an AudioSettings holder once. It fails if the holder's
 * provider is no longer NOT_PROVIDED. Otherwise it clears the listener and stores the provider
 * under the holder's lock.
 */
package app.audio;

import app.inject.Provider;

public final class ProvideTask implements Runnable {
    public final AudioSettings holder;
    public final Provider provider;

    public ProvideTask(AudioSettings holder, Provider provider) {
        this.holder = holder;
        this.provider = provider;
    }

    @Override
    public final void run() {
        AudioSettings holder = this.holder;
        Provider provider = this.provider;
        if (holder.provider != AudioSettings.NOT_PROVIDED) {
            throw new IllegalStateException("provide() can be called only once.");
        }

        synchronized(holder) {
            holder.listener = null;
            holder.provider = provider;
        }
    }
}
