/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and stores "2"
 * in the first empty slot. Unticking blanks the first "2". The array is edited in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// PCMA codec checkbox listener. Codec value "2".
public final class PcmaCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public PcmaCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 4 pcma");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // Blanking a "-1" entry first frees its slot for the fill loop: {"-1",""} becomes
            // {"",""}, then {"2",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // Nothing is written when no slot is empty.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "2";
                break;
            }
        } else {

            // Only the first "2" is blanked; other slots are not moved.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("2")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
