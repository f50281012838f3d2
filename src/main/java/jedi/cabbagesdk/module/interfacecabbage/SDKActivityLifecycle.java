/*
 * Describes the Activity lifecycle events a host activity forwards to an SDK. onCreate also passes
 * a list of strings and a callback for reporting back.
 */
package jedi.cabbagesdk.module.interfacecabbage;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

public interface SDKActivityLifecycle {

    void onCreate(Activity activity, List<String> list, CabbageSDKCallback cabbageSDKCallback);

    void onNewIntent(Intent intent);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Both defaults are empty, so implementers override them only when they need these events.
     */
    default void onBackPressed() {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
