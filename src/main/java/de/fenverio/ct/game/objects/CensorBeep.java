/*
 * A sound that, while it plays, mutes every other sound in the shared list and, when it stops,
 * unmutes those still playing. start(delay, timeout) arms it, and execute counts down delay before
 * starting and then timeout before stopping.
 */
package de.fenverio.ct.game.objects;

import de.fenverio.ct.game.resources.GameResources;

import java.util.Iterator;

public class CensorBeep extends Sound {
	private float delay;
	private float timeout;
	
	private ObjectList sounds = null;
	
	public void initialize(ObjectList sounds, GameResources resources) {
		initialize(resources, resources.SOUND_CENSOR_ID, 1, 0.1f, 1.0f, true);
		this.sounds = sounds;
		
		playing = false;
		delay = 0;
		timeout = 0;
	}
	
	public void start(float delay, float timeout) {
		// A delay already counting down is kept, so repeated calls only refresh the timeout.
		if (this.delay <= 0)
			this.delay = delay;
		this.timeout = timeout;
	}
	
	@Override
	public void execute(float time) {
		super.execute(time);
		
		if (playing) {
			timeout -= time;
			if (timeout < 0)
				stop(false);
		} else {
			// Nothing starts unless a timeout is pending as well, so a zero timeout cancels the
			// countdown.
			if (delay > 0 && timeout > 0) {
				delay -= time;
				if (delay <= 0)
					start();
			}
		}
	}
	
	private void stopAll() {
		Iterator<Object> iterator = sounds.iterator();
		while (iterator.hasNext()) {
			Sound s = (Sound) iterator.next();
			if (s == this) continue;
			s.mute();
		}
	}

	private void startAll() {
		Iterator<Object> iterator = sounds.iterator();
		while (iterator.hasNext()) {
			Sound s = (Sound) iterator.next();
			if (s == this) continue;
			if (s.playing)
				s.unmute();
		}
	}
	
	@Override
	public void start() {
		stopAll();
		super.start();
	}
	
	@Override
	public void stop(boolean removeAfterStop) {
		startAll();
		super.stop(removeAfterStop);
	}
}
