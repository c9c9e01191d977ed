/*
 * A window that lists Bluetooth devices as buttons and connects the game to the one the user
 * picks, or accepts a client that connects while it is open. The constructor fills the list,
 * creates a discovery thread whose callback rebuilds the list, and registers itself as the server
 * thread's listener. A picked device goes through the provider's connect. An incoming client is
 * handed to the provider after the provider is restored as listener. Either success closes the
 * window, and closing shuts discovery down.
 */
package de.fenverio.ct.multiplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.multiplayer.network.bluetooth.BluetoothDiscoveryThread;
import de.fenverio.ct.multiplayer.network.bluetooth.BluetoothNetworkProvider;
import de.fenverio.ct.multiplayer.network.bluetooth.BluetoothServerThread;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ListView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothConnectionDialog extends Window implements BluetoothServerThread.OnBluetoothConnectedListener, BluetoothDiscoveryThread.Listener, Button.OnButtonPressedListener {
	private final static String tag = "BluetoothConnectionDialog";
	private final ListView listView;
	private BluetoothNetworkProvider provider;
	private BluetoothDiscoveryThread discovery;

	public BluetoothConnectionDialog(final UI ui, BluetoothNetworkProvider provider) {
		super(ui, 300, 300);
		setTitle("Bluetooth");
		setBackgroundColor(ui.getColor(R.color.bluetooth_window_background));
		this.provider = provider;

		listView = new ListView(1, 0);
		listView.setPosition(10, 45);
		listView.setSize(width - 20, height - 10 - 45);
		listView.setClipping(true);

		addView(listView);

		discovery = new BluetoothDiscoveryThread(BluetoothNetworkProvider.discoveryService, this);

		// An empty list fills the view with bonded devices only, all disabled, until discovery
		// reports something.
		bluetoothDevicesDiscovered(new ArrayList<BluetoothDevice>());

		// While this dialog is the listener, an incoming client arrives through
		// onBluetoothClientConnected below.
		provider.getServer().setListener(this);
	}

	@Override
	public void close() {
		// Nulling the field after shutdown keeps a second close from shutting discovery down
		// twice.
		if (discovery != null) {
			discovery.shutdown();
			discovery = null;
		}
		super.close();
	}

	@Override
	public void onBluetoothClientConnected(BluetoothSocket socket) throws IOException {
		if (provider.getServer() == null)
			return;

		// The provider is made the listener again before the socket is forwarded, so later clients
		// reach the provider rather than this closing dialog.
		provider.getServer().setListener(provider);
		provider.onBluetoothClientConnected(socket);
		close();
	}

	private void addDevice(BluetoothDevice device, boolean found) {
		final int h = 42;
		final Button button = new Button(ui);
		button.setSize(listView.width, h);
		button.setText(device.getName());
		button.setOnButtonClickListener(this);
		// The tag carries the device to onButtonPressed, which casts it back.
		button.setTag(device);
		button.setColor(ui.getColor(R.color.default_button_active));
		// Only discovered devices can be clicked; bonded devices not seen in discovery are listed
		// but disabled.
		if (found)
			button.setEnabled(true);
		else
			button.setEnabled(false);

		listView.addView(button);
	}

	@Override
	public void bluetoothDevicesDiscovered(List<BluetoothDevice> devices) {
		// Locking the children list keeps this rebuild from interleaving with other code that
		// locks the same list.
		synchronized(listView.children) {
			listView.removeAllViews();

			/* first add all discovered devices */
			for (BluetoothDevice device: devices)
				addDevice(device, true);

			/* and then all bonded, thus non-discovered devices */
			final BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
			final Set<BluetoothDevice> bonded = bta.getBondedDevices();
			for (BluetoothDevice device: bonded) {
				/* no need to add those one again */
				if (devices.contains(device))
					continue;

				addDevice(device, false);
			}
			listView.updateLayout();
		}
	}

	@Override
	public void onButtonPressed(Button button) {
		BluetoothDevice device = (BluetoothDevice) button.getTag();
		Log.w(tag, "Attempting to connect to " + device.getName());

		if (provider.connect(device)) {
			close();
		} else {
			MessageWindow window = new MessageWindow(ui);
			window.setMessage("Connection failed");
			window.setOkButton(R.string.ok);
			showWindow(window);

			/* re-establish server listener */
			BluetoothServerThread server = provider.getServer();
			// After a failed attempt the dialog stays open, so it takes the listener role back and
			// can still receive incoming clients.
			if (server != null)
				server.setListener(this);
		}
	}
}
