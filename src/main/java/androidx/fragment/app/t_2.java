package androidx.fragment.app;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The app's list fragment (base of CallLogFragment): shows the ListView with id
 * {@code @android:id/list} in the fragment's view, or the view itself when that is a ListView,
 * and passes item taps to X.
 */
public abstract class t_2 extends Fragment {

    /** The list, found by W once the view exists; dropped with the view. */
    public ListView a0;

    /** Item tap on the list: the row's view and its position. */
    public abstract void X(View v, int position);

    /** Finds the list in the current view and hooks its item taps to X. */
    public void W() {
        if (a0 != null) return;
        View root = getView();
        a0 = root instanceof ListView ? (ListView) root : (ListView) root.findViewById(android.R.id.list);
        a0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                X(view, position);
            }
        });
    }

    /** Shows the adapter's rows in the list. */
    public void Y(ListAdapter adapter) {
        W();
        a0.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        a0 = null;
        super.onDestroyView();
    }

    /** The fragment's resources, as CallLogFragment and CallLogOptionsListener call them. */
    public final Resources o() {
        return getResources();
    }

    /** Starts an activity from the fragment, as CallLogFragment and CallLogOptionsListener call it. */
    public void V(Intent intent) {
        startActivity(intent);
    }
}
