/*
 * A background quad at a bottom-left position and size, drawn opaque and shifted by a tilt copied
 * from the latest gravity vector.
 */
package starry.scene;

import graphics.SpriteBatch;
import graphics.Texture;

import math.Vector2;

public class Grid
{
	public Vector2 position, bounds, cellSize;
	public Vector2 tilt = new Vector2();
	public float margin;

	public Grid(float x, float y, float w, float h)
	{
		position = new Vector2(x, y);
		bounds = new Vector2(w, h);
	}

	// gravity comes scaled by movement, under the margin
	public void update(Vector2 gravity)
	{
		// The parts are copied, so the caller may reuse its vector.
		tilt.x = gravity.x;
		tilt.y = gravity.y;
	}

	public void draw(SpriteBatch batch, Texture background)
	{
		batch.draw(background, position.x + tilt.x, position.y + tilt.y, bounds.x, bounds.y, 1);
	}
}
