/*
 * Abstract hooks that subclasses implement for scroll offsets, surface size, pausing and user
 * activity.
 */
package platform;

public abstract class WallpaperEngine
{
	public abstract void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels);

	public abstract void onSurfaceChanged(int width, int height);

	public abstract void setPaused(boolean isPaused);

	public abstract void onUserActivity();
}
