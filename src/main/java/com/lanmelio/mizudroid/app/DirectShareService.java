/*
 * Offers direct share targets built from ContactListFragment.contactEntries. Each entry holding
 * the "[ID_]" marker becomes a ChooserTarget named by the text before the marker and pointing at
 * TabAct with a "call" action, with the text after the marker as the contact id. Entries without
 * the marker are skipped.
 */
package com.lanmelio.mizudroid.app;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.List;

import app.log.ContactListFragment;

public class DirectShareService extends ChooserTargetService {
   @Override
   public final List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName, IntentFilter matchedFilter) {
      List<ChooserTarget> choosertargets;
      try {
         choosertargets = new ArrayList<>();
      }catch (Throwable th){
         return null;
      }

      try {
         for (int z = 0; z < ContactListFragment.contactEntries.size(); z++) {
            if (ContactListFragment.contactEntries.get(z).indexOf("[ID_]") < 0) {
               continue;
            }
            String contacName = ContactListFragment.contactEntries.get(z).substring(0, ContactListFragment.contactEntries.get(z).indexOf("[ID_]"));
            Icon icon = Icon.createWithResource(MyApplication.appContext, R.drawable.icon);
            ComponentName componentName = new ComponentName(MyApplication.appContext, TabAct.class);
            Bundle extra = new Bundle();
            extra.putString("target_chooser_action", "call");
            // The +5 skips the five characters of "[ID_]": "Ann[ID_]42" gives the name "Ann" and
            // the id "42".
            extra.putString("target_chooser_contact_id", ContactListFragment.contactEntries.get(z).substring(ContactListFragment.contactEntries.get(z).indexOf("[ID_]") + 5));

            // Every target gets the same score, 0.5.
            ChooserTarget target = new ChooserTarget(contacName, icon, (float) .5, componentName, extra);

            choosertargets.add(target);
         }
      }catch (Throwable th){}

      // An exception ends the loop, and the targets built up to that point are still returned.
      return choosertargets;
   }
}
