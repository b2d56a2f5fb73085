package app.locale;

import java.util.Locale;

/**
 * An interface for a platform {@code LocaleList} or similar class.
 */
public interface LocaleListSource {

  /**
   * Declared so implementations forward equality, hash and text to the backing list.
   */
  boolean equals(Object obj);

  /** Returns the first locale of the list. */
  Locale get();

  int hashCode();

  String toString();

  /** Returns the wrapped backing list. */
  Object unwrap();
}
