/*
 * Checked exception raised when incoming bytes cannot be decoded into a message.
 */
package de.fenverio.ct.multiplayer.message;

public class ParseException extends Exception {

	public ParseException(String detailMessage) {
		super(detailMessage);
	}
}
