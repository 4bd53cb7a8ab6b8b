/*
 * Stand-in for the Unity engine's UnityPlayerActivity: an Activity with a plain blank content
 * view, where the engine would draw the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
        setContentView(new View(this));
    }
}
