/*
 * A pressable widget: a textured background, a centred label with a shadow and an optional image,
 * drawn in that order by render. Touch and Enter/Select keys drive a pressed state. Each change of
 * pressed, focused, enabled or size rebuilds the background vertex buffer, whose texture row
 * depends on that state, and lays out the label and image again. A press completes, calling the
 * listener, only when the pointer that went down is lifted while the button is still pressed, or
 * when Enter/Select is released on a focused, pressed button. Touch points are converted into the
 * parent's frame before they are hit-tested against x, y, width and height.
 */
package de.fenverio.ct.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.ui.primitives.Background;
import de.fenverio.ct.ui.primitives.TextObject;
import de.fenverio.ct.util.MatrixStack;

public class Button extends de.fenverio.ct.ui.ViewGroup {
	public interface OnButtonPressedListener {
		public void onButtonPressed(Button button);
	}
	protected TextView textView;

	protected UI ui;
	protected OnButtonPressedListener onButtonPressedListener;
	protected Background background;

	protected boolean pressed;
	protected boolean focused;
	/**
	 * RGB tint passed to the background on render; the setColor overloads never change the alpha
	 * slot.
	 */
	protected final float[] color = new float[] { 1, 1, 1, 1};

	/**
	 * Id of the pointer that owns the current press, or -1 when none does, so only one finger at a
	 * time can drive the button.
	 */
	private int pointerId = -1;

	/**
	 * Texture coordinates for the background; getTextureOffset shifts them by 1/8 per state row.
	 */
	protected static final float[] textureU = new float[] { 0f, 1f/16f, 1f/16f, 2f/16f };
	protected static final float[] textureV = new float[] { 2f/16f, 3f/16f, 3f/16f, 4f/16f };

	protected ImageView imageView;

	protected void onDown() {
		ui.playSound(ui.SOUND_BUTTON_CLICK, 0.25f);
	}

	@Override
	public void resetTouch() {
		pointerId = -1;
    	pressed = false;

		updateBackgroundVertexBuffer();
		updateTextPosition();

		super.resetTouch();
	}

