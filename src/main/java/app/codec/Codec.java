package app.codec;

public final class Codec {
	/** Thrown when encoded bytes cannot be decoded. */
	public static class CodecException extends Exception {
	}
}
