/*
 * Holds the scene's virtual size as a long and a short side in static state, and hands them out as
 * width and height by the landscape flag.
 */
package input;

public class Viewport
{
	public static boolean landscape;
	// Surface rotation, 0 to 3
	public static int rotation;
	private static int longSide = 800, shortSide = 480;

	public static void setVirtualSize(int width, int height)
	{
		// Argument order does not matter: (480, 800) and (800, 480) store the same sides.
		longSide = Math.max(width, height);
		shortSide = Math.min(width, height);
	}

	public static void setLandscape(boolean isLandscape)
	{
		landscape = isLandscape;
	}

	public static void setRotation(int surfaceRotation)
	{
		rotation = surfaceRotation;
	}

	public static int getWidth()
	{
		return landscape ? longSide : shortSide;
	}

	public static int getHeight()
	{
		return landscape ? shortSide : longSide;
	}

	// side of the square background cell: wider than a portrait screen
	public static float getScale()
	{
		return longSide;
	}
}
