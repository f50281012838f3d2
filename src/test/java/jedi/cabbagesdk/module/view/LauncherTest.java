/*
 * Drives the launcher activity IntentToAvtivity from splash to game. The tests cover its three
 * images and clip, the startup config it fetches from SdkServer, the privacy dialog with its agree
 * and disagree buttons and policy links, and remembered consent. launchToPrivacy runs a launch up
 * to a showing privacy dialog and is where most tests start.
 */
package jedi.cabbagesdk.module.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.dortavia.xingzhan.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.util.CabbageUtil;
import testsupport.GameTestBase;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends GameTestBase {

    /**
     * Launches, lets the splash play through and waits until the privacy dialog is showing;
     * returns the splash so its dialogs and started intents can be read.
     */
    private IntentToAvtivity launchToPrivacy() {
        IntentToAvtivity splash = launch();
        playSplash(splash);
        await("the privacy dialog", () -> latestDialog() instanceof CabbagePrivacyDialog && latestDialog().isShowing());
        return splash;
    }

    @Test
    public void splashShowsItsImagesInOrderThenTheClipThenAsksForTheStartupConfig() {
        // The server's package id must reach CabbageSDKAPP.packageId once the startup config has
        // been read after the clip.
        server.game("1016").packageId = "77";
        IntentToAvtivity splash = launch();
        ViewAnimator switcher = splash.findViewById(CabbageResFinder.getId(splash, "id", "cbg_sdk_splash"));
        VideoView video = splash.findViewById(CabbageResFinder.getId(splash, "id", "cbg_sdk_video"));
        // The switcher holds three images, each shown for 2000 ms: image 0 at start, 1 after 2 s,
        // 2 after 4 s; at 6 s the switcher hides and the clip starts.
        assertEquals(3, switcher.getChildCount());
        assertEquals(CabbageResFinder.getId(splash, "raw", "cbg_sdk_vertical_0"),
                shadowOf(switcher.getCurrentView().getBackground()).getCreatedFromResId());
        idleFor(2000);
        assertEquals(CabbageResFinder.getId(splash, "raw", "cbg_sdk_vertical_1"),
                shadowOf(switcher.getCurrentView().getBackground()).getCreatedFromResId());
        idleFor(2000);
        assertEquals(CabbageResFinder.getId(splash, "raw", "cbg_sdk_vertical_2"),
                shadowOf(switcher.getCurrentView().getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, video.getVisibility());
        idleFor(2000);
        assertEquals(View.GONE, switcher.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The clip's URI ends with the raw resource id of cbg_sdk_video.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + CabbageResFinder.getId(splash, "raw", "cbg_sdk_video")));

        // Completing the clip is what leads on to the startup config and then the privacy dialog.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        await("the privacy dialog", () -> latestDialog() instanceof CabbagePrivacyDialog);
        assertEquals("77", CabbageSDKAPP.packageId);
    }

    @Test
    public void leavingTheSplashStopsItsImagesAndItsClip() {
        ActivityController<IntentToAvtivity> controller = Robolectric.buildActivity(IntentToAvtivity.class).setup();
        IntentToAvtivity splash = controller.get();
        VideoView video = splash.findViewById(CabbageResFinder.getId(splash, "id", "cbg_sdk_video"));
        // Leaving by back and destroying the activity stops the image timer: 6000 ms later the
        // clip has still not been made visible.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        idleFor(6000);
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void agreeingOpensTheGameAndIsRememberedUnlessTheServerAsksAgain() {
        IntentToAvtivity splash = launchToPrivacy();
        view(splash, latestDialog(), "cbg_btn_agree").performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After agreeing, checkIsAgreePrivacy answers "0".
        assertEquals("0", CabbageUtil.checkIsAgreePrivacy(splash));

        Dialog first = latestDialog();
        // The second launch skips the dialog: it opens the game directly, and the latest dialog is
        // still the first launch's one.
        IntentToAvtivity second = launch();
        playSplash(second);
        await("the game", () -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(first, latestDialog());

        // privacyOn "1" from the server makes the dialog show again despite the stored consent;
        // the finally block restores "0" even when an assertion fails.
        server.game("1016").privacyOn = "1";
        try {
            launchToPrivacy();
            assertTrue(latestDialog().isShowing());
        } finally {
            server.game("1016").privacyOn = "0";
        }
    }

    @Test
    public void policyLinksOpenTheAgreementPages() {
        IntentToAvtivity splash = launchToPrivacy();
        TextView content = (TextView) view(splash, latestDialog(), "cbg_content");
        Spanned text = (Spanned) content.getText();
        // The content's clickable spans cover the user agreement title and then the privacy policy
        // title, in that order.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        String[] pages = {"agreement.html", "policy.html"};
        for (int i = 0; i < 2; i++) {
            // Each link opens a CabbagePrivacyWebDialog that loads its page; each dialog is
            // dismissed before the next link is tried.
            links[i].onClick(content);
            idleFor(0);
            Dialog web = latestDialog();
            assertTrue(web instanceof CabbagePrivacyWebDialog);
            WebView webView = (WebView) view(splash, web, "cbg_dialog_web");
            assertEquals("http://www.sdk-vendor.example/101688/" + pages[i], shadowOf(webView).getLastLoadedUrl());
            web.dismiss();
        }
    }

    @Test
    public void disagreeingAsksToConfirmAndThePolicyCanBeReadAgain() {
        IntentToAvtivity splash = launchToPrivacy();
        Dialog privacy = latestDialog();
        // Disagreeing hides the privacy dialog and shows a confirmation whose confirm button
        // offers to read the agreement again; using it brings back the privacy dialog and still
        // starts no activity.
        view(splash, privacy, "cbg_btn_disagree").performClick();
        idleFor(0);
        assertFalse(privacy.isShowing());
        assertLatestDialog(CabbagePrivacyConfirm.class);
        assertEquals("查看协议", ((TextView) view(splash, latestDialog(), "cbg_sdk_confirm")).getText().toString());

        view(splash, latestDialog(), "cbg_sdk_confirm").performClick();
        assertLatestDialog(CabbagePrivacyDialog.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheLauncherStillReachesThePrivacyDialog() throws Exception {
        // With the server stopped the startup config cannot be fetched, yet the launcher must
        // still reach the privacy dialog.
        server.stop();
        launchToPrivacy();
        assertTrue(latestDialog().isShowing());
    }
}
