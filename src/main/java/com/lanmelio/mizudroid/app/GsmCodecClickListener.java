/*
 * Keeps a shared codec array in step with one checkbox. Ticking writes "3" into the first empty
 * slot, and unticking blanks the first "3". The array is edited in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// GSM codec checkbox listener. Codec value "3".
public final class GsmCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public GsmCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 5 gsm");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // Blanking a "-1" entry first lets the next loop reuse its slot: {"-1","",""} becomes
            // {"","",""}, then {"3","",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // With no empty slot left, "3" is not added.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "3";
                break;
            }
        } else {

            // Only the first "3" is blanked; later slots are not shifted down.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("3")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
