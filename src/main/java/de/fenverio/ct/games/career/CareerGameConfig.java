/*
 * Works out the career game's tuning values from the hero's stat levels and the difficulty, as
 * multiples of the GameConfig defaults. playerDefense is the only value added here; CareerGame
 * divides incoming damage by it.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.config.GameConfig;

public class CareerGameConfig extends GameConfig {
	public float playerDefense = 1.0f;
	
	CareerGameConfig() {
	}
	

	/**
	 * Speed raises the plasma rate linearly but walking speed only by its square root: a value of
	 * 1.44 gives ×1.44 and ×1.2. Egg damage grows 1% per hero level, so level 50 gives ×1.5.
	 */
	public void fromStats(HeroStats stats, int difficulty) {
		plasmaRate = GameConfig.DEFAULT_PLASMA_RATE *
				stats.getCharacterValue(HeroStats.Stats.SPEED, difficulty);
		
		playerWalkingSpeed = GameConfig.DEFAULT_PLAYER_WALKING_SPEED * 
				(float) Math.pow(stats.getCharacterValue(HeroStats.Stats.SPEED, difficulty), 0.5);

		plasmaRadiusBig = GameConfig.DEFAULT_PLASMA_RADIUS_BIG * 
				stats.getCharacterValue(HeroStats.Stats.PLASMA_CANNON, difficulty);
		plasmaRadiusSmall = GameConfig.DEFAULT_PLASMA_RADIUS_SMALL * 
				stats.getCharacterValue(HeroStats.Stats.PLASMA_CANNON, difficulty);
		
		harvesterAcceleration = GameConfig.DEFAULT_HARVESTER_ACCELERATION * 
				stats.getCharacterValue(HeroStats.Stats.HARVESTER, difficulty);
		
		playerHealth = GameConfig.DEFAULT_PLAYER_HEALTH * stats.getCharacterValue(HeroStats.Stats.HEALTH, difficulty);
		playerDefense = stats.getCharacterValue(HeroStats.Stats.DEFENSE, difficulty);
		
		eggDamage = GameConfig.DEFAULT_EGG_DAMAGE * (1.0f + 0.01f * stats.level);
	}
}
