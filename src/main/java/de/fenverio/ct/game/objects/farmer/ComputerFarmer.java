/*
 * A farmer whose hat index lives in a field that starts at zero and is changed only through
 * setHat.
 */
package de.fenverio.ct.game.objects.farmer;

import de.fenverio.ct.game.Game;

public class ComputerFarmer extends Farmer {

	private int hat;

	public ComputerFarmer(Game game) {
		super(game);

		hat = 0;
	}

	public void setHat(int hat) {
		this.hat = hat;
	}

	@Override
	protected int getHat() {
		return hat;
	}
}
