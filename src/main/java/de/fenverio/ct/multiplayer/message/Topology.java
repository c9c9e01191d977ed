/*
 * Message listing known players, each with an id, a hop count and a name. It is encoded as a
 * one-byte player count, then each player's int id, hop byte and length-prefixed name. read
 * appends decoded players to the existing list, so it expects a freshly constructed instance.
 */
package de.fenverio.ct.multiplayer.message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Topology extends Message {

    /**
     * One topology entry; the ByteBuffer constructor reads fields in the same order that write
     * emits them.
     */
    public static class Player {
        public final int id;
        public final byte hopcount;
        public final String name;

        public Player(ByteBuffer bb) throws ParseException {
            id = bb.getInt();
            hopcount = bb.get();
            name = Message.getString(bb);
        }

        public Player(int id, byte hopcount, String name) {
            this.id = id;
            this.hopcount = hopcount;
            this.name = name;
        }

        protected void write(ByteBuffer bb) {
            bb.putInt(id);
            bb.put(hopcount);
            Message.putString(bb, name, 32);
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, " {id %d, %d hops, %s} ", id, hopcount, name);
        }
    }

    public final List<Player> players = new ArrayList<Player>();

    public Topology() {
        super(MessageType.TOPOLOGY);
    }

    /**
     * The hop count is narrowed to a byte, so it must fit in one.
     */
    public void addPlayer(int id, int hopcount, String name) {
        players.add(new Player(id, (byte) hopcount, name));
    }

    public void read(ByteBuffer bb) throws ParseException {
        super.read(bb);

        // The count is read as a signed byte, so a negative value reads no players.
        byte num = bb.get();
        for (int i = 0; i < num; i++)
            players.add(new Player(bb));
    };

    public void write(ByteBuffer bb) {
        super.write(bb);
        // Only the low eight bits of the size are written, and read treats that byte as signed, so
        // 0 to 127 players round-trip.
        bb.put((byte) players.size());
        for (int i = 0; i < players.size(); i++)
            players.get(i).write(bb);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Topology: [");

        for (Player p : players)
            sb.append(p.toString());

        sb.append("]");
        return sb.toString();
    }
}
