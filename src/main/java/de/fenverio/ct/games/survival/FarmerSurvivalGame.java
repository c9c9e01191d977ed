/*
 * Runs a survival match in which the player is a farmer and chickens keep hatching from hen
 * houses. fillScene places the weapons, the hen houses with their first chickens, trees, one
 * health pack and two repeating timers. createUI has to run before fillScene, because fillScene
 * writes to the HUD labels. Timer id 1 spawns chickens and slowly raises chicken speed and egg
 * damage. Timer id 2 may add a health pack. Each sixth farmer kill raises the round. The farmer's
 * death ends the match, with a close-up of the harvester when the farmer is driving one, then
 * saves the best round and shows FarmerFinishWindow.
 */
package de.fenverio.ct.games.survival;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.camera.CloseupCamera;
import de.fenverio.ct.game.camera.WorldCamera;
import de.fenverio.ct.game.objects.Gardenclaw;
import de.fenverio.ct.game.objects.Golfclub;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Item;
import de.fenverio.ct.game.objects.PlasmaCannon;
import de.fenverio.ct.game.objects.Timer;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.EnhancedBrain;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.game.objects.terrain.RandomTerrainBuilder;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.menu.statistics.StatisticDialog;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ct.ui.primitives.TextObject;
import de.fenverio.ctdemo.R;

public class FarmerSurvivalGame extends Game implements Timer.OnTimeoutListener {
	private int round = 1;
	private int difficulty;

	private TextView leftText;
	private TextView levelText;
	private TextView hitText;
	/**
	 * Spawn points for chickens; the array is sized in fillScene and read again on every spawn
	 * tick in onTimeout.
	 */
	private HenHouse[] henHouse;

	public FarmerSurvivalGame(GameResources resources, UI ui, float terrainsize, int difficulty) {
		super(resources, ui);

		this.difficulty = difficulty;

		terrain = new RandomTerrainBuilder(resources, terrainsize, terrainsize).build();
	}

	@Override
	public void fillScene() {
		super.fillScene();

		addObject(new PlasmaCannon(this));
		addObject(new Harvester(this));
		addObject(new Gardenclaw(this));
		addObject(new Golfclub(this));

		// 1 + difficulty houses, each starting with difficulty - 1 chickens: difficulty 3 gives 4
		// houses with 2 chickens each, difficulty 1 gives houses with none.
		henHouse = new HenHouse[1 + difficulty];
		for (int i = 0; i < henHouse.length; i++) {
			henHouse[i] = new HenHouse(this);
			addObject(henHouse[i]);
			for (int j = 0; j < difficulty - 1; j++)
				spawnChicken(henHouse[i]);
		}

		// One tree per 24 x 24 unit area, rounded up: a 240 x 240 terrain gives 100 trees.
		for (int i = 0; i < terrain.width * terrain.height / (24.f * 24.f); i++) {
			addObject(new Tree(this));
		}

		for (int i = 0; i < 1; i++)
			addObject(new Item.HealthPack(this));

		// First chicken spawn after 10 s; onTimeout then resets this timer's delay each tick.
		addObject(new Timer(this, 10, 1, this));	// chicken spawn timer
		addObject(new Timer(this, 60, 2, this));	// healthpack spawn timer

		setCamera(player);
		player.revive();

		// Needs leftText from createUI, otherwise this throws a NullPointerException.
		updateLeftText(countChicken());
	}

	@Override
	public void createUI() {
		super.createUI();

		hitText = new TextView(ui, 19);
		hitText.setShadow(true);
		hitText.setText(ui.context.getString(R.string.score, scores.getKillsFarmer()));
		hitText.setPosition(8, 34);
		hud.addView(hitText);


		leftText = new TextView(ui, 19);
		leftText.setShadow(false);
		leftText.setText(resources.context.getString(R.string.left, 0));
		leftText.setPosition(8, hitText.y + hitText.height);
		hud.addView(leftText);

		levelText = new TextView(ui, 27);
		levelText.setAlignment(TextObject.Alignment.ALIGN_CENTER);
		levelText.setShadow(true);

		// Text is set before positioning because the centred x uses levelText.width.
		updateLevelText();
		levelText.setPosition((UI.width - levelText.width) * 0.5f, 0);
		updateLevelText();
		hud.addView(levelText);

		updateLeftText(countChicken());
	}

	private void spawnChicken(HenHouse house) {
		Chicken c = new Chicken(this, new de.fenverio.ct.game.objects.chicken.Character().fromDifficulty(difficulty));
		// The chicken starts at its house's coordinates and walks off toward a random position.
		c.setAI(new EnhancedBrain(c).goToRandomPosition());
		c.setPosition(house.x, house.y, house.z);
		c.revive();
		addObject(c);
	}

