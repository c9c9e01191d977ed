/*
 * End screen for an instant game that shows this run's farmer kills and the stored best score. Its
 * play-again button starts a fresh InstantGame on the same resources and then closes this window.
 */
package de.fenverio.ct.games.instant;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.Scores;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ctdemo.R;

class FinishWindow extends Window implements Button.OnButtonPressedListener {
	GameResources resources;

	public FinishWindow(UI ui, GameResources resources, Scores scores) {
		super(ui, 300, 200);

		this.resources = resources;

		setBackgroundColor(0.3f, 0.7f, 0.3f);
		setTitle(R.string.instant_game);

		TextView score = new TextView(ui, 50);
		score.setText(ui.context.getString(R.string.score,
				scores.getKillsFarmer()));
		score.setPosition((width - score.width) * 0.5f, 40);
		addView(score);

		// Reads the static best score, which finishGame updates before creating this window, so
		// the value already counts this run.
		TextView best = new TextView(ui, 27);
		best.setText(ui.context.getString(R.string.best_score,
				Config.instantGameBestScore));
		best.setAlpha(0.9f);
		best.setPosition((width - best.width) * 0.5f, 90);
		addView(best);

		Button ok = new Button(ui, 24, 1);
		ok.setText(R.string.play_again);
		ok.setOnButtonClickListener(this);
		ok.setSize(170, 55);
		ok.setPosition((width - ok.width) * 0.5f, height - 15 - ok.height);
		addView(ok);
	}

	@Override
	public void onButtonPressed(Button button) {
		// Every button press is treated as play again, because the window has only this one
		// button.
		ui.getListener().newGame(new InstantGame(resources, ui));
		close();
	}

	@Override
	public void onTouchOutside() {
		setAnimation(new WiggleAnimation(true));
	}
}
