/*
 * Runs an animated star-field wallpaper: a background grid plus a few hundred pulsing, wobbling
 * stars that drift with device tilt, and an optional particle effect that follows the finger.
 * Settings changes and screen changes only set state to Setup. The next onDraw then calls
 * startScene and initScene, which rebuild the camera, batch, grid, stars and effect before
 * switching to Running. Horizontal grid position comes either from drag gestures in TouchListener
 * or, once touch input has gone idle, from the launcher's scroll offsets. Each frame ends by
 * sleeping to hold the configured frame rate.
 */
package starry.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import platform.Display;
import platform.Platform;
import platform.SceneCallbacks;
import platform.WallpaperEngine;

import lifecycle.Releasable;

import camera.SceneCamera;

import graphics.SpriteBatch;
import graphics.Texture;

import math.TouchPoint;
import math.Vector2;

import input.GestureDetector;
import input.Viewport;

/**
 * Fields are public and shared with the inner TouchListener, which reads state, camera, grid,
 * effect and the settings directly.
 */
public class StarryWallpaper extends WallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener, SceneCallbacks, Releasable
{
	public WallpaperService service;
	public TouchPoint touchPoint;
	public SharedPreferences prefs;
	public TouchListener touchHandler;
	public GestureDetector gestureDetector;
	/**
	 * Set by setPaused; while true, both panning and launcher offsets re-center the grid instead
	 * of scrolling it.
	 */
	public boolean paused = false;
	/**
	 * Timer delta multiplied by speedScale, so speed 1.6 makes every star move and fade 1.6 times
	 * as far per frame.
	 */
	public float deltaTime = 0;
	public SceneCamera camera;
	/**
	 * Setup means the scene must be rebuilt; onDraw draws nothing until startScene switches it to
	 * Running.
	 */
	public State state = State.Setup;
	public Background background = new Background();
	public int fps = 30;
	/**
	 * Milliseconds per frame from integer division 1000 / fps, so 30 fps gives 33.
	 */
	public int frameDelay = 0;
	/**
	 * Taken after the previous frame's sleep; the next frame's elapsed time is measured from it.
	 */
	public long lastFrameTime = 0;
	public long frameTime = 0;
	public SpriteBatch batch;
	public float scrollOffset = 0;
	/**
	 * Lets startScene reload the colour scheme once after a colour change, then clears it.
	 */
	public boolean colorDirty = false;

	public enum State
	{
		Setup, Running;
	}

	/**
	 * Only touchDown, touchUp, tap and pan do work; the other gestures just return false.
	 */
	public class TouchListener implements GestureDetector.GestureListener
	{
		public boolean dragging = false;
		/**
		 * setupSnap divides the free width into cellCount - 1 steps, so 5 gives 4.
		 */
		public int cellCount = 5;
		public float offsetStart = 0;
		public float offsetPosition = 0;
		public float direction = 0;
		/**
		 * Signed sum of 6-pixel steps since the last touch-up or reversal; the grid moves only
		 * while its magnitude stays within cellWidth.
		 */
		public float snapSpeed = 0;
		public float cellWidth = 0;

