/*
 * A lobby window that lets the user choose Bluetooth, shows the connection state and player list
 * of a Room, and offers chat and game start. Choosing Bluetooth creates a provider with its server
 * running, opens the device dialog and attaches the provider to the room. The room reports back
 * through the RoomListener callbacks: on connect they reveal the controls, they refresh the list
 * on joins and leaves, show chat messages, and close the lobby after a disconnect. execute also
 * rebuilds the player list every 0.2 so ping and hop values stay current.
 */
package de.fenverio.ct.multiplayer;

import de.fenverio.ct.games.DemoGame;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.multiplayer.message.Chat;
import de.fenverio.ct.multiplayer.message.Message;
import de.fenverio.ct.multiplayer.network.NetworkProvider;
import de.fenverio.ct.multiplayer.network.bluetooth.BluetoothNetworkProvider;
import de.fenverio.ct.multiplayer.room.Player;
import de.fenverio.ct.multiplayer.room.Room;
import de.fenverio.ct.multiplayer.room.RoomListener;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.CheckBox;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.AlphaAnimation;
import de.fenverio.ct.ui.interpolator.CosInterpolator;
import de.fenverio.ctdemo.R;

import java.util.Collection;
import java.util.Locale;

public class Lobby extends Window implements RoomListener {
	private final ViewGroup group;
	private Button startButton, messageButton, bluetooth;
	/**
	 * Time left until the next periodic player-list refresh; starting at zero makes the first
	 * execute refresh at once.
	 */
	private float timeout;
	private Room room;
	private TextView statusText;
	private CheckBox checkBox;
	private Player me;

	public Lobby(UI ui) {
		super(ui, 350, 300);
		setTitle("Lobby");
		addCloseButton();

		group = new ViewGroup();
		group.setSize(380, 150);
		group.setPosition(10, 40);
		group.setVisible(false);

		addView(group);

		// Id 2 is the one onChooseProvider accepts; clicks from other ids return early there.
		bluetooth = new Button(ui, 2);
		bluetooth.setText("Bluetooth");
		bluetooth.setSize(200, 42);
		bluetooth.setOnButtonClickListener(this::onChooseProvider);
		bluetooth.setColor(ui.getColor(R.color.bluetooth_window_background));
		bluetooth.setPosition((width - bluetooth.width) * .5f, 100);
		addView(bluetooth);

		checkBox = new CheckBox(ui, 3);
		checkBox.setText("Reliable");
		// The box flips itself on click; its state is read only in onMessageClicked, as the chat
		// message's reliability flag.
		checkBox.setOnButtonClickListener(button -> checkBox.toggle());
		checkBox.setVisible(false);
		addView(checkBox);

		startButton = new Button(ui, 2);
		startButton.setText("Start");
		startButton.setOnButtonClickListener(this::onStartClicked);
		startButton.setSize(150, 42);
		startButton.setPosition(width - startButton.width - 20, height - startButton.height - 20);
		startButton.setColor(ui.getColor(R.color.default_button_active));
		startButton.setVisible(false);
		addView(startButton);

		messageButton = new Button(ui, 2);
		messageButton.setText("Message");
		messageButton.setOnButtonClickListener(this::onMessageClicked);
		messageButton.setSize(150, 42);
		messageButton.setPosition(20, height - messageButton.height - 20);
		messageButton.setColor(ui.getColor(R.color.default_button_active));
		messageButton.setVisible(false);
		addView(messageButton);

		// Positioned from messageButton, so it must follow that button's setPosition; it sits 10
		// above it.
		checkBox.setPosition(messageButton.x, messageButton.y - 10 - checkBox.height);

		statusText = new TextView(ui, 24);
		statusText.setText("Connecting...");
		statusText.setPosition((width-statusText.width)*.5f, (height - statusText.height) * .5f);
		statusText.setShadow(true);
		statusText.setColor(ui.getColor(R.color.blue));
		// The status text pulses between full and 0.4 alpha with a cosine curve, repeating until
		// the view is removed.
		statusText.setAnimation(new AlphaAnimation(1, 0.4f).setDuration(1).setRepeat(true).setInterpolator(new CosInterpolator()));
		statusText.setVisible(false);
		addView(statusText);

		timeout = 0;
		// The room is created before updateUI, which reads its players.
		room = new Room(this);
		updateUI();
	}

	private void onChooseProvider(Button button) {
		if (button.getId() != 2)
			return;

		NetworkProvider provider = getBluetoothProvider();

        BluetoothConnectionDialog dialog = new BluetoothConnectionDialog(ui, (BluetoothNetworkProvider) provider);
		showWindow(dialog);
        // The dialog picks the peer; the room only needs the provider it will run over.
        room.setNetworkProvider(provider);

        // Removing the button keeps a second provider and server from being created.
        removeView(bluetooth);
	}

