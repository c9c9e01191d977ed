/*
 * Virtual joystick for the lower screen corner: the left half when rhsLayout is set, the right
 * half otherwise. A touch sets the origin where the finger lands. Drags report a distance from 0
 * to 1 and an angle in radians to the Listener. A tap without movement fires shootDown and then
 * shootUp. With Config.lockDPad, a release snaps the direction to one of eight and keeps reporting
 * it instead of stopping.
 */
package de.fenverio.ct.game.hud;

import android.view.MotionEvent;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.util.MatrixStack;

public class DPad extends ImageView {
	public interface Listener {
		void onDPadMoved(float distance, float angle);
		void shootDown();
		void shootUp();
	}

	private int pointerId = -1;

	/**
	 * original* is the centre of the outer ring (the origin), and current* is the centre of the
	 * inner knob.
	 */
	private float originalX, originalY;
	private float currentX, currentY;
	/**
	 * currentDistance is the drag length divided by 65, capped at 1. currentAngle comes from
	 * atan2.
	 */
	private float currentDistance, currentAngle;

	private boolean touchMode;
	/**
	 * moved becomes true once the pointer strays more than 6 units from the origin on either axis.
	 */
	private boolean moved = false;

	private final Listener listener;

	public DPad(Listener listener) {
		super(80, 80, 0, 0.75f, 0.25f, 0.25f, 2);
		this.listener = listener;

		resetPosition();
		setTouchMode(true);
	}

	public boolean isTouched() {
		if (pointerId == -1)
			return false;
		return true;
	}

	public void setTouchMode(boolean set) {
		touchMode = set;
	}

	public void resetPosition() {
		if (Config.rhsLayout)
			originalX = 25.0f + width * 0.5f;
		else
			originalX = UI.width - 25.0f - width * 0.5f;

		currentX = originalX;
		currentY = originalY = UI.height - height * 0.5f - 25f;
		currentDistance = 0.0f;
		currentAngle = 0.0f;
	}

	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			resetPosition();
			pointerId = -1;
		}
		super.setVisible(visible);
	}

	@Override
	public void render(MatrixStack stack, float alpha) {
		/* outer circle */
		float deg = currentAngle / (float) Math.PI * 180.0f;

		// The outer ring is drawn only while touched or in lock mode. In lock mode it stays hidden
		// until a drag has happened.
		if (pointerId != -1 || Config.lockDPad) {
			setPosition(originalX - width * 0.5f, originalY - height * 0.5f);
			stack.identity().translate(x + width * 0.5f, y + height * 0.5f, 0).rotate(deg, 0, 0, 1).translate(-width * 0.5f, -height * 0.5f, 0);
			setColor(0.15f, 0.15f, 0.15f, 0.45f);
			if (!moved && Config.lockDPad)
				;/* don't render outer part when not moved in dpad-lock mode */
			else
				super.render(stack, 1);
		}

		/* rotate inner circle */
		setPosition(currentX - width * 0.5f, currentY - height * 0.5f);
		stack.identity().translate(x + width * 0.5f, y + height * 0.5f, 0).rotate(deg, 0, 0, 1).translate(-width * 0.5f, -height * 0.5f, 0);
		// The knob is drawn dimmer while it reports no deflection.
		setColor(1, 1, 1, currentDistance == 0f ? 0.6f : 1f);
		super.render(stack, 1);
	}

	@Override
	public void resetTouch() {
		/* reset the D-Pad to stationary */
		pointerId = -1;
		// In lock mode the listener gets no stop call here, even though the local state is reset.
		if (!Config.lockDPad)
			listener.onDPadMoved(0.0f, 0.0f);
		resetPosition();
		super.resetTouch();
	}

	private void snap() {
		// A distance below 0.15 is a dead zone that clears the direction entirely.
		if (Math.abs(currentDistance) < 0.15f) {
			currentDistance = 0;
			currentAngle = 0;
		} else {
			/* snap the angle to a multiple of 45 degree */
			currentAngle = (float) Math.floor(currentAngle / Math.PI / 2 * 8 + 0.5) / 8.0f * (float) Math.PI * 2;
			currentX = originalX + currentDistance * 65 * (float) Math.cos(currentAngle);
			currentY = originalY + currentDistance * 65 * (float) Math.sin(currentAngle);
		}
	}

	@Override
	public boolean handleTouchEvent(int action, int pointerId, float mx, float my) {
		switch (action) {
		default:
			return false;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (this.pointerId != -1)
				return false;

			/* touch in lower left or right corner ? */
			if (my < UI.height - UI.width * 0.5f)
				return false;
			if (Config.rhsLayout && mx > UI.width * 0.5f)
				return false;
			if (!Config.rhsLayout && mx < UI.width * 0.5f)
				return false;

			// In lock mode, or when touchMode is false, a touch must land within 0.7 widths of the
			// knob on both axes.
			if (Config.lockDPad || !touchMode) {
				if (mx < currentX - width * 0.7f || mx > currentX + width * 0.7f)
					return false;
				if (my < currentY - height * 0.7f || my > currentY + height * 0.7f)
					return false;
			}

			// The pad floats: the ring is centred on the finger's first contact.
			originalX = mx;
			originalY = my;

			setTouchMode(true);

			this.pointerId = pointerId;
			moved = false;

			return true;
		}
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: {
			if (pointerId == this.pointerId) {
				this.pointerId = -1;

				if (Config.lockDPad) {
					snap();
					// The direction is kept only when the pad was actually dragged and did not
					// snap to zero.
					if (currentDistance == 0.0f || !moved)
						resetPosition();

					listener.onDPadMoved(currentDistance, currentAngle);
				} else {
					listener.onDPadMoved(0, 0);
					resetPosition();
				}

				// A touch that never moved past 6 units counts as a tap.
				if (!moved) {
					listener.shootDown();
					listener.shootUp();
				}
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (this.pointerId == -1) return false;
			if (this.pointerId != pointerId) return false;

			// Clamping keeps the finger position inside its own half and the bottom band, so
			// dragging outward saturates instead of escaping.
			if (Config.rhsLayout && mx > UI.width * 0.5f)
				mx = UI.width * 0.5f;
			if (!Config.rhsLayout && mx < UI.width * 0.5f)
				mx = UI.width * 0.5f;

			if (my < UI.height - UI.width * 0.5f) my = UI.height - UI.width * 0.5f;

			if (Math.abs(mx - originalX) > 6 || Math.abs(my - originalY) > 6)
				moved = true;

			// Movement within 6 units is ignored and not consumed.
			if (!moved)
				return false;

			currentX = mx;
			currentY = my;

			float dx = mx - originalX;
			float dy = my - originalY;

			// After clamping, the finger can sit exactly on the origin, which reports zero.
			if (dx == 0.0f && dy == 0.0f) {
				listener.onDPadMoved(0.0f, 0.0f);
				return true;
			}

			currentAngle = (float) Math.atan2(dy, dx);

			float len = (float) Math.sqrt(dx * dx + dy * dy);

			// Beyond the 65-unit radius the knob is eased toward the rim: 20% finger, 80% rim. For
			// example, 100 units to the right gives original + 0.2·100 + 0.8·65 = original + 72,
			// and the distance is 1.
			if (len > 65) {
				currentX = 0.2f * currentX + 0.8f * (originalX + (float) Math.cos(currentAngle) * 65);
				currentY = 0.2f * currentY + 0.8f * (originalY + (float) Math.sin(currentAngle) * 65);
				len = 65;
			}

			currentDistance = len / 65.0f;
			listener.onDPadMoved(currentDistance, currentAngle);
			return true;
		}
		}
	}
}
