// Stand-in for the engine's player view: the real engine is not rebuilt here. It draws nothing and
// only logs each message that the app sends to the engine (tag "UnityPlayer").
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String object, String method, String message) {
		Log.d("UnityPlayer", object + " " + method + " " + message);
	}
}
