/*
 * Builds a fixed-size deathmatch setup window. Its world-size slider, four count spinners and
 * start button are all created disabled, so it shows preset values rather than collecting them.
 * Rows are laid out top to bottom by advancing a running y, with each label vertically centred on
 * its control and every control starting at the labelsize column. Initial values come from static
 * fields shared by every instance, and isChicken only changes the lower bounds of the chicken and
 * difficulty spinners. Button presses are routed by id: 100 calls the main menu listener's
 * onShowBuyDialog, and 101 opens core options with the loaded GameConfig.
 */
package de.fenverio.ct.games.deatchmatch;

import de.fenverio.ct.config.GameConfig;
import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.menu.options.CoreOptionsDialog;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.Spinner;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class DeathmatchSubMenu extends Window implements Button.OnButtonPressedListener {
	MainMenu mainMenu;

	boolean isChicken;
	GameConfig gameConfig;

	final float marginLeft = 15, margin = 7;

	/**
	 * Static, so these defaults are shared by all instances; nothing in this class writes to them.
	 */
	static float numSize = 80;
	static int numChicken = 17, numTrees = 10, numHenHouses = 2,
			numDifficulty = 2;

	Slider size;
	Spinner chicken, trees, henHouses, difficulty;

	public DeathmatchSubMenu(UI ui, MainMenu mainMenu, boolean isChicken) {
		super(ui);

		this.mainMenu = mainMenu;
		this.isChicken = isChicken;

		setSize(390, 287);
		setTitle(R.string.deathmatch_game);

		addCloseButton();

		setBackgroundColor(0.25f, 0.3f, 0.25f);

		// Loaded here only to be handed to CoreOptionsDialog when the id 101 button is pressed.
		gameConfig = GameConfig.load(ui.context);

		// Running top of the next row, starting 18 below the title.
		float y = getTitle().y + getTitle().height + 18;

		TextView tv = new TextView(ui, 16);
		tv.setColor(1.0f, 1.0f, 0.0f, 0.9f);
		tv.setText(R.string.world_size);
		tv.setPosition(marginLeft, y);
		tv.setAlpha(0.6f);
		addView(tv);

		// Left edge of the control column; labels sit at marginLeft, to its left.
		float labelsize = 115;

		TextView sizeLabel = new TextView(ui, 15);
		size = new Slider(ui);
		// The slider fills the row from labelsize to the right margin: 390 - 15 - 115 - 7 = 253
		// wide.
		size.setSize(width - marginLeft - labelsize - margin, 28);
		// Moves the slider up by half its extra height so it is vertically centred on the label.
		size.setPosition(labelsize, tv.y
				- (size.height - tv.height) * 0.5f);
		size.setSteps(10);
		size.setInterpolator(new Slider.PowInterpolator(30, 120, 1.0f));
		size.setPosition(numSize);
		size.setEnabled(false);
		// Returns the current value no matter what position and value are. The size label below is
		// never refreshed.
		size.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {
			@Override
			public float onSliderChanged(Slider slider, float position, float value) {
				return size.getValue();
			}

			@Override
			public void onSlideFinished(Slider slider, float position, float value) {
			}
		});
		addView(size);
		y += size.height;

		// Formatted once from the slider value, e.g. a value of 80.4 gives "80 x 80"; both sides
		// use the same value, so the text is always square.
		sizeLabel
				.setText(String.format(Locale.getDefault(), "%.0f x %.0f", size.getValue(), size.getValue()));
		// Centres the label horizontally under the slider.
		sizeLabel.setPosition(size.x + size.width * 0.5f - sizeLabel.width
				*0.5f, size.y + size.height);
		addView(sizeLabel);
		y += sizeLabel.height + margin;

		tv = new TextView(ui, 16);
		tv.setColor(1.0f, 1.0f, 0.0f, 0.9f);
		tv.setText(R.string.chicken);
		// Centres the 16-point label inside the 37-high spinner row; the rows below repeat this
		// pattern.
		tv.setPosition(marginLeft, y + (37 - tv.height) * 0.5f);
		tv.setAlpha(0.6f);
		addView(tv);

		chicken = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView textView,
					float value) {
				textView.setText(String
						.format(Locale.getDefault(), "%d", (int) value));
			}
		});
		chicken.setSize(125, 37);
		chicken.setPosition(labelsize, y);
		// The lower bound is 0 when isChicken is true and 1 otherwise; the default numChicken of
		// 17 lies inside either range.
		chicken.setMin(isChicken ? 0 : 1);
		chicken.setMax(200);
		chicken.setIncrement(1, 5);
		chicken.setLabel(null, 0);
		chicken.setValue(numChicken);
		chicken.setEnabled(false);
		addView(chicken);
		y += chicken.height + margin;

		tv = new TextView(ui, 16);
		tv.setColor(1.0f, 1.0f, 0.0f, 0.9f);
		tv.setText(R.string.trees);
		tv.setPosition(marginLeft, y + (37 - tv.height) * 0.5f);
		tv.setAlpha(0.6f);
		addView(tv);

		trees = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView textView,
					float value) {
				textView.setText(String.format(Locale.getDefault(), "%d", (int) value));
			}
		});
		trees.setSize(125, 37);
		trees.setLabel(null, 0);
		trees.setIncrement(1, 5);
		trees.setMin(0);
		trees.setMax(100);
		trees.setValue(numTrees);
		trees.setPosition(labelsize, y);
		trees.setEnabled(false);
		addView(trees);
		y += trees.height + margin;

		tv = new TextView(ui, 16);
		tv.setColor(1.0f, 1.0f, 0.0f, 0.9f);
		tv.setText(R.string.henHouses);
		tv.setPosition(marginLeft, y + (37 - tv.height) * 0.5f);
		tv.setAlpha(0.6f);
		addView(tv);

		henHouses = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView textView,
					float value) {
				textView.setText(String.format(Locale.getDefault(), "%d", (int) value));
			}
		});
		henHouses.setMin(0);
		henHouses.setMax(10);
		henHouses.setIncrement(1, 2);
		henHouses.setSize(125, 37);
		henHouses.setLabel(null, 0);
		henHouses.setValue(numHenHouses);
		henHouses.setPosition(labelsize, y);
		henHouses.setEnabled(false);
		addView(henHouses);
		y += henHouses.height + margin;

		tv = new TextView(ui, 16);
		tv.setColor(1.0f, 1.0f, 0.0f, 0.9f);
		tv.setText(R.string.difficulty);
		tv.setPosition(marginLeft, y + (37 - tv.height) * 0.5f);
		tv.setAlpha(0.6f);
		addView(tv);

		difficulty = new Spinner(ui, new Spinner.OnSpinnerChangedListener() {
			@Override
			public void formatValue(Spinner spinner, TextView textView,
					float value) {
				int id;

				// Values outside 0 to 3 return early, leaving the text and colour as they were.
				switch ((int) value) {
				case 0:
					id = R.string.no_ai;
					textView.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					break;
				case 1:
					id = R.string.easy;
					textView.setColor(0.0f, 1.0f, 0.0f, 1.0f);
					break;
				case 2:
					id = R.string.medium;
					textView.setColor(0.9f, 0.6f, 0.0f, 1.0f);
					break;
				case 3:
					id = R.string.hard;
					textView.setColor(1.0f, 0.0f, 0.0f, 1.0f);
					break;
				default:
					return;
				}

				textView.setText(id);
			}
		});
		difficulty.setSize(125, 37);
		difficulty.setLabel(null, 0);
		// With isChicken the range is 1 to 3, so the 0 (no_ai) entry can only appear when
		// isChicken is false.
		difficulty.setMin(isChicken ? 1 : 0);
		difficulty.setMax(3);
		difficulty.setValue(numDifficulty);
		difficulty.setPosition(labelsize, y);
		difficulty.setEnabled(false);
		addView(difficulty);

		// The last constructor argument is the id that onButtonPressed switches on.
		Button button = new Button(ui, 19, 101);
		button.setText(R.string.options_core);
		button.setSize(125, 37);
		// Stacks this 37-high button above the 125-square start button with a margin gap: y = 287
		// - 15 - 125 - 7 - 37 = 103.
		button.setPosition(width - marginLeft - button.width, height
				- marginLeft - 125 - margin - button.height);
		button.setOnButtonClickListener(this);
		button.setColor(0.65f, 0.10f, 0.10f);
		addView(button);

		button = new Button(ui, 20, 100);
		button.setText(R.string.start_game);
		button.setSize(125, 125);
		// Anchors the start button to the bottom-right corner: x = 390 - 15 - 125 = 250, y = 287 -
		// 15 - 125 = 147.
		button.setPosition(width - marginLeft - button.width, height
				- marginLeft - button.height);
		button.setColor(0.2f, 0.9f, 0.2f);
		button.setImage(new ImageView(90, 90, 160.0f / 640.0f,
				320.0f / 640.0f, 160.0f / 640.0f, 160.0f / 640.0f, 1));
		button.setEnabled(false);
		button.setOnButtonClickListener(this);
		addView(button);
	}

	@Override
	public void onButtonPressed(Button button) {
		// Ids other than 100 and 101 are ignored.
		switch (button.getId()) {
		// The start button's id, which opens the buy dialog through the main menu's listener.
		case 100:
			mainMenu.listener.onShowBuyDialog();
			break;

		case 101:
			// Opens core options as a child window, passing the GameConfig loaded in the
			// constructor.
			showWindow(new CoreOptionsDialog(gameConfig, ui));
			break;
		}
	}

}
