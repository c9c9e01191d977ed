/*
 * Tests the career mode through its menus and game objects. Every test works on the HeroStats that
 * Config holds, so values written here are the ones the game reads and changes. The first test
 * plays on the game thread until the hero levels up, dies and drops the hat it wears, respawns,
 * and picks that hat up again. The second test checks that progress survives a restart, that the
 * difficulty buttons refuse or start a game depending on the level, and that a reset clears
 * progress. The third test spends a point and wears a hat from the stats and hats windows.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.camera.WorldCamera;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.games.DemoGame;
import de.fenverio.ct.games.career.CareerGame;
import de.fenverio.ct.games.career.CareerSubMenu;
import de.fenverio.ct.games.career.HatItem;
import de.fenverio.ct.games.career.HatsWindow;
import de.fenverio.ct.games.career.Hero;
import de.fenverio.ct.games.career.HeroStats;
import de.fenverio.ct.games.career.StatsWindow;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.BuyMeDialog;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.ui.UI;
import org.junit.Before;
import org.junit.Test;

public class CareerTest extends PlayTest {
    /**
     * Serves as the hat worn (stats.hat), as the owned-hats mask (stats.hats) and as the id of its
     * button in the hats window.
     */
    private static final int HELMET = 0x10;
    private final HeroStats stats = Config.careerHeroStats;

    /** Config keeps the loaded career as the default of every missing key, so each test starts afresh. */
    @Before
    public void newCareer() {
        stats.reset();
    }

    /** Farmer tile, career, then the difficulty button with this id. */
    private CareerGame startCareer(int difficulty) {
        tap(find(2));
        press(4);
        waitFor(() -> top() instanceof CareerSubMenu);
        press(difficulty);
        waitFor(() -> instance.getGame() instanceof CareerGame && ui.getSubWindow() == null);
        return (CareerGame) instance.getGame();
    }

    @Test
    public void normalCareerLevelsUpLosesTheWornHatOnDeathAndRespawnsOnTap() {
        // The hero owns and wears only the helmet, so the death below has exactly one hat to drop.
        stats.hats = stats.hat = HELMET;
        CareerGame game = startCareer(1);
        Hero hero = (Hero) game.player;

        onGameThread(game, () -> {
            // Each chicken is killed first and then credited to the hero, until the experience
            // gained reaches level 2; running on the game thread keeps the game loop from changing
            // the objects in between.
            while (stats.level < 2) {
                Chicken c = anyChicken(game);
                c.die(0, 0, 0, false);
                game.chickenIsHit(c, hero, WeaponType.WEAPON_GOLFCLUB);
            }
        });
        assertTrue(texts(ui).contains("Level 2"));

        int hats = count(game, HatItem.class);
        // An egg hit of 10000 kills the hero; the worn hat becomes a new HatItem in the world and
        // the owned mask falls to 0.
        onGameThread(game, () -> game.farmerIsHit(hero, anyChicken(game), WeaponType.WEAPON_EGG, 10000));
        assertTrue(hero.isDead());
        assertTrue(texts(ui).contains("You died"));
        assertTrue(game.camera instanceof WorldCamera);
        assertEquals(hats + 1, count(game, HatItem.class));
        assertEquals(0, stats.hats);

        // A tap on the right half at mid height respawns the hero, and the camera follows it
        // again.
        tapAt(UI.width * 0.75f, UI.height / 2);
        assertFalse(hero.isDead());
        assertSame(hero, game.camera);

        // Walking over the dropped hat takes it back and wears it.
        HatItem dropped = null;
        for (int i = 0; i < game.objects.size(); i++)
            if (game.objects.get(i) instanceof HatItem) dropped = (HatItem) game.objects.get(i);
        HatItem hat = dropped;
        onGameThread(game, () -> hero.setPosition(hat.x, hat.y, hat.z));
        // The pick-up happens in a later game update, so the test waits for it before checking
        // that the helmet is owned again.
        waitFor(() -> stats.hat == HELMET);
        assertEquals(HELMET, stats.hats);
    }

    @Test
    public void subMenuKeepsProgressRefusesHardBelowLevel20LocksHellAndResetsAfterAsking() {
        stats.level = 5;
        stats.experience = 600;
        // Progress is saved when the activity stops and loaded when it starts again.
        controller.pause().stop().destroy();
        instance.getGame().onStop();
        stats.reset();
        launch();
        assertEquals(5, stats.level);
        assertEquals(600, stats.experience);

        tap(find(2));
        press(4);
        waitFor(() -> top() instanceof CareerSubMenu);
        assertTrue(texts(top()).contains("Level 5"));
        // At level 5 this difficulty shows a message instead of starting, and the demo game keeps
        // running.
        press(2);
        waitFor(() -> top() instanceof MessageWindow);
        assertTrue(instance.getGame() instanceof DemoGame);
        Start.pump(0.5);
        tap(button(top(), "Fine"));
        waitFor(() -> top() instanceof CareerSubMenu);

        press(3);
        waitFor(() -> top() instanceof BuyMeDialog);
        assertTrue(instance.getGame() instanceof DemoGame);
        // Leaves the buy dialog and returns to the submenu without starting a game.
        press(1);
        waitFor(() -> top() instanceof CareerSubMenu);

        press(10);
        waitFor(() -> top() instanceof MessageWindow);
        // Nothing is cleared while the question is open; only OK resets level and experience.
        assertEquals(5, stats.level);
        Start.pump(0.5);
        tap(button(top(), "OK"));
        waitFor(() -> top() instanceof CareerSubMenu);
        assertEquals(1, stats.level);
        assertEquals(0, stats.experience);
        assertTrue(texts(top()).contains("Level 1"));

        stats.level = 20;
        press(2);
        waitFor(() -> instance.getGame() instanceof CareerGame);
        // At level 20 the same button starts a career game on terrain 70 wide.
        assertEquals(70, instance.getGame().terrain.width, 0.01);
    }

    @Test
    public void statsWindowSpendsPointsAndHatsWindowWearsOnlyOwnedHats() {
        stats.level = 2;
        stats.experience = 150;
        stats.hats = HELMET;
        CareerGame game = startCareer(1);

        // The "+" button opens the stats window and pauses the game until the window closes.
        tap(button(ui, "+"));
        waitFor(() -> top() instanceof StatsWindow);
        assertTrue(game.isPaused());
        // Stat buttons have ids 10 plus the stat's ordinal.
        press(10 + HeroStats.Stats.HEALTH.ordinal());
        assertEquals(2, stats.points[HeroStats.Stats.HEALTH.ordinal()]);

        press(99);
        waitFor(() -> top() instanceof HatsWindow);
        // Hat 1 is not owned, so a message appears and the worn hat stays 0.
        press(1);
        waitFor(() -> top() instanceof MessageWindow);
        assertEquals(0, stats.hat);
        Start.pump(0.5);
        tap(button(top(), "Fine"));
        waitFor(() -> top() instanceof HatsWindow);
        // Owning the helmet, its button wears it and returns to the stats window.
        press(HELMET);
        waitFor(() -> top() instanceof StatsWindow);
        assertEquals(HELMET, stats.hat);

        tap(button(top(), "X"));
        waitFor(() -> ui.getSubWindow() == null);
        assertFalse(game.isPaused());
        // 100 + (helmet bonus 2 + 2 points - 1) * 5
        assertEquals(115, ((Game) game).config.playerHealth, 0.01);
    }
}
