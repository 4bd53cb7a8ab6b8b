package com.obvifen.x3dgame;

import com.obvifen.base_lib.CallbackToGame;
import com.unity3d.player.UnityPlayer;

/**
 * Joins CallbackToGame to the engine: every message goes to the game's receiver object.
 */
public class SendMsgToUnity {
    /** The game object in the Unity scene that receives every message. */
    public static final String GAME_OBJECT = "GameMain";

    public static void init() {
        CallbackToGame.setSender(new CallbackToGame.Sender() {
            @Override
            public void send(String name, String msg) {
                UnityPlayer.UnitySendMessage(GAME_OBJECT, name, msg);
            }
        });
    }
}
