// Stand-in for the Getui push SDK: keeps only the push on/off flag (default on) for this process.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private boolean pushOn = true;

	public static PushManager getInstance() { return instance; }
	public boolean isPushTurnedOn(Context context) { return pushOn; }
	public void turnOnPush(Context context) { pushOn = true; }
	public void turnOffPush(Context context) { pushOn = false; }
}
