/*
 * Builds the main menu window: a title, a right-aligned row of settings toggles sized to the
 * sensors the device has, three large mode buttons, options and controls buttons, and four small
 * dialog buttons. Each button it creates reports to onButtonPressed, which switches on the numeric
 * id given at construction to start an instant game through the listener, open a sub-window, or
 * flip a Config flag. When the menu can resume, building it pauses a running game and close
 * resumes it only in that case; the back and menu keys lead to the same close path. Two inner
 * sub-menus lay out mode buttons in a two-column grid and hand off to each mode's own sub-menu.
 */
package de.fenverio.ct.menu;

import android.view.KeyEvent;

import de.fenverio.ct.achievement.AchievementsDialog;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.games.career.CareerSubMenu;
import de.fenverio.ct.games.ctf.CaptureTheEggSubMenu;
import de.fenverio.ct.games.deatchmatch.DeathmatchSubMenu;
import de.fenverio.ct.games.instant.InstantGame;
import de.fenverio.ct.games.survival.SurviveSubMenu;
import de.fenverio.ct.menu.controls.ControlsDialog;
import de.fenverio.ct.menu.leaderboard.LeaderboardDialog;
import de.fenverio.ct.menu.options.OptionsDialog;
import de.fenverio.ct.menu.statistics.StatisticDialog;
import de.fenverio.ct.multiplayer.Lobby;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ctdemo.R;

public class MainMenu extends Window implements Button.OnButtonPressedListener {
	public UIMainEventListener listener;
	/**
	 * When true the menu gets a close button, pauses the game, and may be dismissed by the menu
	 * key or back; when false, touching outside only wiggles and back returns false.
	 */
	private boolean canResume;
	public GameResources resources;
	/**
	 * Records whether the game was already paused when the menu opened; forced true when canResume
	 * is false, so close never resumes anything.
	 */
	private boolean gameWasPaused;
	private Game mGame;
	/**
	 * With canResume set, true makes back ask whether to quit the app instead of just closing the
	 * menu.
	 */
	private boolean quitOnBack;

