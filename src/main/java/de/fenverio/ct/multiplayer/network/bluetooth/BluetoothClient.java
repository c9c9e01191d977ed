/*
 * Wraps one connected Bluetooth socket as a network client, writing outgoing buffers to its output
 * stream and closing the socket when a write fails.
 */
package de.fenverio.ct.multiplayer.network.bluetooth;

import android.bluetooth.BluetoothSocket;

import de.fenverio.ct.multiplayer.network.NetworkClient;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BluetoothClient implements NetworkClient {
	private final String name;
	private BluetoothSocket socket;
	private OutputStream os;
	private final int hash;

	public BluetoothClient(BluetoothSocket socket) throws IOException {
		this.socket = socket;
		name = socket.getRemoteDevice().getName();
		os = socket.getOutputStream();
		// The hash is captured up front so it stays stable after shutdown nulls the socket;
		// equality is by identity.
		hash = socket.hashCode();
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	public void send(ByteBuffer buffer) {
		if (os == null)
			return;
		try {
			// Writes from index 0 up to limit, so the data must start at the array's beginning;
			// position is ignored.
			os.write(buffer.array(), 0, buffer.limit());
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed write the stream is nulled, so later sends return silently.
			shutdown();
		}
	}

	public void shutdown() {
		if (socket == null || os == null)
			return;

		// Fields are cleared only if close succeeds.
		try {
			socket.close();
			os = null;
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o == this;
	}
}
