/*
 * Runs one startup request per call. It reads the app's versionCode, sends a GET with the package
 * name and that code, and on reply copies the returned fields into static CabbageSDKAPP state.
 * Whatever the reply, it then posts showPrivacy to the UI thread, so the launcher always moves on
 * even when the server answers with an error.
 */
package jedi.cabbagesdk.module.http;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.view.IntentToAvtivity;

import org.json.JSONObject;

/**
 * Asks the SDK server for the game's startup config (privacy switch, package id, update), keeps
 * it in CabbageSDKAPP, then lets the launcher go on to the privacy step. A failed request goes on
 * with what is already stored.
 */
public class CabbageStartUp {

    /**
     * Eagerly created single instance; the class holds no fields, so every call is independent.
     */
    private static final CabbageStartUp instance = new CabbageStartUp();

    public static CabbageStartUp getInstance() {
        return instance;
    }

    public void getPrivacyData(final Activity activity) {
        // Stays 0 when the package lookup fails, and the request is still sent with that 0.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CabbageLog.debug("no package info");
        }
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_STARTUP,
                CabbageClientParams.startUp(activity.getPackageName(), versionCode), 2,
                new CabbageSDKCallback() {
                    @Override
                    public void onResult(String flag, JSONObject content) {
                        // Only a reply with code 0 and a "data" object counts. A missing code
                        // reads as -1, so {"code":1} and {"code":0} without data both take the
                        // else branch.
                        JSONObject data = content.optInt("code", -1) == 0 ? content.optJSONObject("data") : null;
                        if (data != null) {
                            // The current value is the fallback, so a key missing from data leaves
                            // the stored value as it was.
                            CabbageSDKAPP.isPrivacyOn = data.optString("is_privacy_on", CabbageSDKAPP.isPrivacyOn);
                            CabbageSDKAPP.packageId = data.optString("package_id", CabbageSDKAPP.packageId);
                            JSONObject update = data.optJSONObject("update");
                            if (update != null) {
                                // Writes into the shared config object in place. Unlike the two
                                // keys above, absent update fields reset to 0 or "" because optInt
                                // and optString have no fallback here.
                                CabbageSDKAPP.PackageUpdateConfig config = CabbageSDKAPP.PACKAGE_UPDATE_CONFIG;
                                config.is_update = update.optInt("is_update");
                                config.desc = update.optString("desc");
                                config.is_force = update.optInt("is_force");
                                config.update_type = update.optInt("update_type");
                                config.url = update.optString("url");
                            }
                        } else {
                            CabbageLog.debug("startup config not loaded: " + content.optString("msg"));
                        }
                        // Reached on both branches, and posted so that showPrivacy runs on the UI
                        // thread whichever thread delivers the result.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IntentToAvtivity.getsInst().showPrivacy();
                            }
                        });
                    }
                });
    }
}
