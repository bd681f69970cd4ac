/*
 * Runs a fixed pool of particles in parallel arrays. A particle is alive while its age is below
 * life, and it respawns at the emitter in a random direction only while emitting. load sizes the
 * pool from its settings, update ages and moves every particle, and draw shows the live ones
 * fading out.
 */
package starry.scene;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

import graphics.SpriteBatch;
import graphics.Texture;

import platform.Platform;

// a particle emitter: live particles finish when it stops
public class Effect
{
	private final Random random = new Random();
	public float x, y;
	public boolean emitting = false;
	private Texture texture;
	private float life, size, speed;
	private float[] px, py, vx, vy, age;

	public Effect(float x, float y)
	{
		moveTo(x, y);
	}

	// a java.util.Properties file: image, count, life, size, speed
	public void load(String effectFile, String imagesDir)
	{
		Properties p = new Properties();
		try (InputStream in = Platform.assets.open(effectFile))
		{
			p.load(in);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		texture = new Texture(imagesDir + "/" + p.getProperty("image"));
		int count = Integer.parseInt(p.getProperty("count"));
		life = Float.parseFloat(p.getProperty("life"));
		size = Float.parseFloat(p.getProperty("size"));
		speed = Float.parseFloat(p.getProperty("speed"));
		px = new float[count];
		py = new float[count];
		vx = new float[count];
		vy = new float[count];
		// The loop below sets ages from life to just under twice life. With four particles and
		// life 1 they are 1, 1.25, 1.5 and 1.75, and a first update of 0.5 wraps them to 0.5,
		// 0.75, 0 and 0.25.
		age = new float[count];
		// dead at first, in staggered phases so that emission is steady
		for (int i = 0; i < count; i++)
			age[i] = life + life * i / count;
	}

	public void start()
	{
		emitting = true;
	}

	public void stop()
	{
		emitting = false;
	}

	public void moveTo(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void update(float dt)
	{
		for (int i = 0; i < age.length; i++)
		{
			age[i] += dt;
			if (age[i] >= life && emitting)
			{
				double angle = random.nextDouble() * Math.PI * 2;
				// Speed falls between half and one and a half times the configured speed.
				float v = speed * (0.5f + random.nextFloat());
				age[i] %= life;
				px[i] = x;
				py[i] = y;
				vx[i] = (float) Math.cos(angle) * v;
				vy[i] = (float) Math.sin(angle) * v;
			}
			px[i] += vx[i] * dt;
			py[i] += vy[i] * dt;
		}
	}

	public void draw(SpriteBatch batch)
	{
		// Alpha drops linearly with age, to 0.75 at a quarter of life, and each quad is centred on
		// its particle.
		for (int i = 0; i < age.length; i++)
			if (age[i] < life)
				batch.draw(texture, px[i] - size / 2, py[i] - size / 2, size, size, 1 - age[i] / life);
	}

	public void dispose()
	{
		texture.dispose();
	}
}
