/*
 * Shows the Google Play Games account panel: a sign-in button while signed out, and a greeting
 * plus sign-out, achievements and leaderboards buttons while signed in. Button presses only start
 * actions on the GoogleGamesBridge taken from the UI's instance, and the panel does not change on
 * a press. refreshUI sets the visible state from isSignedIn instead. It runs at construction,
 * whenever the frame gains focus, and when OptionsDialog forwards a sign-in status change to
 * onSignInStatusChanged.
 */
package de.fenverio.ct.menu.options;

import de.fenverio.ct.GoogleGamesBridge;
import de.fenverio.ct.Instance;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ctdemo.R;

public class GooglePlayFrame extends OptionsDialog.BaseFrame implements Button.OnButtonPressedListener, GoogleGamesBridge.OnSignInStatusListener {
	private Button signInButton, signOutButton, achievementsButton, leaderboardsButton;
	private TextView title, name;
	private GoogleGamesBridge googleGames;
	private Instance instance;
	
	GooglePlayFrame(UI ui, float width, float height) {
		super(ui);

		// The size must be set first because every position below is centred from the frame's
		// width and height.
		setSize(width, height);
		instance = ui.instance;
		googleGames = instance.googleGames;
		
		title = new TextView(ui, 15);
		addView(title);

		name = new TextView(ui, 22);
		name.setShadow(true);
		name.setColor(1, 1, 0.8f, 1);
		addView(name);
		
		signInButton = new Button(ui, 1);
		signInButton.setText(R.string.sign_in);
		signInButton.setSize(170, 42);
		// Centred both ways; for example, in a 400 by 250 frame the 170 by 42 button lands at
		// (115, 104).
		signInButton.setPosition(0.5f * (width - signInButton.width), 0.5f * (height - signInButton.height));
		signInButton.setColor(ui.getColor(R.color.message_window_ok_button));
		signInButton.setOnButtonClickListener(this);
		addView(signInButton);
		
		signOutButton = new Button(ui, 2);
		signOutButton.setText(R.string.sign_out);
		signOutButton.setColor(ui.getColor(R.color.default_button_active));
		signOutButton.setSize(170, 42);
		// Horizontally centred and held 15 units above the bottom edge, where it stays while
		// signed in.
		signOutButton.setPosition(0.5f * (width - signOutButton.width), height - signOutButton.height - 15);
		signOutButton.setColor(ui.getColor(R.color.google_play_games_color));
		signOutButton.setOnButtonClickListener(this);
		addView(signOutButton);

		achievementsButton = new Button(ui, 3);
		achievementsButton.setText(R.string.achievements);
		achievementsButton.setColor(ui.getColor(R.color.default_button_active));
		achievementsButton.setSize(190, 42);
		// The two signed-in buttons are 190 wide, centred, at fixed tops of 55 and 105.
		achievementsButton.setPosition(0.5f * (width - achievementsButton.width), 55);
		achievementsButton.setOnButtonClickListener(this);
		addView(achievementsButton);

		leaderboardsButton = new Button(ui, 4);
		leaderboardsButton.setText(R.string.leaderboards);
		leaderboardsButton.setColor(ui.getColor(R.color.default_button_active));
		leaderboardsButton.setSize(190, 42);
		leaderboardsButton.setPosition(0.5f * (width - leaderboardsButton.width), 105);
		leaderboardsButton.setOnButtonClickListener(this);
		addView(leaderboardsButton);
		
		refreshUI();
	}

	@Override
	public void onButtonPressed(Button button) {
		// Ids 1 to 4 match the buttons built in the constructor; each case only hands the request
		// to the bridge, and the panel is redrawn later through refreshUI.
		switch (button.getId()) {
		case 1:
			googleGames.startSignIn();
			break;
		case 2:
			googleGames.startSignOut();
			break;
		case 3:
			googleGames.startAchievementsIntent();
			break;
		case 4:
			googleGames.startLeaderboardsIntent();
			break;
		}
	}
	
	/**
	 * Text is set before positioning because the centring formula reads the text view's width for
	 * the new string; the title goes 10 units above whichever button is visible.
	 */
	private void refreshUI() {
		if (googleGames.isSignedIn()) {
			title.setText(R.string.signed_in_to_google_play_games);
			title.setPosition(0.5f * (width - title.width), signOutButton.y - title.height - 10);
			
			// Relies on getCurrentPlayer returning a player whenever isSignedIn is true.
			name.setText("Hi, " + googleGames.getCurrentPlayer().getDisplayName());
			name.setVisible(true);
			name.setPosition(0.5f * (width - name.width), 10);
			
			signInButton.setVisible(false);
			signOutButton.setVisible(true);
			achievementsButton.setVisible(true);
			leaderboardsButton.setVisible(true);
		}
		else {
			title.setText(R.string.not_signed_in_to_google_play_games);
			title.setPosition(0.5f * (width - title.width), signInButton.y - title.height - 10);
			
			name.setVisible(false);
			
			signInButton.setVisible(true);
			signOutButton.setVisible(false);
			achievementsButton.setVisible(false);
			leaderboardsButton.setVisible(false);
		}
	}
	
	@Override
	public void onFocus() {
		// Refreshing on focus makes the panel match the current sign-in state each time the tab is
		// shown.
		super.onFocus();
		refreshUI();
	}
	
	@Override
	public void onSignInStatusChanged(GoogleGamesBridge bridge) {
		refreshUI();
	}
}
