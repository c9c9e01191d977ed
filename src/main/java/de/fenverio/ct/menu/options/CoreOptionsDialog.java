/*
 * Shows six sliders that set core game parameters as fractions of their defaults, plus a reset
 * button and an OK button. Each slider starts at the current GameConfig value divided by its
 * default. updateLabel turns that fraction into a percentage label and writes the value times the
 * default back into the config. The sliders and the reset button are created disabled, and
 * finishing a slide calls the UI listener's onShowBuyDialog. Only OK has onButtonPressed attached;
 * it plays a close sound and closes the window.
 */
package de.fenverio.ct.menu.options;

import de.fenverio.ct.config.GameConfig;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class CoreOptionsDialog extends Window implements Button.OnButtonPressedListener {
	private UI ui;
	private GameConfig config;

	public CoreOptionsDialog(GameConfig config, final UI ui) {
		super(ui, 420, 335);
		setTitle(R.string.options_core_parameters);
		addCloseButton();
		setBackgroundColor(0.25f, 0.25f, 0.25f);
		
		this.ui = ui;
		this.config = config;
		
		// Rows start 14 units below the title, and each later row sits 36 units lower (7 + 16 +
		// 13).
		float y = getTitle().y + getTitle().height + 7 + 7;
		// Slider ids 1 to 6 match the cases in updateLabel and reset, not the row order; the third
		// row, plasma radius, uses id 5.
		addSlider(y,
				R.string.options_egg_damage,
				0.2f, 2f, 1.3f,
				config.eggDamage / GameConfig.DEFAULT_EGG_DAMAGE, 1);
		
		y += 7 + 16 + 13;
		
		addSlider(y,
				R.string.options_plasma_rate,
				0.5f, 3f, 2.45f,
				config.plasmaRate / GameConfig.DEFAULT_PLASMA_RATE, 2);
		
		y += 7 + 16 + 13;
		
		addSlider(y,
				R.string.options_plasma_radius,
				0.60f, 2.75f, 2.40f,
				config.plasmaRadiusSmall / GameConfig.DEFAULT_PLASMA_RADIUS_SMALL, 5);

		y += 7 + 16 + 13;
		
		addSlider(y,
				R.string.options_chicken_speed,
				0.50f, 2f, 1.6f,
				config.chickenSpeed / GameConfig.DEFAULT_CHICKEN_SPEED, 3);
		
		y += 7 + 16 + 13;
		
		addSlider(y,
				R.string.options_harvester_speed,
				0.50f, 1.5f, 1f,
				config.harvesterAcceleration / GameConfig.DEFAULT_HARVESTER_ACCELERATION, 4);
		
		y += 7 + 16 + 13;
		
		addSlider(y,
				R.string.options_player_walking_speed,
				0.5f, 2f, 1.6f,
				config.playerWalkingSpeed / GameConfig.DEFAULT_PLAYER_WALKING_SPEED, 6);
		
		Button button;
		
		button = new Button(ui, 18f, 100);
		button.setText(R.string.options_reset);
		// Reset is created disabled, and no click listener is attached to it here.
		button.setEnabled(false);
		button.setSize(160, 45);
		// Both buttons sit 15 units above the bottom edge, reset 25 units from the left and OK 25
		// units from the right.
		button.setPosition(25, height - button.height - 15);
		button.setColor(0.8f, 0.2f, 0.15f);
		addView(button);
		
		button = new Button(ui, 19f, 101);
		button.setText(R.string.ok);
		button.setOnButtonClickListener(this);
		button.setSize(160, 45);
		button.setPosition(width - 25 - button.width, height - button.height - 15);
		button.setColor(0.4f, 1.0f, 0.4f);
		addView(button);
		
	}
	
	/**
	 * Adds one row: a dimmed caption on the left, a percentage label at the right edge, and a
	 * power-interpolated slider between them. The slider's id picks the config field in
	 * updateLabel. value is the starting position as a fraction of the default, and min, max and
	 * exp configure the interpolator.
	 */
	void addSlider(float y, int text_id, float min, float max, float exp, float value, final int id) {
		TextView text;
		Slider slider;
		
		text = new TextView(ui, 17);
		text.setText(text_id);
		text.setColor(1, 1, 0, 0.6f);
		text.setPosition(15, y + (27 - text.height) * 0.5f);
		addView(text);

		TextView label = new TextView(ui, 16);
		label.setColor(1, 1, 1, 0.9f);
		// The label starts as "100%" so its width can size and place the slider. updateLabel later
		// replaces the text and re-aligns the label.
		label.setText("100%");
		label.setPosition(width - 15 - label.width, y + (27 - label.height) * 0.5f);
		addView(label);

		slider = new Slider(ui);
		slider.setId(id);
		slider.setInterpolator(new Slider.PowInterpolator(min, max, exp));
		// The slider takes 65% of the inner width, minus the label and a 7-unit gap. With width
		// 420 and a 40-wide label, that is 390 * 0.65 - 47 = 206.5.
		slider.setSize((width - 15 - 15) * 0.65f - label.width - 7, 27);
		// This puts the slider's right edge 7 units left of the label, whose right edge is 15
		// units from the window edge.
		slider.setPosition(width - slider.width - 15 - 15 - label.width - 7 + 15, y);
		slider.setPosition(value);
		slider.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {
			@Override
			public float onSliderChanged(Slider slider, float oldvalue, float newvalue) {
				// The slider's current value is returned, ignoring newvalue.
				return slider.getValue();
			}

			@Override
			public void onSlideFinished(Slider slider, float oldvalue,
					float newvalue) {
				ui.getListener().onShowBuyDialog();
			}
		});
		slider.setEnabled(false);
		addView(slider);
		
		// Sets the label and the matching config field from the slider's value as soon as the row
		// is built.
		updateLabel(id, label, slider.getValue());
	}
	
	private void updateLabel(int id, TextView label, float value) {
		// The fraction is turned into a whole percentage, so 1.3 gives "130%". Locale.ROOT keeps
		// the digits free of locale formatting.
		String text = String.format(Locale.ROOT, "%.0f%%", 100f * value);
		
		switch (id) {
		case 1: config.eggDamage = value * GameConfig.DEFAULT_EGG_DAMAGE; break;
		case 2: config.plasmaRate = value * GameConfig.DEFAULT_PLASMA_RATE; break;
		case 3: config.chickenSpeed = value * GameConfig.DEFAULT_CHICKEN_SPEED;break;
		case 4: config.harvesterAcceleration = value * GameConfig.DEFAULT_HARVESTER_ACCELERATION;break;
		// The radius slider scales both the small and the big plasma radius by the same factor,
		// but its start position comes from the small one only.
		case 5: config.plasmaRadiusSmall = value * GameConfig.DEFAULT_PLASMA_RADIUS_SMALL;
				config.plasmaRadiusBig = value * GameConfig.DEFAULT_PLASMA_RADIUS_BIG;
				break;
		case 6: config.playerWalkingSpeed = value * GameConfig.DEFAULT_PLAYER_WALKING_SPEED;break;
		}
		
		label.setText(text);
		// Re-anchors the label so its right edge stays 15 units from the window edge as the text
		// width changes.
		label.setPosition(width - 15 - label.width, label.y);
	}

	@Override
	public void onButtonPressed(Button button) {
		switch (button.getId()) {
		case 100: reset(); break;
		case 101:
			ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f);
			close();
			break;
		}
	}		
	
	/**
	 * Resets the config and moves each slider to its new value divided by its default. The sliders
	 * are found by ids 1 to 6, which must match those passed to addSlider.
	 */
	void reset() {
		config.reset();
		
		((Slider)findViewById(1)).setPosition(config.eggDamage / GameConfig.DEFAULT_EGG_DAMAGE);
		((Slider)findViewById(2)).setPosition(config.plasmaRate / GameConfig.DEFAULT_PLASMA_RATE);
		((Slider)findViewById(3)).setPosition(config.chickenSpeed / GameConfig.DEFAULT_CHICKEN_SPEED);
		((Slider)findViewById(4)).setPosition(config.harvesterAcceleration / GameConfig.DEFAULT_HARVESTER_ACCELERATION);
		((Slider)findViewById(5)).setPosition(config.plasmaRadiusSmall / GameConfig.DEFAULT_PLASMA_RADIUS_SMALL);
		((Slider)findViewById(6)).setPosition(config.playerWalkingSpeed / GameConfig.DEFAULT_PLAYER_WALKING_SPEED);
		
	}
	
}
