/*
 * Mutable pair of an integer code and a text, with no behavior.
 */
package app.log;

public final class ResultHolder {
    public int code;
    public String text;
}
