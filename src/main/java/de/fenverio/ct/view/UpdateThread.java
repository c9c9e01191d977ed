package de.fenverio.ct.view;

import de.fenverio.ct.game.objects.Executable;

/**
 * Update thread
 *
 */
public class UpdateThread extends Thread {
	/**
	 * If set to true, the thread will stop as soon as possible
	 */
	private volatile boolean goDown = false;

	final private int fps;
	final private Executable executable;
	final private Object lock;

	public UpdateThread(String name, Object lock, int fps, Executable executable) {
		super(name);

		this.fps = fps;
		// With no shared lock, the thread waits on itself.
		this.lock = lock == null ? this : lock;
		this.executable = executable;
	}

	/**
	 * Set the goDown flag to true to signal the thread to stop as soon as possible
	 * @throws InterruptedException
	 */
	public void goDown() throws InterruptedException {
		goDown = true;
		// The interrupt wakes a pending wait or sleep. join() then blocks until run() returns, so
		// never call this from the update thread itself.
		interrupt();
		join();
	}


	/**
	 * The update thread doing time based game updates
	 *
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return;
		}

		// fps must be positive, or this division throws; 60 gives 16 ms.
		long sleepNeeded = 1000 / fps;
		long last;
		long diff;
		float time;

		diff = 0;
        last = System.currentTimeMillis();
        time = 0;

		while (!goDown) {
			try {
				if (fps >= 60) {
					// Subtracting the last execute time keeps the frame period near sleepNeeded.
					long d = sleepNeeded - diff;
					if (d > 0) {
						synchronized(lock) {
							// Waits 5 ms beyond the remaining time, but a notify on lock can end
							// the wait early.
							lock.wait(d+5);
						}
					}
				} else {
					long d = sleepNeeded - diff;
					if (d > 0) {
						Thread.sleep(d);
					}
				}
			} catch (InterruptedException e) {
				break;
			}

	        long now = System.currentTimeMillis();

	        long deltat = now - last;
	        last = now;

	        float dt = deltat / 1000.0f;
	        // Floors the step at 1 ms so execute never gets zero.
	        if (dt < 0.001f)
	        	dt = 0.001f;

            executable.execute(dt);

            diff = System.currentTimeMillis() - now;
            time += dt;
            if (time > 2) {
            	time = 0;
            }
		}
	}
}
