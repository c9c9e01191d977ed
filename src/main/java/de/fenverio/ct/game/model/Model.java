/*
 * Forwards drawing and GL resource setup for models, identified by int ids, to native code; the
 * one-argument draw uses a scale of 1.0.
 */
package de.fenverio.ct.game.model;

import android.content.res.AssetManager;

public class Model {

    public static void draw (int id) {
        draw (id, 1.0f);
    }

    public static native void draw (int id, float scale);

    public static native void draws (int id, int max, float scale);

    public static native void drawPart (int id, int start, int length);

    public static native int initAllGLResources(AssetManager asset);
}
