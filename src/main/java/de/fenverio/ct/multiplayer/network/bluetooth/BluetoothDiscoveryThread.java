/*
 * Background thread that finds nearby peers offering the given service. Every 20 seconds it tries
 * an RFCOMM connection to each bonded device on the UUID and records each success with a
 * timestamp. Incoming probes reported through the server-thread callback are recorded the same
 * way. After each record it posts the devices seen within the last two minutes to the listener
 * through a Handler. Interrupting the thread ends the loop.
 */
package de.fenverio.ct.multiplayer.network.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BluetoothDiscoveryThread extends Thread implements BluetoothServerThread.OnBluetoothConnectedListener {
	private static final String tag = BluetoothDiscoveryThread.class.getSimpleName();
	private final UUID service;
	private final HashMap<BluetoothDevice, Long> seenDevices;
	/**
	 * Bound to the looper of the thread that constructs this object, so that thread must have a
	 * looper, and the listener runs on it.
	 */
	private final Handler handler = new Handler();
	private BluetoothAdapter adapter;

	public interface Listener {
		public void bluetoothDevicesDiscovered(List<BluetoothDevice> devices);
	}

	private Listener listener;

	public BluetoothDiscoveryThread(UUID service, Listener listener) {
		super("BluetoothDiscoveryThread");
		this.service = service;
		this.listener = listener;
		adapter = BluetoothAdapter.getDefaultAdapter();
		seenDevices = new HashMap<BluetoothDevice, Long>();
	}

	@Override
	public void run() {
		Log.d(tag, "Discovery service starting");

		while (!isInterrupted()) {
			try {
				performScan();
				// An interrupt during the sleep raises InterruptedException, which ends the loop;
				// an interrupt during a scan is caught by the check after each device.
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				break;
			}
		}

		Log.d(tag, "Discovery service going down");
	}

	private void performScan() {
		if (adapter == null)
			return;

		if (!adapter.isEnabled())
			return;

		long time = System.currentTimeMillis();

		Log.i(tag, "Probing...");

		for (BluetoothDevice device : adapter.getBondedDevices()) {
			BluetoothSocket socket = null;
			try {
				Log.d(tag, String.format("Trying to connect to %s [%s]", device.getName(), device.getAddress()));

				// connect blocks until it succeeds or throws; the socket is closed right
				// afterwards because only reachability is recorded.
				socket = device.createInsecureRfcommSocketToServiceRecord(service);
				socket.connect();

				// Locked because incoming probes update the same map from the handler's thread.
				synchronized (seenDevices) {
					Log.w(tag, "Discovery success: " + device.getName());
					seenDevices.put(device, System.currentTimeMillis());
					notifyListener();
				}
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				if (socket != null)
					try {
						socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
			}

			if (isInterrupted()) {
				return;
			}

		}
		Log.i(tag, "Probing complete in " + (System.currentTimeMillis() - time) + " ms");
	}

	/**
	 * Copies the devices seen within the last 120000 ms into a new list, so the posted callback
	 * gets a snapshot. Stale entries are skipped but stay in the map. Example: a device last seen
	 * 130 s ago is left out.
	 */
	private void notifyListener() {
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

		synchronized (seenDevices) {
			for (BluetoothDevice d : seenDevices.keySet()) {
				/* if last entry is more than 2 minutes old, discard it */
				if (System.currentTimeMillis() - seenDevices.get(d) > 120000)
					continue;
				devices.add(d);
			}
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.bluetoothDevicesDiscovered(devices);
			}
		});
	}

	/**
	 * Only interrupts; the loop stops at the next sleep or at the per-device check.
	 */
	public synchronized void shutdown() {
		interrupt();
	}

	/**
	 * Records the remote device of an accepted discovery connection as seen now and notifies the
	 * listener.
	 */
	@Override
	public void onBluetoothClientConnected(BluetoothSocket socket) {
		Log.w(tag, "Incoming probe from: " + socket.getRemoteDevice().getName());

		synchronized (seenDevices) {
			seenDevices.put(socket.getRemoteDevice(), System.currentTimeMillis());
			notifyListener();
		}
	}
}
