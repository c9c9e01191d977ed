/*
 * Hat pickup dropped in the world. Hat 0x40 uses sprite 36, other hats use 30 plus their hat index
 * minus 1. It can be picked up only after 1.6 has elapsed.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.config.Hat;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.Item;

public class HatItem extends Item {
	int hat;

	HatItem(Game game, int hat) {
		super(game, hat == 0x40 ? 36 : 30 + Hat.getHatIndex(hat) - 1);
		
		this.offset = -0.55f;
		this.hat = hat;
	}
		
	int getHat() {
		return hat;
	}

	@Override
	public boolean isReady() {
		return elapsed > 1.6f;
	}

	int getName() {
		return Hat.getName(hat);
	}
}
