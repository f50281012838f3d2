/*
 * Checks the update paths: the TapTap force-update dialog, and the CabbageUpdateDialog shown when
 * SdkServer reports a newer version. That dialog's confirm either downloads the package and opens
 * the installer (update type 1) or opens a store page (type 2). startWithUpdate writes the
 * server's config for game 1016 before the launcher runs, because the launcher loads that config
 * and the game shows the dialog once it starts. A test may call the helper twice, so it copes with
 * privacy consent that was already given.
 */
package com.dortavia.xingzhan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.taptap.sdk.update.TapTapUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import channel.sdk.TapTapUpdateGameDialog;
import jedi.cabbagesdk.module.view.CabbageDownloadAppActivity;
import jedi.cabbagesdk.module.view.CabbagePrivacyDialog;
import jedi.cabbagesdk.module.view.CabbageUpdateDialog;
import jedi.cabbagesdk.module.view.IntentToAvtivity;
import sdkserver.SdkServer;
import testsupport.GameTestBase;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends GameTestBase {

    /**
     * Arbitrary bytes served as the package; the test only checks that the installer's content URI
     * returns them unchanged.
     */
    private static final byte[] APK = "PK new package 392".getBytes();

    /** The server has a newer version; the launcher loads the config and the game starts. */
    private MainActivity startWithUpdate(int newest, int force, int type) {
        SdkServer.Game settings = server.game("1016");
        settings.newestVersionCode = newest;
        settings.updateDesc = "修复若干问题";
        settings.force = force;
        settings.updateType = type;
        // Captured so that a privacy dialog left from an earlier launch in the same test is not
        // taken for this launch's one.
        Dialog earlier = latestDialog();
        IntentToAvtivity splash = launch();
        playSplash(splash);
        // this launch's own step: its privacy dialog, or the splash finishing as it opens the game
        await("the privacy step", () -> splash.isFinishing()
                || latestDialog() != earlier && latestDialog() instanceof CabbagePrivacyDialog && latestDialog().isShowing());
        // A finished splash means consent was remembered from an earlier launch and the game was
        // opened directly, so there is nothing to agree to.
        if (!splash.isFinishing()) {
            view(splash, latestDialog(), "cbg_btn_agree").performClick();
        }
        return startGame().get();
    }

    private static String text(MainActivity game, Dialog dialog, String id) {
        return ((TextView) view(game, dialog, id)).getText().toString();
    }

    @Test
    public void forceUpdateGameShowsTheTapTapDialogWhoseConfirmStartsTheUpdate() {
        MainActivity game = startGame().get();
        game.ForceUpdateGame();
        idleFor(0);
        assertLatestDialog(TapTapUpdateGameDialog.class);
        // Confirming hands the game activity to TapTapUpdate, which keeps it as lastActivity.
        view(game, latestDialog(), "cbg_dialog_tips_btn").performClick();
        idleFor(0);
        assertEquals(game, TapTapUpdate.lastActivity);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWithItsDescription() {
        MainActivity game = startWithUpdate(400, 0, 1);
        assertLatestDialog(CabbageUpdateDialog.class);
        Dialog update = latestDialog();
        assertEquals("修复若干问题", text(game, update, "cbg_sdk_msg"));
        // With force 0 the cancel button offers to cancel the update and only dismisses the
        // dialog; with force 1 the same button is labelled to quit the game.
        assertEquals("取消更新", text(game, update, "cbg_sdk_cancel"));
        view(game, update, "cbg_sdk_cancel").performClick();
        assertFalse(update.isShowing());

        MainActivity forced = startWithUpdate(400, 1, 1);
        assertEquals("退出游戏", text(forced, latestDialog(), "cbg_sdk_cancel"));
    }

    @Test
    public void updateTypeOneDownloadsThePackageAndStartsTheInstaller() throws Exception {
        server.game("1016").packageFile = APK;
        MainActivity game = startWithUpdate(400, 0, 1);
        view(game, latestDialog(), "cbg_sdk_confirm").performClick();
        // The confirm starts CabbageDownloadAppActivity from the game; building that activity from
        // the same intent runs the download against the server's packageFile.
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(CabbageDownloadAppActivity.class.getName(), download.getComponent().getClassName());

        CabbageDownloadAppActivity downloader = Robolectric.buildActivity(CabbageDownloadAppActivity.class, download).setup().get();
        // install() finishes the downloader; the launch's game intent is still queued, so peeking would not wait
        await("the installer", downloader::isFinishing);
        // The installer intent opens the downloaded file through the app's FileProvider authority
        // with the APK MIME type.
        Intent install = shadowOf(downloader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dranoto.hd6.android.fileprovider", install.getData().getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, in.readAllBytes());
        }

        // Without a package file the download fails: the downloader finishes after the failure
        // toast, and draining every intent it started must find no ACTION_VIEW.
        server.game("1016").packageFile = null;
        CabbageDownloadAppActivity failing = Robolectric.buildActivity(CabbageDownloadAppActivity.class, download).setup().get();
        await("the failure", failing::isFinishing);
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(failing).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void updateTypeTwoOpensTheStorePageAndNoNewerVersionShowsNoDialog() {
        MainActivity game = startWithUpdate(400, 0, 2);
        view(game, latestDialog(), "cbg_sdk_confirm").performClick();
        // No activity resolves the market intent yet, so confirm only shows the no-store toast.
        assertEquals("未找到应用商店", ShadowToast.getTextOfLatestToast());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dranoto.hd6.android"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.store";
        storeApp.activityInfo.name = "com.store.Details";
        // Registering a resolver for the exact market details intent lets the second confirm start
        // it; it is started from the application context, so the application's started activities
        // are read next.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, storeApp);
        view(game, latestDialog(), "cbg_sdk_confirm").performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());

        Dialog before = latestDialog();
        // By the test's own expectation 391 is not newer, so this launch shows no dialog and the
        // latest dialog is still the one from before.
        startWithUpdate(391, 0, 2);
        assertEquals("no new dialog", before, latestDialog());
    }
}
