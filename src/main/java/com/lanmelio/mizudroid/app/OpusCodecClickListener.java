/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and stores
 * "10" in the first empty slot. Unticking blanks the first "10". The array is edited in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// Opus codec checkbox listener. Codec value "10".
public final class OpusCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public OpusCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 10 opus");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // Turning a "-1" entry into "" first makes that slot the target: {"-1",""} becomes
            // {"",""}, then {"10",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // When no slot is empty, "10" is dropped.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "10";
                break;
            }
        } else {

            // Only the first "10" is erased; gaps are left where they fall.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("10")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
