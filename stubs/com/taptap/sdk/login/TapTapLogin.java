/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.UUID;

public class TapTapLogin {
    private static TapTapAccount current;
    private static String nextOutcome = "success";

    /** For a test's own call: "success", "fail" or "cancel" for the next logins. */
    public static void setNextOutcome(String outcome) {
        nextOutcome = outcome;
    }

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    /** A successful login signs in a new account, with a fresh union id and token. */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        switch (nextOutcome) {
            case "fail":
                callback.onFail(new TapTapException("login refused"));
                break;
            case "cancel":
                callback.onCancel();
                break;
            default:
                current = new TapTapAccount("union-" + UUID.randomUUID(), "kid-" + UUID.randomUUID());
                callback.onSuccess(current);
        }
    }

    public static void logout() {
        current = null;
    }
}
