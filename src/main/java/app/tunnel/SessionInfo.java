/*
 * Holds one session's fourteen descriptive fields, read from and written back to a tab-separated
 * line in the same field order. toLine ends every field, the last one included, with a tab, so its
 * output parses back fully as long as no value contains a tab. touch records activity on the
 * owning AppConfig.
 */
package app.tunnel;

import android.os.SystemClock;

public final class SessionInfo
{
    /**
     * Only touch reads it; a null owner makes touch do nothing.
     */
    public AppConfig owner = null;

    public String status = "Unknown";
    public String address = "";
    public String callId = "";
    public String displayName = "";
    public String number = "";
    public String from = "";
    public String to = "";
    public String server = "";
    public String codec = "";
    public String protocol = "";
    public String userAgent = "";
    public String language = "";
    public String comment = "";
    public int quality = 0;

    public SessionInfo(AppConfig owner)
    {
        this.owner = owner;
    }

    /**
     * Walks the line one character at a time and stores the buffered text into the next field at
     * each tab. Text after the final tab is dropped, and fields the line does not reach keep their
     * earlier values. For example, a line of a, b and c each followed by a tab sets status,
     * address and callId and returns true, while stopping after b sets two fields and returns
     * false.
     */
    public boolean parseLine(String rawLine)
    {
        // Three characters is the fewest that can hold the three tabs needed to reach callId, so
        // shorter lines are rejected without changing any field.
        if (rawLine.length() < 3) {
            return false;
        }

        final StringBuilder buffer = new StringBuilder();
        int fields = 0;
        boolean parsed = false;
        for (int i = 0; i < rawLine.length(); i++) {
            if (rawLine.charAt(i) == '\t') {
                // A fifteenth tab stops parsing early; by then callId has been set, so the result
                // is true.
                if (++fields > 14) {
                    return parsed;
                }
                switch (fields) {
                    case 1:
                        status = buffer.toString();
                        break;
                    case 2:
                        address = buffer.toString();
                        break;
                    case 3:
                        callId = buffer.toString();
                        parsed = true;
                        break;
                    case 4:
                        displayName = buffer.toString();
                        break;
                    case 5:
                        number = buffer.toString();
                        break;
                    case 6:
                        from = buffer.toString();
                        break;
                    case 7:
                        to = buffer.toString();
                        break;
                    case 8:
                        server = buffer.toString();
                        break;
                    case 9:
                        codec = buffer.toString();
                        break;
                    case 10:
                        protocol = buffer.toString();
                        break;
                    case 11:
                        userAgent = buffer.toString();
                        break;
                    case 12:
                        language = buffer.toString();
                        break;
                    case 13:
                        comment = buffer.toString();
                        break;
                    case 14:
                        quality = AppConfig.parseInt(buffer.toString(), 0);
                        break;
                }
                // Clearing here makes each field hold only the text since the previous tab.
                buffer.setLength(0);
            } else {
                buffer.append(rawLine.charAt(i));
            }
        }
        return parsed;
    }

    public void touch()
    {
        if (owner != null) {
            owner.lastActivityTime = SystemClock.elapsedRealtime();
        }
    }

    public String toLine()
    {
        return this.status + "\t" + this.address + "\t" + this.callId + "\t" + this.displayName
                + "\t" + this.number + "\t" + this.from + "\t" + this.to + "\t" + this.server
                + "\t" + this.codec + "\t" + this.protocol + "\t" + this.userAgent + "\t"
                + this.language + "\t" + this.comment + "\t" + Integer.toString(this.quality) + "\t";
    }
}
