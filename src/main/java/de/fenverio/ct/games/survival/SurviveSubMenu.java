/*
 * Builds a dialog for setting up and starting a survival game as either the chicken or the farmer.
 * The constructor lays out a best-score line, a world-size slider with a live "N x N" label, three
 * difficulty radio buttons with ids 1 to 3 and a start button with id 4. All four buttons report
 * to onButtonPressed. The static numDifficulty and numSize carry the last choices into the next
 * menu. Start builds the matching game and player from those settings, passes the game to the UI
 * listener and closes the parent window.
 */
package de.fenverio.ct.games.survival;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.chicken.ChickenPlayer;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.RadioButton;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class SurviveSubMenu extends Window implements Button.OnButtonPressedListener {
	/**
	 * Shared by every menu instance, so a new menu opens with the last difficulty picked; the
	 * value equals a radio button id, 1 to 3.
	 */
	static int numDifficulty = 2;
	/**
	 * Set from the slider value when a game starts and passed to setPosition when the next menu is
	 * built.
	 */
	static float numSize = 80.0f;
	GameResources resources;
	boolean isChicken;
	Slider size;
	TextView sizeLabel;

	final float marginLeft = 15.0f;
	final float margin = 7.0f;

	public SurviveSubMenu(UI ui, GameResources resources, boolean isChicken) {
		super(ui);

		this.isChicken = isChicken;
		this.resources = resources;

		setSize(320.0f, 250.0f);
		setTitle(R.string.survive_game);
		addCloseButton();
		setBackgroundColor(0.25f, 0.30f, 0.25f);

		TextView text = new TextView(ui, 17.0f);
		if (isChicken)
			text.setText(ui.context.getString(R.string.survival_max_level, Config.chickenSurviveGameBestScore));
		else
			text.setText(ui.context.getString(R.string.survival_max_level, Config.farmerSurviveGameBestScore));
		text.setPosition((width - text.width) * 0.5f, getTitle().y + getTitle().height);
		text.setAlpha(0.5f);
		addView(text);

		float row;

		row = text.y + text.height + 20.0f;

		text = new TextView(ui, 16.0f);
		text.setColor(1, 1, 0, 0.9f);
		text.setText(R.string.world_size);
		text.setPosition(marginLeft, row);
		addView(text);

		size = new Slider(ui);
		// The slider fills the row right of the label, less the left margin, the label's x and a
		// gap: 320 - 15 - 15 - 7 - label width.
		size.setSize(width - marginLeft - text.x - margin - text.width, 28.0f);
		// Centres the slider vertically on the label's row.
		size.setPosition(text.x + text.width + margin, text.y - (size.height - text.height) * 0.5f);
		size.setSteps(9);
		// The nine steps are mapped through an interpolator built with 50, 130 and 1; the label
		// shows the resulting value as a square size.
		size.setInterpolator(new Slider.PowInterpolator(50, 130, 1.f));
		size.setPosition(numSize);
		size.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {
			
			@Override
			public void onSlideFinished(Slider slider, float position, float value) {
			}
			
			@Override
			public float onSliderChanged(Slider slider, float position, float value) {
				sizeLabel.setText(String.format(Locale.getDefault(), "%.0f x %.0f", value, value));
				// Re-centres the label under the slider, since its width changes with the digits,
				// as from "80 x 80" to "130 x 130".
				sizeLabel.setPosition(size.x + size.width * 0.5f - sizeLabel.width * 0.5f, size.y + size.height);
				return value;
			}
		});
		addView(size);

		sizeLabel = new TextView(ui, 15.5f);
		// Set directly here because the listener only updates the label when the slider changes.
		sizeLabel.setText(String.format(Locale.getDefault(), "%.0f x %.0f", size.getValue(), size.getValue()));
		sizeLabel.setPosition(size.x + size.width * 0.5f - sizeLabel.width * 0.5f, size.y + size.height);
		addView(sizeLabel);

		// Leaves room for three 31 px buttons with 5 px gaps: y starts at 132, so the buttons sit
		// at 132, 168 and 204 and end at 235, 15 px above the bottom.
		float y = height - 15.0f - 108.0f;

		y += 5.0f;

		RadioButton easy = new RadioButton(ui, 1);
		easy.setText(R.string.easy);
		easy.setSize(100.0f, 31.0f);
		easy.setPosition(marginLeft, y);
		// The button id doubles as the difficulty level.
		easy.setChecked(numDifficulty == easy.getId());
		easy.setOnButtonClickListener(this);
		addView(easy);

		y += easy.height + 5.0f;
		RadioButton medium = new RadioButton(ui, 2);
		medium.setText(R.string.medium);
		medium.setSize(100.0f, 31.0f);
		medium.setPosition(marginLeft, y);
		medium.setChecked(numDifficulty == medium.getId());
		medium.setOnButtonClickListener(this);
		addView(medium);
		y += medium.height + 5.0f;

		RadioButton difficult = new RadioButton(ui, 3);
		difficult.setText(R.string.hard);
		difficult.setSize(100.0f, 31.0f);
		difficult.setPosition(marginLeft, y);
		difficult.setChecked(numDifficulty == difficult.getId());
		difficult.setOnButtonClickListener(this);
		addView(difficult);


		Button start = new Button(ui, 20.0f, 4);
		start.setText(R.string.start_game);
		start.setSize(110.0f, 110.0f);
		start.setPosition(width - marginLeft - start.width, height - marginLeft - start.height);
		start.setColor(0.2f, 0.9f, 0.2f);
		start.setImage(new ImageView(80, 80, 0, 0.5f, 0.25f, 0.25f, 1));
		start.setOnButtonClickListener(this);
		addView(start);
	}

	@Override
	public void onButtonPressed(Button b) {
		switch (b.getId()) {
		case 1:
		case 2:
		case 3:
			((ToggleButton)findViewById(1)).setChecked(false);
			((ToggleButton)findViewById(2)).setChecked(false);
			((ToggleButton)findViewById(3)).setChecked(false);

			// Unchecks all three buttons, then toggles the pressed one back on, so exactly one
			// stays checked.
			if (b instanceof ToggleButton)
				((ToggleButton)b).toggle();

			numDifficulty = b.getId();
			break;
		case 4:
			Game game;
			if (isChicken) {
				// Only the chicken player gets the difficulty; the farmer is built from the game
				// alone.
				game = new ChickenSurvivalGame(resources, ui, size.getValue(), numDifficulty);
				game.setPlayer(new ChickenPlayer(game, numDifficulty));
			} else {
				game = new FarmerSurvivalGame(resources, ui, size.getValue(), numDifficulty);
				game.setPlayer(new Farmer(game));
			}
			numSize = size.getValue();
			// Passes the game on, then closes the parent view, which is cast to Window.
			ui.getListener().newGame(game);
			((Window)parent).close();
			break;
		}
	}
}
