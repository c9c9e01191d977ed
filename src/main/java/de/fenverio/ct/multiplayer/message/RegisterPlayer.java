/*
 * Registration message with a player id and name, encoded as a four-byte id followed by the
 * length-prefixed name.
 */
package de.fenverio.ct.multiplayer.message;

import java.nio.ByteBuffer;

public class RegisterPlayer extends Message {
    public String name;
    public int id;

    public RegisterPlayer() {
    }

    public RegisterPlayer(String name) {
        super(MessageType.REGISTER_PLAYER);
        this.name = name;
        id = 0;
    }

    public void write(ByteBuffer bb) {
        super.write(bb);
        bb.putInt(id);
        // Names are cut to 32 UTF-8 bytes; read must consume the id before the name to match this
        // order.
        Message.putString(bb, name, 32);
    }

    @Override
    public void read(ByteBuffer bb) throws ParseException {
        super.read(bb);
        id = bb.getInt();
        name = Message.getString(bb);
    }
}
