/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and writes "5"
 * into the first empty slot. Unticking blanks the first "5". The array is modified in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// Speex (narrowband) codec checkbox listener. Codec value "5".
public final class SpeexCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public SpeexCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 7 speex");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // A "-1" entry is emptied first so the next loop reuses it: {"-1","",""} becomes
            // {"","",""}, then {"5","",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // "5" is skipped when every slot already holds a value.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "5";
                break;
            }
        } else {

            // Only the first "5" is blanked; later entries are not shifted.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("5")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
