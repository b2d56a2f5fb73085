/*
 * Activity for viewing, adding, editing and removing pairs of an original string and its
 * replacement, kept in one setting as "origs;repls" where each side is a comma-separated list.
 * onCreate reads that setting from Settings.instance when it exists, otherwise from AppCore, and
 * splits it into the parallel arrays origValues and replaceValues. populateList turns the arrays
 * into maps in filterList, which FilterAdapter binds to rows. The add/edit dialog and the remove
 * handler change the arrays and then call refreshList to rebuild the rows. onDestroy joins the
 * arrays back into the same format and saves them to the same source.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;


import com.tvisiavoip.android.app.R;

import app.log.AppCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Filters extends ListActivity {

    /**
     * Static handle to the current activity: set in onCreate, cleared in onDestroy, and used as
     * the context by the listeners and FilterAdapter.
     */
    public static Filters instance;

    /**
     * Parallel arrays where index i of each holds one pair; both stay null until a valid setting
     * is loaded or the first filter is added.
     */
    public String[] origValues = null;
    public String[] replaceValues = null;
    /**
     * One map per pair, keyed "filter_origval" and "filter_replaceval" to match the adapter's from
     * keys; every adapter built here shares this same list.
     */
    public final ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            AppCore.getInstance().prepareActivity(this);

            AppCore.getInstance().setupWindow(this, "");

            setContentView(R.layout.filters_list);

            AppCore.setupLayout(this);

            AppCore.getInstance().registerActivity(this);

            AppCore.getInstance().logMessage("EVENT, filters created", 5);

            instance = Filters.this;

            //IMAGE BUTTONS
            ImageButton addButton = findViewById(R.id.add_filter);

            // The layout may not contain the link, hence the null check before styling it and
            // attaching the listener.
            TextView link = findViewById(R.id.link_to_rewrite_rules);
            if (link != null) {
                // OR-ing the underline flag keeps the paint flags the view already had.
                link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            AppCore.getInstance().log(5, "EVENT, filters open advanced rewrite rules onclick");

                            if (instance == null) {
                                AppCore.getInstance().log(5, "ERROR, filters open advanced rewrite rules instance is NULL");
                                return;
                            }

                            Intent settingsActivity = new Intent(instance, RewriteRules.class);
                            Filters.this.startActivity(settingsActivity);

                            // Finishing after starting RewriteRules lets onDestroy run, and
                            // onDestroy is what saves the edited filters.
                            if (!isFinishing())
                                finish();

                        } catch (Throwable t) {
                            AppCore.getInstance().logError(2, "filters open advanced rewrite rules", t);
                        }
                    }
                });
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCore.getInstance().log(5, "EVENT, filters onCreate addfilter onclick");
                    // Index -1 tells the dialog to append a new pair rather than edit one.
                    showAddEditDialog("add", -1);
                }
            });

            //getting values from saved settings
            String filters = null;
            // The setting is read from the same place onDestroy later writes it to.
            if (Settings.instance != null) {
                filters = Settings.instance.getParameter("filters");
            } else {
                filters = AppCore.getInstance().getParameter("filters", false);
            }

            String origs = "";
            String repls = "";

            // Example: "a,b;x,y" splits at index 3 into origs "a,b" and repls "x,y". Without a ';'
            // the value is only logged, and the arrays stay null.
            if ((filters != null) && filters.length() > 0) {
                int index = filters.indexOf(";");
                if (index >= 0) {
                    origs = filters.substring(0, index).trim();
                    repls = filters.substring(index + 1).trim();
                } else {
                    AppCore.getInstance().log(2, "ERROR, filters start invalid value: " + filters);
                }
            }

            // Both sides must be non-empty; otherwise the arrays stay null and the list starts
            // empty.
            if ((origs != null) && origs.length() > 0 && (repls != null) && repls.length() > 0) {
                origValues = origs.split(",");
                replaceValues = repls.split(",");
            }
            // The adapter is created before populateList fills filterList, but it holds that same
            // list, so the rows appear once it is set.
            FilterAdapter adapter = new FilterAdapter(this, filterList, new String[]{"filter_origval", "filter_replaceval"}, new int[]{R.id.filter_origval, R.id.filter_replaceval});
            populateList();

            AbsListView listV = getListView();
            setListAdapter(adapter);
            registerForContextMenu(getListView());
            listV.setTextFilterEnabled(false);

            if (PhoneService.trackForeground)
                PhoneService.foreground = true;

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "create filters", t);
        }
    }

    @Override
    public final void onUserInteraction() {
        try {
            // Records the time of the latest touch or key on the elapsedRealtime clock.
            PhoneService.lastIdleTime = android.os.SystemClock.elapsedRealtime();
        } catch (Throwable t) {
            AppCore.getInstance().logError(3, "filters onUserInteraction", t);
        }
    }

    /**
     * The clicked view's parent is the row, so getPositionForView yields its list position, which
     * equals the array index because rows are built in array order.
     */
    public void RemoveFilterClickHandle(View v) {
        try
        {
            ListView listView = getListView();
            int pos = listView.getPositionForView((View) v.getParent());

            // Blanking the pair marks it for removal; the copy loop skips entries whose original
            // is empty. Example: {"a","b","c"} with position 1 becomes {"a","","c"}, then
            // {"a","c"}.
            origValues[pos] = "";
            replaceValues[pos] = "";

            // The new arrays are one shorter; removing the only pair leaves empty arrays, which
            // onDestroy saves as an empty string.
            String elementsO[] = new String[origValues.length - 1];
            String elementsR[] = new String[replaceValues.length - 1];
            int a = 0;
            for (int i = 0; i < origValues.length; i++) {
                // Stops copying once the shorter arrays are full.
                if (a < elementsO.length)
                {
                    if (origValues[i].length() > 0) {
                        elementsO[a] = origValues[i];
                        elementsR[a] = replaceValues[i];
                        a++;
                    }
                }
            }

            origValues = elementsO;
            replaceValues = elementsR;

            // Index 0 makes refreshList rebuild the rows without scrolling.
            refreshList(0);

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters RemoveFilterClickHandle", t);
        }
    }

    /**
     * Only "add" and "edit" open a dialog; any other type returns without showing anything.
     */
    public final void showAddEditDialog(String type, int mode) { //type: add/edit, mode: index of the edited filter or -1

        try
        {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setCancelable(true);

            String title = null;
            if (type.equals("edit")) {
                title = getResources().getString(R.string.dialog_title_edit_filter);
            } else if (type.equals("add")) {
                title = getResources().getString(R.string.dialog_title_add_filter);
            } else
                return;

            LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogview2 = factory.inflate(R.layout.adialog_filter, (ViewGroup) findViewById(R.id.root_layout));

            final EditText origEdit = (EditText) dialogview2.findViewById(R.id.origval);
            final EditText replaceEdit = (EditText) dialogview2.findViewById(R.id.replaceval);

            // Copied into a final local so the OK listener can capture it.
            final int index = mode;

            // When editing, the fields start with the current pair so the user changes it in
            // place.
            if (type.equals("edit") && index >= 0) {
                origEdit.setText(origValues[index]);
                replaceEdit.setText(replaceValues[index]);
            }

            builder2.setView(dialogview2);

            // Checks run in order: an empty original shows filter_toast, an empty replacement
            // shows filter_toast2, and any ',' or ';' shows filter_toast3, since those characters
            // separate entries in the stored setting. Each failure returns before the arrays
            // change.
            builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AppCore.getInstance().log(5, "EVENT, filters AddEditFilter ok onclick");

                    String orig = origEdit.getText().toString();
                    String repl = replaceEdit.getText().toString();
                    if (orig != null && repl != null) {
                        if (orig.length() <= 0) {
                            Toast toast = Toast.makeText(instance, getResources().getString(R.string.filter_toast), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            return;
                        } else if (repl.length() <= 0) {
                            Toast toast = Toast.makeText(instance, getResources().getString(R.string.filter_toast2), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            return;
                        } else if (orig.indexOf(",") >= 0 || orig.indexOf(";") >= 0 || repl.indexOf(",") >= 0 || repl.indexOf(";") >= 0) {
                            Toast toast = Toast.makeText(instance, getResources().getString(R.string.filter_toast3), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            return;
                        }

                        // An edit overwrites the pair at the captured index; an add grows both
                        // arrays by one.
                        if (type.equals("edit") && index >= 0) {
                            origValues[index] = orig;
                            replaceValues[index] = repl;
                        } else {
                            // Example: arrays of length 2 are copied into new arrays of length 3,
                            // and the new pair goes into index 2.
                            if (origValues != null && origValues.length > 0) {

                                String elementsO[] = origValues;
                                String elementsR[] = replaceValues;

                                origValues = new String[elementsO.length + 1];
                                replaceValues = new String[elementsR.length + 1];

                                for (int i = 0; i < elementsO.length; i++) {
                                    origValues[i] = elementsO[i];
                                    replaceValues[i] = elementsR[i];
                                }
                            } else {
                                origValues = new String[1];
                                replaceValues = new String[1];
                            }

                            origValues[origValues.length - 1] = orig;
                            replaceValues[replaceValues.length - 1] = repl;
                        }

                        // For an add the index is -1, so the list does not scroll; for an edit the
                        // list scrolls near the edited row.
                        refreshList(index);
                    }
                }
            });

            // Cancel only hands the dialog to CancelClickListener; the arrays are left as they
            // were.
            builder2.setNegativeButton("Cancel", new CancelClickListener());

            AlertDialog dialog2 = builder2.create();
            dialog2.setTitle(title);
            dialog2.setIcon(R.drawable.dropdown);
            dialog2.show();
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters AddEditFilter", t);
        }
    }


    /**
     * Rebuilds the rows from the arrays: filterList is cleared and refilled by populateList, and
     * the adapter over that same list is set again so the list view shows the new rows. An index
     * above 3 selects row index-1; for example, index 7 selects row 6, which keeps the edited row
     * in view.
     */
    public final void refreshList(int index) {
        try
        {
            FilterAdapter adapter = new FilterAdapter(this, filterList, new String[]{"filter_origval", "filter_replaceval"}, new int[]{R.id.filter_origval, R.id.filter_replaceval});
            filterList.clear();
            setListAdapter(adapter);
            populateList();
            setListAdapter(adapter);

            registerForContextMenu(getListView());
            final ListView lv = getListView();
            if (index > 3)
                lv.setSelection(index - 1);
            lv.setTextFilterEnabled(false);

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters list refresh", t);
        }
    }


    /**
     * Appends one map per pair without clearing first, so callers start from an empty filterList;
     * calling it twice would show each pair twice.
     */
    public final void populateList() {
        try {
            if (origValues == null || replaceValues == null)
                return;

            // The loop follows origValues, so replaceValues needs at least as many entries.
            for (int i = 0; i < origValues.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("filter_origval", origValues[i]);
                map.put("filter_replaceval", replaceValues[i]);
                filterList.add(map);
            }
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "populate filters page", t);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters onConfigurationChanged", t);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_filters, menu);
            super.onCreateOptionsMenu(menu);
            return true;
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters onCreateOptionsMenu", t);
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();

            // Clears the static handle only if it still points to this activity, so a newer
            // instance keeps its own.
            if (instance == this)
                instance = null;

            AppCore.getInstance().logMessage("EVENT, filters destroyed", 5);

            if (PhoneService.trackForeground)
                PhoneService.foreground = false;

            // The list view is given an adapter over the now-empty list before the arrays are
            // saved.
            FilterAdapter adapter = new FilterAdapter(this, filterList, new String[]{"filter_origval", "filter_replaceval"}, new int[]{R.id.filter_origval, R.id.filter_replaceval});
            filterList.clear();
            setListAdapter(adapter);

            //SAVING FILTERS TO SETTINGS
            if (origValues == null) return;
            if (replaceValues == null) return;

            String filters = "";
            String origs = "";
            String repls = "";

            for (int i = 0; i < origValues.length; i++) {
                // Pairs with a null value on either side are left out of the saved string.
                if (origValues[i] == null || origValues[i].length() < 0)
                    continue;
                if (replaceValues[i] == null)
                    continue;

                // Example: {"a","b"} and {"x","y"} join to "a,b" and "x,y", giving "a,b;x,y", the
                // format onCreate parses.
                if (origs.length() > 0) {
                    origs += ",";
                    repls += ",";
                }
                origs += origValues[i];
                repls += replaceValues[i];
            }

            // With no pairs, filters stays "", so an empty value is saved.
            if (origs.length() > 0) {
                filters = origs + ";" + repls;
            }

            if (Settings.instance != null) {
                Settings.instance.saveParameter("filters", filters);
            } else {
                AppCore.getInstance().saveParameter("filters", filters);
            }
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters destroy", t);
        }

    }

    @Override
    public final void onListItemClick(ListView listView, View v, int position, long id) {
        try {
            // The clicked position is used directly as the array index of the pair to edit.
            super.onListItemClick(listView, v, position, id);

            showAddEditDialog("edit", position);

            AppCore.getInstance().log(5, "EVENT, filters onListItemClick");

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters list onclick", t);
        }

    }


    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        try
        {
            // The add_filter menu item opens the same add dialog as the add button; other items go
            // to the default handling.
            switch (item.getItemId()) {
                case R.id.add_filter:
                    showAddEditDialog("add", -1);
                    break;

                default:
                    return super.onMenuItemSelected(featureId, item);
            }

            return true;
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters onMenuItemSelected", t);
        }

        // Reached only when an exception was logged.
        return false;
    }

    @Override
    public final void onPause() {
        try
        {
            super.onPause();

            // Pause and stop clear PhoneService.foreground, while resume and restart set it, but
            // only when trackForeground is enabled.
            if (PhoneService.trackForeground)
                PhoneService.foreground = false;

            AppCore.getInstance().logMessage("EVENT, filters paused", 5);

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters pause", t);
        }
    }

    @Override
    public final void onRestart() {
        try
        {
            super.onRestart();

            if (PhoneService.trackForeground)
                PhoneService.foreground = true;

            AppCore.getInstance().logMessage("EVENT, filters restarted", 5);

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters restart", t);
        }
    }


    @Override
    public final void onResume() {
        try
        {
            super.onResume();

            if (PhoneService.trackForeground)
                PhoneService.foreground = true;

            AppCore.getInstance().logMessage("EVENT, filters resumed", 5);

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters resume", t);
        }
    }

    @Override
    public final void onStop() {
        try
        {
            super.onStop();

            if (PhoneService.trackForeground)
                PhoneService.foreground = false;

            AppCore.getInstance().logMessage("EVENT, filters stopped", 5);

        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "filters stop", t);
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level on to the running PhoneService, if there is one, together with
        // this activity's tag string.
        PhoneService service = PhoneService.instance;
        if (service != null)
            service.onTrimMemoryRestart(level, "flters");
    }


    /**
     * SimpleAdapter that fills filters_row rows from the filterList maps, then styles each row
     * through AppCore.applyRowStyle, passing the static activity handle as the context. If
     * building or styling a row throws, the error is logged and null is returned for that row.
     */
    public static final class FilterAdapter extends SimpleAdapter {

        public FilterAdapter(Context context, List data, String[] from, int[] to) {
            super(context, data, R.layout.filters_row, from, to);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            try {
                View view = super.getView(position, convertView, parent);

                if (view != null) {
                    LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.filters_row_layout);
                    AppCore.getInstance().applyRowStyle(instance, mainLayout, 3);
                }

                return view;
            } catch (Throwable t) {
                AppCore.getInstance().logError(2, "filters SpecialAdapter getView", t);
            }

            return null;
        }

    }
}
