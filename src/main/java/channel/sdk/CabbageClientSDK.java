/*
 * Adapts the Cabbage base SDK to TapTap's login, anti-addiction compliance and update services.
 * init reads client_id and client_token from the app's manifest meta-data, passes them to
 * TapTapUpdateGame, starts the TapTap SDK and registers one compliance callback. A login runs
 * doLogin, then TapTap login if no account is cached, then TapTapCompliance.startup with the
 * account's union id, then the callback, which turns compliance codes into Cabbage events through
 * onCabbageCallBack. The callback and the login callbacks share isLogin and loginBundle. mContext
 * must be an Activity, and init must run before doLogin, doExitApp or updateGame; the lifecycle,
 * payment and achievement hooks do nothing or return null.
 */
package channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.belvino.cabbagesdk.base.CabbageBaseSDK;
import com.belvino.cabbagesdk.base.CabbageExit;
import com.belvino.cabbagesdk.base.CabbageSDKListener;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

public class CabbageClientSDK extends CabbageBaseSDK {
    private String TAG = "xcc_taptap";
    private Context mContext;
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly constructed instance.
     */
    private static volatile CabbageClientSDK sInst = null;
    private TapTapAccount currentTapAccount;

    /**
     * The first null check skips locking once the instance exists, and the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static CabbageClientSDK getInstance()
    {
        if(sInst==null)
        {
            synchronized(CabbageClientSDK.class)
            {
                if(sInst==null)
                {
                    sInst = new CabbageClientSDK();
                }
            }
        }
        return sInst;
    }

    /**
     * Returns the current TapTap account's union id, or an empty string when no account is logged
     * in; compliance startup and LOGIN_SUCCESS both use this value.
     */
    private String getOpenId(){
        String openId = "";

        TapTapAccount tapTapAccount = TapTapLogin.getCurrentTapAccount();
        openId+=tapTapAccount!=null?tapTapAccount.getUnionId():"";

        return openId;
    }

    /**
     * Reads the current account again and stores it in currentTapAccount as a side effect, then
     * returns the kid of its access token, or an empty string when there is no account.
     */
    private String getAccessToken(){
        String accessToken = "";

        currentTapAccount = TapTapLogin.getCurrentTapAccount();
        accessToken+= currentTapAccount!=null?currentTapAccount.getAccessToken().getKid():"";

        return accessToken;
    }

    private void log(String msg){

        debug(TAG, ""+msg);

    }

    /**
     * Set true only after a compliance code 500, and cleared by every other code, by login failure
     * or cancel, and by doLogout; it blocks a second LOGIN_SUCCESS for the same session.
     */
    private boolean isLogin;
    /**
     * One bundle is reused for every login event; a success clears it first, so an earlier
     * failure's result and error_tips do not come along.
     */
    private Bundle loginBundle = new Bundle();

