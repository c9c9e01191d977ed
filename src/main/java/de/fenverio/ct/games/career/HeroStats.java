/*
 * Holds the career hero's level, experience, per-stat points, worn hat and owned hats, and derives
 * gameplay values from them. load and save map each field to a SharedPreferences key. hat keeps a
 * hat id in its low six bits and the face-away flag as bit 64; hats has one bit per owned item.
 */
package de.fenverio.ct.games.career;

import android.content.SharedPreferences;

import de.fenverio.ct.config.GameConfig;
import de.fenverio.ct.config.Hat;

public class HeroStats {
	static int POINTS_PER_LEVEL = 2;

	public enum Stats {
		HEALTH,
		DEFENSE,
		SPEED,
		PLASMA_CANNON,
		HARVESTER,

		MAX_INDEX
	}

	/**
	 * MAX_INDEX only sizes the array: five entries, one per stat before it.
	 */
	public int[] points = new int[Stats.MAX_INDEX.ordinal()];

	public int experience;
	public int level;

	public int hat, hats;

	public HeroStats() {
		reset();
	}

	public void load(SharedPreferences p) {
		hat = p.getInt("careerHat", hat);
		hats = p.getInt("careerHats", hats);
		experience = p.getInt("careerExperience", experience);
		level = p.getInt("careerLevel", level);
		points[Stats.HEALTH.ordinal()] = p.getInt("careerPoints0", points[Stats.HEALTH.ordinal()]);
		points[Stats.DEFENSE.ordinal()] = p.getInt("careerPoints1", points[Stats.DEFENSE.ordinal()]);
		points[Stats.SPEED.ordinal()] = p.getInt("careerPoints2", points[Stats.SPEED.ordinal()]);
		points[Stats.PLASMA_CANNON.ordinal()] = p.getInt("careerPoints3", points[Stats.PLASMA_CANNON.ordinal()]);
		points[Stats.HARVESTER.ordinal()] = p.getInt("careerPoints4", points[Stats.HARVESTER.ordinal()]);

		// Level is rebuilt from experience: raised while experience passes the current threshold,
		// lowered while positive experience is below the previous one.
		while (experience > getExperienceLevel(level))
			level++;

		while ((experience > 0) && (experience < getExperienceLevel(level - 1)))
			level--;

	}

	public void save(SharedPreferences p ) {
		SharedPreferences.Editor e = p.edit();

		e.putInt("careerHat", hat);
		e.putInt("careerHats", hats);
		e.putInt("careerExperience", experience);
		e.putInt("careerLevel", level);
		e.putInt("careerPoints0", points[Stats.HEALTH.ordinal()]);
		e.putInt("careerPoints1", points[Stats.DEFENSE.ordinal()]);
		e.putInt("careerPoints2", points[Stats.SPEED.ordinal()]);
		e.putInt("careerPoints3", points[Stats.PLASMA_CANNON.ordinal()]);
		e.putInt("careerPoints4", points[Stats.HARVESTER.ordinal()]);


		e.commit();
	}

	public int getHats() {
		return hats;
	}

	public void reset() {
		level = 1;
		experience = 0;

		for (int i = 0; i < Stats.MAX_INDEX.ordinal(); i++)
			points[i] = 1;

		hat = 0;
		hats = 0;
	}

	int getPointsLeft() {
		int used = 0;
		for (int i = 0; i < points.length; i++) {
			// Each stat starts at 1, so only points above 1 count as spent; two are earned per
			// level after the first, e.g. level 3 with one stat at 2 leaves 3.
			used += points[i] - 1;
		}

		int left = POINTS_PER_LEVEL * (level - 1) - used;

		return left;

	}

	boolean addExperience (int exp) {
		experience += exp;

		boolean levelup = false;
		while (experience > getExperienceLevel(level)) {
			levelup = true;
			level++;
		}

		// Experience never falls below the current level's start, so the level never drops; e.g.
		// 110 at level 2 minus 33 becomes 100.
		if (experience < getExperienceLevel(level - 1))
			experience = getExperienceLevel(level - 1);

		return levelup;
	}

	static int getExperienceLevel(int level) {
		if (level <= 0)
			return 0;

		float base = 110.0f;

		// Level 1 is left above 100, level 2 above 227; level 0 and below give 0.
		return (int) (base * level * Math.pow(1.08f, level - 1) - 10);
	}

	static int getHatBonus(int hat) {
		int b[] = { 0, 1, 4, 6, 3, 2, 5 };

		int id = Hat.getHatIndex(hat & 0x3f);

		int bonus = b[id];

		// The face-away flag adds 3 to the worn hat's bonus.
		if ((hat & 64) != 0)
			bonus += 3;
		return bonus;
	}

	void applyHighestHat() {
		// The flag is applied first, then one hat in the fixed order 4, 32, 2, 8, 16, 1; applyHat
		// keeps the flag through that second call.
		if ((hats & 64) != 0) {
			applyHat(64);
		}
		if ((hats & 4) != 0) {
			applyHat(4);
		} else if ((hats & 32) != 0) {
			applyHat(32);
		} else if ((hats & 2) != 0) {
			applyHat(2);
		} else if ((hats & 8) != 0) {
			applyHat(8);
		} else if ((hats & 16) != 0) {
			applyHat(16);
		} else if ((hats & 1) != 0) {
			applyHat(1);
		}
	}

	int getHatBonus() {
		return getHatBonus(hat);
	}

	float getCharacterValue(Stats index, float difficulty) {
		float a, b;
		// b is 0 at difficulty 1, and each value falls linearly as difficulty rises.
		b = difficulty - 1;
		int bonus = getHatBonus();
		// The default branch serves SPEED and PLASMA_CANNON. With no bonus and one point, DEFENSE
		// is 1.0 and the pow-based values about 1.0; at difficulty 2 DEFENSE drops to 0.8.
		switch (index) {
		case HEALTH:
			return (GameConfig.DEFAULT_PLAYER_HEALTH + (bonus + points[index.ordinal()] - 1) * 5f) / 100f - b * 0.45f;
		case DEFENSE:
			a = 1 + ((bonus + points[index.ordinal()] - 1) * 0.04f);
			return a - b * 0.20f;
		case HARVESTER:
			a = (float)Math.pow(bonus + points[index.ordinal()] + 1, 0.36f) * 0.3f + (0.61f);
			return a - b * 0.27f;
		default:
			a = (float)Math.pow(bonus + points[index.ordinal()] + 1, 0.36f) * 0.45f + 0.8f - 0.38f;
			return a - b * 0.35f;
		}
	}

	void applyHat(int newhat) {
		/* the face-away flag (64) is kept, any other value replaces the hat id */
		if (newhat != 64)
			hat &= ~0x3f;
		hat |= newhat;
	}

}
