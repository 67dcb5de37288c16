// Stand-in for Unity's UnityPlayer: Unity is the host program and isn't rebuilt here. It holds
// only what the plug-in reads, the game's activity, which Unity sets before calling the plug-in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Nothing here sets this, unlike Unity, so tests must assign it.
     */
    public static Activity currentActivity;
}
