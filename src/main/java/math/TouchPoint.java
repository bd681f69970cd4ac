/*
 * A mutable x, y, z point; set returns the same object so calls chain.
 */
package math;

public class TouchPoint
{
	public float x, y, z;

	public TouchPoint set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
}
