/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.compliance;

import android.app.Activity;

public class TapTapCompliance {
    private static TapTapComplianceCallback callback;
    private static int startupCode = 500;
    /** The user id of the running compliance session, null when none runs. */
    public static String userId;

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    /** For a test's own call: the code the next startups answer with (500 = may play). */
    public static void setStartupCode(int code) {
        startupCode = code;
    }

    public static void startup(Activity activity, String user) {
        userId = user;
        System.out.println("[TapTapCompliance] startup " + user + " -> " + startupCode);
        if (callback != null) {
            callback.onComplianceResult(startupCode, null);
        }
    }

    public static void exit() {
        userId = null;
    }
}
