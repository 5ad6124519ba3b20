// Stand-in for the Unity player, which is not rebuilt: it logs what it receives under the tag Unity.
package com.unity3d.player;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayer {
	/**
	 * The context is ignored here, while Unity's real player builds its view from it.
	 */
	public UnityPlayer(Context context) {
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void pause() {
		Log.i("Unity", "pause");
	}

	public void resume() {
		Log.i("Unity", "resume");
	}

	public void quit() {
		Log.i("Unity", "quit");
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
