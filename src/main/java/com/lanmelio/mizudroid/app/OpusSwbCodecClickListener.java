/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and puts "13"
 * in the first empty slot. Unticking blanks the first "13". All edits are in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// Opus Super-Wideband codec checkbox listener. Codec value "13".
public final class OpusSwbCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public OpusSwbCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 13 opus swb");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // A "-1" slot is emptied first so the next loop fills it: {"1","-1",""} becomes
            // {"1","",""}, then {"1","13",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // If no slot is empty, "13" is not recorded.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "13";
                break;
            }
        } else {

            // Blanks only the first "13" and leaves the other slots unshifted.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("13")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
