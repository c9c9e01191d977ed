/*
 * Enumerates the message kinds, each pairing a numeric wire code with the Message subclass that
 * decodes it. A reader calls readType to map the leading int of a buffer to a type, then
 * newInstance to get an empty object to read into.
 */
package de.fenverio.ct.multiplayer.message;

import android.util.Log;

import java.nio.ByteBuffer;

public enum MessageType {
	PING_REQUEST(1, PingMessage.class), PING_RESPONSE(2, PingMessage.class), REGISTER_PLAYER(3, RegisterPlayer.class),
	TOPOLOGY(4, Topology.class), CHAT(5, Chat.class),;

	/**
	 * Indexed directly by code, so its size must exceed the largest code; slot 0 stays empty.
	 */
	private static MessageType byCode[] = new MessageType[6];
	private static final String tag = MessageType.class.getSimpleName();

	static {
		for (final MessageType m : values()) {
			if (byCode[m.code] != null)
				throw new IllegalStateException("Duplicate code " + m.code);

			byCode[m.code] = m;
		}
	}

	private int code;
	private Class<? extends Message> clazz;

	MessageType(int code, Class<? extends Message> clazz)
	{
		this.code = code;
		this.clazz = clazz;
	}

	/**
	 * Needs each mapped class to have an accessible no-argument constructor; the result has no
	 * type set unless that constructor sets it.
	 */
	public final Message newInstance() {
		try {
			return clazz.newInstance();
		} catch (IllegalAccessException e) {
			// should not happen
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			// should not happen
			throw new RuntimeException(e);
		}
	}

	public void writeHeader(ByteBuffer bb) {
		bb.putInt(code);
	}

	/**
	 * Consumes four bytes; unknown or out-of-range codes are logged and return null, so callers
	 * must check.
	 */
	public static MessageType readType(ByteBuffer bb) {
		final int code = bb.getInt();

		final MessageType m = (code >= 0 && code < byCode.length) ? byCode[code] : null;
		if (m == null)
			Log.w(tag, "Unknown message code: " + code);

		return m;
	}
}
