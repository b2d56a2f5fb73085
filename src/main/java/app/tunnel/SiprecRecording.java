/*
 * Holds the metadata of one SIPREC recording and converts it to and from text. For a recording
 * client (mode 1), getXml first calls initDefaults, which fills empty fields from the call
 * session, a fallback session or new random ids, and then renders the recording XML. For a
 * recording server (mode 2), buildNotification calls parseXml to copy values from received XML
 * into the same fields, then joins them into a comma-separated SRS line. A field changes only
 * while it is empty or when a non-empty parsed value is found, so values set earlier survive later
 * calls. Exceptions are logged through the controller taken from the session.
 */
package app.tunnel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public final class SiprecRecording
{
    public AppConfig controller;
    /**
     * The text fields start empty, and an empty string means "not yet known"; initDefaults and
     * parseXml test exactly for length below 1.
     */
    public String sessionId;
    public String sipSessionId;
    public String remoteSipSessionId;
    public String participantId = "";
    public String remoteParticipantId = "";
    public String aor = "";
    public String remoteAor = "";
    public String displayName = "";
    public String remoteDisplayName = "";
    public String streamId = "";
    public String remoteStreamId = "";
    public String associateTime = "";
    public String callId = "";
    public int sentCount = 0;
    public int recvCount = 0;
    /**
     * 0 NOT, 1 SRC, 2 SRS, 3 CS, as named by getModeName.
     */
    public int mode = 0;
    /**
     * In mode 3, initDefaults reads call values directly from this session, and buildNotification
     * needs it for the id and info columns.
     */
    public CallSession session;
    /**
     * Source of call values in every mode except 3; while it is null those fields stay empty
     * unless parsed.
     */
    public CallSession fallbackSession;
    
    /**
     * With a null session, reading session.controller throws. The exception is caught, controller
     * stays null so nothing is logged, and mode and session keep the values already set.
     */
    public SiprecRecording(final int mode, final CallSession session) {
        this.controller = null;
        this.sessionId = "";
        this.sipSessionId = "";
        this.remoteSipSessionId = "";
        this.fallbackSession = null;
        try {
            this.mode = mode;
            this.session = session;
            this.controller = session.controller;
        }
        catch (final Throwable t) {
            if (this.controller != null) {
                this.controller.logException(1, "siprec ctor", t);
            }
        }
    }
    
    /**
     * Maps mode to its short name: for example, 2 gives SRS, and any value outside 0 to 3 gives
     * UNKNOWN.
     */
    public final String getModeName() {
        final int mode = this.mode;
        String s;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        s = "UNKNOWN";
                    }
                    else {
                        s = "CS";
                    }
                }
                else {
                    s = "SRS";
                }
            }
            else {
                s = "SRC";
            }
        }
        else {
            s = "NOT";
        }
        return s;
    }
    
    /**
     * Intended for SRC mode; other modes only log a warning and still get XML. initDefaults runs
     * first so placeholders receive real or generated values rather than empty text. An exception
     * is logged and yields an empty string.
     */
    public final String getXml() {
        try {
            if (this.mode != 1) {
                this.controller.log(3, "WARNING, siprec get xml not for SRC", false);
            }
            this.initDefaults();
            // Each association element reuses PARAM_SESSIONID, so all of them point at the single
            // session id.
            String s2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<recording xmlns='urn:ietf:params:xml:ns:recording:1'>\r\n" + "\t<datamode>complete</datamode>\r\n";
            s2 = s2 + "\t<session session_id=\"PARAM_SESSIONID\">\r\n";
            s2 = s2 + "\t\t<sipSessionID>PARAM_SIPSESSIONID;remote=PARAM_REMOTE_SIPSESSIONID</sipSessionID>\r\n";
            s2 = s2 + "\t\t<sipCallID>PARAM_CALLID</sipCallID>\r\n";
            s2 = s2 + "\t</session>\r\n";
            s2 = s2 + "\t<participant participant_id=\"PARAM_PARTICIPANTID\">\r\n";
            s2 = s2 + "\t\t<nameID aor=\"PARAM_AOR\">\r\n";
            s2 = s2 + "\t\t\t<name>PARAM_DISPLAYNAME</name>\r\n";
            s2 = s2 + "\t\t</nameID>\r\n";
            s2 = s2 + "\t</participant>\r\n";
            s2 = s2 + "\t<participant participant_id=\"PARAM_REMOTE_PARTICIPANTID\">\r\n";
            s2 = s2 + "\t\t<nameID aor=\"PARAM_REMOTE_AOR\">\r\n";
            s2 = s2 + "\t\t\t<name>PARAM_REMOTE_DISPLAYNAME</name>\r\n";
            s2 = s2 + "\t\t</nameID>\r\n";
            s2 = s2 + "\t</participant>\r\n";
            s2 = s2 + "\t<stream stream_id=\"PARAM_STREAMID\" session_id=\"PARAM_SESSIONID\">\r\n";
            s2 = s2 + "\t\t<label>1</label>\r\n";
            s2 = s2 + "\t</stream>\r\n";
            s2 = s2 + "\t<stream stream_id=\"PARAM_REMOTE_STREAMID\" session_id=\"PARAM_SESSIONID\">\r\n";
            s2 = s2 + "\t\t<label>2</label>\r\n";
            s2 = s2 + "\t</stream>\r\n";
            s2 = s2 + "\t<sessionrecordingassoc session_id=\"PARAM_SESSIONID\">\r\n";
            s2 = s2 + "\t\t<associate-time>PARAM_DATETIME</associate-time>\r\n";
            s2 = s2 + "\t</sessionrecordingassoc>\r\n";
            s2 = s2 + "\t<participantsessionassoc participant_id=\"PARAM_PARTICIPANTID\" session_id=\"PARAM_SESSIONID\">\r\n";
            s2 = s2 + "\t\t<associate-time>PARAM_DATETIME</associate-time>\r\n";
            s2 = s2 + "\t</participantsessionassoc>\r\n";
            s2 = s2 + "\t<participantsessionassoc participant_id=\"PARAM_REMOTE_PARTICIPANTID\" session_id=\"PARAM_SESSIONID\">\r\n";
            s2 = s2 + "\t\t<associate-time>PARAM_DATETIME</associate-time>\r\n";
            s2 = s2 + "\t</participantsessionassoc>\r\n";
            // The stream associations are crossed: the local participant sends streamId and
            // receives remoteStreamId, and the remote participant does the reverse.
            s2 = s2 + "\t<participantstreamassoc participant_id=\"PARAM_PARTICIPANTID\">\r\n";
            s2 = s2 + "\t\t<send>PARAM_STREAMID</send>\r\n";
            s2 = s2 + "\t\t<recv>PARAM_REMOTE_STREAMID</recv>\r\n";
            s2 = s2 + "\t</participantstreamassoc>\r\n";
            s2 = s2 + "\t<participantstreamassoc participant_id=\"PARAM_REMOTE_PARTICIPANTID\">\r\n";
            s2 = s2 + "\t\t<send>PARAM_REMOTE_STREAMID</send>\r\n";
            s2 = s2 + "\t\t<recv>PARAM_STREAMID</recv>\r\n";
            s2 = s2 + "\t</participantstreamassoc>\r\n";
            s2 = s2 + "</recording>\r\n";
            // Only display names and AORs pass through xmlEscape; the ids, the time and the call
            // id are inserted as they are.
            String xml = this.controller.replace(s2, "PARAM_DATETIME", this.associateTime, true);
            xml = this.controller.replace(xml, "PARAM_REMOTE_STREAMID", this.remoteStreamId, true);
            xml = this.controller.replace(xml, "PARAM_STREAMID", this.streamId, true);
            xml = this.controller.replace(xml, "PARAM_REMOTE_DISPLAYNAME", xmlEscape(this.remoteDisplayName), true);
            xml = this.controller.replace(xml, "PARAM_DISPLAYNAME", xmlEscape(this.displayName), true);
            xml = this.controller.replace(xml, "PARAM_REMOTE_PARTICIPANTID", this.remoteParticipantId, true);
            xml = this.controller.replace(xml, "PARAM_PARTICIPANTID", this.participantId, true);
            xml = this.controller.replace(xml, "PARAM_REMOTE_SIPSESSIONID", this.remoteSipSessionId, true);
            xml = this.controller.replace(xml, "PARAM_SIPSESSIONID", this.sipSessionId, true);
            xml = this.controller.replace(xml, "PARAM_SESSIONID", this.sessionId, true);
            xml = this.controller.replace(xml, "PARAM_REMOTE_AOR", xmlEscape(this.remoteAor), true);
            xml = this.controller.replace(xml, "PARAM_AOR", xmlEscape(this.aor), true);
            return this.controller.replace(xml, "PARAM_CALLID", this.callId, true);
        }
        catch (final Throwable t) {
            this.controller.logException(1, "siprec GetXML", t);
            return "";
        }
    }
    
    /**
     * Fills each still-empty field, so repeated calls keep earlier values and values set by
     * parseXml. Mode 3 reads call values from session and its peer; the other modes read them from
     * fallbackSession when it is set. n records the step reached and is logged with any exception,
     * for example 4 when a peer is null.
     */
    public final void initDefaults() {
        int n = 1;
        try {
            // Without a session nothing is filled in any mode, even though modes other than 3 read
            // only fallbackSession.
            if (this.session == null) {
                this.controller.log(3, "WARNING, siprec no ep at init", false);
                return;
            }
            n = 2;
            if (this.sessionId.length() < 1) {
                this.sessionId = Base64Encoder.encode(UUID.randomUUID().toString());
            }
            n = 3;
            if (this.sipSessionId.length() < 1 && this.mode == 3) {
                this.sipSessionId = this.session.sipSessionId;
            }
            if (this.sipSessionId.length() < 1 && this.mode != 3) {
                if (this.fallbackSession != null) {
                    this.sipSessionId = this.fallbackSession.sipSessionId;
                }
            }
            // In every mode the local SIP session id ends non-empty, as a plain random UUID when
            // no session supplied one.
            if (this.sipSessionId.length() < 1) {
                this.sipSessionId = UUID.randomUUID().toString();
            }
            n = 4;
            // Comes from the peer of session in mode 3, or from the peer of fallbackSession in
            // mode 1; in modes 0 and 2 it stays empty unless parsed.
            if (this.remoteSipSessionId.length() < 1 && this.mode == 3) {
                this.remoteSipSessionId = this.session.peer.sipSessionId;
            }
            if (this.remoteSipSessionId.length() < 1 && this.mode == 1) {
                if (this.fallbackSession != null) {
                    this.remoteSipSessionId = this.fallbackSession.peer.sipSessionId;
                }
            }
            n = 5;
            if (this.aor.length() < 1 && this.mode == 3) {
                this.aor = this.session.getAor();
            }
            if (this.aor.length() < 1 && this.mode != 3) {
                if (this.fallbackSession != null) {
                    this.aor = this.fallbackSession.getAor();
                }
            }
            n = 6;
            if (this.remoteAor.length() < 1 && this.mode == 3) {
                this.remoteAor = this.session.getRemoteAor();
            }
            if (this.remoteAor.length() < 1 && this.mode != 3) {
                if (this.fallbackSession != null) {
                    this.remoteAor = this.fallbackSession.getRemoteAor();
                }
            }
            n = 7;
            if (this.displayName.length() < 1 && this.mode == 3) {
                this.displayName = this.session.getDisplayName();
            }
            if (this.displayName.length() < 1 && this.mode != 3) {
                if (this.fallbackSession != null) {
                    this.displayName = this.fallbackSession.getDisplayName();
                }
            }
            n = 8;
            if (this.remoteDisplayName.length() < 1 && this.mode == 3) {
                this.remoteDisplayName = this.session.getRemoteDisplayName();
            }
            if (this.remoteDisplayName.length() < 1 && this.mode != 3) {
                if (this.fallbackSession != null) {
                    this.remoteDisplayName = this.fallbackSession.getRemoteDisplayName();
                }
            }
            n = 9;
            // Participant and stream ids never come from a session: each empty one is generated
            // from its own UUID through Base64Encoder.encode.
            if (this.participantId.length() < 1) {
                this.participantId = Base64Encoder.encode(UUID.randomUUID().toString());
            }
            if (this.remoteParticipantId.length() < 1) {
                this.remoteParticipantId = Base64Encoder.encode(UUID.randomUUID().toString());
            }
            n = 10;
            if (this.streamId.length() < 1) {
                this.streamId = Base64Encoder.encode(UUID.randomUUID().toString());
            }
            if (this.remoteStreamId.length() < 1) {
                this.remoteStreamId = Base64Encoder.encode(UUID.randomUUID().toString());
            }
            n = 11;
            if (this.associateTime.length() < 1) {
                this.associateTime = currentTimestamp();
            }
            n = 12;
            // callId follows the same rule as the names: session in mode 3, fallbackSession
            // otherwise.
            if (this.callId.length() < 1 && this.mode == 3) {
                this.callId = this.session.callId;
            }
            if (this.callId.length() < 1 && this.mode != 3) {
                if (this.fallbackSession != null) {
                    this.callId = this.fallbackSession.callId;
                }
            }
        }
        catch (final Throwable t) {
            final AppConfig controller = this.controller;
            final StringBuilder append = new StringBuilder("siprec Init ");
            append.append(Integer.toString(n));
            controller.logException(1, append.toString(), t);
        }
    }
    
    /**
     * Every lookup passes the current value as its default, so anything missing from the XML keeps
     * its earlier value. The first participant block fills the local fields, and the first block
     * after the first closing participant tag fills the remote ones. Modes other than 1 and 2 log
     * a warning but are still parsed.
     */
    public final void parseXml(final String oc) {
        try {
            final int mode = this.mode;
            if (mode != 2 && mode != 1) {
                this.controller.log(3, "EVENT, (warn) siprec parse xml not for RS", false);
            }
            this.sessionId = this.extractAttribute(oc, "<session", "session_id", this.sessionId);
            final String sipSession = this.extractAttribute(oc, "<session", "sipSessionID", this.sipSessionId);
            // the sipSessionID element carries "local;remote=remote"
            if (sipSession.contains(";remote=")) {
                // Each half replaces its field only when non-empty, so a value like abc;remote=
                // sets the local id and keeps the old remote one.
                final String local = this.controller.substringBefore(sipSession, ";remote=", false, -1).trim();
                if (local.length() > 0) {
                    this.sipSessionId = local;
                }
                final String remote = this.controller.substringAfter(sipSession, ";remote=", false, -1).trim();
                if (remote.length() > 0) {
                    this.remoteSipSessionId = remote;
                }
            }
            else if (sipSession.length() > 0) {
                this.sipSessionId = sipSession;
            }
            final String ic = " " + this.controller.substringBetween(oc, "<participant", "</participant>", false);
            this.participantId = this.extractAttribute(ic, "", "participant_id", this.participantId);
            this.aor = this.extractAttribute(ic, "<nameID", "aor", this.aor);
            this.displayName = this.extractAttribute(ic, "<nameID", "name", this.displayName);
            final String s = this.controller.substringAfter(oc, "</participant>", false, -1);
            final String ic4 = " " + this.controller.substringBetween(s, "<participant", "</participant>", false);
            this.remoteParticipantId = this.extractAttribute(ic4, "", "participant_id", this.remoteParticipantId);
            this.remoteAor = this.extractAttribute(ic4, "<nameID", "aor", this.remoteAor);
            this.remoteDisplayName = this.extractAttribute(ic4, "<nameID", "name", this.remoteDisplayName);
            // sipCallID is searched from the start of the document; a ;remote= suffix is cut off,
            // and only a non-empty local part replaces callId.
            String extractAttribute = this.extractAttribute(oc, "", "sipCallID", this.callId);
            if (extractAttribute.contains(";remote=")) {
                extractAttribute = this.controller.substringBefore(extractAttribute, ";remote=", false, -1).trim();
                if (extractAttribute.length() > 0) {
                    this.callId = extractAttribute;
                }
            }
            else if (extractAttribute.length() > 0) {
                this.callId = extractAttribute;
            }
            // Takes the first associate-time in the document; the template writes the same time
            // into every association.
            this.associateTime = this.extractAttribute(oc, "", "associate-time", this.associateTime);
        }
        catch (final Throwable t) {
            this.controller.logException(1, "siprec ParseXML", t);
        }
    }
    
    // Reads an attribute or element value, optionally after a parent tag; returns the default when not found
    public final String extractAttribute(String s, final String s2, final String str, final String s3) {
        // Empty input, or no text left after the parent tag, returns the default straight away.
        if (s.length() < 1) {
            return s3;
        }
        // A parent tag narrows the search to the text after its first occurrence, so a same-named
        // item earlier in the document is skipped.
        if (s2.length() > 0) {
            s = this.controller.substringAfter(s, s2, false, -1);
        }
        if (s.length() < 1) {
            return s3;
        }
        // Three forms are tried in order: an attribute after a space up to the next '>', an
        // element from its opening tag up to the next '</', and an attribute at the start of a
        // line.
        String trim = this.controller.substringBetween(s, " " + str + "=", ">", false).trim();
        if (trim.length() < 1) {
            trim = this.controller.substringBetween(s, "<" + str + ">", "</", false).trim();
        }
        if (trim.length() < 1) {
            trim = this.controller.substringBetween(s, "\n" + str + "=", ">", false).trim();
        }
        if (trim.length() < 1) {
            return s3;
        }
        // One quote of either kind is stripped from the front, and the end is checked for a quote
        // with StringUtil.charFromEnd. A value that is empty after trimming returns the default.
        if (trim.length() > 0 && (trim.charAt(0) == '\'' || trim.charAt(0) == '\"')) {
            trim = trim.substring(1);
        }
        final String substring = (trim.length() > 0 && (StringUtil.charFromEnd(trim, 1) == '\'' || StringUtil.charFromEnd(trim, 1) == '\"') ? trim.substring(0, trim.length() - 1) : trim).trim();
        if (substring.length() < 1) {
            return s3;
        }
        return substring;
    }
    
    /**
     * & is replaced first so the ampersands of the entities added afterwards are not escaped
     * again; null comes back as null.
     */
    private static String xmlEscape(final String s) {
        if (s == null) {
            return s;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Builds a GMT stamp: the date as year-month-day, the letter T, then hours, minutes and
     * seconds as six digits with no separators. Any failure falls back to AppConfig.getTimestamp.
     */
    public static String currentTimestamp() {
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            final Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
            final String format = dateFormat.format(now);
            final String str = timeFormat.format(now);
            return format + "T" + str;
        }
        catch (final Throwable t) {
            return AppConfig.getTimestamp();
        }
    }
    
    /**
     * Intended for SRS mode; other modes only log a warning. It needs a session, parses the given
     * XML into the fields, then returns 13 comma-separated columns beginning with SRS and the
     * session's numeric id and ending with session.getInfo(true). initDefaults is not called, so a
     * field neither parsed nor set earlier goes out as an empty column.
     */
    public final String buildNotification(final String s) {
        try {
            if (this.mode != 2) {
                this.controller.log(3, "WARNING, siprec get notification not for SRS", false);
            }
            if (this.session == null) {
                this.controller.log(3, "WARNING, siprec no ep at init", false);
                return "";
            }
            this.parseXml(s);
            final int id = this.session.id;
            // The names, addresses and session info pass through encodeField, so a comma in them
            // does not shift the fields after it; the ids are joined as read.
            return "SRS," + Integer.toString(id) + "," + this.sessionId + "," + this.callId + "," + this.sipSessionId + "," + this.participantId + "," + this.controller.encodeField(this.aor) + "," + this.controller.encodeField(this.displayName) + "," + this.remoteSipSessionId
                    + "," + this.remoteParticipantId + "," + this.controller.encodeField(this.remoteAor) + "," + this.controller.encodeField(this.remoteDisplayName) + "," + this.controller.encodeField(this.session.getInfo(true));
        }
        catch (final Throwable t) {
            this.controller.logException(1, "siprec ParseXML", t);
            return "";
        }
    }
    
    /**
     * Modes 1 and 2 add the counters. For example, mode 2 with 10 sent and 12 received gives
     * "SIPREC: SRS,sent: 10,recv: 12", while mode 3 gives just "SIPREC: CS".
     */
    public final String describeRecording() {
        final int mode = this.mode;
        StringBuilder sb;
        String s;
        if (mode != 2 && mode != 1) {
            sb = new StringBuilder("SIPREC: ");
            s = this.getModeName();
        }
        else {
            sb = new StringBuilder("SIPREC: ");
            sb.append(this.getModeName());
            sb.append(",sent: ");
            sb.append(Integer.toString(this.sentCount));
            sb.append(",recv: ");
            s = Integer.toString(this.recvCount);
        }
        return sb.append(s).toString();
    }
}
