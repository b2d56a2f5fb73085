/*
 * Handles taps on a row's enabled checkbox in the accounts list. It writes the new state into
 * column 7 of the matching AppCore.accountList row and keeps at least one account enabled, with an
 * active one in column 1 where possible. The row is found through Accounts.activeInstance's list
 * view, shared state is changed in place, and that activity then rebuilds the list with
 * refreshList(0). Unchecking may move the active flag or re-enable another account; checking only
 * sets column 7.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

public final class AccountCheckBoxListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        try
        {
            AppCore.getInstance().debug(2, "EVENT, accounts SpecialAdapter enabled checkbox onclick");

            // The checkbox has already toggled by the time onClick runs, so isChecked() below
            // reports the state the user asked for.
            CheckBox checkBox = (CheckBox) v;

            if (Accounts.activeInstance != null)
            {
                ListView lv = Accounts.activeInstance.getListView();
                if (lv != null)
                {
                    // Maps the tapped checkbox back to its list index, which equals the
                    // accountList index because populateList builds one row per account in list
                    // order.
                    int position = lv.getPositionForView(checkBox);

                    // Guards against a stale or out-of-range position, including the negative
                    // value returned for a view that is no longer in the list.
                    if (AppCore.accountList != null && AppCore.accountList.size() > position && position >= 0)
                    {
                        boolean enab = checkBox.isChecked();
                        if (!enab)
                        {
                            // With fewer than two accounts, disabling is refused: the warning is
                            // shown and the box is ticked again, so the row stays unchanged.
                            if (AppCore.accountList.size() < 2)
                            {
                                Accounts.activeInstance.showToast(Accounts.activeInstance.getResources().getString(R.string.acc_warn_disable));
                                checkBox.setChecked(true);
                                return;
                            }

                            checkBox.setChecked(false);
                            AppCore.accountList.get(position).set(7, Boolean.toString(false));


                            // If the disabled account was the active one, it loses the active flag
                            // and the first still-enabled account takes it over; this row cannot
                            // be chosen because its column 7 was just set to "false".
                            boolean upd = false;
                            if (AppCore.accountList.get(position).get(1).equals("true"))
                            {
                                AppCore.accountList.get(position).set(1, Boolean.toString(false));
                                upd = true;
                            }

                            if (upd)
                            {
                                // Example: rows A (active, enabled), B (enabled), C (disabled);
                                // unchecking A leaves A inactive and disabled, and the loop makes
                                // B active at i=1 and returns.
                                for (int i = 0; i < AppCore.accountList.size(); i++)
                                {
                                    if (AppCore.accountList.get(i).get(7).equals("true"))
                                    {
                                        AppCore.accountList.get(i).set(1, Boolean.toString(true));

                                        Accounts.activeInstance.showToast(Accounts.activeInstance.getResources().getString(R.string.acc_must_enabled));
                                        AppCore.getInstance().debug(2, "EVENT, accounts SpecialAdapter enabled checkbox set to_1: " + Boolean.toString(enab) + " for account: " + AppCore.accountList.get(position).get(6) + " - " + AppCore.accountList.get(position).get(0));

                                        Accounts.activeInstance.refreshList(0);
                                        return;
                                    }
                                }
                            }

                            // Reached when the row was not active, or when no other enabled
                            // account was found; the scan decides whether any enabled account is
                            // left.
                            boolean enabexists = false;
                            for (int i = 0; i < AppCore.accountList.size(); i++)
                            {
                                if (AppCore.accountList.get(i).get(7).equals("true"))
                                {
                                    enabexists = true;
                                    break;
                                }
                            }

                            if (!enabexists)
                            {
                                // With none left, the first row other than position is both
                                // enabled and made active. Example: A active and enabled, B
                                // disabled; unchecking A finds nothing in the loop above, so this
                                // loop enables B and makes it active at i=1.
                                for (int i = 0; i < AppCore.accountList.size(); i++)
                                {
                                    if (i != position)
                                    {
                                        AppCore.accountList.get(i).set(1, Boolean.toString(true));
                                        AppCore.accountList.get(i).set(7, Boolean.toString(true));

                                        Accounts.activeInstance.showToast(Accounts.activeInstance.getResources().getString(R.string.acc_must_enabled));
                                        AppCore.getInstance().debug(2, "EVENT, accounts SpecialAdapter enabled checkbox set to_2: " + Boolean.toString(enab) + " for account: " + AppCore.accountList.get(position).get(6) + " - " + AppCore.accountList.get(position).get(0));

                                        Accounts.activeInstance.refreshList(0);
                                        return;
                                    }
                                }
                                return;
                            }
                            else
                            {
                                // At least one enabled account remains, so only the display is
                                // rebuilt.
                                Accounts.activeInstance.refreshList(0);
                            }

                            AppCore.getInstance().debug(2, "EVENT, accounts SpecialAdapter enabled checkbox set to_3: " + Boolean.toString(enab) + " for account: " + AppCore.accountList.get(position).get(6) + " - " + AppCore.accountList.get(position).get(0));

                        }
                        else
                        {
                            // Checking only re-enables the row; it does not make it active.
                            checkBox.setChecked(true);
                            AppCore.accountList.get(position).set(7, Boolean.toString(true));

                            AppCore.getInstance().debug(2, "EVENT, accounts SpecialAdapter enabled checkbox set to_4: " + Boolean.toString(enab) + " for account: " + AppCore.accountList.get(position).get(6) + " - " + AppCore.accountList.get(position).get(0));

                            Accounts.activeInstance.refreshList(0);
                        }
                    }
                }
            }
        }
        catch (Throwable th)
        {
            // Any failure is logged and the click is otherwise dropped.
            AppCore.getInstance().logViewError(3, "set onclick for view nhbvvvcqqq555333", th);
        }
    }
}
