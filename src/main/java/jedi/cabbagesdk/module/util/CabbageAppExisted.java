/*
 * Reports whether a package named com.tencent.mm is installed: getPackageInfo succeeds for
 * installed packages and throws NameNotFoundException otherwise.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CabbageAppExisted {

    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
