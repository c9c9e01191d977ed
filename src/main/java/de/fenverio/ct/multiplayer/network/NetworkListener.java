package de.fenverio.ct.multiplayer.network;

import java.nio.ByteBuffer;

public interface NetworkListener {
	/**
	 * Called when this device has connected to a server
	 * @param c The client connected to, or null for a local server
	 */
	public abstract void onConnected(NetworkClient c);
	
	public abstract void onDisconnected();
	public abstract void onReceived(ByteBuffer buffer, NetworkClient from, boolean reliable);
	public abstract void onClientJoined(NetworkClient participant);
	public abstract void onClientLeft(NetworkClient participant);
	public abstract void onConnecting();
}
