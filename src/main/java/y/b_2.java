package y;

import android.text.Html;

/** The app's own helper: HTML text (e.g. a link) for a TextView. */
public class b_2 {

    public static CharSequence a(String html) {
        return Html.fromHtml(html);
    }
}
