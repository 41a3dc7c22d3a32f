/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): only the call this
 * project makes. The message the game would receive is logged under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("UnityPlayer", obj + "." + method + "(" + msg + ")");
	}
}
