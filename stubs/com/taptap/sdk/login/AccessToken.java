/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.login;

public class AccessToken {
    private final String kid;

    AccessToken(String kid) {
        this.kid = kid;
    }

    public String getKid() {
        return kid;
    }
}
