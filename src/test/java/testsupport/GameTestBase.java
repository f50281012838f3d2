package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.dortavia.xingzhan.MainActivity;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.TapTapLogin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import channel.sdk.CabbageClientSDK;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.view.IntentToAvtivity;
import sdkserver.SdkServer;

/**
 * Starts the SDK server stand-in at the manifest's CABBAGE_SERVER_URL and runs the app's screens
 * the way the system and the game would.
 */
public abstract class GameTestBase {

    protected static final String GAME = "CabbageSdkMgr/_CabbageSDKCallback/";

    protected SdkServer server;

    @Before
    public void startServerAndResetState() throws Exception {
        server = SdkServer.start(URI.create(CabbageConf.getServerUrl()).getPort());
        if (TapTapLogin.getCurrentTapAccount() != null) {
            CabbageClientSDK.getInstance().doLogout();
        }
        TapTapLogin.setNextOutcome("success");
        TapTapCompliance.setStartupCode(500);
        CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.is_update = 0;
        CabbageSDKAPP.userID = "";
        idleFor(0);
        UnityPlayer.messages.clear();
        // the FileProvider keeps its roots for the process; each test here has a new data folder
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SdkServer.start(0).stop();
    }

    /** Runs the main looper and waits until the condition holds (worker threads answer meanwhile). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the game got " + UnityPlayer.received());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The JSON of the last message of this event that the game got; null when none came. */
    public static JSONObject lastMessage(String event) {
        List<String> messages = UnityPlayer.received();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).startsWith(GAME + event + "#")) {
                String json = messages.get(i).substring((GAME + event + "#").length());
                try {
                    return json.isEmpty() ? new JSONObject() : new JSONObject(json);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    public static JSONObject awaitMessage(final String event) {
        await(event, () -> lastMessage(event) != null);
        return lastMessage(event);
    }

    public static View view(Activity activity, Dialog dialog, String name) {
        return dialog.findViewById(CabbageResFinder.getId(activity, "id", name));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Launches the manifest's launcher activity as the system does. */
    public static IntentToAvtivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(IntentToAvtivity.class, launch).setup().get();
    }

    /** Lets the splash show its images and play its clip to the end. */
    public static void playSplash(IntentToAvtivity splash) {
        idleFor(6000);
        VideoView video = splash.findViewById(CabbageResFinder.getId(splash, "id", "cbg_sdk_video"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /** Grants what the game asks for at start and starts the game's activity. */
    public static ActivityController<MainActivity> startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMessage("FIRST_AUTHORIZATION_SUCCESS");
        return controller;
    }

    /** Logs in through the game and returns the LOGIN_SUCCESS the game got. */
    public static JSONObject login(MainActivity game) {
        UnityPlayer.messages.clear();
        game.Login();
        JSONObject success = awaitMessage("LOGIN_SUCCESS");
        assertTrue(success.has("user_id"));
        return success;
    }

    public static void assertLatestDialog(Class<?> type) {
        Dialog dialog = latestDialog();
        assertEquals(type, dialog == null ? null : dialog.getClass());
        assertTrue(dialog.isShowing());
    }
}
