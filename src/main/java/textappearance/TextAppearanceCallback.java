/*
 * Receives the outcome of FontLoader.loadFont for one TextAppearance and paint, updates the
 * appearance, then forwards the same event to the caller's callback.
 */
package textappearance;

import android.graphics.Typeface;
import android.text.TextPaint;

import fonts.FontLoader;

public final class TextAppearanceCallback extends FontLoader.FontRequestCallback {
    public final TextAppearance appearance;
    public final FontLoader.FontRequestCallback delegate;
    public final TextPaint paint;

    public TextAppearanceCallback(TextAppearance appearance, TextPaint paint, FontLoader.FontRequestCallback callback) {
        this.appearance = appearance;
        this.paint = paint;
        this.delegate = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        // On failure the fallback typeface is ensured and fontLoaded set, so later fetchFont calls
        // reuse it; this paint itself is not updated here.
        this.appearance.ensureTypeface();
        this.appearance.fontLoaded = true;
        this.delegate.onFontRetrievalFailed(reason);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        // The stored font gets textStyle applied, while the paint receives the raw typeface and
        // gets bold and italic faked by applyFontToPaint.
        this.appearance.font = Typeface.create(typeface, this.appearance.textStyle);
        this.appearance.applyFontToPaint(this.paint, typeface);
        this.appearance.fontLoaded = true;
        this.delegate.onFontRetrieved(typeface);
    }
}
