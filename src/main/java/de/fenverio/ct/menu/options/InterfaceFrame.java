/*
 * Builds the tab for sound, music and vibration: check boxes turn a feature on or off, sliders set
 * its strength, and indented boxes switch single sound groups. The frame listens to all check
 * boxes and copies each new state into Config. Each slider writes Config from its own listener;
 * the music slider also sets the media player volume, and the vibration and sound sliders give a
 * sample when a drag ends. A feature's slider and sub-options are enabled only while its check box
 * is on. The vibration row exists only when the resources have a vibrator.
 */
package de.fenverio.ct.menu.options;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.CheckBox;
import de.fenverio.ct.ui.RadioButton;
import de.fenverio.ct.ui.Slider;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ctdemo.R;

public class InterfaceFrame extends OptionsDialog.BaseFrame implements Button.OnButtonPressedListener {
	private Slider vibrateSlider, musicVolumeSlider, soundVolumeSlider;
	private GameResources resources;
	
	InterfaceFrame(UI ui, GameResources resources, float width, float height) {
		super(ui);
		
		this.resources = resources;
		// Width loses two 11-unit margins; each slider takes the right 55% and starts after the
		// left 45%, so a content width of 400 gives a 207.9-wide slider at x 181.1.
		width -= 11 + 11;
		// offset is the running row top; each row adds its height plus 6, so without a vibrator
		// every later row moves up by one row.
		float offset = 11;
		
		if (resources.vibrator != null) {
			CheckBox vibrate;
			vibrate = new CheckBox(ui, 3);
			vibrate.setChecked(Config.vibrate);
			vibrate.setOnButtonClickListener(this);
			vibrate.setText(R.string.vibrate);
			vibrate.setPosition(11, offset);
			addView(vibrate);
			
			vibrateSlider = new Slider(ui);
			vibrateSlider.setSize(width * 0.55f, 27);
			vibrateSlider.setInterpolator(new Slider.PowInterpolator(0, 1.5f, 1.2f));
			vibrateSlider.setPosition(11 + width * 0.45f, offset + 2);
			vibrateSlider.setOnSliderChangedListener(
					new Slider.OnSliderChangedListener() {
						@Override
						public float onSliderChanged(Slider slider, float position, float val) {
							Config.vibrateStrength = val;
							return val;
						}

						@Override
						public void onSlideFinished(Slider slider, float position, float val) {
							// A 55-unit test vibration plays on release, and only while vibration
							// is on.
							if (Config.vibrate)
								InterfaceFrame.this.resources.vibrate(55);
						}
					});
			vibrateSlider.setSteps(25);
			// The slider starts from the stored value and stays disabled while its feature is off.
			vibrateSlider.setPosition(Config.vibrateStrength);
			vibrateSlider.setEnabled(Config.vibrate);
			addView(vibrateSlider);
			
			offset += vibrate.height + 6;
		}
		
		CheckBox music;
		
		music = new CheckBox(ui, 2);
		music.setChecked(Config.music);
		music.setOnButtonClickListener(this);
		music.setText(R.string.music);
		music.setPosition(11, offset);
		addView(music);
		
		musicVolumeSlider = new Slider(ui);
		musicVolumeSlider.setSize(width * 0.55f, 27);
		musicVolumeSlider.setPosition(11 + width * 0.45f, offset + 2);
		musicVolumeSlider.setInterpolator(new Slider.PowInterpolator(0, 1, 1.4f));
		musicVolumeSlider.setOnSliderChangedListener(
				new Slider.OnSliderChangedListener() {
					@Override
					public float onSliderChanged(Slider slider, float position, float val) {
						Config.musicVolume = val;
						// Volume is applied live while dragging, and again on release to set the
						// final value.
						InterfaceFrame.this.resources.mediaPlayer.setVolume(val, val);
						return val;
					}
					@Override
					public void onSlideFinished(Slider slider, float position, float val) {
						InterfaceFrame.this.resources.mediaPlayer.setVolume(val, val);
					}
				});
		musicVolumeSlider.setSteps(25);
		musicVolumeSlider.setPosition(Config.musicVolume);
		musicVolumeSlider.setEnabled(Config.music);
		addView(musicVolumeSlider);
		
		offset += music.height + 6;
		CheckBox sounds;
		
		sounds = new CheckBox(ui, 1);
		sounds.setChecked(Config.sounds);
		sounds.setOnButtonClickListener(this);
		sounds.setText(R.string.sounds);
		sounds.setPosition(11, offset);
		addView(sounds);

		soundVolumeSlider = new Slider(ui);
		soundVolumeSlider.setSize(width * 0.55f, 27);
		soundVolumeSlider.setPosition(11 + width * 0.45f, offset + 2);
		soundVolumeSlider.setInterpolator(new Slider.PowInterpolator(0, 1, 1.4f));
		soundVolumeSlider.setOnSliderChangedListener(new Slider.OnSliderChangedListener() {

			@Override
			public float onSliderChanged(Slider slider, float position, float val) {
				Config.soundVolume = val;
				return val;
			}
			@Override
			public void onSlideFinished(Slider slider, float position, float val) {
				// A throw sound plays on release as a sample of the new volume, only while sounds
				// are on.
				if (Config.sounds)
					InterfaceFrame.this.resources.playSound(InterfaceFrame.this.resources.SOUND_THROW_ID, 7, 1, 1, 0);
			}
		});
		soundVolumeSlider.setSteps(25);
		soundVolumeSlider.setPosition(Config.soundVolume);
		soundVolumeSlider.setEnabled(Config.sounds);
		addView(soundVolumeSlider);
		
		offset += sounds.height + 6;
		
		// The sound group boxes are indented to x 26 and start disabled when sounds are off; their
		// ids 11 to 14 are the ones case 1 below enables and disables together.
		CheckBox sounds_menu = new CheckBox(ui, 19, 13);
		sounds_menu.setChecked(Config.sounds_menu);
		sounds_menu.setEnabled(Config.sounds);
		sounds_menu.setOnButtonClickListener(this);
		sounds_menu.setText(R.string.sounds_menu);
		sounds_menu.setPosition(26, offset);
		addView(sounds_menu);
		
		offset += sounds_menu.height + 6;
		
		CheckBox sounds_chicken = new CheckBox(ui, 19, 11);
		sounds_chicken.setChecked(Config.sounds_chicken);
		sounds_chicken.setEnabled(Config.sounds);
		sounds_chicken.setOnButtonClickListener(this);
		sounds_chicken.setText(R.string.sounds_chicken);
		sounds_chicken.setPosition(26, offset);
		addView(sounds_chicken);
		
		offset += sounds_chicken.height + 6;
		
		CheckBox sounds_steps = new CheckBox(ui, 19, 12);
		sounds_steps.setChecked(Config.sounds_steps);
		sounds_steps.setEnabled(Config.sounds);
		sounds_steps.setOnButtonClickListener(this);
		sounds_steps.setText(R.string.sounds_steps);
		sounds_steps.setPosition(26, offset);
		addView(sounds_steps);
		
		offset += sounds_steps.height + 6;
		
		CheckBox sounds_censor = new CheckBox(ui, 19, 14);
		sounds_censor.setChecked(Config.censor_beep);
		sounds_censor.setEnabled(Config.sounds);
		sounds_censor.setOnButtonClickListener(this);
		sounds_censor.setText(R.string.sounds_censor);
		sounds_censor.setPosition(26, offset);
		addView(sounds_censor);
	}

