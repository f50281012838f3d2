/*
 * Drives the game-facing SDK as a lazily created singleton. onCreate must come first: it stores
 * the activity and the game's callback, fills the device fields in CabbageSDKAPP, routes the
 * channel SDK's events into onChannelEvent, starts the ad modules and asks for missing
 * permissions. A channel login is confirmed with the SDK server, which sets CabbageSDKAPP.userID.
 * pay needs that id and a server-created order before it shows the pay page. Outcomes reach the
 * game through sendToGame, which turns the bundle into JSON and posts it to the main thread.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import channel.sdk.CabbageClientSDK;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.belvino.cabbagesdk.base.CabbageSDKListener;

import java.util.ArrayList;
import java.util.List;

import jedi.cabbagesdk.module.advertisement.AdvertisingPlacement;
import jedi.cabbagesdk.module.advertisement.CabbageAD;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.view.CabbagePayWebView;
import jedi.cabbagesdk.module.view.CabbageUpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK the game talks to: it starts the channel, logs its users in with the SDK server, takes
 * payments and role reports, and hands every result to the game's callback as JSON.
 */
public class CabbageSDK extends BaseCabbageSDK {

    /**
     * Lets onRequestPermissionsResult recognise the answer to this SDK's own permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1024;

    /**
     * volatile makes the double-checked locking in getsInst work: another thread sees either null
     * or a fully built instance.
     */
    private static volatile CabbageSDK sInst;

    private CabbageSDKCallback sdkCallback;

