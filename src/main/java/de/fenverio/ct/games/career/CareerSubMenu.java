/*
 * Career menu window showing the hero's level and experience progress, a reset-stats button and
 * one start button per difficulty. Start buttons carry the difficulty as their id; pressing one
 * starts a CareerGame when the hero's level reaches that difficulty's minimum and closes the main
 * menu. updateData refreshes the labels, the bar and which buttons are enabled, and must run again
 * after the stats change.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.ProgressBar;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class CareerSubMenu extends Window implements Button.OnButtonPressedListener {
	/**
	 * Minimum hero level per difficulty, indexed by button id minus one: 0, 20, 40.
	 */
	static final int MIN_LEVEL[] = {
		0,
		20,
		40
	};
	
	final float marginLeft = 15;
	final float margin = 7;
	
	MainMenu mainMenu;
	HeroStats stats;
	
	TextView experienceLabel;
	ProgressBar experienceBar;
	
	public CareerSubMenu(UI ui, MainMenu mainMenu) {
		super(ui);
		
		this.stats = Config.careerHeroStats;
		this.mainMenu = mainMenu;
		
		setSize(402, 232);
		addCloseButton();
		
		setBackgroundColor(0.25f, 0.30f, 0.25f);
		
		float x = marginLeft;
		float y = 42;
		TextView t;
		
		t = new TextView(ui, 18);
		t.setText(R.string.experience);
		t.setPosition(x, y);
		t.setAlpha(0.9f);
		addView(t);
		
		experienceLabel = new TextView(ui, 16);
		experienceLabel.setText(String.format(Locale.getDefault(), "%d / %d", 0, 0));
		// updateData later moves the label so its right edge sits marginLeft from the window edge,
		// once the real text sets its width.
		experienceLabel.setPosition(width - marginLeft - t.width, y);
		experienceLabel.setAlpha(0.9f);
		addView(experienceLabel);
		experienceLabel.setShadow(true);
		
		y = y + experienceLabel.height + margin;
		
		experienceBar = new ProgressBar();
		experienceBar.setSize(width - marginLeft - marginLeft, 15);
		experienceBar.setPosition(marginLeft, y);
		experienceBar.setColor(0.75f, 1.0f, 0.95f);
		addView(experienceBar);
		
		Button b;
		
		b = new Button(ui, 20, 1);
		b.setText(R.string.career_normal);
		b.setSize(120, 120);
		b.setPosition(15, height - 15 - b.height - margin);
		b.setColor(0.2f, 0.9f, 0.2f);
		b.setImage(new ImageView(90, 90, 0.5f, 0.75f, 0.25f, 0.25f, 1));
		b.setOnButtonClickListener(this);
		addView(b);
		
		b = new Button(ui, 20, 2);
		b.setText(R.string.career_hard);
		b.setSize(120, 120);
		b.setPosition(15 + b.width + 7, height - 15 - b.height - margin);
		b.setColor(0.85f, 0.7f, 0.2f);
		b.setImage(new ImageView(90, 90, 0.5f, 0.75f, 0.25f, 0.25f, 1));
		b.setOnButtonClickListener(this);
		addView(b);

		b = new Button(ui, 20, 3);
		b.setText(R.string.career_hell);
		b.setSize(120, 120);
		b.setPosition(15 + b.width + b.width + 14, height - 15 - b.height - margin);
		b.setColor(0.8f, 0.1f, 0.0f);
		b.setImage(new ImageView(90, 90, 0.5f, 0.75f, 0.25f, 0.25f, 1));
		b.setOnButtonClickListener(this);
		b.setEnabled(false);		
		addView(b);
		
		// Id 10 is the reset button handled in onButtonPressed.
		b = newTitleButton(10, true, this);
		b.setImage(0.375f, 0.25f, 0.125f, 0.125f, 1);
		b.setColor(0.8f, 0.8f, 0.8f);
		b.setAlpha(0.9f);
		
		updateData();
	}

	void updateData() {
		// The bar runs from the previous level's threshold to the current one. For level 3 that is
		// getExperienceLevel(2) to getExperienceLevel(3).
		int minExperience = HeroStats.getExperienceLevel(stats.level - 1);
		int maxExperience = HeroStats.getExperienceLevel(stats.level);
		
		
		experienceBar.setMinMax(minExperience, maxExperience);
		experienceBar.setPosition(stats.experience);
		experienceLabel.setText(String.format(Locale.getDefault(), "%d / %d", stats.experience, maxExperience));
		experienceLabel.setPosition(width - marginLeft - experienceLabel.width, experienceLabel.y);
		
		setTitle(ui.context.getString(R.string.level, stats.level));
		
		((Button)findViewById(2)).setEnabled(stats.level >= MIN_LEVEL[1]);
		((Button)findViewById(3)).setEnabled(stats.level >= MIN_LEVEL[2] && false);
	}
	
	@Override
	public void onButtonPressed(Button button) {
		switch (button.getId()) {
		case 10:
			MessageWindow mw = new MessageWindow(ui);
			mw.setMessage(R.string.reset_stats);
			// The listener runs on confirmation; it wipes the stats and redraws the window from
			// them.
			mw.setOkCancelButton(R.string.nooo, R.string.ok, new Button.OnButtonPressedListener() {
				@Override
				public void onButtonPressed(Button button) {
					stats.reset();
					updateData();
				}
			});
			showWindow(mw);
			break;
			
		case 1:
		case 2:
			// The button id doubles as the game's difficulty and, minus one, as the MIN_LEVEL
			// index.
			if (stats.level >= MIN_LEVEL[button.getId() - 1]) {
				CareerGame game = new CareerGame(mainMenu.resources, ui, button.getId());
				mainMenu.listener.newGame(game);
				mainMenu.close();
			} else {
				MessageWindow m = new MessageWindow(ui);
				m.setTitle(R.string.nope);
				m.setMessage(ui.context.getString(R.string.career_min_level, MIN_LEVEL[button.getId() - 1]));
				m.setOkButton(R.string.fine);
				showWindow(m);
			}
			
			break;
		
		case 3:
			mainMenu.listener.onShowBuyDialog();
			break;
			
		}
	}
}
