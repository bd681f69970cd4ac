package starry.scene;

import graphics.Texture;

public class Background
{
	public Texture dotTexture, streakTexture, glowTexture;
	// the background texture of the colour scheme
	public Texture offset;

	public void load()
	{
		dotTexture = new Texture("textures/dot.png");
		streakTexture = new Texture("textures/streak.png");
		glowTexture = new Texture("textures/glow.png");
	}

	public void setColorScheme(String scheme)
	{
		if (offset != null)
			offset.dispose();
		offset = new Texture("textures/background" + scheme + ".png");
	}

	public void setSmooth(boolean on)
	{
		for (Texture texture : new Texture[] {dotTexture, streakTexture, glowTexture, offset})
			texture.setSmooth(on);
	}
}
