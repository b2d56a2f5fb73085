/*
 * Factory that ignores the locator and returns the value given at construction on every create
 * call.
 */
package app.audio;

public final class ConstantFactory implements Factory {
    public final Object value;

    public ConstantFactory(Object value) {
        this.value = value;
    }

    @Override
    public final Object create(ServiceLocator locator) {
        return this.value;
    }
}
