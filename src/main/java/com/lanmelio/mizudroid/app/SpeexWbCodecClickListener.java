/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and writes "6"
 * into the first empty slot. Unticking blanks the first "6". All edits happen in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// Speex WB codec checkbox listener. Codec value "6".
public final class SpeexWbCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public SpeexWbCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 8 speex_wb");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // Emptying the "-1" entry first hands its slot to the fill loop: {"3","-1"} becomes
            // {"3",""}, then {"3","6"}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // If no slot is empty, "6" is not stored.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "6";
                break;
            }
        } else {

            // Erases just the first "6"; the rest keep their positions.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("6")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
