/*
 * Holds one participant's id, name, route hop count and ping time. Room writes the package-private
 * fields directly. pingStarted marks when a ping went out, and setPing stores the measured value
 * and clears that mark. While a ping is unanswered and has taken longer than the last value,
 * getPing returns the elapsed time instead: with a last ping of 50 ms and a ping outstanding for
 * 300 ms, it returns 300.
 */
package de.fenverio.ct.multiplayer.room;

public class Player {
	private String name;
	private long ping;
	private long pingStartTime;

	boolean isMe;
	boolean isDirect;
	int hopcount;
	int id;
	boolean isServer;

	public Player(int id, boolean isDirect, boolean isMe, boolean isServer) {
		this.isMe = isMe;
		this.isDirect = isDirect;
		// Room overwrites this default of 10 with the real distance after constructing the player.
		hopcount = 10;
		this.id = id;
		this.isServer = isServer;
	}

	public String getName() {
		return name;
	}

	public void setPing(long ping) {
		this.ping = ping;
		pingStartTime = 0;
	}

	public void pingStarted() {
		if (pingStartTime == 0)
			pingStartTime = System.currentTimeMillis();
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getPing() {
		long t = System.currentTimeMillis();
		long delta = t - pingStartTime;
		if (pingStartTime != 0 && delta > ping)
			return delta;
		return ping;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public boolean isMe() {
		return isMe;
	}

	public boolean isServer() {
		return isServer;
	}

	public int getId() {
		return id;
	}

	public int getHopCount() {
		return hopcount;
	}

	@Override
	public String toString() {
		return String.format("#%d @ %s", id, name);
	}
}
