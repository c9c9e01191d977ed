/*
 * Bluetooth network provider that can act as host or as joining client. startServer listens for
 * game and discovery connections. Each accepted game socket becomes a BluetoothClient with its own
 * reader thread, and the first one makes this device the host. connect instead drops the servers
 * and joins a host, and goes back to listening if that fails. The clients list is shared between
 * the Handler's thread and the reader threads and is guarded by locking on it.
 */
package de.fenverio.ct.multiplayer.network.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import de.fenverio.ct.multiplayer.network.NetworkClient;
import de.fenverio.ct.multiplayer.network.NetworkListener;
import de.fenverio.ct.multiplayer.network.NetworkProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothNetworkProvider implements NetworkProvider, BluetoothServerThread.OnBluetoothConnectedListener {
	private static final String tag = BluetoothNetworkProvider.class.getSimpleName();

	/**
	 * Game connections use the first UUID; the second is used only for discovery probes.
	 */
	public static final UUID service = UUID.fromString("10148355-7FB3-47F9-BB70-9DC0FE4D2822");
	public static final UUID discoveryService = UUID.fromString("DEAC78E8-6A02-4D1E-BAF1-3E230C18BEB9");

	private final List<NetworkClient> clients;
	private NetworkListener listener;
	private BluetoothServerThread server, discoveryServer;
	private final Handler handler = new Handler();
	/**
	 * Set when the first client is accepted while listening and cleared after a successful
	 * outgoing connect; it decides whether losing a client also means this device is disconnected.
	 */
	private boolean isServer;

	public BluetoothNetworkProvider() {
		clients = new ArrayList<NetworkClient>();
	}

	public void startServer() {
		server = new BluetoothServerThread("ct_server", service, this);
		// The discovery server has no listener, so it closes each accepted probe connection right
		// after accepting it.
		discoveryServer = new BluetoothServerThread("ct_discovery", discoveryService, null);

		server.start();
		discoveryServer.start();
	}

	public void shutdownServer() {
		if (server != null) {
			server.shutdown();
			server = null;
		}
		if (discoveryServer != null) {
			discoveryServer.shutdown();
			discoveryServer = null;
		}
	}

	/**
	 * Closes every client and reports each as left before emptying the list; the listener must
	 * already be set.
	 */
	public void shutdownSockets() {
		synchronized (clients) {
			for (NetworkClient c : clients) {
				((BluetoothClient)c).shutdown();
				listener.onClientLeft(c);
			}
			clients.clear();
		}
	}

	public BluetoothServerThread getServer() {
		return server;
	}

	public boolean connect(BluetoothDevice device) {
		BluetoothSocket socket = null;

		try {
			/* we don't need the server any more, we're connecting a socket */
			shutdownServer();

			Log.d(tag, "Connecting to " + device.getName());
			socket = device.createInsecureRfcommSocketToServiceRecord(service);
			socket.connect();
			isServer = false;

			final BluetoothClient c = new BluetoothClient(socket);
			synchronized (clients) {
				clients.add(c);
			}

			shutdownServer();

			// Listener callbacks are posted to the Handler's thread, so connect itself can run on
			// another thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onConnected(c);
					listener.onClientJoined(c);
				}
			});

			// The reader starts only after the client is in the list, so a quick disconnect can
			// find and remove it.
			new BluetoothReader(c, this).start();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		}

		// Reached only on failure: listening restarts on the Handler's thread and false is
		// returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				startServer();
			}
		});
		return false;
	}

	@Override
	public void shutdown() {
		shutdownServer();
		shutdownSockets();
	}

	@Override
	public String getLocalClientName() {
		return BluetoothAdapter.getDefaultAdapter().getName();
	}

	@Override
	public void setListener(NetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * The same buffer goes to every client, and the reliable flag is not used.
	 */
	@Override
	public void sendAll(ByteBuffer buffer, boolean reliable) {
		synchronized (clients) {
			for (NetworkClient c : clients) {
				((BluetoothClient)c).send(buffer);
			}
		}
	}

	@Override
	public void send(ByteBuffer buffer, NetworkClient to, boolean reliable) {
		((BluetoothClient)to).send(buffer);
	}

	/**
	 * Runs on the server thread's Handler. While the list is empty and this device is not hosting,
	 * the first client makes it the host and reports connecting, then connected with null. Each
	 * client is then added, announced and given a reader.
	 */
	@Override
	public void onBluetoothClientConnected(BluetoothSocket socket) throws IOException {
		synchronized (clients) {
			if (clients.size() == 0 && isServer == false) {
				/* first client connected */
				isServer = true;
				listener.onConnecting();
				listener.onConnected(null);
			}

			final BluetoothClient c = new BluetoothClient(socket);
			clients.add(c);

			listener.onClientJoined(c);
			new BluetoothReader(c, this).start();
		}
	}

	/**
	 * Ignores clients that were already removed, so the reader's exit after shutdownSockets does
	 * not report a client twice. A joining device that loses its host also gets onDisconnected,
	 * posted to the Handler; a host only loses that one client.
	 */
	public void onBluetoothClientDisconnected(BluetoothClient client) {
		synchronized (clients) {
			if (!clients.contains(client))
				return;

			clients.remove(client);
			listener.onClientLeft(client);

			if (isServer == false)
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDisconnected();
					}
				});
		}
	}

	/**
	 * Called on the reader thread, not posted. The same buffer is handed to the listener until it
	 * is fully consumed, so each onReceived call must advance its position or this loops forever.
	 */
	public void onBluetoothDataReceived(BluetoothClient from, ByteBuffer buffer) {
		Log.d(tag, String.format("onBluetoothDataReceived {%d} %s", buffer.limit(), from.toString()));
		while (buffer.hasRemaining()) {
			listener.onReceived(buffer, from, true);
		}
	}
}
