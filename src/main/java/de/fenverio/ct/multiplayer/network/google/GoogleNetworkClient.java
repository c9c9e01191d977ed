/*
 * Adapts a Play Games room participant to the game's NetworkClient type. Display name and
 * participant id are captured once at construction, while connection status is read live from the
 * wrapped participant.
 */
package de.fenverio.ct.multiplayer.network.google;

import com.google.android.gms.games.multiplayer.Participant;

import de.fenverio.ct.multiplayer.network.NetworkClient;

public class GoogleNetworkClient implements NetworkClient {
    private final Participant wrapped;
    private final String displayName;
    private final String participantId;

    public GoogleNetworkClient(Participant wrapped) {
        this.wrapped = wrapped;
        this.displayName = wrapped.getDisplayName();
        this.participantId = wrapped.getParticipantId();
    }

    public boolean isConnected() {
        return wrapped.isConnectedToRoom();
    }

    public final String getParticipantId() {
        return participantId;
    }

    /**
     * Identity rests only on participant id, so wrappers built from different room snapshots of
     * the same participant are equal and hash alike, and can replace each other as map keys.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GoogleNetworkClient))
            return false;

        final GoogleNetworkClient o = (GoogleNetworkClient) obj;

        return participantId.equals(o.participantId);
    }

    @Override
    public int hashCode() {
        return participantId.hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
