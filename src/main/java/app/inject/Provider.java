package app.inject;

/** Supplies a value when asked, possibly created late. */
public interface Provider<T> {
    T get();
}
