/*
 * Mutable holder for one piece of audio data: its payload and length, remote address and port,
 * owning CallSession and flags, plus describe() for a one-line log text.
 */
package app.tunnel;

public final class AudioData
{
    public int length;
    public boolean rtp;
    public boolean ignored;
    public CallSession endpoint;
    public boolean isEncrypted;
    public boolean marked;
    public int port;
    public String address;
    public byte[] payload;
    
    public AudioData() {
        this.endpoint = null;
        this.length = 0;
        this.isEncrypted = false;
        // rtp is the one flag that starts true; every other field starts at zero, false or null.
        this.rtp = true;
        this.ignored = false;
        this.marked = false;
        this.port = 0;
        this.address = null;
        this.payload = null;
    }
    
    /**
     * Adds each part only when it is set: the rtp and ignored markers through StringUtil.concat,
     * the port when positive (after the address when that is non-empty) and the endpoint's callId.
     * For example, length 160, port 5004, no address, rtp and ignored false and no endpoint give
     * "AudioData: len: 160, port: 5004".
     */
    public final String describe() {
        final StringBuilder sb = new StringBuilder("AudioData: len: ");
        String s = AppendHelper.appendInt(this.length, sb);
        if (this.rtp) {
            s = StringUtil.concat(s, " rtp");
        }
        if (this.port > 0) {
            StringBuilder sb2;
            if (this.address != null && this.address.length() > 0) {
                sb2 = new StringBuilder(s).append(", addr: ");
                sb2.append(this.address);
                sb2.append(":");
            }
            else {
                sb2 = new StringBuilder(s).append(", port: ");
            }
            s = AppendHelper.appendInt(this.port, sb2);
        }
        if (this.ignored) {
            s = StringUtil.concat(s, ", ignored");
        }
        String s2;
        if (this.endpoint != null) {
            s2 = new StringBuilder(s).append(", ep: ").append(this.endpoint.callId).toString();
        }
        else {
            s2 = s;
        }
        return s2;
    }
}
