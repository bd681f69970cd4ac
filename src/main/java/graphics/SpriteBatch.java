/*
 * Queues textured, alpha-faded quads in one client-side float array and draws them as GL triangles
 * in as few calls as it can. The caller sets a projection, calls begin, then draw for each sprite,
 * then end. A change of texture, a full buffer, a blend change or end flushes the queue in one
 * glDrawArrays.
 */
package graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import platform.Platform;

public class SpriteBatch
{
	/**
	 * 256 quads of six vertices at 32 bytes each fill a 49152-byte buffer; STRIDE is the byte gap
	 * between vertices.
	 */
	private static final int MAX = 256, STRIDE = 8 * 4;
	// six vertices a quad: x, y, u, v, r, g, b, a
	private final FloatBuffer vertices = ByteBuffer.allocateDirect(MAX * 6 * STRIDE).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private float[] projection;
	private Texture texture;
	private int count = 0;

	public void setProjectionMatrix(float[] matrix)
	{
		projection = matrix;
	}

	public void begin()
	{
		GL10 gl = Platform.gl;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(projection, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	public void draw(Texture texture, float x, float y, float width, float height, float alpha)
	{
		// Flushing before writing keeps one texture per draw call and stops a 257th quad from
		// overrunning the buffer.
		if (texture != this.texture || count == MAX)
			flush();
		this.texture = texture;
		// v is 0 at the top edge, y + height, so the bitmap's first row lands at the top under a
		// y-up projection.
		vertex(x, y + height, 0, 0, alpha);
		vertex(x, y, 0, 1, alpha);
		vertex(x + width, y, 1, 1, alpha);
		vertex(x, y + height, 0, 0, alpha);
		vertex(x + width, y, 1, 1, alpha);
		vertex(x + width, y + height, 1, 0, alpha);
		count++;
	}

	private void vertex(float x, float y, float u, float v, float alpha)
	{
		vertices.put(x).put(y).put(u).put(v).put(1).put(1).put(1).put(alpha);
	}

	public void flush()
	{
		if (count == 0)
			return;
		GL10 gl = Platform.gl;
		texture.bind();
		// Each pointer call takes the buffer's current position as its start, so positions 0, 2
		// and 4 pick the x, y, the u, v and the colour floats of every vertex.
		gl.glVertexPointer(2, GL10.GL_FLOAT, STRIDE, vertices.position(0));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, vertices.position(2));
		gl.glColorPointer(4, GL10.GL_FLOAT, STRIDE, vertices.position(4));
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count * 6);
		vertices.clear();
		count = 0;
	}

	public void end()
	{
		flush();
	}

	public void blendFunc(int src, int dst)
	{
		// Flushing first draws the queued quads under the old blend mode.
		flush();
		Platform.gl.glBlendFunc(src, dst);
	}

	// back to normal alpha blending
	public void resetState()
	{
		blendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	// client arrays only: no GL buffer to release
	public void dispose()
	{
		count = 0;
		vertices.clear();
	}
}
