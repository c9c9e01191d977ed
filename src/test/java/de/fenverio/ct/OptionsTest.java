/*
 * Exercises the options dialog, opened from the start menu, through taps, slider drags and a wheel
 * scroll. openOptions opens the dialog and waits for it to settle. tab selects a tab by its button
 * and returns that tab's content, and every test reaches the controls through these two. The tests
 * check four things: changes on each tab are still there after the activity stops and Config.load
 * reads them back; the advanced options recreate the activity with a view built from them; the
 * gore slider springs back and raises a BuyMeDialog; and tapping one hat opens a message while
 * Config.hat stays 66.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.BuyMeDialog;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.menu.options.OptionsDialog;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.TabViewGroup;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class OptionsTest extends GameTest {

    @Test
    public void everyTabKeepsItsChangesAfterARestart() {
        Window options = openOptions();
        ViewGroup sound = tab(options, 0);
        // Each tap flips one sound setting; the asserts after the restart show the outcome: every
        // sound flag and vibrate off, censor_beep on.
        for (int id : new int[] {3, 2, 13, 11, 12, 14, 1}) tap(sound.findViewById(id));
        // Dragging to the far end of the vibrate slider gives a vibrateStrength of 1.5, as read
        // back after the restart.
        drag(ReflectionHelpers.getField(sound, "vibrateSlider"), 1);
        drag(ReflectionHelpers.getField(sound, "musicVolumeSlider"), 1);
        drag(ReflectionHelpers.getField(sound, "soundVolumeSlider"), 0);
        // Music was switched off by one of the taps above, so playback has stopped.
        assertFalse(instance.resources.mediaPlayer.isPlaying());
        ViewGroup display = tab(options, 1);
        for (int id : new int[] {30, 20, 22, 21, 23, 24, 25}) tap(display.findViewById(id));
        ViewGroup game = tab(options, 2);
        for (int id : new int[] {7, 8, 9, 10}) tap(game.findViewById(id));
        // Tapping view 64 on the fourth tab picks hat 2, which the new game's player reports and
        // Config keeps.
        tap(tab(options, 3).findViewById(64));
        tap(MainMenuTest.closeButton(options));
        // Closing the options leaves the main menu open with no sub-window of its own.
        waitFor(() -> ui.getSubWindow().getSubWindow() == null);
        tap(find(1));
        waitFor(() -> instance.getGame() instanceof InstantGame);
        // getHat is reached by reflection on the new game's player.
        assertEquals(2, (int) ReflectionHelpers.callInstanceMethod(instance.getGame().player, "getHat"));

        // Stopping the activity before Config.load shows the values come back from storage, not
        // just from the fields set in memory.
        controller.pause().stop();
        Config.load(controller.get());
        assertFalse(Config.vibrate || Config.music || Config.sounds || Config.sounds_menu || Config.sounds_chicken || Config.sounds_steps);
        assertTrue(Config.censor_beep);
        assertEquals(1.5f, Config.vibrateStrength, 1e-4f);
        assertEquals(1f, Config.musicVolume, 1e-4f);
        assertEquals(0f, Config.soundVolume, 1e-4f);
        assertFalse(Config.drawArrows || Config.blood || Config.feathers || Config.gibs || Config.fire || Config.waterEffects);
        assertTrue(Config.flowerMode);
        assertFalse(Config.slowmotion || Config.showGolfResults || Config.weaponAutoswitch || Config.showAchievements);
        assertEquals(2, Config.hat);
    }

    @Test
    public void advancedOptionsRecreateTheActivityWhoseViewReadsThem() {
        Window options = openOptions();
        // The last view on the display tab opens the advanced options as a sub-window of the
        // options dialog.
        View advanced = last(tab(options, 1));
        tap(advanced);
        waitFor(() -> options.getSubWindow() != null);
        Start.pump(0.5);
        MainActivity before = controller.get();
        tap(MainMenuTest.closeButton(options.getSubWindow()));
        waitFor(() -> options.getSubWindow() == null);
        Start.pump(0.5);
        // Closing the advanced options with nothing changed keeps the same activity.
        assertSame(before, controller.get());

        tap(advanced);
        waitFor(() -> options.getSubWindow() != null);
        Start.pump(0.5);
        // Tapping views 31 to 34 sets 16-bit colour, 4 samples, 30 fps and the simple shader, as
        // checked below; closing then recreates the activity.
        for (int id : new int[] {31, 32, 33, 34}) tap(options.getSubWindow().findViewById(id));
        tap(MainMenuTest.closeButton(options.getSubWindow()));
        // The activity is replaced, and its view must differ from the view field of the old
        // activity.
        waitFor(() -> controller.get() != before && instance.view != ReflectionHelpers.getField(before, "view"));
        // The view's EGL config chooser, under the field name mEGLConfigChooser, is read by
        // reflection and must hold rgb565 and 4 samples.
        Object chooser = ReflectionHelpers.getField(instance.view, "mEGLConfigChooser");
        assertTrue(ReflectionHelpers.<Boolean>getField(chooser, "rgb565"));
        assertEquals(4, (int) ReflectionHelpers.getField(chooser, "samples"));
        // The update thread is created later than the view, so the test waits for it before
        // reading its fps.
        waitFor(() -> ReflectionHelpers.getField(instance.view, "updateThread") != null);
        assertEquals(30, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(instance.view, "updateThread"), "fps"));
        assertFalse(Config.advancedShader);
        // Config already reads false, but the model shader's own flag changes only later, so the
        // test waits for it.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(instance.resources.modelShader, "advanced"));
    }

    @Test
    public void goreSliderSnapsBackAndOffersTheFullVersion() {
        Window options = openOptions();
        Slider gore = tab(options, 1).findViewById(1);
        float start = gore.getPosition();
        // One notch of the mouse wheel moves it to the next of its four levels.
        scroll(gore.getAbsoluteX() + gore.width / 2, gore.getAbsoluteY() + gore.height / 2, -1);
        assertEquals(start + 1 / 3f, gore.getPosition(), 1e-6f);
        // Dragging to the top end raises the BuyMeDialog and puts the handle back at start;
        // Config.goreLevel stays 1.
        drag(gore, 1);
        waitFor(() -> options.getSubWindow() instanceof BuyMeDialog);
        assertEquals(start, gore.getPosition(), 1e-6f);
        assertEquals(1f, Config.goreLevel, 0f);
    }

    @Test
    public void aLockedHatIsNotWorn() {
        Window options = openOptions();
        tap(tab(options, 3).findViewById(1));
        waitFor(() -> options.getSubWindow() instanceof MessageWindow);
        assertEquals(66, Config.hat);
    }

    /**
     * Taps view 4 on the start menu and waits until the options dialog is the main menu's
     * sub-window; each pump lets a window settle.
     */
    private Window openOptions() {
        Start.pump(0.5);
        tap(find(4));
        waitFor(() -> ui.getSubWindow().getSubWindow() instanceof OptionsDialog);
        Start.pump(0.5);
        return ui.getSubWindow().getSubWindow();
    }

    /** Selects tab i by its button and answers its content. */
    private ViewGroup tab(Window options, int i) {
        // Tab buttons and contents alternate in the TabViewGroup: for i = 1, child 2 is tapped and
        // child 3 returned. When there is no TabViewGroup, tabs stays null and the next line
        // throws.
        TabViewGroup tabs = null;
        for (View v : options.children) if (v instanceof TabViewGroup) tabs = (TabViewGroup) v;
        tap(tabs.children.get(2 * i));
        return (ViewGroup) tabs.children.get(2 * i + 1);
    }

    private static View last(ViewGroup g) {
        return g.children.get(g.children.size() - 1);
    }

    /** Drags the slider's handle to a fraction of its track. */
    private void drag(Slider s, float to) {
        // Presses at the handle's current centre, taken as a square as tall as the slider. For
        // width 200, height 20 and position 0.5: x = left + 10 + 180 * 0.5 = left + 100. It then
        // moves to and releases at left + width * to, pumping so each event is handled before the
        // next.
        float y = s.getAbsoluteY() + s.height / 2;
        touch(MotionEvent.ACTION_DOWN, s.getAbsoluteX() + s.height / 2 + (s.width - s.height) * s.getPosition(), y);
        Start.pump(0.05);
        touch(MotionEvent.ACTION_MOVE, s.getAbsoluteX() + s.width * to, y);
        Start.pump(0.05);
        touch(MotionEvent.ACTION_UP, s.getAbsoluteX() + s.width * to, y);
        Start.pump(0.3);
    }
}