	public MainMenu(Game game, UIMainEventListener listener, boolean canResume, boolean quitOnBack) {
		// The layout below fits this 491 by 275 size: three 145-wide columns with 10-wide gaps
		// span 18 to 473, and the rows end at 259.375.
		super(game.ui, 491, 275);

		this.canResume = canResume;
		this.quitOnBack = quitOnBack;
		this.listener = listener;
		mGame = game;
		resources = game.resources;

		final float margin = 18;
		// Four squares with three 2.5 gaps exactly fill one 145-wide column, giving 34.375 each.
		float buttonSize = (145 - 3 * 2.5f) / 4;

		// Counts the gaps between toggles; every missing sensor removes one toggle and one gap, so
		// the row always has toggleGaps + 1 buttons.
		int toggleGaps = 3;
		if (resources.accelerometer == null)
			toggleGaps--;
		if (resources.vibrator == null)
			toggleGaps--;

		setBackgroundColor(0.4f, 0.5f, 0.4f);

		TextView title = new TextView(ui, 33.5f);
		title.setText(R.string.app_name);
		// Places the title at 30 percent of the height difference between a toggle and the text,
		// so it sits level with the toggle row.
		title.setPosition(margin + 3, margin + (buttonSize - title.height) * 0.3f);
		title.setShadow(true);
		addView(title);

		// Right-aligns the toggle row, with toggleGaps gaps and one more button than gaps.
		// With both sensors, buttonSize is (145 - 7.5) / 4 = 34.375, so xoffset = 491 - 18 - 7.5 -
		// 137.5 = 328 and the row ends at 473, the right margin.
		float xoffset = width - margin - toggleGaps * 2.5f - (toggleGaps + 1) * buttonSize;
		// The sensor toggle is added only when an accelerometer exists; otherwise the row simply
		// starts further right.
		if (resources.accelerometer != null) {
			ToggleButton accSensor = new ToggleButton(ui, 104);
			accSensor.setSize(buttonSize, buttonSize);
			accSensor.setImage(0.5f, 0.375f, 0.375f, 0.375f, 0.125f, 0.125f);
			accSensor.setPosition(xoffset, margin);
			accSensor.setOnButtonClickListener(this);
			addView(accSensor);
			// Advances past this toggle and its gap so the next toggle follows it.
			xoffset += buttonSize + 2.5f;
		}
		if (resources.vibrator != null) {
			ToggleButton vibrator = new ToggleButton(ui, 103);
			vibrator.setSize(buttonSize, buttonSize);
			vibrator.setImage(0.375f, 0.0f, 0.25f, 0.0f, 0.125f, 0.125f);
			vibrator.setPosition(xoffset, margin);
			vibrator.setOnButtonClickListener(this);
			addView(vibrator);
			xoffset += buttonSize + 2.5f;
		}

		ToggleButton music = new ToggleButton(ui, 102);
		music.setSize(buttonSize, buttonSize);
		music.setImage(0.125f, 0.375f, 0.0f, 0.375f, 0.125f, 0.125f);
		music.setPosition(xoffset, margin);
		music.setOnButtonClickListener(this);
		addView(music);

		ToggleButton sounds = new ToggleButton(ui, 101);
		sounds.setSize(buttonSize, buttonSize);
		sounds.setImage(0.125f, 0.0f, 0.0f, 0.0f, 0.125f, 0.125f);
		// Sounds goes one step right of music without advancing xoffset; with both sensors it
		// lands at 328 + 3 * 36.875 = 438.625 and ends at 473.
		sounds.setPosition(xoffset + (2.5f + buttonSize), margin);
		sounds.setOnButtonClickListener(this);
		addView(sounds);

		// The big buttons start 10 below the toggle row, at 18 + 34.375 + 10 = 62.375.
		float ypos = margin + buttonSize + 10;

		final float lowerMenuWidth = 145;
		// Ids 1, 2 and 6 are the values onButtonPressed switches on for these three buttons.
		Button instantGame = new Button(ui, margin, 1);
		instantGame.setText(R.string.instant_game);
		instantGame.setSize(lowerMenuWidth, lowerMenuWidth);
		instantGame.setPosition(margin, ypos);
		// The picture is 30 smaller than its 145-square button.
		instantGame.setImage(new ImageView(lowerMenuWidth - 30, lowerMenuWidth - 30, 0.25f, 0.75f, 0.25f, 0.25f, 1));
		instantGame.setOnButtonClickListener(this);
		addView(instantGame);

		Button singleplayer = new Button(ui, margin, 2);
		singleplayer.setText(R.string.farmer);
		singleplayer.setSize(lowerMenuWidth, lowerMenuWidth);
		singleplayer.setPosition(margin + lowerMenuWidth + 10, ypos);
		singleplayer.setImage(new ImageView(lowerMenuWidth - 30, lowerMenuWidth - 30, 0.75f, 0.5f, 0.25f, 0.25f, 1));
		singleplayer.setOnButtonClickListener(this);
		addView(singleplayer);

		Button chickenPlayer = new Button(ui, margin, 6);
		chickenPlayer.setText(R.string.chook);
		chickenPlayer.setSize(lowerMenuWidth, lowerMenuWidth);
		chickenPlayer.setPosition(margin + 2 * (lowerMenuWidth + 10), ypos);
		chickenPlayer.setImage(new ImageView(lowerMenuWidth - 30, lowerMenuWidth - 30, 0.0f, 0.75f, 0.25f, 0.25f, 1));
		chickenPlayer.setOnButtonClickListener(this);
		addView(chickenPlayer);

		// The third row starts 10 below the big buttons, at 217.375, and its 42 height ends at
		// 259.375.
		ypos += lowerMenuWidth + 10;
		Button options = new Button(ui, 4);
		options.setText(R.string.options);
		options.setSize(lowerMenuWidth, 42);
		options.setPosition(margin, ypos);
		options.setColor(ui.getColor(R.color.default_button_active));
		options.setOnButtonClickListener(this);
		addView(options);

		Button controls = new Button(ui, 5);
		controls.setText(R.string.controls);
		controls.setSize(lowerMenuWidth, 42);
		controls.setPosition(margin + lowerMenuWidth + 10, ypos);
		controls.setColor(0.8f, 0.75f, 0.3f);
		controls.setOnButtonClickListener(this);
		addView(controls);

		// Same formula as the toggles, so the small buttons are also 34.375 square.
		buttonSize = (lowerMenuWidth - 3 * 2.5f) / 4;
		// Centers the small buttons in the 42-high row: (42 - 34.375) / 2 = 3.8125.
		ypos += (42 - buttonSize) * 0.5f;

		// The four small buttons fill the third column, under the chicken button, from 328 to 473.
		xoffset = margin + 2 * (lowerMenuWidth + 10);

		Button stats = new Button(ui, 201);
		stats.setSize(buttonSize, buttonSize);
		stats.setImage(1, 2, 1, 1, 1);
		stats.setPosition(xoffset, ypos);
		stats.setColor(0.7f, 0.7f, 0.75f);
		stats.setOnButtonClickListener(this);
		addView(stats);

		xoffset = xoffset + stats.width + 2.5f;

		Button leaderboard = new Button(ui, 202);
		leaderboard.setSize(buttonSize, buttonSize);
		leaderboard.setImage(5, 2, 1, 1, 1);
		leaderboard.setPosition(xoffset, ypos);
		leaderboard.setColor(0.7f, 0.7f, 0.75f);
		leaderboard.setOnButtonClickListener(this);
		addView(leaderboard);

		xoffset = xoffset + leaderboard.width + 2.5f;

		Button achievements = new Button(ui, 204);
		achievements.setSize(buttonSize, buttonSize);
		achievements.setPosition(xoffset, ypos);
		achievements.setImage(0.0f, 0.0f, 0.1f, 0.2f, 2);
		achievements.setOnButtonClickListener(this);
		achievements.setColor(0.7f, 0.7f, 0.75f);
		addView(achievements);

		xoffset = xoffset + achievements.width + 2.5f;

		Button info = new Button(ui, 203);
		info.setSize(buttonSize, buttonSize);
		info.setPosition(xoffset, ypos);
		info.setImage(0.0f, 0.25f, 0.125f, 0.125f, 1);
		info.setOnButtonClickListener(this);
		info.setColor(0.7f, 0.7f, 0.75f);
		addView(info);

		// A resumable menu pauses a running game and remembers that it did, so close can undo
		// exactly that pause.
		if (canResume) {
			addCloseButton();
			gameWasPaused = mGame.isPaused();
			if (!gameWasPaused) {
				mGame.onPause();
			}
		} else
			gameWasPaused = true;
	}