	private NetworkProvider getBluetoothProvider() {

        BluetoothNetworkProvider provider = new BluetoothNetworkProvider();
		// The server starts before the provider reaches the dialog, whose constructor registers
		// itself on provider.getServer().
		provider.startServer();

		return provider;
	}

	@Override
	public void close() {
		// Closing the lobby shuts the room down with it.
		room.shutdown();
		super.close();
	}

	private void updateUI() {
		// Locks the same children list the view group uses, so the rebuild is not interleaved with
		// other users of that list.
		synchronized (group.children) {
			group.removeAllViews();
			float y = 0;

			/* update player list */
			Collection<Player> players = room.getPlayers();
			TextView t = new TextView(ui, 16);
			t.setPosition(0, 0);
			t.setText(String.format("Players: %d", players.size()));
			t.setShadow(true);
			group.addView(t);
			y+= t.height;
			for (Player p: players) {
				t = new TextView(ui, 13);
				String s = p.getName();
				// Example: a remote server player named Ann with ping 40 and 1 hop shows as "[Ann
				// [40 ms, 1 hops]]", while the local non-server player Bob shows as "> Bob" in the
				// highlight color.
				if (!p.isMe())
					s += String.format(Locale.ROOT, " [%d ms, %d hops]", p.getPing(), p.getHopCount());
				if (p.isServer())
					s = "[" + s + "]";
				if (p.isMe()) {
					s = "> " + s;
					t.setShadow(true);
					t.setColor(0.7f, 0.9f, 1.0f, 1.0f);
				}
				t.setText(s);
				t.setPosition(0, y);
				group.addView(t);

				// Rows stack downward by accumulating each text's height below the header.
				y+= t.height;
			}

		}
	}

	@Override
	public void onConnecting() {
		statusText.setVisible(true);
	}

	@Override
	public void onConnected(Player me) {
		removeView(statusText);

		// Only the hosting player sees Start; onStartClicked checks isServer again as well.
		startButton.setVisible(me.isServer());
		startButton.setEnabled(true);
		messageButton.setEnabled(true);
		messageButton.setVisible(true);

		checkBox.setVisible(true);
		checkBox.setEnabled(true);

		this.me = me;
		updateUI();
		group.setVisible(true);
		ui.showToast(getTitle(), "Connected");
	}

	@Override
	public void onDisconnected() {
		updateUI();
		// Dismissing this notice also closes the lobby, which in turn shuts the room down.
		MessageWindow window = new MessageWindow(ui) {
			@Override
			public void close() {
				super.close();
				Lobby.this.close();
			}
		};

		window.setTitle("Oh noes!");
		window.setMessage("You are disconnected from the server.");
		window.setOkButton(R.string.fine);
		ui.showWindow(window);
	}

	@Override
	public void onPlayerJoined(Player player) {
		updateUI();
		ui.showToast(getTitle(), "Player joined: " + player);
	}

	@Override
	public void onPlayerLeft(Player player) {
		updateUI();
		ui.showToast(getTitle(), "Player left: " + player);

		// Losing the server player ends the session locally by shutting the room down.
		if (player.isServer())
			room.shutdown();
	}

	@Override
	public void onReceived(Message m, Player from) {
		switch (m.type) {
		case CHAT:
			MessageWindow w = new MessageWindow(ui);
			w.setTitle(from.getName());
			w.setMessage(((Chat)m).message);
			w.setOkButton(R.string.ok);
			// The size is computed after title and message are set, so the window fits the chat
			// text.
			w.updateSize();
			showWindow(w);
			break;

		default:
			break;
		}
	}

	@Override
	public void execute(float delta) {
		super.execute(delta);

		timeout -= delta;
		// With frames of about 0.0167, the list is rebuilt roughly every 12 frames; resetting to
		// 0.2 rather than adding to it drops any overshoot.
		if (timeout < 0) {
			updateUI();
			timeout = 0.2f;
		}
	}

	public void onMessageClicked(Button button) {
		if (!room.isConnected())
			return;

		// me is assigned in onConnected.
		Message m = new Chat("Hello from " + me.getName());
		m.setReliable(checkBox.isChecked());
		room.sendBroadcast(m);
	}

	public void onStartClicked(Button button) {
		if (!room.isConnected())
			return;

		if (!room.isServer())
			return;

		// Only a connected host gets here; the demo game is handed to the app instance, which
		// starts it as the new game.
		ui.instance.newGame(new DemoGame(ui.instance.resources, ui));
	}
}
