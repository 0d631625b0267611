package com.fentanex.android;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder with a Surface, as a shown SurfaceView has: the camera preview
 * starts only on one. The test tells the callbacks of the surface's size, as the window would,
 * through getFakeSurfaceHolder().emitSurfaceChanged.
 */
@Implements(SurfaceView.class)
public class LiveSurface extends ShadowSurfaceView {
	/**
	 * One holder serves both getHolder() and getFakeSurfaceHolder(), so the callbacks the app adds
	 * are the ones emitSurfaceChanged reaches.
	 */
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		// A single Surface for the view's whole life, so every getSurface() call returns the
		// object the camera preview was given.
		private final Surface surface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
