package androidx.fragment.app;

/** The app's own helper (not a library class): one fragment transaction on an e_2 manager. */
public class a_2 {
    public final FragmentTransaction transaction;

    public a_2(e_2 manager) {
        this.transaction = manager.manager.beginTransaction();
    }

    public void R(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
    }

    public void Y(Fragment fragment) {
        transaction.remove(fragment);
    }

    public void i() {
        transaction.commit();
    }
}
