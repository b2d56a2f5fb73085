/*
 * Provider whose result depends on kind: kind 0 yields the immutable empty set from
 * Collections.emptySet(), and any other kind yields null. EMPTY_SET and NULL_PROVIDER are the
 * shared kind 0 and kind 1 instances.
 */
package app.audio;

import java.util.Collections;

import app.inject.Provider;

public final class SetSupplier implements Provider {
    public static final SetSupplier EMPTY_SET;
    public static final SetSupplier NULL_PROVIDER;
    public final int kind;

    public SetSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        Object result;
        switch (kind) {
            case 0:
                result = Collections.emptySet();
                break;
            default:
                result = null;
        }

        return result;
    }

    static {
        EMPTY_SET = new SetSupplier(0);
        NULL_PROVIDER = new SetSupplier(1);
    }
}
