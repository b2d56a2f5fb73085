/*
 * A SeekBar used as a slide-to-confirm control. A touch must start on the thumb, and dragging
 * moves it as usual. Releasing past 70 calls the SlideListener, after which the bar snaps back to
 * 0. Errors are logged rather than thrown.
 */
package com.lanmelio.mizudroid.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.log.AppCore;
import app.log.SlideListener;

public class SlideButton extends SeekBar {

    public SlideListener slideListener;

    /**
     * Holds the drawable passed to setThumb; onTouchEvent reads its bounds to hit-test the first
     * touch.
     */
    public Drawable thumb;

    public SlideButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == 0) {
                // Returning false on ACTION_DOWN outside the thumb leaves the gesture unconsumed,
                // so a tap on the track does not jump the thumb.
                if (!this.thumb.getBounds().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    return false;
                }
            } else if (motionEvent.getAction() == 1) {
                // A release at 71 or more fires onSlide, and 70 does not. The bar resets either
                // way.
                if (getProgress() > 70) {
                    try {
                        slideListener.onSlide();
                    } catch (Throwable th) {

                        AppCore.getInstance().logException(2, "slidebutton handleSlide", th);

                    }
                }
                setProgress(0);
                return true;
            }
            super.onTouchEvent(motionEvent);
            return true;
        } catch (Throwable th2) {

            AppCore.getInstance().logException(2, "slidebutton onTouchEvent", th2);

        }
        return true;
    }

    public void setSlideButtonListener(SlideListener slideListener2) {
        this.slideListener = slideListener2;
    }

    @Override
    public void setThumb(Drawable drawable) {
        try {
            super.setThumb(drawable);
            this.thumb = drawable;
        } catch (Throwable th) {

            AppCore.getInstance().logException(2, "slidebutton setThumb", th);

        }
    }
}
