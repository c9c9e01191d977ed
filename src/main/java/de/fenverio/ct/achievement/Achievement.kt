/*
 * Lists every achievement the game knows, each with string resources for its title and
 * description, a secret flag and an optional Google Play Games achievement id that defaults to 0.
 * unlock records an achievement once: it sends it to the Google Games wrapper, stores it in
 * Config.achievements, optionally announces it through the UI's AchievementFrame and logs it to
 * analytics. The companion's ordered list gives a display order that differs from the declaration
 * order. Its initializer checks that this list is as long as the enum.
 */
package de.fenverio.ct.achievement

import android.os.Bundle
import de.fenverio.ct.config.Config
import de.fenverio.ct.ui.UI
import de.fenverio.ctdemo.R

/**
 * label and text are string resource ids. secret decides whether AchievementListItem hides the
 * description until the achievement is earned, and which icon the frame and the list show.
 */
enum class Achievement(val label: Int, val text: Int, val secret: Boolean = false, val googleAchievementResId: Int = 0) {
    /**
     * Entries with three ints use the secondary constructor below, which sets secret to false.
     * Entries with a Boolean third argument use the primary constructor. Two-argument entries such
     * as KILLS_1000 take secret = false and id 0 from the defaults.
     */
    PROVED_YOUR_POINT(R.string.achievement_holy_shit, R.string.achievement_holy_shit_long, R.string.achievement_prove_your_point),
    GOLF_40M(R.string.achievement_golf_40m, R.string.achievement_golf_40m_long, R.string.achievement_tiger_woods),
    KILLS_1000(R.string.achievement_kills_1000, R.string.achievement_kills_1000_long),
    KILLS_5000(R.string.achievement_kills_5000, R.string.achievement_kills_5000_long),
    KILLS_10000(R.string.achievement_kills_10000, R.string.achievement_kills_10000_long),
    KILLS_50000(R.string.achievement_kills_50000, R.string.achievement_kills_50000_long),
    BUY_GAME(R.string.achievement_buy_game, R.string.achievement_buy_game_long, R.string.achievement_crafty_consumer),
    KILL_200_AT_ONCE(R.string.achievement_kill_200_at_once, R.string.achievement_kill_200_at_once_long, true, R.string.achievement_extinction),
    GOLF_TWICE(R.string.achievement_golf_twice, R.string.achievement_golf_twice_long, R.string.achievement_par_2),
    GET_ALL_HATS(R.string.achievement_get_all_hats, R.string.achievement_get_all_hats_long, R.string.achievement_mad_hatter),
    CAREER_LEVEL_50(R.string.achievement_career_level_50, R.string.achievement_career_level_50_long, R.string.achievement_king),
    CTF_10_TO_0(R.string.achievement_ctf_10_to_0, R.string.achievement_ctf_10_to_0_long, R.string.achievement_egg_thief),
    CTF_WIN_WITHOUT_KILL(R.string.achievement_ctf_win_without_kill, R.string.achievement_ctf_win_without_kill_long, R.string.achievement_pacifist),
    REVERSE_MULTI_KILL(R.string.achievement_kill_reverse, R.string.achievement_kill_reverse_long, R.string.achievement_pplater),
    FLIGHT_COPILOT(R.string.achievement_flight_copilot, R.string.achievement_flight_copilot_long, R.string.achievement_copilot),
    FLIGHT_CAPTAIN(R.string.achievement_flight_captain, R.string.achievement_flight_captain_long, R.string.achievement_captain),
    KAMIKAZE_KILL(R.string.achievement_kamikaze_kill, R.string.achievement_kamikaze_kill_long, true, R.string.achievement_kamikaze),
    BURN_CHICKEN_ON_GARDENCLAW(R.string.achievement_marshmallow_short, R.string.achievement_marshmallow_long, true, R.string.achievement_marshmallow),
    THROW_CHICKEN_AT_TREE(R.string.achievement_throw_chicken_at_tree, R.string.achievement_throw_chicken_at_tree_long, true, R.string.achievement_lumberjack),
    GOLF_CHICKEN_AT_TREE(R.string.achievement_golf_chicken_at_tree, R.string.achievement_golf_chicken_at_tree_long, R.string.achievement_hit_the_pole),
    GOLF_500(R.string.achievement_golf_500, R.string.achievement_golf_500_long, R.string.achievement_happy_gilmore),
    CHICKEN_CRASH_100_TIMES(R.string.achievement_crash_100, R.string.achievement_crash_100_long, true, R.string.achievement_test_pilot),
    KILLS_100000(R.string.achievement_kills_100000, R.string.achievement_kills_100000_long, R.string.achievement_programmer),
    GARDENCLAW_500(R.string.achievement_gardenclaw_500, R.string.achievement_gardenclaw_500_long, R.string.achievement_green_thumb),
    BURN_ALL_TREES(R.string.achievement_burn_all_trees_short, R.string.achievement_burn_all_trees_long, true, R.string.achievement_forester),
    CHICKEN_BOUNCE_KILL_CHICKEN(R.string.achievement_chicken_bounce_kill_chicken, R.string.achievement_chicken_bounce_kill_chicken_long, R.string.achievement_chicken_landing),
    FLY_TOO_HIGH(R.string.achievement_fly_too_high, R.string.achievement_fly_too_high_long, true, R.string.achievement_project_ikarus);

