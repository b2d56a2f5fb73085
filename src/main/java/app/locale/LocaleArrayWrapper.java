package app.locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * Wraps an array of locales, used before API 24 where the platform LocaleList is missing.
 */
public final class LocaleArrayWrapper implements LocaleListSource {

  public final Locale[] locales;

  public LocaleArrayWrapper(Locale... locales) {
	this.locales = locales;
  }

  @Override
  public Object unwrap() {
	return locales;
  }

  @Override
  public boolean equals(Object obj) {
	return Arrays.equals(locales, (Locale[]) ((LocaleListSource) obj).unwrap());
  }

  @Override
  public Locale get() {
	return locales.length > 0 ? locales[0] : null;
  }

  @Override
  public int hashCode() {
	return Arrays.hashCode(locales);
  }

  @Override
  public String toString() {
	return Arrays.toString(locales);
  }
}
