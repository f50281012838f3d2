/*
 * Covers MainActivity's utility entry points under Robolectric shadows: notch insets, local
 * notifications, an in-app web page, saving images to the album, APK reinstall, permission
 * requests, installed-app and device queries, window backgrounds and input forwarded to
 * UnityPlayer. Each test starts the game and arranges one or more shadows, such as the display
 * cutout, notification switch, alarms, content resolver streams, package manager or disk stats. It
 * then asserts what the game does or sends back as UnityPlayer messages.
 */
package com.dortavia.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import testsupport.GameTestBase;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends GameTestBase {

    /**
     * The Robolectric application context, used for system services, the files folder and the
     * package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void notchScreenAnswersFromTheDisplayCutout() {
        MainActivity game = startGame().get();
        // Without a cutout the answer is false followed by four zeros.
        assertEquals("false#0#0#0#0", game.NotchScreen());
        shadowOf(game.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 30), null, new Rect(400, 0, 680, 80), null, null));
        View decor = game.getWindow().getDecorView();
        // The answer is a flag, then left, top, right and bottom of the safe area: with insets 0,
        // 80, 0, 30 on a W by H decor view it is true#0#80#W#(H-30).
        assertEquals("true#0#80#" + decor.getWidth() + "#" + (decor.getHeight() - 30), game.NotchScreen());
    }

    @Test
    public void localNotificationsAreSwitchedScheduledPostedAndCleared() {
        MainActivity game = startGame().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // While notifications are enabled, requesting them starts no activity.
        game.RequestLocalNotification();
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(game.EnableLocalNotification());
        // Once notifications are off, the request opens the settings page of the default_id
        // channel.
        game.RequestLocalNotification();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("default_id", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        long now = System.currentTimeMillis();
        game.SetLocalNotification(30, "体力已满", "快来战斗", true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set about 30 seconds ahead: its trigger time minus the time read before the
        // call must be 30000 ms, give or take one second.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 30000) < 1000);
        // Firing the alarm posts the notification with the given title and text on the default_id
        // channel, which was created with high importance.
        alarms.fireAlarm(alarm);
        idleFor(0);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("体力已满", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来战斗", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("default_id").getImportance());

        game.SetLocalNotification(60, "明日登录", "领取奖励", false);
        // Clearing cancels both the alarm just scheduled and the notification posted earlier.
        game.ClearLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void openUrlInAppShowsThePageWithItsTitleAndCloses() {
        MainActivity game = startGame().get();
        game.OpenUrlInApp("https://game.example/notice", "公告");
        MainWebViewActivity page = Robolectric.buildActivity(MainWebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        int title = page.getResources().getIdentifier("my_title", "id", page.getPackageName());
        assertEquals("公告", ((TextView) page.findViewById(title)).getText().toString());
        WebView web = page.findViewById(page.getResources().getIdentifier("my_webview", "id", page.getPackageName()));
        assertEquals("https://game.example/notice", shadowOf(web).getLastLoadedUrl());
        page.findViewById(page.getResources().getIdentifier("my_close_btn", "id", page.getPackageName())).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Writes an 8 by 8 PNG into the app's files folder under the given name, whatever its
     * extension.
     */
    private File image(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void saveImageToAlbumMovesPngAndJpgIntoTheAlbumAndRejectsOthers() throws Exception {
        MainActivity game = startGame().get();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        for (String name : new String[]{"shot.png", "shot.jpg"}) {
            UnityPlayer.messages.clear();
            File file = image(name);
            ByteArrayOutputStream album = new ByteArrayOutputStream();
            // Each insert gets a new row id from the shadow resolver; registering the same stream
            // for ids 1 to 9 lets the write land in album whichever id comes back.
            for (int row = 1; row <= 9; row++) {
                resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), album);
            }
            game.SaveImageToAlbum(file.getPath(), "星战");
            idleFor(0);
            // Success is reported as SAVE_IMAGE_SUCCESS with payload 1, and the inserted row keeps
            // the file name and places it under Pictures/ plus the album name.
            assertEquals(GAME + "SAVE_IMAGE_SUCCESS#1", UnityPlayer.received().get(0));
            ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
            assertEquals(name, insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
            assertEquals("Pictures/星战", insert.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
            assertTrue(album.size() > 0);
            // The image is moved, so the source file no longer exists afterwards.
            assertFalse(file.exists());
        }
        UnityPlayer.messages.clear();
        // An empty path sends no message at all, neither success nor failure.
        game.SaveImageToAlbum("", "星战");
        idleFor(0);
        assertTrue(UnityPlayer.received().isEmpty());
        // The gif holds PNG bytes too, so its rejection rests on the name; a png that does not
        // exist fails as well, giving two failure messages.
        game.SaveImageToAlbum(image("anim.gif").getPath(), "星战");
        game.SaveImageToAlbum(new File(app.getFilesDir(), "gone.png").getPath(), "星战");
        idleFor(0);
        assertEquals(2, UnityPlayer.received().stream().filter((GAME + "SAVE_IMAGE_FAIL#1")::equals).count());
    }

    @Test
    public void apkReinstallStartsTheInstallerThroughTheFileProvider() throws Exception {
        MainActivity game = startGame().get();
        // Allows installs from this app, so that only the file's presence decides whether the
        // installer starts.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A path to a file that does not exist starts nothing.
        game.ApkReinstallActive(new File(app.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(game).getNextStartedActivity());
        File apk = image("game.apk");
        game.ApkReinstallActive(apk.getPath());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A file in the files folder maps to the provider's files root, which gives this content
        // URI.
        assertEquals("content://com.dranoto.hd6.android.fileprovider/files/game.apk", install.getData().toString());
    }

    @Test
    public void authorizeAsksTheSystemAndDeviceQueriesAnswerFromTheDevice() throws Exception {
        MainActivity game = startGame().get();
        game.Authorize(Manifest.permission.CAMERA, true);
        idleFor(0);
        Fragment asking = game.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
        // A result of -1 is PERMISSION_DENIED; the XXPermissions fragment reports it as
        // permanently denied in a toast.
        asking.onRequestPermissionsResult(XXPermissions.REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is held, the same request reports success.
        game.Authorize(Manifest.permission.CAMERA, true);
        idleFor(0);
        assertEquals("获取权限成功", ShadowToast.getTextOfLatestToast());

        // Until the QQ package is installed, IsInstalled is false and OpenQQ only shows a toast;
        // afterwards OpenQQ starts an activity with the given URI as its data.
        assertFalse(game.IsInstalled("com.tencent.mobileqq"));
        game.OpenQQ("mqqwpa://im/chat?uin=10001");
        assertEquals("抱歉！请先安装QQ!", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertTrue(game.IsInstalled("com.tencent.mobileqq"));
        game.OpenQQ("mqqwpa://im/chat?uin=10001");
        assertEquals("mqqwpa://im/chat?uin=10001", shadowOf(game).getNextStartedActivity().getDataString());

        // CallPhone starts ACTION_CALL with the number URI exactly as given.
        game.CallPhone("tel:10086");
        Intent call = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals("taptap", game.ReadMetaDataFromApplication("THIRD_CHANNEL_NAME"));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
        // Free space is available blocks times block size: 400 times BLOCK_SIZE, not the total
        // count of 1000 or the free count of 500.
        assertEquals(400L * ShadowStatFs.BLOCK_SIZE, MainActivity.GetFreeDiskSpace());
    }

    @Test
    public void backgroundsEventsAndTheDeniedPermissionPrompt() {
        MainActivity game = startGame().get();
        game.SetWhiteBackground();
        assertEquals(Color.WHITE, ((ColorDrawable) shadowOf(game.getWindow()).getBackgroundDrawable()).getColor());
        game.SetTransparentBackground();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) shadowOf(game.getWindow()).getBackgroundDrawable()).getColor());

        UnityPlayer.calls.clear();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Key and touch events and focus changes are passed on to UnityPlayer, which records each
        // call.
        game.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.onWindowFocusChanged(false);
        assertTrue(UnityPlayer.calls.containsAll(java.util.Arrays.asList(
                "injectEvent KeyEvent", "injectEvent MotionEvent", "windowFocusChanged false")));

        // A denied result reaching the game's own onRequestPermissionsResult shows an alert asking
        // to turn the permission on in settings.
        game.onRequestPermissionsResult(9999, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("请在应用设置里面开启权限。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
