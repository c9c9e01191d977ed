/*
 * A horizontal slider control that keeps a handle position in the range 0 to 1 and maps it to a
 * caller's value through a pluggable Interpolator. Touch, scroll and key input all funnel into
 * setFloatPosition, which clamps, optionally snaps to steps, and lets an OnSliderChangedListener
 * replace the value before it is stored. The pressed and focused flags drive both the colors in
 * render and the texture offsets chosen in updateVertexBuffers, so every flag change is followed
 * by a vertex buffer rebuild. A single pointer is captured per drag and released on up.
 */
package de.fenverio.ct.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.ui.primitives.Background;
import de.fenverio.ct.util.MatrixStack;
import de.fenverio.ctdemo.R;

public class Slider extends View {
	private UI ui;
	private Background background, handle;
	private float handleSize;

	// slider position between 0 and 1
	private float position;
	private boolean pressed, focused;
	/**
	 * Number of intervals between snap points, one less than the count given to setSteps; zero or
	 * less leaves the slider continuous.
	 */
	private int steps;

	public interface Interpolator {
		public float sliderToValue(float slider);
		public float valueToSlider(float value);
	}

	/**
	 * Example with min 0, max 100, exp 2: slider 0.5 gives 0 + 100 * 0.25 = 25, and
	 * valueToSlider(25) gives sqrt(0.25) = 0.5 again.
	 */
	public static class PowInterpolator implements Interpolator {
		// value shall be within min and max
		float min;
		float max;

		// current value = min + (max - min) * pow(position, exp)

		float exp;

		public PowInterpolator(float min, float max, float exp) {
			this.min = min;
			this.max = max;
			this.exp = exp;
		}

		@Override
		public float sliderToValue(float slider) {
			return min + (max - min) * (float)Math.pow(slider, exp);
		}

		@Override
		public float valueToSlider(float value) {
			return (float)Math.pow((value - min) / (max - min), 1.0f / exp);
		}
	}

	private Interpolator interpolator;

	public interface OnSliderChangedListener {
		public void onSlideFinished(Slider slider, float slider_position, float value);
		/**
		 * The returned value is the one the slider adopts, converted back to a position, so a
		 * listener can snap or override the dragged value.
		 */
		public float onSliderChanged(Slider slider, float slider_position, float value);
	}

	private OnSliderChangedListener listener;

	private final float backgroundColor_default[];
	private final float backgroundColor_pressed[];
	private final float handleColor_enabled[];
	private final float handleColor_disabled[];
	private static final float backgroundHeight = 6.5f;
	/**
	 * Texture coordinates in 1/1024 units, passed unchanged to both the track and the handle
	 * primitives.
	 */
	private final float u[] = {
		0.0f        , 64.0f/1024.0f, 64.0f/1024.0f, 128.0f/1024.0f
	};

	private final float v[] = {
		128.0f/1024.0f, 192.0f/1024.0f, 192.0f/1024.0f, 256.0f/1024.0f
	};

	private boolean enabled;

	/**
	 * Id of the pointer currently dragging the handle, or -1 when no pointer is captured.
	 */
	private int pointerId = -1;
	/**
	 * Offset between the touch point and the handle position, kept for the whole drag so a grabbed
	 * handle does not jump under the finger.
	 */
	private float poffset;

	public Slider(UI ui) {
		this.ui = ui;

		background = new Background(3.0f, 1);
		handle = new Background(11.5f, 1);
		position = 0.0f;
		interpolator = new PowInterpolator(0.0f, 1.0f, 1.0f);

		steps = 0;
		enabled = true;

		backgroundColor_default = ui.getColor(R.color.slider_background_default);
		backgroundColor_pressed = ui.getColor(R.color.slider_background_pressed);
		handleColor_enabled = ui.getColor(R.color.slider_handle_enabled);
		handleColor_disabled = ui.getColor(R.color.slider_handle_disabled);
	}

	public void setInterpolator(Interpolator i) {
		this.interpolator = i;
	}

	public void setOnSliderChangedListener(OnSliderChangedListener l) {
		this.listener = l;
	}

	@Override
	public void render(MatrixStack matrixStack, float alpha) {
		float _alpha;
		float[] backgroundColor;

		// Disabled sliders are drawn at 60% alpha, and a track that is not pressed is dimmed by a
		// further 0.8.
		_alpha = enabled ? alpha : alpha * 0.6f;
		if (!pressed)
			_alpha *= 0.8f;
		backgroundColor = (pressed || focused) ? backgroundColor_pressed : backgroundColor_default;
		// The track is inset by half a handle on the left and centered vertically, so the handle
		// center covers it end to end.
		matrixStack.push().translate(handleSize* 0.5f, (height - backgroundHeight) * 0.5f, 0.0f).activate();
		background.render(backgroundColor, _alpha);

		// Shifts the handle along the usable travel, width minus handle size, by the current 0 to
		// 1 position.
		matrixStack.fromPrevious().translate((width - handleSize) * position, 0.0f, 0.0f).activate();
		handle.render(enabled ? handleColor_enabled : handleColor_disabled, enabled ? alpha : alpha * 0.65f);

		matrixStack.pop();
	}

