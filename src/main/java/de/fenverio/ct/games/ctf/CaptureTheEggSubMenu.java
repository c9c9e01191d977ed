/*
 * Builds a settings window for a capture-the-egg match that shows world size, chicken count, score
 * limit and difficulty. Every control, including the start button, is disabled, so the window only
 * displays the static defaults. Pressing start (id 4) asks the main menu's listener to show a buy
 * dialog. The views are laid out from top to bottom with a running y coordinate.
 */
package de.fenverio.ct.games.ctf;

import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.Spinner;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

public class CaptureTheEggSubMenu extends Window implements Button.OnButtonPressedListener {
	/**
	 * Static, so these defaults are shared by every instance; they seed the controls below.
	 */
	static int numDifficulty = 2, numScoreLimit = 10, numChicken = 15;
	static float numSize = 90;

	final float marginLeft = 15;
	final float margin = 7;

	Slider size;
	Spinner chicken, scoreLimit, difficulty;
	MainMenu mainMenu;

	public CaptureTheEggSubMenu(UI ui, MainMenu mainMenu) {
		super(ui);

		this.mainMenu = mainMenu;

		setSize(372, 243);
		setTitle(R.string.capture_the_egg);
		addCloseButton();
		setBackgroundColor(0.25f, 0.3f, 0.25f);

		float y = getTitle().y + getTitle().height + 18;
		final float height = 37;

		TextView text = new TextView(ui, 16);
		text.setColor(1, 1, 0, 0.9f);
		text.setText(R.string.world_size);
		text.setPosition(marginLeft, y);
		addView(text);

		TextView title = text;

		// Created now but filled and placed only after the slider exists, since it is centred
		// beneath the slider.
		text = new TextView(ui, 15.5f);

		size = new Slider(ui);
		// The slider fills the width to the right of the title, less one margin on each side; the
		// vertical offset centres it on the title text.
		size.setSize(width-marginLeft-margin-title.x-title.width, 28);
		size.setPosition(title.x+title.width+margin, title.y - 0.5f*(size.height - title.height));
		size.setSteps(9);
		size.setInterpolator(new Slider.PowInterpolator(50, 130, 1));

		// The single-argument setPosition is given numSize, unlike the two-argument location call
		// above.
		size.setPosition(numSize);
		size.setEnabled(false);
		size.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {
			@Override
			public void onSlideFinished(Slider slider, float position, float value) {
			}
			@Override
			public float onSliderChanged(Slider slider, float position, float value) {
				// Returns the slider's current value unchanged; the size label below is set once
				// and not updated here.
				return slider.getValue();
			}
		});
		addView(size);

		y += size.height;

		// Both sides use the same value, so a value of 90 shows as '90 x 90'.
		text.setText(String.format("%.0f x %.0f", size.getValue(), size.getValue()));
		text.setPosition(size.x + 0.5f*size.width - 0.5f*text.width, size.y + size.height);
		addView(text);

		y += margin + text.height;

		title = new TextView(ui, 16);
		title.setColor(1, 1, 0, 0.9f);
		title.setText(R.string.chicken);
		// Centres the label vertically within the 37-unit-high row of the spinner beside it.
		title.setPosition(marginLeft, y + 0.5f*(height - title.height));
		title.setAlpha(0.6f);
		addView(title);

		chicken = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView label, float value) {
				label.setText(String.format("%d", (int)value));
			}
		});
		chicken.setSize(125, height);
		chicken.setPosition(115, y);
		// Allows 1 to 200 chickens, stepping by 1 or 5.
		chicken.setMin(1);
		chicken.setMax(200);
		chicken.setIncrement(1, 5);
		chicken.setLabel(null, 0);
		chicken.setValue(numChicken);
		chicken.setEnabled(false);
		addView(chicken);

		y += margin + chicken.height;

		title = new TextView(ui, 16);
		title.setColor(1, 1, 0, 0.9f);
		title.setText(R.string.score_limit);
		title.setPosition(marginLeft, y + 0.5f*(height - title.height));
		title.setAlpha(0.6f);
		addView(title);

		scoreLimit = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView label, float value) {
				label.setText(String.format("%d", (int)value));
			}
		});
		// The score limit allows 0 to 30, stepping by 1 or 3.
		scoreLimit.setMin(0);
		scoreLimit.setMax(30);
		scoreLimit.setIncrement(1, 3);
		scoreLimit.setSize(125, height);
		scoreLimit.setLabel(null, 0);
		scoreLimit.setValue(numScoreLimit);
		scoreLimit.setPosition(115, y);
		scoreLimit.setEnabled(false);
		addView(scoreLimit);

		y += margin + scoreLimit.height;

		title = new TextView(ui, 16);
		title.setColor(1, 1, 0, 0.9f);
		title.setText(R.string.difficulty);
		title.setPosition(marginLeft, y + 0.5f*(height - title.height));
		title.setAlpha(0.6f);
		addView(title);

		difficulty = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView label, float value) {
				// Maps 1, 2 and 3 to easy, medium and hard in green, orange and red; any other
				// value leaves the label as it was, and the range set below is 1 to 3.
				switch((int)value) {
				case 1: label.setText(R.string.easy); label.setColor(0,1,0,1); break;
				case 2: label.setText(R.string.medium); label.setColor(0.9f, 0.6f, 0, 1); break;
				case 3: label.setText(R.string.hard); label.setColor(1, 0, 0, 1); break;
				}
			}
		});
		difficulty.setSize(125, height);
		difficulty.setLabel(null, 0);
		difficulty.setMin(1);
		difficulty.setMax(3);
		difficulty.setValue(numDifficulty);
		difficulty.setPosition(115, y);
		difficulty.setEnabled(false);
		addView(difficulty);

		y += margin + difficulty.height;

		Button start = new Button(ui, 20, 4);
		start.setText(R.string.start_game);
		start.setSize(110, 125);
		// Anchored to the bottom right: x = 372 - 15 - 110 = 247 and y = 243 - 15 - 125 = 103.
		start.setPosition(width - marginLeft - start.width, this.height - marginLeft - start.height);
		start.setColor(0.2f, 0.9f, 0.2f);
		start.setImage(new ImageView(90, 90, 0.5f, 0.5f, 0.25f, 0.25f, 1));
		start.setOnButtonClickListener(this);
		start.setEnabled(false);
		addView(start);
	}

	@Override
	public void onButtonPressed(Button button) {
		// Only id 4 is handled; any other id is ignored.
		switch (button.getId()) {
		case 4: mainMenu.listener.onShowBuyDialog(); break;
		}
	}
}
