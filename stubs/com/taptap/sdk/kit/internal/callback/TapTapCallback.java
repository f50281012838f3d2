/*
 * Stand-in for the TapTap SDK (sign-in and compliance service), which cannot be had here. It does
 * no network work: it keeps just enough state for the channel adapter to run.
 */
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException exception);

    void onCancel();
}
