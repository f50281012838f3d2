package com.belvino.cabbagesdk.base;

import android.os.Bundle;

/**
 * Receives the SDK's named events; args may be null.
 */
public interface CabbageSDKListener {

    void onCallBack(String eventName, Bundle args);
}
