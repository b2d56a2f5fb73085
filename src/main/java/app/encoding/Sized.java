/*
 * Single-method contract for objects that report an integer size.
 */
package app.encoding;

public interface Sized { int getSize(); }
