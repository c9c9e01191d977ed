/*
 * Per-client thread that reads the socket in chunks and passes each chunk to the provider as a
 * ByteBuffer. On end of stream or an I/O error it closes the client and reports it disconnected.
 */
package de.fenverio.ct.multiplayer.network.bluetooth;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BluetoothReader extends Thread {
	private static final String tag = BluetoothReader.class.getSimpleName();
	private final InputStream is;
	private final BluetoothClient participant;
	private final BluetoothNetworkProvider provider;

	public BluetoothReader(BluetoothClient participant, BluetoothNetworkProvider provider) throws IOException {
		super("BluetoothReader");
		this.participant = participant;
		this.provider = provider;
		is = participant.getSocket().getInputStream();
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte buffer[] = new byte[8192];

				// Chunk boundaries follow the stream, not message boundaries.
				int num = is.read(buffer);
				if (num < 0)
					break;

				// A completely full buffer is treated as possibly truncated; the unchecked
				// exception bypasses the IOException handler and the cleanup below.
				if (num == 8192)
					throw new UnsupportedOperationException("Reading of partial data not implemented yet");

				// The wrapped buffer has position 0 and limit num, which matches
				// BluetoothClient.send writing from index 0 to limit.
				ByteBuffer bb = ByteBuffer.wrap(buffer, 0, num);
				provider.onBluetoothDataReceived(participant, bb);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(tag, "Reader going down for " + participant.toString());

		// Cleanup runs after a normal end or an IOException; the provider ignores the client if it
		// was already removed.
		participant.shutdown();
		provider.onBluetoothClientDisconnected(participant);
	}
}
