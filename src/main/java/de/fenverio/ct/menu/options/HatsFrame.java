/*
 * Lets the player choose hats from a grid of toggle buttons in three columns, each id being a
 * single bit of the Config.hat mask. A button is enabled only if its bit is in the career
 * HeroStats unlock mask or among the always-free bits; pressing a locked one opens a message
 * window. The six bits 0x01 to 0x20 work like a radio group in which pressing the chosen one
 * clears it, while 0x40 toggles on its own. After each change the buttons' checked state is read
 * back from Config.hat.
 */
package de.fenverio.ct.menu.options;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.Hat;
import de.fenverio.ct.games.career.HeroStats;
import de.fenverio.ct.menu.MessageWindow;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.primitives.TextObject;
import de.fenverio.ctdemo.R;

public class HatsFrame extends OptionsDialog.BaseFrame implements Button.OnButtonPressedListener {
	private float BUTTONHEIGHT;
	private float BUTTONWIDTH;
	private final HeroStats stats;
	private final UI ui;
			
	HatsFrame(UI ui, float width, float height) {
		super(ui);
		
		setSize(width, height);
		
		stats = Config.careerHeroStats;
		
		this.ui = ui;
		// Three rows and columns share the space left after two 11-unit margins and 12 units of
		// gaps, and width is capped at 1.35 times height; in a 400 by 250 frame, height is 72 and
		// width 122 is capped to 97.2.
		BUTTONHEIGHT = (this.height - 11 - 11 - 12) / 3;
		BUTTONWIDTH = (this.width - 11 - 11 - 12) / 3;
		if (BUTTONWIDTH > BUTTONHEIGHT * 1.35f)
			BUTTONWIDTH = BUTTONHEIGHT * 1.35f;
		
		// Horizontal gap between columns; with the numbers above, (400 - 22 - 291.6) / 3 = 28.8,
		// and each row then starts at x = (400 - 57.6 - 291.6) / 2 = 25.4.
		float dx = (width - 11 - 11 - BUTTONWIDTH * 3) / 3;
		
		y = 11;
		x = (this.width - dx * 2 - BUTTONWIDTH * 3) / 2;
		addHat(x, y, 0.625f, 0.125f, 1);
		
		x = x + BUTTONWIDTH + dx;
		addHat(x, y, 0.5f, 0.125f, 16);
		x = x + BUTTONWIDTH + dx;
		addHat(x, y, 0.5f, 0.0f, 8);
		
		y += BUTTONHEIGHT + 6;
		x = (this.width - dx * 2 - BUTTONWIDTH * 3) / 2;
		addHat(x, y, 0.875f, 0.0f, 2);
		x = x + BUTTONWIDTH + dx;
		addHat(x, y, 0.75f, 0.0f, 32);
		x = x + BUTTONWIDTH + dx;
		addHat(x, y, 0.625f, 0.0f, 4);
		
		y += BUTTONHEIGHT + 6;
		x = (this.width - dx * 2 - BUTTONWIDTH * 3) / 2;
		addHat(x, y, 0.75f, 0.125f, 64);
		
		((ToggleButton)findViewById(64)).setColor(1.0f, 1.0f, 0.2f, 0.5f, 0.5f, 0.35f);
		
		// 0x7f holds all seven hat bits, so the unlock hint is added only while at least one hat
		// is still locked, centred in the empty space right of the last row's button.
		if (stats.getHats() != 0x7f) {
			TextView ttv = new TextView(ui, 17);
			ttv.setAlignment(TextObject.Alignment.ALIGN_CENTER);
			ttv.setText(R.string.options_unlock_hats);
			x += BUTTONWIDTH + dx;
			y = BUTTONHEIGHT + 10 + 6 + BUTTONHEIGHT + 6;
			
			ttv.setPosition(x + (this.width - ttv.width - x - (this.width - dx * 2 - BUTTONWIDTH * 3) / 2) * 0.5f, y + (this.height - ttv.height - y - 10) * 0.5f);
			ttv.setAlpha(0.7f);
			addView(ttv);
		}
	}
	
	/**
	 * The locked test below disables a hat whose bit is in neither mask; with getHats() equal to
	 * 0x05, id 8 gives (0x47 & 8) == 0, so that button is disabled.
	 */
	void addHat(float x, float y, float ix, float iy, int id) {
		ToggleButton hat = new ToggleButton(ui, 16.5f, id);
		hat.setText(Hat.getName(id));
		hat.setSize(BUTTONWIDTH, BUTTONHEIGHT);
		hat.setPosition(x, y);
		hat.setImage(ix, iy, 0.125f, 0.125f);
		hat.setColor(0.5f, 0.95f, 1f, 0.35f, 0.4f, 0.45f);
		// hats 0x02 and 0x40 are always available
		if (((stats.getHats() | 0x42) & id) == 0x00000000) {
			hat.setEnabled(false);
		}
		hat.setOnButtonClickListener(this);
		updateButton(hat);
		addView(hat);
	}
	
	private void updateButton(ToggleButton b) {
		// A button is checked exactly when its bit is set in Config.hat.
		if ((Config.hat & b.getId()) == b.getId())
			b.setChecked(true);
		else
			b.setChecked(false);
	}
	
	private void updateAll() {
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
		ToggleButton b = (ToggleButton)button;
		if (!b.getEnabled()) {
			MessageWindow w = new MessageWindow(ui);
			w.setMessage(R.string.career_hat_missing);
			w.setOkButton(R.string.fine);
			ui.showWindow(w);
		} else {
			// the lower six bits are mutually exclusive, 0x40 combines with any of them
			if (((button.getId())&0x3f) > 0) {
				// Pressing the selected hat clears the six-bit field; any other replaces it and
				// keeps 0x40. With Config.hat 0x44, pressing 4 gives 0x40 and pressing 16 gives
				// 0x50. updateAll follows because up to two buttons change.
				if ((Config.hat & 0x3f) == button.getId())
					Config.hat = Config.hat & (~0x3f);
				else
					Config.hat = (Config.hat & (~0x3f)) | button.getId();
				
				updateAll();
			} else {
				// Bit 0x40 is set from the button's checked state before the press, inverted, and
				// updateButton then makes the button match the new mask.
				Config.hat = (Config.hat & 0x3f) | (!b.isChecked() ? 64 : 0x0);
				updateButton(b);
			}
			ui.playSound(ui.SOUND_BUTTON_CHECKED, 0.8f);
		}
	}
	
}
