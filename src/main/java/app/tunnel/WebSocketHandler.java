package app.tunnel;

/** Framing state of a WebSocket signaling connection. */
public class WebSocketHandler
{
}
