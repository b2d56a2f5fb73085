package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Advanced number rewrite rules, opened from Filters. Each rule has a name and rewrites the part
 * "from" of a number to "to". They are kept in the "numrewriterulesadv" setting, which
 * AccountSetup loads into AppConfig.numRewriteRulesAdv, as "name,from,to" entries joined by ';'
 * (e.g. "intl,00,+;local,06,+36"), and saved after every change.
 */
public class RewriteRules extends ListActivity {

    public static final String SETTING = "numrewriterulesadv";

    public final ArrayList<String[]> rules = new ArrayList<String[]>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.rewrite_rules);
            AppCore.getInstance().log(5, "EVENT, rewriterules created");
            // read through Settings while it is open, as Filters does
            String value = Settings.instance != null ? Settings.instance.getParameter(SETTING) : AppCore.getInstance().getParameter(SETTING, false);
            if (value != null) {
                for (String entry : value.split(";")) {
                    String[] rule = entry.split(",", -1);
                    if (rule.length == 3) rules.add(rule);
                }
            }
            refreshList();
        } catch (Throwable t) {
            AppCore.getInstance().logError(2, "create rewriterules", t);
        }
    }

    public final void refreshList() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String[] rule : rules) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", rule[0]);
            row.put("rule", rule[1] + " -> " + rule[2]);
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[]{"name", "rule"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    public final void save() {
        String value = "";
        for (String[] rule : rules) {
            value += (value.length() > 0 ? ";" : "") + rule[0] + "," + rule[1] + "," + rule[2];
        }
        if (Settings.instance != null) {
            Settings.instance.saveParameter(SETTING, value);
        } else {
            AppCore.getInstance().saveParameter(SETTING, value);
        }
    }

    /** The "+" button of the layout. */
    public void addRule(View v) {
        showRuleDialog(-1);
    }

    @Override
    public final void onListItemClick(ListView listView, View v, int position, long id) {
        showRuleDialog(position);
    }

    /** Adds a rule (index -1) or edits the rule at index; an edit can also remove it. */
    public final void showRuleDialog(final int index) {
        final View body = getLayoutInflater().inflate(R.layout.adialog_rewrite_rule, null);
        final EditText nameEdit = (EditText) body.findViewById(R.id.rwr_input_name);
        final EditText fromEdit = (EditText) body.findViewById(R.id.action_rewrite_from_input);
        final EditText toEdit = (EditText) body.findViewById(R.id.action_rewrite_to_input);
        if (index >= 0) {
            nameEdit.setText(rules.get(index)[0]);
            fromEdit.setText(rules.get(index)[1]);
            toEdit.setText(rules.get(index)[2]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.rewrite_rules).setView(body);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] rule = {nameEdit.getText().toString().trim(), fromEdit.getText().toString().trim(), toEdit.getText().toString().trim()};
                // ',' and ';' separate the stored rules, so no field may hold them
                if (rule[0].length() < 1 || rule[0].matches(".*[,;].*")) {
                    Toast.makeText(RewriteRules.this, R.string.rwr_err_invalid_name, Toast.LENGTH_LONG).show();
                    return;
                }
                if (rule[1].length() < 1 || rule[1].matches(".*[,;].*") || rule[2].matches(".*[,;].*")) {
                    Toast.makeText(RewriteRules.this, R.string.rwr_err_minlen_input, Toast.LENGTH_LONG).show();
                    return;
                }
                if (index >= 0) rules.set(index, rule);
                else rules.add(rule);
                save();
                refreshList();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        if (index >= 0) {
            builder.setNeutralButton(R.string.rwr_action_remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rules.remove(index);
                    save();
                    refreshList();
                }
            });
        }
        builder.show();
    }
}
