/*
 * Drives the app through its menus to test achievements. The first test signs in, sets the saved
 * flight time just under thirty minutes, starts the chicken survival game and takes off. It then
 * checks that the copilot achievement is set locally, unlocked for the signed-in account, shown in
 * the achievement frame and still there after Config is reloaded. The second test opens the
 * achievements dialog, checks its list and its counter title, then resets the achievements after
 * confirming.
 */
package de.fenverio.ct;

import static de.fenverio.ct.GameServicesTest.all;
import static de.fenverio.ct.GameServicesTest.okButton;
import static de.fenverio.ct.GameServicesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.games.AchievementsClient;
import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.achievement.AchievementListItem;
import de.fenverio.ct.achievement.AchievementSet;
import de.fenverio.ct.achievement.AchievementsDialog;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.games.survival.ChickenSurvivalGame;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ctdemo.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AchievementsTest extends GameTest {
    /**
     * Runs after each test; waitFor polls until sign-out has taken effect, so the next test starts
     * signed out.
     */
    @After
    public void signOut() {
        // The stand-in keeps the account for the whole process.
        instance.googleGames.startSignOut();
        waitFor(() -> !instance.googleGames.isSignedIn());
    }

    @Test
    public void flyingPastHalfAnHourUnlocksCopilotWithAPopUpAndKeepsIt() {
        controller.pause();
        // The sign-in result arrives between pause and resume; its account name Tester is the one
        // the unlock check looks up later.
        controller.get().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("authAccount", "Tester"));
        controller.resume();
        waitFor(() -> instance.googleGames.isSignedIn());
        // 1800 - 0.5 = 1799.5 s, so half a second of flight in this test crosses the threshold.
        Config.scores.flightDuration = 30 * 60 - 0.5f;

        tap(find(6));
        // A pump follows each tap so the window it opens is on top before the next id is looked up
        // in it.
        Start.pump(0.5);
        tap(top().findViewById(1));
        Start.pump(0.5);
        tap(top().findViewById(4));
        waitFor(() -> instance.getGame() instanceof ChickenSurvivalGame && ui.getSubWindow() == null);
        View fly = ((ViewGroup) ReflectionHelpers.getField(instance.getGame(), "hud")).findViewById(10);
        // The fly button is tapped only after its private enabled field, read by reflection, turns
        // true.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(fly, "enabled"));
        tap(fly);

        waitFor(() -> Config.achievements.hasAchivement(Achievement.FLIGHT_COPILOT));
        assertTrue(AchievementsClient.isUnlocked("Tester", controller.get().getString(R.string.achievement_copilot)));
        waitFor(() -> ui.achievementFrame.getAlpha() == 1f);
        assertTrue(texts(ui.achievementFrame).contains(controller.get().getString(R.string.achievement_flight_copilot)));
        tap(ui.achievementFrame);
        // A tap on the frame drops its alpha to 0 straight away; the delta of 0 allows no fade in
        // between.
        assertEquals(0f, ui.achievementFrame.getAlpha(), 0);

        controller.pause().stop().destroy();
        // Starting from an empty set means the next assertion can only pass if Config.load reads
        // the achievement back from what was saved.
        Config.achievements = new AchievementSet();
        Config.load(controller.get());
        assertTrue(Config.achievements.hasAchivement(Achievement.FLIGHT_COPILOT));
    }

    @Test
    public void menuListsTheAchievementsAndResetClearsThemAfterAsking() {
        // With exactly one achievement set, the title counter reads 1 out of the total.
        Config.achievements.setAchivement(Achievement.GOLF_40M, true);
        int count = Achievement.values().length;

        tap(find(204));
        Start.pump(0.5);
        assertTrue(top() instanceof AchievementsDialog);
        assertEquals(count, all(top(), AchievementListItem.class).size());
        String title = controller.get().getString(R.string.achievements);
        assertTrue(texts(top()).contains(title + " - 1/" + count));

        tap(top().findViewById(100));
        Start.pump(0.5);
        assertTrue(texts(top()).contains(controller.get().getString(R.string.reset_stats)));
        // Confirming clears GOLF_40M, and the same dialog's title drops to 0 out of the total.
        tap(okButton(top()));
        assertFalse(Config.achievements.hasAchivement(Achievement.GOLF_40M));
        assertTrue(texts(top()).contains(title + " - 0/" + count));
    }
}
