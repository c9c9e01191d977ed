/*
 * Opens the options window: a tab group holding interface, display, game, hats and Google Play
 * Games frames, with the window title following the selected tab. The dialog registers with the
 * shared GoogleGamesBridge at construction and unregisters in onRemoved. While registered it
 * passes each sign-in status change to the Google Play frame. BaseFrame gives every tab frame the
 * same background colour.
 */
package de.fenverio.ct.menu.options;

import de.fenverio.ct.GoogleGamesBridge;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.Frame;
import de.fenverio.ct.ui.TabViewGroup;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

public class OptionsDialog extends Window implements TabViewGroup.OnTabChangeListener, GoogleGamesBridge.OnSignInStatusListener {
	private TabViewGroup tabView;
	private GooglePlayFrame googlePlayFrame;
	
	public OptionsDialog(UI ui, GameResources resources) {
		super(ui);
		
		// Screen width minus 35, capped at 570; for example a 500-wide screen gives 465, and
		// height is fixed at 325.
		float width = UI.width - 35; 
		if (width > 570) width = 570;
		
		setSize(width, 325);
		
		addCloseButton();
		setBackgroundColor(ui.getColor(R.color.window_options_background));
		View tv = setTitle(R.string.options);
		
		float offset_y = tv.y + tv.height + 6;
		float offset_x = 11;
		
		tabView = new TabViewGroup(ui, 140, 6, this);
		tabView.setPosition(offset_x, offset_y);
		// The tab group fills the window below the title, leaving 11 units on the right and 12 at
		// the bottom.
		tabView.setSize(this.width - offset_x - 11, height - offset_y - 6 - 6);
		addView(tabView);
		
		float cw, ch;
		
		// Content size is read after setSize because every frame lays itself out from these
		// values.
		cw = tabView.getContentWidth();
		ch = tabView.getContentHeight();
		
		tabView.addTab(R.string.options_interface, null, new InterfaceFrame(ui, resources, cw, ch));
		tabView.addTab(R.string.options_display, null, new DisplayFrame(ui, cw, ch));
		tabView.addTab(R.string.options_game, null, new GameFrame(ui, cw, ch));
		tabView.addTab(R.string.options_hats, null, new HatsFrame(ui, cw, ch));

		// This tab gets its own icon button, sized to the tab button width and pinned to the
		// bottom of the tab column.
		ToggleButton gpButton = new ToggleButton(ui, 20f);
		googlePlayFrame = new GooglePlayFrame(ui, cw, ch);
		tabView.addTab(gpButton, googlePlayFrame, ui.context.getString(R.string.options_google_play_games));

		gpButton.setSize(tabView.getButtonWidth(), 41);
		gpButton.setPosition((tabView.getButtonWidth() - gpButton.width) * 0.5f, tabView.height - gpButton.height);
		gpButton.setColor(ui.getColor(R.color.google_play_games_button_color_active), ui.getColor(R.color.google_play_games_button_color_inactive));
		(gpButton.setImage(4, 2, 1, 1)).setColor(ui.getColor(R.color.google_play_games_button_icon_color));
		
		// The listener is added after googlePlayFrame exists, so forwarded status changes always
		// have a frame to reach.
		ui.instance.googleGames.addOnSignInStatusListener(this);
	}
	
	@Override
	public void onRemoved() {
		// Unregistering here stops the bridge from calling a window that has been removed.
		ui.instance.googleGames.removeOnSignInStatusListener(this);
		super.onRemoved();
	}
	
	@Override
	public void onTabSelected(TabViewGroup tab, TabViewGroup.Tab tab_new, int index) {
		// The window title becomes the newly selected tab's title.
		setTitle(tab_new.title);
	}
	
	static class BaseFrame extends Frame {
		BaseFrame(UI ui) {
			super(12);
			setBackgroundColor(ui.getColor(R.color.window_options_frame));
		}
	}

	@Override
	public void onSignInStatusChanged(GoogleGamesBridge bridge) {
		if (googlePlayFrame != null) {
			googlePlayFrame.onSignInStatusChanged(bridge);
		}
	}
}
