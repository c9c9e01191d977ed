package de.fenverio.ct;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.view.MyView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Launches MainActivity as the host does and plays it through touches on its view. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<MainActivity> controller;
    protected Instance instance;
    protected UI ui;
    protected MyView view;

    @Before
    public void launch() {
        controller = Start.launch();
        instance = ReflectionHelpers.getField(controller.get(), "state");
        ui = instance.getUi();
        view = instance.view;
        waitFor(() -> ui.getSubWindow() instanceof MainMenu);
    }

    @After
    public void close() {
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        // Nothing else ends the last game's threads in this process.
        if (instance.getGame() != null) instance.getGame().onStop();
    }

    protected void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            Start.pump(0.05);
        }
    }

    /** The view with this id in the front window. */
    protected <T extends View> T find(int id) {
        return ui.getSubWindow().findViewById(id);
    }

    /** The deepest open window. */
    protected Window top() {
        Window w = ui.getSubWindow();
        while (w != null && w.getSubWindow() != null) w = w.getSubWindow();
        return w;
    }

    /** Taps the middle of a UI view through MyView. */
    protected void tap(View v) {
        tapAt(v.getAbsoluteX() + v.width / 2, v.getAbsoluteY() + v.height / 2);
    }

    /** Taps a point given in UI units. */
    protected void tapAt(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        Start.pump(0.05);
        touch(MotionEvent.ACTION_UP, x, y);
        Start.pump(0.3);
    }

    /** Presses and releases a key on the view, as a device does. */
    protected void key(int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Start.pump(0.3);
    }

    /** Turns the mouse wheel over a point in UI units; a negative count scrolls down. */
    protected void scroll(float x, float y, float notches) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x / UI.scaleX;
        coords.y = y / UI.scaleY;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, notches);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        view.dispatchGenericMotionEvent(event);
        event.recycle();
        Start.pump(0.3);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x / UI.scaleX, y / UI.scaleY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
