package opus;

/** Holds the TOC byte that OpusNative.parsePacket reads from a packet. */
public final class PacketState {
	public byte value;

	public PacketState(byte value) {
		this.value = value;
	}
}
