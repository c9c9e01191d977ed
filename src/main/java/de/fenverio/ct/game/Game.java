/*
 * Runs one match: three object lists share one object pool, and each list is advanced on its own
 * thread. The caller's thread runs `execute`, which steps the terrain, camera and `objects`, then
 * wakes a 60 Hz particle thread through `particleThreadLock`. Sounds are queued by `playSound` and
 * drained by a 30 Hz sound thread. `render` draws the sky, terrain, objects, particles, walls,
 * water and then the second passes. Calls are expected in the order `setPlayer`, `fillScene`,
 * `onStart`, then `onStop`. Hit callbacks update both the per-match `scores` and the global
 * `Config.scores`, unlock achievements and play feedback sounds.
 */
package de.fenverio.ct.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.EngineStats;
import de.fenverio.ct.config.GameConfig;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.executable.Executable;
import de.fenverio.ct.executable.UpdateThread;
import de.fenverio.ct.game.camera.Camera;
import de.fenverio.ct.game.camera.PauseCamera;
import de.fenverio.ct.game.camera.SlowmotionCamera;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.hud.AnnouncerFadeTextView;
import de.fenverio.ct.game.objects.CensorBeep;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.ObjectList;
import de.fenverio.ct.game.objects.Sound;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.chicken.ChickenPlayer;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.game.objects.terrain.Terrain;
import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.pool.ObjectPool;
import de.fenverio.ct.shader.BloodShader;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ct.shader.TerrainShader;
import de.fenverio.ct.shader.TreeShader;
import de.fenverio.ct.shader.WaterShader;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.animation.AlphaAnimation;
import de.fenverio.ct.ui.interpolator.CosInterpolator;
import de.fenverio.ct.util.MatrixStack;
import de.fenverio.ct.util.Utils;
import de.fenverio.ctdemo.R;

public abstract class Game implements SensorEventListener, Executable {
	private static final String tag = Game.class.getSimpleName();

	/**
	 * Backs all three lists, `newObject` and `playSound`; it is cleared on start, stop, focus and
	 * pause.
	 */
	private final ObjectPool pool = new ObjectPool();

	public final ObjectList objects = new ObjectList(pool);
	private final ObjectList particles = new ObjectList(pool);
	private final ObjectList sounds = new ObjectList(pool);

	private UpdateThread particleThread, soundThread;

	/**
	 * Monitor the particle thread waits on; `execute` notifies it each tick so particles advance
	 * together with the game objects.
	 */
	private final de.fenverio.ct.game.objects.Object particleThreadLock = new de.fenverio.ct.game.objects.Object();
	private int multihitSoundId;
	private CensorBeep censorBeep;

	/**
	 * True from `onPause` until the very end of `onResume`, for as long as the pause camera is
	 * set.
	 */
	public boolean isPaused() {
		return pc != null;
	}

	public GameResources resources;
	public GameConfig config;
	public UI ui;
	public Terrain terrain;
	public Camera camera;
	public Player player;
	public GameScores scores;

	protected ViewGroup hud;
	protected ToggleButton pauseButton;
	protected Button menuButton;

	/**
	 * Number of hits landed within 3 s of the previous one; it starts again at 1 when the gap is
	 * longer.
	 */
	protected int currentHitsInARow;
	private AnnouncerFadeTextView multikillText;

	public boolean isSensorRegistered = false;

	private final float mVPMatrix[] = new float[16];
	private final float mtmpMatrix[] = new float[16];
	private final MatrixStack mViewMatrix = new MatrixStack();
	private final float mInvViewMatrix[] = new float[16];

	/**
	 * Scratch space for `getSound3DVolume`: entries 4 to 7 hold the input point and entries 0 to 3
	 * receive the eye-space result.
	 */
	private final float sndvec[] = new float[8];

	public int displayRotation = Surface.ROTATION_0;

	// normalized light direction (0, 1, 0.4)
	private static final float lightLength = (float) Math.sqrt(1f * 1f + 0.4f * 0.4f);
	/**
	 * Shared by the terrain, tree, model and water shaders as a single uniform.
	 */
	public static final float lightDirection[] = { 0f, 1f / lightLength, 0.4f / lightLength };

