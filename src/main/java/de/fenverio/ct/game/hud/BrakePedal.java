/*
 * Brake pedal for the player's harvester, placed in a bottom corner (the left one when rhsLayout
 * is set). Pressing it makes the harvester's acceleration negative, and releasing it makes the
 * acceleration positive again. A single pointer owns the pedal from down to up.
 */
package de.fenverio.ct.game.hud;

import android.view.MotionEvent;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.util.MatrixStack;

public class BrakePedal extends ImageView {
	private Farmer player;
	private boolean down;

	public BrakePedal(UI ui, Farmer farmer) {
		super(65, 115, 0.75f, 0.5f, 0.25f, 0.5f, 2);
		this.player = farmer;

		this.pointerId = -1;

		setDown(false);
		resetTouch();
	}

	@Override
	public void resetTouch() {
		super.resetTouch();
		pointerId = -1;

		if (Config.rhsLayout)
			setPosition(15, UI.height - height - 15);
		else
			setPosition(UI.width - 15 - width, UI.height - height - 15);
		setDown(false);
	}

	/**
	 * player.vehicle is cast, so it must be a Harvester or null. When the vehicle is null, only
	 * the look of the pedal changes.
	 */
	void setDown(boolean down) {
		this.down = down;

		Harvester harvester = (Harvester) player.vehicle;

		if (down) {
			setAlpha(1);
			// While pressed, the pedal sits 3 units lower than its resting position (12 from the
			// bottom instead of 15).
			setPosition(x, UI.height - height - 12);
			if (harvester != null)
				harvester.setAcceleration(-player.game.config.harvesterAcceleration);
		} else {
			setAlpha(0.6f);
			setPosition(x, UI.height - height - 15);
			if (harvester != null)
				harvester.setAcceleration(player.game.config.harvesterAcceleration);
		}
	}

	private int pointerId = -1;

	@Override
	public boolean handleTouchEvent(int action, int pointerId, float x, float y) {
		if (!getVisible()) return false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger cannot take over while one already holds the pedal.
			if (this.pointerId != -1) return false;

			// The press area reaches 35 units beyond each side and everything below 10 units above
			// the pedal. It has no lower limit.
			if (x > this.x + width + 35 || x < this.x - 35 || y < this.y - 10)
				return false;

			this.pointerId = pointerId;
			setDown(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (this.pointerId == -1) return false;
			if (this.pointerId != pointerId) return false;

			boolean isDown = true;

			// During a drag the side margin shrinks to 20, so sliding off releases the brake
			// without giving up the pointer. Sliding back presses it again. setDown runs only when
			// the state changes.
			if (x > this.x + width + 20 || x < this.x - 20 || y < this.y - 10)
				isDown = false;

			if (down != isDown)
				setDown(isDown);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Only the owning pointer releases the pedal. Other up events fall through and return
			// false.
			if (pointerId == this.pointerId) {
				this.pointerId = -1;
				setDown(false);
				return true;
			}
		}
		return false;
	}

	@Override
	public void render(MatrixStack stack, float alpha) {
		// When pressed, the pedal is drawn tilted by -3 degrees.
		if (down)
			stack.rotate(-3.0f, 0, 0, 1);

		super.render(stack, alpha);
	}
}
