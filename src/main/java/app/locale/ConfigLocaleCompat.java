/*
 * Builds a LocaleListCompat for a Configuration: on API 24 and later it wraps the configuration's
 * full platform locale list, while older releases get a list holding only config.locale.
 */
package app.locale;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

public final class ConfigLocaleCompat {

	public static LocaleListCompat forConfiguration(Configuration config) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList locales = config.getLocales();
			return new LocaleListCompat(new LocaleListWrapper(locales));
		}

		return LocaleListCompat.forLocales(config.locale);
	}
}
