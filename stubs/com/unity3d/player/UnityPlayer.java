/*
 * Unlike Unity, where UnitySendMessage calls the named method on the named GameObject in the
 * running game, the message here reaches no game; its line format must match GameBridge.message.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer, which no package registry serves: only the members this
 * plug-in calls. The game sets currentActivity; each message the game would receive is printed on
 * standard output. The jar that `mvn package` builds leaves this class out.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + "(\"" + message + "\")");
    }
}
