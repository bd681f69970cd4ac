/*
 * A mutable x, y pair whose scale multiplies both parts in place.
 */
package math;

public class Vector2
{
	public float x, y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void scale(float f)
	{
		x *= f;
		y *= f;
	}
}
