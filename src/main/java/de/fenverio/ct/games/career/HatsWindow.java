/*
 * Lets the player pick which owned hat the hero wears and switch the face-away flag, editing the
 * shared HeroStats in place. Each toggle's view id is the hat's bit value, so one number finds the
 * button, tests ownership in stats.hats and tests or sets the worn bits in stats.hat. A press
 * changes stats first, then updateAll and updateText redraw the buttons and bonus line.
 */
package de.fenverio.ct.games.career;

import de.fenverio.ct.config.Hat;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

public class HatsWindow extends Window implements Button.OnButtonPressedListener {
	TextView text, label;
	HeroStats stats;

	public HatsWindow(UI ui, HeroStats _stats) {
		super(ui, 420, 285);

		setTitle(R.string.career_select_hat);
		setBackgroundColor(0.6f, 0.55f, 0.4f);

		stats = _stats;
		addCloseButton();

		// Rows start 8 px below the title; buttons are 95 px square on a 99 px pitch, so y-49.5f
		// puts the flag button halfway between the rows, in a fourth column at x 313.
		float y = getTitle().y + getTitle().height + 4 + 4;
		addHat(12, y, 0.625f, 0.125f, 1);
		addHat(12+99, y, 0.5f, 0.125f, 16);
		addHat(12+99*2, y, 0.5f, 0.0f, 8);
		y+=99;
		addHat(12, y, 0.875f, 0.000f, 2);
		addHat(12+99, y, 0.75f, 0.000f, 32);
		addHat(12+99*2, y, 0.625f, 0.000f, 4);
		addHat(313, y-49.5f, 0.75f, 0.125f, 64);

		ToggleButton flagButton = (ToggleButton) findViewById(64);
		flagButton.setColor(1, 1, 0.2f, 0.5f, 0.5f, 0.35f);

		text = new TextView(ui, 25);
		text.setColor(1, 1, 0.9f, 1);
		text.setShadow(true);
		label = new TextView(ui, 23);
		label.setColor(1, 1, 0.9f, 1);
		label.setShadow(true);
		updateText();
		label.setPosition(12, height - 12 - label.height - 4 - 1);
		addView(label);
		addView(text);

	}

	void updateText() {
		text.setText(ui.context.getString(R.string.career_hat_bonus_text, stats.getHatBonus()));
		// The bonus text is placed here because its width changes with the number; it stays 12 px
		// from the right and bottom edges.
		text.setPosition(width - text.width-12, height - 12 - text.height - 4);

		if (stats.hat == 0)
			label.setText("");
		else
			label.setText(Hat.getName(stats.hat));

		if (stats.getHatBonus() > 0)
			text.setAlpha(1f);
		else
			text.setAlpha(0.7f);
	}

	void addHat(float x, float y, float u, float v, int id) {
		ToggleButton button = new ToggleButton(ui, 17, id);
		button.setText(String.format ("+%d", HeroStats.getHatBonus(id)));
		button.setSize(95, 95);
		button.setPosition(x, y);
		button.setImage(u, v, 0.125f, 0.125f);
		button.setColor(0.5f, 0.95f, 1f, 0.35f, 0.4f, 0.45f);
		// Hats missing from stats.hats are disabled; onButtonPressed checks getEnabled and answers
		// such presses with a message.
		if ((stats.hats & id) == 0)
			button.setEnabled(false);
		button.setOnButtonClickListener(this);
		updateButton(button);
		addView(button);
	}

	void updateButton(ToggleButton button) {
		// For the flag button this reads bit 64 alone, whatever hat is worn.
		if ((stats.hat & button.getId()) == button.getId())
			button.setChecked(true);
		else
			button.setChecked(false);
	}

	void updateAll() {
		updateButton((ToggleButton) findViewById(1));
		updateButton((ToggleButton) findViewById(16));
		updateButton((ToggleButton) findViewById(2));
		updateButton((ToggleButton) findViewById(4));
		updateButton((ToggleButton) findViewById(8));
		updateButton((ToggleButton) findViewById(32));
		updateButton((ToggleButton) findViewById(64));
	}

	@Override
	public void onButtonPressed(Button button) {
		ToggleButton toggle = (ToggleButton) button;

		if (!toggle.getEnabled()) {
			MessageWindow m = new MessageWindow(ui);
			m.setMessage(R.string.career_hat_missing);
			m.setOkButton(R.string.fine);
			showWindow(m);
			return;
		}

		// Ids in the low six bits are hats: pressing the worn one takes it off via applyHat(0),
		// any other wears it, and the flag survives both. The window closes only when a hat ends
		// up worn.
		if ((button.getId() & 0x3f) > 0) {
			if ((stats.hat & 0x3f) == button.getId()) {
				stats.applyHat(0);
			} else {
				stats.applyHat(button.getId());
			}

			updateAll();
			updateText();
			if ((stats.hat & 0x3f) == button.getId())
				close();
		} else {
			/* toggle the face-away flag, keeping the selected hat */
			stats.hat &= 0x3f;
			stats.hat |= toggle.isChecked() ? 0 : 64;
			
			updateButton(toggle);
			updateText();
		}
	}



}
