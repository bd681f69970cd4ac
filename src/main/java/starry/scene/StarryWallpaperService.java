/*
 * Hosts the wallpaper. Each engine renders through a GLSurfaceView bound to the engine's own
 * surface, and forwards lifecycle, size, offset, visibility and touch events to one
 * StarryWallpaper. Every GL callback stores its GL in Platform.gl before calling the wallpaper, so
 * texture and batch code bind through the current context.
 */
package starry.scene;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import platform.Display;
import platform.Platform;

public class StarryWallpaperService extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new StarryEngine();
	}

	public class StarryEngine extends Engine implements GLSurfaceView.Renderer
	{
		public StarryWallpaper wallpaper = new StarryWallpaper(StarryWallpaperService.this);
		public SurfaceView view;

		// a GLSurfaceView that draws on the engine's surface
		public class SurfaceView extends GLSurfaceView
		{
			SurfaceView()
			{
				super(StarryWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				// Returning the engine's holder makes the GL view draw on the wallpaper surface.
				return getSurfaceHolder();
			}

			void release()
			{
				// The view is never attached to a window, so release calls this directly to have
				// GLSurfaceView stop its render thread.
				onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			// Display and assets are set before the renderer and wallpaper.onCreate, so both are
			// in place for anything those reach.
			Platform.display = new Display(StarryWallpaperService.this);
			Platform.assets = getAssets();
			setTouchEventsEnabled(true);
			view = new SurfaceView();
			view.setRenderer(this);
			wallpaper.onCreate();
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			Platform.gl = gl;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			Platform.gl = gl;
			gl.glViewport(0, 0, width, height);
			// Display gets the pixel size before the wallpaper hears of it, since
			// SceneCamera.unproject divides by it.
			Platform.display.width = width;
			Platform.display.height = height;
			wallpaper.onSizeChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			Platform.gl = gl;
			wallpaper.onDraw();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			wallpaper.onSurfaceChanged(width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels)
		{
			wallpaper.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// The wallpaper is unpaused before the GL thread resumes, and paused before it stops.
			wallpaper.setPaused(!visible);
			if (visible)
			{
				view.onResume();
				wallpaper.onResume();
			}
			else
				view.onPause();
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			wallpaper.onUserActivity();
			// An input processor must be set on the display before the first touch.
			Platform.display.inputProcessor.onTouchEvent(event);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			view.release();
			wallpaper.onDestroy();
		}
	}
}
