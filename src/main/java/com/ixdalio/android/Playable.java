/*
 * Lets callers pause and resume a video view and reach its drawing surface.
 */
package com.ixdalio.android;

import android.view.SurfaceView;

public interface Playable {
	public void pause();
	public void resume();
	public SurfaceView getSurfaceView();
}