	/**
	 * The HUD takes the UI size current at construction and starts with the default config until
	 * `setConfig` replaces it.
	 */
	public Game(GameResources resources, UI ui) {
		this.resources = resources;
		this.ui = ui;
		this.config = GameConfig.getDefault();
		hud = new ViewGroup();
		hud.setSize(UI.width, UI.height);
	}

	public void setConfig(GameConfig config) {
		this.config = config;
	}

	/**
	 * Places the menu button 5 px in from the top-right corner and, when `canPause` allows it,
	 * places the pause button 5 px to its left.
	 */
	protected void createUI() {
		float ui_width = UI.width;

		menuButton = new Button(ui, 0);
		menuButton.setSize(55, 47);
		menuButton.setAlpha(0.6f);
		menuButton.setOnButtonClickListener(new Button.OnButtonPressedListener() {
			@Override
			public void onButtonPressed(Button button) {
				final ViewConfiguration config = ViewConfiguration.get(Game.this.ui.getActivity());
				// The main menu is told to show its own menu key only on devices without a
				// hardware menu key.
				final boolean showMenuKey = !config.hasPermanentMenuKey();

				Game.this.ui.getListener().onShowMainMenu(true, showMenuKey);
			}
		});
		menuButton.setPosition(ui_width - 5 - menuButton.width, 5);
		menuButton.setImage(new ImageView(23, 23, 0.000f, 0.25f, 0.125f, 0.125f, 2));
		menuButton.setColor(1, 1, 1);
		hud.addView(menuButton);

		if (canPause()) {
			pauseButton = new ToggleButton(ui, 0) {
				// Stream of the start sound played on touch down; -1 means none is pending.
				int soundId = -1;

				@Override
				public boolean onBackPressed() {
					if (Game.this.isPaused()) {
						Game.this.onResume();
						return true;
					}
					return super.onBackPressed();
				}

				@Override
				protected void onButtonPressed() {
					super.onButtonPressed();

					// After the toggle has been handled, a checked button resumes the held start
					// stream and an unchecked one plays the end sound.
					if (isChecked())
						Game.this.resources.soundPool.resume(soundId);
					soundId = -1;
					if (!isChecked())
						Game.this.playSound(Game.this.resources.SOUND_MATRIX_END_ID, 5, 0.9f, 1.0f);
				}

				@Override
				protected void onDown() {
					if (!isChecked() && Config.sounds) {
						soundId = Game.this.resources.playSound(Game.this.resources.SOUND_MATRIX_START_ID, 5, 0.9f, 1.0f, 0);
					}
				}

				@Override
				protected void onUp() {
					// No end sound while paused, or when no start sound was played on touch down.
					if (Game.this.isPaused() || soundId == -1) return;
					Game.this.playSound(Game.this.resources.SOUND_MATRIX_END_ID, 5, 0.9f, 1.0f);
				}
			};
			pauseButton.setSize(55, 47);
			pauseButton.setAlpha(0.6f);
			pauseButton.setOnButtonClickListener(
                    button -> {
                        // A checked button means the game is paused, so clicking it resumes;
                        // otherwise the click pauses.
                        if (pauseButton.isChecked())
                            onResume();
                        else
                            onPause();
                    });
			pauseButton.setPosition(ui_width - 5 - menuButton.width - 5 - pauseButton.width, 5);
			pauseButton.setImage(6f / 16f, 2f / 16f, 2f / 16f, 2f / 16f);
			pauseButton.setColor(0.2f, 0.8f, 0.1f, 1.0f, 1.0f, 1.0f);

			hud.addView(pauseButton);
		}

		multikillText = new AnnouncerFadeTextView(ui);
	}

