/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.update;

import android.app.Activity;

public class TapTapUpdate {
    /** The activity of the last updateGame call, null before one. */
    public static Activity lastActivity;
    public static TapTapUpdateCallback lastCallback;

    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        lastActivity = activity;
        lastCallback = callback;
        System.out.println("[TapTapUpdate] updateGame from " + activity.getClass().getSimpleName());
    }
}
