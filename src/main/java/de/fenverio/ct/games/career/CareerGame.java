/*
 * Runs a career round on random terrain whose size and chicken count depend on the difficulty
 * (1–3). Hitting chickens earns hero experience, and each hit chicken comes back re-levelled to
 * the hero's current level, sometimes as a super chicken. Incoming damage is reduced by the hero's
 * defense stat. When the hero dies, the hats being worn are dropped as pickups and lost from the
 * hero's collection. One HeroStats object, taken from Config.careerHeroStats, feeds the hero, the
 * game config and the stats button. Every stat change must be followed by updateConfig so the
 * config matches the stats.
 */
package de.fenverio.ct.games.career;

import android.view.MotionEvent;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.camera.WorldCamera;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.hud.AttachedFadeTextView;
import de.fenverio.ct.game.objects.Gardenclaw;
import de.fenverio.ct.game.objects.Golfclub;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Item;
import de.fenverio.ct.game.objects.PlasmaCannon;
import de.fenverio.ct.game.objects.Timer;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.chicken.Character;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.EnhancedBrain;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.game.objects.terrain.RandomTerrainBuilder;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.animation.AlphaAnimation;
import de.fenverio.ct.ui.animation.TextScaleAnimation;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ct.ui.interpolator.CosInterpolator;
import de.fenverio.ct.ui.interpolator.PowInterpolator;
import de.fenverio.ctdemo.R;

public class CareerGame extends Game implements Timer.OnTimeoutListener, Button.OnButtonPressedListener {
	/**
	 * Same object CareerSubMenu reads, so experience and hats earned here show up in the menu.
	 */
	HeroStats stats;
	CareerGameConfig config;
	Hero hero;
	
	int difficulty;
	Button statsButton;
	
	public CareerGame(GameResources res, UI ui, int difficulty) {
		super(res, ui);
		
		config = new CareerGameConfig();
		setConfig(config);
		
		this.difficulty = difficulty;
		
		stats = Config.careerHeroStats;
		setPlayer(hero = new Hero(this, stats));
	}
	
	@Override
	public void fillScene() {
		super.fillScene();

		int chickens = 0;
		
		// Any difficulty outside 1–3 throws. Chickens start at level 1 here and only take the
		// hero's level after their first hit, in chickenIsHit.
		switch (difficulty) {
		case 1:
			terrain = new RandomTerrainBuilder(resources, 50.0f, 50.0f).build();
			chickens = 13;
			
			break;
		case 2:
			terrain = new RandomTerrainBuilder(resources, 70.0f, 70.0f).build();
			chickens = 30;
			
			break;
		case 3:
			terrain = new RandomTerrainBuilder(resources, 80.0f, 80.0f).build();			
			chickens = 40;
			
			break;
			
		default:
			throw new RuntimeException("Invalid difficulty: " + difficulty);
		}
		
		for (int i = 0; i < chickens; i++) {
			Character c = new CareerChickenCharacter(1, this.difficulty);
			
			Chicken chicken = new Chicken(this, c);
			chicken.setAI(new EnhancedBrain(chicken));
			chicken.revive();
			addObject(chicken);
		}
		
		// Trees scale as 3d+4, for example 7 on normal and 13 on the hardest setting; hen houses
		// as d+1.
		for (int i = 0; i < difficulty * 3 + 4; i ++)
			addObject(new Tree(this));
		
		addObject(new PlasmaCannon(this));
		addObject(new Harvester(this));
		addObject(new Gardenclaw(this));
		addObject(new Golfclub(this));
			
		for (int i = 0; i < difficulty + 1; i++)
			addObject(new HenHouse(this));
		
		addObject(new Timer(this, 100.0f, 1, this));
		
		setCamera(player);
		
		config.fromStats(stats, difficulty);
		
		player.revive();
	}
	

	@Override
	public void createUI() {
		super.createUI();
		
		statsButton = new Button(ui, 28, 1);
		statsButton.setSize(38, 36);
		statsButton.setPosition(120, 4);
		statsButton.setOnButtonClickListener(this);
		updateStatsButton();
		
		hud.addView(statsButton);
	}