	/**
	 * Needs `setPlayer` first if there is a player; it then joins the object list and adds its
	 * controls to the HUD built by `createUI`.
	 */
	public void fillScene() {
		scores = new GameScores();

		EngineStats.reset();

		createUI();

		if (player != null) {
			addObject((de.fenverio.ct.game.objects.Object) player);
			player.createUI(hud);
		}
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	/**
	 * Both worker threads are created here, so `playSound` and `censorBeep` do nothing until this
	 * has run.
	 */
	public void onStart() {
		FirebaseCrashlytics.getInstance().log("onStart");
		onGameFocus();

		ui.insertView(hud, null);

		particleThread = new UpdateThread("ParticleThread", particleThreadLock, 60, new Executable() {
			@Override
			public void execute(float seconds) {
				// Frame time is capped at 100 ms before scaling, so a stall cannot throw particles
				// far forward.
				if (seconds > 0.100f) seconds = 0.100f;

				particles.execute(seconds * getGameSpeedScale());
			}
		});
		particleThread.start();

		// The sound thread runs the `sounds` list directly with no lock; `playSound` wakes it by
		// notifying the thread object itself.
		soundThread = new UpdateThread("SoundThread", null, 30, sounds);
		soundThread.start();

		pool.clear();
	}

	public void onStop() {
		FirebaseCrashlytics.getInstance().log("onStop");
		try {
			// An interrupted shutdown is only logged, so the sensor and HUD teardown below still
			// runs.
			particleThread.goDown();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		try {
			soundThread.goDown();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (isSensorRegistered && resources.accelerometer != null)
			resources.sensorManager.unregisterListener(this, resources.accelerometer);
		isSensorRegistered = false;

		ui.removeView(hud);

		pool.clear();
	}

	public void onShutdown() {
		objects.removeAll();
		particles.removeAll();
		sounds.removeAll();
	}

	/**
	 * Registers or unregisters the accelerometer only when `Config.useSensors` differs from the
	 * current state and an accelerometer exists, then drops touches that may still be held.
	 */
	public void onGameFocus() {
		boolean useSensors = Config.useSensors;
		if (useSensors != isSensorRegistered && resources.accelerometer != null) {
			if (useSensors)
				resources.sensorManager.registerListener(this, resources.accelerometer, SensorManager.SENSOR_DELAY_GAME);
			else
				resources.sensorManager.unregisterListener(this, resources.accelerometer);
			isSensorRegistered = useSensors;
			Log.d(tag, "sensor registered: " + isSensorRegistered);
		}

		if (player != null) {
			player.resetTouch();
		}
		ui.resetTouch();

		pool.clear();
	}

	public void initGLResources(Context context) {
		terrain.invalidateGLResources();
	}

	public void freeGLResources() {
		terrain.freeGLResources();
	}

	public void render(float[] mPMatrix) {
		// With no player, the camera serves as the lock; everything up to `objects.render` runs
		// under it, so the view matrix and objects are read in a consistent state.
		synchronized (player != null ? player.getLock() : camera) {

			// Held because `getSound3DVolume` reads `mViewMatrix` from sound-playing threads.
			synchronized (mViewMatrix) {
				mViewMatrix.clear();
				camera.getViewMatrix(mViewMatrix);
			}
			// mVPMatrix = mPMatrix * mViewMatrix
			Matrix.multiplyMM(mVPMatrix, 0, mPMatrix, 0, mViewMatrix.m, mViewMatrix.position);

			// first render the sky
			resources.skyShader.activate(mPMatrix, mViewMatrix.m, mViewMatrix.position);
			terrain.renderSky();

			resources.terrainShader.activate();
			GLES20.glUniformMatrix4fv(TerrainShader.mVPMatrixHandle, 1, false, mVPMatrix, 0);
			GLES20.glUniform3fv(TerrainShader.mLightDirection, 1, lightDirection, 0);

			terrain.render();
			Utils.glCheckError(terrain);


			resources.bloodShader.activate();
			// The blood shader needs the inverse of the view rotation alone; this inverse is
			// uploaded before `mInvViewMatrix` is overwritten further down.
			Matrix.setIdentityM(mtmpMatrix, 0);
			// copy the first three columns of the view matrix, keeping the identity translation
			System.arraycopy(mViewMatrix.m, mViewMatrix.position, mtmpMatrix, 0, 12);
			Matrix.invertM(mInvViewMatrix, 0, mtmpMatrix, 0);

			GLES20.glUniformMatrix4fv(BloodShader.mPVMatrixHandle, 1, false, mVPMatrix, 0);
			GLES20.glUniformMatrix4fv(BloodShader.mInvViewMatrix, 1, false, mInvViewMatrix, 0);
			Utils.glCheckError(resources.bloodShader);

			/* render model shader stuff */
			resources.treeShader.activate();
			GLES20.glUniform3fv(TreeShader.mLightDirection, 1, lightDirection, 0);
			GLES20.glUniformMatrix4fv(TreeShader.mViewMatrixHandle, 1, false, mViewMatrix.m, mViewMatrix.position);
			GLES20.glUniformMatrix4fv(TreeShader.mProjMatrixHandle, 1, false, mPMatrix, 0);
			Utils.glCheckError(resources.treeShader);

			resources.modelShader.activate();
			// Replaces the rotation-only inverse with the full view inverse, which is used by the
			// model shader and later by the water shader.
			Matrix.invertM(mInvViewMatrix, 0, mViewMatrix.m, mViewMatrix.position);
			GLES20.glUniform3fv(ModelShader.mLightDirection, 1, lightDirection, 0);
			GLES20.glUniformMatrix4fv(ModelShader.mViewMatrixHandle, 1, false, mViewMatrix.m, mViewMatrix.position);
			GLES20.glUniformMatrix4fv(ModelShader.mProjMatrixHandle, 1, false, mPMatrix, 0);
			GLES20.glUniformMatrix4fv(ModelShader.mInvViewMatrixHandle, 1, false, mInvViewMatrix, 0);
			Utils.glCheckError(resources.modelShader);

			objects.render(mVPMatrix);
		}
		// Particles, walls and water are drawn outside the lock, using the matrices computed
		// inside it.
		particles.render(mVPMatrix);
		terrain.renderWall();

		/* render water */
		resources.waterShader.activate(resources.textures[3], resources.textures[4]);
		GLES20.glUniform3fv(WaterShader.mLightDirection, 1, lightDirection, 0);
		GLES20.glUniformMatrix4fv(WaterShader.mProjMatrixHandle, 1, false, mPMatrix, 0);
		GLES20.glUniformMatrix4fv(WaterShader.mViewMatrixHandle, 1, false, mViewMatrix.m, mViewMatrix.position);
		GLES20.glUniformMatrix4fv(WaterShader.mInvViewMatrixHandle, 1, false, mInvViewMatrix, 0);
		terrain.renderWater();
		Utils.glCheckError(null);

		// Second passes run after the water so they are layered on top of it.
		objects.render_pass2(mVPMatrix);
		particles.render_pass2(mVPMatrix);
	}

	/**
	 * While the pause button is held down, time runs at 0.13 of normal speed; otherwise the
	 * current camera sets the world speed. For example, a 50 ms frame while pressed advances the
	 * game by 6.5 ms.
	 */
	private float getGameSpeedScale() {
		if (pauseButton != null && pauseButton.isPressed())
			return 0.13f;

		return camera.getWorldSpeed();
	}

	@Override
	public void execute(float seconds) {
		// Frames are capped at 50 ms. Terrain and camera advance in real time before scaling, and
		// the camera may hand over to its successor through `getNext`.
		if (seconds > 0.050f) seconds = 0.050f;

		terrain.execute(seconds);
		camera.executeCamera(seconds);
		camera = camera.getNext();

		seconds = seconds * getGameSpeedScale();

		// Match time counts scaled seconds, so slow motion also slows the 3 s combo window.
		if (scores.running)
			scores.elapsed += seconds;

		/*
		 * wake up the particle thread to update particles as well
		 */
		synchronized (particleThreadLock) {
			particleThreadLock.notifyAll();
		}
		objects.execute(seconds);
	}

	@SuppressWarnings("unchecked")
	public <T extends de.fenverio.ct.game.objects.Object> T newObject(Class<T> type) {
		T n = pool.obtain(type);
		n.game = this;
		return n;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void handlePointerEvent(MotionEvent event) {
		if (isPaused()) return;

		int action = event.getActionMasked();

		float x = event.getAxisValue(MotionEvent.AXIS_X);
		float y = event.getAxisValue(MotionEvent.AXIS_Y);

		int buttonState = event.getActionButton();

		if (player != null) {
			player.handleMouseEvent(action, x, y, buttonState);
		}
	}

	/**
	 * While paused, events go to the pause camera and only up events reach the player, so fingers
	 * held down at pause time are still released.
	 */
	public void handleTouchEvent(MotionEvent event) {

		if (isPaused()) {
			pc.handleTouchEvent(event);

			if (player == null)
				return;

			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
					|| event.getActionMasked() == MotionEvent.ACTION_UP) {
				/* keep processing up events while paused */
			} else
				return;
		}

		if (player == null)
			return;

		int action = event.getActionMasked();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				// Down and up events report only the pointer at the action index, with coordinates
				// scaled into UI space.
				float x1 = event.getX(event.getActionIndex()) * UI.scaleX;
				float y1 = event.getY(event.getActionIndex()) * UI.scaleY;
				int pid1 = event.getPointerId(event.getActionIndex());

				player.handleTouchEvent(action, pid1, x1, y1);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				float x2 = event.getX(event.getActionIndex()) * UI.scaleX;
				float y2 = event.getY(event.getActionIndex()) * UI.scaleY;
				int pid2 = event.getPointerId(event.getActionIndex());

				player.handleTouchEvent(action, pid2, x2, y2);
				break;

			case MotionEvent.ACTION_MOVE:
				// Move events carry every active pointer, so each one is forwarded.
				for (int i = 0; i < event.getPointerCount(); i++) {
					float x = event.getX(i) * UI.scaleX;
					float y = event.getY(i) * UI.scaleY;
					int pid = event.getPointerId(i);

					player.handleTouchEvent(action, pid, x, y);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Returns false while paused. From API 26 on, key events from mouse sources are consumed
	 * before they reach the player.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isPaused()) return false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// consume key events coming from a mouse
			if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
				return true;
			}

			if ((event.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE) {
				return true;
			}
		}

		if (player != null) {
			return player.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Unlike `onKeyDown`, this is not blocked by pause, so key releases still reach the player.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// consume key events coming from a mouse
			if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
				return true;
			}

			if ((event.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE) {
				return true;
			}
		}

		if (player != null)
			return player.onKeyUp(keyCode, event);

		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Remaps accelerometer axes to pitch and roll for the current display rotation. Lying flat at
	 * rotation 0 with values (0, 0, 9.81) gives pitch 0 and roll atan2(0, 9.81) = 0. At rotation
	 * 270 both values of the rotation 90 case are negated.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (player == null) return;

		float pitch, roll;

		switch (displayRotation) {
			case Surface.ROTATION_90:
				pitch = event.values[1];
				roll = (float) Math.atan2(event.values[0], event.values[2]);
				break;
			case Surface.ROTATION_270:
				pitch = -event.values[1];
				roll = -(float) Math.atan2(event.values[0], event.values[2]);
				break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_0:
			default:
				pitch = -event.values[0];
				roll = (float) Math.atan2(event.values[1], event.values[2]);
				break;
		}

		player.onSensorChanged(pitch, roll);
	}

	/**
	 * Starts at -4 so that a first hit at elapsed 0 falls outside the 3 s window (-4 + 3 < 0) and
	 * starts a new streak.
	 */
	private float lastHit = -4;

	/*
	 * Called when a player who plays this game hits a chicken successfully
	 */
	public void playerHitChicken(final Farmer farmer, final Chicken chicken, WeaponType type) {
		// Harvester hits vibrate for 27 ms and garden claw hits for 9 ms.
		if (type == WeaponType.WEAPON_HARVESTER) {
			vibrate(27);
		}
		if (type == WeaponType.WEAPON_GARDENCLAW) {
			vibrate(9);
		}

		scores.hit(type, true);
		Config.scores.hit(type, true);

		if (type != WeaponType.WEAPON_HARVESTER) {
			/* we never miss with harvester, when we hit, eg. */
			scores.setAccuracy(type, 1.0f);
			Config.scores.setAccuracy(type, 1.0f);
		}

		if (Config.scores.getKills(WeaponType.WEAPON_GOLFCLUB) >= 500)
			Achievement.GOLF_500.unlock(ui);

		if (Config.scores.getKills(WeaponType.WEAPON_GARDENCLAW) >= 500)
			Achievement.GARDENCLAW_500.unlock(ui);

		if (Config.scores.getKillsFarmer() >= 1000)
			Achievement.KILLS_1000.unlock(ui);

		if (Config.scores.getKillsFarmer() >= 5000)
			Achievement.KILLS_5000.unlock(ui);

		if (Config.scores.getKillsFarmer() >= 10000)
			Achievement.KILLS_10000.unlock(ui);

		if (Config.scores.getKillsFarmer() >= 50000)
			Achievement.KILLS_50000.unlock(ui);

		if (Config.scores.getKillsFarmer() >= 100000)
			Achievement.KILLS_100000.unlock(ui);

		/* check for combo points */

		if (lastHit + 3.0f > scores.elapsed) {
			int n = currentHitsInARow++;

			if (Config.slowmotion) {
				// Checked before the clamp below, so slow motion fires only once per streak. If
				// `hitsInARow` had 5 entries, that would be the sixth hit, where n = 5.
				if (n - 1 == scores.hitsInARow.length - 1) {
					/* on kill with maximum points, switch
					 * to a slowmotion camera that slowly
					 * zooms towards the chicken
					 */
					if (farmer.vehicle instanceof Harvester)
						setCamera(new SlowmotionCamera(this, (Harvester) farmer.vehicle).setNext(camera, 1.9f));
					else
						setCamera(new SlowmotionCamera(this, chicken).setNext(camera, 1.9f));
					playSound(resources.SOUND_MATRIX_FULL_ID, 5, 1.0f, 1.0f);
				}
			}

			// Keeps later hits at the last index; with 5 entries, the seventh hit's n = 6 becomes
			// 5.
			if (n - 1 > scores.hitsInARow.length - 1)
				n = scores.hitsInARow.length;

			if (currentHitsInARow == 3)
				if ((farmer.vehicle instanceof Harvester) && (((Harvester) farmer.vehicle).speed < 0))
					Achievement.REVERSE_MULTI_KILL.unlock(ui);

			// Checked after the clamp, so this holds for every hit at or beyond the top level.
			if (n - 1 == scores.hitsInARow.length - 1)
				Achievement.PROVED_YOUR_POINT.unlock(ui);

			if (currentHitsInARow >= 200)
				Achievement.KILL_200_AT_ONCE.unlock(ui);

			scores.hitsInARow[n - 1]++;

			/* stop previous sound if still running */
			if (multihitSoundId != 0)
				resources.soundPool.stop(multihitSoundId);

			// Text grows by 2.5 per combo level from size 29.
			multikillText.setTextSize(29 + 2.5f * (n - 1));
			multikillText.setText(resources.context.getResources().getStringArray(R.array.multikill_texts)[n-1]);
			hud.addView(multikillText);
		} else
			currentHitsInARow = 1;

		// Updated on every hit, so the window runs from the latest hit, not from the start of the
		// streak.
		lastHit = scores.elapsed;
	}

	/**
	 * Ignored while the match is not running. A hit on the player's chicken counts as a death, and
	 * a crash death also sets kamikaze accuracy to 0.
	 */
	public void chickenIsHit(final Chicken chicken, final Farmer farmer, WeaponType type) {
		if (!scores.running)
			return;

		if (chicken == player) {
			scores.chickenDied(type);
			Config.scores.chickenDied(type);

			/* chicken dies, accuracy for kamikaze can only get 0% */
			if (type == WeaponType.WEAPON_CHICKEN_CRASH) {
				scores.setAccuracy(WeaponType.WEAPON_CHICKEN_KAMIKAZE, 0f);
				Config.scores.setAccuracy(WeaponType.WEAPON_CHICKEN_KAMIKAZE, 0f);
			}

			if (Config.scores.getDeathsChicken(WeaponType.WEAPON_CHICKEN_CRASH) > 100)
				Achievement.CHICKEN_CRASH_100_TIMES.unlock(ui);

			playSound(resources.SOUND_BELL_ID, 7, 1.0f, 1.0f);
		} else if (type == WeaponType.WEAPON_CHICKEN_BOUNCE) {
			/* we hit another chicken */

			Achievement.CHICKEN_BOUNCE_KILL_CHICKEN.unlock(ui);
		}

		// Hits made by the player's farmer are then scored and checked for combos.
		if (farmer == player)
			playerHitChicken(farmer, chicken, type);
	}

	public void playerKilledFarmer(final Farmer farmer, final Chicken chicken, WeaponType type) {
		if (type == WeaponType.WEAPON_CHICKEN_KAMIKAZE)
			Achievement.KAMIKAZE_KILL.unlock(ui);
	}

	public void farmerIsHit(final Farmer farmer, final Chicken chicken, WeaponType type, float damage) {
		chicken.hasHit(farmer);
		// Damage is scaled by a random factor in [0.85, 1.15); for example, 10 damage becomes 8.5
		// to just under 11.5.
		farmer.isHit(damage * ((float) Math.random() * 0.3f + 0.85f));

		if (player == farmer) {
			vibrate(5);

			if (farmer.isDead()) {
				playSound(resources.SOUND_BELL_ID, 7, 1.0f, 1.0f);
				scores.farmerDied(type);
				Config.scores.farmerDied(type);
			}
		}

		// A chicken player scores a hit on every contact, counted as a kill only once the farmer
		// is dead.
		if (player == chicken) {
			scores.setAccuracy(type, 1.0f);
			Config.scores.setAccuracy(type, 1.0f);
			scores.hit(type, farmer.isDead());
			Config.scores.hit(type, farmer.isDead());

			if (farmer.isDead())
				playerKilledFarmer(farmer, chicken, type);
		}

		if (player instanceof ChickenPlayer) {
			((ChickenPlayer) player).updateFarmerHealth(farmer);
		}
	}

	/**
	 * Only the player's shots count. A best shot must beat this match's previous distance and
	 * reach at least 10 m; the comparison runs before the new distance is stored.
	 */
	public void golfScore(final Farmer farmer, float distance) {
		if (farmer != player) return;

		boolean bestShot = scores.getGolfDistance() < distance;

		if (distance < 10)
			bestShot = false;

		Config.scores.setGolfDistance(distance);
		scores.setGolfDistance(distance);

		// Unlocked before the `showGolfResults` check, so it is earned even when results are
		// hidden.
		if (distance >= 40)
			Achievement.GOLF_40M.unlock(ui);

		if (!Config.showGolfResults) return;

		final AnnouncerFadeTextView txt = new AnnouncerFadeTextView(ui);
		txt.setTextSize(bestShot ? 37 : 29);
		if (bestShot)
			txt.setColor(1f, 0.9f, 0f, 0.9f);
		else
			txt.setColor(0.9f, 0.3f, 0f, 0.7f);
		txt.setPosition(0.4f);
		txt.setText(resources.context.getString(R.string.golf_score, distance));
		hud.addView(txt);

		if (bestShot)
			playSound(resources.SOUND_CLAPPING_ID, 4, 1.0f, 1.0f);
	}

	public void addObject(de.fenverio.ct.game.objects.Object p) {
		objects.add(p);
	}

	public void addParticle(de.fenverio.ct.game.objects.Object p) {
		particles.add(p);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	/*
	 * this is called by all threads
	 */
	public Sound playSound(int sound, int priority, float volume, float rate, boolean loop) {
		// Returns null when sounds are off or before `onStart`. While the censor beep plays,
		// one-shot sounds are dropped and looping ones start muted.
		if (!Config.sounds) return null;
		if (soundThread == null) return null;
		if (censorBeep != null && censorBeep.playing && !loop) return null;

		/* get empty sound object from pool */
		Sound s = pool.obtain(Sound.class);

		s.initialize(resources, sound, priority, volume, rate, loop);

		if (censorBeep != null && censorBeep.playing) s.mute();

		sounds.add(s);

		/* notify sound player thread */
		synchronized (soundThread) {
			soundThread.notifyAll();
		}

		// Only looping sounds return a handle for `updateSound3D`; one-shots return null.
		if (loop)
			return s; //return handle on looping sounds
		return null;
	}

	public void censorBeep(float duration) {
		if (!Config.sounds || !Config.censor_beep) return;
		if (soundThread == null) return;

		// Created once and kept in the sound list; later calls only restart it with the new
		// duration.
		if (censorBeep == null) {
			censorBeep = new CensorBeep();
			censorBeep.initialize(sounds, resources);
			sounds.add(censorBeep);
		}
		censorBeep.start(0.15f, duration);

		synchronized (soundThread) {
			soundThread.notifyAll();
		}
	}

	public final Sound playSound(int sound, int priority, float volume, float rate) {
		return playSound(sound, priority, volume, rate, false);
	}

	/* scale volume according to camera */
	public float getSound3DVolume(float x, float y, float z) {
		float d;
		// The scratch vector is shared by all callers, so it is only used under the lock.
		synchronized (mViewMatrix) {
			sndvec[4] = x;
			sndvec[5] = y;
			sndvec[6] = z;
			sndvec[7] = 1;

			Matrix.multiplyMV(sndvec, 0,
					mViewMatrix.m, mViewMatrix.position,
					sndvec, 4);

			d = (sndvec[0] * sndvec[0] + sndvec[1] * sndvec[1] + sndvec[2] * sndvec[2]);
		}

		float v = 3.8f / (3.8f + (float) Math.pow(d * 0.7f, 0.7));

		if (v < 0.01f)
			return 0;

		return v;
	}

	public final Sound playSound3D(int sound, float x, float y, float z, int priority, float volume, float rate, boolean loop) {

		if (!Config.sounds) return null;

		// Attenuation multiplies the caller's volume, so a base volume of 0.5 at d = 100 plays at
		// about 0.08.
		volume *= getSound3DVolume(x, y, z);

		return playSound(sound, priority, volume, rate, loop);
	}

	public final Sound playSound3D(int sound, float x, float y, float z, int priority, float volume, float rate) {
		if (!Config.sounds) return null;

		volume *= getSound3DVolume(x, y, z);

		return playSound(sound, priority, volume, rate);
	}

	/**
	 * Reads only the tube's x, y and z.
	 */
	public final Sound playSound3D(int sound, BoundingTube position, int priority, float volume, float rate, boolean loop) {

		if (!Config.sounds) return null;

		return playSound3D(sound, position.x, position.y, position.z,
				priority, volume, rate, loop);
	}

	public final Sound playSound3D(int sound, BoundingTube position, int priority, float volume, float rate) {
		if (!Config.sounds) return null;

		return playSound3D(sound, position, priority, volume, rate, false);
	}

	public void updateSound3D(Sound handle, float x, float y, float z, float volume, float rate) {
		// Null handles from one-shot sounds are ignored; the refreshed volume is picked up when
		// the sound thread is woken.
		if (handle == null) return;

		handle.updateVolumeRate(volume * getSound3DVolume(x, y, z), rate);

		synchronized (soundThread) {
			soundThread.notifyAll();
		}
	}

	public void vibrate(int milliseconds) {
		if (Config.vibrate)
			resources.vibrate(milliseconds);
	}

	/**
	 * Non-null exactly while the game is paused.
	 */
	PauseCamera pc = null;

	/**
	 * Repeated calls do nothing. The pause camera takes the terrain, the player and the camera it
	 * replaces. Objects are paused in list order and all sound pool streams are auto-paused.
	 */
	public void onPause() {
		if (pc != null) return;

		setCamera(pc = new PauseCamera(terrain, (de.fenverio.ct.game.objects.Object) player, camera));

		synchronized (objects) {
			for (int i = 0; i < objects.size(); i++)
				objects.get(i).onPause();
		}

		if (pauseButton != null) {
			pauseButton.setChecked(true);
			pauseButton.setAnimation(
                    new AlphaAnimation(0.3f, 1.0f)
							.setRepeat(true)
							.setDuration(0.9f)
							.setInterpolator(new CosInterpolator()));
		}

		resources.soundPool.autoPause();

		pool.clear();
	}

	public void onResume() {
		if (pc == null) return;

		// Objects resume in reverse list order, and `pc` is cleared last, so `isPaused` stays true
		// until everything has resumed.
		pc.cancel();

		if (pauseButton != null) {
			pauseButton.setChecked(false);
			pauseButton.clearAnimation();
			pauseButton.setAlpha(0.6f);
		}

		resources.soundPool.autoResume();

		synchronized (objects) {
			for (int i = objects.size() - 1; i >= 0; i--)
				objects.get(i).onResume();
		}

		pc = null;
	}

	/**
	 * Makes up to 20 tries at a spot kept one radius inside the terrain edges, rejecting heights
	 * below 0.2 and overlaps with other objects. If every try fails, `p` keeps the last position
	 * tried.
	 */
	public void randomizePosition(BoundingTube p) {
		int n = 0;

		spots:
		while (n < 20) {
			n++;

			float x = (float) Math.random() * (terrain.width - p.radius * 2) + p.radius;
			float z = (float) Math.random() * (terrain.height - p.radius * 2) + p.radius;
			float y = terrain.getHeight(x, z);

			p.setPosition(x, y, z);

			if (y < 0.2f) continue;

			for (int i = 0; i < objects.size(); i++) {
				de.fenverio.ct.game.objects.Object o = objects.get(i);
				if (o == p) continue;

				if (o.isInside(p)) {
					continue spots;
				}
			}

			break;
		}
	}

	/**
	 * Subclasses return false to leave out the pause button; `pauseButton` then stays null, which
	 * the pause code checks for.
	 */
	protected boolean canPause() {
		return true;
	}
}
