/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and writes
 * "11" into the first empty slot. Unticking blanks the first "11". Edits are in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// Opus Wideband codec checkbox listener. Codec value "11".
public final class OpusWbCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public OpusWbCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 11 opus wb");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // The "-1" entry is emptied first so the fill loop can take its slot: {"2","-1"}
            // becomes {"2",""}, then {"2","11"}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // With every slot occupied, "11" is not added.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "11";
                break;
            }
        } else {

            // Erases just the first "11"; later entries stay where they are.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("11")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
