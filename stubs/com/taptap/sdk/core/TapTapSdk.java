/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;

public class TapTapSdk {
    /** The options of the last init, null before it. */
    public static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions, TapTapComplianceOptions complianceOptions) {
        options = sdkOptions;
        System.out.println("[TapTapSdk] init client " + sdkOptions.clientId);
    }
}
