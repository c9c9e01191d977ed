/*
 * Drives the main menu through the app's own view and checks what it does to the running game and
 * to saved settings. The first test starts an instant game and opens the menu three ways: the
 * game's menu button, the Menu key and Back. It closes the menu three ways: the close button, Back
 * and a tap at the corner. Each time the game must be paused while the menu is up and running
 * again after. A last Back inside the menu raises a question window whose OK finishes the
 * activity. The other tests read the toast each quick toggle leaves, and check that Back at
 * start-up finishes at once.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.Toast;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MainMenuTest extends GameTest {
    @Test
    public void menuPausesAndResumesTheGameAndQuits() {
        tap(find(1));
        waitFor(() -> instance.getGame() instanceof InstantGame && ui.getSubWindow() == null);
        Game game = instance.getGame();
        waitFor(() -> !game.isPaused());

        // Set in memory only; the assert after the menu opens shows that opening the menu writes
        // this flag to the default shared preferences.
        Config.flowerMode = true;
        // The game's menu button is read by reflection under the field name menuButton.
        tap(ReflectionHelpers.<Button>getField(game, "menuButton"));
        waitFor(() -> ui.getSubWindow() instanceof MainMenu && game.isPaused());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean("flowerMode", false));
        // Half a second lets the just-opened menu settle before anything in it is tapped; the same
        // pause precedes each later tap and key.
        Start.pump(0.5);
        tap(closeButton(ui.getSubWindow()));
        waitFor(() -> ui.getSubWindow() == null && !game.isPaused());

        key(KeyEvent.KEYCODE_MENU);
        waitFor(() -> ui.getSubWindow() instanceof MainMenu && game.isPaused());
        Start.pump(0.5);
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> ui.getSubWindow() == null && !game.isPaused());

        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> ui.getSubWindow() instanceof MainMenu && game.isPaused());
        Start.pump(0.5);
        // A tap at (1, 1), in the top-left corner, also closes the menu and resumes the game, as
        // the wait below requires.
        tapAt(1, 1);
        waitFor(() -> ui.getSubWindow() == null && !game.isPaused());

        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> ui.getSubWindow() instanceof MainMenu);
        Start.pump(0.5);
        key(KeyEvent.KEYCODE_BACK);
        // Back inside the menu does not close it; it opens a MessageWindow as the menu's own
        // sub-window.
        waitFor(() -> ui.getSubWindow().getSubWindow() instanceof MessageWindow);
        Start.pump(0.5);
        Window question = ui.getSubWindow().getSubWindow();
        // Checked first, so the assert after the tap shows that OK, not anything earlier, finishes
        // the activity.
        assertFalse(controller.get().isFinishing());
        // OK is the last button added.
        tap(question.children.get(question.children.size() - 1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void quickTogglesFlipTheirSettingsWithAToast() {
        Start.pump(0.5);
        // Music is already playing before any toggle is touched, so the later asserts show real
        // stops and restarts.
        MediaPlayer music = instance.resources.mediaPlayer;
        assertTrue(music.isPlaying());
        tap(find(101));
        assertFalse(Config.sounds);
        // Each toggle leaves a toast naming the setting and its new state.
        assertEquals(onOff(R.string.sounds, R.string.off), lastToast());
        tap(find(102));
        assertFalse(Config.music || music.isPlaying());
        assertEquals(onOff(R.string.music, R.string.off), lastToast());
        tap(find(103));
        assertFalse(Config.vibrate);
        assertEquals(onOff(R.string.vibrate, R.string.off), lastToast());
        tap(find(104));
        assertFalse(Config.useSensors);
        assertEquals(onOff(R.string.controls_device_sensors, R.string.off), lastToast());
        // A second tap on the same toggle turns music back on and restarts playback.
        tap(find(102));
        assertTrue(Config.music && music.isPlaying());
        assertEquals(onOff(R.string.music, R.string.on), lastToast());

        // Looping a few times keeps one playback event pending, not one more per loop.
        Start.pump(3);
        assertTrue(music.isPlaying());
        int pending = 0;
        // Walks the main looper's queue through its mMessages and next fields, counting messages
        // aimed at the handler of the MediaPlayer's shadow.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() == shadowOf(music).getHandler()) pending++;
        assertEquals(1, pending);
    }

    @Test
    public void backInTheStartUpMenuFinishes() {
        Start.pump(0.5);
        tapAt(1, 1);
        assertTrue(ui.getSubWindow() instanceof MainMenu);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Builds the expected toast text: the setting's string, one space, then the on or off string.
     */
    private String onOff(int name, int state) {
        return controller.get().getString(name) + " " + controller.get().getString(state);
    }

    private String lastToast() {
        // The top view group is read by reflection under the field name top.
        ViewGroup top = ReflectionHelpers.getField(ui, "top");
        String text = null;
        // Scans under the child list's own lock; the last Toast in the list wins, so the result is
        // its first child's text, or null when no toast is shown.
        synchronized (top.children) {
            for (View v : top.children)
                if (v instanceof Toast) text = ((TextView) ((Toast) v).children.get(0)).getText();
        }
        return text;
    }

    /**
     * Finds the close button as the first Button whose x is 20 units short of the window's width;
     * OptionsTest uses it too, and it throws when no button sits there.
     */
    static Button closeButton(Window w) {
        for (View v : w.children)
            if (v instanceof Button && v.x == w.width - 20) return (Button) v;
        throw new AssertionError("no close button");
    }
}