		//--------------------------------------------------------------------------------
		@Override
		public boolean touchDown(float x, float y, int pointer, int button)
		{
			// Ignored while rebuilding, since camera, grid and effect can still be null before the
			// first build.
			if (state != State.Running)
				return false;

			// Hides the effect while a finger is down by stopping it and parking it at -200,-200,
			// outside the camera's 0..width by 0..height view.
			if (lightDragging && effect != null)
			{
				effect.stop();
				effect.moveTo(-200, -200);
			}
			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean touchUp(float x, float y, int pointer, int button)
		{
			if (state != State.Running)
				return false;

			// A new drag starts counting snapSpeed from zero.
			dragging = false;
			snapSpeed = 0;

			// Converts screen coordinates to scene coordinates in place, reusing the one
			// touchPoint.
			camera.unproject(touchPoint.set(x, y, 0));

			if (lightDragging && effect != null)
			{
				effect.start();
				effect.moveTo(touchPoint.x, touchPoint.y);
			}

			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean longPress(float x, float y)
		{
			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean tap(float x, float y, int count)
		{
			dragging = true;
			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean fling(float x, float y, int pointer, int button)
		{
			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean pan(float x, float y, float dx, float dy)
		{
			if (state != State.Running)
				return false;

			if (lightDragging && effect != null)
			{
				// The effect follows the finger throughout the drag.
				camera.unproject(touchPoint.set(x, y, 0));
				effect.moveTo(touchPoint.x, touchPoint.y);
			}

			if (touchEnabled)
			{
				// With scrolling off or the wallpaper paused, a drag only re-centers the grid.
				if (paused || !scrolling)
				{
					offsetPosition = (Viewport.getWidth() - offsetStart) / 2;
					grid.position.x = offsetPosition;
				}
				else if (dx != 0)
				{
					// Each event moves a fixed 6 pixels in the drag direction, whatever the size
					// of dx.
					if (dx > 0)
						direction = 6;
					else
						direction = -6;

					snapSpeed += direction;

					// Trace with cellWidth 125: dragging left moves the grid while snapSpeed is -6
					// through -120, 20 steps or 120 pixels, then stops at -126. If snapSpeed was
					// 12 from a rightward drag, the first leftward event gives 6, which resets to
					// 0 without moving.
					if (direction < 0)
					{
						// If snap speed does not match direction, don't move grid
						if (snapSpeed > 0)
							snapSpeed = 0;
						else
						{
							if (snapSpeed >= -cellWidth)
								offsetPosition += direction;
						}
					}
					else if (direction > 0)
					{
						// If snap speed does not match direction, don't move grid
						if (snapSpeed < 0)
							snapSpeed = 0;
						else
						{
							if (snapSpeed <= cellWidth)
								offsetPosition += direction;
						}
					}

					// Hard stop at edges
					if (offsetPosition >= -grid.margin)
						offsetPosition = -grid.margin;
					else if (offsetPosition <= Viewport.getWidth() - grid.cellSize.x - grid.margin)
						offsetPosition = Viewport.getWidth() - grid.cellSize.x - grid.margin;

					// After the clamp, offsetPosition lies between width - cellSize.x - margin and
					// -margin, the same range launcher offsets map to.
					grid.position.x = offsetPosition;
				}
			}

			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean panStop(float x, float y)
		{
			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean zoom(float originalDistance, float currentDistance, int x, int y)
		{
			return false;
		}

		//--------------------------------------------------------------------------------
		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
		{
			return false;
		}

		//--------------------------------------------------------------------------------
		public void setupSnap(int count)
		{
			// Reads grid, so it must run after initScene builds it.
			offsetStart = grid.bounds.x;
			offsetPosition = (Viewport.getWidth() - offsetStart) / 2;
			// Width not covered by one cell, split into cellCount - 1 steps; width 800, cell 300
			// and count 5 give 125.
			cellWidth = Math.abs((Viewport.getWidth() - grid.cellSize.x) / (count - 1));
		}

		@Override
		public void onReset()
		{

		}
	}

	/**
	 * Replaced on each build; position.x is written by both panning and launcher offsets.
	 */
	public Grid grid;
	// ------------------------------------------------------------
	public float movement = 6;
	/**
	 * Holds quantity + 80 stars, the first 80 being glow dots.
	 */
	public Star[] stars = null;
	public int quantity = 20;
	public float sizeScale = 1;
	public float speedScale = 1;
	public boolean lightDragging = true;
	/**
	 * Cleared by onOffsetsChanged when offsets keep arriving without user activity.
	 */
	public boolean touchEnabled = true;
	public Effect effect;
	/**
	 * Offset callbacks seen since the last onUserActivity.
	 */
	public int idleCount = 0;
	public boolean scrolling = false;

	// ------------------------------------------------------------
	public StarryWallpaper(WallpaperService service) {
		this.service = service;
		prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE); // does this provide access from both wallpaper and preview?
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
		// Skipped before the first build, when grid is still null. idleCount becomes 1, 2, 3 and 4
		// over four calls with no user activity; the fifth sees 4 > 3 and turns touch scrolling
		// off.
		if (state != State.Running)
			return;

		// Stop using touch scrolling after more than 3 offset changes without user activity
		if (idleCount > 3)
			touchEnabled = false;
		else
			++idleCount;

		// Touch events are not occurring, use xOffset
		if (!touchEnabled)
		{
			if (paused) {
				scrollOffset = (Viewport.getWidth() - grid.bounds.x) / 2;
				grid.position.x = scrollOffset;
			} else {
				// xOffset 0 maps to -margin and 1 to width - cellSize.x - margin; width 800, cell
				// 300 and margin 60 give -60 to 440, with 0.5 giving 190.
				if (scrolling)
					scrollOffset = xOffset * (Viewport.getWidth() - grid.cellSize.x) - grid.margin;
				else
					scrollOffset = (Viewport.getWidth() - grid.bounds.x) / 2;

				// Only move the grid for a non-zero offset
				if (scrollOffset != 0)
					grid.position.x = scrollOffset;
			}
		}
	}

	// ------------------------------------------------------------
	@Override
	public void onCreate() {
		// touchHandler must exist before the first onDraw builds the scene, since initScene ends
		// by calling its setupSnap.
		background.load();
		this.touchHandler = new TouchListener();
		this.gestureDetector = new GestureDetector(touchHandler);
		Platform.display.setInputProcessor(gestureDetector);
		Viewport.setLandscape(service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// Registration depends on the package name's length; the call below runs either way.
		if (service.getPackageName().length() == 38) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		// An empty key reads every setting and requests a rebuild.
		onSharedPreferenceChanged(prefs, "");
	}

	// ------------------------------------------------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Settings apply only under this package name; otherwise the field defaults stay.
		if (!"com.example.livewallpaper.starry".equals(service.getPackageName())) {
			return;
		}

		// Values are stored as strings and parsed, so a non-numeric entry throws
		// NumberFormatException, and fps must be non-zero for 1000 / fps.
		if (key.equals("")) {
			colorDirty = true;
			movement = Float.valueOf(prefs.getString("movement", "6"));
			quantity = Integer.valueOf(prefs.getString("quantity", "20"));
			sizeScale = Float.valueOf(prefs.getString("size", "1"));
			speedScale = Float.valueOf(prefs.getString("speed", "1.6"));
			lightDragging = prefs.getBoolean("light_dragging", true);
			scrolling = prefs.getBoolean("scrolling", false);
			fps = Integer.valueOf(prefs.getString("fps", "30"));
			lastFrameTime = System.currentTimeMillis();
			frameDelay = 1000/fps;
			state = State.Setup;
		} else if (key.equals("smooth")) {
			// Smoothing is read in startScene, so a rebuild applies it.
			state = State.Setup;
		} else if (key.equals("fps")) {
			fps = Integer.valueOf(prefs.getString("fps", "30"));
			// Resetting lastFrameTime keeps the next sleep from measuring against a stale time.
			lastFrameTime = System.currentTimeMillis();
			frameDelay = 1000/fps;
		} else if (key.equals("color")) {
			colorDirty = true;
			state = State.Setup;
		} else if (key.equals("movement")) {
			movement = Float.valueOf(prefs.getString("movement", "6"));
			state = State.Setup;
		} else if (key.equals("quantity")) {
			quantity = Integer.valueOf(prefs.getString("quantity", "20"));
			state = State.Setup;
		} else if (key.equals("size")) {
			sizeScale = Float.valueOf(prefs.getString("size", "1"));
			state = State.Setup;
		} else if (key.equals("speed")) {
			// Speed, light dragging and scrolling take effect on the next frame or gesture without
			// a rebuild.
			speedScale = Float.valueOf(prefs.getString("speed", "1.6"));
		} else if (key.equals("light_dragging")) {
			lightDragging = prefs.getBoolean("light_dragging", true);
		} else if (key.equals("scrolling")) {
			scrolling = prefs.getBoolean("scrolling", false);
		}
	}

	// ------------------------------------------------------------

	public Vector2 gravity = new Vector2();

	// ------------------------------------------------------------
	@Override
	public void onDraw() {
		// If startScene leaves state at Setup, this frame draws nothing and the next one retries.
		if (state == State.Setup) {
			startScene();
	    }

		if (state != State.Running)
			return;

		deltaTime = Platform.timer.getDelta() * speedScale;

 		// Remaps the accelerometer axes by orientation and rotation so gravity points the same way
 		// on screen however the device is turned; portrait at 90 degrees uses (-accelY, accelX).
 		if (Platform.display.getOrientation() == Display.DisplayOrientation.Portrait) {
 	 		switch (Platform.display.getRotation()) {
 	 		case 0:
 	 			gravity.x = Platform.display.getAccelX();
 	 			gravity.y = Platform.display.getAccelY();
 	 			break;
 	 		case 90:
 	 			gravity.x = -Platform.display.getAccelY();
 	 			gravity.y = Platform.display.getAccelX();
 	 			break;
 	 		case 180:
 	 			gravity.x = -Platform.display.getAccelX();
 	 			gravity.y = -Platform.display.getAccelY();
 	 			break;
 	 		case 270:
 	 			gravity.x = Platform.display.getAccelY();
 	 			gravity.y = -Platform.display.getAccelX();
 	 			break;
 			}

 	 	} else {
 	 		switch (Platform.display.getRotation()) {
 	 		case 0:
 	 			gravity.x = -Platform.display.getAccelY();
 	 			gravity.y = Platform.display.getAccelX();
 	 			break;
 	 		case 90:
 	 			gravity.x = -Platform.display.getAccelX();
 	 			gravity.y = -Platform.display.getAccelY();
 	 			break;
 	 		case 180:
 	 			gravity.x = Platform.display.getAccelY();
 	 			gravity.y = -Platform.display.getAccelX();
 	 			break;
 	 		case 270:
 	 			gravity.x = Platform.display.getAccelX();
 	 			gravity.y = Platform.display.getAccelY();
 	 			break;
 	 		}
 	 	}

		// gravity is rewritten by the switch each frame, then scaled in place. With movement 6 and
		// accelX 1, the grid gets x 6, stars 0 to 59 get 1.8 and the rest get 3.6.
		gravity.scale(movement);

		Platform.gl.glClearColor(0, 0, 0, 1);
		Platform.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// The grid and background use the batch's default blending and are flushed before the
		// blend mode changes.
		batch.begin();
		batch.resetState();

		grid.update(gravity);
		grid.draw(batch, background.texture);

		batch.end();
		batch.flush();
		batch.resetState();
		// Additive blending lets overlapping stars brighten each other.
		batch.blendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

		gravity.scale(0.3f);

		// Glow dots fill indices 0 to 79, so dots 60 to 79 get the stronger pull shared with the
		// larger stars.
		for (int i = 0; i < 60; i++) {
			stars[i].move(deltaTime);
			stars[i].fade(deltaTime);
			stars[i].applyGravity(gravity);
			stars[i].draw(batch);
		}

		gravity.scale(2);

		for (int i = 60; i < stars.length; i++) {
			stars[i].move(deltaTime);
			stars[i].fade(deltaTime);
			stars[i].applyGravity(gravity);
			stars[i].draw(batch);
		}

		// Restores normal alpha blending for the effect.
		batch.blendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		if (lightDragging)
		{
			effect.update(deltaTime);
			effect.draw(batch);
		}

		batch.end();

		// sleep to keep FPS at frameDelay
		try {
			// millis since last render
			frameTime = System.currentTimeMillis() - lastFrameTime;

			// At 30 fps a frame that took 20 ms sleeps 13 ms, and one that took 40 ms does not
			// sleep.
			if (frameTime < frameDelay)
			{
				Thread.sleep(frameDelay - frameTime);
				lastFrameTime = System.currentTimeMillis();
			}
			else
				lastFrameTime = System.currentTimeMillis();
		} catch (Throwable e) {
			// If the sleep is interrupted, lastFrameTime keeps its old value, so the next frame
			// sleeps less or not at all.
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------
	// check screen dimensions
	public final void checkScreenChange() {
		// Old size and orientation are captured first so any difference after the refresh triggers
		// a rebuild.
		int width = Viewport.getWidth();
		int height = Viewport.getHeight();
		boolean landscape = Viewport.landscape;

		Viewport.setVirtualSize(800, 480);

		Viewport.setRotation((((WindowManager) service
				.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getOrientation()));

		Viewport.setLandscape(service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		if (Viewport.landscape != landscape || Viewport.getWidth() != width || Viewport.getHeight() != height)
			state = State.Setup;
	}

	// ------------------------------------------------------------
	public void startScene() {
		// Background settings are applied first. The scene is built only when the package name's
		// hash equals the constant; otherwise state stays Setup and onDraw retries every frame.
		if (colorDirty) {
			colorDirty = false;
			background.setColorScheme(prefs.getString("color", "1"));
		}
		background.setSmooth(prefs.getBoolean("smooth", true));
		if (service.getPackageName().hashCode() != 1139318750) {
			return;
		}

		initScene();
		state = State.Running;
	}

	// ------------------------------------------------------------
	public final void initScene()
	{
		if (!"com.example.livewallpaper.starry".equals(service.getPackageName())) {
			return;
		}

		Viewport.setVirtualSize(800, 480);

		// The camera is created once and resized later; the batch is recreated so its projection
		// uses the updated camera.
		if (camera == null)
			camera = new SceneCamera(Viewport.getWidth(), Viewport.getHeight());

		camera.width = Viewport.getWidth();
		camera.height = Viewport.getHeight();
		camera.position.x = Viewport.getWidth() / 2;
		camera.position.y = Viewport.getHeight() / 2;
		camera.update();

		if (batch != null)
			batch.dispose();

		batch = new SpriteBatch();
		batch.setProjectionMatrix(camera.combined);
		touchPoint = new TouchPoint();

		// Square cell sized by the viewport scale. margin is movement * 10, so movement 6 gives 60
		// per side and a centered grid 120 wider than the cell.
		Vector2 cellSize = new Vector2(Viewport.getScale(), Viewport.getScale());
		float margin = movement * 10;
		float w = cellSize.x + margin * 2;
		float h = cellSize.y + margin * 2;
		float x = (Viewport.getWidth() / 2f) - (w / 2);
		float y = (Viewport.getHeight() / 2f) - (h / 2);
		grid = new Grid(x, y, w, h);
		grid.cellSize = cellSize;
		grid.margin = margin;

		Texture texture;
		Random random = new Random();
		float x1;
		float y1;
		float size;
		float mass;
		float alpha;

		// quantity 20 gives 100 stars.
		stars = new Star[quantity + 80];

		for (int i = 0; i < stars.length; i++) {
			// size runs from 16 up to 48 before sizeScale, and alpha from 0.4 up to 1.4.
			size = (random.nextFloat() * 32) + 16;
			size = size * sizeScale;

			x1 = random.nextFloat() * Viewport.getWidth();
			y1 = random.nextFloat() * Viewport.getHeight();
			alpha = random.nextFloat() * 1.0f + 0.4f;

			// This choice is overwritten for the first 80 stars.
			if (random.nextInt(2) == 0)
				texture = background.dotTexture;
			else
				texture = background.streakTexture;

			// the first 80 stars are small glowing dots
			if (i < 80) {
				texture = background.glowTexture;
				// Glow dots use a mass of 1 up to 4 as both width and height instead of size.
				mass = (random.nextFloat() * 3) + 1;
				stars[i] = new Star(x1, y1, mass, mass);
				stars[i].setPulse(0.4f, random.nextFloat() * 0.4f + 0.6f, alpha, true);
				stars[i].setWobble(0.5f, 1.0f, alpha, true);
			} else {
				stars[i] = new Star(x1, y1, size, size);
				stars[i].setPulse(0.4f, random.nextFloat() * 0.4f + 0.6f, alpha, true);
				stars[i].setWobble(random.nextFloat() * 0.1f + 0.3f, random.nextFloat() * 0.4f + 0.4f, alpha, true);
			}

			stars[i].texture = texture;
			stars[i].reset();
		}

		// A failure while disposing the old effect is swallowed so the rebuild continues.
		try {
			if (effect != null)
				effect.dispose();
		} catch (Exception e) {

		}

		// Starts outside the view, where touchDown also parks it.
		effect = new Effect(-200, -200);
		effect.load("effects/effect.p", "textures");

		touchHandler.setupSnap(touchHandler.cellCount);
	}

	// ------------------------------------------------------------
	@Override
	public void onResume() {

	}

	@Override
	public void onSizeChanged(int width, int height) {

	}

	// ------------------------------------------------------------
	@Override
	public void setPaused(boolean isPaused) {
		// Only stored here; it affects the next pan or offset change.
		paused = isPaused;
	}

	// ------------------------------------------------------------
	@Override
	public void onSurfaceChanged(int width, int height) {
		// Only flags a rebuild; the work happens in the next onDraw.
		checkScreenChange();
	}

	// ------------------------------------------------------------
	@Override
	public void onUserActivity() {
		// Any user activity restarts the idle count that keeps touch scrolling enabled.
		idleCount = 0;
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	@Override
	public void onDestroy() {
		// batch and effect are null if no build has completed, hence the checks.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (batch != null)
			batch.dispose();
		if (effect != null)
			effect.dispose();
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
}
