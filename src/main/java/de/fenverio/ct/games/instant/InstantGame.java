/*
 * Runs an endless single-player round on a random 75 by 75 terrain, where the player's farmer,
 * attached to a harvester, faces respawning AI chickens. Each chicken hit revives that chicken
 * after a delay and refreshes the casualties counter. Every fifteenth kill adds one more chicken,
 * and getRandomCharacter makes new chickens harder as kills grow. When the player's farmer dies,
 * finishGame stops the vehicle, switches to an ending camera, updates the stored best score and
 * shows FinishWindow. createUI must run before any hit, because chickenIsHit writes to hitText.
 */
package de.fenverio.ct.games.instant;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.camera.CloseupCamera;
import de.fenverio.ct.game.camera.WorldCamera;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.EnhancedBrain;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.game.objects.terrain.RandomTerrainBuilder;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.animation.TextScaleAnimation;
import de.fenverio.ct.ui.interpolator.PowInterpolator;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class InstantGame extends Game {
	private de.fenverio.ct.game.objects.Object weapon;
	private TextView hitText;

	public InstantGame(GameResources resources, UI ui) {
		super(resources, ui);

		this.setPlayer(new Farmer(this, false));
	}

	@Override
	public void fillScene() {
		super.fillScene();

		terrain = new RandomTerrainBuilder(resources, 75, 75).build();

		for (int i = 0; i < 25; i++) {
			Chicken c = new Chicken(this, getRandomCharacter());
			c.setAI(new EnhancedBrain(c));
			c.revive();
			addObject(c);
		}

		for (int i = 0; i < 10; i++) {
			addObject(new Tree(this));
		}

		addObject(new HenHouse(this));

		Math.random();

		// Relies on the Farmer player set in the constructor for the cast and attach.
		weapon = new Harvester(this); addObject(weapon);
		((Farmer)player).attach(weapon);

		setCamera(player);

		player.revive();
	}

	@Override
	public void createUI() {
		super.createUI();

		hitText = new TextView(ui, 27);
		hitText.setShadow(true);

		hitText.setText(String.format(Locale.getDefault(), ui.context
				.getString(R.string.casualties), scores.getKillsFarmer()));

		hitText.setPosition((UI.width - hitText.width) * 0.5f, 0);
		hud.addView(hitText);
	}

	@Override
	public void chickenIsHit(Chicken chicken, Farmer farmer, WeaponType weapon) {
		super.chickenIsHit(chicken, farmer, weapon);

		// The hit chicken is revived with 10 rather than removed, so the chicken count never
		// drops.
		chicken.revive(10);

		hitText.setText(ui.context.getString(R.string.casualties, scores
				.getKillsFarmer()));

		hitText.clearAnimation();
		hitText.setAnimation(new TextScaleAnimation(1.2f, 1.0f, 0.5f, 0.4f)
				.setDuration(0.35f).setInterpolator(new PowInterpolator(0.65f)));

		// The kill count is read after super.chickenIsHit, so any change it makes to scores counts
		// here. At 15, 30, 45 and so on, one chicken is added and revived with 4.
		if (scores.getKillsFarmer() % 15 == 0) {
			Chicken c = new Chicken(this, getRandomCharacter());
			c.setAI(new EnhancedBrain(c));
			c.revive(4);
			addObject(c);
		}
	}

	de.fenverio.ct.game.objects.chicken.Character getRandomCharacter() {
		// The random part spans 0 up to 2, and kills add kills/50. At 0 kills, d is 0 or 1 (easy
		// or medium). At 60 kills, 1.2 plus up to 2 gives 1 to 3. From 100 kills on, d is at least
		// 2, so the character is always hard.
		int d = (int) ((Math.random() * 2) + (scores.getKillsFarmer() / 50.0f));

		switch (d) {
		case 0:
			return new de.fenverio.ct.game.objects.chicken.Character()
					.easy();
		case 1:
			return new de.fenverio.ct.game.objects.chicken.Character()
					.medium();
		}

		return new de.fenverio.ct.game.objects.chicken.Character().hard();
	}

	@Override
	public void farmerIsHit(Farmer farmer, Chicken chicken, WeaponType weapon,
			float damage) {
		super.farmerIsHit(farmer, chicken, weapon, damage);

		// Only the player's own death ends the round.
		if (farmer == player) {
			if (farmer.isDead()) {
				finishGame();
			}
		}
	}

	void finishGame() {
		scores.finish();

		Farmer farmer = (Farmer) player;

		// Assumes any vehicle is a Harvester. The closeup camera hands over to a world camera,
		// with 3 passed to setNext.
		if (farmer.vehicle != null) {
			((Harvester) farmer.vehicle).setAcceleration(0);
			CloseupCamera cc = new CloseupCamera(this, (Harvester) farmer.vehicle);
			cc.setNext(new WorldCamera(terrain), 3);
			setCamera(cc);
		} else
			setCamera(new WorldCamera(terrain));

		// The second condition also stores the score whenever the best is below 1, e.g. a best of
		// 0 with 0 kills writes 0.
		if (Config.instantGameBestScore < scores.getKillsFarmer()
				|| Config.instantGameBestScore < 1) {
			Config.instantGameBestScore = scores.getKillsFarmer();
		}

		// Shown after the best score update, so the window reads the new value.
		ui.showWindow(new FinishWindow(ui, resources, scores));
	}
}
