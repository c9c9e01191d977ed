/*
 * Ties the player's farmer to the career HeroStats: it draws an experience bar, level line and
 * floating gain text, takes experience on death and handles hat pickups. Each experience change
 * goes through HeroStats, then updateExperience rebuilds the bar and level text; a gain that
 * crosses a level also calls CareerGame.levelUp. createUI must run before die or addExperience,
 * which use its views.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.game.hud.AttachedFadeTextView;
import de.fenverio.ct.game.objects.Item;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.ui.ProgressBar;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.animation.AlphaAnimation;
import de.fenverio.ct.ui.animation.Animation;
import de.fenverio.ct.ui.animation.AnimationSet;
import de.fenverio.ct.ui.animation.TranslateAnimation;
import de.fenverio.ct.ui.interpolator.PowInterpolator;
import de.fenverio.ctdemo.R;

public class Hero extends Farmer {
	ProgressBar progress;
	TextView levelText, pointsText;
	HeroStats stats;
	AnimationSet pointsTextAnimation;

	public Hero(CareerGame game, HeroStats s) {
		super(game);

		stats = s;
	}

	@Override
	public void createUI(ViewGroup group) {
		super.createUI(group);

		progress = new ProgressBar();
		progress.setColor(0.75f, 1f, 0.95f);
		progress.setSize(UI.width - 305, 14);
		progress.setPosition(10 + (UI.width - progress.width)*0.5f, 13);
		// The bar spans the current level, from the previous threshold to this one, e.g. 0 to 100
		// at level 1.
		progress.setMinMax(HeroStats.getExperienceLevel(stats.level-1), HeroStats.getExperienceLevel(stats.level));
		progress.setPosition(stats.experience);
		group.addView(progress);

		levelText = new TextView(game.ui, 19);
		levelText.setText(game.resources.context.getString(R.string.level, stats.level));
		levelText.setPosition((UI.width - levelText.width)*0.5f, progress.y + progress.height);
		levelText.setShadow(true);
		group.addView(levelText);

		pointsText = new TextView(game.ui, 15.5f);
		pointsText.setColor(0.3f, 1f, 0.35f, 1.0f);
		pointsText.setShadow(true);
		pointsText.setText("");
		group.addView(pointsText);

		// The gain text drifts 70 px right while fading from 0.8 alpha to 0; the fade ends before
		// the move.
		pointsTextAnimation = new AnimationSet();

		Animation a;

		a = new TranslateAnimation(0, 70, 0, 0);
		a.setDuration(1.35f);
		a.setInterpolator(new PowInterpolator(3.5f));
		pointsTextAnimation.add(a);

		a = new AlphaAnimation(0.8f, 0);
		a.setDuration(1.20f);
		a.setInterpolator(new PowInterpolator(2.5f));
		pointsTextAnimation.add(a);
	}

	@Override
	protected void die() {
		super.die();
		// Penalty is 27·1.12^level, e.g. 30 at level 1, 83 at level 10; HeroStats clamps
		// experience at the level's start, so dying never loses a level, and no gain text shows.
		stats.addExperience(-(int)(27.0*Math.pow(1.12f, stats.level)));
		updateExperience();
	}

	@Override
	protected int getHat() {
		return stats.hat;
	}

	@Override
	public boolean collectItem(Item item) {
		if (item instanceof HatItem) {
			HatItem hat = (HatItem) item;
			stats.hats |= hat.getHat();
			// 127 is bits 1 through 64 together: all six hats plus the flag.
			if (stats.hats == 127)
				Achievement.GET_ALL_HATS.unlock(game.ui);

			// A new hat is worn only if its bonus beats the worn hat's, flag bit ignored; the flag
			// item 64 is always applied and keeps the worn hat.
			if (HeroStats.getHatBonus(hat.getHat()) > HeroStats.getHatBonus(stats.hat & 0x3f) || (hat.getHat() == 64))
				stats.applyHat(hat.getHat());
			AttachedFadeTextView text = new AttachedFadeTextView(game.ui, hat.getName(), 35);
			hud.addView(text);
			((CareerGame)game).updateConfig();
			// Reward is 10·level^0.75·bonus, e.g. 40 for a bonus-4 hat at level 1, 240 for bonus 3
			// at level 16.
			addExperience((int)(10.0*Math.pow(stats.level, 0.75f)*(float)HeroStats.getHatBonus(hat.getHat())));
			return true;
		}
		return super.collectItem(item);
	}

	public void addExperience(int exp) {
		if (stats.addExperience(exp))
			((CareerGame)game).levelUp(this);
		// A gain arriving before elapsed reaches 0.7 is appended, e.g. "+40 +12", and the
		// animation restarts; an empty text or one of 11 or more characters is replaced by a fresh
		// "+n" under the bar.
		if (pointsTextAnimation.getElapsed() < 0.7f && pointsText.getText().length() < 11 && pointsText.getText().length() > 0) {
			pointsText.setText(String.format("%s +%d", pointsText.getText(), exp));
			pointsTextAnimation.reset();
		} else {
			pointsText.clearAnimation();
			pointsText.setText(String.format("+%d", exp));
			pointsText.setPosition(progress.x, progress.y + progress.height + 2);
			pointsText.setAnimation(pointsTextAnimation);
		}

		updateExperience();
	}

	void updateExperience() {
		progress.setMinMax(HeroStats.getExperienceLevel(stats.level-1)-1, HeroStats.getExperienceLevel(stats.level));
		progress.setPosition(stats.experience);
		levelText.setText(game.resources.context.getString(R.string.level, stats.level));
	}
}
