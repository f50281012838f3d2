/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). It is no engine:
 * it is a plain FrameLayout that records, in order, every message the Android side sends to the
 * game and every call the activity makes on the player, and prints each, so that a run can see
 * what the game received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to the game, as "object/method/message", in order. */
    public static final List<String> messages = new ArrayList<>();

    /** Every call the activity made on a player, in order. */
    public static final List<String> calls = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        record("create");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(gameObject + "/" + method + "/" + message);
        }
        System.out.println("[UnityPlayer] " + gameObject + "." + method + "(" + message + ")");
    }

    /** The messages received so far. */
    public static List<String> received() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("[UnityPlayer] " + call);
    }

    public void resume() { record("resume"); }

    public void pause() { record("pause"); }

    public void quit() { record("quit"); }

    public void lowMemory() { record("lowMemory"); }

    public void configurationChanged(Configuration newConfig) { record("configurationChanged"); }

    public void windowFocusChanged(boolean hasFocus) { record("windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        record("injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
