/*
 * Sets the controls in the controls dialog, then checks that an instant game uses them and that
 * they survive a stop and a reload of Config.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.controls.ControlsDialog;
import de.fenverio.ct.ui.RadioButton;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ControlsTest extends GameTest {

    @Test
    public void controlsAreKeptAndUsedByTheGame() {
        // The pump lets the menu finish appearing before its button is tapped.
        Start.pump(0.5);
        tap(find(5));
        waitFor(() -> ui.getSubWindow().getSubWindow() instanceof ControlsDialog);
        Start.pump(0.5);
        Window controls = ui.getSubWindow().getSubWindow();
        // Id 21 is tapped twice in a row; afterwards radio button 22 must be unchecked.
        for (int id : new int[] {25, 23, 24, 21, 21}) tap(controls.findViewById(id));
        assertFalse(controls.<RadioButton>findViewById(22).isChecked());
        Slider sensitivity = null;
        // The sensitivity slider sits in the dialog's last child group.
        for (View v : ((ViewGroup) controls.children.get(controls.children.size() - 1)).children)
            if (v instanceof Slider) sensitivity = (Slider) v;
        float y = sensitivity.getAbsoluteY() + sensitivity.height / 2;
        // The drag runs from just inside the slider's left edge to its right edge; after the
        // reload, Config.sensitivity is expected to be 2.
        touch(MotionEvent.ACTION_DOWN, sensitivity.getAbsoluteX() + 1, y);
        touch(MotionEvent.ACTION_MOVE, sensitivity.getAbsoluteX() + sensitivity.width, y);
        touch(MotionEvent.ACTION_UP, sensitivity.getAbsoluteX() + sensitivity.width, y);
        tap(MainMenuTest.closeButton(controls));
        waitFor(() -> ui.getSubWindow().getSubWindow() == null);
        tap(find(1));
        waitFor(() -> instance.getGame() instanceof InstantGame);
        Game game = instance.getGame();
        // The game's hud field is read only once the UI holds it among its children.
        waitFor(() -> ui.children.contains(ReflectionHelpers.getField(game, "hud")));
        assertFalse(game.isSensorRegistered);
        Object dpad = ReflectionHelpers.getField(ReflectionHelpers.getField(game.player, "hud"), "dpad");
        // The D-pad's originalX lies in the right half of the UI, matching rhsLayout being false
        // after the reload.
        assertTrue(ReflectionHelpers.<Float>getField(dpad, "originalX") > UI.width / 2);

        // Stopping the activity saves the controls, and Config.load reads them back from there.
        controller.pause().stop();
        Config.load(controller.get());
        assertFalse(Config.useSensors || Config.invertFlightUpDown || Config.rhsLayout);
        assertTrue(Config.lockDPad);
        assertEquals(2f, Config.sensitivity, 1e-4f);
    }
}
