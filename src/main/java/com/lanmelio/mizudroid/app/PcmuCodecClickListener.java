/*
 * Mirrors one checkbox into a shared codec array. Ticking unticks the exclusive box and writes "1"
 * into the first empty slot. Unticking blanks the first "1". Changes are made in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// PCMU codec checkbox listener. Codec value "1".
public final class PcmuCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public PcmuCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 3 pcmu");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // Clearing a "-1" entry first lets that slot receive the codec: {"-1","",""} becomes
            // {"","",""}, then {"1","",""}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // If no entry is empty, "1" is not added.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "1";
                break;
            }
        } else {

            // Removes only the first "1"; slots after it keep their order.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("1")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