	@Override
	public View setSize(float width, float height) {
		super.setSize(width, height);
		// The handle is a square whose side equals the slider height, so the travel length depends
		// on both dimensions.
		handleSize = height;
		updateVertexBuffers();
		return this;
	}

	public void setSteps(int steps) {
		this.steps = steps - 1;
	}

	/**
	 * The last argument is an offset of 0 or 1/8 chosen from pressed/focused state, so this must
	 * run after those flags change.
	 */
	private void updateVertexBuffers() {
		background.updateVertexBuffer(width - handleSize, backgroundHeight,
				u, v, (pressed || focused) ? 0 : 1.0f / 8.0f);

		handle.updateVertexBuffer(handleSize, handleSize,
				u, v, pressed ? 1.0f / 8.0f: 0);
	}

	public void setPosition(float value) {
		setFloatPosition(interpolator.valueToSlider(value));
	}

	private void setFloatPosition(float position) {
		if (position < 0.0f)
			position = 0.0f;
		if (position > 1.0f)
			position = 1.0f;

		// Rounds to the nearest step: with setSteps(5), steps is 4 and 0.6 becomes floor(2.9) / 4
		// = 0.5.
		if (steps > 0)
			position = (float)Math.floor(position * steps + 0.5f) / steps;

		// The listener value goes back through valueToSlider without a second clamp or snap.
		if (listener != null)
			this.position = interpolator.valueToSlider(listener.onSliderChanged(this, position, interpolator.sliderToValue(position)));
		else
			this.position = position;
	}

	@Override
	public void onFocus(boolean gainFocus) {
		focused = gainFocus;
		pressed = false;

		updateVertexBuffers();
	}

	@Override
	public boolean handleTouchEvent(int action, int pointerId, float x, float y) {
		x -= getAbsoluteX();
		y -= getAbsoluteY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			// Touches up to 5 units outside the bounds still count as hits.
			if (x < -5 || y < -5 || x > width + 5 || y > height + 5)
				break;
			// A second pointer is ignored while one already drags.
			if (this.pointerId != -1)
				break;

			// Maps the touch x to 0..1 over the handle center's travel; with width 200 and handle
			// 20, x 110 gives (110 - 10) / 180 = 0.56.
			float t = (x - handleSize * 0.5f) / (width - handleSize);

			// A touch more than 20 units away from the handle jumps it to the finger; a nearer one
			// grabs it and keeps the current position.
			if ((x < (width - handleSize) * position - 20.0f) || (x > (width - handleSize) * position + handleSize + 20.0f))
				poffset = 0.0f;
			else
				poffset = position - t;

			setFloatPosition(t + poffset);

			this.pressed = true;
			this.pointerId = pointerId;
			updateVertexBuffers();
			ui.playSound(ui.SOUND_BUTTON_CLICK, 0.25f);
			return true;
		}

		case MotionEvent.ACTION_MOVE:
			if (this.pointerId == -1)
				break;
			if (this.pointerId != pointerId)
				break;

			setFloatPosition((x - handleSize * 0.5f) / (width - handleSize) + poffset);
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (this.pointerId != pointerId)
				break;
			// The capture is released before the pressed check so a stale pointer cannot block
			// later touches.
			this.pointerId = -1;
			if (!pressed)
				break;
			if (listener != null)
				listener.onSlideFinished(this, position, interpolator.sliderToValue(position));
			pressed = false;
			updateVertexBuffers();
			return true;

		case MotionEvent.ACTION_SCROLL: {
			if (x < 0 || y < 0 || x > width || y > height)
				break;

			// One scroll or key step is a whole snap interval, or 1/14 of the range when
			// continuous.
			float d = 1.0f / (steps > 0 ? steps : 14.0f);

			// for scroll events, the sign of pointerId gives the direction
			setFloatPosition(pointerId < 0 ? position + d : position - d);
			return true;
		}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!focused)
			return false;

		float d = 1.0f / (steps > 0 ? steps : 14.0f);

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			// Enter or select toggles an adjust mode; the arrow keys move the handle only while it
			// is on.
			pressed = !pressed;
			updateVertexBuffers();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!pressed)
				break;
			setFloatPosition(position - d);

			// Each key step reports a finished slide immediately, since keys have no release
			// phase.
			if (listener != null)
				listener.onSlideFinished(this, position, interpolator.sliderToValue(position));
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!pressed)
				break;
			setFloatPosition(position + d);
			if (listener != null)
				listener.onSlideFinished(this, position, interpolator.sliderToValue(position));
			return true;
		}
		return false;
	}

	/**
	 * returns value of slider between min and max
	 */
	public float getValue() {
		return interpolator.sliderToValue(position);
	}

	public float getPosition() {
		return position;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	@Override
	public boolean canFocus() {
		return true;
	}
}
