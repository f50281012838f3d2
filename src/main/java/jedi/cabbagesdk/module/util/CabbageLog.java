package jedi.cabbagesdk.module.util;

import android.util.Log;

/**
 * Debug logging, on only while _showLog is set (the manifest's CABBAGE_DEBUG_UI_SHOW).
 */
public class CabbageLog {

    private static final String TAG = "xcc";

    public static boolean _showLog = false;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (_showLog) {
            Log.d(tag, "" + msg);
        }
    }
}
