/*
 * Tests Play Games sign-in from the options tab, silent sign-in on resume, and the leaderboard
 * dialog. Robolectric does not answer activities started for a result, so each test feeds results
 * back by hand through onActivityResult, using request code 10001. The @After method signs out and
 * waits, which lets each test start signed out. The static helpers walk the view tree: all
 * collects views of a class, texts reads the visible texts, and okButton picks the last button.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.menu.leaderboard.LeaderboardDialog;
import de.fenverio.ct.menu.leaderboard.LeaderboardFrame;
import de.fenverio.ct.menu.leaderboard.LeaderboardListItem;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class GameServicesTest extends GameTest {
    @After
    public void signOut() {
        // The stand-in keeps the account for the whole process.
        instance.googleGames.startSignOut();
        // Sign-out completes asynchronously, so the method waits for it.
        waitFor(() -> !instance.googleGames.isSignedIn());
    }

    @Test
    public void optionsTabSignsInShowsThePlayerOpensThePlatformScreensAndSignsOut() {
        tap(find(4));
        Start.pump(0.5);
        ViewGroup frame = ReflectionHelpers.getField(top(), "googlePlayFrame");
        List<View> tabs = frame.parent.children;
        // The tab that shows this frame is assumed to be the sibling just before it among its
        // parent's children.
        tap(tabs.get(tabs.indexOf(frame) - 1));
        assertTrue(frame.getVisible());

        tap(frame.findViewById(1));
        IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(10001, signIn.requestCode);
        // A cancelled result must bring up the failure message.
        controller.get().onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
        Start.pump(0.5);
        assertTrue(top() instanceof MessageWindow);
        assertTrue(texts(top()).contains(controller.get().getString(R.string.sign_in_failed_long)));
        // Id 23 dismisses the message window.
        tap(top().findViewById(23));
        waitFor(() -> !(top() instanceof MessageWindow));

        tap(frame.findViewById(1));
        shadowOf(controller.get()).getNextStartedActivityForResult();
        // The "authAccount" extra supplies the name that the greeting shows.
        controller.get().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("authAccount", "Tester"));
        waitFor(() -> texts(frame).contains("Hi, Tester"));
        // The sign-in button is hidden while signed in.
        assertFalse(frame.findViewById(1).getVisible());

        tap(frame.findViewById(3));
        // Peeking does not consume the started activity, so it stays in place for the read that
        // checks its request code.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        assertEquals(10002, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
        tap(frame.findViewById(4));
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        assertEquals(10003, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        tap(frame.findViewById(2));
        // Id 2 signs out, and the sign-in button shows again once that completes.
        waitFor(() -> frame.findViewById(1).getVisible());
        assertFalse(instance.googleGames.isSignedIn());
        assertFalse(texts(frame).contains("Hi, Tester"));
    }

    @Test
    public void resumeSignsInSilentlyWithTheKeptAccount() {
        controller.pause();
        // The platform's sign-in screen answered for this account while the game was away.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra("authAccount", "Tester"));
        // Resuming is what triggers the silent sign-in.
        controller.resume();
        waitFor(() -> instance.googleGames.isSignedIn());
        assertEquals("Tester", instance.googleGames.getCurrentPlayer().getDisplayName());
    }

    @Test
    public void leaderboardsAskToSignInThenShowTheSubmittedScoresWithTheOwnRowMarked() {
        // Another player's score on the shared leaderboard.
        GoogleSignInAccount rival = Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra("authAccount", "Rival")).getSignInAccount();
        // This submits the other player's score before the local player signs in.
        Games.getLeaderboardsClient(controller.get(), rival).submitScore(controller.get().getString(R.string.leaderboard_total_kills), 1000);
        ((int[]) ReflectionHelpers.getField(Config.scores, "killsPerWeapon"))[WeaponType.WEAPON_HARVESTER.ordinal()] = 42;
        // Harvester kills are set to 42 and the golf distance to 12.345, and the leaderboards
        // should report these.
        ReflectionHelpers.setField(Config.scores, "golfDistance", 12.345f);

        tap(find(202));
        Start.pump(0.5);
        // The user is still signed out, so the leaderboard button asks to sign in first.
        assertTrue(texts(top()).contains(controller.get().getString(R.string.sign_in_required_leaderboards)));
        tap(okButton(top()));
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        // The sign-in screen covers the game while it answers.
        controller.pause();
        // The result arrives while paused, as it does when the sign-in screen covers the game.
        controller.get().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("authAccount", "Tester"));
        controller.resume();
        waitFor(() -> instance.googleGames.isSignedIn());

        tap(find(202));
        // The expected 4 rows are the two kill rows plus one golf row and one career row, because
        // all() also counts hidden pages.
        waitFor(() -> all(top(), LeaderboardListItem.class).size() == 4);
        assertTrue(top() instanceof LeaderboardDialog);
        List<LeaderboardFrame> pages = all(top(), LeaderboardFrame.class);
        // The rival's 1000 comes first, then the own 42 from harvester kills.
        assertEquals(List.of(controller.get().getString(R.string.leaderboard_total_kills), "Rival", "1000", "Tester", "42"), texts(pages.get(0)));
        List<LeaderboardListItem> rows = all(pages.get(0), LeaderboardListItem.class);
        // The rival's row is dimmed to 0.8, and the own row is full opacity.
        assertEquals(0.8f, rows.get(0).getAlpha(), 0);
        assertEquals(1f, rows.get(1).getAlpha(), 0);

        tap(top().findViewById(2));
        waitFor(() -> !pages.get(0).getVisible());
        assertTrue(((ToggleButton) top().findViewById(2)).isChecked());
        // The expected "1234" fits 12.345 scaled by 100 and truncated (1234.5 becomes 1234).
        assertEquals(List.of(controller.get().getString(R.string.leaderboard_golf_results), "Tester", "1234"), texts(pages.get(1)));
        tap(top().findViewById(3));
        waitFor(() -> !pages.get(1).getVisible());
        assertEquals(List.of(controller.get().getString(R.string.leaderboard_career_level), "Tester", "" + Config.careerHeroStats.level), texts(pages.get(2)));
    }

    /** The OK button of a MessageWindow (the second of its buttons). */
    static View okButton(Window w) {
        List<Button> buttons = all(w, Button.class);
        // This relies on OK being the last button in tree order.
        return buttons.get(buttons.size() - 1);
    }

    /** The views of a class under a view, in tree order. */
    static <T> List<T> all(View v, Class<T> c) {
        List<T> found = new ArrayList<>();
        if (c.isInstance(v)) found.add(c.cast(v));
        // Children are copied so that a change to the list during the walk cannot break the
        // iteration.
        if (v instanceof ViewGroup) for (View child : new ArrayList<>(((ViewGroup) v).children)) found.addAll(all(child, c));
        return found;
    }

    /** The texts of the visible TextViews under a view. */
    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        // A hidden view gives no texts for its whole subtree, so only the visible leaderboard page
        // contributes.
        if (!v.getVisible()) return texts;
        // The lines of the text object are joined with newlines.
        if (v instanceof TextView) texts.add(String.join("\n", (String[]) ReflectionHelpers.getField(ReflectionHelpers.getField(v, "textObject"), "text")));
        if (v instanceof ViewGroup) for (View c : new ArrayList<>(((ViewGroup) v).children)) texts.addAll(texts(c));
        return texts;
    }
}
