package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.Surface;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.Egg;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.Object;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.ChickenPlayer;
import de.fenverio.ct.game.objects.farmer.ComputerFarmer;
import de.fenverio.ct.games.survival.ChickenSurvivalGame;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.View;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class ChickenControlTest extends PlayTest {
    // Right-hand layout (the default), UI 800 x 480: the D-pad takes the lower left half, the sit
    // button is at the right edge above the shoot button.
    private static final float DPAD_X = 65, DPAD_Y = 415, SIT_X = 767, SIT_Y = 352;

    @Test
    public void walksShootsSitsAndFliesWithTilt() {
        ChickenPlayer chicken = start();
        Game game = instance.getGame();

        float x = chicken.x, z = chicken.z;
        touch(MotionEvent.ACTION_DOWN, DPAD_X, DPAD_Y);
        touch(MotionEvent.ACTION_MOVE, DPAD_X, DPAD_Y - 60);
        waitFor(() -> Math.hypot(chicken.x - x, chicken.z - z) > 1);
        touch(MotionEvent.ACTION_UP, DPAD_X, DPAD_Y - 60);

        // A tap throws an egg.
        int eggs = eggs(chicken);
        touch(MotionEvent.ACTION_DOWN, 600, 200);
        touch(MotionEvent.ACTION_UP, 600, 200);
        waitFor(() -> hasEgg(game));
        assertEquals(eggs - 1, eggs(chicken));

        // Holding the sit button lays eggs.
        touch(MotionEvent.ACTION_DOWN, SIT_X, SIT_Y);
        waitFor(() -> eggs(chicken) > eggs);
        assertTrue(getField(chicken, "sit"));
        touch(MotionEvent.ACTION_UP, SIT_X, SIT_Y);
        assertFalse(getField(chicken, "sit"));

        // The fly button takes off, tilting the device turns the flight, the fly button lands.
        onRunway(game, chicken);
        tilt(game, 0, 0);
        fly();
        float heading = heading(chicken);
        tilt(game, 1, 2);
        assertTrue(chicken.isFlying());
        waitFor(() -> heading(chicken) < heading - 10);
        tilt(game, 0, 0);
        float flightHeading = heading(chicken);
        fly();
        assertFalse(chicken.isFlying());
        // The landed chicken keeps the heading it flew with.
        assertEquals(1, Math.cos(Math.toRadians(heading(chicken) - flightHeading)), 0.01);
        waitFor(() -> !chicken.bouncing);
        assertFalse(chicken.isDead());
    }

    @Test
    public void aTouchdownLandsAndAHardImpactCrashes() {
        ChickenPlayer chicken = start();
        Game game = instance.getGame();

        // Taking off with the device level, then tipping it forward a little: a touchdown.
        onRunway(game, chicken);
        tilt(game, 0, 0);
        fly();
        tilt(game, -1, 0);
        waitFor(() -> !chicken.isFlying());
        waitFor(() -> !chicken.bouncing);
        assertFalse(chicken.isDead());

        // A climb, then a steep dive into the ground.
        onRunway(game, chicken);
        tilt(game, 0, 0);
        fly();
        tilt(game, 2, 0);
        waitFor(() -> chicken.y > game.terrain.getHeight(chicken.x, chicken.z) + 3);
        tilt(game, -5, 0);
        waitFor(chicken::isDead);
        // It died on the ground, not at the map's edge.
        assertEquals(game.terrain.getHeight(chicken.x, chicken.z), chicken.y, 0.5);
    }

    @Test
    public void aShootingFingerTakesOverLookingWhenTheLookingOneLifts() {
        ChickenPlayer chicken = start();
        Game game = instance.getGame();
        int eggs = eggs(chicken);

        // Finger 0 drags to look, finger 1 comes down and throws; once finger 0 lifts, finger 1
        // drags to look.
        touches(MotionEvent.ACTION_DOWN, 0, 0, 600, 200);
        touches(MotionEvent.ACTION_MOVE, 0, 0, 620, 200);
        touches(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 620, 200, 1, 500, 150);
        waitFor(() -> hasEgg(game) && eggs(chicken) < eggs);
        touches(MotionEvent.ACTION_POINTER_UP, 0, 0, 620, 200, 1, 500, 150);
        float heading = heading(chicken);
        touches(MotionEvent.ACTION_MOVE, 0, 1, 600, 150);
        touches(MotionEvent.ACTION_MOVE, 0, 1, 700, 150);
        touches(MotionEvent.ACTION_UP, 0, 1, 700, 150);
        assertEquals(heading - 70, heading(chicken), 1);
    }

    private ChickenPlayer start() {
        tap(find(6));
        press(1);
        press(4);
        waitFor(() -> instance.getGame() instanceof ChickenSurvivalGame && instance.getGame().scores.elapsed > 0.5f);
        view.setDisplayRotation(Surface.ROTATION_90);
        Game game = instance.getGame();
        // The computer farmer, who hunts the chicken, stays dead for these tests, and the harvester,
        // which a flying chicken crashes into, is taken away.
        onGameThread(game, () -> {
            for (int i = 0; i < game.objects.size(); i++) {
                if (game.objects.get(i) instanceof ComputerFarmer) ((ComputerFarmer) game.objects.get(i)).revive(1000);
                if (game.objects.get(i) instanceof Harvester) game.objects.get(i).remove();
            }
        });
        return (ChickenPlayer) game.player;
    }

    /** Presses and releases the fly button. */
    private void fly() {
        View button = ui.findViewById(10);
        float x = button.getAbsoluteX() + button.width / 2, y = button.getAbsoluteY() + button.height / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The accelerometer as the game's listener gets it, z about 1 g. Held in landscape
     * (ROTATION_90), x tips the chicken's nose up (+) or down (-) and y turns it.
     */
    private static void tilt(Game game, float x, float y) {
        game.onSensorChanged(SensorEventBuilder.newBuilder().setValues(new float[] {x, y, 9.3f})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
    }

    /**
     * Moves the chicken where the next 30 m straight ahead are flat dry land inside the map with no
     * tree or other chicken within 2 m, so a flight there ends on the ground.
     */
    private void onRunway(Game game, ChickenPlayer chicken) {
        double a = Math.toRadians(heading(chicken));
        float fx = (float) -Math.sin(a), fz = (float) -Math.cos(a);
        for (float x = 4; x < game.terrain.width - 4; x += 2)
            for (float z = 4; z < game.terrain.height - 4; z += 2)
                if (clear(game, chicken, x, z, fx, fz)) {
                    float rx = x, rz = z;
                    onGameThread(game, () -> {
                        chicken.x = rx;
                        chicken.z = rz;
                    });
                    return;
                }
        fail("no runway");
    }

    private static boolean clear(Game game, ChickenPlayer chicken, float x, float z, float fx, float fz) {
        float[] normal = new float[3];
        for (int d = 0; d <= 30; d++) {
            float px = x + d * fx, pz = z + d * fz;
            if (px < 4 || pz < 4 || px > game.terrain.width - 4 || pz > game.terrain.height - 4
                    || game.terrain.getHeight(px, pz, normal) < 0.3f || normal[1] < 0.94f)
                return false;
            for (int i = 0; i < game.objects.size(); i++) {
                Object o = game.objects.get(i);
                if ((o instanceof Tree || o instanceof Chicken) && o != chicken && Math.hypot(o.x - px, o.z - pz) < o.radius + 2)
                    return false;
            }
        }
        return true;
    }

    private static float heading(ChickenPlayer chicken) {
        return getField(chicken, "a");
    }

    private static int eggs(ChickenPlayer chicken) {
        return getField(chicken, "eggs");
    }

    private static boolean hasEgg(Game game) {
        for (int i = 0; i < game.objects.size(); i++)
            if (game.objects.get(i) instanceof Egg) return true;
        return false;
    }
}
