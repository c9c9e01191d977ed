/*
 * Part of the GL host stand-in: Robolectric resets shadow providers between tests, and this one
 * ends the GL stand-in's threads then.
 */
package de.fenverio.ct.host;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class GLHostReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowGLSurfaceView.stopAll();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
