/*
 * Static slots, shared across the program, for the display, a frame timer, the current GL and the
 * asset manager.
 */
package platform;

import android.content.res.AssetManager;

import javax.microedition.khronos.opengles.GL10;

public class Platform
{
	public static Display display;
	public static Timer timer = new Timer();
	public static GL10 gl;
	public static AssetManager assets;

	public static class Timer
	{
		private long last = System.nanoTime();

		// seconds since the previous call
		public float getDelta()
		{
			long now = System.nanoTime();
			// The first call measures from the timer's creation; 16,000,000 ns gives 0.016.
			float delta = (now - last) / 1e9f;
			last = now;
			return delta;
		}
	}
}
