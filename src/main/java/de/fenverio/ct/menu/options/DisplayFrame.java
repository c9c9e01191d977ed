/*
 * Builds the display options panel: check boxes for arrows, flower mode, four effect toggles and
 * water effects, a gore-level slider with a text label under it, and a button that opens an
 * advanced graphics window. Every check box press goes to onButtonPressed, which flips the box and
 * stores its state in the Config field chosen by the widget id. Flower mode also renames three
 * effect boxes and recomputes whether the fire box is enabled. The advanced window writes
 * rendering flags the same way and, if any box was toggled, recreates the activity on its UI
 * thread when the window is removed.
 */
package de.fenverio.ct.menu.options;

import android.app.Activity;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.CheckBox;
import de.fenverio.ct.ui.RadioButton;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

public class DisplayFrame extends OptionsDialog.BaseFrame implements Button.OnButtonPressedListener {

	DisplayFrame(final UI ui, float width, float height) {
		super(ui);

		// Removes an 11-unit margin from both sides, so width is the inner width from here on.
		width -= 2*11;
		
		// The inherited x and y fields serve as the layout cursor; y moves down by each box's
		// height plus 6.
		x = 11;
		y = 11;
		CheckBox checkbox;
		
		checkbox = new CheckBox(ui, 30);
		checkbox.setChecked(Config.drawArrows);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(R.string.draw_arrows);
		checkbox.setPosition(x, y);
		addView(checkbox);
		y += 6 + checkbox.height;
		
		checkbox = new CheckBox(ui, 20);
		checkbox.setChecked(Config.flowerMode);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(R.string.flowermode);
		checkbox.setPosition(x, y);
		// y is not advanced after this box because the gore slider shares its row on the right.
		addView(checkbox);
		
		final TextView label;
		
		label = new TextView(ui, 16.5f);
		
		Slider slider = new Slider(ui);
		// The number of strings in this array sets both the slider's step count and the range of
		// the label index.
		final String[] labels = ui.context.getResources().getStringArray(R.array.options_gorelevel);
		slider.setId(1);
		slider.setSteps(labels.length);
		slider.setInterpolator(new Slider.PowInterpolator(0.3f, 3f, 1.6f));
		// The knob is set from Config.goreLevel before the sizing and placement calls that follow.
		slider.setPosition(Config.goreLevel);			
		slider.setSize(width*0.55f, 27);
		// Right-aligns the slider to the inner edge (width + 11) and centres it vertically on the
		// flower-mode row.
		slider.setPosition(width + 11 - slider.width, y + (checkbox.height-27)*0.5f);
		slider.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {
			@Override
			public float onSliderChanged(Slider slider, float position, float value) {
				// A position from 0 to 1 maps to a label index, and the 0.95 factor keeps position
				// 1 in range. With 4 labels, position 1 gives (int) 3.8 = 3, the last index.
				int index = (int)(position * 0.95f * labels.length);
				label.setText(labels[index]);
				label.setPosition(slider.x + (slider.width-label.width) * 0.5f, label.y);
				
				// Only the last label is drawn in the warning colour; every other label is white.
				if (index == labels.length-1)
					label.setColor(ui.getColor(R.color.options_display_warning));
				else
					label.setColor(1,1,1,1);
				label.setAlpha(0.8f);
				
				return value;
			}

			@Override
			public void onSlideFinished(Slider slider, float oldvalue,
					float newvalue) {
				// A release more than 0.15 away from 1 snaps the slider back to 1 and opens the
				// buy dialog. For example, 0.8 snaps back but 0.9 stays.
				if (Math.abs(newvalue - 1f) > 0.15f) {
					slider.setPosition(1);
					ui.getListener().onShowBuyDialog();
				}
			}
		});
		
		slider.setEnabled(false);
		addView(slider);
		label.setShadow(true);
		// Uses the same index mapping as the listener, so the first label matches the knob. The
		// label is placed just under the slider.
		int index = (int)(slider.getPosition() * 0.95f * labels.length);
		label.setText(labels[index]);
		label.setPosition(slider.x + (slider.width-label.width) * 0.5f, slider.y + slider.height);
		if (index == labels.length-1)
			label.setColor(ui.getColor(R.color.options_display_warning));
		else
			label.setColor(1,1,1,1);
		label.setAlpha(0.8f);
		addView(label);
		
		y += 6 + checkbox.height;
				
		// The effect boxes use ids 21 to 24 so the flower-mode case can find and relabel them.
		// They are indented 15 units under flower mode.
		checkbox = new CheckBox(ui, 19f, 22);
		checkbox.setChecked(Config.blood);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(Config.flowerMode ? R.string.flowers : R.string.blood);
		checkbox.setPosition(x + 15, y);
		addView(checkbox);
		y += 6 + checkbox.height;
		
		checkbox = new CheckBox(ui, 19f, 21);
		checkbox.setChecked(Config.feathers);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(Config.flowerMode ? R.string.leafs : R.string.feathers);
		checkbox.setPosition(x + 15, y);
		addView(checkbox);
		y += 6 + checkbox.height;
		
		checkbox = new CheckBox(ui, 19f, 23);
		checkbox.setChecked(Config.gibs);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(Config.flowerMode ? R.string.presents : R.string.gibs);
		checkbox.setPosition(x + 15, y);
		addView(checkbox);
		y += 6 + checkbox.height;
		
