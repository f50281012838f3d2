/*
 * Static helpers for network status, short toasts, and one privacy-consent flag kept in the
 * private "cabbage_sdk" preferences file.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class CabbageUtil {

    private static final String PREFS_NAME = "cabbage_sdk";
    private static final String KEY_AGREE_PRIVACY = "is_agree_privacy";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * "0" once the user has agreed to the privacy policy, "1" before.
     */
    public static String checkIsAgreePrivacy(Context context) {
        // A missing key yields "1", so a fresh install reads as not agreed. Nothing in this class
        // sets the flag back to "1".
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_AGREE_PRIVACY, "1");
    }

    public static void setIsAgreePrivacy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so a checkIsAgreePrivacy call that follows already sees
        // "0".
        sp.edit().putString(KEY_AGREE_PRIVACY, "0").commit();
    }
}
