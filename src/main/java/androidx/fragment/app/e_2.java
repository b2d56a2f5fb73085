package androidx.fragment.app;

/** The app's own helper (not a library class): the fragment manager of an activity. */
public class e_2 {
    public final FragmentManager manager;

    public e_2(FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment b(int containerId) {
        return manager.findFragmentById(containerId);
    }
}
