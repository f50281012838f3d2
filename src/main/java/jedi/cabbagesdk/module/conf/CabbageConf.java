/*
 * Holds the log switch and the SDK server's endpoint paths. It also resolves the server's base URL
 * from the application meta-data key CABBAGE_SERVER_URL, using the context from
 * CabbageApplication. CabbageHttp appends each path to that base.
 */
package jedi.cabbagesdk.module.conf;

import android.content.Context;
import android.content.pm.PackageManager;

import jedi.cabbagesdk.module.proxy.CabbageApplication;

/**
 * The SDK server's address (the manifest's CABBAGE_SERVER_URL) and its endpoints.
 */
public class CabbageConf {

    public static boolean showLog = false;

    public static final String CABBAGE_STARTUP = "/sdk/startup";
    public static final String CABBAGE_LOGIN = "/sdk/login";
    public static final String CABBAGE_ORDER_CREATE = "/sdk/order/create";
    public static final String CABBAGE_ORDERS_CALL = "/sdk/order/call";
    public static final String CABBAGE_ROLE_SUBMIT = "/sdk/role/submit";
    public static final String CABBAGE_CLIENT_CALLBACK = "/sdk/order/client_callback";

    private static String serverUrl;

    public static String getServerUrl() {
        // The URL is cached after a successful lookup. A failed lookup returns "" without caching,
        // so the next call tries again.
        if (serverUrl == null) {
            Context context = CabbageApplication.getContext();
            try {
                // String.valueOf gives the text "null" when the key is absent, and that text is
                // cached.
                serverUrl = String.valueOf(context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.get("CABBAGE_SERVER_URL"));
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return serverUrl;
    }
}
