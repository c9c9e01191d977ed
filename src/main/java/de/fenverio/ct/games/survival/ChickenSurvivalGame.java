/*
 * Runs a survival match in which the player is a chicken among AI chickens, hunted by one computer
 * farmer who is revived each time he dies. The constructor builds a square random terrain.
 * createUI has to run before fillScene, because fillScene writes to the HUD labels that createUI
 * creates. The Game hit callbacks remove killed chickens, refresh the "left" count and, on each
 * farmer death, raise the round and scale the shared config values. When the player is hit, a 1.7
 * s timer with id 1 reaches onTimeout, which calls finishGame to store the best round and open
 * ChickenFinishWindow for replay, menu or statistics.
 */
package de.fenverio.ct.games.survival;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.Hat;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.camera.WorldCamera;
import de.fenverio.ct.game.objects.Gardenclaw;
import de.fenverio.ct.game.objects.Golfclub;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.PlasmaCannon;
import de.fenverio.ct.game.objects.Timer;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.ChickenPlayer;
import de.fenverio.ct.game.objects.chicken.EnhancedBrain;
import de.fenverio.ct.game.objects.farmer.ComputerFarmer;
import de.fenverio.ct.game.objects.farmer.DefaultFarmerBrain;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.game.objects.terrain.RandomTerrainBuilder;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.menu.statistics.StatisticDialog;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ctdemo.R;

public class ChickenSurvivalGame extends Game implements Timer.OnTimeoutListener {
	/**
	 * Starts at 1 and rises by one on each computer-farmer death; it is both the level shown in
	 * the HUD and the value saved as best score.
	 */
	private int round = 1;
	private int difficulty;
	private TextView leftText;
	private TextView levelText;

	public ChickenSurvivalGame(GameResources resources, UI ui, float terrainsize, int difficulty) {
		super(resources, ui);

		this.difficulty = difficulty;

		// Width and height are both terrainsize, so terrain.width alone is enough to rebuild the
		// same size later in ChickenFinishWindow.
		terrain = new RandomTerrainBuilder(resources, terrainsize, terrainsize).build();
	}

	@Override
	public void fillScene() {
		super.fillScene();

		addObject(new PlasmaCannon(this));
		addObject(new Harvester(this));
		addObject(new Gardenclaw(this));
		addObject(new Golfclub(this));

		// Spawns 50 - 5 * difficulty AI chickens, e.g. 40 at difficulty 2; from difficulty 10
		// upward none are spawned.
		for (int i = 0; i < 50 - difficulty * 5; i++)
			spawnChicken();
		// One tree per 24 x 24 unit area, rounded up by the float comparison: a 240 x 240 terrain
		// gives 57600 / 576 = 100 trees.
		for (int i = 0; i < terrain.width * terrain.height / (24.f * 24.f); i++) {
			addObject(new Tree(this));
		}

		ComputerFarmer farmer = new ComputerFarmer(this);
		farmer.setAI(new DefaultFarmerBrain(this, farmer));
		farmer.setHat(Hat.random() | 0x40);
		farmer.revive(3.5f);
		addObject(farmer);

		// Sets the starting values that farmerIsHit later raises once per round.
		config.harvesterAcceleration -= 5;
		config.playerHealth = 80;

		setCamera(player);
		player.revive();

		// leftText is only assigned in createUI, so createUI must already have run or this throws
		// a NullPointerException.
		updateLeftText(countChicken());
	}

	@Override
	public void createUI() {
		super.createUI();

		levelText = new TextView(ui, 27);
		levelText.setShadow(true);

		updateLevelText();
		levelText.setPosition(8, 8);
		updateLevelText();
		hud.addView(levelText);

		leftText = new TextView(ui, 19);
		leftText.setShadow(true);
		leftText.setText(resources.context.getString(R.string.left, 0));
		// Places the count 3 px below the bottom edge of the level label.
		leftText.setPosition(8, levelText.y + levelText.height + 3);
		hud.addView(leftText);
		updateLeftText(countChicken());
	}

	private void spawnChicken() {
		// Each initial chicken's character is derived from the match difficulty, unlike the
		// reinforcements in farmerIsHit.
		Chicken c = new Chicken(this, new de.fenverio.ct.game.objects.chicken.Character().fromDifficulty(difficulty));
		c.setAI(new EnhancedBrain(c));
		c.revive();
		addObject(c);
	}

