package q;

import androidx.core.content.ContextCompat;

/** Theme colour lookup: ContextCompat.getColor under the name the dialpad uses. */
public class ThemeColors extends ContextCompat {
}
