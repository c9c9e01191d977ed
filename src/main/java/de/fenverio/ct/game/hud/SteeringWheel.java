/*
 * On-screen steering wheel for the current vehicle, in a bottom corner with part of it below the
 * screen edge. Horizontal drags steer it within ±85 degrees. After release or a key change,
 * execute eases the drawn angle toward targetAngle and passes each step to vehicle.setSteering. A
 * second tap within 0.4 of a tap without movement honks, and so does holding still for 0.4. Both
 * honk paths cast the vehicle to Harvester.
 */
package de.fenverio.ct.game.hud;

import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.Vehicle;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.util.MatrixStack;

public class SteeringWheel extends ImageView {
	private Vehicle vehicle;

	private int pointerId = -1;
	private float lastTouchX, lastTouchY;
	private boolean honking = false;
	private float honkTimer = 0.0f;
	/**
	 * moved starts true, so the very first touch can never count as the second tap of a double
	 * tap.
	 */
	private boolean moved = true;
	/**
	 * locked stays true while a drag holds the wheel or execute is still turning it back.
	 */
	private boolean locked = false;

	/*
	 * target angle is in degree. positive values = steer right negative values
	 * = steer left
	 */
	public float targetAngle;
	/* current angle is used for the animation of smooth hand re-positioning */
	private float angle;

	public SteeringWheel() {
		super(UI.width * 0.4f, UI.width * 0.4f, 2);
		setUV(0.5f, 0.0f, 0.5f, 0.5f);
		targetAngle = 0.0f;
		angle = 0.0f;

		resetTouch();
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
		pointerId = -1;
		targetAngle = 0.0f;
		angle = 0.0f;
	}

	/* limit the steering to +-85 degree */
	public void setTargetAngle(float new_angle) {
		// The clamp is applied to both angles at once, so the wheel jumps to the new angle without
		// easing.
		if (new_angle < -85.0f)
			new_angle = -85.0f;
		if (new_angle > 85.0f)
			new_angle = 85.0f;
		angle = new_angle;

		targetAngle = angle;
		if (vehicle != null)
			vehicle.setSteering(angle);
	}

	@Override
	public void resetTouch() {
		pointerId = -1;
		locked = false;

		// Only 60% of the wheel's height is on screen; the rest lies below the bottom edge.
		if (Config.rhsLayout)
			setPosition(UI.width - width, UI.height - height * 0.6f);
		else
			setPosition(0, UI.height - height * 0.6f);

		if (honking) {
			honking = false;
			if (vehicle != null)
				((Harvester)vehicle).stopHonk();
		}
	}

	public boolean isLocked() {
		if (pointerId != -1)
			return true;
		if (locked)
			return true;
		return false;
	}

	@Override
	public boolean handleTouchEvent(int action, int pointerId, float x, float y) {
		switch (action) {
		default:
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			if (this.pointerId != -1)
				return false;
			// The grab area reaches 100 units to each side and 60 units above the wheel.
			if (x < this.x - 100)
				return false;
			if (y < this.y - 60)
				return false;
			if (x > this.x + width + 100)
				return false;
			if (y > this.y + height)
				return false;

			this.pointerId = pointerId;
			lastTouchX = x;
			lastTouchY = y;

			// If the previous touch did not move and the 0.4 timer is still running, this is a
			// double tap and the honk starts at once. Otherwise the timer restarts.
			if (!moved && honkTimer > 0) {
				honking = true;
				((Harvester) vehicle).startHonk();
				honkTimer = 0;
			} else
				honkTimer = 0.4f;

			moved = false;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			if (this.pointerId == pointerId) {
				this.pointerId = -1;

				// wheel returns to the center
				targetAngle = 0.0f;

				// Stays locked only while execute still has to turn the wheel back.
				locked = angle != targetAngle;

				if (honking) {
					honking = false;
					if (vehicle != null)
						((Harvester) vehicle).stopHonk();
				}
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE:
			if (this.pointerId == -1)
				return false;
			if (this.pointerId != pointerId)
				return false;

			// Until the finger moves 6 units the wheel stays still. This also keeps a held touch
			// eligible for the hold honk.
			if (!moved) {
				if (Math.abs(x - lastTouchX) < 6)
					return true;
			}
			moved = true;

			// Steering is 0.6 degrees per unit of horizontal drag, so 50 units to the right adds
			// 30 degrees.
			angle += (x - lastTouchX) * 0.6f;
			if (angle > 85.0f)
				angle = 85.0f;
			if (angle < -85.0f)
				angle = -85.0f;

			targetAngle = angle;
			locked = true;

			vehicle.setSteering(targetAngle);

			lastTouchX = x;

			return true;
		}
	}

	@Override
	public void render(MatrixStack stack, float alpha) {
		/* rotate around center pivot */
		stack.translate(width * 0.5f, height * 0.5f, 0).rotate(angle, 0, 0, 1).translate(-width * 0.5f, -height * 0.5f, 0);

		super.render(stack, alpha);
	}

	@Override
	public void execute(float delta) {
		if (vehicle == null)
			return;
		if (!getVisible())
			return;
		if (honkTimer > 0) {
			honkTimer -= delta;
			// The hold honk fires only on the frame the timer crosses zero, and only if the same
			// touch is still down and unmoved.
			if (honkTimer < -0.0f) {
				if (pointerId != -1 && !moved && !honking) {
					honking = true;
					((Harvester) vehicle).startHonk();
				}
			}
		}

		if (targetAngle == angle)
			return;

		/* hand moving to the right */
		if (angle < targetAngle) {
			// The turn speed grows with the remaining gap: 110 + 4·gap per unit of delta. A
			// 60-degree gap gives 350, or 5.6 degrees for a delta of 0.016.
			angle += delta * (110 + Math.abs(targetAngle - angle) * 4);
			if (angle > targetAngle) {
				angle = targetAngle;
				locked = false;
			}
		}

		/* hand moving to the left */
		if (angle > targetAngle) {
			angle -= delta * (110 + Math.abs(targetAngle - angle) * 4);
			if (angle < targetAngle) {
				angle = targetAngle;
				locked = false;
			}
		}

		vehicle.setSteering(angle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (vehicle == null)
			return false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Keys set only the target, and execute eases the wheel toward it.
			targetAngle = -85.0f;
			return true;
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			targetAngle = 85.0f;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (vehicle == null)
			return false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Release recentres only while the target is still near this key's full lock.
			// Releasing A while D has set +85 therefore leaves the right turn in place.
			if (targetAngle < -70)
				targetAngle = 0.0f;
			return true;
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (targetAngle > 70)
				targetAngle = 0.0f;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
