/*
 * Application subclass that, at process start, stores itself as a static context, initializes the
 * advertising modules, and copies manifest meta-data into static fields of CabbageSDKAPP,
 * CabbageConf and CabbageLog. Those static values are only filled once onCreate has run, and
 * getContext returns null before then. attachBaseContext installs MultiDex before onCreate is
 * reached.
 */
package jedi.cabbagesdk.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.ChannelApplication;
import jedi.cabbagesdk.module.advertisement.AdvertisingPlacement;
import jedi.cabbagesdk.module.advertisement.CabbageAD;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;

public class CabbageApplication extends ChannelApplication {

    private static Context context;
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before AdvertisingPlacement.application(context), which receives this field;
        // moving it later would pass null.
        context = this;

        // 初始化广告sdk
        CabbageAD.onApplication(this);

        AdvertisingPlacement.initAdvertisement();// 广告业务管理器
        AdvertisingPlacement.application(context);// 广告业务管理器

        try {
            ApplicationInfo appInfo = getApplicationContext().getPackageManager()
                    .getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing meta-data entry into the text "null" rather than a
            // null reference, and a numeric entry such as 1001 into "1001".
            CabbageSDKAPP.isShowPrivacy = String.valueOf(appInfo.metaData.get("IS_SHOW_PRIVACY"));
            CabbageSDKAPP.thirdChannelID = String.valueOf(appInfo.metaData.get("THIRD_CHANNEL_APP_ID"));
            CabbageSDKAPP.thirdChannelFlag = String.valueOf(appInfo.metaData.get("THIRD_CHANNEL_NAME"));
            CabbageSDKAPP.gameID = String.valueOf(appInfo.metaData.get("CABBAGE_GAME_ID"));
            // Both debug flags read the same CABBAGE_DEBUG_UI_SHOW key and default to false when
            // it is absent; the log switch then copies CabbageConf.showLog.
            CabbageSDKAPP.is_show_debug_ui = appInfo.metaData.getBoolean("CABBAGE_DEBUG_UI_SHOW", false);
            CabbageConf.showLog = appInfo.metaData.getBoolean("CABBAGE_DEBUG_UI_SHOW", false);
            CabbageLog._showLog = CabbageConf.showLog;

        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package cannot be found, in which case the static
            // fields keep their previous values.
            Log.e("xcc", "thirdChannelID or isShowPrivacy or thirdChannelFlag or gameID is null");
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before classes in secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private String getState(String path, String key) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(path, Activity.MODE_PRIVATE);
        return sp.getString(key, "-1");// 如果是第一次调用为 -1状态
    }

    private void saveState(String path, String key, String state) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(path, Activity.MODE_PRIVATE);
        // commit writes synchronously on the calling thread; its success result is not checked.
        sp.edit().putString(key, state).commit();
    }
}