	private int countChicken() {
		int n = 0;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof Chicken)
				n++;
		}
		/* the player is a chicken too */
		n--;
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

		// The player dying does not remove its object; the match stops scoring and the game-over
		// window waits for the timer.
		if (c == player) {
			/*
			 *  player was hit, show 1.7 seconds of deaths
			 *  and then finish game
			 */
			scores.finish();
			// The third argument is the timer id that onTimeout switches on; id 1 means "finish
			// the game".
			addObject(new Timer(this, 1.7f, 1, this));
			return;
		}

		c.remove();

		// After scores.finish(), chickens that die during the 1.7 s death sequence no longer
		// update the HUD.
		if (!scores.running)
			return;

		// One is subtracted for the chicken just passed to remove(), in addition to the player
		// excluded by countChicken.
		updateLeftText(countChicken() - 1);
	}

	@Override
	public void farmerIsHit(Farmer farmer, Chicken c, WeaponType type, float origamount) {
		super.farmerIsHit(farmer, c, type, origamount);

		// Farmer deaths after the player has died do not advance the round.
		if (!scores.running)
			return;

		if (farmer.isDead()) {
			round++;
			updateLevelText();
			// Per round at difficulty 2: harvester acceleration +2.5, player health +5, walking
			// speed +0.4 and chicken speed +0.07, all accumulating.
			config.harvesterAcceleration += 1.5f + difficulty * 0.5f;
			config.playerHealth += 1.f + difficulty * 2.f;
			config.playerWalkingSpeed += 0.4f;
			config.chickenSpeed += 0.07f;
			farmer.revive(6.f);

			// Adds 7 - difficulty reinforcements (5 at difficulty 2), each using a fixed
			// difficulty-3 character.
			for (int i = 0; i < 7 - difficulty; i++) {
				Chicken ch = new Chicken(this, new de.fenverio.ct.game.objects.chicken.Character().fromDifficulty(3));
				ch.setAI(new EnhancedBrain(ch));
				ch.revive();
				addObject(ch);
			}

			updateLeftText(countChicken());
		}
	}

	private void finishGame() {
		setCamera(new WorldCamera(terrain));

		// The "< 1" check also overwrites a stored best below 1, so a first finished match always
		// records its round.
		if (Config.chickenSurviveGameBestScore < round || Config.chickenSurviveGameBestScore < 1)
			Config.chickenSurviveGameBestScore = round;

		ui.showWindow(new ChickenFinishWindow(ui, this));
	}

	@Override
	public boolean onTimeout(Timer timer) {
		switch (timer.getId()) {
		case 1:
			/* player was hit, finish the game */
			finishGame();
			// Returns false for the game-over timer; true is returned for any other id.
			return false;
		}
		return true;
	}

	static class ChickenFinishWindow extends Window implements Button.OnButtonPressedListener {
		ChickenSurvivalGame game;

		public ChickenFinishWindow(UI ui, ChickenSurvivalGame game) {
			super(ui, 300, 210);

			this.game = game;
			setBackgroundColor(0.35f, 0.6f, 0.35f);
			setTitle(R.string.game_over);

			TextView text = new TextView(ui, 50);
			text.setText(ui.context.getString(R.string.level, game.round));
			text.setPosition((width - text.width) * 0.5f, 40);
			addView(text);
			text = new TextView(ui, 27);
			text.setText(ui.context.getString(R.string.best_score, Config.chickenSurviveGameBestScore));
			text.setAlpha(0.8f);
			text.setPosition((width - text.width) * 0.5f, 90);
			addView(text);

			// Title button with id 7 opens the statistics dialog in onButtonPressed.
			Button button = newTitleButton(7, true, this);
			button.setImage(0.125f, 0.25f, 0.125f, 0.125f, 1);
			button.setColor(0.8f, 0.8f, 0.8f);

			// Button id 1 is the play-again case in onButtonPressed; it sits 17 px above the
			// window's bottom edge.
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
				// Reuses the resources, terrain size and difficulty, but the new game gets a
				// freshly generated terrain and a new ChickenPlayer.
				ChickenSurvivalGame g = new ChickenSurvivalGame(game.resources, ui, game.terrain.width, game.difficulty);
				ChickenPlayer player = new ChickenPlayer(g, game.difficulty);
				g.setPlayer(player);
				ui.getListener().newGame(g);
				close();
				break;
			case 2:
				showWindow(new SurviveSubMenu(ui, game.resources, true));
				break;
			case 7:
				showWindow(new StatisticDialog(ui, game.scores, game.player instanceof Chicken));
				break;
			}
		}

		@Override
		public void onTouchOutside() {
			// Touches outside only wiggle the window, so it stays open until a button is used.
			setAnimation(new WiggleAnimation(true));
		}
	}
}
