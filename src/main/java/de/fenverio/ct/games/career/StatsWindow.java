/*
 * Shows a hero's level, experience progress, chosen hat and five stat rows, and lets the player
 * spend any remaining stat points on them. The constructor pauses the game and builds the views
 * from top to bottom with a running y coordinate. onRemoved resumes the game and writes the stats
 * into the game config. Each StatsGroup row edits the shared HeroStats directly, then redraws
 * itself and the points counter, and redraws every row once points run out. onFocus redraws the
 * hat label and all rows, since the HatsWindow opened by the hat button receives the same stats
 * object.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.config.Hat;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.Button.OnButtonPressedListener;
import de.fenverio.ct.ui.ProgressBar;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.AlphaAnimation;
import de.fenverio.ct.ui.interpolator.CosInterpolator;
import de.fenverio.ctdemo.R;

public class StatsWindow extends Window implements Button.OnButtonPressedListener {
	float WIDTH = 300, HEIGHT = 317;

	final float marginLeft = 13;
	final float margin = 4;
	/**
	 * Set from WIDTH when the fields are initialized, so it is 287 even when the window is widened
	 * to 350; the extra 50 on the right holds the '+' buttons.
	 */
	public final float COLUMN1 = WIDTH - marginLeft;

	final float BUTTON_HEIGHT = 35;

	CareerGame game;
	HeroStats stats;

	TextView bonusPoints;
	Button hatButton;
	TextView pointsLeft;
	/**
	 * One row per stat. The constructor fills the rows in order, and both onFocus and a row whose
	 * last point was spent loop over all of them.
	 */
	StatsGroup groups[] = new StatsGroup[5];

	public StatsWindow(UI ui, final CareerGame game, HeroStats stats) {
		super(ui);

		// The window is widened by 50 only when unspent points exist, because only then do the
		// rows get a '+' button and pointsLeft gets created.
		if (stats.getPointsLeft() > 0)
			setSize(WIDTH+50, HEIGHT);
		else
			setSize(WIDTH, HEIGHT);
		setPosition(3, 39);

		// Paired with game.onResume in onRemoved.
		game.onPause();

		setBackgroundColor(0.6f, 0.4f, 0.1f);

		this.game = game;
		this.stats = stats;

		Button button = new Button(ui, 22, 0);
		button.setText("X");
		button.setColor(0.85f, 0.1f, 0);
		button.setOnButtonClickListener(new OnButtonPressedListener() {
			@Override
			public void onButtonPressed(Button button) {
				close();
				ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f);
			}
		});
		button.setSize(38,  36);
		// Subtracts the window's absolute coordinates, so the close button is placed against the
		// screen point 120, 4 rather than against the window's corner.
		button.setPosition(120 - getAbsoluteX(), 4 - getAbsoluteY());
		addView(button);

		float y = 13;
		TextView text = new TextView(ui, 23);
		text.setText(ui.context.getString(R.string.level, stats.level));
		text.setPosition((width - text.width) * 0.5f, y);
		text.setShadow(true);
		addView(text);

		y += text.height + margin + margin + 13;

		final float experience_height = 15;

		text = new TextView(ui, 18);
		text.setText(R.string.experience);
		text.setPosition(13, y);
		text.setAlpha(0.9f);
		addView(text);

		// The bar runs from the previous level's threshold to the current one. For level 3 it
		// fills from getExperienceLevel(2) toward getExperienceLevel(3), which is also the number
		// shown after the slash.
		int last = HeroStats.getExperienceLevel(stats.level-1);
		int next = HeroStats.getExperienceLevel(stats.level);

		text = new TextView(ui, 16);
		text.setText(String.format("%d / %d", stats.experience, next));
		text.setPosition(width - 13 - text.width, y);
		text.setAlpha(0.9f);
		addView(text);
		text.setShadow(true);

		y += text.height + margin;

		ProgressBar exp = new ProgressBar();
		exp.setMinMax(last, next);
		// The one-argument setPosition sets the bar's value; the two-argument call below sets its
		// location.
		exp.setPosition(stats.experience);
		exp.setSize(width-13-13, experience_height);
		exp.setPosition(13, y);
		exp.setColor(0.75f, 1.0f, 0.95f);
		addView(exp);

		y += exp.height + margin;

		// Id 99 is the case handled in this window's onButtonPressed; the button stays disabled
		// when the hero owns no hats.
		hatButton = new Button(ui, 19, 99);
		hatButton.setSize(140, 40);
		hatButton.setPosition(13, y);
		hatButton.setOnButtonClickListener(this);
		hatButton.setColor(0.65f, 0.95f, 1.0f);
		if (stats.hats == 0)
			hatButton.setEnabled(false);
		addView(hatButton);

		bonusPoints = new TextView(ui, 20);
		bonusPoints.setShadow(true);
		bonusPoints.setColor(1, 1, 0.85f, 0.9f);
		// Called before positioning so that bonusPoints.width is measured with the real text.
		updateHats();
		bonusPoints.setPosition(COLUMN1 - 75 - bonusPoints.width, y + 0.5f*(button.height - bonusPoints.height));
		addView(bonusPoints);

		if (stats.getPointsLeft() > 0) {
			pointsLeft = new TextView(ui, 25);
			pointsLeft.setColor(1.0f, 0.45f, 0.15f, 1);
			pointsLeft.setShadow(true);
			pointsLeft.setAnimation(
					new AlphaAnimation(1.0f, 0.35f).setDuration(1.1f).setInterpolator(new CosInterpolator()).setRepeat(true));
			updatePointsLeftText();
			pointsLeft.setPosition(width - 13 - pointsLeft.width - 4, y);
			addView(pointsLeft);
		}

		y += 33;

		// Rows are stacked 39 apart and each is 35 high (BUTTON_HEIGHT), leaving a gap of 4
		// between them.
		groups[0] = new StatsGroup(R.string.career_health, HeroStats.Stats.HEALTH, y);
		addView(groups[0]);
		y += 39;

		groups[1] = new StatsGroup(R.string.career_speed, HeroStats.Stats.SPEED, y);
		addView(groups[1]);
		y += 39;

		groups[2] = new StatsGroup(R.string.career_defense, HeroStats.Stats.DEFENSE, y);
		addView(groups[2]);
		y += 39;

		groups[3] = new StatsGroup(R.string.plasmacannon, HeroStats.Stats.PLASMA_CANNON, y);
		addView(groups[3]);
		y += 39;

		groups[4] = new StatsGroup(R.string.harvester, HeroStats.Stats.HARVESTER, y);
		addView(groups[4]);
	}

	/**
	 * Refreshes the bonus label and the hat button. A hat value of 0 means no hat is selected,
	 * which hides the bonus and shows the select prompt. The label is re-anchored so its right
	 * edge stays at COLUMN1 - 70 as the number's width changes.
	 */
	void updateHats() {
		int bonus = stats.getHatBonus();
		bonusPoints.setText(String.format("+%d", bonus));
		if (stats.hat > 0)
			bonusPoints.setVisible(true);
		else
			bonusPoints.setVisible(false);
		bonusPoints.setPosition(COLUMN1 - 70 - bonusPoints.width, bonusPoints.y);

		if (stats.hat == 0) {
			hatButton.setColor(0.65f, 0.95f, 1.0f);
			hatButton.setText(R.string.career_select_hat);
		} else {
			hatButton.setColor(1.0f, 1.0f, 0.85f);
			hatButton.setText(Hat.getName(stats.hat));
		}
	}

	/**
	 * One stat row: the stat's name, its allocated points plus the hat bonus, the resulting
	 * percentage, and a '+' button only when points were left at construction.
	 */
	class StatsGroup extends ViewGroup implements OnButtonPressedListener {
		final float offset = 75;

		HeroStats.Stats index;
		Button button;
		TextView points;
		TextView percent;

		StatsGroup(int resourceName, HeroStats.Stats index, float y) {
			super();

			this.index = index;
			setSize(StatsWindow.this.width, BUTTON_HEIGHT);
			setPosition(0, y);

			TextView text = new TextView(StatsWindow.this.ui, 19);
			text.setColor(1, 1, 0, 1);
			text.setText(resourceName);
			text.setPosition(13, (BUTTON_HEIGHT - text.height) * 0.5f);
			addView(text);

			percent = new TextView(StatsWindow.this.ui, 18);
			percent.setShadow(true);
			percent.setColor(1, 0.9f, 0.8f, 1);
			// getCharacterValue is a fraction shown as a whole percent, so 1.25 gives '125%'.
			percent.setText(String.format("%.0f%%", stats.getCharacterValue(index, game.difficulty) * 100.0f));
			percent.setPosition(COLUMN1 - percent.width, (BUTTON_HEIGHT - percent.height) * 0.5f);
			addView(percent);

			text = new TextView(StatsWindow.this.ui, 18);
			text.setText("-");
			text.setShadow(false);
			text.setPosition(COLUMN1 - offset + 8, (BUTTON_HEIGHT - text.height) * 0.5f);
			addView(text);

			points = new TextView(StatsWindow.this.ui, 19);
			points.setShadow(true);
			points.setColor(0.1f, 1.0f, 0.2f, 1);
			points.setText(String.format("%d", stats.getHatBonus() + stats.points[index.ordinal()]));
			points.setPosition(COLUMN1 - offset - points.width, (BUTTON_HEIGHT - points.height) * 0.5f);
			addView(points);
			if (stats.getPointsLeft() > 0) {
				// The ids run from 10 to 14, taken from the ordinal; this row, not the window,
				// listens to the button.
				button = new Button(StatsWindow.this.ui, 27, index.ordinal() + 10);
				button.setText("+");
				button.setSize(35, BUTTON_HEIGHT);
				button.setColor(0, 0.85f, 0.1f);
				button.setPosition(width - 13 - button.width, 0);
				button.setOnButtonClickListener(this);
				addView(button);
			}
		}

		void update() {
			if (button != null)
				button.setEnabled(stats.getPointsLeft() > 0);
			points.setText(String.format("%d", stats.getHatBonus() + stats.points[index.ordinal()]));
			points.setPosition(COLUMN1 - offset - points.width, (BUTTON_HEIGHT - points.height) * 0.5f);

			percent.setText(String.format("%.0f%%", stats.getCharacterValue(index, game.difficulty) * 100.0f));
			percent.setPosition(COLUMN1 - percent.width, (BUTTON_HEIGHT - percent.height) * 0.5f);
		}

		@Override
		public void onButtonPressed(Button button) {
			// Ignores presses that arrive after the last point is spent.
			if (stats.getPointsLeft() <= 0)
				return;
			stats.points[index.ordinal()] ++;
			update();
			// pointsLeft exists here because the '+' buttons are only created when points were
			// left, the same condition that created pointsLeft.
			updatePointsLeftText();
			if (stats.getPointsLeft() <= 0) {
				if (pointsLeft != null) {
					pointsLeft.clearAnimation();
					pointsLeft.setVisible(false);
				}
				// Only the pressed row changed value, but every row must refresh so that all the
				// '+' buttons become disabled.
				for (int i=0;i<groups.length;i++)
					groups[i].update();
			}
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		game.onResume();
		game.updateStatsButton();
		// Writes the edited stats back into the game config using the current difficulty.
		game.config.fromStats(stats, game.difficulty);
	}

	@Override
	public void onFocus() {
		super.onFocus();
		updateHats();
		for (int i=0;i<groups.length;i++)
			groups[i].update();
	}

	/**
	 * Keeps the counter right-aligned, 4 units inside the 13-unit margin; pointsLeft must already
	 * have been created.
	 */
	void updatePointsLeftText() {
		pointsLeft.setText(String.format("+%d", stats.getPointsLeft()));
		pointsLeft.setPosition(width - 13 - pointsLeft.width - 4, pointsLeft.y);
	}

	@Override
	public void onButtonPressed(Button button) {
		switch (button.getId()) {
		case 99:
			showWindow(new HatsWindow(ui, stats));
		}
	}
}