		checkbox = new CheckBox(ui, 19f, 24);
		checkbox.setChecked(Config.fire);
		// Fire is enabled only when flower mode is off and gibs are on. The same rule is applied
		// again whenever either of those changes.
		checkbox.setEnabled(Config.flowerMode || !Config.gibs ? false : true);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(R.string.fire);
		// The double indent places the fire box under gibs.
		checkbox.setPosition(x + 15 + 15, y);
		addView(checkbox);
		y += 6 + checkbox.height;
		
		checkbox = new CheckBox(ui, 19f, 25);
		checkbox.setChecked(Config.waterEffects);
		checkbox.setOnButtonClickListener(this);
		checkbox.setText(R.string.water_effects);
		checkbox.setPosition(x, y);
		addView(checkbox);
		
		Button button = new Button(ui);
		button.setOnButtonClickListener(new Button.OnButtonPressedListener() {
			@Override
			public void onButtonPressed(Button button) {
				// Each press opens a new AdvancedWindow.
				ui.showWindow(new AdvancedWindow(ui));			
			}
		});
		button.setText(R.string.advanced);
		button.setSize(140, 40);
		button.setPosition(width - button.width + 11, height - button.height - 11);
		button.setColor(ui.getColor(R.color.options_display_warning));
		addView(button);
	}

	/**
	 * Window for the rendering flags. changed records whether any box was pressed, so onRemoved
	 * knows whether to recreate the activity.
	 */
	private class AdvancedWindow extends Window implements Button.OnButtonPressedListener {
		private final float marginLeft = 15;
		private boolean changed = false;
		
		AdvancedWindow(final UI ui) {
			super(ui);
			
			setSize(360, 190);
			setBackgroundColor(ui.getColor(R.color.options_display_warning));
			setTitle(R.string.advanced);
			addCloseButton();
			
			float y = getTitle().y + getTitle().height + 6;
			
			CheckBox checkbox;
			
			checkbox = new CheckBox(ui, 33);
			checkbox.setChecked(Config.advancedShader);
			checkbox.setOnButtonClickListener(this);
			checkbox.setText(R.string.reflections);
			checkbox.setPosition(marginLeft, y);
			addView(checkbox);
			
			y += checkbox.height + 6;
			
			checkbox = new CheckBox(ui, 32);
			// MSAA is stored as a sample count, so the box shows checked for any nonzero value and
			// writes back 4 or 0.
			checkbox.setChecked(Config.MSAA != 0);
			checkbox.setOnButtonClickListener(this);
			checkbox.setText(R.string.MSAA);
			checkbox.setPosition(marginLeft, y);
			addView(checkbox);

			y += checkbox.height + 6;
			
			checkbox = new CheckBox(ui, 31);
			checkbox.setChecked(Config.RGB565);
			checkbox.setOnButtonClickListener(this);
			checkbox.setText(R.string.RGB565);
			checkbox.setPosition(marginLeft, y);
			addView(checkbox);
			
			y += checkbox.height + 6;
			
			checkbox = new CheckBox(ui, 34);
			checkbox.setChecked(Config.limitFPS);
			checkbox.setOnButtonClickListener(this);
			checkbox.setText(R.string.limit_fps);
			checkbox.setPosition(marginLeft, y);
			addView(checkbox);
			
		}
		
		@Override
		public void onRemoved() {
			super.onRemoved();

			if (changed) {
				Activity activity = ui.getActivity();
				// Recreating the activity is posted to its UI thread, and it happens only if a box
				// was pressed while this window was open.
				activity.runOnUiThread(activity::recreate);
			}
		}

		@Override
		public void onButtonPressed(Button button) {
			ToggleButton toggle = (ToggleButton)button;
			toggle.toggle();
			// changed is set on any press, even when a second press puts the old value back.
			changed = true;
			
			switch (button.getId()) {
			case 33: Config.advancedShader = toggle.isChecked(); break;
			case 31: Config.RGB565 = toggle.isChecked(); break;
			case 32: Config.MSAA = toggle.isChecked() ? 4 : 0; break;
			case 34: Config.limitFPS = toggle.isChecked(); break;
			}
		}
	}
	
	@Override
	public void onButtonPressed(Button button) {
		ToggleButton toggle = (ToggleButton)button;
		// A radio that is already checked ignores the press; any other button is flipped.
		if (toggle instanceof RadioButton) {
			if (toggle.isChecked())
				return;
		}
		
		toggle.toggle();
		switch (button.getId()) {
		case 20:
			// Flower mode swaps the labels of boxes 21 to 23 and recomputes whether box 24 is
			// enabled, using the new flag.
			Config.flowerMode = toggle.isChecked();
			((Button)findViewById(21)).setText(Config.flowerMode ? R.string.leafs   : R.string.feathers);
			((Button)findViewById(22)).setText(Config.flowerMode ? R.string.flowers : R.string.blood);
			((Button)findViewById(23)).setText(Config.flowerMode ? R.string.presents: R.string.gibs);
			((Button)findViewById(24)).setEnabled(Config.flowerMode || !Config.gibs ? false : true);
			break;
		case 21: Config.feathers = toggle.isChecked(); break;
		case 22: Config.blood = toggle.isChecked(); break;
		case 23:
			Config.gibs = toggle.isChecked();
			((Button)findViewById(24)).setEnabled(Config.flowerMode || !Config.gibs ? false : true);
			break;
		case 25: Config.waterEffects = toggle.isChecked();
		break;
		case 24: Config.fire = toggle.isChecked(); break;
		case 30: Config.drawArrows = toggle.isChecked(); break;
		}
	}
	
}
