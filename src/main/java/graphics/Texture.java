/*
 * Decodes an image asset into a bitmap when built, and uploads it to GL lazily on bind, once per
 * GL context.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import platform.Platform;

public class Texture
{
	private final Bitmap bitmap;
	private final int[] id = new int[1];
	// the GL of the context that holds the upload
	private GL10 uploaded;
	private boolean smooth = true;

	// decodes at once: the upload waits for the GL thread
	public Texture(String path)
	{
		try (InputStream in = Platform.assets.open(path))
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void setSmooth(boolean on)
	{
		smooth = on;
	}

	public void bind()
	{
		GL10 gl = Platform.gl;
		// A GL other than the one recorded gets a fresh texture name and a new upload. This
		// happens on the first bind, after a new context, or after dispose.
		if (uploaded != gl)
			gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		if (uploaded != gl)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		uploaded = gl;
		// Filters are set on every bind, so setSmooth takes effect on the next one.
		int filter = smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
	}

	public void dispose()
	{
		if (uploaded != null)
			uploaded.glDeleteTextures(1, id, 0);
		uploaded = null;
	}
}
