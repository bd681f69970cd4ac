package camera;

import android.opengl.Matrix;

import math.TouchPoint;
import platform.Platform;

public class SceneCamera
{
	public float width, height;
	public TouchPoint position = new TouchPoint();
	public float[] combined = new float[16];

	public SceneCamera(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	// orthographic projection of the scene around its position
	public void update()
	{
		// Near and far of -1 and 1 are enough because every sprite is drawn flat at z 0.
		Matrix.orthoM(combined, 0, position.x - width / 2, position.x + width / 2, position.y - height / 2, position.y + height / 2, -1, 1);
	}

	// turns a touch from surface pixels to scene units, y up, in place
	public void unproject(TouchPoint touch)
	{
		// Pixel 0 maps to the left edge: with width 480 centred on 240 over a 480-pixel surface,
		// pixel 400 gives 400.
		touch.x = position.x - width / 2 + touch.x * width / Platform.display.width;
		// Surface rows grow downward, so the row is taken away from the top edge.
		touch.y = position.y + height / 2 - touch.y * height / Platform.display.height;
	}
}
