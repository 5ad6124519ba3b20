// Replacement for the wallpaper's GL library: each engine draws on the GL thread of a GLSurfaceView
// bound to the engine's own SurfaceHolder.
package com.mirage.livewallpaper.glLibrary;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {
	public class GLEngine extends Engine {
		private GLView view;

		public GLEngine(GLWallpaperService service) {
		}

		public void setGLThread(boolean glThread) {
			if (glThread) {
				view = new GLView();
			}
		}

		public void setEGLContextFactory(GLSurfaceView.EGLContextFactory factory) {
			view.setEGLContextFactory(factory);
		}

		public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser chooser) {
			view.setEGLConfigChooser(chooser);
		}

		public void setRenderer(GLSurfaceView.Renderer renderer) {
			view.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			view.setRenderMode(renderMode);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				view.onResume();
			} else {
				view.onPause();
			}
		}

		@Override
		public void onDestroy() {
			view.end();
		}

		// Its holder is the engine's, which hands it the surface's created, changed and destroyed events.
		class GLView extends GLSurfaceView {
			GLView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void end() {
				onDetachedFromWindow();
			}
		}
	}
}
