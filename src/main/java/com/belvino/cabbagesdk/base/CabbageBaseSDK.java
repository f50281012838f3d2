/*
 * Abstract base for a channel SDK whose subclasses supply login, logout, payment, exit,
 * achievement, verification, screen capture and lifecycle handling, while the base keeps one
 * result listener and relays callbacks to it. The constructor reads a static boolean from a class
 * named by string via reflection and stores it in the shared IS_DEBUG flag that gates debug(). Set
 * a listener before callbacks arrive; until then, and after unRegisterCabbageSDKListener,
 * callbacks are dropped.
 */
package com.belvino.cabbagesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Objects;

public abstract class CabbageBaseSDK implements CabbageSDKChannelListener {

    /**
     * Static, so it is shared by every instance and rewritten by each construction; a failed
     * lookup leaves the previous value.
     */
    public static boolean IS_DEBUG = false;

    private CabbageSDKListener cabbageSDKListener;

    public CabbageBaseSDK(){
        // 完整的类名，包括包名
        String className = "com.belvino.cabbagesdk.base.CabbageSDKAPP";
        String variableName = "is_show_debug_ui";
        // Each failure below is logged and swallowed, leaving IS_DEBUG unchanged; a field of a
        // non-boolean type would instead throw ClassCastException from the cast, which is not
        // caught.
        try {
            // 使用 Class.forName() 获取类对象
            Class<?> clazz = Class.forName(className);

            // 获取类中的 static 字段
            Field field = clazz.getDeclaredField(variableName);
            // Without this, reading a non-public field throws IllegalAccessException.
            field.setAccessible(true); // 设置字段可访问

            // 获取字段的值，因为是 static 变量，所以传 null
            IS_DEBUG = (boolean) field.get(null);

            // 打印获取到的值
            Log.d("ReflectionResult", variableName + ": " + IS_DEBUG);
        } catch (ClassNotFoundException e) {
            Log.e("ReflectionResult", "Class not found: " + className, e);
        } catch (NoSuchFieldException e) {
            Log.e("ReflectionResult", "Field not found: " + variableName, e);
        } catch (IllegalAccessException e) {
            Log.e("ReflectionResult", "Illegal access to field: " + variableName, e);
        }
    }


    /**
     * 初始化
     * */
    public abstract void init(Context context);
    /**
     * 登录
     * */
    public abstract void doLogin();
    /**
     * 退出
     * */
    public abstract void doLogout();
    /**
     * 支付
     * */
    public abstract void doPay(Bundle bundleData);

    /**
     * 退出界面
     * */
    public abstract void doExitApp();
    /**
     * 成就
     */
    public abstract void doSubmitACHV(Bundle bundleData);

    public abstract void startCpaturer(Bitmap bitmap);

    public abstract Bundle serverPayResult();

    public abstract String getChannelOrderData();

    /**
     * 实名认证
     */
    public abstract void doVerify(Activity activity);

    /**
     * life => start
     */
    public abstract void onStart();
    /**
     * life => restart
     */
    public abstract void onRestart();
    /**
     * life => resume
     */
    public abstract void onResume();
    /**
     * life => pause
     */
    public abstract void onPause();
    /**
     * life => stop
     */
    public abstract void onStop();
    /**
     * life => destroy
     */
    public abstract void onDestroy();

    /**
     * 用户数据交换
     * */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    /**
     * The only hook here with an empty default body, so subclasses need not override it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}


    /**
     * 设置SDK回调事件
     * */
    public final void setCabbageSDKListener(CabbageSDKListener cabbageSDKListener) {
        // Null is rejected with NullPointerException; use unRegisterCabbageSDKListener to clear.
        Objects.requireNonNull(cabbageSDKListener, "CabbageSDKListener can not be null!");
        this.cabbageSDKListener = cabbageSDKListener;
    }

    /**
     * SDK结果回调
     * @param content => 回调数据
     * @param flag => 自定义标志 - 回调ID
     * */
    public final void onCabbageCallBack(String flag, Bundle content){
        // Null when never set or already removed, so the callback is silently discarded.
        if(this.cabbageSDKListener != null)
            this.cabbageSDKListener.onCallBack(flag, content);
    }

    /**
     * 移除监听
     * */
    public final void unRegisterCabbageSDKListener(){
        this.cabbageSDKListener = null;
    }

    /**
     * False by default until a constructor reads the reflected field, so messages before the first
     * instance are not logged.
     */
    public static final void debug(String tag, String message){
        if(IS_DEBUG){
            Log.d(tag, message);
        }
    }

}
