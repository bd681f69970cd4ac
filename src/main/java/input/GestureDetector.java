/*
 * Turns single-pointer motion events into touch-down, pan, tap and touch-up calls on a listener;
 * the other listener methods are never called here.
 */
package input;

import android.view.MotionEvent;

import math.Vector2;

public class GestureDetector
{
	public interface GestureListener
	{
		boolean touchDown(float x, float y, int pointer, int button);

		boolean touchUp(float x, float y, int pointer, int button);

		boolean longPress(float x, float y);

		boolean tap(float x, float y, int count);

		boolean fling(float x, float y, int pointer, int button);

		boolean pan(float x, float y, float dx, float dy);

		boolean panStop(float x, float y);

		boolean zoom(float originalDistance, float currentDistance, int x, int y);

		boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

		void onReset();
	}

	private static final float TAP_DISTANCE = 20;
	private final GestureListener listener;
	private float startX, startY, lastX, lastY;
	private boolean panning;

	public GestureDetector(GestureListener listener)
	{
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// The last position is updated on every event, so the first move's delta is measured from
		// the down point.
		float x = event.getX(), y = event.getY(), dx = x - lastX, dy = y - lastY;
		lastX = x;
		lastY = y;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			panning = false;
			return listener.touchDown(x, y, 0, 0);
		case MotionEvent.ACTION_MOVE:
			// Panning latches once the finger strays over 20 pixels from the down point. From
			// (400, 100) to (370, 100) is 30 pixels, so pan gets dx -30.
			panning |= Math.hypot(x - startX, y - startY) > TAP_DISTANCE;
			return panning && listener.pan(x, y, dx, dy);
		case MotionEvent.ACTION_UP:
			// A touch that never panned counts as a single tap, reported before touchUp.
			if (!panning)
				listener.tap(x, y, 1);
			return listener.touchUp(x, y, 0, 0);
		}
		return false;
	}
}
