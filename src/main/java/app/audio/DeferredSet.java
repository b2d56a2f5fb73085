package app.audio;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set filled from providers: until values exists, added providers are queued in providers;
 * afterwards each added provider's value goes into values.
 */
public class DeferredSet {
    public volatile Set values;
    public final Set providers = Collections.newSetFromMap(new ConcurrentHashMap());
}
