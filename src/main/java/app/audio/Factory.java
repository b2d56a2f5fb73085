package app.audio;

/** Creates a component, looking up what it needs in the locator. */
public interface Factory {
    Object create(ServiceLocator locator);
}
