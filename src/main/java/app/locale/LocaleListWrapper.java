/*
 * Adapts a platform LocaleList to LocaleListSource so LocaleListCompat can hold it; every method
 * passes straight through to the wrapped list.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps a platform {@code LocaleList}.
 */
public final class LocaleListWrapper implements LocaleListSource {

  public final LocaleList localeList;

  public LocaleListWrapper(LocaleList list) {
	localeList = list;
  }

  @Override
  public Object unwrap() {
	return localeList;
  }

  @Override
  public boolean equals(Object obj) {
	// Compares the wrapped list with the other source's unwrapped backing object, so obj must be a
	// LocaleListSource or the cast throws.
	return localeList.equals(((LocaleListSource) obj).unwrap());
  }

  @Override
  public Locale get() {
	// Index 0 is the most preferred locale; this is the one get() returns.
	return localeList.get(0);
  }

  @Override
  public int hashCode() {
	return localeList.hashCode();
  }

  @Override
  public String toString() {
	return localeList.toString();
  }
}
