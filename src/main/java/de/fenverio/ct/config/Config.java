/*
 * Static fields hold the app's settings, best scores, score counters, hero stats and achievements
 * for the whole process. load reads each field from the default shared preferences, falling back
 * to a default when a key is missing. It also builds a fresh Scores and AchievementSet, moves
 * legacy counters into the per-weapon slots, then compares the stored version code with the
 * installed one and runs onUpgrade. save writes the same keys back and records the version code.
 * load must run before save, because scores and achievements are only created in load.
 */
package de.fenverio.ct.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.util.Log;

import de.fenverio.ct.achievement.AchievementSet;
import de.fenverio.ct.games.career.HeroStats;

/**
 * Application wide configuration, loaded from and saved to the default shared preferences.
 */
public class Config {

	// Preferences
	public static boolean sounds;
	public static boolean sounds_menu;
	public static boolean sounds_chicken;
	public static boolean sounds_announcer;
	public static boolean sounds_steps;
	public static boolean music;
	/* customization settings */
	public static boolean rhsLayout;
	public static boolean invertFlightUpDown;
	public static boolean lockDPad = false;
	public static boolean useSensors;
	public static float sensitivity;
	public static boolean weaponAutoswitch;
	public static Scores scores;
	public static boolean vibrate;
	public static float vibrateStrength;

	/* game related */
	public static float soundVolume;
	public static float	musicVolume;
	public static boolean slowmotion;

	/* censor */
	public static boolean blood;
	public static boolean gibs;
	public static boolean fire;
	public static boolean feathers;
	public static boolean waterEffects;
	public static float goreLevel;
	public static boolean censor_beep = false;

	/* fun stuff */
	public static boolean flowerMode = false;

	/* game modes */
	public static int instantGameBestScore = 0;
	public static int farmerSurviveGameBestScore = 0;
	public static int chickenSurviveGameBestScore = 0;

	/* stuff */
	public static int hat;
	public static boolean showGolfResults;

	/* low level graphics options */
	public static boolean drawArrows;
	public static boolean advancedShader;
	public static boolean limitFPS = false;
	public static boolean RGB565 = false;
	public static int MSAA = 0;

	public static int GAMETHREAD_FPS = 60;
	public static int RENDERTHREAD_FPS = 60;

	/* achievements */
	public static AchievementSet achievements;
	public static boolean showAchievements;

	public static boolean FEATURE_MULTIPLAYER;
	public static boolean FEATURE_NATIVE_ACHIEVEMENTS = true;
	public static boolean FEATURE_NATIVE_LEADERBOARD = true;
	public static boolean FEATURE_SHOOT_BUTTONS = false;

	/* career stats */
	public static HeroStats careerHeroStats = new HeroStats();

	/**
	 * Runs after every field has been loaded, so anything it assigns overrides the stored value. A
	 * fresh install has no "last_version", which gives oldVersion 0. That is below 30, so the hat
	 * is reset and the farmer best score is taken from the older "quickGameBestScore" key, or
	 * keeps the loaded value when that key is absent.
	 */
	private static void onUpgrade(SharedPreferences preferences, int oldVersion, int newVersion) {
		// On a normal start both versions are equal, so only a real change is logged.
		if (newVersion != oldVersion)
			Log.w("Config", "upgrade from "+oldVersion+" to "+newVersion);

		if (oldVersion < 30) {
			hat = 66;
			farmerSurviveGameBestScore = preferences.getInt("quickGameBestScore", farmerSurviveGameBestScore);
		}
	}

	/**
	 * Each getter returns the given default when its key is missing, so these defaults decide what
	 * a fresh install sees.
	 */
	public static void load(Context context) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		sounds = preferences.getBoolean("sounds", true);
		censor_beep = preferences.getBoolean("censorBeep", false);
		sounds_menu = preferences.getBoolean("soundsMenu", true);
		sounds_announcer = preferences.getBoolean("soundsAnnouncer", true);
		sounds_chicken = preferences.getBoolean("soundsChicken", true);
		sounds_steps = preferences.getBoolean("soundsSteps", true);
		music = preferences.getBoolean("music", true);
		vibrate = preferences.getBoolean("vibrate", true);
		useSensors = preferences.getBoolean("useSensors", true);
		lockDPad = preferences.getBoolean("lockDPad", false);
		invertFlightUpDown = preferences.getBoolean("invertFlightUpDown", true);
		rhsLayout = preferences.getBoolean("rhsLayout", true);
		sensitivity = preferences.getFloat("sensitivity", 1.0f);
		slowmotion = preferences.getBoolean("slowmotion", true);
		showGolfResults = preferences.getBoolean("showGolfResults", true);
		weaponAutoswitch = preferences.getBoolean("weaponAutoswitch", true);
		blood = preferences.getBoolean("blood", true);
		gibs = preferences.getBoolean("gibs", true);
		fire = preferences.getBoolean("fire", true);
		feathers = preferences.getBoolean("feathers", true);
		waterEffects = preferences.getBoolean("waterEffects", true);
		goreLevel = preferences.getFloat("goreLevel", 1.0f);
		goreLevel = 1.0f;
		flowerMode = preferences.getBoolean("flowerMode", false);

