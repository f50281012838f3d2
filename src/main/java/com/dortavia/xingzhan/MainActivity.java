/*
 * Hosts a Unity player and connects it to CabbageSDK and to platform services such as permissions,
 * APK install, notifications and the photo album. Every activity lifecycle event is passed to both
 * the player and the SDK, and input events are injected into the player. Public methods form a
 * bridge that the Unity side calls: SDK actions are posted to the UI thread, and results go back
 * to Unity as "EVENT#payload" strings through UnityPlayer.UnitySendMessage on the object
 * "CabbageSdkMgr". The first-authorization flag set in the SDK callback decides whether an SDK
 * exit quits the app directly, and GetSdkParam reports that flag back.
 */
package com.dortavia.xingzhan;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.unity3d.player.UnityPlayer;
import com.dortavia.notchtools.NotchTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import org.json.JSONObject;

public class MainActivity extends Activity
{
    /**
     * The single Unity player for this activity; it is created in InitUnityPlayer, and every
     * lifecycle and input method checks it for null before using it.
     */
    protected UnityPlayer mUnityPlayer = null;

    private static final String TAG = "aaa";
    private boolean mIsUnityPlayerInited = false;
    private String mInstallApkPath = "";
    /**
     * Holds 0 until the SDK reports FIRST_AUTHORIZATION_SUCCESS, then 1. GetSdkParam returns it as
     * "0" or "1", and the SDK callback reads it to decide how EXIT_SUCCESS is handled.
     */
    private int mIsFirstAuthorizationSuccess = 0;
    private boolean mIsStarted = false;
    /**
     * Request code for the permission request re-issued from onRequestPermissionsResult; results
     * carrying this code are handled here and are not passed on to the SDK.
     */
    private static int MY_PERMISSIONS_REQUEST=9999;
    private Activity mActivity = null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // InitUnityPlayer, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        InitUnityPlayer();
        mActivity = this;

