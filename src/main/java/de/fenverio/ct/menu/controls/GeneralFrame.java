/*
 * Lays out a two-column controls panel. The left column has movement and flight check boxes and a
 * sensitivity slider; the right column has a pair of radio buttons for screen layout. Each widget
 * starts from a static Config field. Every toggle press goes to onButtonPressed, which flips the
 * widget and writes its new state back to Config by widget id. The slider writes
 * Config.sensitivity from its own listener. The ids 21 to 25 given at construction are what the
 * switch matches on, so the two must stay in step.
 */
package de.fenverio.ct.menu.controls;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.CheckBox;
import de.fenverio.ct.ui.RadioButton;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ctdemo.R;

public class GeneralFrame extends ControlsDialog.BaseFrame implements Button.OnButtonPressedListener {

	public GeneralFrame(final UI ui, GameResources res, float w, float h) {
		super();
		
		float width = w;

		// The inherited x field is reused as the current column's left edge; it is moved to the
		// right column further down.
		x = 16;
		float y = 16;

		TextView text;

		text = new TextView(ui, 19);
		text.setText(R.string.movement);
		text.setColor(1,1,0,1);
		text.setPosition(x, 16);
		addView(text);
		// y is the next free row. Each header adds its height plus 2, each check box its height
		// plus 6, and a section break adds another 6.
		y += text.height + 2;

		CheckBox checkbox;

		// The sensor box is only added when an accelerometer exists, so every later row moves up
		// when it is absent.
		if (res.accelerometer != null) {
			checkbox = new CheckBox(ui, 25);
			checkbox.setText(R.string.controls_device_sensors);
			checkbox.setPosition(x, y);
			checkbox.setChecked(Config.useSensors);
			checkbox.setOnButtonClickListener(this);
			addView(checkbox);
			y += checkbox.height + 6 ;
		}

		checkbox = new CheckBox(ui, 23);
		checkbox.setText(R.string.lock_dpad);
		checkbox.setPosition(x, y);
		checkbox.setChecked(Config.lockDPad);
		checkbox.setOnButtonClickListener(this);
		addView(checkbox);
		y += checkbox.height + 6  + 6;
		
		text = new TextView(ui, 19);
		text.setText(R.string.controls_flying);
		text.setColor(1,1,0,1);
		text.setPosition(x, y);
		addView(text);
		y += text.height + 2;
		
		checkbox = new CheckBox(ui, 24);
		checkbox.setText(R.string.invert_flight_updown);
		checkbox.setPosition(x, y);
		checkbox.setChecked(Config.invertFlightUpDown);
		checkbox.setOnButtonClickListener(this);
		addView(checkbox);
		y += checkbox.height + 6  + 6;

		text = new TextView(ui, 19);
		text.setText(R.string.sensitivity);
		text.setColor(1,1,0,1);
		text.setPosition(16, y);
		addView(text);
		y += text.height + 2;
		
		Slider slider = new Slider(ui);
		slider.setInterpolator(new Slider.PowInterpolator(0.5f, 2f, 1.4f));
		slider.setSize(width-16-16, 28);
		// The vertical offset centres the 28-high slider using the last check box's height, not
		// the header's.
		slider.setPosition(16, y + (checkbox.height-28)*0.5f);
		// This one-argument setPosition sets the knob from Config.sensitivity, unlike the
		// two-argument placement call above it.
		slider.setPosition(Config.sensitivity);
		slider.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {
			@Override
			public float onSliderChanged(Slider slider, float oldvalue, float newvalue) {
				// Sensitivity is stored on every change, not only when the slide ends, and
				// newvalue is handed back unchanged.
				Config.sensitivity = newvalue;
				return newvalue;
			}

			@Override
			public void onSlideFinished(Slider slider, float oldvalue,
					float newvalue) {				
			}
		});
		
		addView(slider);
		
		// The right column starts at 60% of the frame width, for example 282 when the width is
		// 470, and y restarts at the top.
		x = 0.60f * width;
		y = 16;
		
		text = new TextView(ui, 19);
		text.setText(R.string.screen_layout);
		text.setColor(1,1,0,1);
		text.setPosition(x, y);
		addView(text);
		y += text.height + 2;

		RadioButton button;
		button = new RadioButton(ui, 21);
		button.setText(R.string.left_hand);
		button.setPosition(x, y);
		// The two radios start in opposite states from Config.rhsLayout, so exactly one is
		// checked.
		button.setChecked(!Config.rhsLayout);
		button.setOnButtonClickListener(this);
		addView(button);
		y += button.height + 6;
		button = new RadioButton(ui, 22);
		button.setText(R.string.right_hand);
		button.setPosition(x, y);
		button.setChecked(Config.rhsLayout);
		button.setOnButtonClickListener(this);
		addView(button);
	}

	@Override
	public void onButtonPressed(Button button) {
		ToggleButton toggle = (ToggleButton)button;
		// Pressing an already checked radio does nothing, so the layout pair can't be left with
		// neither selected.
		if (toggle instanceof RadioButton) {
			if (toggle.isChecked())
				return;
		}
		
		// The widget is flipped before the switch, so isChecked below reads the new state.
		toggle.toggle();
		switch (button.getId()) {
		case 23:
			Config.lockDPad = toggle.isChecked();
			break;
		case 25:
			Config.useSensors = toggle.isChecked();
			break;
		case 21:
			((ToggleButton)findViewById(22)).toggle();
			Config.rhsLayout = false;
			break;
		case 22:
			((ToggleButton)findViewById(21)).toggle();
			Config.rhsLayout = true;
			break;
		case 24:
			Config.invertFlightUpDown = toggle.isChecked();
			break;
		default:
			break;
		}
	}
}
