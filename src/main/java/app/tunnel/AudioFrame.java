/*
 * Holds a byte buffer and its valid length; the empty constructor leaves null and -1.
 */
package app.tunnel;

public final class AudioFrame
{
    public byte[] data;
    public int length;

    public AudioFrame()
    {
        this.data = null;
        this.length = -1;
    }

    public AudioFrame(byte[] data, int length)
    {
        this.data = data;
        this.length = length;
    }
}
