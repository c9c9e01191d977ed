/*
 * Shows a value as white "N %" text beside a red-tinted icon. When the value drops from above 15
 * to 15 or below, the text turns orange-red and blinks. Negative values show "---".
 */
package de.fenverio.ct.game.hud;

import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.animation.Animation;
import de.fenverio.ct.ui.animation.TextScaleAnimation;
import de.fenverio.ct.ui.interpolator.PowInterpolator;

import java.util.Locale;

public class HealthMeter extends ViewGroup {
	TextView text;
	ImageView image;

	public HealthMeter(UI ui) {
		super();
		text = new TextView(ui, 18.0f);
		text.setColor(1, 1, 1, 1);
		text.setShadow(true);

		image = new ImageView(36, 36, 2);
		image.setUV(0.127f, 0.250f, 0.123f, 0.120f);
		image.setColor(1, 0, 0, 1);
		image.setPosition(0, 0);
		setHeight(image.height);

		// old starts at -2 so that the setValue(-1) call differs from it and really runs, showing
		// "---".
		old = -2;
		setValue(-1);

		text.setPosition(37, (height - text.height) * 0.5f);

		blinkAnimation = new TextScaleAnimation(2.0f, 1.0f, 0.4f, 0.5f);
		blinkAnimation.setDuration(0.65f);
		blinkAnimation.setInterpolator(new PowInterpolator(0.35f));
		blinkAnimation.setRepeat(true);

		addView(text);
		addView(image);
	}

	public final void setValue(float value) {
		// The float is truncated toward zero, so 15.9 counts as 15 and is already in the blinking
		// range.
		setValue((int)value);
	}

	Animation blinkAnimation;

	int old;

	public final void setValue(int value) {
		if (value == old)
			return;

		// Rising above 15, or going negative, stops the blink and restores white.
		if ((old <= 15 && value > 15) || value < 0) {
			text.clearAnimation();
			text.setColor(1, 1, 1, 1);
		}

		// Only a crossing from above 15 starts the blink. Going from -1 straight to 10 leaves the
		// text white.
		if (old > 15 && value <= 15) {
			text.setAnimation(blinkAnimation);
			text.setColor(1, 0.3f, 0.15f, 1);
		}

		old = value;

		if (value < 0)
			setValue("---");
		else
			setValue(String.format(Locale.getDefault(), "%d %%", value));
	}

	protected void setValue(String string) {
		text.setText(string);
	}
}
