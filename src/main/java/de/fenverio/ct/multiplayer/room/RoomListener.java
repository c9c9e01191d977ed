/*
 * Callbacks from Room about its connection, players joining or leaving, and non-ping messages
 * delivered through a Handler.
 */
package de.fenverio.ct.multiplayer.room;

import de.fenverio.ct.multiplayer.message.Message;

public interface RoomListener {
	public void onConnecting();

	public void onConnected(Player me);

	public void onDisconnected();

	public void onPlayerJoined(Player player);

	public void onPlayerLeft(Player player);

	public void onReceived(Message message, Player from);
}
