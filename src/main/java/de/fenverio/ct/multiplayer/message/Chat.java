/*
 * Chat message carrying one text string, written after the base fields with the shared
 * length-prefixed string encoding and read back the same way.
 */
package de.fenverio.ct.multiplayer.message;

import java.nio.ByteBuffer;

public class Chat extends Message {
    public String message;

    public Chat() {
    }

    public Chat(String message) {
        super(MessageType.CHAT);
        this.message = message;
    }

    public void write(ByteBuffer bb) {
        super.write(bb);
        // Longer text is truncated to its first 100 UTF-8 bytes.
        Message.putString(bb, message, 100);
    }

    @Override
    public void read(ByteBuffer bb) throws ParseException {
        super.read(bb);
        message = Message.getString(bb);
    }

}
