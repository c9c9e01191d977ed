/*
 * Per-game score record that starts running with a seven-slot hit-streak array; finish() only
 * clears the running flag.
 */
package de.fenverio.ct.game;

import de.fenverio.ct.config.Scores;

public class GameScores extends Scores {
	public int hitsInARow[];
	public float elapsed;
	public boolean running;

	public GameScores() {
		super(false);
		hitsInARow = new int[7];
		running = true;
	}

	public void finish() {
		this.running = false;
	}
}
