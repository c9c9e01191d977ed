/*
 * Thread that listens for incoming RFCOMM connections on one service UUID and hands each accepted
 * socket to a listener on the Handler's thread. The listening socket is opened in the constructor
 * and accept loops in run. shutdown closes the socket, which makes a blocked accept throw and ends
 * the loop. Failures while opening are logged and reported to Crashlytics, and the thread then
 * exits as soon as it starts.
 */
package de.fenverio.ct.multiplayer.network.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.UUID;

public class BluetoothServerThread extends Thread {
	private static final String tag = BluetoothServerThread.class.getSimpleName();

	public interface OnBluetoothConnectedListener {
		public void onBluetoothClientConnected(BluetoothSocket socket) throws IOException;
	}

	private BluetoothServerSocket serverSocket;
	private final BluetoothAdapter bluetoothAdapter;
	private OnBluetoothConnectedListener listener;
	/**
	 * Created on the constructing thread's looper; listener callbacks run there, not on this
	 * thread.
	 */
	private final Handler handler = new Handler();
	private final String serviceName;

	public BluetoothServerThread(String serviceName, UUID service, OnBluetoothConnectedListener listener) {
		super("BluetoothServerThread");
		this.listener = listener;
		this.serviceName = serviceName;

		// The socket is opened here, so it is already listening once construction returns, before
		// start is called.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			try {
				Log.i(tag, "name " + bluetoothAdapter.getName());
				Log.i(tag, "address " + bluetoothAdapter.getAddress());
				Log.i(tag, "enabled " + bluetoothAdapter.isEnabled());
			} catch (SecurityException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			try {
				serverSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(serviceName, service);
				if (serverSocket == null)
					Log.e(tag, "Failed to create server socket");
			} catch (IOException | SecurityException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public void setListener(OnBluetoothConnectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			Log.w(tag, "Bluetooth disabled, not starting server");
			Log.d(tag, "BluetoothServerThread going down");
			return;
		}

		Log.i(tag, "Starting Bluetooth server for service: " + serviceName);

		// Without a listening socket (its creation failed) there is nothing to accept.
		if (isInterrupted() || serverSocket == null)
			return;

		try {
			while (true) {
				// Blocks until a peer connects or the socket is closed.
				final BluetoothSocket clientSocket = serverSocket.accept();

				Log.i(tag, "Client connected: " + clientSocket.getRemoteDevice().getName());

				// After shutdown, a connection accepted in the meantime is closed instead of
				// delivered.
				if (serverSocket == null || isInterrupted()) {
					clientSocket.close();
					break;
				}

				// With no listener, every accepted connection is closed at once; a probing peer
				// only needs its connect to succeed.
				if (listener == null) {
					clientSocket.close();
					continue;
				}

				// If the listener throws IOException, the socket is closed so it does not linger.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onBluetoothClientConnected(clientSocket);
						} catch (IOException e) {
							e.printStackTrace();
							try {
								clientSocket.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}
					}
				});
			}
		} catch (IOException e) {
		}

		// Reached when accept fails, normally because shutdown closed the socket; a second
		// shutdown then returns early because serverSocket is null.
		shutdown();
		Log.i(tag, "Bluetooth server stopped");
	}

	/**
	 * Synchronized so that concurrent callers close the socket only once; the socket is nulled
	 * only if close succeeds.
	 */
	public synchronized void shutdown() {
		if (serverSocket == null)
			return;

		try {
			serverSocket.close();
			serverSocket = null;
			interrupt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