	/**
	 * Used by spawnItem to keep at most two health packs in the scene at once.
	 */
	private int countHealthpacks() {
		int n = 0;
		
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof Item.HealthPack)
				n++;
		}
		
		return n;
	}
	
	@Override
	public void playerHitChicken(Farmer farmer, Chicken chicken, WeaponType hitby) {
		super.playerHitChicken(farmer, chicken, hitby);
		
		// Defaults used for any weapon type not listed in the switch.
		float damage = 5.5f;
		float power = 0.4f;
		
		switch (hitby) {
		case WEAPON_PLASMACANNON:
			damage = 4f;
			power = 0.45f;
			break;
			
		case WEAPON_GARDENCLAW:
			damage = 11f;
			power = 0.8f;
			break;
			
		case WEAPON_GOLFCLUB:
			damage = 12f;
			power = 0.85f;
			break;
			
		}
		
		damage += 3.0f * (float) Math.random();
		
		// The cast relies on every chicken being built with a CareerChickenCharacter, as fillScene
		// does.
		CareerChickenCharacter c = (CareerChickenCharacter) chicken.character;
		// Hits in a row raise the damage to the weapon's power exponent; zero hits in a row make
		// this factor 0. Example: golf club with a random +1.5 gives 13.5. One hit in a row keeps
		// 13.5. No hat bonus and experiencePoints 4.328 give 58.4, so 58 experience.
		damage *= (float) Math.pow(currentHitsInARow, power);
		damage += stats.getHatBonus() * 1.2f;
		damage *= c.experiencePoints;
		
		hero.addExperience((int) damage);
	}
	
	@Override
	public void chickenIsHit(Chicken chicken, Farmer farmer, WeaponType hitby) {
		super.chickenIsHit(chicken, farmer, hitby);
		
		// The same chicken object is reused. There is a 95% chance of a normal chicken at the
		// hero's level with hat 0, otherwise a super chicken wearing hat 4.
		chicken.revive(5.0f);
		
		CareerChickenCharacter c = (CareerChickenCharacter) chicken.character;
		
		if (Math.random() < 0.95f) {
			c.fromLevel(stats.level, difficulty);
			chicken.hat = 0;
		} else {
			c.superChicken(stats.level, difficulty);
			chicken.hat = 4;
		}
		
		// The drop chance falls with difficulty: 9.8% at 1, 7.4% at 3.
		if (Math.random() < 0.11f - difficulty * 0.012f)
			spawnItem(chicken);
	}
	
	void updateConfig() {
		config.fromStats(stats, difficulty);
	}
	
	/**
	 * Stats have already changed when this runs, so the config is refreshed first. The stats
	 * button then pulses until it is pressed in onButtonPressed.
	 */
	void levelUp(Hero hero) {
		updateConfig();
	
		updateStatsButton();
		statsButton.setAnimation(new AlphaAnimation(0.3f, 1.0f).setRepeat(true).setDuration(1.0f).setInterpolator(new CosInterpolator()));
		hero.progress.setAnimation(new WiggleAnimation(false).setDuration(0.36f));
		hero.levelText.setAnimation(new TextScaleAnimation(3, 1, 0.5f, 0.0f).setDuration(0.6f).setInterpolator(new PowInterpolator(1.4f)));
		
		playSound(resources.SOUND_LEVELUP_ID, 5, 0.85f, 1.0f);
		
		if (stats.level >= 50)
			Achievement.CAREER_LEVEL_50.unlock(ui);
	}
	
	@Override
	public void handleTouchEvent(MotionEvent event) {
		// While the player is dead and the game is not paused, a touch-down revives the player and
		// moves the camera back to them before the normal touch handling runs.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (player != null && player.isDead() && !isPaused()) {
				player.revive();
				setCamera(player);
			}
		}
		
		super.handleTouchEvent(event);
	}
	
	@Override
	public void farmerIsHit(Farmer farmer, Chicken chicken, WeaponType hitby, float damage) {
		// Defense divides incoming damage, so a defense value of 2 halves every hit.
		super.farmerIsHit(farmer, chicken, hitby, damage / config.playerDefense);
		
		if (!farmer.isDead())
			return;
		
		if (player == farmer) {
			// The low six bits of the worn hat value drop as one pickup and bit 0x40 as a second
			// one. For example, 0x41 drops 0x01 and 0x40. The worn bits are then cleared from the
			// owned hats, so they must be picked up again.
			if ((stats.hat & 0x3f) > 0)
				addObject(new HatItem(this, stats.hat & 0x3f).setPosition(farmer));
			if ((stats.hat & 0x40) > 0)
				addObject(new HatItem(this, 0x40).setPosition(farmer));

			
			stats.hats &= ~stats.hat;
			
			stats.hat = 0;
			// Hat loss changes the stats, so a new hat is chosen and the config is refreshed
			// before play continues.
			stats.applyHighestHat();
			updateConfig();
			
			setCamera(new WorldCamera(terrain));
			
			TextView text = new AttachedFadeTextView(ui, R.string.you_died, 35);
			text.setColor(0.9f, 0.6f, 0.1f, 1.0f);
			hud.addView(text);
		} else {
			// Farmers other than the player come back after 3.0.
			farmer.revive(3.0f);
		}
	}

	@Override
	public boolean onTimeout(Timer t) {
		t.getId();
		
		return true;
	}
	
	/**
	 * Each branch draws a new random number and is reached only if the ones above fail, so later
	 * hats are rarer than their figure suggests. The level terms are negative at low levels, which
	 * blocks those hats. Example: hat 0x02 at level 15 has 0.3 − 0.6/2.5 = 0.06. Hat 0x20 at level
	 * 10 has 0.26 − 0.6/1.8 < 0, so it never drops.
	 */
	void spawnItem(BoundingTube position) {
		if (Math.random() < 0.3f && countHealthpacks() < 2) {
			addObject(new Item.HealthPack(this).setPosition(position));
		} else if (Math.random() < 0.17f) {
			addObject(new HatItem(this, 0x01).setPosition(position));
		} else if (Math.random() < 0.11f) {
			addObject(new HatItem(this, 0x10).setPosition(position));
		} else if (Math.random() < 0.09f) {
			addObject(new HatItem(this, 0x08).setPosition(position));
		} else if (stats.level >= 15 && Math.random() < 0.3f - 0.6f/(1 + stats.level*0.1f)) {
			addObject(new HatItem(this, 0x02).setPosition(position));
		} else if (difficulty >= 2 && Math.random() < 0.26f - 0.6f/(1 + stats.level*0.08f)) {
			addObject(new HatItem(this, 0x20).setPosition(position));
		} else if (Math.random() < 0.24f - 0.6f/(1 + stats.level*0.08f)) {
			addObject(new HatItem(this, 0x40).setPosition(position));
		} else if (difficulty >= 3 && Math.random() < 0.2f - 0.75f/(1 + stats.level*0.11f)) {
			addObject(new HatItem(this, 0x04).setPosition(position));
		}
	}

	@Override
	public void onButtonPressed(Button button) {
		// Stops the pulsing started in levelUp.
		statsButton.clearAnimation();
		updateStatsButton();
		
		ui.showWindow(new StatsWindow(ui, this, stats));
	}
	
	/**
	 * Green and fully opaque while stat points are left to spend, grey and slightly transparent
	 * otherwise.
	 */
	void updateStatsButton() {
		if (stats.getPointsLeft() > 0) {
			statsButton.setText("+");
			statsButton.setColor(0, 0.85f, 0.1f);
			statsButton.setEnabled(true);
			statsButton.setAlpha(1);
		} else {
			statsButton.setText("+");
			statsButton.setColor(0.6f, 0.65f, 0.6f);
			statsButton.setEnabled(true);
			statsButton.setAlpha(0.85f);
		}
	}
}
