/*
 * Weapon kinds whose ordinals index the score arrays and stored keys; WEAPON_MAX sizes them.
 */
package de.fenverio.ct.config;

public enum WeaponType {
	WEAPON_HARVESTER,
	WEAPON_GARDENCLAW,
	WEAPON_PLASMACANNON,
	WEAPON_GOLFCLUB,
	WEAPON_EGG,
	@Deprecated
	WEAPON_EGG_KILL,
	WEAPON_CHICKEN_KAMIKAZE,
	WEAPON_CHICKEN_BOUNCE,
	WEAPON_CHICKEN_CRASH,
	WEAPON_MAX;
}
