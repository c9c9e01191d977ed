/*
 * Draws a bar whose foreground length is (position - min) / (max - min) of the inner width, i.e.
 * width minus 1.6, inset 0.8 from the background on each side. The foreground is drawn only when
 * longer than 9 units. setSize rebuilds both shapes, while setPosition rebuilds only the
 * foreground.
 */
package de.fenverio.ct.ui;

import de.fenverio.ct.ui.primitives.Background;
import de.fenverio.ct.util.MatrixStack;

public class ProgressBar extends View {
	private final float[] backgroundColor = new float [] {  .55f, .60f, .55f, 0 };
	private final float[] foregroundColor = new float[] { 1, 1, 1, 0 };
	boolean draw = false;
	private final float[] textureU = { 0f, 1f/16f, 1f/16f, 2f/16f };
	private final float[] textureV = { 2f/16f, 3f/16f, 3f/16f, 4f/16f };

	private Background background, foreground;
	/**
	 * The bar starts 30% full with the default range 0 to 1.
	 */
	private float min = 0f, max = 1f, position = 0.3f;
	
	public ProgressBar() {
		background = new Background(6.0f, 1);
		foreground = new Background(6.0f, 1);
	}
	
	/**
	 * A new range takes effect on the next setPosition or setSize.
	 */
	public void setMinMax(float min, float max) {
		this.min = min;
		this.max = max;
	}
	
	public void setPosition(float position) {
		this.position = position;
		
		// Width 101.6 and range 0 to 1 give 30 at 0.3, which is drawn, but 5 at 0.05, which stays
		// hidden.
		if ((width - 1.6f) * (position - min) / (max - min) > 9)
			draw = true;
		else
			draw = false;
		
		foreground.updateVertexBuffer((width - 1.6f) * (position - min) / (max - min), height - 1.6f, textureU, textureV, 0);
	}

	@Override
	public View setSize(float width, float height) {
		super.setSize(width, height);
		
		background.updateVertexBuffer(width, height, textureU, textureV, 0);
		setPosition(position);
		
		return this;
	}
	
	public void setBackgroundColor(float r, float g, float b) {
		backgroundColor[0] = r;
		backgroundColor[1] = g;
		backgroundColor[2] = b;
	}

	public void setColor(float r, float g, float b) {
		foregroundColor[0] = r;
		foregroundColor[1] = g;
		foregroundColor[2] = b;
	}

	@Override
	public void render(MatrixStack mvMatrix, float alpha) {
		
		mvMatrix.activate();
		background.render(backgroundColor, alpha * getAlpha() * 0.85f);
		if (draw) {
			// Translating the given stack, without push, places the foreground 0.8 inside the
			// background's edge.
			mvMatrix.translate(0.8f, 0.8f, 0).activate();
			foreground.render(foregroundColor, alpha * getAlpha());
		}
	}
}