    /**
     * HTTP callbacks run on a worker thread, so game callbacks and the pay page are posted through
     * this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CabbageSDK getsInst() {
        if (sInst == null) {
            synchronized (CabbageSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageSDK();
                }
            }
        }
        return sInst;
    }

    @Override
    public void onCreate(Activity activity, List<String> permissions, CabbageSDKCallback callback) {
        mContext = activity;
        sdkCallback = callback;
        initDeviceInfo(activity);
        // The listener is set before init, so events the channel raises during init already reach
        // onChannelEvent.
        CabbageClientSDK.getInstance().setCabbageSDKListener(new CabbageSDKListener() {
            @Override
            public void onCallBack(String eventName, Bundle args) {
                onChannelEvent(eventName, args);
            }
        });
        CabbageClientSDK.getInstance().init(activity);
        AdvertisingPlacement.onCreat(activity);
        CabbageAD.onCreat(activity);

        // Only permissions not yet granted are requested. If none are missing,
        // FIRST_AUTHORIZATION_SUCCESS goes out at once; otherwise it goes out after the user
        // answers.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionsAnswered();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }

        if (CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.is_update == 1) {
            new CabbageUpdateDialog(activity).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any answer to this request counts, granted or denied; other request codes go to the base
        // class.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            onPermissionsAnswered();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onPermissionsAnswered() {
        CabbageAD.onHasPermission(mContext);
        sendToGame("FIRST_AUTHORIZATION_SUCCESS", null);
    }

    private void initDeviceInfo(Activity activity) {
        // String.valueOf turns a null ANDROID_ID into the text "null".
        CabbageSDKAPP.androidID = String.valueOf(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        CabbageSDKAPP.packageName = activity.getPackageName();
        CabbageSDKAPP.device_system = "android";
        CabbageSDKAPP.device_os = Build.VERSION.RELEASE;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // In the current orientation, for example "1080x2340".
        CabbageSDKAPP.device_screen = metrics.widthPixels + "x" + metrics.heightPixels;
        CabbageSDKAPP.device_factory = Build.MANUFACTURER;
        CabbageSDKAPP.device_num = Build.MODEL;

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connection gives "none"; any connected type other than Wi-Fi is recorded as "mobile".
        if (info == null || !info.isConnected()) {
            CabbageSDKAPP.net_work = "none";
        } else {
            CabbageSDKAPP.net_work = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }

        // getDeviceId throws SecurityException without the phone-state permission, and imei is
        // then left as "".
        try {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephony == null ? null : telephony.getDeviceId();
            CabbageSDKAPP.imei = deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            CabbageSDKAPP.imei = "";
        }
    }

    private void onChannelEvent(String eventName, Bundle args) {
        CabbageLog.debug("channel event " + eventName);
        // Only LOGIN_SUCCESS is held back for the server check. LOGOUT_SUCCESS clears the user id
        // before it is forwarded, so pay refuses until the next login.
        switch (eventName) {
            case "LOGIN_SUCCESS":
                // The copy gets user_id and is_new added without touching the channel's own
                // bundle.
                loginToServer(new Bundle(args));
                break;
            case "LOGOUT_SUCCESS":
                CabbageSDKAPP.userID = "";
                sendToGame(eventName, args);
                break;
            default:
                sendToGame(eventName, args);
        }
    }

    private void loginToServer(final Bundle loginBundle) {
        // The channel's openid and access_token go out as openid and token, with up to 2 tries.
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_LOGIN,
                CabbageClientParams.login(loginBundle.getString("openid"), loginBundle.getString("access_token")), 2,
                new CabbageSDKCallback() {
                    @Override
                    public void onResult(String flag, JSONObject content) {
                        // A reply of {"code":0,"data":{"user_id":123,"is_new":1}} sets userID to
                        // "123" and sends LOGIN_SUCCESS with is_new "1". A failed request arrives
                        // with code -1 and becomes LOGIN_FAIL carrying the failure text as
                        // error_tips.
                        JSONObject data = content.optInt("code", -1) == 0 ? content.optJSONObject("data") : null;
                        if (data == null || !data.has("user_id")) {
                            Bundle fail = new Bundle();
                            fail.putString("result", "-1");
                            fail.putString("error_tips", content.optString("msg", "登录失败"));
                            sendToGame("LOGIN_FAIL", fail);
                            return;
                        }
                        int userId = data.optInt("user_id");
                        int isNew = data.optInt("is_new");
                        CabbageSDKAPP.userID = String.valueOf(userId);
                        loginBundle.putString("user_id", CabbageSDKAPP.userID);
                        loginBundle.putString("is_new", String.valueOf(isNew));
                        sendToGame("LOGIN_SUCCESS", loginBundle);

                        // The register event fires only for a new user; the login event fires on
                        // every login.
                        if (isNew == 1) {
                            AdvertisingPlacement.registerEvent(CabbageSDKAPP.userID);
                        }
                        AdvertisingPlacement.loginEvent(CabbageSDKAPP.userID);
                        AdvertisingPlacement.login_ordersCallback();
                        CabbageAD.setUserId(userId);
                    }
                });
    }

    @Override
    public void pay(final Bundle bundle) {
        // Without a server-confirmed login the game gets PAY_FAIL with code -1.
        if (CabbageSDKAPP.userID.isEmpty()) {
            doCpPayCallback(-1, "请先登录");
            return;
        }
        // Order creation gets a single try.
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_ORDER_CREATE, CabbageClientParams.createOrder(bundle), 1,
                new CabbageSDKCallback() {
                    @Override
                    public void onResult(String flag, JSONObject content) {
                        // A non-zero code, or a reply without data, goes back to the game as
                        // PAY_FAIL carrying the server's code and msg.
                        final JSONObject data = content.optInt("code", -1) == 0 ? content.optJSONObject("data") : null;
                        if (data == null) {
                            doCpPayCallback(content.optInt("code", -1), content.optString("msg", "下单失败"));
                            return;
                        }
                        // The pay view is built on the main thread, because this callback runs on
                        // the HTTP worker thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CabbagePayWebView payWebView = new CabbagePayWebView(mContext);
                                payWebView.setPayUrl(data.optString("pay_url"), data.optString("trade_no"));
                                payWebView.show();
                            }
                        });
                        AdvertisingPlacement.startTimer();
                    }
                });
    }

    public void doCpPayCallback(int code, String msg) {
        Bundle result = new Bundle();
        result.putString("code", String.valueOf(code));
        result.putString("msg", msg);
        // Only code 0 counts as PAY_SUCCESS; the code is passed to the game as text.
        sendToGame(code == 0 ? "PAY_SUCCESS" : "PAY_FAIL", result);
    }

    @Override
    public void submitACHV(CabbageSDKACHV achv) {
        // Every report carries these base fields. The switch below adds fields by data type: 2
        // login time, 3 level change, 4 yuanbao change, 5 logout time. Any other type sends only
        // the base fields.
        Bundle bundle = new Bundle();
        bundle.putString("event_type", String.valueOf(achv.getDataType()));
        bundle.putString("openuid", achv.getOpenUID());
        bundle.putString("role_id", achv.getRoleId());
        bundle.putString("role_name", achv.getRoleName());
        bundle.putString("role_level", String.valueOf(achv.getLevel()));
        bundle.putString("server_id", achv.getServerID());
        bundle.putString("server_name", achv.getServerName());
        bundle.putString("vip", String.valueOf(achv.getVip()));
        bundle.putString("yuanbao", String.valueOf(achv.getYuanbao()));
        bundle.putString("role_ctime", achv.getRoleCTime());
        switch (achv.getDataType()) {
            case 2:
                bundle.putString("login_time", achv.getLoginTime());
                break;
            case 3:
                bundle.putString("level_old", String.valueOf(achv.getLevelOld()));
                bundle.putString("level_new", String.valueOf(achv.getLevelNew()));
                bundle.putString("level_mtime", achv.getRoleLevelMTime());
                break;
            case 4:
                bundle.putString("yuanbao_old", String.valueOf(achv.getYuanbaoOld()));
                bundle.putString("yuanbao_change", String.valueOf(achv.getYuanbaoChange()));
                bundle.putString("yuanbao_type", String.valueOf(achv.getYuanbaoType()));
                bundle.putString("yuanbao_time", achv.getYuanbaoTime());
                bundle.putString("yuanbao_msg", achv.getYuanbaoChangeMsg());
                break;
            case 5:
                bundle.putString("logout_time", achv.getLogoutTime());
                break;
        }
        // The server's reply is only logged. The same bundle also goes to the ad placement and to
        // the channel SDK, whatever the server answers.
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_ROLE_SUBMIT, CabbageClientParams.submitRole(bundle), 1,
                new CabbageSDKCallback() {
                    @Override
                    public void onResult(String flag, JSONObject content) {
                        CabbageLog.debug("role submit: " + content);
                    }
                });
        AdvertisingPlacement.onSubmitData(mContext, bundle);
        CabbageClientSDK.getInstance().doSubmitACHV(bundle);
    }

    @Override
    public void customerServices(String project_id, String appkey, String role_photo, String total_money, CabbageSDKACHV ach) {
        CabbageLog.debug("customerServices " + project_id + " " + appkey + " " + ach.getOpenUID() + " " + ach.getRoleId()
                + " " + ach.getLevel());
        // The role's identity fields are passed on unchanged, with the level as text, to
        // huchiCustomerServer.
        huchiCustomerServer(project_id, appkey, role_photo, total_money, ach.getOpenUID(), ach.getRoleId(),
                ach.getRoleName(), String.valueOf(ach.getLevel()), ach.getServerID(), ach.getServerName());
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        CabbageAD.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        AdvertisingPlacement.onResume(activity);
        CabbageAD.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        AdvertisingPlacement.onPause(activity);
        CabbageAD.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The ad modules are released before the base class; on resume and pause the base class
        // runs first.
        AdvertisingPlacement.onDestroy(activity);
        CabbageAD.onDestroy(activity);
        super.onDestroy(activity);
    }

    /**
     * Hands an event to the game's callback on the UI thread; a null bundle stays null.
     */
    private void sendToGame(final String eventName, final Bundle args) {
        // The bundle is converted now, on the calling thread, so the posted runnable holds only
        // the JSON snapshot; a null bundle reaches the game as null.
        final JSONObject json = args == null ? null : toJson(args);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when no callback has been set through onCreate.
                if (sdkCallback != null) {
                    sdkCallback.onResult(eventName, json);
                }
            }
        });
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // JSONObject.put throws for values such as NaN; that key is logged and left out
                // while the other keys are kept.
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
                CabbageLog.debug("bad value for " + key);
            }
        }
        return json;
    }
}
