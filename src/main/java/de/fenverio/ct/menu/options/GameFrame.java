/*
 * Builds the game options tab as a stack of four check boxes, each started from a Config flag. The
 * new state is written back into that flag when the box is pressed. The frame is the click
 * listener for every box, and the box's numeric id decides which Config field onButtonPressed
 * updates.
 */
package de.fenverio.ct.menu.options;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.CheckBox;
import de.fenverio.ct.ui.RadioButton;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ctdemo.R;

public class GameFrame extends OptionsDialog.BaseFrame implements Button.OnButtonPressedListener {

	GameFrame(UI ui, float width, float height) {
		super(ui);
		
		// y is the running top edge; after each box it grows by that box's height plus a 6-unit
		// gap, so the boxes stack downward.
		x = 11;
		y = 11;

		CheckBox check;
		
		check = new CheckBox(ui, 7);
		check.setChecked(Config.slowmotion);
		check.setOnButtonClickListener(this);
		check.setText(R.string.slowmotion_effects);
		check.setPosition(x, y);
		addView(check);
		y += check.height + 6;
		
		check = new CheckBox(ui, 8);
		check.setChecked(Config.showGolfResults);
		check.setOnButtonClickListener(this);
		check.setText(R.string.show_golf_results);
		check.setPosition(x, y);
		addView(check);
		y += check.height + 6;
		
		check = new CheckBox(ui, 9);
		check.setChecked(Config.weaponAutoswitch);
		check.setOnButtonClickListener(this);
		check.setText(R.string.weapon_autoswitch);
		check.setPosition(x, y);
		addView(check);
		y += check.height + 6;
		
		check = new CheckBox(ui, 10);
		check.setChecked(Config.showAchievements);
		check.setOnButtonClickListener(this);
		check.setText(R.string.show_achievements);
		check.setPosition(x, y);
		addView(check);
	}

	@Override
	public void onButtonPressed(Button button) {
		// The cast expects every registered button to be a ToggleButton; a radio button that is
		// already checked is ignored, so pressing it cannot uncheck it.
		ToggleButton t = (ToggleButton)button;
		if (t instanceof RadioButton) {
			if (t.isChecked())
				return;
		}
		
		// Toggling before the switch makes isChecked return the new state that gets stored; an id
		// without a case is toggled but not saved.
		t.toggle();
		
		switch (button.getId()) {
		case 7:
			Config.slowmotion = t.isChecked();
			break;
		case 8:
			Config.showGolfResults = t.isChecked();
			break;
		case 9:
			Config.weaponAutoswitch = t.isChecked();
			break;
		case 10:
			Config.showAchievements = t.isChecked();
			break;
		}
	}

}
