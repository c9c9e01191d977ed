/*
 * Checks that the app opens on a DemoGame whose clock keeps running, moving more than half a
 * second past its first reading.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertTrue;

import de.fenverio.ct.games.DemoGame;
import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void showsTheMainMenuOverTheRunningDemoScene() {
        assertTrue(instance.getGame() instanceof DemoGame);
        float elapsed = instance.getGame().scores.elapsed;
        waitFor(() -> instance.getGame().scores.elapsed > elapsed + 0.5f);
    }
}