        // These permissions are handed to the SDK's onCreate together with the callback that turns
        // every SDK event into a message for Unity.
        List<String> permissionList = Arrays.asList( new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
        CabbageSDK.getsInst().onCreate(this, permissionList, new CabbageSDKCallback() {
            @Override
            public void onResult(String s, JSONObject jsonObject) {
                // FIRST_AUTHORIZATION_SUCCESS sets the flag and is then forwarded like any other
                // event, as "FIRST_AUTHORIZATION_SUCCESS#" followed by the JSON text, or by
                // nothing when the JSON is null.
                if (s.equals("FIRST_AUTHORIZATION_SUCCESS"))
                {
                    Log.i(TAG, "FIRST_AUTHORIZATION_SUCCESS");
                    mIsFirstAuthorizationSuccess = 1;
                    UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback",s+"#"+(jsonObject == null ? ""
                            :jsonObject.toString()));
                }
                else if(mIsFirstAuthorizationSuccess == 0 && s.equals("EXIT_SUCCESS"))
                {
                    // Exit before the first authorization: quit the app directly
                    QuitGameApp();
                }
                else
                {
                    // Every other event, including EXIT_SUCCESS once authorization has succeeded,
                    // is forwarded as the event name, "#", then the JSON text or an empty string,
                    // so the Unity side always receives at least "NAME#".
                    Log.i(TAG,"CabbageSDKCallback"+s+(jsonObject == null ? "" :jsonObject.toString()));
                    UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback",s+"#"+(jsonObject == null ? ""
                            :jsonObject.toString()));
                }
            }
        });
        // Applies the full-screen/notch layout at creation; onWindowFocusChanged applies it again
        // each time focus returns.
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this);
    }

    /**
     * Reuses an existing player, so repeated calls do not create a second one. It installs the
     * player as the whole content view and requests focus so that key events reach it.
     */
    public void InitUnityPlayer(){
        if(mUnityPlayer == null){
            mUnityPlayer = new UnityPlayer(this);
        }
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        mIsUnityPlayerInited = true;
    }

    public void SetWhiteBackground(){
        // The window background is set to a color resource looked up by name at runtime, so a
        // missing resource name is only found when this runs.
        getWindow().setBackgroundDrawableResource(ResourcesManager.getColorId(this,"wdxm_white"));
    }

    public void SetTransparentBackground(){
        getWindow().setBackgroundDrawableResource(ResourcesManager.getColorId(this,"wdxm_transparent"));
    }

    @Override protected void onStart() {
        super.onStart();
        if(mUnityPlayer != null){
            mUnityPlayer.resume();
        }
        // Calling onWindowFocusChanged(true) by hand reapplies the full-screen layout and tells
        // the player it has focus without waiting for the system focus event.
        onWindowFocusChanged(true);
        CabbageSDK.getsInst().onStart(this);
        mIsStarted = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CabbageSDK.getsInst().onRestart(this);
    }

    @Override protected void onDestroy (){
        // The player is shut down before super.onDestroy and before the SDK is told, so Unity
        // stops while the activity is still valid.
        if(mUnityPlayer != null){
            mUnityPlayer.quit();
        }
        super.onDestroy();
        CabbageSDK.getsInst().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CabbageSDK.getsInst().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CabbageSDK.getsInst().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mUnityPlayer != null){
            mUnityPlayer.resume();
        }
        CabbageSDK.getsInst().onResume(this);
        // As in onStart, focus is signaled by hand after resume so the full-screen layout and the
        // player's focus state are restored.
        onWindowFocusChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mUnityPlayer != null){
            mUnityPlayer.pause();
        }
        CabbageSDK.getsInst().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CabbageSDK.getsInst().onStop(this);
    }

    @Override public void onLowMemory(){
        super.onLowMemory();
        if(mUnityPlayer != null){
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onTrimMemory(int level){
        super.onTrimMemory(level);
        // Only the RUNNING_CRITICAL trim level reaches the player; milder levels are passed to
        // super and otherwise ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL){
            if(mUnityPlayer != null){
                mUnityPlayer.lowMemory();
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(mUnityPlayer != null){
            mUnityPlayer.configurationChanged(newConfig);
        }
        CabbageSDK.getsInst().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
        {
            // Full-screen tools run before super and before the player is notified, so the layout
            // is fixed by the time Unity sees the focus change.
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
        if(mUnityPlayer != null){
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this class's own request code is handled here, and the early return keeps it from
        // the SDK; every other code falls through to the SDK's handler.
        if (MY_PERMISSIONS_REQUEST == requestCode) {
            // An empty grant array, which the system can deliver when a request is cancelled, is
            // treated as a denial, as is a denied first entry.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, the camera permission is
                // requested again with the same code, so its result comes back through this same
                // branch.
                boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (shouldRequest) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST);

                } else {
                    // With no rationale to show, the user is offered a dialog whose positive
                    // button opens this app's system details page so the permission can be changed
                    // there; the negative button only dismisses it.
                    new AlertDialog.Builder(this)
                            .setMessage("请在应用设置里面开启权限。")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                }
            }
            return;
        }
        CabbageSDK.getsInst().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event){
        // ACTION_MULTIPLE key events go straight to the player; all other key events follow normal
        // dispatch, which ends in onKeyDown/onKeyUp below and so also reaches the player.
        if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
            if(mUnityPlayer != null)
                return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * With no player these report the event as unhandled (false), so the system default handling
     * applies.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event){ return mUnityPlayer == null ? false :mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event){ return mUnityPlayer == null ? false :mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event){ return mUnityPlayer == null ? false :mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer == null ? false :mUnityPlayer.injectEvent(event); }

    /**
     * Maps a key from Unity to a value. Most values are static fields filled by the SDK
     * application class; version_code and IsFirstAuthorizationSuccess are computed here. An
     * unknown key returns an empty string, and it is never null for that case.
     */
    public String GetSdkParam(String key){
        String tmpValue = "";
        switch (key)
        {
            case "gameID":
                tmpValue = CabbageSDKAPP.gameID;
                break;
            case "android_id":
                tmpValue = CabbageSDKAPP.androidID;
                break;
            case "net_work":
                tmpValue = CabbageSDKAPP.net_work;
                break;
            case "thirdChannelID":
                tmpValue = CabbageSDKAPP.thirdChannelID;
                break;
            case "packageId":
                tmpValue = CabbageSDKAPP.packageId;
                break;
            case "packageName":
                tmpValue = CabbageSDKAPP.packageName;
                break;
            case "version_code":
                tmpValue = GetVersionCode();
                break;
            case "device_system":
                tmpValue = CabbageSDKAPP.device_system;
                break;
            case "device_os":
                tmpValue = CabbageSDKAPP.device_os;
                break;
            case "device_screen":
                tmpValue = CabbageSDKAPP.device_screen;
                break;
            case "device_factory":
                tmpValue = CabbageSDKAPP.device_factory;
                break;
            case "device_num":
                tmpValue = CabbageSDKAPP.device_num;
                break;
            case "thirdChannelFlag":
                tmpValue = CabbageSDKAPP.thirdChannelFlag;
                break;
            case "IsFirstAuthorizationSuccess":
                // Concatenating with an empty string turns the int flag into "0" or "1".
                tmpValue = ""+mIsFirstAuthorizationSuccess;
                break;
            case "imei":
                tmpValue = CabbageSDKAPP.imei;
                break;
            case "oaid":
                tmpValue = CabbageSDKAPP.oaid;
                break;
        }

        return tmpValue;
    }

    /**
     * These private helpers read manifest meta-data through AppUtils; GetSdkParam takes the same
     * kinds of values from the SDK application class instead.
     */
    private String GetThirdChannelId(){
        return AppUtils.getMetaData(this, "THIRD_CHANNEL_APP_ID");
    }
    private String GetThirdChannelFlag(){
        return AppUtils.getMetaData(this, "THIRD_CHANNEL_NAME");
    }
    private String GetGameId(){
        return AppUtils.getMetaData(this, "CABBAGE_GAME_ID");
    }
    private String GetVersionCode(){
        // The numeric version code is turned into a string so it fits GetSdkParam's string result,
        // for example 12 becomes "12".
        return AppUtils.getVersionCode(this)+"";
    }

    public void Login() {
        Log.i(TAG, "CabbageSDK Login()");
        // The SDK call is posted to the UI thread, so it runs there whichever thread the bridge
        // method was called on; the bridge methods below follow the same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().login();
            }
        });
    }

    public void GuestLogin() {
        Log.i(TAG, "CabbageSDK GuestLogin()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void AgreementPrivacy(){
    }

    public void Logout(){
        Log.i(TAG, "CabbageSDK Logout()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().logout();
            }
        });
    }

    public void AccountSetting(){
        Log.i(TAG, "CabbageSDK AccountSetting()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void AskExitApp(){
        Log.i(TAG, "CabbageSDK ExitApp()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK's exit flow reports back through the onCreate callback; before first
                // authorization that report quits the process through QuitGameApp.
                CabbageSDK.getsInst().exitApp();
            }
        });
    }

    public void Pay(final String openUid, final String orderName, final String orderId, final String orderTotalFee,
                    final String gameOrderId, final String serverId, final String serverName, final String roleId,
                    final String roleName, final int level){
        Log.i(TAG, "CabbageSDK Pay()");
        // The bundle is built on the calling thread and captured by the runnable. Its keys are the
        // names the SDK's pay method reads, the amount is passed as a string, and only role_level
        // is an int.
        final Bundle bundle = new Bundle();
        bundle.putString("channel_openid",openUid);
        bundle.putString("goods_name",orderName);
        bundle.putString("goods_id",orderId);
        bundle.putString("amount",orderTotalFee);
        bundle.putString("game_trade_no",gameOrderId);
        bundle.putString("server_id",serverId);
        bundle.putString("server_name",serverName);
        bundle.putString("role_id",roleId);
        bundle.putString("role_name",roleName);
        bundle.putInt("role_level",level);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().pay(bundle);
            }
        });
    }

    public void SubmitRoleCreate(final String openUid, final int userId, final String roleId, final String roleName,
                                 final int level, final String serverId, final String serverName, final int vip,
                                 final int yuanbao, final String roleCTime){
        // All five role reports share the same base fields. The data type set below tells them
        // apart: 1 here, then 2 for login, 3 for level, 4 for yuanbao and 5 for logout, each
        // adding its own extra fields.
        final CabbageSDKACHV sdkACHV = new CabbageSDKACHV();
        sdkACHV.setOpenUID(openUid);
        sdkACHV.setUser_id(userId);
        sdkACHV.setRoleId(roleId);
        sdkACHV.setRoleName(roleName);
        sdkACHV.setLevel(level);
        sdkACHV.setServerID(serverId);
        sdkACHV.setServerName(serverName);
        sdkACHV.setVip(vip);
        sdkACHV.setYuanbao(yuanbao);
        sdkACHV.setRoleCTime(roleCTime);
        sdkACHV.setDataType(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().submitACHV(sdkACHV);
            }
        });
    }

    public void SubmitRoleLogin(final String openUid, final int userId, final String roleId, final String roleName,
                                 final int level, final String serverId, final String serverName, final int vip,
                                 final int yuanbao, final String roleCTime, final String loginTime){
        final CabbageSDKACHV sdkACHV = new CabbageSDKACHV();
        sdkACHV.setOpenUID(openUid);
        sdkACHV.setUser_id(userId);
        sdkACHV.setRoleId(roleId);
        sdkACHV.setRoleName(roleName);
        sdkACHV.setLevel(level);
        sdkACHV.setServerID(serverId);
        sdkACHV.setServerName(serverName);
        sdkACHV.setVip(vip);
        sdkACHV.setYuanbao(yuanbao);
        sdkACHV.setRoleCTime(roleCTime);
        // Type 2 adds only the login time to the shared fields.
        sdkACHV.setDataType(2);
        sdkACHV.setLoginTime(loginTime);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().submitACHV(sdkACHV);
            }
        });
    }

    public void SubmitRoleLevel(final String openUid, final int userId, final String roleId, final String roleName,
                                final int level, final String serverId, final String serverName, final int vip,
                                final int yuanbao, final String roleCTime, final int levelOld, final int levelNew,
                                final String roleLevelMTime){
        final CabbageSDKACHV sdkACHV = new CabbageSDKACHV();
        sdkACHV.setOpenUID(openUid);
        sdkACHV.setUser_id(userId);
        sdkACHV.setRoleId(roleId);
        sdkACHV.setRoleName(roleName);
        sdkACHV.setLevel(level);
        sdkACHV.setServerID(serverId);
        sdkACHV.setServerName(serverName);
        sdkACHV.setVip(vip);
        sdkACHV.setYuanbao(yuanbao);
        sdkACHV.setRoleCTime(roleCTime);
        // Type 3 adds the old level, the new level and the change time; the base level field is
        // sent as given and is not compared with either.
        sdkACHV.setDataType(3);
        sdkACHV.setLevelOld(levelOld);
        sdkACHV.setLevelNew(levelNew);
        sdkACHV.setRoleLevelMTime(roleLevelMTime);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().submitACHV(sdkACHV);
            }
        });
    }

    public void SubmitRoleYuanbao(final String openUid, final int userId, final String roleId, final String roleName,
                                  final int level, final String serverId, final String serverName, final int vip,
                                  final int yuanbao, final String roleCTime, final int yuanbaoOld, final int yuanbaoChange,
                                  final int yuanbaoType, final String yuanbaoTime, final String yuanbaoChangeMsg){
        final CabbageSDKACHV sdkACHV = new CabbageSDKACHV();
        sdkACHV.setOpenUID(openUid);
        sdkACHV.setUser_id(userId);
        sdkACHV.setRoleId(roleId);
        sdkACHV.setRoleName(roleName);
        sdkACHV.setLevel(level);
        sdkACHV.setServerID(serverId);
        sdkACHV.setServerName(serverName);
        sdkACHV.setVip(vip);
        sdkACHV.setYuanbao(yuanbao);
        sdkACHV.setRoleCTime(roleCTime);
        // Type 4 adds the previous amount, the change, a change type, its time and a message.
        sdkACHV.setDataType(4);
        sdkACHV.setYuanbaoTime(yuanbaoTime);
        sdkACHV.setYuanbaoOld(yuanbaoOld);
        sdkACHV.setYuanbaoChange(yuanbaoChange);
        sdkACHV.setYuanbaoType(yuanbaoType);
        sdkACHV.setYuanbaoChangeMsg(yuanbaoChangeMsg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().submitACHV(sdkACHV);
            }
        });
    }

    public void SubmitRoleLogout(final String openUid, final int userId, final String roleId, final String roleName,
                                 final int level, final String serverId, final String serverName, final int vip,
                                 final int yuanbao, final String roleCTime, final String logoutTime){
        final CabbageSDKACHV sdkACHV = new CabbageSDKACHV();
        sdkACHV.setOpenUID(openUid);
        sdkACHV.setUser_id(userId);
        sdkACHV.setRoleId(roleId);
        sdkACHV.setRoleName(roleName);
        sdkACHV.setLevel(level);
        sdkACHV.setServerID(serverId);
        sdkACHV.setServerName(serverName);
        sdkACHV.setVip(vip);
        sdkACHV.setYuanbao(yuanbao);
        sdkACHV.setRoleCTime(roleCTime);
        // Type 5 adds only the logout time.
        sdkACHV.setDataType(5);
        sdkACHV.setLogoutTime(logoutTime);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().submitACHV(sdkACHV);
            }
        });
    }

    /**
     * Requests a single permission by name through XXPermissions on the UI thread. The outcome is
     * only shown as a toast and nothing is sent back to Unity, so the caller has to check the
     * permission itself if it needs the result.
     */
    public void Authorize(final String permissionName, final boolean isMustAllow){
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                XXPermissions.with(MainActivity.this)
                        .permission(new String[]{permissionName})
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                toast("获取权限成功");
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                // The never flag separates a permanent denial, which can only be
                                // undone in system settings, from an ordinary one, and each gets
                                // its own message.
                                if (never) {
                                    toast("被永久拒绝授权，请手动授予权限");
                                } else {
                                    toast("获取权限失败");
                                }
                            }
                        });
            }
        });
    }

    public void QuitGameApp(){
        Log.i(TAG, "CabbageSDK QuitApp()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish is followed by killing this process and System.exit, so nothing queued
                // after this runnable, including the onDestroy work, can be relied on to run.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * Unlike the other SDK bridges this one is not posted to the UI thread and runs on the
     * caller's thread.
     */
    public void Verify(){
        Log.i(TAG, "CabbageSDK Verify()");
        CabbageSDK.getsInst().verify(this);
    }

    public void ApkReinstallActive(String apkPath) {
        // The path is kept in a field because ReallyInstallApk reads it later, possibly from
        // inside the permission callback after this method has returned.
        this.mInstallApkPath = apkPath;
        // Permission to install packages is per app from Android O, so the check and request are
        // needed only there; on older versions the install starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                ReallyInstallApk();
            } else {
                XXPermissions.with(this)
                        .permission(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES})
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                toast("获取安装下载包的权限成功");
                                ReallyInstallApk();
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                if (never) {
                                    toast("被永久拒绝授权，请手动授予安装下载包的权限");
                                } else {
                                    toast("获取安装下载包的权限失败");
                                }
                                // After a denial the install is still attempted, just as after a
                                // grant, so the installer intent is launched in both outcomes.
                                ReallyInstallApk();
                            }
                        });
            }
        } else {
            ReallyInstallApk();
        }
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Launches the system installer for the stored APK path. A missing file returns with no
     * message; a failure while building the URI or starting the activity is only printed.
     */
    private void ReallyInstallApk() {
        File apkFile = new File(mInstallApkPath);
        if (!apkFile.exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared in the manifest whose paths cover the APK's location, otherwise
            // getUriForFile throws and the catch below swallows it.
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    apkFile
            );
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Finds a package by comparing names linearly over the installed application list. From
     * Android 11 that list covers only packages visible to this app, so an installed but invisible
     * package returns false.
     */
    public boolean IsInstalled(String packageName) {
        final PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packageInfos = packageManager.getInstalledApplications(0);
        boolean isInstalled = false;
        for (ApplicationInfo info:
                packageInfos) {
            if (packageName.equals(info.packageName))
            {
                isInstalled = true;
                break;
            }
        }
        // The running-process loop only logs process names and does not affect the result.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> allProcess = am.getRunningAppProcesses();
        for (int i = 0; i < allProcess.size(); i++) {
            ActivityManager.RunningAppProcessInfo rapi = allProcess.get(i);
            Log.i(TAG, rapi.processName);
        }
        return isInstalled;
    }
    public String ReadMetaDataFromApplication(String key) {
        try {
            // A key missing from the meta-data makes Bundle.getString return null, so callers can
            // get null here as well as the empty string returned when the package lookup fails.
            String metadata = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
            Log.i(TAG, "readMetaDataFromApplication" + key + metadata);
            return metadata;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The number string is parsed as a URI unchanged, so the caller must supply the full form with
     * the "tel:" scheme, and ACTION_CALL dials directly instead of opening the dialer.
     */
    public void CallPhone(String telNum){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse(telNum));
        startActivity(intent);
    }

    public void OpenQQ(String strQQ) {
        // Either of two package names counts as installed. The string is then opened as a view
        // URI, and any failure to start it is silently ignored.
        if (IsInstalled("com.tencent.qqlite") || IsInstalled("com.tencent.mobileqq")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strQQ)));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this,"抱歉！请先安装QQ!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns "flag#x#y#w#h" for Unity. Without a notch every number stays 0, giving
     * "false#0#0#0#0". With one, the last two fields are the safe area's right and bottom edges,
     * not its size: a rect (0,80,1080,2340) gives "true#0#80#1080#2340".
     */
    public String NotchScreen() {
        boolean isNotchScreen = NotchTools.getFullScreenTools().isNotchEnable(this);
        int x = 0,y = 0,width = 0,height = 0;
        if (isNotchScreen)
        {
            Rect rect = NotchTools.getFullScreenTools().getSafeArea(this);
            x = rect.left;
            y = rect.top;
            width = rect.right;
            height = rect.bottom;

        }
        String str = isNotchScreen+"#"+x+"#"+y+"#"+width+"#"+height;
        Log.i(TAG, str);
        return str;
    }

    public boolean EnableLocalNotification(){
        // Reports whether notifications are enabled for the app, as checked by NotifyAlarm.
        return NotifyAlarm.isNotificationOpen(this);
    }
    public void RequestLocalNotification(){
        // The settings screen is opened only when notifications are currently off, using the
        // channel id "default_id".
        if (NotifyAlarm.isNotificationOpen(this))
            return;
        NotifyAlarm.goToNotificationSettings("default_id", this);
    }

    public void SetLocalNotification(int latency, String title, String text, boolean highLight) {
        Log.i(TAG, "SetLocalNotification:" + title+","+text);
        // The latency arrives in seconds and is converted to milliseconds. The L suffix makes the
        // product a long, so 60 becomes 60000 and a large latency such as 3,000,000 gives
        // 3,000,000,000 instead of overflowing int.
        NotifyAlarm.setNotifyAlarm(this, latency * 1000L, title, text,highLight);
    }
    public void ClearLocalNotification() {
        NotifyAlarm.clearAll(this);
    }

    public String GeTuiClientId(){
        return "";
    }

    public void OpenUrlInApp(String url,String appTitle){
        // The title travels under the extra key "type", next to "url", and the web view activity
        // reads both.
        Intent intent = new Intent(this, MainWebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("type",appTitle);
        startActivity(intent);
    }

    public void OpenServiceCenter(final String projectId, final String appkey, final String userId,
                                  final String serverId, final String serverName, final String roleId,
                                  final String roleName, final String level, final String rolePhoto,
                                  final String totalRecharge){
        try
        {
            // The level comes as a string and is parsed first. A non-numeric value such as "abc"
            // throws NumberFormatException, which the empty catch swallows, so the service center
            // is not opened and nothing is reported.
            final int levelInt = Integer.parseInt(level);
            final CabbageSDKACHV sdkACHV = new CabbageSDKACHV();
            // The user id passed in becomes the open UID on the report object; only the fields set
            // here travel with the customer-service call.
            sdkACHV.setOpenUID(userId);
            sdkACHV.setRoleId(roleId);
            sdkACHV.setRoleName(roleName);
            sdkACHV.setLevel(levelInt);
            sdkACHV.setServerID(serverId);
            sdkACHV.setServerName(serverName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CabbageSDK.getsInst().customerServices(projectId,appkey,rolePhoto,totalRecharge,sdkACHV);
                }
            });
        }
        catch (Exception e){}
    }

    public void ForceUpdateGame() {
        Log.i(TAG, "CabbageSDK ForceUpdateGame()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().updateGame();
            }
        });
    }

    /**
     * Reports the available bytes on the internal data partition. On any failure it logs and
     * returns Long.MAX_VALUE, so a caller comparing against a required size will treat the space
     * as enough.
     */
    public static long GetFreeDiskSpace()
    {
        try {
            // This measures the internal data partition.
            String dataDir = Environment.getDataDirectory().getPath();
            StatFs statFs = new StatFs(dataDir);
            return statFs.getAvailableBytes();
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage());
            return Long.MAX_VALUE;
        }
    }

    /**
     * Posts the work to the UI thread because the permission request and toasts it may trigger
     * need to run there.
     */
    public void SaveImageToAlbum(String filePath, String albumName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckSaveImageToAlbum(filePath, albumName);
            }
        });
    }

    private void CheckSaveImageToAlbum(String filePath, String albumName) {
        // An empty or null path is only logged; no SAVE_IMAGE message reaches Unity in this case.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is null");
            return;
        }

        // Without write permission a request is made, and both outcomes still call
        // ReallySaveImageToAlbum, so the save is always attempted once a path is given.
        if (XXPermissions.isHasPermission(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            ReallySaveImageToAlbum(filePath, albumName);
        } else {
            XXPermissions.with(this)
                    .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            toast("获取写外部存储文件的权限成功");
                            ReallySaveImageToAlbum(filePath, albumName);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            if (never) {
                                toast("被永久拒绝授权，请手动授予写外部存储文件的权限");
                            } else {
                                toast("获取写外部存储文件的权限失败");
                            }
                            ReallySaveImageToAlbum(filePath, albumName);
                        }
                    });
        }
    }

    /**
     * Decodes the source image through its FileProvider URI, checks its extension, writes it to
     * the album and asks the resolver to delete the source. Each failure path sends
     * "SAVE_IMAGE_FAIL#1" to Unity and each success "SAVE_IMAGE_SUCCESS#1"; the return value
     * repeats that result.
     */
    private boolean ReallySaveImageToAlbum(String filePath, String albumName) {
        File file = new File(filePath);

        String authority = getPackageName()+".fileprovider";
        // getUriForFile requires the file to lie under a path configured for this provider, and it
        // throws otherwise; that call is outside the try below.
        Uri imageUri = FileProvider.getUriForFile(this, authority, file);

        ContentResolver resolver = this.getContentResolver();
        Bitmap bitmapData = null;
        try {
            InputStream imageInputStream = resolver.openInputStream(imageUri);
            bitmapData = BitmapFactory.decodeStream(imageInputStream);
            imageInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file that cannot be read or decoded leaves the bitmap null, which fails the save here
        // before any extension check.
        if (bitmapData == null) {
            Log.e(TAG,"bitmapData is null, File Path="+filePath);
            UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
            return false;
        }
        // A path with no dot gives -1 and a dot only at index 0 gives 0; both are rejected. For
        // "/a/b.png" the index is 4, so the path passes on to the extension check.
        if(filePath.lastIndexOf(".") <= 0){
            Log.e(TAG,"fileName must be end width'.jpg' or ‘.png’");
            UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
            return false;
        }
        String fileName = FileUtils.getFileNameFromPath(filePath);
        String mimeType;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        String extension = FileUtils.getFileExtension(fileName);
        // The extension is upper-cased so "x.Png" and "x.png" match alike. Only PNG and JPG are
        // accepted, so "x.jpeg" gives "JPEG" and falls to the default rejection.
        if(!TextUtils.isEmpty(extension)){
            extension = extension.toUpperCase();
        }

        switch (extension){
            case "PNG":
                mimeType = "image/png";
                compressFormat = Bitmap.CompressFormat.PNG;
                break;
            case "JPG":
                mimeType = "image/jpeg";
                compressFormat = Bitmap.CompressFormat.JPEG;
                break;
            default:
                Log.e(TAG,"fileName must be end width'.jpg' or ‘.png’");
                UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
                return false;
        }

        boolean isSuccessSave = false;
        // From Android Q the image is added through MediaStore under Pictures/albumName, so no
        // direct file path is used; older versions write a file into the public Pictures
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + albumName);
            Uri albumImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (albumImageUri != null) {
                // Quality 100 is ignored for PNG and means best quality for JPEG. The source is
                // deleted only after compress returns inside this try, so the IOException path
                // leaves it in place.
                try (OutputStream outputStream = resolver.openOutputStream(albumImageUri)) {
                    bitmapData.compress(compressFormat, 100, outputStream);
                    resolver.delete(imageUri, null, null);
                    isSuccessSave = true;
                    UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_SUCCESS#1");
                } catch (IOException e) {
                    isSuccessSave = false;
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
                }
            } else {
                Log.e(TAG,"error at ContentResolver.insert");
                UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
            }
        } else {
            File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
            // The album folder is reused if it exists or created with its parents; if creation
            // fails, nothing is written.
            if (albumDir.exists() || albumDir.mkdirs()) {
                File saveFile = new File(albumDir, fileName);
                // An existing file with the same name is deleted first so the new image replaces
                // it instead of being appended to its bytes.
                if(saveFile.exists()) saveFile.delete();
                try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                    bitmapData.compress(compressFormat, 100, outputStream);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
                    return false;
                }
                // The media scanner is told about the new file so the gallery lists it; the
                // MediaStore branch does not need this because the insert already registers it.
                MediaScannerConnection.scanFile(this, new String[]{saveFile.getAbsolutePath()}, null, null);
                resolver.delete(imageUri, null, null);
                isSuccessSave = true;
                UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_SUCCESS#1");
            } else {
                Log.e(TAG,"can`t mkdirs");
                UnityPlayer.UnitySendMessage("CabbageSdkMgr","_CabbageSDKCallback","SAVE_IMAGE_FAIL#1");
            }

        }
        return isSuccessSave;
    }
}
