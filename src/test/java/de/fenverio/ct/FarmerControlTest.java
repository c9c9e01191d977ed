package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.Surface;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.Golfclub;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Object;
import de.fenverio.ct.game.objects.PlasmaBall;
import de.fenverio.ct.game.objects.PlasmaCannon;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.games.survival.FarmerSurvivalGame;
import de.fenverio.ct.host.Start;
import de.fenverio.ctdemo.R;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class FarmerControlTest extends PlayTest {
    // Right-hand layout (the default), UI 800 x 480: the D-pad takes the lower left half, the
    // brake pedal sits bottom left and the steering wheel bottom right.
    private static final float DPAD_X = 65, DPAD_Y = 415;

    @Test
    public void walksLooksPicksUpAWeaponShootsAndEntersAndLeavesTheHarvester() {
        Farmer farmer = start();
        Game game = instance.getGame();

        // One finger walks on the D-pad while a second one drags to look to the right.
        float x = farmer.x, z = farmer.z;
        touches(MotionEvent.ACTION_DOWN, 0, 0, DPAD_X, DPAD_Y);
        touches(MotionEvent.ACTION_POINTER_DOWN, 1, 0, DPAD_X, DPAD_Y, 1, 600, 200);
        touches(MotionEvent.ACTION_MOVE, 0, 0, DPAD_X, DPAD_Y - 60, 1, 600, 200);
        touches(MotionEvent.ACTION_MOVE, 0, 0, DPAD_X, DPAD_Y - 60, 1, 700, 200);
        waitFor(() -> Math.hypot(farmer.x - x, farmer.z - z) > 1);
        touches(MotionEvent.ACTION_POINTER_UP, 1, 0, DPAD_X, DPAD_Y - 60, 1, 700, 200);
        touches(MotionEvent.ACTION_UP, 0, 0, DPAD_X, DPAD_Y - 60);
        assertTrue(farmer.ay < -60);

        PlasmaCannon cannon = first(game, PlasmaCannon.class);
        Harvester harvester = awayFromTheHarvester(cannon);
        // Weapons cannot be picked up in the first 1.5 s of a game.
        waitFor(() -> game.scores.elapsed > 1.5f);
        walkInto(farmer, cannon, () -> farmer.weapon == cannon);
        assertTrue(ui.findViewById(1).getVisible());

        // A tap fires a plasma ball; the detach button drops the cannon.
        touch(MotionEvent.ACTION_DOWN, 600, 200);
        touch(MotionEvent.ACTION_UP, 600, 200);
        waitFor(() -> first(game, PlasmaBall.class) != null);
        tap(ui.findViewById(1));
        assertNull(farmer.weapon);

        walkInto(farmer, harvester.outer, () -> farmer.vehicle == harvester);
        tap(ui.findViewById(1));
        assertNull(farmer.vehicle);
        // He gets out behind it, facing it: walking straight back is refused for a moment, then
        // it takes him in again.
        float left = game.scores.elapsed;
        walkUntil(() -> game.scores.elapsed > left + 1);
        assertNull(farmer.vehicle);
        walkUntil(() -> farmer.vehicle == harvester);
    }

    @Test
    public void aSwingHeldOnStartsAnotherThatHitsAndEachHitCounts() {
        Farmer farmer = start();
        Game game = instance.getGame();
        // Weapons cannot be picked up in the first 1.5 s of a game.
        waitFor(() -> game.scores.elapsed > 1.5f);
        Golfclub club = first(game, Golfclub.class);
        awayFromTheHarvester(club);
        walkInto(farmer, club, () -> farmer.weapon == club);

        // The chicken in target is held where the club's head sweeps until it is hit.
        Chicken a = freeChicken(game, null), b = freeChicken(game, a);
        Chicken[] target = {a};
        game.addObject(new Object(game) {
            @Override
            public void execute(float delta) {
                Chicken t = target[0];
                float phase = ReflectionHelpers.getField(club, "phase");
                if (phase > 0.3f && phase < 0.5f && !t.bouncing && !t.isDead()) {
                    t.x = club.x;
                    t.y = club.y - 0.3f;
                    t.z = club.z;
                }
            }
        });
        // A first finger rests; a second one taps for a short swing, then is held from the
        // swing's downstroke, so a charged swing follows at once.
        touches(MotionEvent.ACTION_DOWN, 0, 0, 600, 200);
        touches(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 600, 200, 1, 700, 200);
        touches(MotionEvent.ACTION_POINTER_UP, 1, 0, 600, 200, 1, 700, 200);
        waitFor(() -> ReflectionHelpers.<Float>getField(club, "phase") > 0.3f);
        touches(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 600, 200, 1, 700, 200);
        waitFor(() -> a.bouncing || a.isDead());
        waitFor(() -> ReflectionHelpers.<Float>getField(club, "strength") >= 13f);
        target[0] = b;
        touches(MotionEvent.ACTION_POINTER_UP, 1, 0, 600, 200, 1, 700, 200);
        waitFor(() -> b.bouncing || b.isDead());
        waitFor(() -> ReflectionHelpers.<Float>getField(club, "phase") >= 1f);
        assertEquals(1f, game.scores.getAccuracy(WeaponType.WEAPON_GOLFCLUB), 0f);
    }

    @Test
    public void drivesTheHarvesterWithWheelPedalAndTilt() {
        Config.soundVolume = 0.5f;
        tap(find(1));
        waitFor(() -> instance.getGame() instanceof InstantGame);
        Game game = instance.getGame();
        Harvester harvester = (Harvester) ((Farmer) game.player).vehicle;
        waitFor(() -> harvester.speed > 1);

        // Turning the wheel to the right turns the harvester right (its heading goes down).
        float heading = harvester.ay;
        touch(MotionEvent.ACTION_DOWN, 640, 400);
        touch(MotionEvent.ACTION_MOVE, 700, 400);
        waitFor(() -> harvester.ay < heading - 10);
        touch(MotionEvent.ACTION_UP, 700, 400);

        // Holding the brake pedal backs up with a beep at the set volume; letting go drives
        // forward again.
        touch(MotionEvent.ACTION_DOWN, 47, 400);
        SoundPool sounds = instance.resources.soundPool;
        waitFor(() -> !Shadows.shadowOf(sounds).getResourcePlaybacks(R.raw.truckreverse).isEmpty());
        assertEquals(0.85f * 0.5f, Shadows.shadowOf(sounds).getResourcePlaybacks(R.raw.truckreverse).get(0).leftVolume, 1e-6f);
        touch(MotionEvent.ACTION_UP, 47, 400);
        waitFor(() -> harvester.speed > 0.5f);

        // A tap on the wheel leaves it free for the tilt.
        tapAt(640, 400);

        // Tilting the device to the left steers left.
        view.setDisplayRotation(Surface.ROTATION_90);
        float heading2 = harvester.ay;
        game.onSensorChanged(SensorEventBuilder.newBuilder().setValues(new float[] {0, -3, 9.3f})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
        waitFor(() -> harvester.ay > heading2 + 10);
    }

    /** Starts a farmer survival game from the menu and answers the player's farmer. */
    private Farmer start() {
        tap(find(2));
        press(1);
        press(4);
        waitFor(() -> instance.getGame() instanceof FarmerSurvivalGame && instance.getGame().scores.elapsed > 0.3f);
        return (Farmer) instance.getGame().player;
    }

    /**
     * Stands the farmer a step away from the target, facing it, and walks in until done. Trees and
     * hen houses within 10 m are taken away first: they would push him, or a harvester's tube, off
     * the straight line that he walks.
     */
    private void walkInto(Farmer farmer, BoundingTube target, BooleanSupplier done) {
        float dx = game().terrain.width / 2 - target.x, dz = game().terrain.height / 2 - target.z;
        float d = (float) Math.hypot(dx, dz), gap = target.radius + farmer.radius + 0.5f;
        // Placed from the game's own thread, so no update of the farmer runs in between.
        onGameThread(game(), () -> {
            for (int i = 0; i < game().objects.size(); i++) {
                Object o = game().objects.get(i);
                if ((o instanceof Tree || o instanceof HenHouse) && Math.hypot(o.x - target.x, o.z - target.z) < 10) o.remove();
            }
            farmer.x = target.x + dx / d * gap;
            farmer.z = target.z + dz / d * gap;
            farmer.ay = (float) Math.toDegrees(Math.atan2(dx, dz));
        });
        walkUntil(done);
        Start.pump(0.3);
    }

    /**
     * The game places the object again, as it did at the start, until it lies 10 m or more from
     * the harvester's tube: on his way to an object beside it the farmer would board the harvester.
     */
    private Harvester awayFromTheHarvester(Object o) {
        Harvester harvester = first(game(), Harvester.class);
        onGameThread(game(), () -> {
            while (Math.hypot(o.x - harvester.outer.x, o.z - harvester.outer.z) < 10) game().randomizePosition(o);
        });
        return harvester;
    }

    /** A living chicken on the ground outside the hen houses, other than the one given. */
    private static Chicken freeChicken(Game game, Chicken other) {
        for (int i = 0; i < game.objects.size(); i++)
            if (game.objects.get(i) instanceof Chicken && game.objects.get(i) != other) {
                Chicken c = (Chicken) game.objects.get(i);
                if (!c.isDead() && !c.bouncing && c.henHouse == null) return c;
            }
        throw new AssertionError("no free chicken");
    }

    /** Holds the D-pad forward until done. */
    private void walkUntil(BooleanSupplier done) {
        touch(MotionEvent.ACTION_DOWN, DPAD_X, DPAD_Y);
        touch(MotionEvent.ACTION_MOVE, DPAD_X, DPAD_Y - 60);
        waitFor(done);
        touch(MotionEvent.ACTION_UP, DPAD_X, DPAD_Y - 60);
    }

    private Game game() {
        return instance.getGame();
    }

    private static <T> T first(Game game, Class<T> type) {
        for (int i = 0; i < game.objects.size(); i++)
            if (type.isInstance(game.objects.get(i))) return type.cast(game.objects.get(i));
        return null;
    }
}
