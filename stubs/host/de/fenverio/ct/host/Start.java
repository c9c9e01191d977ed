/*
 * The start under Robolectric, this project's Android host: builds MainActivity as a device would,
 * on a device with an accelerometer and playable music, pumps its main looper for -Dstart.seconds
 * (20 by default) while the GL stand-in draws, then closes it. Tests launch the activity through it too.
 */
package de.fenverio.ct.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import de.fenverio.ct.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static ActivityController<MainActivity> launch() {
        // The device: an accelerometer, and music that MediaPlayer can play.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Robolectric's own end-of-track event restarts a looping player and its handler then
            // schedules the next event once more, so pending events doubled with every loop. This
            // one restarts from 0 and leaves the single next event to the handler.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo();
            info.events.clear();
            info.scheduleEventAtOffset(info.duration, (player, shadow) -> {
                if (player.isLooping()) {
                    shadow.setCurrentPosition(0);
                    shadow.doStart();
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
                } else {
                    shadow.doStop();
                    shadow.invokeCompletionListener();
                }
            });
            return info;
        });
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper in step with the real time that the other threads see. */
    public static void pump(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = launch();
        pump(Double.parseDouble(System.getProperty("start.seconds", "20")));
        controller.pause().stop().destroy();
    }
}
