/*
 * Defines the contract a channel SDK implementation must meet so the game can drive account,
 * payment, exit, permission, configuration and achievement actions through one type; only openUrl
 * and customerServices may be left unimplemented.
 */
package jedi.cabbagesdk.module.interfacecabbage;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import jedi.cabbagesdk.module.model.CabbageSDKACHV;

public interface BaseCabbageSDKInterface {

    void login();

    void logout();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void pay(Bundle extra);

    void exitApp();

    void startCpaturer(Bitmap bitmap);

    void submitACHV(CabbageSDKACHV cabbageSDKACHV);

    void verify(Activity activity);

    /**
     * Defaults do nothing, so implementations without these features compile unchanged.
     */
    default void openUrl(String url) {

    }

    default void customerServices(String project_id, String appkey, String role_photo, String total_money, CabbageSDKACHV ach) {

    }
}
