/*
 * A value picker that shows the current value and its neighbor sliding and fading past each other,
 * driven by a fractional phase between -0.5 and 0.5. Horizontal drags step by the small increment
 * and vertical drags by the large one; crossing half a step in setPhase commits a new value and
 * re-formats both labels through the listener. After the finger lifts, execute runs a simple fling
 * simulation with friction and a spring back to phase 0, and taps, scrolls and arrow keys work by
 * adding speed to it. Hitting min or max resets the phase and starts a wiggle animation instead of
 * moving.
 */
package de.fenverio.ct.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ct.util.MatrixStack;

public class Spinner extends ViewGroup {
	private final Frame frame;
	private final TextView left, right, value1, value2, label;
	private final UI ui;
	private final OnSpinnerChangedListener listener;

	/**
	 * Last pointer coordinates, updated on each move so drag deltas are incremental.
	 */
	private float oX, oY;
	private boolean pressed, moved, focused;
	/**
	 * Axis of the current drag, decided by the first 8 units of movement; it also chooses which
	 * increment the fling uses.
	 */
	boolean vertical;

	/**
	 * phase is the fractional offset toward the next value; speed is its rate of change in phases
	 * per time unit used by execute.
	 */
	private float phase, speed;

	public interface OnSpinnerChangedListener {
		public void formatValue(Spinner s, TextView v, float value);
	}

