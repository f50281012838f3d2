/*
 * Reads the app's own manifest through PackageManager: a meta-data value as text, and the version
 * code. Each falls back to "" or 0 when the package lookup fails.
 */
package com.dortavia.xingzhan;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The application's meta-data value for key as text, "" when there is none. */
    public static String getMetaData(Context context, String key) {
        try {
            Object value = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            // String.valueOf turns non-text meta-data into text, so an integer value 1001 comes
            // back as "1001".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
