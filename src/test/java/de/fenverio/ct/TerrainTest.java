package de.fenverio.ct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;
import org.robolectric.RuntimeEnvironment;
import de.fenverio.ct.game.objects.terrain.Terrain;
import de.fenverio.ct.game.resources.GameResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terrain rules that walking, flying, landing and spawning rest on (src/main/jni/terrain.c). */
@RunWith(RobolectricTestRunner.class)
public class TerrainTest {
    static {
        System.loadLibrary("objects");
    }

    // 3x3 samples 2 apart; only the middle one is raised, to 4.
    private final Terrain terrain = new Terrain(new GameResources(RuntimeEnvironment.getApplication()),
            new float[]{0, 0, 0, 0, 4, 0, 0, 0, 0}, 3, 3, 2f);

    @Test
    public void heightIsInterpolatedOnTheDrawnTrianglesAndClampedOutside() {
        assertEquals(4f, terrain.getHeight(2, 2), 1e-5f);
        // The cell (0..2, 0..2) is split along (0,2)-(2,0): below it the far corner does not count.
        assertEquals(0f, terrain.getHeight(0.5f, 0.5f), 1e-5f);
        assertEquals(2f, terrain.getHeight(1.5f, 1.5f), 1e-5f);
        // Outside the map the edge holds.
        assertEquals(terrain.getHeight(4, 2), terrain.getHeight(40, 2), 1e-5f);
        assertEquals(0f, terrain.getHeight(-10, -10), 1e-5f);
    }

    @Test
    public void normalIsAUnitVectorPointingUpAndAlignTiltsYOntoIt() {
        float[] n = new float[3];
        terrain.getHeight(1.5f, 1.5f, n);
        float s = 3;
        // The triangle (0,0,2), (2,4,2), (2,0,0) rises 2 per unit towards +x and +z.
        assertArrayEquals(new float[]{-2 / s, 1 / s, -2 / s}, n, 1e-5f);

        float[] m = new float[32];
        Matrix.setIdentityM(m, 16);
        terrain.alignToTerrain(m, 16, 1.5f, 1.5f);
        float[] up = new float[4];
        Matrix.multiplyMV(up, 0, m, 16, new float[]{0, 1, 0, 0}, 0);
        assertArrayEquals(n, new float[]{up[0], up[1], up[2]}, 1e-5f);

        terrain.getHeight(0.5f, 0.5f, n);
        assertArrayEquals(new float[]{0, 1, 0}, n, 1e-5f);
    }
}
