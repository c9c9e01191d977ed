/*
 * Implements the game's network provider on Play Games real-time multiplayer rooms. startAutoMatch
 * builds a room config that wires in two callback objects and this class as message listener.
 * Those callbacks then fill room, the local participant id and the clients map, and turn room
 * events into NetworkListener calls. Incoming messages are forwarded only for senders already in
 * clients. Sending needs a stored room and copies the buffer up to its limit, with a size cap for
 * each reliability mode. shutdown, onLeftRoom and onDisconnectedFromRoom each clear room and
 * roomConfig.
 */
package de.fenverio.ct.multiplayer.network.google;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnSuccessListener;

import de.fenverio.ct.GoogleGamesBridge;
import de.fenverio.ct.Instance;
import de.fenverio.ct.multiplayer.network.NetworkClient;
import de.fenverio.ct.multiplayer.network.NetworkListener;
import de.fenverio.ct.multiplayer.network.NetworkProvider;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GoogleNetworkProvider implements NetworkProvider, OnRealTimeMessageReceivedListener {
    private final static String tag = GoogleNetworkProvider.class.getSimpleName();

    /**
     * Receives game-level events and may be null; every callback checks it before use, and
     * shutdown nulls it first so no events reach the game while leaving.
     */
    private NetworkListener listener;
    private Instance instance;
    private final RealTimeMultiplayerClient client;
    /**
     * Remote peers keyed by participant id; entries come only from onPeersConnected and go only
     * through onPeersDisconnected.
     */
    private HashMap<String, NetworkClient> clients = new HashMap<String, NetworkClient>();
    /**
     * Set asynchronously after room creation, so it is null until the player-id lookup succeeds,
     * and again after shutdown or disconnection.
     */
    private String myParticipantId;
    private Room room;
    private RoomConfig roomConfig;

    private final GoogleGamesBridge bridge;

    public GoogleNetworkProvider(Instance instance) {
        this.instance = instance;
        this.bridge = instance.googleGames;
        this.client = bridge.multiplayerClient;

        if (client == null)
            Log.e(tag, "No RealTimeMultiplayerClient");

    }

    public void startAutoMatch(int minAutoMatch, int maxAutoMatch) {
        Log.i(tag, "Starting automatch");
        // The third argument is the exclusive bit mask; 0 means auto-matched players are not split
        // into roles.
        final Bundle automatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatch, maxAutoMatch, 0);

        final RoomConfig.Builder builder = RoomConfig.builder(roomUpdateCallback);
        builder.setOnMessageReceivedListener(this);
        builder.setRoomStatusUpdateCallback(roomStatusUpdateCallback);
        builder.setAutoMatchCriteria(automatchCriteria);

        // Kept because leave is called later with this same config.
        roomConfig = builder.build();
        bridge.multiplayerClient.create(roomConfig);
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        final String sender = message.getSenderParticipantId();
        // Wraps the received array without copying, so the buffer's limit equals the payload
        // length.
        final ByteBuffer buf = ByteBuffer.wrap(message.getMessageData());

        Log.d(tag, String.format("onRealTimeMessageReceived {%d} %s",
                buf.limit(), sender));

        // Messages from a sender not yet reported by onPeersConnected are dropped.
        final NetworkClient client = clients.get(sender);
        // Reading the field once means the null check and the call use the same listener even if
        // shutdown clears the field in between.
        final NetworkListener listener = this.listener;
        if (listener != null && client != null)
            listener.onReceived(buf, client, message.isReliable());
    }

    @Override
    public void shutdown() {
        listener = null;

        // Without a room, a config or a multiplayer client there is nothing to leave, and the room
        // fields are left as they are.
        if (room == null)
            return;

        if (roomConfig == null)
            return;

        if (bridge.multiplayerClient == null)
            return;

        Log.d(tag, "Shutdown, leaving room");
        bridge.multiplayerClient.leave(roomConfig, room.getRoomId());

        // Clearing room makes later send and sendAll calls return early, since both test it first.
        room = null;
        myParticipantId = null;
        roomConfig = null;
    }

    @Override
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLocalClientName() {
        // Needs a stored room and a resolved myParticipantId; it only works after room creation
        // and the player-id lookup have both finished.
        return room.getParticipant(myParticipantId).getDisplayName();
    }

    @Override
    public void sendAll(ByteBuffer buf, boolean reliable) {
        if (room == null)
            return;

        // Sends bytes 0 up to limit of the backing array and ignores position, so the buffer must
        // be array-backed and filled from index 0.
        final byte[] message = Arrays.copyOf(buf.array(), buf.limit());

        if (reliable) {
            // Reliable payloads must be under 1400 bytes and unreliable ones under 1168; for
            // example, a 1400-byte reliable message throws while a 1399-byte one is sent.
            if (message.length >= 1400)
                throw new IllegalArgumentException("Message too large");

            // Reliable broadcast goes to each peer separately and skips any that currently reports
            // not being connected to the room; the unreliable branch sends once to all others.
            for (NetworkClient networkClient: clients.values()) {
                final GoogleNetworkClient client = (GoogleNetworkClient) networkClient;
                if (client.isConnected())
                    this.client.sendReliableMessage(message,
                            room.getRoomId(), client.getParticipantId(), null);
            }
        } else {
            if (message.length >= 1168)
                throw new IllegalArgumentException("Message too large");

            this.client.sendUnreliableMessageToOthers(message, room.getRoomId());
        }
    }

    @Override
    public void send(ByteBuffer buf, NetworkClient to, boolean reliable) {
        if (room == null)
            return;

        // A target that is not a GoogleNetworkClient throws ClassCastException here.
        final GoogleNetworkClient networkClient = (GoogleNetworkClient) to;
        final byte[] message = Arrays.copyOf(buf.array(), buf.limit());

        if (reliable) {
            if (message.length >= 1400)
                throw new IllegalArgumentException("Message too large");

            client.sendReliableMessage(message, room.getRoomId(),
                    networkClient.getParticipantId(), null);
        } else {
            if (message.length >= 1168)
                throw new IllegalArgumentException("Message too large");

            client.sendUnreliableMessage(message, room.getRoomId(),
                    networkClient.getParticipantId());
        }
    }

    /**
     * Receives the results of room creation, joining, leaving and full connection.
     */
    private final RoomUpdateCallback roomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int code, Room room) {
            // A failed creation returns before storing the room, so room stays null and sends keep
            // returning early.
            if (code == GamesStatusCodes.STATUS_OK) {
                Log.d(tag, "onRoomCreated: " + room.getRoomId());
            } else {
                Log.w(tag, "onRoomCreated failed: " + code);
                return;
            }

            // A second successful creation while a room is held throws, so startAutoMatch must not
            // run again until room state has been cleared.
            if (GoogleNetworkProvider.this.room != null)
                throw new IllegalStateException("Room already created");

            GoogleNetworkProvider.this.room = room;

            // get participant id of the local player
            bridge.playersClient.getCurrentPlayerId().addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String currentPlayerId) {
                            // Maps the player id to this room's participant id; myParticipantId
                            // stays null until this listener runs.
                            myParticipantId = GoogleNetworkProvider.this.room.getParticipantId(currentPlayerId);
                            Log.i(tag, "My participant id: " + myParticipantId);
                        }
                    });
            // onConnecting fires as soon as the room is stored, without waiting for the
            // participant id lookup.
            if (listener != null)
                listener.onConnecting();
        }

        @Override
        public void onJoinedRoom(int code, Room room) {
            Log.d(tag, "onJoinedRoom: " + code);
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
            Log.d(tag, "onLeftRoom: " + roomId);

            room = null;
            roomConfig = null;

            // Every peer still in the map is reported as left before onDisconnected, so the
            // listener gets a leave for each join.
            if (listener != null) {
                for (NetworkClient client: clients.values()) {
                    listener.onClientLeft(client);
                }
                listener.onDisconnected();
            }
        }

        @Override
        public void onRoomConnected(int code, Room room) {
            if (code == GamesStatusCodes.STATUS_OK) {
                Log.d(tag, "onRoomConnected: " + room.getRoomId());
            } else {
                Log.w(tag, "onRoomConnected failed: " + code);
                return;
            }

            // Host election: each device sorts the same ids, its own plus its known peers, and
            // takes the smallest, so all devices agree without messaging; for example, ids p2, p1
            // and p3 elect p1.
            final List<String> sortedClients = new ArrayList<>();
            sortedClients.add(myParticipantId);
            sortedClients.addAll(clients.keySet());
            Collections.sort(sortedClients);
            final String host = sortedClients.get(0);
            final NetworkClient hostClient = clients.get(host);

            Log.i(tag, "server = " + host + " (" + hostClient + ")");

            // The smallest id is missing from clients only when it is the local id, so a null
            // lookup means this device hosts.
            final boolean iAmHost = hostClient == null;

            if (listener != null) {
                // onConnected receives null when this device hosts and the host's client
                // otherwise; each known peer is then announced as joined.
                listener.onConnected(iAmHost ? null : hostClient);

                for (NetworkClient client: clients.values())
                    listener.onClientJoined(client);
            }
        }
    };

    private RoomStatusUpdateCallback roomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onRoomConnecting(Room room) {
            Log.d(tag, "onRoomConnecting: " + room.getRoomId());
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            Log.d(tag, "onRoomAutoMatching" + room.getRoomId());
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> list) {
            Log.d(tag, "onPeerInvitedToRoom");
        }

        @Override
        public void onPeerDeclined(Room room, List<String> list) {
            Log.d(tag, "onPeerDeclined");
        }

        @Override
        public void onPeerJoined(Room room, List<String> list) {
            Log.d(tag, "onPeerJoined: " + list.toString());
        }

        @Override
        public void onPeerLeft(Room room, List<String> list) {
            Log.d(tag, "onPeerLeft: " + list.toString());
        }

        @Override
        public void onConnectedToRoom(Room room) {
            Log.d(tag, "onConnectedToRoom: " + room.getRoomId());
            // Each status callback stores its room snapshot so later participant lookups and room
            // ids use current data.
            GoogleNetworkProvider.this.room = room;
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            Log.d(tag, "onDisconnectedFromRoom: " + room.getRoomId());
            // Leaves the room with the stored config and then clears all room state, so further
            // sends return early.
            bridge.multiplayerClient.leave(roomConfig, room.getRoomId());
            GoogleNetworkProvider.this.room = null;
            GoogleNetworkProvider.this.myParticipantId = null;
            GoogleNetworkProvider.this.roomConfig = null;
        }

        @Override
        public void onPeersConnected(Room room, List<String> list) {
            Log.d(tag, "onPeersConnected: " + list.toString());
            GoogleNetworkProvider.this.room = room;

            // A fresh wrapper replaces any earlier entry for the same id.
            for (String participantId: list) {
                GoogleNetworkClient client = new GoogleNetworkClient(room.getParticipant(participantId));
                clients.put(participantId, client);
            }
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> list) {
            Log.d(tag, "onPeersDisconnected: " + list.toString());
            GoogleNetworkProvider.this.room = room;

            for (String participantId: list) {
                // Only ids that were in clients produce onClientLeft, so unknown or repeated
                // disconnect reports are ignored.
                final NetworkClient client = clients.remove(participantId);
                if (listener != null && client != null)
                    listener.onClientLeft(client);
            }
        }

        @Override
        public void onP2PConnected(String s) {
            Log.d(tag, "onP2PConnected: " + s);
        }

        @Override
        public void onP2PDisconnected(String s) {
            Log.d(tag, "onP2PDisconnected: " + s);
        }
    };
}
