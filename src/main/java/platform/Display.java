/*
 * Keeps the surface size, the latest accelerometer x and y, and the input handler. Rotation and
 * natural orientation are worked out from Viewport's rotation. Registering in the constructor
 * makes every sensor update overwrite the two readings.
 */
package platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import input.GestureDetector;
import input.Viewport;

public class Display implements SensorEventListener
{
	public enum DisplayOrientation
	{
		Portrait, Landscape;
	}

	// surface size in pixels
	public int width, height;
	public GestureDetector inputProcessor;
	private float accelX, accelY;

	public Display(Context context)
	{
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		accelX = event.values[0];
		accelY = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public float getAccelX()
	{
		return accelX;
	}

	public float getAccelY()
	{
		return accelY;
	}

	public int getRotation()
	{
		// Rotation steps 0 to 3 become degrees; for example, 1 gives 90.
		return Viewport.rotation * 90;
	}

	// the device's natural orientation, the one at rotation 0
	public DisplayOrientation getOrientation()
	{
		// A tall surface at an even rotation, or a wide one at an odd rotation, means a portrait
		// device: 800 by 480 at rotation 1 gives Portrait.
		return (height > width) == (Viewport.rotation % 2 == 0) ? DisplayOrientation.Portrait : DisplayOrientation.Landscape;
	}

	public void setInputProcessor(GestureDetector detector)
	{
		inputProcessor = detector;
	}
}
