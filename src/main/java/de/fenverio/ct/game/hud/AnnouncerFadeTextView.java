/*
 * Shows a horizontally centred message that bobs vertically, holds at 0.9 alpha and then fades,
 * and finally removes itself from its parent. Each setText re-centres it and restarts the
 * animation, so the same view can be reused for a new announcement.
 */
package de.fenverio.ct.game.hud;

import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;

public class AnnouncerFadeTextView extends TextView {

	public AnnouncerFadeTextView(UI ui, String text, float size) {
		super(ui, size);
		this.ui = ui;

		setText(text);

		position = 0.15f;

		setColor(0.9f, 0.2f, 0, 0.9f);
		setShadow(true);
	}

	float anim;
	float position;
	UI ui;
	float starty;

	public void setPosition(float position) {
		this.position = position;
		// The vertical placement is a fraction of the free height, so 0.15 puts the top edge at
		// 15% of (UI.height - height).
		setPosition((UI.width - width) * 0.5f, (UI.height - height) * position);
		starty = y;
	}

	public AnnouncerFadeTextView(UI ui) {
		this(ui, "", 16.0f);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		setPosition((UI.width - width) * 0.5f, (UI.height - height) * position);
		starty = y;
		anim = 0;
	}

	@Override
	public void execute(float delta) {
		super.execute(delta);

		anim += delta;
		// The two 1.3 factors cancel, so this is sin(anim·π): the text moves away from starty and
		// is back there at anim = 1. At anim = 0.5 the offset is (0.8 / 1.3) · 30 ≈ 18.5.
		float zoom = (float) Math.sin(anim / 1.3f * Math.PI * 1.3f);
		y = starty + zoom * ((0.3f + anim) / 1.3f) * 30f;

		// Alpha falls linearly from 0.9 at 0.65 to 0 at 1.3. At 0.975 it is 0.45.
		if (anim > 0.65f)
			setAlpha(0.9f - (anim-0.65f) / 0.65f * 0.9f);
		else
			setAlpha(0.9f);

		if (anim > 1.3f)
			parent.removeView(this);
	}
}
