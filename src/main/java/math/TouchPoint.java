package math;

public class TouchPoint
{
	public float x, y, z;

	public TouchPoint unproject(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
}
