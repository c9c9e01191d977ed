/*
 * Builds a window with a title, a close button and a yellow background. Below a 30-unit title
 * strip, it fills the rest of its height with a GeneralFrame of controls settings.
 */
package de.fenverio.ct.menu.controls;

import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

public class ControlsDialog extends Window {
	public static final float[] BACKGROUND_COLOR = {0.82f, 0.82f, 0.20f};
	
	public ControlsDialog(final UI ui, GameResources res) {
		super(ui);
		
		// The width is the screen width minus 35, capped at 470. For example, a 400-wide screen
		// gives 365 and an 800-wide screen gives 470.
		float width = UI.width-35;
		if (width > 470)
			width = 470;
		
		setSize(width, 270);
		addCloseButton();

		setTitle(R.string.controls);
		setBackgroundColor(BACKGROUND_COLOR);
		
		BaseFrame frame = new GeneralFrame(ui, res, this.width, this.height-30);
		frame.setPosition(0, 30); 
		addView(frame);
	}
	
	
	static class BaseFrame extends ViewGroup {
		
	}
}
