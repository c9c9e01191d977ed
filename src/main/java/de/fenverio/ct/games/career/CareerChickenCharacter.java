/*
 * Sets up a career chicken's base traits from the difficulty, then scales them up with the square
 * root of the level, and works out how much experience hitting it is worth. superChicken adds a
 * much stronger variant on top of the same scaling.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.game.objects.chicken.Character;

public class CareerChickenCharacter extends Character {
	/**
	 * Experience multiplier applied to the damage-based experience in CareerGame.playerHitChicken.
	 */
	public float experiencePoints;
	
	public CareerChickenCharacter(int level, int difficulty) {
		fromLevel(level, difficulty);
	}
	
	public void fromLevel(int level, int difficulty) {
		// Base traits come from a difficulty of at least 2, but the experience formula below uses
		// the raw difficulty.
		fromDifficulty(difficulty < 2 ? 2 : difficulty);
		
		// Example: level 5, difficulty 2 gives 1 + 4 * 0.057 + 3.1 = 4.328. Level 1, difficulty 1
		// gives exactly 1.0.
		experiencePoints = 1.0f + (level-1) * (0.015f + difficulty * 0.021f) + (difficulty - 1) * 3.1f;
		
		// At level 1 the root is 0, so only the fixed 1.2 egg damage factor and the 1/1.1
		// see-chance exponent take effect.
		float levelRoot = (float) Math.sqrt(level - 1.0f);
		
		basespeed *= (1.0f + 0.03f * levelRoot * 0.6f);
		attackspeed *= (1.0f + 0.03f * levelRoot * 0.65f);
		escapespeed *= (1.0f + 0.03f * levelRoot * 0.60f);
		eggThrowDelay /= (1.0f + 0.03f * levelRoot * 0.13f);
		eggDamage *= (1.2f + 0.03f * levelRoot * 0.8f);
		omega *= (1.0f + 0.03f * levelRoot * 1.10f);
		
		seeChance = (float) Math.pow(seeChance, 1.0f/(1.1f + 0.03f * levelRoot * 2.0f));
	}
	
	/**
	 * Runs the normal level scaling first, then multiplies on top of it, so every boost grows with
	 * level; experience is doubled again ×2.1.
	 */
	public void superChicken(int level, int difficulty) {
		fromLevel(level, difficulty);
		
		tickTime *= 0.6f;
		seeDistance2 *= 1.35f;
		eggThrowDelay *= 0.45f;
		eggDefaultQuantity = 50;
		eggThrowSpeed = 12.0f;
		eggDamage *= 1.7f;
		
		omega *= 1.2f;
		attackspeed *= 1.2f;
		escapespeed *= 1.4f;
		
		minTargetDistance *= 1.1f;
		maxAttackDistance2 *= 1.2f;
		
		seeChance = 0.8f;
		
		experiencePoints *= 2.1f;
	}
}
