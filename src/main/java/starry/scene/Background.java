/*
 * Holds the sprite textures and the colour scheme's background texture; each decodes on creation
 * and uploads on its first bind.
 */
package starry.scene;

import graphics.Texture;

public class Background
{
	public Texture dotTexture, streakTexture, glowTexture;
	// the background texture of the colour scheme
	public Texture texture;

	public void load()
	{
		dotTexture = new Texture("textures/dot.png");
		streakTexture = new Texture("textures/streak.png");
		glowTexture = new Texture("textures/glow.png");
	}

	public void setColorScheme(String scheme)
	{
		if (texture != null)
			texture.dispose();
		texture = new Texture("textures/background" + scheme + ".png");
	}

	public void setSmooth(boolean on)
	{
		// All four textures are used, so load and setColorScheme must have run first.
		for (Texture each : new Texture[] {dotTexture, streakTexture, glowTexture, texture})
			each.setSmooth(on);
	}
}
