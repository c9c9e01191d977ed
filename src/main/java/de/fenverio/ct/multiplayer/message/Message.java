/*
 * Base of every wire message. It holds the message type and a reliability flag, and supplies the
 * one-byte length-prefixed UTF-8 string helpers that subclasses use. Subclasses call super.write
 * or super.read first, then append or consume their own fields in the same order.
 */
package de.fenverio.ct.multiplayer.message;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class Message {

	public MessageType type;
	public boolean isReliable;

	protected static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Writes nothing; the type code is emitted separately by MessageType.writeHeader.
	 */
	public void write(ByteBuffer bb) {

	}

	public Message() {
	}

	public Message(MessageType type) {
		this.type = type;
	}

	public Message setReliable() {
		this.isReliable = true;
		return this;
	}

	public Message setReliable(boolean reliable) {
		this.isReliable = reliable;
		return this;
	}

	/**
	 * Writes one length byte, then that many bytes; null and the empty string both become a single
	 * zero byte. Example: "hi" with maxlength 100 writes 2, 'h', 'i'.
	 */
	protected static void putString(ByteBuffer bb, String s, int maxlength) {
		if (s == null) {
			bb.put((byte) 0);
			return;
		}
		byte b[] = s.getBytes(Message.UTF8);
		byte length = (byte) Math.min(b.length, maxlength);
		bb.put(length);
		bb.put(b, 0, length);
	}

	/**
	 * Reverses putString. A zero length yields null, so an empty string that was sent comes back
	 * as null. A negative length, or one beyond the remaining bytes, raises ParseException.
	 */
	protected static String getString(ByteBuffer bb) throws ParseException {
		byte length = bb.get();

		if (length > bb.remaining())
			throw new ParseException("Length " + length + " is > than remaining bytes of " + bb.remaining());

		if (length < 0)
			throw new ParseException("Invalid length for name: " + length);

		if (length == 0)
			return null;

		byte b[] = new byte[length];
		bb.get(b);
		return new String(b, Message.UTF8);
	}

	@Override
	public String toString() {
		return type.name();
	}

	public void read(ByteBuffer bb) throws ParseException {

	}
}
