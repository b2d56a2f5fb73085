package opus;

/** An int result box for OpusNative.parsePacket. */
public final class FrameSizes {
	public int value;

	public FrameSizes(int value) {
		this.value = value;
	}
}
