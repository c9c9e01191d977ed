/*
 * Routes framed messages between players over a NetworkProvider. Each packet carries a sender id
 * and a receiver id, then the message type header and body. A hosting side takes id 1 for itself.
 * A joining side sends REGISTER_PLAYER with sender 0 and adopts the id echoed back. Directly
 * connected peers exchange Topology messages, and these fill the players map with the client that
 * leads to each player and its hop count. Once connected, an UpdateThread calls execute, which
 * broadcasts pings; setNetworkProvider must be called before any connection callback arrives.
 */
package de.fenverio.ct.multiplayer.room;

import android.os.Handler;
import android.util.Log;

import de.fenverio.ct.executable.Executable;
import de.fenverio.ct.executable.UpdateThread;
import de.fenverio.ct.multiplayer.message.Message;
import de.fenverio.ct.multiplayer.message.MessageType;
import de.fenverio.ct.multiplayer.message.ParseException;
import de.fenverio.ct.multiplayer.message.PingMessage;
import de.fenverio.ct.multiplayer.message.RegisterPlayer;
import de.fenverio.ct.multiplayer.message.Topology;
import de.fenverio.ct.multiplayer.network.NetworkClient;
import de.fenverio.ct.multiplayer.network.NetworkListener;
import de.fenverio.ct.multiplayer.network.NetworkProvider;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Room implements NetworkListener, Executable {
	private static final String tag = Room.class.getSimpleName();

	private final Set<NetworkClient> clients;
	private final RoomListener listener;
	private NetworkProvider network;
	private UpdateThread networkThread;

	private boolean isConnected;

	/**
	 * Id 0 marks client-level traffic (registration, topology) or no local player yet, 1 is the
	 * server, and -1 as a receiver means broadcast.
	 */
	private final int PLAYER_NONE = 0;
	private final int PLAYER_SERVER = 1;
	private final int PLAYER_BROADCAST = -1;

	private final Handler handler = new Handler();
	/**
	 * The server raises nextPlayerId to 10 on connect, so ids it assigns never collide with its
	 * own id 1.
	 */
	private int nextPlayerId, localPlayer;
	/**
	 * Maps each known player to the client its messages go through, with null for the local
	 * player; Player does not override equals, so keys match by identity.
	 */
	private final HashMap<Player, NetworkClient> players;

	/**
	 * Seconds until the next ping broadcast; starting at 0 makes the first execute call send one.
	 */
	private float pingTimeout;

	public Room(RoomListener listener) {
		this.listener = listener;
		this.clients = new HashSet<NetworkClient>();

		this.players = new HashMap<Player, NetworkClient>();
		this.localPlayer = PLAYER_NONE;
		this.nextPlayerId = 1;
		this.pingTimeout = 0;
	}

	public void setNetworkProvider(NetworkProvider network) {
		this.network = network;
		network.setListener(this);
	}

	/**
	 * Runs onDisconnected first so the update thread is stopped before the provider goes away.
	 */
	public void shutdown() {
		if (isConnected) {
			onDisconnected();
		}

		if (network != null) {
			network.shutdown();
			network = null;
			synchronized (clients) {
				clients.clear();
			}
			synchronized (players) {
				players.clear();
			}
		}
	}

	public boolean isConnected() {
		return isConnected && network != null;
	}

	@Override
	public void onConnecting() {
		listener.onConnecting();
	}

	/**
	 * A null server means this side hosts: it becomes player 1 with hop count 0 and is reported at
	 * once. Otherwise the server is stored as player 1, one hop away, while localPlayer stays 0
	 * until the registration reply, which delays listener.onConnected.
	 */
	@Override
	public void onConnected(NetworkClient server) {
		isConnected = true;

		synchronized (players) {
			if (server == null) {
				Player sp = new Player(PLAYER_SERVER, true, true, true);
				sp.hopcount = 0;
				sp.setName(network.getLocalClientName());
				players.put(sp, null);
				localPlayer = sp.id;
				nextPlayerId = 10;
				listener.onConnected(sp);
			} else {
				Player pp = new Player(PLAYER_SERVER, true, false, true);
				pp.hopcount = 1;
				pp.setName(server.toString());
				players.put(pp, server);
			}
		}
		Log.w(tag, "Connected: isServer: " + isServer() + " local player " + localPlayer);

		networkThread = new UpdateThread("network", null, 15, this);
		networkThread.start();

		// Only the hosting branch above sets localPlayer to 1, so this registers a joining client;
		// both ids are 0 because no id exists yet.
		if (!isServer()) {
			Message message = new RegisterPlayer(network.getLocalClientName());
			message.setReliable();

			send(message, server, PLAYER_NONE, PLAYER_NONE);
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(tag, "onDisconnected");
		isConnected = false;

		if (isServer() == false) {
			listener.onDisconnected();
		}

		if (networkThread != null) {
			try {
				networkThread.goDown();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			networkThread = null;
		}
	}

	/**
	 * Returns the live key view, so it changes as players join or leave.
	 */
	public Collection<Player> getPlayers() {
		return players.keySet();
	}

	@Override
	public void onClientJoined(NetworkClient client) {
		synchronized (clients) {
			clients.add(client);
		}
		broadcastTopology();
	}

	@Override
	public void onClientLeft(NetworkClient client) {
		Log.d(tag, "onClientLeft: " + client);

		// Iterates a copy so that removing entries cannot throw ConcurrentModificationException;
		// every player routed through the leaving client is dropped.
		synchronized (players) {
			HashSet<Player> hs = new HashSet<Player>(players.keySet());
			for (Player player : hs) {
				if (client.equals(players.get(player))) {
					Log.d(tag, "Removing player " + player);
					players.remove(player);
					listener.onPlayerLeft(player);
				}
			}
		}

		synchronized (clients) {
			clients.remove(client);
		}

		broadcastTopology();
	}

	/**
	 * Linear scan; the ids 0 and -1 never resolve to a player.
	 */
	private Player getPlayerForId(int id) {
		if (id == PLAYER_NONE)
			return null;
		if (id == PLAYER_BROADCAST)
			return null;

		synchronized (players) {
			for (Player p : players.keySet()) {
				if (p.getId() == id)
					return p;
			}
		}

		return null;
	}

	private Player registerNewPlayerForClient(NetworkClient client, String name) {
		Player player = new Player(nextPlayerId++, true, false, false);
		player.hopcount = 1;
		player.setName(name);

		Log.d(tag, "Client " + client + " joined, assigning player " + player);
		nextPlayerId++;
		synchronized (players) {
			players.put(player, client);
		}

		listener.onPlayerJoined(player);

		return player;
	}

	/**
	 * Drops messages from nonzero senders until a local id exists, or when the sender is unknown
	 * or arrived over the wrong client. Broadcasts and messages to us are handled here; anything
	 * else is forwarded. A parse failure propagates as IllegalArgumentException.
	 */
	@Override
	public synchronized void onReceived(ByteBuffer bb, NetworkClient client, boolean reliable) {
		try {
			int from = bb.getInt();
			int to = bb.getInt();

			MessageType type = MessageType.readType(bb);
			if (type == null)
				return;

			Message msg = type.newInstance();
			msg.type = type;

			msg.read(bb);
			msg.setReliable(reliable);

			if (from == PLAYER_NONE) {
				handleClientMessage(msg, client);
			} else {
				Player player = getPlayerForId(from);
				if (localPlayer == PLAYER_NONE) {
					Log.w(tag, "Discarding player message from " + client + " until we have a local player: " + msg);
					return;
				}

				if (player == null) {
					Log.e(tag, "Player for id " + from + " not found");
					return;
				}

				if (!isPlayerReachableVia(player, client)) {
					Log.w(tag, "Discarding message claiming to be from " + player + " received via " + client + ": " + msg);
					return;
				}

				boolean myMessage = (to == PLAYER_BROADCAST || to == localPlayer);

				if (myMessage) {
					handlePlayerMessage(msg, player);
				} else {
					routePlayerMessage(msg, player, to);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Cannot parse message", e);
		}

	}

	/**
	 * Rejects messages that claim to come from ourselves. Direct or one-hop players must arrive
	 * over their stored client; farther players are accepted from any client.
	 */
	private boolean isPlayerReachableVia(Player player, NetworkClient client) {
		if (player.isMe)
			return false;
		if (player.isDirect || player.hopcount == 1) {
			synchronized (players) {
				return client != null && client.equals(players.get(player));
			}
		}
		return true;
	}

	private void handleClientMessage(final Message message, NetworkClient client) {
		switch (message.type) {
		case REGISTER_PLAYER: {
			RegisterPlayer register = (RegisterPlayer) message;

			// The server echoes the same message back with the new id, addressed to that id; the
			// client receiving it creates its own player from that id.
			if (isServer()) {
				Player player = registerNewPlayerForClient(client, register.name);

				// send id to client
				register.id = player.id;
				send(register, client, PLAYER_NONE, player.getId());
			} else {
				Player player = new Player(register.id, true, true, false);
				player.hopcount = 0;
				player.setName(network.getLocalClientName());
				Log.i(tag, "Received player id: " + player.id);

				synchronized (players) {
					players.put(player, null);
					localPlayer = player.id;
				}

				listener.onConnected(player);
			}
			// On a client this is its first topology, since broadcastTopology returns early while
			// localPlayer is 0.
			broadcastTopology();
			break;
		}
		case TOPOLOGY:
			receivedTopology(client, (Topology) message);
			break;
		default:
			Log.e(tag, "Discarding unhandled client message " + message + " from " + client.toString());
			return;
		}
	}

	public boolean isServer() {
		return localPlayer == PLAYER_SERVER;
	}

	public void broadcastTopology() {
		if (localPlayer == PLAYER_NONE) {
			Log.w(tag, "Not sending topology while we have no player");
			return;
		}

		Topology topo = new Topology();

		synchronized (players) {
			for (Player p : players.keySet()) {
				topo.addPlayer(p.getId(), p.getHopCount(), p.getName());
			}
		}

		Log.i(tag, "Sending topology: " + topo);

		topo.setReliable();

		sendAllClients(topo);
	}

	/**
	 * Players seen for the first time are stored at the advertised hop count plus one, routed via
	 * the sender. A known route refreshes from its own client only while the advertised count is
	 * below 5. Another client wins only with a shorter path: a route stored with 4 hops,
	 * re-advertised by another client at 2, becomes 3 hops via that client. Players routed via the
	 * sender but missing from its list are removed. Any change is rebroadcast, so it spreads hop
	 * by hop.
	 */
	private void receivedTopology(NetworkClient client, Topology topo) {
		if (localPlayer == PLAYER_NONE) {
			Log.w(tag, "Dropping topology from client " + client + ", we don't have a player yet");
			return;
		}

		boolean changed = false;
		Log.i(tag, "Received topology from " + client + ": " + topo);

		for (Topology.Player np : topo.players) {
			// This exception is not a ParseException, so it leaves onReceived unchanged.
			if (np.id == PLAYER_NONE)
				throw new IllegalArgumentException("Player 0 invalid in topology");

			// find local representation
			Player player = getPlayerForId(np.id);

			if (player == null) {
				// we do not know this player yet
				player = new Player(np.id, false, false, false);
				player.setName(np.name);
				// A player first learned here stays non-direct even at one hop;
				// isPlayerReachableVia still checks its route because it tests hopcount == 1.
				player.hopcount = np.hopcount + 1;

				synchronized (players) {
					players.put(player, client);
				}

				Log.d(tag, "Player " + player + " joined");
				listener.onPlayerJoined(player);
				changed = true;
			} else {
				if (player.isMe) {
					// this is our own player
					continue;
				}

				// which route do we currently store?
				if (player.isDirect) {
					// we don't update routes to direct players
					player.setName(np.name);
					continue;
				}

				// who did send out the topology?
				synchronized (players) {
					if (client == players.get(player)) {
						// refresh, but max 5 steps
						if (np.hopcount < 5) {
							changed |= (player.hopcount != np.hopcount + 1);
							player.hopcount = np.hopcount + 1;
						}
						if (player.hopcount == 1) {
							// this is a direct connection
							player.isDirect = true;
						}

						player.setName(np.name);
					} else {
						// player advertising this player is not the currently stored route
						if (np.hopcount + 1 < player.hopcount) {
							// new route is shorter
							player.hopcount = np.hopcount + 1;
							if (player.hopcount == 1) {
								// this is a direct connection
								player.isDirect = true;
							}
							players.put(player, client);
							Log.d(tag, "Received better route to " + player + " via " + client);
							changed = true;
						}
					}
				}
			}
		}

		// remove all players routed via this client that are no longer in its topology
		synchronized (players) {
			// Works on a copy because entries are removed while iterating.
			HashSet<Player> dp = new HashSet<Player>(players.keySet());
			for (Player player : dp) {
				if (players.get(player) != client)
					continue;

				// for all players coming from that client

				boolean found = false;
				for (Topology.Player pp : topo.players) {
					if (pp.id == player.id) {
						found = true;
						break;
					}
				}

				if (!found) {
					if (player.isDirect) {
						Log.e(tag, "Player unreachable while directly connected");
					}

					// player was not in the received topology, remove
					Log.d(tag, "Player " + player + " unreachable, removing");
					players.remove(player);
					listener.onPlayerLeft(player);
					changed = true;
				}
			}
		}

		if (changed) {
			broadcastTopology();
		}
	}

	/**
	 * Keeps the original sender and receiver ids and sends through the client stored for the
	 * target.
	 */
	private void routePlayerMessage(Message message, Player from, int to) {
		Player target = getPlayerForId(to);

		final NetworkClient via = players.get(target);
		if (via == null) {
			Log.e(tag, "Cannot route message " + message + " from " + from + " to unknown player " + to);
			return;
		}

		send(message, via, from.getId(), to);
	}

	/**
	 * Ping requests are answered straight away and responses update the ping. Other types are
	 * posted to the Handler, which belongs to the looper of the thread that constructed this Room,
	 * so the listener runs there.
	 */
	private void handlePlayerMessage(final Message message, final Player from) {
		switch (message.type) {
		case PING_REQUEST: {
			send(new PingMessage((PingMessage) message), from);
			break;
		}
		case PING_RESPONSE: {
			long t = System.currentTimeMillis() - ((PingMessage) message).time;
			// average the ping
			from.setPing((from.getPing() * 80 + t * 20) / 100);
			break;
		}
		default:
			handler.post(() -> listener.onReceived(message, from));
			break;
		}
	}

	/**
	 * A fixed 1024-byte buffer; a larger message overflows it. flip sets the limit to the bytes
	 * written and rewinds the buffer for sending.
	 */
	private ByteBuffer serialize(int from, int to, Message message) {
		final ByteBuffer bb = ByteBuffer.allocate(1024);

		// write from and to
		bb.putInt(from);
		bb.putInt(to);

		// write message
		message.type.writeHeader(bb);
		message.write(bb);

		bb.flip();

		return bb;
	}

	/**
	 * One sendAll with receiver -1 reaches the direct neighbours. Receivers handle -1 themselves
	 * and never forward it, so each indirect player gets its own copy over its route.
	 */
	public void sendBroadcast(Message message) {
		if (!isConnected())
			return;
		if (localPlayer == PLAYER_NONE) {
			Log.w(tag, "Not sending broadcast " + message + ", don't have an id yet");
			return;
		}

		// send to all directly connected players
		ByteBuffer data = serialize(localPlayer, PLAYER_BROADCAST, message);
		network.sendAll(data, message.isReliable);

		// send to all indirect connected players
		synchronized (players) {
			for (Player player : players.keySet()) {
				if (!player.isDirect() && !player.isMe()) {
					send(message, players.get(player), player.getId());
				}
			}
		}
	}

	/**
	 * Sender and receiver 0 make receivers treat this as client-level traffic.
	 */
	private void sendAllClients(Message message) {
		if (!isConnected())
			return;

		// send to all directly connected clients
		ByteBuffer data = serialize(PLAYER_NONE, PLAYER_NONE, message);
		network.sendAll(data, message.isReliable);
	}

	/**
	 * Needs a connection and a local id, and throws for the local player or for a player with no
	 * stored client.
	 */
	public void send(final Message message, Player to) {
		if (!isConnected())
			return;

		if (localPlayer == PLAYER_NONE) {
			Log.w(tag, "Not sending message to " + to + ", we don't have an id yet");
			return;
		}

		if (to.isMe()) {
			throw new IllegalArgumentException("Not sending message to self");
		}

		NetworkClient client;
		synchronized (players) {
			client = players.get(to);
		}

		if (client == null)
			throw new IllegalStateException("Player has no client");

		send(message, client, to.getId());
	}

	private void send(final Message message, NetworkClient client, int to) {
		send(message, client, localPlayer, to);
	}

	private void send(final Message message, NetworkClient client, int from, int to) {
		if (!isConnected())
			return;

		ByteBuffer data = serialize(from, to, message);
		network.send(data, client, message.isReliable);
	}

	/**
	 * Every 0.7 seconds this broadcasts a ping stamped with the current time and marks it started
	 * on every remote player, so their getPing rises while no reply has come.
	 */
	@Override
	public void execute(float secondsSinceLastFrame) {
		pingTimeout -= secondsSinceLastFrame;
		if (pingTimeout < 0) {
			sendBroadcast(new PingMessage(System.currentTimeMillis()));
			pingTimeout = 0.7f;

			synchronized (players) {
				for (Player p : players.keySet()) {
					if (p.isMe())
						continue;

					p.pingStarted();
				}
			}
		}
	}
}
