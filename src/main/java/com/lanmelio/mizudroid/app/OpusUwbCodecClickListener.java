/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and writes
 * "12" into the first empty slot. Unticking blanks the first "12". The array is changed in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// Opus Ultra-Wideband codec checkbox listener. Codec value "12".
public final class OpusUwbCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public OpusUwbCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 12 opus uwb");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // Emptying a "-1" entry first gives that slot to the new value: {"-1","",""} becomes
            // {"","",""}, then {"12","",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // A full array, with no empty string, leaves "12" out.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "12";
                break;
            }
        } else {

            // Only the first "12" is removed; the array is not compacted.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("12")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
