/*
 * Ping message carrying a long timestamp. A request is built from a time, and a response copies
 * that time and the reliability flag from the request.
 */
package de.fenverio.ct.multiplayer.message;

import java.nio.ByteBuffer;

public class PingMessage extends Message {

    public long time;

    public PingMessage() {
    }

    public PingMessage(long timestamp) {
        super(MessageType.PING_REQUEST);
        time = timestamp;
    }

    /**
     * Builds the reply to a received ping, echoing its timestamp back to the sender.
     */
    public PingMessage(PingMessage m) {
        super(MessageType.PING_RESPONSE);
        time = m.time;
        isReliable = m.isReliable;
    }

    public void write(ByteBuffer bb) {
        super.write(bb);
        bb.putLong(time);
    }

    @Override
    public void read(ByteBuffer bb) throws ParseException {
        super.read(bb);
        time = bb.getLong();
    }

}
