/*
 * A ToggleButton laid out as a square check box on the left with the label to its right. The box
 * background and check image are sized from height, and the check image is visible only while
 * checked. Setting text widens the button to fit it, and each press plays an extra checked sound
 * after the base handling.
 */
package de.fenverio.ct.ui;

import de.fenverio.ct.ui.primitives.TextObject;
import de.fenverio.ctdemo.R;

public class RadioButton extends ToggleButton {

    public RadioButton(UI ui, float textSize, float height, int id) {
    	super(ui, textSize, id);
    	textView.setAlignment(TextObject.Alignment.ALIGN_LEFT);
    	setImage(new ImageView(64.0f, 64.0f, 1));
    	imageView.setColor(this.ui.getColor(R.color.radiobutton_check_color));
    	setChecked(false);
    	
    	// Writes the field directly, so no relayout happens here; later size or text calls use it.
    	this.height = height;
    }
    
    public RadioButton(UI ui, float textSize, int id) {
    	// Default height is the text size plus 8.
    	this(ui, textSize, textSize + 8.0f, id);
    }
    
    public RadioButton(UI ui, int id) {
    	this(ui, 20.3f, id);
    }

    @Override
    void updateBackgroundVertexBuffer() {
    	// Square box: height is used for both sides.
    	background.updateVertexBuffer(height, height, textureU, textureV, getTextureOffset());
    }
    
    @Override
    public void setChecked(boolean checked) {
    	super.setChecked(checked);
    	
    	// Before an image is set this only updates the checked state.
    	if (imageView == null)
    		return;
    	
    	final float m = 1f/8f;
    	
    	if (isChecked()) {
    		// Shows the cell at column 2, row 3 of the 8 by 8 atlas grid.
    		imageView.setUV(2 * m, 3 * m, 1 * m, 1 * m);
    		imageView.setVisible(true);
    	} else
    		imageView.setVisible(false);
    }
    
    @Override
    public View setSize(float width, float height) {
    	// if width is 0, calculate width from height and text
    	
    	if (width == 0.0f)
    		width = 3 + height + textView.width;
    	
    	return super.setSize(width, height);
    }
    
	@Override
	void updateTextPosition() {
		// The label starts 3 units right of the box, nudged like Button's while pressed.
		float x = height + 3 + (pressed ? 0.5f : 0f);
		float y = height * 0.5f - textView.height*0.5f - 2 + (pressed ? 1f : 0f);
		textView.setPosition(x, y);
		textView.setShadow(!pressed && enabled);
		
		if (imageView != null) {
			imageView.setPosition((pressed ? 0.5f : 0f), (pressed ? 1f : 0f));
			imageView.setSize(height, height);
		}
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
		// Height 28 and text width 60 give 98.
		setWidth(height + 10 + textView.width);
	}
	
	@Override
	public void setText(int resource) {
		super.setText(resource);
		setWidth(height + 10 + textView.width);
	}
	
    @Override
    protected void onButtonPressed() {
    	super.onButtonPressed();
    	
    	// The checked sound plays after the listener at volume 0.8.
    	ui.playSound(ui.SOUND_BUTTON_CHECKED, 0.8f);
    }
}
