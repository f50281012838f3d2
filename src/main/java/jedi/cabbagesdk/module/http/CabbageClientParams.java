/*
 * Builds the query parameters of each SDK server request as insertion-ordered maps. Every map
 * starts with game_id and channel from CabbageSDKAPP. User-level requests add user_id, and the
 * order, role and pay-result builders then copy every bundle entry as text. Values are read at
 * call time, so a request built before login carries an empty user_id.
 */
package jedi.cabbagesdk.module.http;

import android.os.Bundle;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of each request to the SDK server.
 */
public class CabbageClientParams {

    private static Map<String, String> game() {
        // LinkedHashMap keeps the query order: game_id, channel, then whatever each builder adds.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", CabbageSDKAPP.gameID);
        params.put("channel", CabbageSDKAPP.thirdChannelFlag);
        return params;
    }

    private static Map<String, String> user() {
        Map<String, String> params = game();
        params.put("user_id", CabbageSDKAPP.userID);
        return params;
    }

    /**
     * A bundle key that is already in the map overwrites it. A null becomes "", and an int 6
     * becomes "6".
     */
    private static Map<String, String> withBundle(Map<String, String> params, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            params.put(key, value == null ? "" : String.valueOf(value));
        }
        return params;
    }

    public static Map<String, String> startUp(String packageName, int versionCode) {
        Map<String, String> params = game();
        params.put("package_name", packageName);
        params.put("version_code", String.valueOf(versionCode));
        return params;
    }

    public static Map<String, String> login(String openid, String token) {
        Map<String, String> params = game();
        params.put("openid", openid);
        params.put("token", token);
        return params;
    }

    public static Map<String, String> ordersCallClient() {
        return user();
    }

    public static Map<String, String> createOrder(Bundle payBundle) {
        return withBundle(user(), payBundle);
    }

    public static Map<String, String> submitRole(Bundle roleBundle) {
        return withBundle(user(), roleBundle);
    }

    public static Map<String, String> questPayResult(Bundle payBundle) {
        return withBundle(user(), payBundle);
    }
}