	@Override
	public void onButtonPressed(Button button) {
		// Same pattern as the other option frames: a checked radio button ignores presses, and the
		// toggle happens before the new state is read.
		ToggleButton t = (ToggleButton)button;
		if (t instanceof RadioButton) {
			if (t.isChecked())
				return;
		}
		
		t.toggle();
		
		switch (button.getId()) {
		case 3:
			Config.vibrate = t.isChecked();
			// vibrateSlider is only created together with the id-3 box, so it exists whenever this
			// case runs.
			vibrateSlider.setEnabled(t.isChecked());
			break;
		case 2:
			Config.music = t.isChecked();
			// Config.music is set first so updateMusic sees the new choice.
			resources.updateMusic();
			musicVolumeSlider.setEnabled(t.isChecked());
			break;
		case 10:
			Config.sounds_announcer = t.isChecked();
			break;
		case 11:
			Config.sounds_chicken = t.isChecked();
			break;
		case 12:
			Config.sounds_steps = t.isChecked();
			break;
		case 13:
			Config.sounds_menu = t.isChecked();
			break;
		case 14:
			Config.censor_beep = t.isChecked();
			break;
		case 1:
			// The master sound switch enables or disables the four sound group boxes and the
			// volume slider to match.
			Config.sounds = t.isChecked();
			((Button)findViewById(11)).setEnabled(Config.sounds);
			((Button)findViewById(12)).setEnabled(Config.sounds);
			((Button)findViewById(13)).setEnabled(Config.sounds);
			((Button)findViewById(14)).setEnabled(Config.sounds);
			soundVolumeSlider.setEnabled(t.isChecked());
			break;
		}
	}
}