    // constructor for non-secret achievements
    constructor(label: Int, text: Int, googleAchievementResId: Int) : this(label, text, false, googleAchievementResId)

    /**
     * Returns at once when Config already records the achievement, so repeat calls never resend,
     * reshow or relog it. Otherwise the Google call comes before the local flag is set. The popup
     * depends on the showAchievements setting, while the analytics event is always sent.
     */
    fun unlock(ui: UI) {
        val achievements = Config.achievements

        if (achievements.hasAchivement(this)) {
            return
        }

        ui.instance.googleGames.unlock(this)

        achievements.setAchivement(this, true)

        if (Config.showAchievements) {
            ui.achievementFrame.show(this)
        }

        val bundle = Bundle().apply {
            // name is the enum constant name, for example KILLS_1000, not the overridden toString
            // text.
            putString("name", name)
        }
        ui.analytics.logEvent("achievement_unlock", bundle)
    }

    /**
     * Gives a one-based position in declaration order: KILLS_1000 has ordinal 2 and prints as
     * Achievement #3.
     */
    override fun toString(): String {
        return "Achievement #" + (ordinal + 1)
    }

    companion object {
        /**
         * Display order for achievement lists; it holds 27 entries, matching the 27 constants.
         */
        val ordered = listOf(
            PROVED_YOUR_POINT,
            GOLF_TWICE, GOLF_40M,
            GET_ALL_HATS, CAREER_LEVEL_50,
            CTF_10_TO_0,
            FLIGHT_COPILOT, FLIGHT_CAPTAIN,
            CHICKEN_CRASH_100_TIMES,
            GOLF_CHICKEN_AT_TREE,
            KILL_200_AT_ONCE,
            BURN_ALL_TREES, CTF_WIN_WITHOUT_KILL,
            REVERSE_MULTI_KILL, KAMIKAZE_KILL,
            FLY_TOO_HIGH,
            CHICKEN_BOUNCE_KILL_CHICKEN,
            BURN_CHICKEN_ON_GARDENCLAW, THROW_CHICKEN_AT_TREE,
            BUY_GAME,
            GOLF_500,
            GARDENCLAW_500,
            KILLS_1000,
            KILLS_5000,
            KILLS_10000,
            KILLS_50000,
            KILLS_100000
        )

        // every achievement must appear in the ordered list
        init {
            // The counts are compared when the companion object is first initialized, so a
            // constant added to the enum but not to ordered makes that first access throw.
            if (ordered.size != Achievement.values().size)
                throw RuntimeException("ordered Achievements incomplete")
        }
    }
}
