/*
 * Lookup contract for single services, their providers, sets of services and the providers of
 * those sets.
 */
package app.audio;

import java.util.Set;

import app.inject.Provider;

public interface ServiceLocator {
    <T> T getService(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type);

    <T> Set<T> getSetOf(Class<T> type);

    <T> Provider<Set<T>> getSetProvider(Class<T> type);
}
