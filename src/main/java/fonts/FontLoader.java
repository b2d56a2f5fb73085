package fonts;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

/** Loads a font resource through androidx ResourcesCompat and reports it to a callback. */
public final class FontLoader {

    public abstract static class FontRequestCallback extends ResourcesCompat.FontCallback {
    }

    /** The callback runs on the main thread; an unknown id throws Resources.NotFoundException. */
    public static void loadFont(Context context, int fontId, FontRequestCallback callback) {
        ResourcesCompat.getFont(context, fontId, callback, null);
    }
}
