/*
 * Reads text appearance attributes from a style resource once, then applies colour, shadow, size
 * and typeface to TextPaint objects. fetchFont first has ensureTypeface build a fallback from the
 * family name or the typeface attribute. It then asks FontLoader.loadFont for the font resource,
 * and TextAppearanceCallback stores the result and sets fontLoaded. Until a font arrives, paints
 * get the fallback; the callback applies the loaded font to the paint it was given.
 */
package textappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import opus.AppInfo;

import styleables.Styleable;

import fonts.FontLoader;

public final class TextAppearance {
    public final int textStyle;
    public final int typefaceStyle;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList shadowColor;
    public final ColorStateList textColor;
    public final float textSize;
    public final String fontFamilyName;
    public final int fontId;
    public Typeface font;
    /**
     * Set once a font is resolved or given up on; after that, fetchFont reuses font without
     * loading again.
     */
    public boolean fontLoaded = false;

    public TextAppearance(Context context, int attrsId) {
        // The TypedArray is recycled at the end of the constructor, so every attribute read must
        // come before that.
        TypedArray a = context.obtainStyledAttributes(attrsId, Styleable.TextAppearance);
        this.textSize = a.getDimension(Styleable.TextAppearance_android_textSize, 0.0f);
        this.textColor = AppInfo.getColorStateList(context, a, Styleable.TextAppearance_android_textColor);
        AppInfo.getColorStateList(context, a, Styleable.TextAppearance_android_textColorHint);
        AppInfo.getColorStateList(context, a, Styleable.TextAppearance_android_textColorLink);
        this.textStyle = a.getInt(Styleable.TextAppearance_android_textStyle, 0);
        // A missing typeface attribute defaults to 1, which ensureTypeface maps to SANS_SERIF.
        this.typefaceStyle = a.getInt(Styleable.TextAppearance_android_typeface, 1);
        int idx = Styleable.TextAppearance_fontFamily;
        // The app's own fontFamily attribute wins; the android one is used only when that is
        // absent.
        if (!a.hasValue(idx)) {
            idx = Styleable.TextAppearance_android_fontFamily;
        }
        this.fontId = a.getResourceId(idx, 0);
        // The same index supplies both a font resource id for loading and a family name for
        // Typeface.create.
        this.fontFamilyName = a.getString(idx);
        a.getBoolean(Styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = AppInfo.getColorStateList(context, a, Styleable.TextAppearance_android_shadowColor);
        this.shadowDx = a.getFloat(Styleable.TextAppearance_android_shadowDx, 0.0f);
        this.shadowDy = a.getFloat(Styleable.TextAppearance_android_shadowDy, 0.0f);
        this.shadowRadius = a.getFloat(Styleable.TextAppearance_android_shadowRadius, 0.0f);
        a.recycle();
    }

    public final void applyToPaint(Context context, TextPaint paint, FontLoader.FontRequestCallback callback) {
        int color;
        fetchFont(context, paint, callback);
        if (this.textColor != null) {
            color = this.textColor.getColorForState(paint.drawableState, this.textColor.getDefaultColor());
        } else {
            // -16777216 is opaque black (0xFF000000), used when no text colour is set.
            color = -16777216;
        }
        paint.setColor(color);
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor != null ? this.shadowColor.getColorForState(paint.drawableState, this.shadowColor.getDefaultColor()) : 0);
    }

    public final void fetchFont(Context context, TextPaint paint, FontLoader.FontRequestCallback callback) {
        if (!this.fontLoaded) {
            ensureTypeface();
            // A restricted context skips loading and keeps the fallback typeface for good.
            if (context.isRestricted()) {
                this.fontLoaded = true;
                applyFontToPaint(paint, this.font);
            } else {
                try {
                    FontLoader.loadFont(context, this.fontId, new TextAppearanceCallback(this, paint, callback));
                } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                    this.fontLoaded = true;
                    applyFontToPaint(paint, this.font);
                    callback.onFontRetrievalFailed(androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
                } catch (Exception e) {
                    Log.d("TextAppearance", new StringBuilder("Error loading font ").append(this.fontFamilyName).toString(), e);
                }
            }
        } else {
            applyFontToPaint(paint, this.font);
        }
        // If loadFont has not yet delivered a result, the paint gets the fallback typeface for
        // now.
        if (!this.fontLoaded) {
            applyFontToPaint(paint, this.font);
        }
    }

    public final void applyFontToPaint(TextPaint paint, Typeface typeface) {
        int i;
        paint.setTypeface(typeface);
        // Styles the typeface lacks are faked on the paint.
        int newStyle = this.textStyle & (~typeface.getStyle());
        if ((newStyle & 1) != 0) {
            i = 1;
        } else {
            i = 0;
        }
        paint.setFakeBoldText(i != 0);
        paint.setTextSkewX((newStyle & 2) != 0 ? -0.25f : 0.0f);
        paint.setTextSize(this.textSize);
    }

    public final void ensureTypeface() {
        if (this.font == null && this.fontFamilyName != null) {
            this.font = Typeface.create(this.fontFamilyName, this.textStyle);
        }
        if (this.font == null) {
            // Values 1, 2 and 3 pick sans serif, serif and monospace and anything else the
            // default; the choice is then given textStyle.
            switch (this.typefaceStyle) {
                case 1:
                    this.font = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.font = Typeface.SERIF;
                    break;
                case 3:
                    this.font = Typeface.MONOSPACE;
                    break;
                default:
                    this.font = Typeface.DEFAULT;
                    break;
            }
            if (this.font != null) {
                this.font = Typeface.create(this.font, this.textStyle);
            }
        }
    }
}
