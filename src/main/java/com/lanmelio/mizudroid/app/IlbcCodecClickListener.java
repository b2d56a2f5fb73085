/*
 * Keeps a shared codec array in step with one checkbox. Ticking writes "4" into the first empty
 * slot, and unticking blanks the first "4". The array is modified in place.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

// iLBC codec checkbox listener. Codec value "4".
public final class IlbcCodecClickListener implements View.OnClickListener {
    public final CheckBox checkBox, exclusiveCheckBox;
    public final String[] codes;

    public IlbcCodecClickListener(CheckBox cb, CheckBox excCb, String[] codes) {
        this.checkBox = cb;
        this.exclusiveCheckBox = excCb;
        this.codes = codes;
    }

    @Override
    public void onClick(View v) {
        AppCore.getInstance().logEvent(5, "EVENT, settings onListItemClick 6 ilbc");
        if (checkBox.isChecked()) {
            exclusiveCheckBox.setChecked(false);
            // A "-1" entry is cleared first so its slot can be reused: {"-1","0"} becomes
            // {"","0"}, then {"4","0"}.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("-1")) continue;
                codes[i] = "";
                break;
            }
            // If every slot is non-empty, "4" is simply not stored.
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() >= 1) continue;
                codes[i] = "4";
                break;
            }
        } else {

            // Clears the first "4" only; remaining entries keep their positions.
            for (int i = 0; i < codes.length; ++i) {
                if (!codes[i].equals("4")) continue;
                codes[i] = "";
                break;
            }
        }
    }
}
