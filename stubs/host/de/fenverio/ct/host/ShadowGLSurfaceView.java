/*
 * Stand-in for the device's GL host under Robolectric: a shadow of android.opengl.GLSurfaceView
 * whose thread gives the renderer a surface, runs queued events and draws frames. The GL calls
 * themselves are Robolectric's no-op GLES20; nothing is shown.
 */
package de.fenverio.ct.host;

import android.opengl.GLSurfaceView;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    /** A GL10 whose glGetString answers; every other call does nothing. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == String.class ? "OpenGL ES 2.0 (Robolectric stand-in)"
                        : type == int.class ? 0 : type == boolean.class ? Boolean.FALSE : null;
            });
    private static final Set<GLThread> threads = ConcurrentHashMap.newKeySet();

    @RealObject
    private GLSurfaceView view;
    private GLThread thread;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        thread = new GLThread(renderer);
        threads.add(thread);
        thread.start();
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        thread.events.add(event);
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void onPause() {
        thread.paused = true;
    }

    @Implementation
    protected void onResume() {
        thread.paused = false;
    }

    /** Ends every GL thread; called between tests. */
    static void stopAll() {
        for (GLThread t : threads) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        threads.clear();
    }

    private class GLThread extends Thread {
        final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
        final GLSurfaceView.Renderer renderer;
        volatile boolean paused;

        GLThread(GLSurfaceView.Renderer renderer) {
            super("GLThread");
            this.renderer = renderer;
        }

        @Override
        public void run() {
            int width = 0, height = 0;
            boolean created = false;
            try {
                while (!isInterrupted()) {
                    // The device's order: queued events first, then the surface, which comes once
                    // the view is laid out and changes with its size, then a frame.
                    for (Runnable event; (event = events.poll()) != null; ) event.run();
                    if (view.getWidth() > 0 && (view.getWidth() != width || view.getHeight() != height)) {
                        if (!created) renderer.onSurfaceCreated(GL, new EGLConfig() {});
                        created = true;
                        width = view.getWidth();
                        height = view.getHeight();
                        renderer.onSurfaceChanged(GL, width, height);
                    }
                    if (created && !paused) renderer.onDrawFrame(GL);
                    Thread.sleep(16);
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
