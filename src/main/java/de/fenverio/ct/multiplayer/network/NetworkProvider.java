/*
 * Transport abstraction that reports the local device name, sends buffers to one client or all,
 * delivers events to a single listener, and shuts down.
 */
package de.fenverio.ct.multiplayer.network;

import java.nio.ByteBuffer;

public interface NetworkProvider {

	public abstract String getLocalClientName();
	public abstract void send(ByteBuffer buffer, NetworkClient to, boolean reliable);
	public abstract void sendAll(ByteBuffer buffer, boolean reliable);
	public abstract void setListener(NetworkListener listener);
	public abstract void shutdown();

}
