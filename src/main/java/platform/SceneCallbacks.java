/*
 * Lifecycle hooks for a scene: create, draw each frame, resume and resize.
 */
package platform;

public interface SceneCallbacks
{
	void onCreate();

	void onDraw();

	void onResume();

	void onSizeChanged(int width, int height);
}