	private int countChicken() {
		int n = 0;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof Chicken)
				n++;
		}
		// No subtraction here, because the player is a farmer and is not counted.
		return n;
	}

	private int countHealthpacks() {
		int n = 0;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof Item.HealthPack)
				n++;
		}
		return n;
	}

	private void updateLeftText(int count) {
		leftText.setText(resources.context.getString(R.string.left, count));
	}

	void updateLevelText() {
		levelText.setText(resources.context.getString(R.string.level, round));
	}

	@Override
	public void chickenIsHit(Chicken c, Farmer farmer, WeaponType type) {
		super.chickenIsHit(c, farmer, type);

		c.remove();

		hitText.setText(ui.context.getString(R.string.score, scores.getKillsFarmer()));
		// One is subtracted for the chicken just passed to remove().
		updateLeftText(countChicken() - 1);
		// The round rises when the farmer kill count reaches a multiple of 6 (6, 12, 18, …).
		if (scores.getKillsFarmer() % 6 == 0) {
			round++;
			updateLevelText();
		}
	}

	@Override
	public void farmerIsHit(Farmer farmer, Chicken c, WeaponType type, float origamount) {
		super.farmerIsHit(farmer, c, type, origamount);

		if (farmer.isDead()) {
			finishGame();
		}
	}

	private void finishGame() {
		scores.finish();

		Harvester harvester = null;
		// Only a Farmer player's vehicle is considered; when it is null the world camera is used
		// instead.
		if (player instanceof Farmer)
			harvester = (Harvester) ((Farmer)player).vehicle;

		if (harvester != null) {
			harvester.setAcceleration(0);
			CloseupCamera cam = new CloseupCamera(this, harvester);
			// The close-up on the stopped harvester is followed by the whole-terrain view, with 3
			// passed to setNext.
			cam.setNext(new WorldCamera(terrain), 3);
			setCamera(cam);
		} else
			setCamera(new WorldCamera(terrain));

		// The "< 1" check also overwrites a stored best below 1, so a first finished match always
		// records its round.
		if (Config.farmerSurviveGameBestScore < round || Config.farmerSurviveGameBestScore < 1)
			Config.farmerSurviveGameBestScore = round;

		ui.showWindow(new FarmerFinishWindow(ui, this));
	}

	@Override
	public boolean onTimeout(Timer timer) {
		// Once the match has finished, every timer tick returns false and does nothing.
		if (!scores.running)
			return false;

		switch (timer.getId()) {
		case 1:
			int n = countChicken();
			if (n > 5) {
				// With more than 5 chickens the next spawn comes after 2 + 4.5 * 0.98^round s:
				// 6.41 s in round 1 and about 3.64 s in round 50, approaching 2 s. With 5 or
				// fewer, the delay is a fixed 4 s.
				timer.setTimeout(2 + 4.5f * (float)Math.pow(0.98f, round));
			} else
				timer.setTimeout(4);
			// Below 90 chickens, each house independently spawns one chicken with probability 0.7.
			if (n < 90) {
				for (int i = 0; i < henHouse.length; i++) {
					if (Math.random() < 0.7)
						spawnChicken(henHouse[i]);
				}
			}
			config.chickenSpeed += 0.01f;
			config.eggDamage += 0.01f;

			// Chicken speed is capped at 1.9, while egg damage keeps growing by 0.01 per tick.
			if (config.chickenSpeed > 1.9f)
				config.chickenSpeed = 1.9f;

			updateLeftText(countChicken());
			break;
		case 2:
			// At most one health pack exists at a time; when none is present, each 60 s tick adds
			// one with probability 0.4.
			if (countHealthpacks() < 1) {
				if (Math.random() < 0.40)
					addObject(new Item.HealthPack(this));
			}
			break;
		}
		return true;
	}

	static class FarmerFinishWindow extends Window implements Button.OnButtonPressedListener {
		FarmerSurvivalGame game;

		public FarmerFinishWindow(UI ui, FarmerSurvivalGame game) {
			super(ui, 300, 210);

			this.game = game;
			setBackgroundColor(0.35f, 0.6f, 0.35f);
			setTitle(R.string.game_over);

			TextView text = new TextView(ui, 50);
			text.setText(ui.context.getString(R.string.level, game.round));
			text.setPosition((width - text.width) * 0.5f, 40);
			addView(text);
			text = new TextView(ui, 27);
			text.setText(ui.context.getString(R.string.best_score, Config.farmerSurviveGameBestScore));
			text.setAlpha(0.8f);
			text.setPosition((width - text.width) * 0.5f, 90);
			addView(text);

			Button button = newTitleButton(7, true, this);
			button.setImage(0.125f, 0.25f, 0.125f, 0.125f, 1);
			button.setColor(0.8f, 0.8f, 0.8f);

			button = new Button(ui, 24, 1);
			button.setText(R.string.play_again);
			button.setOnButtonClickListener(this);
			button.setSize(170, 48);
			button.setPosition((width - button.width) * 0.5f, height - 17 - button.height);
			addView(button);
		}

		@Override
		public void onButtonPressed(Button button) {
			switch (button.getId()) {
			case 1:
				// Starts a fresh match of the same size and difficulty with a new Farmer player
				// and closes this window.
				FarmerSurvivalGame g = new FarmerSurvivalGame(game.resources, ui, game.terrain.width, game.difficulty);
				Farmer player = new Farmer(g);
				g.setPlayer(player);
				ui.getListener().newGame(g);
				close();
				break;
			case 2:
				showWindow(new SurviveSubMenu(ui, game.resources, false));
				break;
			case 7:
				showWindow(new StatisticDialog(ui, game.scores, game.player instanceof Chicken));
				break;
			}
		}

		@Override
		public void onTouchOutside() {
			setAnimation(new WiggleAnimation(true));
		}
	}
}
