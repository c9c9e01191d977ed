/*
 * Checks that options locked in the demo stay put and send the player to the buy dialog instead.
 * Each test opens a sub-menu through the main menu's tiles, then drives its controls with real
 * touches. The helpers drag a slider to its far end, step a spinner up, and decline the buy
 * dialog, then wait until the setup window is in front again. The assertions expect capped values
 * after these inputs, and expect the running game to still be a DemoGame.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import de.fenverio.ct.games.DemoGame;
import de.fenverio.ct.games.ctf.CaptureTheEggSubMenu;
import de.fenverio.ct.games.deatchmatch.DeathmatchSubMenu;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.BuyMeDialog;
import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.menu.options.CoreOptionsDialog;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.Spinner;
import de.fenverio.ct.ui.Window;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DemoLockTest extends MenuTest {
    /** Drags a slider's handle to its far end and lets go. */
    void drag(Slider s) {
        // Every touch keeps the handle's vertical middle, so only x changes.
        float y = s.getAbsoluteY() + s.height / 2;
        // The touch starts 5 units inside the left edge and moves through the middle to 5 units
        // short of the right edge, with a pump after each event so the UI handles them one by one.
        touch(MotionEvent.ACTION_DOWN, s.getAbsoluteX() + 5, y);
        Start.pump(0.05);
        touch(MotionEvent.ACTION_MOVE, s.getAbsoluteX() + s.width / 2, y);
        Start.pump(0.05);
        touch(MotionEvent.ACTION_MOVE, s.getAbsoluteX() + s.width - 5, y);
        Start.pump(0.05);
        touch(MotionEvent.ACTION_UP, s.getAbsoluteX() + s.width - 5, y);
        // The longer pump lets the release take effect before callers read the value.
        Start.pump(0.3);
    }

    /** Taps the right half of a spinner (one step up when it is unlocked). */
    void stepUp(Spinner s) {
        // 0.8 of the width lands in the right half, away from the down side.
        tapAt(s.getAbsoluteX() + s.width * 0.8f, s.getAbsoluteY() + s.height / 2);
        Start.pump(1);
    }

    float value(Spinner s) {
        // The field is read by reflection because no getter is used.
        return ReflectionHelpers.getField(s, "value");
    }

    /** Taps a lock and closes the buy dialog it opens with "no". */
    void buyDialogFrom(int id, Class<? extends Window> setup) {
        tapId(id);
        opened(BuyMeDialog.class);
        // Id 1 in the buy dialog is the "no" button.
        tapId(1);
        // This waits until the dialog is gone and the setup window is settled in front.
        opened(setup);
    }

    @Test
    public void farmerDeathmatchAndItsCoreOptionsStayLocked() {
        openTile(2);
        tapId(2);
        DeathmatchSubMenu dm = opened(DeathmatchSubMenu.class);
        Slider size = ReflectionHelpers.getField(dm, "size");
        Spinner chicken = ReflectionHelpers.getField(dm, "chicken");
        drag(size);
        stepUp(chicken);
        // One positive notch scrolls up over the spinner as a second way to raise it.
        scroll(chicken.getAbsoluteX() + chicken.width / 2, chicken.getAbsoluteY() + chicken.height / 2, 1);
        Start.pump(1);
        // The drag reached the far end, yet the size is expected to stop at 80.
        assertEquals(80, size.getValue(), 0.01f);
        assertEquals(17, value(chicken), 0);
        // Id 100 is the locked control that opens the buy dialog.
        buyDialogFrom(100, DeathmatchSubMenu.class);

        tapId(101);
        CoreOptionsDialog core = opened(CoreOptionsDialog.class);
        Slider eggDamage = core.findViewById(1);
        float before = eggDamage.getValue();
        drag(eggDamage);
        // Dragging the locked slider opens the buy dialog, and its value must not move at all.
        opened(BuyMeDialog.class);
        assertEquals(before, eggDamage.getValue(), 0);
    }

    @Test
    public void chickenDeathmatchAndCaptureTheEggStartOnlyTheBuyDialog() {
        openTile(6);
        tapId(2);
        opened(DeathmatchSubMenu.class);
        buyDialogFrom(100, DeathmatchSubMenu.class);
        tapClose();
        // openTile waits for the main menu to leave, so the main menu must be settled in front
        // before the next tile is tapped.
        waitFor(() -> top() instanceof MainMenu && settled());

        openTile(2);
        tapId(3);
        CaptureTheEggSubMenu ctf = opened(CaptureTheEggSubMenu.class);
        Slider size = ReflectionHelpers.getField(ctf, "size");
        Spinner difficulty = ReflectionHelpers.getField(ctf, "difficulty");
        drag(size);
        stepUp(difficulty);
        assertEquals(90, size.getValue(), 0.01f);
        assertEquals(2, value(difficulty), 0);
        buyDialogFrom(4, CaptureTheEggSubMenu.class);
        // Declining the buy dialog never swaps in another game.
        assertTrue(instance.getGame() instanceof DemoGame);
    }
}
