package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

/**
 * Receives a result by flag (an SDK event, or HTTP_REQUEST_SUCCESS / HTTP_REQUEST_FAIL); content may be null.
 */
public interface CabbageSDKCallback {

    void onResult(String flag, JSONObject content);
}
