/*
 * Turns horizontal scrolls, while enabled, into a camera offset from 0 to 1 that is sent to Unity.
 */
package com.garvivo.circuluxlwp;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

// While swipe emulation is on, horizontal swipes move the camera offset as the launcher's scrolling would.
public class GestureLstr extends GestureDetector.SimpleOnGestureListener {
	private boolean enabled;
	private float xOffset = 0.5f;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (enabled) {
			// A leftward drag raises the offset by its share of the screen width: on 320 pixels,
			// 0.5 plus 80/320 gives 0.75, then 120 more pixels gives 1.125, held at 1.
			xOffset = Math.max(0f, Math.min(1f, xOffset + distanceX / Resources.getSystem().getDisplayMetrics().widthPixels));
			UnityPlayer.UnitySendMessage("Main Camera", "SetCamOffset", String.valueOf(xOffset));
		}
		return enabled;
	}
}
