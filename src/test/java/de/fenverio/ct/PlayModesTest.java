/*
 * Plays the three game modes from the start menu through to their finish windows and into a new
 * round. Game events are forced on the update thread through onGameThread: chickens die and are
 * reported through chickenIsHit, and farmers take 1000 damage through farmerIsHit. The tests then
 * check kill counts, rounds shown as "Level n", best scores kept in Config, and the finish window,
 * found by its class name through front. Each play-again must start a fresh game of the same kind
 * with the same settings. A ParticleThread count back at 1 shows that only one such thread is left
 * running.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.ChickenPlayer;
import de.fenverio.ct.game.objects.farmer.ComputerFarmer;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.games.survival.ChickenSurvivalGame;
import de.fenverio.ct.games.survival.FarmerSurvivalGame;
import de.fenverio.ct.games.survival.SurviveSubMenu;
import de.fenverio.ct.host.Start;
import de.fenverio.ct.menu.statistics.StatisticDialog;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.View;
import org.junit.Test;

public class PlayModesTest extends PlayTest {
    @Test
    public void instantGameEndsOnDeathSavesTheBestScoreAndPlaysAgain() {
        tap(find(1));
        waitFor(() -> instance.getGame() instanceof InstantGame && ui.getSubWindow() == null);
        InstantGame game = (InstantGame) instance.getGame();
        Farmer farmer = (Farmer) game.player;
        // The instant game puts the farmer player in a Harvester.
        assertTrue(farmer.vehicle instanceof Harvester);
        // The demo game behind the menu has stopped.
        waitFor(() -> threads("ParticleThread") == 1);

        // A chicken run over by the harvester counts and comes back.
        Chicken chicken = anyChicken(game);
        int kills = game.scores.getKillsFarmer();
        // The chicken dies first, then is reported as hit by the harvester, so the farmer's kill
        // count rises.
        onGameThread(game, () -> {
            chicken.die(0, 0, 0, false);
            game.chickenIsHit(chicken, farmer, WeaponType.WEAPON_HARVESTER);
        });
        assertTrue(game.scores.getKillsFarmer() > kills);
        // The same chicken object comes back to life, so waiting on its own flag is enough.
        waitFor(() -> !chicken.isDead());

        // 1000 damage from an egg kills the farmer and ends the game.
        onGameThread(game, () -> game.farmerIsHit(farmer, anyChicken(game), WeaponType.WEAPON_EGG, 1000));
        waitFor(() -> "FinishWindow".equals(front()));
        int best = game.scores.getKillsFarmer();
        // The kills made in this game become the saved best score, and the finish window shows it.
        assertEquals(best, Config.instantGameBestScore);
        assertTrue(texts(ui.getSubWindow()).contains("Best: " + best));
        press(1);
        waitFor(() -> instance.getGame() != game && ui.getSubWindow() == null);
        assertTrue(instance.getGame() instanceof InstantGame);
        waitFor(() -> threads("ParticleThread") == 1);

        // The activity is destroyed and the field cleared, so the value Config.load restores must
        // come from storage.
        controller.pause().stop().destroy();
        Config.instantGameBestScore = 0;
        Config.load(controller.get());
        assertEquals(best, Config.instantGameBestScore);
    }

    @Test
    public void farmerSurvivalCountsRoundsAndPlaysAgainWithItsSettings() {
        tap(find(2));
        press(1);
        waitFor(() -> top() instanceof SurviveSubMenu);
        Start.pump(0.5);
        Slider size = null;
        // The last Slider in the sub-menu is tapped 2 units from its left end; this game's terrain
        // turns out 50 wide.
        for (View v : top().children) if (v instanceof Slider) size = (Slider) v;
        tapAt(size.getAbsoluteX() + 2, size.getAbsoluteY() + size.height / 2);
        press(3);
        press(4);
        waitFor(() -> instance.getGame() instanceof FarmerSurvivalGame && ui.getSubWindow() == null);
        FarmerSurvivalGame game = (FarmerSurvivalGame) instance.getGame();
        assertEquals(50, game.terrain.width, 0.01);
        assertEquals(4, count(game, HenHouse.class));
        // The on-screen count "<n> left" matches the number of Chicken objects in the game.
        assertTrue(texts(ui).contains(count(game, Chicken.class) + " left"));
        Farmer farmer = (Farmer) game.player;

        onGameThread(game, () -> {
            // Six kills in one update step reach round 2, which the finish window then reports.
            for (int i = 0; i < 6; i++) {
                Chicken c = anyChicken(game);
                c.die(0, 0, 0, false);
                game.chickenIsHit(c, farmer, WeaponType.WEAPON_HARVESTER);
            }
        });
        onGameThread(game, () -> game.farmerIsHit(farmer, anyChicken(game), WeaponType.WEAPON_EGG, 1000));
        waitFor(() -> "FarmerFinishWindow".equals(front()));
        assertTrue(texts(ui.getSubWindow()).contains("Level 2"));
        // Reaching round 2 saves 2 as the farmer survival best score.
        assertEquals(2, Config.farmerSurviveGameBestScore);
        // View 7 opens a StatisticDialog over the finish window; Back closes it and the finish
        // window is on top again.
        press(7);
        waitFor(() -> top() instanceof StatisticDialog);
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> top() == ui.getSubWindow());
        press(1);
        waitFor(() -> instance.getGame() != game && ui.getSubWindow() == null);
        FarmerSurvivalGame again = (FarmerSurvivalGame) instance.getGame();
        // The new game has the same 50-wide terrain and 4 hen houses, so the chosen settings carry
        // over.
        assertEquals(50, again.terrain.width, 0.01);
        assertEquals(4, count(again, HenHouse.class));
        waitFor(() -> threads("ParticleThread") == 1);
    }

    @Test
    public void chickenSurvivalGetsHarderPerFarmerAndPlaysAgain() {
        tap(find(6));
        press(1);
        waitFor(() -> top() instanceof SurviveSubMenu);
        press(1);
        press(4);
        waitFor(() -> instance.getGame() instanceof ChickenSurvivalGame && ui.getSubWindow() == null);
        ChickenSurvivalGame game = (ChickenSurvivalGame) instance.getGame();
        ChickenPlayer player = (ChickenPlayer) game.player;
        // The chicken survival game starts with 46 Chicken objects.
        assertEquals(46, count(game, Chicken.class));
        Farmer farmer = null;
        // The last ComputerFarmer among the objects is kept; the copy into computer gives the
        // lambdas an effectively final variable.
        for (int i = 0; i < game.objects.size(); i++)
            if (game.objects.get(i) instanceof ComputerFarmer) farmer = (Farmer) game.objects.get(i);
        Farmer computer = farmer;
        // The farmer may not be alive yet, and hitting it before then would not end the round.
        waitFor(() -> !computer.isDead());

        // Killing the computer farmer starts round 2: the player's health becomes 83 and the
        // Chicken count grows from 46 to 52.
        onGameThread(game, () -> game.farmerIsHit(computer, player, WeaponType.WEAPON_EGG, 1000));
        assertTrue(texts(ui).contains("Level 2"));
        assertEquals(83, game.config.playerHealth, 0.01);
        assertEquals(52, count(game, Chicken.class));

        onGameThread(game, () -> {
            // The chicken player dies, killed by the harvester, which ends the game at round 2.
            player.die(0, 0, 0, false);
            game.chickenIsHit(player, computer, WeaponType.WEAPON_HARVESTER);
        });
        waitFor(() -> "ChickenFinishWindow".equals(front()));
        assertTrue(texts(ui.getSubWindow()).contains("Level 2"));
        assertEquals(2, Config.chickenSurviveGameBestScore);
        press(1);
        waitFor(() -> instance.getGame() != game && ui.getSubWindow() == null);
        ChickenSurvivalGame again = (ChickenSurvivalGame) instance.getGame();
        assertTrue(again.player instanceof ChickenPlayer);
        // The new game keeps the terrain width but starts over at 46 chickens, so round 2's extra
        // chickens are gone.
        assertEquals(game.terrain.width, again.terrain.width, 0.01);
        assertEquals(46, count(again, Chicken.class));
        waitFor(() -> threads("ParticleThread") == 1);
    }
}