	@Override
	public void close() {
		// Requests finalization and garbage collection before the window closes, then resumes the
		// game only if the constructor paused it.
		System.runFinalization();
		System.gc();
		super.close();

		if (!gameWasPaused)
			mGame.onResume();
	}

	@Override
	public void onFocus() {
		super.onFocus();

		ToggleButton t;

		t = (ToggleButton) findViewById(101);
		t.setChecked(Config.sounds);
		t = (ToggleButton) findViewById(102);
		t.setChecked(Config.music);
		t = (ToggleButton) findViewById(103);
		if (t != null)
			t.setChecked(Config.vibrate);
		t = (ToggleButton) findViewById(104);
		if (t != null)
			t.setChecked(Config.useSensors);

		// Config is persisted here, so toggle changes made in onButtonPressed are saved the next
		// time the menu gains focus; scores are uploaded on every focus too.
		Config.save(ui.context);
		ui.instance.googleGames.uploadAllScores();
	}

	/*** OnButtonPressedListener interface ***/

	@Override
	public void onButtonPressed(Button button) {
		// Ids below 100 are the menu buttons, 101 to 104 the settings toggles, and 201 to 204 the
		// small dialog buttons.
		switch (button.getId()) {
		case 1:
			InstantGame game = new InstantGame(resources, ui);
			ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f);
			// The new game is handed to the listener before close runs, so the menu's pause
			// bookkeeping runs after the handoff.
			listener.newGame(game);
			close();
			break;
		case 2:
			showWindow(new FarmerPlayerSubMenu(ui));
			break;
		case 6:
			showWindow(new ChickenPlayerSubMenu(ui));
			break;
		case 4:
			ui.analytics.logEvent("show_options", null);
			showWindow(new OptionsDialog(ui, mGame.resources));
			break;
		case 203:
			ui.analytics.logEvent("show_info", null);
			showWindow(new AboutDialog(ui));
			break;
		case 5:
			ui.analytics.logEvent("show_controls", null);
			showWindow(new ControlsDialog(ui, mGame.resources));
			break;
		case 201:
			ui.analytics.logEvent("show_statistics", null);
			showWindow(new StatisticDialog(ui, Config.scores, false));
			break;
		case 204:
			ui.analytics.logEvent("show_achievements", null);
			// The built-in achievements dialog is used when the player is not signed in or the
			// native feature flag is set; otherwise the platform achievements screen opens.
			if (!ui.instance.googleGames.isSignedIn() || Config.FEATURE_NATIVE_ACHIEVEMENTS) {
				showWindow(new AchievementsDialog(ui, Config.achievements));
			}
			else {
				ui.instance.googleGames.startAchievementsIntent();
			}

			break;
		case 202:
			ui.analytics.logEvent("show_leaderboards", null);
			// Leaderboards need sign-in: without it a message window offers sign-in, and the
			// listener passed to it starts the sign-in flow.
			if (!ui.instance.googleGames.isSignedIn()) {
				final MessageWindow w = new MessageWindow(ui);
				w.setTitle(R.string.sign_in);
				w.setMessage(R.string.sign_in_required_leaderboards);
				w.setOkCancelButton(R.string.nooo, R.string.ok, new Button.OnButtonPressedListener() {

					@Override
					public void onButtonPressed(Button button) {
						ui.instance.googleGames.startSignIn();
					}
				});
				w.setBackgroundColor(ui.getColor(R.color.achievement_window_background));
				showWindow(w);
			} else {
				if (Config.FEATURE_NATIVE_LEADERBOARD) {
					showWindow(new LeaderboardDialog(ui));
				}
				else {
					ui.instance.googleGames.startLeaderboardsIntent();
				}
			}

			break;
		case 101:
			// toggle returns the new checked state, which becomes the Config flag before the sound
			// and toast use it.
			Config.sounds = ((ToggleButton)button).toggle();
			ui.playSound(ui.SOUND_BUTTON_CHECKED, 0.8f);
			ui.showToast(button, getOnOffString(R.string.sounds, Config.sounds));
			break;
		case 102:
			Config.music = ((ToggleButton)button).toggle();
			// Called after the flag changes so the music update sees the new setting.
			mGame.resources.updateMusic();
			ui.playSound(ui.SOUND_BUTTON_CHECKED, 0.8f);
			ui.showToast(button, getOnOffString(R.string.music, Config.music));
			break;
		case 103:
			Config.vibrate = ((ToggleButton)button).toggle();
			ui.playSound(ui.SOUND_BUTTON_CHECKED, 0.8f);
			ui.showToast(button, getOnOffString(R.string.vibrate, Config.vibrate));
			break;
		case 104:
			Config.useSensors = ((ToggleButton)button).toggle();
			ui.playSound(ui.SOUND_BUTTON_CHECKED, 0.8f);
			ui.showToast(button, getOnOffString(R.string.controls_device_sensors, Config.useSensors));
			break;
		}
	}

	/**
	 * Joins the label string and the on or off string with one space, for the toast text.
	 */
	private String getOnOffString(int id, boolean on) {
		return new StringBuilder()
			.append(ui.context.getString(id))
			.append(" ")
			.append(ui.context.getString(on ? R.string.on : R.string.off))
			.toString();
	}

	@Override
	public boolean onMenuButtonPressed() {
		// The base window gets the press first; an open sub-window makes this return false, and a
		// menu that cannot resume swallows the press without closing.
		if (super.onMenuButtonPressed())
			return true;

		if (getSubWindow() != null)
			return false;

		if (canResume) {
			ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f);
			close();
		}

		return true;
	}

	@Override
	public void onTouchOutside() {
		// A menu that cannot be dismissed answers an outside touch with a wiggle; otherwise the
		// base window handles it.
		if (!canResume)
			setAnimation(new WiggleAnimation(true));
		else
			super.onTouchOutside();
	}

	/**
	 * Shows four mode buttons in a two-by-two grid; DEATHMATCH and TWOPLAYERS share the value 2,
	 * so the deathmatch button is handled by the TWOPLAYERS case, and two items are added
	 * disabled.
	 */
	private class FarmerPlayerSubMenu extends Window implements Button.OnButtonPressedListener {
		public static final int CAREER = 4;
		public static final int SINGLEPLAYER = 1;
		public static final int TWOPLAYERS = 2;
		public static final int DEATHMATCH = 2;
		public final static int CAPTURETHEEGG = 3;
		public static final int STATISTICS = 100;

		final float BUTTONWIDTH = 132;
		final float margin = 8;
		final float marginLeft = 15;

		final int columns = 2;
		final int rows = 2;
		int items = 0;

		public FarmerPlayerSubMenu(UI ui) {
			super(ui);
			// Width is 2 * 15 + 2 * 132 + 8 = 302 and height 30 + 2 * 140 = 310.
			float w = 2 * marginLeft + columns * BUTTONWIDTH + margin;
			float h = 30 + rows * (BUTTONWIDTH + margin);

			setSize(w, h);
			addCloseButton();

			setBackgroundColor(0.4f, 0.5f, 0.4f);

			addItem(R.string.career_game, 0.5f, 0.75f, CAREER, true);
			addItem(R.string.survive_game, 0.0f, 0.5f, SINGLEPLAYER, true);
			addItem(R.string.capture_the_egg,   0.5f, 0.5f, CAPTURETHEEGG, false);
			addItem(R.string.deathmatch_game, 0.25f, 0.5f, DEATHMATCH, false);

			// The title button uses id 100, which onButtonPressed maps to the statistics dialog.
			Button b = newTitleButton(STATISTICS, true, this);
			b.setImage(0.125f, 0.25f, 0.125f, 0.125f, 1);
			b.setColor(0.8f, 0.8f, 0.8f);
		}

		void addItem(int text, float tx, float ty, int dialog, boolean enabled) {
			// items picks the cell: column items % 2, row items / 2; the third item, items = 2,
			// sits at 15, 23 + 140 = 163.
			float px = marginLeft + (items % 2) * (BUTTONWIDTH + margin);
			float py = (8+15) + (items / 2) * (BUTTONWIDTH + margin);

			Button player = new Button(ui, 17f, dialog);
			player.setEnabled(enabled);
			if (text != 0)
				player.setText(text);
			player.setSize(BUTTONWIDTH, BUTTONWIDTH);
			player.setPosition(px, py);
			// A negative ty leaves the button without a picture.
			if (ty >= 0)
				player.setImage(new ImageView(  105,
												105,
												tx, ty,
												1.0f / 4.0f, 1.0f / 4.0f, 1));
			player.setOnButtonClickListener(this);
			addView(player);

			// Must run after placement so the next item takes the following cell.
			items++;
		}

		@Override
		public void onButtonPressed(Button button) {
			// Each mode case closes this sub-menu and then shows the mode's sub-menu, while
			// statistics opens on top without closing it.
			switch (button.getId()) {
			case STATISTICS:
				showWindow(new StatisticDialog(ui, Config.scores, false));
				break;
			case SINGLEPLAYER:
				close();
				showWindow(new SurviveSubMenu(ui, MainMenu.this.resources, false));
				break;
			case TWOPLAYERS:
				close();
				// This sub-menu passes false to the survive and deathmatch sub-menus and to the
				// statistics dialog, where the chicken sub-menu passes true.
				showWindow(new DeathmatchSubMenu(ui, MainMenu.this, false));
				break;
			case CAREER:
				close();
				showWindow(new CareerSubMenu(ui, MainMenu.this));
				break;
			case CAPTURETHEEGG:
				close();
				showWindow(new CaptureTheEggSubMenu(ui, MainMenu.this));
				break;
			}
		}
	}

	/**
	 * Lays out the chicken-side modes in a single grid row, plus a full-width multiplayer button
	 * when that feature flag is set.
	 */
	private class ChickenPlayerSubMenu extends Window implements Button.OnButtonPressedListener {
		public static final int STATISTICS = 100;
		public static final int SURVIVAL = 1;
		public static final int MULTIPLAYER = 30;
		public static final int DEATHMATCH = 2;
		public final static int CAPTURETHEEGG = 3;
		final float BUTTONWIDTH = 132;
		final float margin = 8;
		final float marginLeft = 15;
		final int columns = 2;
		final int rows = 1;
		int items = 0;

		public static final int CAREER = 4;

		public ChickenPlayerSubMenu(UI ui) {
			super(ui);

			float w = 2 * marginLeft + columns * BUTTONWIDTH + margin;
			float h = 30 + rows * (BUTTONWIDTH + margin);
			// The extra 50 makes room for the 42-high multiplayer button, giving a height of 170
			// or 220.
			if (Config.FEATURE_MULTIPLAYER) h += 50;

			setSize(w, h);
			addCloseButton();

			setBackgroundColor(0.4f, 0.5f, 0.4f);

			addItem(R.string.survive_game, 0.0f, 0.5f, SURVIVAL, true);
			addItem(R.string.deathmatch_game, 0.25f, 0.5f, DEATHMATCH, false);

			Button b = newTitleButton(STATISTICS, true, this);
			b.setImage(0.125f, 0.25f, 0.125f, 0.125f, 1);
			b.setColor(0.8f, 0.8f, 0.8f);

			if (Config.FEATURE_MULTIPLAYER) {
				b = new Button(ui, MULTIPLAYER);
				b.setColor(1.f, 1.f, 1.f);
				b.setText("Multiplayer");
				b.setSize(w - 2 * marginLeft, 42);
				// Bottom-aligns the multiplayer button 15 above the edge: 220 - 15 - 42 = 163,
				// below the grid row that ends at 155.
				b.setPosition(marginLeft, height - 15 - b.height);
				b.setOnButtonClickListener(this);
				addView(b);
			}
		}

		void addItem(int text, float tx, float ty, int dialog, boolean enabled) {
			float px = marginLeft + (items % 2) * (BUTTONWIDTH + margin);
			float py = (8+15) + (items / 2) * (BUTTONWIDTH + margin);

			Button player = new Button(ui, 17f, dialog);
			player.setEnabled(enabled);
			if (text != 0)
				player.setText(text);
			player.setSize(BUTTONWIDTH, BUTTONWIDTH);
			player.setPosition(px, py);
			if (ty >= 0)
				player.setImage(new ImageView(  105,
												105,
												tx, ty,
												1.0f / 4.0f, 1.0f / 4.0f, 1));
			player.setOnButtonClickListener(this);
			addView(player);

			items++;
		}

		@Override
		public void onButtonPressed(Button button) {
			switch (button.getId()) {
			case STATISTICS:
				showWindow(new StatisticDialog(ui, Config.scores, true));
				break;
			case SURVIVAL:
				close();
				showWindow(new SurviveSubMenu(ui, MainMenu.this.resources, true));
				break;
			case CAREER:
				close();
				showWindow(new CareerSubMenu(ui, MainMenu.this));
				break;
			case MULTIPLAYER:
				// The lobby opens on top of this sub-menu, which stays open, unlike the mode
				// choices.
				showWindow(new Lobby(ui));
				break;
			case DEATHMATCH:
				close();
				showWindow(new DeathmatchSubMenu(ui, MainMenu.this, true));
				break;
			case CAPTURETHEEGG:
				close();
				showWindow(new CaptureTheEggSubMenu(ui, MainMenu.this));
				break;
			}

		}
	}

	@Override
	public boolean onBackPressed() {
		// An open sub-window gets the back press first and keeps it if it handles it.
		if (getSubWindow() != null) {
			if (getSubWindow().onBackPressed())
				return true;
		}

		/* back will close the main menu and resume the game */
		if (!quitOnBack && canResume) {
			super.onBackPressed();
			return true;
		}

		// Returning false lets the caller handle back for a menu that has no game to resume.
		if (!canResume)
			return false;

		// On the quit question, pressing back again finishes the activity, the same as the
		// listener passed with the buttons.
		MessageWindow w = new MessageWindow(ui) {
			@Override
			public boolean onBackPressed() {
				MainMenu.this.listener.getActivity().finish();
				return true;
			}
		};
		w.setMessage(R.string.quit_game_question);
		w.setOkCancelButton(R.string.nooo, R.string.ok, new Button.OnButtonPressedListener() {

			@Override
			public void onButtonPressed(Button button) {
				MainMenu.this.listener.getActivity().finish();
			}
		});
		showWindow(w);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (super.onKeyDown(keyCode, event))
			return true;

		// An open sub-window blocks the menu key here, so only the top menu reacts to it.
		if (getSubWindow() != null)
			return false;

		/* use the hardware menu button to resume the game */
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The key press counts as handled even when onMenuButtonPressed does nothing.
			onMenuButtonPressed();
			return true;
		}

		return false;
	}
}
