/*
 * Adapter that takes calls through three interfaces and forwards nearly all of them to the
 * CabbageClientSDK singleton, renaming where the targets differ (login to doLogin, verify to
 * doVerify). Lifecycle methods ignore their Activity argument and call the singleton's no-argument
 * versions. pay, submitACHV and onCreate have empty bodies. The nested CabbageSDKHuawei walks a
 * JSON array of purchase records, sending one GET per record and starting the next only from the
 * previous request's callback.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import channel.sdk.CabbageClientSDK;

import com.belvino.cabbagesdk.base.CabbageSDKChannelListener;

import java.util.List;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.interfacecabbage.BaseCabbageSDKInterface;
import jedi.cabbagesdk.module.interfacecabbage.SDKActivityLifecycle;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础SDK
 * **/
public class BaseCabbageSDK implements BaseCabbageSDKInterface, SDKActivityLifecycle, CabbageSDKChannelListener {
    /**
     * Static, so one value serves every instance; login casts it to Activity, so it must hold an
     * Activity before login is called or a ClassCastException follows.
     */
    protected static Context mContext;

    /**
     * Each instance gets its own helper, whose fields track one purchase chain.
     */
    protected CabbageSDKHuawei cabbageSDKHuawei = new CabbageSDKHuawei();


    /**
     * Empty here, so a pay request through this class does nothing unless a subclass overrides it.
     */
    @Override
    public void pay(Bundle bundle) {

    }

    @Override
    public void submitACHV(CabbageSDKACHV cabbageSDKACHV) {

    }

    /**
     * All ten strings are passed on unchanged and in the same order.
     */
    @Override
    public void huchiCustomerServer(String project_id, String appkey, String role_photo, String total_money, String OpenUID,
                                    String RoleId, String RoleName, String Level, String ServerID, String ServerName) {
        CabbageClientSDK.getInstance().huchiCustomerServer(project_id, appkey, role_photo, total_money, OpenUID,
                RoleId, RoleName, Level, ServerID, ServerName);
    }

    @Override
    public void showBindOrSwitch() {
        CabbageClientSDK.getInstance().showBindOrSwitch();
    }

    @Override
    public void updateGame() {
        CabbageClientSDK.getInstance().updateGame();
    }

    @Override
    public void orderComplete(Bundle data) {
        CabbageClientSDK.getInstance().orderComplete(data);
    }

    @Override
    public void showQuestionnaire(String roleId, String questionnaireId) {
        CabbageClientSDK.getInstance().showQuestionnaire(roleId, questionnaireId);
    }

    @Override
    public void getConsumeGoods(Bundle bundle) {
        CabbageClientSDK.getInstance().getConsumeGoods(bundle);
    }

    @Override
    public void setContinueToken() {
        CabbageClientSDK.getInstance().setContinueToken();
    }

    /**
     * Posted to the UI thread, so doLogin runs on the main thread even when login is called from a
     * worker thread; on the UI thread it runs at once.
     */
    @Override
    public void login() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageClientSDK.getInstance().doLogin();
            }
        });
    }


    /**
     * Unlike login, this runs on the caller's thread.
     */
    @Override
    public void exitApp() {
        CabbageClientSDK.getInstance().doExitApp();
    }

    @Override
    public void logout() {
        CabbageClientSDK.getInstance().doLogout();
    }

    @Override
    public void startCpaturer(Bitmap bitmap) {
        CabbageClientSDK.getInstance().startCpaturer(bitmap);
    }

    @Override
    public void verify(Activity activity) {
        CabbageClientSDK.getInstance().doVerify(activity);
    }

    @Override
    public void onCreate(Activity activity, List<String> list, CabbageSDKCallback sdkCallback) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CabbageClientSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CabbageClientSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The Activity is not used; the singleton's no-argument onStart is called.
     */
    @Override
    public void onStart(Activity activity) {
        CabbageClientSDK.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        CabbageClientSDK.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        CabbageClientSDK.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        CabbageClientSDK.getInstance().onPause();
    }

    @Override
    public void onStop(Activity activity) {
        CabbageClientSDK.getInstance().onStop();
    }

    /**
     * onDestroy is forwarded before the listener is unregistered, so the singleton's destroy runs
     * while its listener registration is still in place.
     */
    @Override
    public void onDestroy(Activity activity) {
        CabbageClientSDK.getInstance().onDestroy();
        CabbageClientSDK.getInstance().unRegisterCabbageSDKListener();
    }

    @Override
    public void onNewIntent(Intent intent) {
        CabbageClientSDK.getInstance().onNewIntent(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CabbageClientSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner class, so each instance is tied to its enclosing BaseCabbageSDK.
     */
    protected class CabbageSDKHuawei{
        /**
         * Stored so the HTTP callback can continue the chain from the same array and index.
         */
        private String payString;
        private int dataPosition;
        /**
         * Parses the array again on every step, sends the record at position, and recurses with
         * position + 1 from the callback. For a three-record array it sends index 0, then 1, then
         * 2, and the call with 3 returns. Each record must have jh_trade_no, purchase_data,
         * signature and v; a missing key throws JSONException at that record, and it and all later
         * records are not sent.
         */
        private void purchaseHistory(final String purchaseHistoryString, int position) {
            payString = purchaseHistoryString;
            dataPosition = position;

            try {
                JSONArray jsonArray = new JSONArray(purchaseHistoryString);
                // Ends the chain once position reaches length(), after the last entry was sent;
                // an empty array ends it at once.
                if (position >= jsonArray.length()) return;
                JSONObject purchaseObj = jsonArray.getJSONObject(position);

                Bundle payBundle = new Bundle();
                payBundle.putString("jh_trade_no", purchaseObj.getString("jh_trade_no"));
                // Fixed to "0" for every record; the other four values come from the record.
                payBundle.putString("sdk_info", "0");
                payBundle.putString("purchase_data", purchaseObj.getString("purchase_data"));
                payBundle.putString("signature", purchaseObj.getString("signature"));
                payBundle.putString("v", purchaseObj.getString("v"));

                // The chain moves on only when this request calls onResult; without that call,
                // later records are never sent.
                new CabbageHttp().sendGet(
                        CabbageConf.CABBAGE_CLIENT_CALLBACK,
                        CabbageClientParams.questPayResult(payBundle),
                        1,
                        new CabbageSDKCallback() {
                            @Override
                            public void onResult(String flag, JSONObject content) {
                                // Ignores flag and content, so any reply moves on to the next
                                // record; it reads the fields set at the start of this step.
                                purchaseHistory(payString, dataPosition + 1);
                            }
                        }
                );

            } catch (JSONException e) {
                // Invalid JSON or a missing key ends the chain here after printing the stack
                // trace.
                e.printStackTrace();
            }
        }
    }
}
