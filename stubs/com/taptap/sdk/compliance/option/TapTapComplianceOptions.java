/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.compliance.option;

public class TapTapComplianceOptions {
    public final boolean showSwitchAccount;
    public final boolean useAgeRange;

    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
        this.showSwitchAccount = showSwitchAccount;
        this.useAgeRange = useAgeRange;
    }
}
