/*
 * A drifting sprite that wraps round the virtual viewport, with two swings, for alpha and size,
 * bouncing between set bounds. Positions are centres. reset picks the drift and swing speeds, and
 * both swings stay still until it has run, since their speed starts at zero.
 */
package starry.scene;

import java.util.Random;

import graphics.SpriteBatch;
import graphics.Texture;

import input.Viewport;

import math.Vector2;

public class Star
{
	private static final Random random = new Random();
	public Texture texture;
	public Vector2 position, size, velocity = new Vector2(), offset = new Vector2();
	// alpha and size factor
	private final Swing pulse = new Swing(), wobble = new Swing();

	static class Swing
	{
		float min, max, value, speed;
		boolean on;

		void advance(float dt)
		{
			if (!on)
				return;
			value += speed * dt;
			// On crossing a bound, the value is clamped and the direction flips. Min 0.2, max 1,
			// value 0.9, speed 0.5 and dt 0.4 give value 1 and speed -0.5.
			if (value > max || value < min)
			{
				value = Math.max(min, Math.min(max, value));
				speed = -speed;
			}
		}
	}

	public Star(float x, float y, float w, float h)
	{
		position = new Vector2(x, y);
		size = new Vector2(w, h);
	}

	public void setPulse(float min, float max, float start, boolean on)
	{
		set(pulse, min, max, start, on);
	}

	public void setWobble(float min, float max, float start, boolean on)
	{
		set(wobble, min, max, start, on);
	}

	private static void set(Swing swing, float min, float max, float start, boolean on)
	{
		swing.min = min;
		swing.max = max;
		swing.value = start;
		swing.on = on;
	}

	// a new drift and new swing speeds
	public void reset()
	{
		// Each drift axis falls in [-15, 15) and each swing speed in [0.2, 0.8).
		velocity.x = random.nextFloat() * 30 - 15;
		velocity.y = random.nextFloat() * 30 - 15;
		pulse.speed = random.nextFloat() * 0.6f + 0.2f;
		wobble.speed = random.nextFloat() * 0.6f + 0.2f;
	}

	// drifts and wraps round the screen
	public void move(float dt)
	{
		position.x = wrap(position.x + velocity.x * dt, Viewport.getWidth());
		position.y = wrap(position.y + velocity.y * dt, Viewport.getHeight());
	}

	private static float wrap(float value, float range)
	{
		// Adding range before the second modulo maps negatives into [0, range): -10 in 480 gives
		// 470.
		return (value % range + range) % range;
	}

	public void fade(float dt)
	{
		pulse.advance(dt);
		wobble.advance(dt);
	}

	public void applyGravity(Vector2 gravity)
	{
		offset.x = gravity.x;
		offset.y = gravity.y;
	}

	public void draw(SpriteBatch batch)
	{
		float w = size.x * wobble.value, h = size.y * wobble.value;
		batch.draw(texture, position.x + offset.x - w / 2, position.y + offset.y - h / 2, w, h, pulse.value);
	}
}
