/*
 * A splash activity that runs when the SplashActivity phase ends. It reads the target game
 * activity from its manifest meta-data, hands itself to CabbageStartUp to fetch privacy data, and
 * then either shows CabbagePrivacyDialog or goes straight to the game. The target class name and
 * this activity are kept in static fields so that the static jumpToActivity can be called from the
 * dialog's agree button. onSplashFinish must run before showPrivacy or jumpToActivity, since both
 * read those fields.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.http.CabbageStartUp;
import jedi.cabbagesdk.module.proxy.SplashActivity;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageUtil;

public class IntentToAvtivity  extends SplashActivity {

    /**
     * Fully qualified class name taken from the GAME_FIRST_ACTIVITY meta-data entry; set by
     * onSplashFinish.
     */
    private static String jumpActivity;

    private static Context mContext;

    /**
     * Volatile so that the double-checked locking in getsInst sees a fully published instance.
     */
    private static volatile IntentToAvtivity sInst;

    public static IntentToAvtivity getsInst() {
        // Reads the volatile field once into a local and takes the class lock only when it is
        // null. It then checks again inside the lock so that two threads cannot both construct an
        // instance.
        IntentToAvtivity inst = sInst;
        if (null == inst) {
            synchronized (IntentToAvtivity.class) {
                inst = sInst;
                if (null == inst) {
                    inst = new IntentToAvtivity();
                    sInst = inst;
                }
            }
        }
        return inst;
    }

    @Override
    public void onSplashFinish() {
        try {
            mContext = this;
            // String.valueOf turns a missing meta-data value into the text "null", and that text
            // then becomes the class name used by jumpToActivity.
            jumpActivity = String.valueOf(this.getApplicationContext().getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA).metaData.get("GAME_FIRST_ACTIVITY"));
            CabbageLog.debug("jumpActivity====>>>>>"+jumpActivity);
            CabbageSDKAPP.mainActivity=jumpActivity;
            CabbageStartUp.getInstance().getPrivacyData(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void showPrivacy() {
        // When isPrivacyOn equals "1", the dialog is shown unconditionally. Otherwise it is shown
        // only when checkIsAgreePrivacy is not "0" and isShowPrivacy is not "0"; every other case
        // jumps straight to the game.
        if (CabbageSDKAPP.isPrivacyOn.equals("1")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CabbageLog.debug("showPrivacy");
                    CabbagePrivacyDialog dialog = new CabbagePrivacyDialog(
                            mContext
                    );
                    dialog.show();
                }
            });
        } else {
            if (!CabbageUtil.checkIsAgreePrivacy(mContext).equals("0")) {
                if (!CabbageSDKAPP.isShowPrivacy.equals("0")) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CabbageLog.debug("showPrivacy");
                            CabbagePrivacyDialog dialog = new CabbagePrivacyDialog(
                                    mContext
                            );
                            dialog.show();
                        }
                    });
                } else {
                    jumpToActivity();
                }
            } else {
                jumpToActivity();
            }
        }
    }

    public static void jumpToActivity() {
        // Records consent first, then starts the target by class name and finishes the splash so
        // that back does not return to it.
        CabbageUtil.setIsAgreePrivacy(mContext);
        Intent intent = new Intent();
        intent.setClassName(mContext, jumpActivity);
        mContext.startActivity(intent);
        CabbageLog.debug("IntentToActivity finish");
        ((Activity) mContext).finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lays the content out behind the status bar and hides it, giving a full-screen splash.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
