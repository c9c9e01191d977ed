/*
 * Holds per-game tuning values for weapons, chicken speed and player walking speed and health. The
 * static DEFAULT_ fields seed each instance through reset, which the constructor calls. The
 * instance load overlays values from preference keys prefixed "game_" and keeps the current value
 * for any missing key. The static load combines both on the default shared preferences, so every
 * missing key yields its default.
 */
package de.fenverio.ct.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GameConfig {
	public static float DEFAULT_PLASMA_RATE = 1.1f;
	public static float DEFAULT_EGG_DAMAGE = 2.5f;
	public static float DEFAULT_HARVESTER_ACCELERATION = 40.0f;
	public static float DEFAULT_CHICKEN_SPEED = 1.0f;
	public static float DEFAULT_PLASMA_RADIUS_SMALL = 2.1f;
	public static float DEFAULT_PLASMA_RADIUS_BIG = 6.4f;
	public static float DEFAULT_PLAYER_WALKING_SPEED = 5.0f;
	public static float DEFAULT_PLAYER_HEALTH = 100.0f;

	public float plasmaRate;
	public float eggDamage;
	public float harvesterAcceleration;
	public float chickenSpeed;
	public float plasmaRadiusSmall;
	public float plasmaRadiusBig;
	public float playerWalkingSpeed;
	public float playerHealth;

	public GameConfig() {
		reset();
	}

	/**
	 * Reads the static defaults at call time, so a changed DEFAULT_ value only reaches instances
	 * reset afterwards.
	 */
	public void reset() {
		plasmaRate = DEFAULT_PLASMA_RATE;
		eggDamage = DEFAULT_EGG_DAMAGE;
		chickenSpeed = DEFAULT_CHICKEN_SPEED;
		harvesterAcceleration = DEFAULT_HARVESTER_ACCELERATION;
		plasmaRadiusSmall = DEFAULT_PLASMA_RADIUS_SMALL;
		plasmaRadiusBig = DEFAULT_PLASMA_RADIUS_BIG;
		playerWalkingSpeed = DEFAULT_PLAYER_WALKING_SPEED;
		playerHealth = DEFAULT_PLAYER_HEALTH;
	}

	public static GameConfig getDefault() {
		return new GameConfig();
	}

	/**
	 * Each key maps to exactly one field and uses that field's current value as its fallback, so
	 * the order of the lines does not matter.
	 */
	public void load(SharedPreferences preferences) {
		plasmaRate = preferences.getFloat("game_plasmaRate", plasmaRate);
		eggDamage = preferences.getFloat("game_eggDamage", eggDamage);
		chickenSpeed = preferences.getFloat("game_chickenSpeed", chickenSpeed);
		harvesterAcceleration = preferences.getFloat("game_harvesterAcceleration", harvesterAcceleration);
		plasmaRadiusSmall = preferences.getFloat("game_plasmaRadiusSmall", plasmaRadiusSmall);
		plasmaRadiusBig = preferences.getFloat("game_plasmaRadiusBig", plasmaRadiusBig);
		playerWalkingSpeed = preferences.getFloat("game_playerWalkingSpeed", playerWalkingSpeed);
		playerHealth = preferences.getFloat("game_playerHealth", playerHealth);
	}

	public static GameConfig load(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		GameConfig c = new GameConfig();
		c.load(preferences);

		return c;
	}
}
