/*
 * Puts an activity's window into immersive full screen and reports what the display cutout takes
 * of it, through one shared instance from getFullScreenTools. Call the OnCreate method while the
 * activity is created and the focus method whenever focus changes, because the hide flags are set
 * again there each time. Cutout queries all go through getCutout, which picks the platform API by
 * SDK level. isNotchEnable and getSafeArea both build on that result.
 */
package com.dortavia.notchtools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Full-screen set-up for the game's window, and what the display cutout (the notch) takes of it.
 */
public class NotchTools {

    private static final NotchTools fullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    public void fullScreenUseStatusForActivityOnCreate(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // On API 28 and later, SHORT_EDGES lets the window draw into the cutout area along the
            // short edges instead of being letterboxed below it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        hideSystemUi(window);
    }

    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        hideSystemUi(activity.getWindow());
    }

    private void hideSystemUi(Window window) {
        // IMMERSIVE_STICKY lets a swipe show the bars only briefly; they hide again without the
        // app re-setting these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private DisplayCutout getCutout(Activity activity) {
        // From API 29 the display reports its cutout directly. On API 28 it comes from the root
        // window insets, which are null until the decor view is attached, so the result is null
        // then too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public boolean isNotchEnable(Activity activity) {
        return getCutout(activity) != null;
    }

    /** The part of the window that the cutout leaves free. */
    public Rect getSafeArea(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        View decor = activity.getWindow().getDecorView();
        if (cutout == null) {
            // Without a cutout the whole decor is the safe area. Before layout its size is 0 by 0,
            // which gives an empty rect. With a 1080x2340 decor and a top safe inset of 80, the
            // code below returns Rect(0, 80, 1080, 2340).
            return new Rect(0, 0, decor.getWidth(), decor.getHeight());
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                decor.getWidth() - cutout.getSafeInsetRight(), decor.getHeight() - cutout.getSafeInsetBottom());
    }
}
