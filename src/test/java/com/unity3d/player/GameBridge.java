/*
 * Sets up each test: it installs a newly built activity as UnityPlayer.currentActivity and sends
 * System.out into a buffer, so sent() reads back the messages the stub printed. After each test it
 * restores the original stream.
 */
package com.unity3d.player;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Sets up the game's activity and records what UnityPlayer.UnitySendMessage prints. */
public abstract class GameBridge {

    private final PrintStream m_Out = System.out;
    private final ByteArrayOutputStream m_Sent = new ByteArrayOutputStream();

    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Autoflush writes each println to the buffer at once.
        System.setOut(new PrintStream(m_Sent, true));
    }

    @After
    public void restoreOut() {
        System.setOut(m_Out);
    }

    /** What the game received so far, one UnitySendMessage a line. */
    protected String sent() {
        return m_Sent.toString();
    }

    protected static String message(String object, String method, String message) {
        // Builds the same line format that the UnityPlayer stub prints.
        return "UnitySendMessage " + object + "." + method + "(\"" + message + "\")";
    }
}
