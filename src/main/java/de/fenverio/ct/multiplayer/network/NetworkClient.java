package de.fenverio.ct.multiplayer.network;

public interface NetworkClient {
	// must implement equals and hashCode
	public abstract String toString();
}