		vibrateStrength = preferences.getFloat("vibrateStrength", 0.5f);
		soundVolume = preferences.getFloat("soundVolume", 1.0f);
		musicVolume = preferences.getFloat("musicVolume", 0.5f);
		hat = preferences.getInt("hat", 66);

		drawArrows = preferences.getBoolean("drawArrows", true);
		advancedShader = preferences.getBoolean("advancedShader", true);
		limitFPS = preferences.getBoolean("limitFPS", false);
		RGB565 = preferences.getBoolean("RGB565", false);
		MSAA = preferences.getInt("MSAA", 0);
		showAchievements = preferences.getBoolean("showAchievements", true);

		// Both thread rates follow the single limitFPS flag: true gives 30, false gives 60. They
		// are derived here and never stored themselves.
		GAMETHREAD_FPS = RENDERTHREAD_FPS = (limitFPS ? 30 : 60);

		instantGameBestScore = preferences.getInt("instantGameBestScore", 0);
		farmerSurviveGameBestScore = preferences.getInt("surviveGameBestScore", 0);
		chickenSurviveGameBestScore = preferences.getInt("chickenSurviveGameBestScore", 0);

		// careerHeroStats is created when the class initialises, so it exists before this first
		// load and reads from the same preferences object.
		careerHeroStats.load(preferences);

		/* scores */
		scores = new Scores(true);

		/* legacy death counters, used as defaults for the per-weapon values below */
		int old_deaths = preferences.getInt("global_deaths", 0);
		int old_deaths_chicken = preferences.getInt("global_deaths_chicken", 0);
		// The legacy totals must go into their slots before the loop below, which uses each slot's
		// current value as the default for its per-weapon key. For example, with only
		// "global_deaths" = 7 stored, farmer deaths by egg become 7 and every other slot stays 0.
		scores.deathsPerWeaponFarmer[WeaponType.WEAPON_EGG.ordinal()] = old_deaths;
		scores.deathsPerWeaponChicken[WeaponType.WEAPON_HARVESTER.ordinal()] = old_deaths_chicken;

		// hitsPerWeapon has the same length as every other score array, so one index covers all of
		// them.
		for (int i = 0; i < scores.hitsPerWeapon.length; i++) {
			scores.hitsPerWeapon[i] = preferences.getInt("global_hits_weapon_"+i, 0);
			/* migrate the old egg hits to new egg kills */
			int kills_default = scores.hitsPerWeapon[i];
			// For the egg slot, the kills default comes from the old hit counter of the deprecated
			// egg-kill entry rather than from egg hits. With ordinals 4 and 5, a missing
			// "global_kills_weapon_4" falls back to "global_hits_weapon_5"; every other slot
			// defaults its kills to its own hits.
			if (i == WeaponType.WEAPON_EGG.ordinal())
				kills_default = preferences.getInt("global_hits_weapon_"+WeaponType.WEAPON_EGG_KILL.ordinal(), 0);
			scores.killsPerWeapon[i] = preferences.getInt("global_kills_weapon_"+i, kills_default);

			scores.deathsPerWeaponFarmer[i] = preferences.getInt("global_deaths_farmer_"+i, scores.deathsPerWeaponFarmer[i]);
			scores.deathsPerWeaponChicken[i] = preferences.getInt("global_deaths_chicken_"+i, scores.deathsPerWeaponChicken[i]);

			scores.accuracy[i] = preferences.getFloat("global_accuracy_weapon_"+i, 0);
		}
		scores.golfDistance = preferences.getFloat("global_golf_distance", 0);