	@Override
	public boolean handleTouchEvent(int action, int pointerId, float xx, float yy) {
		// this.x and this.y are relative to the parent, so the absolute touch point is moved into
		// the same frame first.
		float x = xx - parent.getAbsoluteX();
		float y = yy - parent.getAbsoluteY();

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (pointerId != this.pointerId)
				return false;

			this.pointerId = -1;
			
			// A pointer that slid off the button (pressed cleared by ACTION_MOVE) ends tracking
			// here without a click.
			if (!pressed)
				return false;

			pressed = false;

			// On touch release the listener runs before onUp; the key path below uses the opposite
			// order.
			onButtonPressed();
			onUp();
			updateBackgroundVertexBuffer();
			updateTextPosition();

			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			// Hit test with 5 units of slack on each side, e.g. x = 0 and width = 100 accept
			// touches from -5 to 105.
			if (x < this.x - 5) return false;
			if (y < this.y - 5) return false;
			if (x > this.x + width + 5) return false;
			if (y > this.y + height + 5) return false;

			// A second finger is refused while another one owns the press.
			if (this.pointerId != -1)
				return false;

			pressed = true;
			this.pointerId = pointerId;
			onDown();
			updateBackgroundVertexBuffer();
			updateTextPosition();

			return true;
		case MotionEvent.ACTION_MOVE:
			if (this.pointerId == -1)
				return false;

			if (pointerId != this.pointerId)
				return false;

			boolean pressed = true;

			// The slack while dragging is 10, twice that of the down test, so at x = 0 and width =
			// 100 the press holds until the finger passes 110 or -10.
			if (x < this.x - 5 - 5) pressed = false;
			if (y < this.y - 5 - 5) pressed = false;
			if (x > this.x + width + 5 + 5) pressed = false;
			if (y > this.y + height + 5 + 5) pressed = false;

			// onDown/onUp and the rebuild run only on a transition, so sliding back onto the
			// button presses it again and replays the click sound.
			if (this.pressed != pressed) {
				this.pressed = pressed;

				if (pressed)
					onDown();
				else
					onUp();	

				updateBackgroundVertexBuffer();
				updateTextPosition();
			}

			return true;
		default:
			return super.handleTouchEvent(action, pointerId, x, y);
		}
	}

	public Button(UI ui, float textSize, int id) {
		this.ui = ui;
		setId(id);

		background = new Background(11.5f, 1);
		textView = new TextView(ui, textSize);
		textView.setAlignment(TextObject.Alignment.ALIGN_CENTER);
		textView.setColor(1, 1, 1, 1);
		textView.setShadow(true);
		addView(textView);

		// Starts enabled, so getTextureOffset picks the normal row.
		enabled = true;
	}

	public Button(UI ui, float textSize) {
		this(ui, textSize, 0);
	}
	
	public Button(UI ui, int id) {
		this(ui, 20f, id);
	}
	
	public Button(UI ui) {
		this(ui, 0);
	}

	/**
	 * Requires an image set by one of the setImage overloads first, since imageView starts null.
	 */
	public void setImageUV(float u, float v, float uvWidth, float uvHeight) {
		imageView.setUV(u, v, uvWidth, uvHeight);
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		if (super.onKeyDown(keyCode, event))
			return true;

		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
			// Ignores further key-downs while already pressed, so key repeat does not replay the
			// click.
			if (focused && !pressed) {
				pressed = true;
				updateBackgroundVertexBuffer();
				updateTextPosition();

	    		onDown();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
		if (super.onKeyUp(keyCode, event))
			return true;

		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
			if (focused && pressed) {
				pressed = false;
				updateBackgroundVertexBuffer();
				updateTextPosition();

				onUp();
				onButtonPressed();

				return true;
			}
		}

		return false;
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	protected void onUp() {
	}


	protected void onButtonPressed() {
		if (onButtonPressedListener != null)
			onButtonPressedListener.onButtonPressed(this);
	}

	public Button setOnButtonClickListener(OnButtonPressedListener listener) {
		this.onButtonPressedListener = listener;
		return this;
	}
	
	@Override
    public void onFocus(boolean focused) {
    	// Any focus change also cancels a key or touch press without firing the listener.
    	this.focused = focused;
    	this.pressed = false;

		updateBackgroundVertexBuffer();
		updateTextPosition();
    }

	@Override
	public boolean canFocus() {
		return true;
	}

    protected boolean enabled;
	
	public void setText(String text) {
		textView.setText(text);
		updateTextPosition();
	}

	public void setText(int resource) {
		textView.setText(resource);
		updateTextPosition();
	}
	
	public String getText() {
		return textView.getText();
	}

	/**
	 * Pressed or focused wins over disabled: a disabled but focused button gets 1/8, not 2/8.
	 */
	float getTextureOffset() {
		if (pressed || focused)
			return 1f/8f;
		if (!enabled)
			return 2f/8f;
		return 0;
	}

	public boolean isPressed() {
		return pressed;
	}

	void updateBackgroundVertexBuffer() {
		background.updateVertexBuffer(width, height, textureU, textureV, getTextureOffset());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateBackgroundVertexBuffer();
		textView.setShadow(enabled);
		// render multiplies this alpha into every part, so a disabled button is drawn at half
		// opacity.
		setAlpha(enabled ? 1 : 0.5f);
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	void updateTextPosition() {
		// Centres the label horizontally and nudges it 0.5 right and 1 down while pressed; width
		// 100 and text 40 give x = 30, or 30.5 when pressed.
		float x = width * 0.5f - textView.width * 0.5f + (pressed ? 0.5f : 0f);
		float y;

		if (imageView == null)
			y = height * 0.5f - textView.height * 0.57f + (pressed ? 1f : 0f);
		else {
			// With an image the label sits at the bottom; a text height of 1 or less places it at
			// height - 6 instead.
			if (textView.height > 1) {
				y = height - textView.height - 9f + (pressed ? 1f : 0);
			} else {
				y = height - 6f + (pressed ? 1f : 0);
			}	
		}
		textView.setPosition(x, y);
		textView.setShadow(!pressed && !focused && enabled);
		
		if (imageView != null) {
			// Centres the image horizontally and halfway through the space above the label; height
			// 60 and text height 20 give y = 31, so a 20-high image gets y = (31 - 20 + 6) / 2 =
			// 8.5.
			imageView.setPosition((width - imageView.width) * 0.5f - 0.5f + (pressed ? 0.5f : 0f), (y - imageView.height + 6) * 0.5f);
		}
	}
	
	@Override
	public View setSize(float width, float height) {
		// Both layout and background depend on width and height, so each size setter rebuilds
		// them.
		super.setSize(width, height);
		updateTextPosition();
		updateBackgroundVertexBuffer();
		return this;
	}

	@Override
	public View setWidth(float width) {
		super.setWidth(width);
		updateTextPosition();
		updateBackgroundVertexBuffer();
		return this;
	}

	@Override
	public View setHeight(float height) {
		super.setHeight(height);
		updateTextPosition();
		updateBackgroundVertexBuffer();
		return this;
	}

	public void setColor(float r, float g, float b) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
	}

	public void setColor(float rgb[]) {
		color[0] = rgb[0];
		color[1] = rgb[1];
		color[2] = rgb[2];
	}

	@Override
	public void render(MatrixStack m, float alpha) {

		m.activate();
		background.render(color, alpha * getAlpha());

		if (imageView != null) {
			// The image is rendered inside push/pop so that its changes to the matrix stack do not
			// reach the label drawn next.
			m.push();
			imageView.renderer.render(imageView, m, alpha * getAlpha());
			m.pop();
		}

		textView.renderer.render(textView, m, alpha * getAlpha());
	}

	public void setImage(ImageView view) {
		// Parents the image to the button before the layout runs, so the image's position is taken
		// relative to the button.
		view.parent = this;
		imageView = view;
		updateTextPosition();
	}

	public ImageView setImage(float u, float v, float uvWidth, float uvHeight, float w, float h, int atlas) {
		ImageView view = new ImageView(atlas);
		view.setSize(w, h);
		setImage(view);
		view.setUV(u, v, uvWidth, uvHeight);
		return view;
	}

	public ImageView setImage(int u, int v, int uvWidth, int uvHeight, float w, float h, int atlas) {
		// Integer coordinates count cells of an 8 by 8 atlas grid, e.g. u = 2 becomes 0.25.
		final float m = 1f/8f;
		return setImage(u*m, v*m, uvWidth*m, uvHeight*m, w, h, atlas);
	}

	public ImageView setImage(int u, int v, int uvWidth, int uvHeight, int atlas) {
		final float m = 1f/8f;
		return setImage(u*m, v*m, uvWidth*m, uvHeight*m, atlas);
	}

	public ImageView setImage(float u, float v, float uvWidth, float uvHeight, int atlas) {
		// fit the image into the button, keeping the aspect ratio of the texture area
		float h = Math.min(width - 7, height - 5);
		
		return setImage(u, v, uvWidth, uvHeight, h * (uvWidth / uvHeight), h, atlas);
	}
}
