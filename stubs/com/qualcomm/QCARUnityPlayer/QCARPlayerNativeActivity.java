// Stand-in for the engine's host activity of the marker-tracking plug-in: it only shows the
// engine's player view (itself a stand-in) as its content.
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class QCARPlayerNativeActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