		scores.flightDuration = preferences.getFloat("global_flight_duration", 0);

		// A new set is built on each load and filled from the stored string; when the key is
		// absent, null is what reaches fromString.
		achievements = new AchievementSet();
		achievements.fromString(preferences.getString("achievements", null));

		try {
			// Asks for this app's own package info to get the installed versionCode for comparison
			// with the last stored one.
			int version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			int last_version =  preferences.getInt("last_version", 0);

			onUpgrade(preferences, last_version, version_code);

			// The version is stored only when it differs, so normal starts write nothing here;
			// apply commits asynchronously.
			if (last_version != version_code) {
				Editor editor = preferences.edit();
				editor.putInt("last_version", version_code);
				editor.apply();
			}
		} catch (NameNotFoundException e) {
			/* cannot occur since we just asked for our own package info,
			 * which must exist */
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the keys that load reads, so a key renamed here must be renamed there too. It
	 * dereferences achievements and scores, which are null until load has run.
	 */
	public static void save(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Hero stats are written through their own path on the same preferences before this editor
		// is opened.
		careerHeroStats.save(preferences);

		Editor editor = preferences.edit();
		editor.putBoolean("nosy_little_fucker_arent_you", true);
		editor.putBoolean("sounds", sounds);
		editor.putBoolean("censorBeep", censor_beep);
		editor.putBoolean("soundsMenu", sounds_menu);
		editor.putBoolean("soundsAnnouncer", sounds_announcer);
		editor.putBoolean("soundsChicken", sounds_chicken);
		editor.putBoolean("soundsSteps", sounds_steps);
		editor.putBoolean("music", music);
		editor.putBoolean("vibrate", vibrate);
		editor.putBoolean("useSensors", useSensors);
		editor.putBoolean("lockDPad", lockDPad);
		editor.putBoolean("invertFlightUpDown", invertFlightUpDown);
		editor.putBoolean("rhsLayout", rhsLayout);
		editor.putFloat("sensitivity", sensitivity);
		editor.putBoolean("slowmotion", slowmotion);
		editor.putBoolean("showGolfResults", showGolfResults);
		editor.putBoolean("weaponAutoswitch", weaponAutoswitch);
		editor.putBoolean("blood", blood);
		editor.putBoolean("gibs", gibs);
		editor.putBoolean("fire", fire);
		editor.putBoolean("feathers", feathers);
		editor.putBoolean("waterEffects", waterEffects);
		editor.putFloat("goreLevel", goreLevel);
		editor.putBoolean("flowerMode", flowerMode);

		editor.putInt("instantGameBestScore", instantGameBestScore);
		editor.putInt("surviveGameBestScore", farmerSurviveGameBestScore);
		editor.putInt("chickenSurviveGameBestScore", chickenSurviveGameBestScore);

		editor.putFloat("vibrateStrength", vibrateStrength);
		editor.putFloat("soundVolume", soundVolume);
		editor.putFloat("musicVolume", musicVolume);
		editor.putBoolean("drawArrows", drawArrows);
		editor.putInt("hat", hat);
		editor.putBoolean("advancedShader", advancedShader);
		editor.putBoolean("limitFPS", limitFPS);
		editor.putBoolean("RGB565", RGB565);
		editor.putInt("MSAA", MSAA);
		editor.putBoolean("showAchievements", showAchievements);

		editor.putString("achievements", achievements.toString());

		// Each key ends in the weapon ordinal, so reordering WeaponType would attach stored
		// counters to different weapons.
		for (int i = 0; i < scores.hitsPerWeapon.length; i++) {
			editor.putInt("global_hits_weapon_"+i, scores.hitsPerWeapon[i]);
			editor.putInt("global_kills_weapon_"+i, scores.killsPerWeapon[i]);
			editor.putInt("global_deaths_farmer_"+i, scores.deathsPerWeaponFarmer[i]);
			editor.putInt("global_deaths_chicken_"+i, scores.deathsPerWeaponChicken[i]);
			editor.putFloat("global_accuracy_weapon_"+i, scores.accuracy[i]);
		}
		editor.putFloat("global_golf_distance", scores.golfDistance);

		editor.putFloat("global_flight_duration", scores.flightDuration);

		try {
			// The version is stored here as well; if the lookup fails, the error is only printed
			// and all other values are still applied.
			editor.putInt("last_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		editor.apply();
	}
}
