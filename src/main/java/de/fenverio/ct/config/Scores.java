/*
 * Counts hits, kills and deaths per weapon and smooths a per-weapon accuracy, indexing every array
 * by WeaponType ordinal. The arrays are package-visible so Config fills and saves them directly.
 * The farmer and chicken totals sum fixed subsets of weapons, and the log flag only controls debug
 * logging of each recorded event.
 */
package de.fenverio.ct.config;

import android.util.Log;

public class Scores {
	private final static String tag = "Scores";

	public int getKillsFarmer() {
		return getKills(WeaponType.WEAPON_GARDENCLAW)
				+ getKills(WeaponType.WEAPON_GOLFCLUB)
				+ getKills(WeaponType.WEAPON_HARVESTER)
				+ getKills(WeaponType.WEAPON_PLASMACANNON);
	}

	public int getKillsChicken() {
		return getKills(WeaponType.WEAPON_EGG)
				+ getKills(WeaponType.WEAPON_CHICKEN_KAMIKAZE)
				+ getKills(WeaponType.WEAPON_CHICKEN_BOUNCE);
	}

	public int getHits(WeaponType type) {
		return hitsPerWeapon[type.ordinal()];
	}

	public int getKills(WeaponType type) {
		return killsPerWeapon[type.ordinal()];
	}

	/**
	 * Each array has WEAPON_MAX.ordinal() entries, one per weapon kind listed before it.
	 */
	int hitsPerWeapon[], killsPerWeapon[];
	int deathsPerWeaponFarmer[], deathsPerWeaponChicken[];
	float accuracy[];

	float golfDistance;
	public float flightDuration;

	private final boolean log;

	public Scores(boolean log) {
		hitsPerWeapon = new int[WeaponType.WEAPON_MAX.ordinal()];
		killsPerWeapon = new int[WeaponType.WEAPON_MAX.ordinal()];
		deathsPerWeaponFarmer = new int[WeaponType.WEAPON_MAX.ordinal()];
		deathsPerWeaponChicken = new int[WeaponType.WEAPON_MAX.ordinal()];
		accuracy = new float[WeaponType.WEAPON_MAX.ordinal()];

		this.log = log;
	}

	public int getDeathsChicken(WeaponType type) {
		return deathsPerWeaponChicken[type.ordinal()];
	}

	public int getDeathsFarmer(WeaponType type) {
		return deathsPerWeaponFarmer[type.ordinal()];
	}

	/**
	 * Sums the farmer's deaths caused by the chicken-side weapons.
	 */
	public int getDeathsFarmer() {
		return getDeathsFarmer(WeaponType.WEAPON_EGG)
				+ getDeathsFarmer(WeaponType.WEAPON_CHICKEN_KAMIKAZE)
				+ getDeathsFarmer(WeaponType.WEAPON_CHICKEN_BOUNCE);
	}

	public int getDeathsChicken() {
		return getDeathsChicken(WeaponType.WEAPON_GOLFCLUB)
				+ getDeathsChicken(WeaponType.WEAPON_GARDENCLAW)
				+ getDeathsChicken(WeaponType.WEAPON_HARVESTER)
				+ getDeathsChicken(WeaponType.WEAPON_PLASMACANNON)
				+ getDeathsChicken(WeaponType.WEAPON_CHICKEN_BOUNCE)
				+ getDeathsChicken(WeaponType.WEAPON_CHICKEN_KAMIKAZE)
				+ getDeathsChicken(WeaponType.WEAPON_CHICKEN_CRASH);
	}

	public float getAccuracy(WeaponType type) {
		return accuracy[type.ordinal()];
	}

	public float getAccuracy() {
		float sum = 0;
		int count = 0;
		for (int i = 0; i< accuracy.length; i++) {
			// Zero counts as no data, so unused weapons do not drag the mean down: {0.5, 0, 0.7}
			// gives 0.6.
			if (accuracy[i] > 0) {
				count++;
				sum += accuracy[i];
			}
		}
		if (count == 0)
			return 0;
		return sum / (float)count;
	}

	public void farmerDied(WeaponType type) {
		deathsPerWeaponFarmer[type.ordinal()] += 1;
		if (log) Log.d(tag, "[Farmer] Death by: "+ type.name());
	}

	public void chickenDied(WeaponType type) {
		deathsPerWeaponChicken[type.ordinal()] += 1;
		if (log) Log.d(tag, "[Chicken] Death by: "+ type.name());
	}

	/**
	 * Every call counts a hit; a kill is added to both hits and kills.
	 */
	public void hit(WeaponType type, boolean kill) {
		hitsPerWeapon[type.ordinal()] += 1;
		if (kill)
			killsPerWeapon[type.ordinal()] += 1;

		if (log) Log.d(tag, (kill ? "Kill: " : "Hit: ") + type.name());
	}

	/**
	 * Exponential moving average that adapts faster during the first 5 hits. With a stored 0.6 and
	 * a new 1.0, 3 hits (lambda 0.5) give 0.8, and 10 hits (lambda 0.05) give 0.62.
	 */
	public void setAccuracy(WeaponType type, float accuracy) {
		float lambda;
		if (getHits(type) < 5)
			lambda = 0.5f;
		else
			lambda = 0.05f;

		// A stored 0 means unset, so the first sample is taken as is.
		if (this.accuracy[type.ordinal()] == 0)
			this.accuracy[type.ordinal()] = accuracy;
		else
			this.accuracy[type.ordinal()] = this.accuracy[type.ordinal()] * (1.0f - lambda) + accuracy * lambda;
	}

	public float getGolfDistance() {
		return golfDistance;
	}

	/**
	 * Keeps the maximum distance; it returns true whenever the value is stored, including when it
	 * equals the old one.
	 */
	public boolean setGolfDistance(float golfDistance) {
		if (this.golfDistance > golfDistance)
			return false;
		this.golfDistance = golfDistance;
		return true;
	}
}
