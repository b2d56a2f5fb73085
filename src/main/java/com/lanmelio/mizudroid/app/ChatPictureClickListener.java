package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

/**
 * Click on a picture in a chat row: shows the picture at full width in a dialog.
 */
public final class ChatPictureClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        try {
            Drawable picture = ((ImageView) view).getDrawable();
            // a row without a picture has nothing to show
            if (picture == null || picture.getConstantState() == null) return;
            AppCore.getInstance().log(5, "EVENT, chat picture onclick");
            ImageView large = new ImageView(view.getContext());
            large.setAdjustViewBounds(true);
            large.setImageDrawable(picture.getConstantState().newDrawable());
            new AlertDialog.Builder(view.getContext()).setView(large).setPositiveButton(R.string.btn_ok, null).show();
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "chat picture onclick", e);
        }
    }
}
