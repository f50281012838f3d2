/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String unionId;
    private final AccessToken accessToken;

    TapTapAccount(String unionId, String kid) {
        this.unionId = unionId;
        this.accessToken = new AccessToken(kid);
    }

    public String getUnionId() {
        return unionId;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
