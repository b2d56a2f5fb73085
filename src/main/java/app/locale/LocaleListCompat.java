package app.locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps a list of locales, backed by the platform {@code LocaleList} on API 24 and later.
 */
public final class LocaleListCompat {

  public static final int DEFAULT_FLAGS;

  static {
	DEFAULT_FLAGS = 0;
	forLocales();
  }

  public LocaleListSource mImpl;

  public LocaleListCompat(LocaleListSource impl) {
	mImpl = impl;
  }

  /**
   * Returns a new LocaleListCompat from the given list of locales.
   *
   * @param locales A list of locales, ordered from most desired to least desired.
   */
  public static LocaleListCompat forLocales(Locale... locales) {
	// The platform LocaleList rejects null or repeated locales.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	  LocaleList list = new LocaleList(locales);
	  return new LocaleListCompat(new LocaleListWrapper(list));
	}
	return new LocaleListCompat(new LocaleArrayWrapper(locales));
  }

  @Override
  public boolean equals(Object o) {
	if (!(o instanceof LocaleListCompat)) return false;
	LocaleListCompat oCompat = (LocaleListCompat) o;
	// Equal only when the backing lists are equal; a null or foreign argument returns false.
	return mImpl.equals(oCompat.mImpl);
  }

  @Override
  public int hashCode() {
	return mImpl.hashCode();
  }

  @Override
  public String toString() {
	return mImpl.toString();
  }
}
