package de.fenverio.ct;

import android.os.SystemClock;
import android.view.MotionEvent;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import java.util.ArrayList;

/** Helpers for playing the game modes through the view. */
public abstract class PlayTest extends GameTest {
    /** Runs the action once on the game's update thread, as one of its objects. */
    protected void onGameThread(Game game, Runnable action) {
        boolean[] done = {false};
        game.addObject(new de.fenverio.ct.game.objects.Object(game) {
            @Override
            public void execute(float delta) {
                if (done[0]) return;
                action.run();
                done[0] = true;
                remove();
            }
        });
        waitFor(() -> done[0]);
    }

    /** A living chicken that is not the player. */
    protected static Chicken anyChicken(Game game) {
        for (int i = 0; i < game.objects.size(); i++)
            if (game.objects.get(i) instanceof Chicken && game.objects.get(i) != game.player
                    && !((Chicken) game.objects.get(i)).isDead())
                return (Chicken) game.objects.get(i);
        throw new AssertionError("no living chicken");
    }

    protected static int count(Game game, Class<?> type) {
        int n = 0;
        for (int i = 0; i < game.objects.size(); i++) if (type.isInstance(game.objects.get(i))) n++;
        return n;
    }

    protected static long threads(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name) && t.isAlive()).count();
    }

    /** The class name of the front window (the finish windows are not public). */
    protected String front() {
        return ui.getSubWindow() == null ? null : ui.getSubWindow().getClass().getSimpleName();
    }

    /** Taps the view with this id in the deepest open window once it has faded in. */
    protected void press(int id) {
        Start.pump(0.5);
        tap(top().findViewById(id));
    }

    /** The first button showing this text in a view group or its children. */
    protected static Button button(ViewGroup group, String text) {
        for (View v : new ArrayList<>(group.children)) {
            if (v instanceof Button && text.equals(text(v))) return (Button) v;
            if (v instanceof ViewGroup && button((ViewGroup) v, text) != null) return button((ViewGroup) v, text);
        }
        return null;
    }

    /** The single-line texts shown in a view group and its children. */
    protected static String texts(ViewGroup group) {
        StringBuilder b = new StringBuilder();
        for (View v : new ArrayList<>(group.children)) {
            if (v instanceof TextView) b.append(text(v)).append('\n');
            if (v instanceof ViewGroup) b.append(texts((ViewGroup) v));
        }
        return b.toString();
    }

    private static String text(View v) {
        try {
            return v instanceof Button ? ((Button) v).getText() : ((TextView) v).getText();
        } catch (IllegalStateException multiline) {
            return null; // only single lines are read back
        }
    }

    /** One touch event with a finger at each (id, x, y); index is the acting finger's place. */
    protected void touches(int action, int index, float... idxy) {
        int n = idxy.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) idxy[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idxy[3 * i + 1] / UI.scaleX;
            coords[i].y = idxy[3 * i + 2] / UI.scaleY;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
