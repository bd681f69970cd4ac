/*
 * Robolectric tests that drive the wallpaper engine end to end on a 480 by 800 portrait surface.
 * They use a mocked GL10, a shadow accelerometer and the "settings" preferences. Each test builds
 * a fresh service and engine, often forces the scene into Running through run, then feeds frames,
 * touches, offsets, sensor events or setting changes and checks the scene's fields and the GL
 * calls.
 */
package starry.scene;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import graphics.SpriteBatch;
import input.Viewport;
import starry.scene.StarryWallpaper.State;

@RunWith(RobolectricTestRunner.class)
public class StarryWallpaperTest
{
	/**
	 * The mock accepts every GL call, so frames run without a context while calls stay verifiable.
	 */
	private final GL10 gl = mock(GL10.class);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private SensorManager sensors;
	private SharedPreferences prefs;
	private StarryWallpaperService.StarryEngine engine;
	private StarryWallpaper scene;

	@Before
	public void start()
	{
		StarryWallpaperService service = Robolectric.setupService(StarryWallpaperService.class);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the engine is created, so the Display built in onCreate finds
		// an accelerometer to register with.
		shadowOf(sensors).addSensor(accelerometer);
		prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Settings are committed before the engine exists, giving a quantity of 30 with scrolling
		// on.
		prefs.edit().putString("quantity", "30").putBoolean("scrolling", true).commit();
		engine = (StarryWallpaperService.StarryEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onSurfaceChanged(gl, 480, 800);
		scene = engine.wallpaper;
	}

	// the tests begin behind the package checks
	private void run()
	{
		engine.onDrawFrame(gl);
		scene.initScene();
		scene.state = State.Running;
	}

	private void touch(int action, float x, float y)
	{
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void offsets(int times, float xOffset)
	{
		// An xStep of 0.25 describes five pages, offsets 0 to 1.
		for (int i = 0; i < times; i++)
			engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, 0, 0);
	}

	@Test
	public void startReadsSettingsAndStaysInSetup()
	{
		for (int i = 0; i < 3; i++)
			engine.onDrawFrame(gl);
		assertEquals(30, scene.quantity);
		assertTrue(scene.scrolling);
		assertFalse(scene.colorDirty);
		assertNotNull(scene.background.texture);
		assertEquals(State.Setup, scene.state);
		assertNull(scene.stars);
		// events before the set-up are ignored
		touch(ACTION_DOWN, 10, 10);
		offsets(5, 1);
		engine.onDestroy();
	}

	@Test
	public void setUpCentresGridAndMakesStars()
	{
		run();
		run();
		assertEquals(110, scene.stars.length);
		for (int i = 0; i < 80; i++)
			assertSame(scene.background.glowTexture, scene.stars[i].texture);
		assertEquals(60, scene.grid.margin, 0);
		assertEquals(240, scene.grid.position.x + scene.grid.bounds.x / 2, 0.01);
		assertEquals(400, scene.grid.position.y + scene.grid.bounds.y / 2, 0.01);
		// The expected 920 equals the 800 long side plus the 60 margin on each side, centred on
		// (240, 400), the middle of the view.
		assertEquals(920, scene.grid.bounds.x, 0);
		assertEquals(240, scene.camera.position.x, 0);
		// the light emits while started, and its particles finish after a stop
		SpriteBatch batch = spy(scene.batch);
		scene.effect.start();
		scene.effect.update(0.5f);
		scene.effect.draw(batch);
		scene.effect.stop();
		scene.effect.update(1);
		scene.effect.draw(batch);
		// All 40 expected draws come from the first frame, where every particle has just
		// respawned; a second of ageing after the stop leaves none alive.
		verify(batch, times(40)).draw(any(), anyFloat(), anyFloat(), eq(48f), eq(48f), anyFloat());
	}

	@Test
	public void frameTiltsGridAndDrawsStars()
	{
		run();
		SpriteBatch batch = scene.batch = spy(scene.batch);
		Effect effect = scene.effect = spy(scene.effect);
		effect.start();
		float x = scene.stars[100].position.x, y = scene.stars[100].position.y;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {2, 3, 9}).build());
		engine.onDrawFrame(gl);
		// Accelerometer readings of 2 and 3 show up as a tilt of 12 and 18, six times each.
		verify(batch).draw(scene.background.texture, scene.grid.position.x + 12, scene.grid.position.y + 18, 920, 920, 1);
		assertTrue(x != scene.stars[100].position.x || y != scene.stars[100].position.y);
		verify(gl).glClear(anyInt());
		// the grid, every star and the light's 40 particles reach the GPU
		ArgumentCaptor<Integer> vertices = ArgumentCaptor.forClass(Integer.class);
		verify(gl, atLeast(3)).glDrawArrays(eq(GL10.GL_TRIANGLES), eq(0), vertices.capture());
		// One grid quad, 110 stars and 40 particles make 151 quads of six vertices, summed over
		// the draw calls that texture changes split them into.
		assertEquals(151 * 6, vertices.getAllValues().stream().mapToInt(Integer::intValue).sum());
		verify(effect).draw(batch);
		scene.lightDragging = false;
		engine.onDrawFrame(gl);
		// With light dragging off, the second frame leaves the light undrawn, so the count stays
		// at one.
		verify(effect, times(1)).draw(batch);
	}

	@Test
	public void dragStepsGridToEdgeAndLiftPlacesLight()
	{
		run();
		touch(ACTION_DOWN, 400, 100);
		// A 30-pixel move passes the 20-pixel tap distance, so the first pan moves the grid to
		// -226.
		touch(ACTION_MOVE, 370, 100);
		assertEquals(-226, scene.grid.position.x, 0);
		// Three drags of 14 steps of 30 pixels each push the grid to its -380 edge; -380 and -60
		// are the positions for offsets 1 and 0.
		for (int drag = 0; drag < 3; drag++)
		{
			for (int i = 1; i <= 14; i++)
				touch(ACTION_MOVE, 400 - 30 * i, 100);
			touch(ACTION_UP, 240, 200);
			touch(ACTION_DOWN, 400, 100);
		}
		assertEquals(-380, scene.grid.position.x, 0);
		// Lifting at pixel (240, 200) unprojects to scene (240, 600), as y flips about a camera
		// centred at (240, 400): 400 + 400 - 200.
		assertEquals(240, scene.touchPoint.x, 0);
		assertEquals(600, scene.touchPoint.y, 0);
		// With scrolling on, lifts after a drag leave the light off; with it off, a drag
		// re-centres the grid at -220 and the lift starts the light.
		assertFalse(scene.effect.emitting);
		scene.scrolling = false;
		touch(ACTION_MOVE, 300, 100);
		assertEquals(-220, scene.grid.position.x, 0);
		touch(ACTION_UP, 300, 100);
		assertTrue(scene.effect.emitting);
	}

	@Test
	public void offsetsPlaceGridAfterIdleChanges()
	{
		run();
		offsets(3, 1);
		touch(ACTION_DOWN, 10, 10);
		// The grid stays centred through the first four offsets after a touch, and only the fifth
		// moves it.
		offsets(4, 1);
		assertEquals(-220, scene.grid.position.x, 0);
		offsets(1, 1);
		assertEquals(-380, scene.grid.position.x, 0);
		offsets(1, 0);
		assertEquals(-60, scene.grid.position.x, 0);
	}

	@Test
	public void settingsChangeScene()
	{
		run();
		prefs.edit().putString("quantity", "50").putBoolean("light_dragging", false).putString("fps", "60").putString("movement", "3").commit();
		scene.onSharedPreferenceChanged(prefs, "light_dragging");
		scene.onSharedPreferenceChanged(prefs, "fps");
		assertFalse(scene.lightDragging);
		// The expected 16 matches 1000 / 60 rounded down.
		assertEquals(16, scene.frameDelay);
		assertEquals(State.Running, scene.state);
		// Light dragging and frame rate change in place, while a new quantity sends the scene back
		// to Setup.
		scene.onSharedPreferenceChanged(prefs, "quantity");
		assertEquals(50, scene.quantity);
		assertEquals(State.Setup, scene.state);
		// An empty key reloads the movement and marks colours dirty.
		scene.onSharedPreferenceChanged(prefs, "");
		assertEquals(3, scene.movement, 0);
		assertTrue(scene.colorDirty);
	}

	@Test
	public void newOrientationAsksForSetUp()
	{
		run();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		assertEquals(State.Running, scene.state);
		RuntimeEnvironment.setQualifiers("+land");
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);
		// Only the change to landscape asks for a new set-up; the same portrait size keeps the
		// scene running.
		assertEquals(State.Setup, scene.state);
		assertEquals(800, Viewport.getWidth());
	}

	@Test
	public void hiddenWallpaperCentresGrid()
	{
		run();
		engine.onVisibilityChanged(false);
		offsets(5, 1);
		// Offsets while hidden leave the grid centred.
		assertEquals(-220, scene.grid.position.x, 0);
	}
}
