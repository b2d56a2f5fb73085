package app.codec;

/** An unpaired surrogate at index of a char sequence of the given length. */
public class IndexRangeException extends IllegalArgumentException {
	public IndexRangeException(int index, int length) {
		super("Unpaired surrogate at index " + index + " of " + length);
	}
}