    @Override
    public void init(Context context) {

        mContext = context;

        //taptap sdk初始化
        try
        {
            // GET_META_DATA is needed for metaData to be filled in; if the manifest has no
            // meta-data, the NullPointerException is caught below and INIT_SUCCESS is never sent.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing key comes through String.valueOf as the text "null", not as a Java null.
            String clientId   = String.valueOf(info.metaData.get("client_id"));
            String clientToken   = String.valueOf(info.metaData.get("client_token"));

            // The update helper gets the same credentials before the SDK starts and decides on its
            // own whether they are usable.
            TapTapUpdateGame.getInstance().init(mContext,clientId,clientToken);

            TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(clientId,clientToken, 0);
            tapTapSdkOptions.setEnableLog(CabbageBaseSDK.IS_DEBUG);
            TapTapSdk.init(mContext,
                    tapTapSdkOptions,
                    new TapTapComplianceOptions( true, false)
            );
            // This callback receives every compliance result after TapTapCompliance.startup,
            // whether startup came from a cached account or from a fresh login; codes without a
            // case below send no event.
            TapTapCompliance.registerComplianceCallback((code, extra) -> {
                log("AntiAddictionUICallback="+code);
                switch (code) {
                    case 500:
                        // This early return also skips the isLogin update below, so the flag stays
                        // true. For example, codes 500, 500 give one LOGIN_SUCCESS, while 500,
                        // 1000, 500 give success, fail, success.
                        if(isLogin){
                            log("重复登录");
                            return;
                        }
                        loginBundle.clear();
                        loginBundle.putString("access_token",getAccessToken());
                        loginBundle.putString("openid", getOpenId());
                        onCabbageCallBack("LOGIN_SUCCESS",loginBundle);
                        break;
                    case 1000:
                        // Each failure code writes result -1 and its own tip into the shared
                        // bundle, replacing any earlier values under those keys, before sending
                        // LOGIN_FAIL.
                        loginBundle.putString("result","-1");
                        loginBundle.putString("error_tips","防沉迷未认证|调用 Exit 接口");
                        onCabbageCallBack("LOGIN_FAIL",loginBundle);
                        break;
                    case 1001:
                        onCabbageCallBack("SWITCH_ACCOUNT_SUCCESS",null);
                        break;
                    case 1100:
                        // 年龄限制
                        loginBundle.putString("result","-1");
                        loginBundle.putString("error_tips","年龄限制");
                        onCabbageCallBack("LOGIN_FAIL",loginBundle);
                        break;
                    case 9002:
                        loginBundle.putString("result","-1");
                        loginBundle.putString("error_tips","关闭实名窗");
                        onCabbageCallBack("LOGIN_FAIL",loginBundle);
                        break;
                    case 1200:
                        loginBundle.putString("result","-1");
                        loginBundle.putString("error_tips","检查当前网络连接是否正常");
                        onCabbageCallBack("LOGIN_FAIL",loginBundle);
                        break;
                    default:
                        break;
                }
                if(code==500){
                    isLogin=true;
                }else{
                    isLogin=false;
                }
            });

            // Sent only if every step above succeeded; on any exception the stack trace is printed
            // and no init event is sent.
            onCabbageCallBack("INIT_SUCCESS",null);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {
    }


    /**
     * A cached TapTap account skips the login screen and goes straight to compliance; otherwise
     * login asks for the listed scopes first. Either path reports success only later, through the
     * compliance callback.
     */
    @Override
    public void doLogin() {
        log("doLogin");
        currentTapAccount = TapTapLogin.getCurrentTapAccount();

        if(currentTapAccount!=null){
            TapTapCompliance.startup((Activity) mContext,getOpenId());
        } else {
            String[] permissions = {"public_profile", "basic_info",};

            TapTapLogin.loginWithScopes((Activity) mContext, permissions, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onSuccess(TapTapAccount tapTapAccount) {
                    TapTapCompliance.startup((Activity) mContext,getOpenId());
                }
                @Override
                public void onFail(TapTapException e) {
                    // Login failure and cancel report LOGIN_FAIL directly, because compliance
                    // never starts in these cases.
                    isLogin=false;
                    log("authorization failed msg: " + e.getMessage());
                    loginBundle.putString("result","-1");
                    loginBundle.putString("error_tips","登录失败");
                    onCabbageCallBack("LOGIN_FAIL",loginBundle);
                }
                @Override
                public void onCancel() {
                    isLogin=false;
                    log("authorization cancelled");
                    loginBundle.putString("result","-1");
                    loginBundle.putString("error_tips","登录取消");
                    onCabbageCallBack("LOGIN_FAIL",loginBundle);

                }
            });
        }
    }

    @Override
    public void doLogout() {
        // Clearing the flag lets the next code 500 produce LOGIN_SUCCESS again.
        isLogin=false;
        log("doLogout");
        TapTapLogin.logout();
        // Ends the compliance session as well as the TapTap login, so the next doLogin starts
        // compliance from the beginning.
        TapTapCompliance.exit();
        onCabbageCallBack("LOGOUT_SUCCESS",null);
    }

    @Override
    public void doExitApp()
    {
        // Shows the Cabbage exit confirmation; only EXIT_SUCCESS is forwarded, after the
        // compliance session is ended, and every other event from the dialog is ignored.
        new CabbageExit(mContext, new CabbageSDKListener() {
            @Override
            public void onCallBack(String eventName, Bundle args) {
                if ("EXIT_SUCCESS".equals(eventName)) {
                    TapTapCompliance.exit();
                    Bundle extraData = new Bundle();
                    extraData.putString("exit_existed", "0");
                    CabbageClientSDK.this.onCabbageCallBack("EXIT_SUCCESS", extraData);
                }
            }
        }).show();
    }

    @Override
    public void updateGame(){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapTapUpdateGameDialog tapTapUpdateGameDialog=new TapTapUpdateGameDialog(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TapTapUpdateGame.getInstance().checkUpdateGame((Activity) mContext);
                    }
                });
                tapTapUpdateGameDialog.show();
            }
        });
    }

    @Override
    public void startCpaturer(Bitmap bmp) {

    }

    @Override
    public void doPay(Bundle bundle) {
    }

    @Override
    public Bundle serverPayResult() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getChannelOrderData() {
        return null;
    }

    @Override
    public void doVerify(Activity activity) {

    }

    @Override
    public void doSubmitACHV(Bundle bundle) {
    }
}
