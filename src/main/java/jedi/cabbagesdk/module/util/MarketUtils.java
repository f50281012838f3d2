package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in an app store.
 */
public class MarketUtils {

    private static final MarketUtils tools = new MarketUtils();

    public static MarketUtils getTools() {
        return tools;
    }

    public void startMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this check, startActivity would throw ActivityNotFoundException on a device with
        // no store.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            CabbageUtil.showToast(context, "未找到应用商店");
            return;
        }
        context.startActivity(intent);
    }
}
