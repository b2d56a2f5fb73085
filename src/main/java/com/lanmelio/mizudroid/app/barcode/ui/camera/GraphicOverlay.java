package com.lanmelio.mizudroid.app.barcode.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview).
 * <p>
 * Supports scaling and mirroring of the graphics relative the camera's preview properties. The idea is that detection
 * items are expressed in terms of a preview size, but need to be scaled up to the full view size, and also mirrored in
 * the case of the front-facing camera.
 * <p>
 * Associated {@link Graphic} items should use {@link Graphic#translateX(float)} to convert an x coordinate
 * from the preview's coordinate system to the view coordinate system.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    public final Object mLock = new Object();
    public int mPreviewWidth;
    public float mWidthScaleFactor = 1.0f;
    public int mPreviewHeight;
    public float mHeightScaleFactor = 1.0f;
    // 1 means front-facing camera, whose graphics are mirrored horizontally
    public int mFacing = 0;
    public HashSet mGraphics = new HashSet<>();

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element.
     */
    public static abstract class Graphic {
        public GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas. Drawing should use
         * {@link Graphic#translateX(float)} to convert an x coordinate from the preview's
         * coordinate system to the view coordinate system.
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        /**
         * With the front camera the x coordinate is mirrored about the view width. Example: a
         * 640-wide preview on a 1280-wide view gives a scale of 2.0, so x=100 maps to 1280 - 200 =
         * 1080.
         */
        public final float translateX(float x) {
            if (mOverlay.mFacing == 1) {
                return mOverlay.getWidth() - mOverlay.mWidthScaleFactor * x;
            } else {
                return mOverlay.mWidthScaleFactor * x;
            }
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns a thread-safe list of graphics.
     */
    public List<T> getGraphics() {
        Vector vector;
        synchronized (mLock) {
            // The set is copied while holding mLock, so callers can iterate the result without the
            // lock while onDraw runs.
            vector = new Vector<>(mGraphics);
        }
        return vector;
    }

    /**
     * Returns the horizontal scale factor.
     */
    public float getWidthScaleFactor() {
        return mWidthScaleFactor;
    }

    /**
     * Returns the vertical scale factor.
     */
    public float getHeightScaleFactor() {
        return mHeightScaleFactor;
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The whole draw holds mLock, so setCameraInfo cannot change the preview size or facing
        // partway through a frame.
        synchronized (mLock) {
            // The scale is recomputed only once both preview sizes are known, which avoids
            // division by zero. Until then the previous factors (initially 1.0) stay in use.
            if ((mPreviewWidth != 0) && (mPreviewHeight != 0)) {
                // Example: a 640x480 preview drawn on a 1280x960 canvas gives factors of 2.0 and
                // 2.0.
                mWidthScaleFactor = (float) canvas.getWidth() / (float) mPreviewWidth;
                mHeightScaleFactor = (float) canvas.getHeight() / (float) mPreviewHeight;
            }

            Object object = mGraphics;

            for (T graphic : (HashSet<T>) object) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        // postInvalidate is used because it may be called from a non-UI thread, such as the camera
        // thread.
        postInvalidate();
    }
}
