/*
 * Checks the in-game pause toggle and the free camera it switches to. After an instant game
 * starts, worldSecond measures how far the game clock runs in one pumped second. That shows the
 * world slowed while the button is held and stopped once it is let go. While paused, one- and
 * two-finger gestures sent through touch and touch2 must change the camera's ay, distance, cx and
 * cz, read by reflection through camera. Last, a tap resumes, a tap pauses and Back resumes, and
 * each resume hands the camera back to the player. The game field is set once the game exists and
 * the helpers read it.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.camera.PauseCamera;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.ui.ToggleButton;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PauseTest extends PlayTest {
    private Game game;

    /** How far the game clock runs while the main looper is pumped for a second. */
    private float worldSecond() {
        float start = game.scores.elapsed;
        Start.pump(1);
        return game.scores.elapsed - start;
    }

    /** A touch of two fingers, ids 0 and 1, in UI units. */
    private void touch2(int action, float x0, float y0, float x1, float y1) {
        // touches is told index 0, so callers pack the acting pointer's index into the action
        // itself, as the pointer down and up calls below do.
        touches(action, 0, 0, x0, y0, 1, x1, y1);
        Start.pump(0.05);
    }

    private float camera(String field) {
        return ReflectionHelpers.<Float>getField(game.camera, field);
    }

    @Test
    public void pauseButtonSlowsPausesLooksAroundAndResumes() {
        tap(find(1));
        waitFor(() -> instance.getGame() instanceof InstantGame && ui.getSubWindow() == null);
        game = instance.getGame();
        // The pause toggle is found as a ToggleButton among the UI's children; the test presses
        // and releases it at its centre.
        ToggleButton pause = DialogsTest.child(ui, ToggleButton.class);
        float x = pause.getAbsoluteX() + pause.width / 2, y = pause.getAbsoluteY() + pause.height / 2;

        // Held down, the world runs slowly; let go, it stops.
        float normal = worldSecond();
        touch(MotionEvent.ACTION_DOWN, x, y);
        float held = worldSecond();
        // Held, the clock must run at under half the normal rate; the message gives both values
        // when it fails.
        assertTrue(held + " while held, " + normal + " running", held < normal / 2);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFor(() -> game.camera instanceof PauseCamera);
        assertTrue(game.isPaused());
        // Once paused the clock must not move at all, hence the zero tolerance.
        assertEquals(0, worldSecond(), 0);

        // One finger turns, a pinch zooms, two fingers pan.
        float yaw = camera("ay");
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        // A one-finger drag of 100 units to the right must turn the yaw by more than 0.01.
        touch(MotionEvent.ACTION_MOVE, 400, 300);
        touch(MotionEvent.ACTION_UP, 400, 300);
        float turned = camera("ay");
        assertNotEquals(yaw, turned, 0.01);
        Start.pump(0.5);
        // The yaw must stay exactly where the drag left it for half a second.
        assertEquals("no autorotation after turning", turned, camera("ay"), 0);

        float distance = camera("distance");
        touch(MotionEvent.ACTION_DOWN, 350, 240);
        // The second finger, id 1, goes down 100 units to the right of the first.
        touch2(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 350, 240, 450, 240);
        // Spreading the fingers from 100 to 200 apart must bring the camera closer, lowering
        // distance.
        touch2(MotionEvent.ACTION_MOVE, 300, 240, 500, 240);
        touch2(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 240, 500, 240);
        touch(MotionEvent.ACTION_UP, 300, 240);
        assertTrue(camera("distance") < distance);

        float cx = camera("cx"), cz = camera("cz");
        touch(MotionEvent.ACTION_DOWN, 350, 200);
        touch2(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 350, 200, 450, 200);
        // Both fingers move down 60 units together, keeping their spacing, which pans: cx and cz
        // together must shift by more than 0.1.
        touch2(MotionEvent.ACTION_MOVE, 350, 260, 450, 260);
        touch2(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 350, 260, 450, 260);
        touch(MotionEvent.ACTION_UP, 350, 260);
        assertTrue(Math.abs(camera("cx") - cx) + Math.abs(camera("cz") - cz) > 0.1);
        assertTrue(game.isPaused());

        // A click resumes, another pauses, Back resumes.
        tap(pause);
        waitFor(() -> game.camera == game.player);
        assertFalse(game.isPaused());
        assertTrue(worldSecond() > 0);
        tap(pause);
        assertTrue(game.isPaused());
        // Back resumes the game at once and opens no window; the camera's return to the player is
        // awaited.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(game.isPaused());
        waitFor(() -> game.camera == game.player);
        assertSame(null, ui.getSubWindow());
    }
}