	public Spinner(UI ui, OnSpinnerChangedListener listener) {
		this.ui = ui;

		// Defaults give a step of 1 within plus or minus 100000 until setIncrement, setMin and
		// setMax are called.
		increment_large = increment_small = 1.0f;
		min = -1.0e5f;
		max =  1.0e5f;
		value = 0.0f;
		enabled = true;
		this.listener = listener;

		frame = new Frame(6.5f);
		frame.setPosition(0, 0);
		frame.setBackgroundColor(0.5f, 0.7f, 0.8f);
		frame.setAlpha(0.5f);
		addView(frame);

		left = new TextView(ui, 17.0f);
		left.setColor(0.6f, 1.0f, 1.0f, 1.0f);
		left.setText("<");
		left.setShadow(true);
		left.setId(1);
		addView(left);
		right = new TextView(ui, 17.0f);
		right.setColor(0.6f, 1.0f, 1.0f, 1.0f);
		right.setText(">");
		right.setShadow(true);
		right.setId(2);
		addView(right);
		value1 = new TextView(ui, 19.0f);
		value1.setShadow(true);
		value1.setColor(0.4f, 1.0f, 0.4f, 1.0f);
		addView(value1);

		value2 = new TextView(ui, 18.0f);
		value2.setShadow(true);
		value2.setColor(0.4f, 1.0f, 0.4f, 1.0f);
		addView(value2);

		label = new TextView(ui, 13);
		label.setShadow(false);
		label.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		addView(label);

		phase = speed = 0.0f;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void setIncrement(float increment, float bigIncrement) {
		increment_small = increment;
		increment_large = bigIncrement;
	}

	public void setLabel(String text, float width) {
		label.setText(text);
		if (text != null) {
			// Centers value area, gap and label together: width 200, value width 60, label 40
			// gives label x 113.5 and valueX 76.5. Uses the current size, so call it after
			// setSize.
			label.setPosition((this.width + (width + label.width + labelSpace)) * 0.5f - label.width, (height - label.height) * 0.5f);
			valueX = label.x - labelSpace - width * 0.5f;
		} else {
			valueX = this.width * 0.5f;
		}
		updatePositions();
	}

	@Override
	public View setSize(float width, float height) {
		super.setSize(width, height);
		frame.setSize(width, height);
		left.setPosition(5.0f, (height - left.height) * 0.5f);
		right.setPosition(width - 5.0f - right.width, (height - right.height) * 0.5f);
		updatePositions();
		return this;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public void setValue(float v) {
		if (v < min)
			v = min;
		if (v > max)
			v = max;
		value = v;

		updateLabels(increment_small);
		updatePositions();
	}

	void updateLabels(float increment) {
		/* current item is value1 */
		listener.formatValue(this, value1, value);

		/* next item is value2 */
		float v2;

		// The second label shows the neighbor in the direction of the phase; at phase 0 that is
		// the lower neighbor.
		if (phase > 0.0f) {
			v2 = value + increment;
		} else {
			v2 = value - increment;
		}

		if (v2 < min)
			v2 = min;
		if (v2 > max)
			v2 = max;

		// At a bound the neighbor equals the value, so the second label is blanked instead of
		// repeating it.
		if (v2 != value)
			listener.formatValue(this, value2, v2);
		else
			value2.setText("");

		updatePositions();
	}

	/**
	 * Last two drag coordinates sampled by execute to estimate speed; for vertical drags they hold
	 * -y.
	 */
	float currentFlingOffset;
	float lastFlingOffset;

	void updatePositions() {
		/* this distance should be enough so that value1.height + dist = value2.height */
		float dist;
		float f;

		if (vertical) {
			dist = 28.0f;
			f = 2.0f;

			// At phase 0.25, the current value moves 28 * 0.0625 * 2 = 3.5 units while the
			// neighbor sits 28 * 0.25 - 28 = -21 units away.
			value1.setPosition(valueX - value1.width * 0.5f, dist * Math.signum(phase) * phase * phase * f + (height - value1.height) * 0.5f);
			value2.setPosition(valueX - value2.width * 0.5f, dist * phase + (-dist) * Math.signum(phase) + (height - value2.height) * 0.5f);
		} else {
			dist = -40.0f; /* < 0 */
			f = 2.0f;

			value1.setPosition(dist * Math.signum(phase) * phase * phase * f + valueX - value1.width * 0.5f, (height - value1.height) * 0.5f);
			value2.setPosition(dist * phase + (-dist) * Math.signum(phase)  + valueX - value2.width * 0.5f, (height - value2.height) * 0.5f);
		}
		// Cross-fade: at phase 0.5 both labels are at alpha 0.5, and at phase 0 the neighbor is
		// invisible.
		value1.setAlpha(1.0f - phase * phase * f);
		value2.setAlpha(phase * phase * f);
	}

	private float valueX;

	boolean setPhase(float phase, float increment) {
		float p = Math.signum(this.phase);

		/* bounce back at the values */
		if (((value >= max) && (phase > 0)) ||	/* we are beyond the last item and try to move forward */
			((value <= min) && (phase < 0))) {	/* we are before the first item and try to move backwards */

			this.phase = 0.0f;
			// Returning false tells execute to stop the fling; an already running animation is
			// left in place.
			if (this.getAnimation() == null)
				this.setAnimation(new WiggleAnimation(!vertical));
			updatePositions();
			return false;
		}

		// Large jumps commit several values: phase 1.7 adds the increment twice and leaves phase
		// -0.3, with each step clamped to max.
		if (phase > 0.5f) {
			/* if we move 1/2 a line, we skip a value */
			while (phase > 0.5f) {
				phase -= 1.0f;
				if (value <= max - increment) {
					value += increment;
				} else
					value = max;
			}
			this.phase = phase;
			updateLabels(increment);
		} else
		if (phase < -0.5f) {
			while (phase < -0.5f) {
				phase += 1.0f;
				if (value >= min + increment) {
					value -= increment;
				} else
					value = min;
			}

			this.phase = phase;
			updateLabels(increment);
		} else {
			this.phase = phase;
			// When the phase only changes sign, the neighbor label must switch sides, so both
			// labels are re-formatted.
			if (Math.signum(phase) != p)
				updateLabels(increment);
			else
				updatePositions();
		}
		return true;
	}

	@Override
	public void execute(float time) {
		super.execute(time);

		// Idle spinners skip the simulation entirely.
		if (pointerId == -1 && speed == 0.0f && phase == 0.0f)
			return;

		if (pointerId == -1 && (speed != 0.0f || phase != 0.0f)) {
			/* physical simulation, just force slightly towards the center */
			float increment = vertical ? increment_large : increment_small;

			// Advances the phase by speed times elapsed time, and stops at a bound.
			if (!setPhase(phase + speed * time, increment))
				speed = 0.0f;
			else {
				/* apply friction */
				speed *= Math.pow(0.2f, time);
				/* make sure speed drops to 0 eventually */
				if (Math.abs(speed) < 5.0f) {
					// if we look like settling, settle
					if (Math.abs(speed = phase * -7.0f) < 1.0f) {
						// Only reached once the spring speed -7 * phase is below 1, so phase under
						// 1/7 snaps to exactly 0; at phase 0.1 the speed would be -0.7.
						speed = 0.0f;
						setPhase(0.0f, increment);
					}
				}
			}
		} else {
			/* we are dragging, calculate current speed */
			speed *= 0.2f;
			// While dragging, speed is a smoothed rate of offset change, with the same sign
			// convention as the drag mapping in handleTouchEvent.
			speed -= (currentFlingOffset - lastFlingOffset) * 0.008f / time;

			// Clamped to 30 so a fast flick cannot skip too many values per frame.
			if (speed > 30.0f)
				speed = 30.0f;
			if (speed < -30.0f)
				speed = -30.0f;
			lastFlingOffset = currentFlingOffset;
		}
	}

	@Override
	public void render(MatrixStack stack, float alpha) {
		if (!enabled)
			alpha *= 0.65f;

		super.render(stack, alpha);
	}

	private float min, max;
	private float value;
	private float increment_large, increment_small;
	private boolean enabled;

	private static final float labelSpace = 7.0f;

	@Override
	public void onFocus(boolean gainFocus) {
		focused = gainFocus;
		pressed = false;

		if (focused) {
			frame.setAlpha(0.75f);
		} else
			frame.setAlpha(0.5f);
	}

	private int pointerId = -1;
	@Override
	public boolean handleTouchEvent(int action, int pointerId, float x, float y) {
		x -= getAbsoluteX();
		y -= getAbsoluteY();

		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			if (x < -5 || y < -5 || x > width + 5 || y > height + 5)
				break;
			if (this.pointerId != -1)
				break;

			// Both fling offsets start at the touch x so the first speed sample is zero.
			oX = lastFlingOffset = currentFlingOffset = x;
			oY = y;
			moved = false;
			frame.setAlpha(0.95f);

			// Touching a spinner that is still flinging fast counts as moved, so releasing it does
			// not add a tap nudge and the previous axis is kept.
			if (Math.abs(speed) > 7.0f) {
				moved = true;
			} else
				vertical = false;
			this.pointerId = pointerId;
			ui.playSound(ui.SOUND_BUTTON_CLICK, 0.25f);
			return true;

		case MotionEvent.ACTION_MOVE: {
			if (this.pointerId == -1)
				break;

			if (!enabled)
				return true;
			if (this.pointerId != pointerId)
				break;

			if (!moved) {
				// Horizontal movement wins when both exceed 8 units, because x is checked first.
				if (Math.abs(oX - x) > 8.0f) {
					moved = true;
					vertical = false;
				} else
				if (Math.abs(oY - y) > 8.0f) {
					moved = true;
					vertical = true;
					currentFlingOffset = lastFlingOffset = -y;
				}

				if (!moved)
					return true;
			}

			if (vertical) {
				// Dragging right or up lowers the phase, so the spinner moves toward lower values;
				// 0.013 phase per unit means about 77 units per step.
				setPhase(phase - (oY - y) * 0.013f, increment_large);

				oY = y;
				currentFlingOffset = -y;
			} else {
				setPhase(phase + (oX - x) * 0.013f, increment_small);

				oX = x;
				currentFlingOffset = x;
			}

			return true;
		}
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: {
			if (this.pointerId != pointerId)
				break;
			this.pointerId = -1;
			frame.setAlpha(0.5f);

			if (!enabled)
				return true;

			// A tap with no drag nudges the fling: the left half toward lower values, the right
			// half toward higher ones.
			if (!moved) {
				if (oX < width * 0.5f) {
					speed -= 6.2f;
				} else
					speed += 6.2f;
			}
			updateLabels(vertical ? increment_large : increment_small);

			return true;
		}

		case MotionEvent.ACTION_SCROLL:
			if (x < 0 || y < 0 || x > width || y > height)
				break;
			if (!enabled)
				return true;

			// The sign of pointerId gives the scroll direction; scrolling against a spin faster
			// than 5 stops it instead of adding speed.
			if (pointerId > 0) {
				if (speed < 5.0f) {
					speed -= 6.0f;
				} else
					speed = 0.0f;
			} else {
				if (speed > -5.0f) {
					speed += 6.0f;
				} else
					speed = 0.0f;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!focused)
			return false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			// Enter or select toggles an adjust mode, shown by the frame alpha; arrow keys only
			// act while it is on.
			pressed = !pressed;
			if (pressed)
				frame.setAlpha(0.95f);
			else
				frame.setAlpha(0.75f);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!pressed)
				break;
			// Arrow keys add speed like a tap, and stop a spin already running the other way
			// faster than 5.
			if (speed < 5) {
				speed -= 6.0f;
			} else
				speed = 0.0f;
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!pressed)
				break;
			if (speed > -5) {
				speed += 6.0f;
			} else
				speed = 0.0f;
			return true;
		}
		return false;
	}

	@Override
	public boolean canFocus() {
		return true;
	}

	@Override
	public <T extends View> T findViewById(int id) {
		// Returns null for every id, so lookups through this spinner never reach its children,
		// including the arrows with ids 1 and 2.
		return null;
	}
}
