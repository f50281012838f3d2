/*
 * Drives the app's start-up under Robolectric and prints each screen as it appears. It launches
 * the splash activity and waits until either a dialog shows or the splash starts the next
 * activity, agreeing to the dialog if one showed. It then builds the started activity from that
 * intent, feeds back any permission request as granted, and waits for the first-authorization
 * message. Only after that does it call Login and wait for the login message; each step takes its
 * input from the one before, so the order matters.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.dortavia.xingzhan.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jedi.cabbagesdk.module.view.IntentToAvtivity;

/**
 * The app's start (README): the host creates the application from the manifest and launches the
 * launcher; this prints each screen that shows, while the UnityPlayer stand-in prints what the
 * game receives. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends GameTestBase {

    private static void screen(String what) {
        System.out.println("[screen] " + what);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        screen("application " + app.getClass().getName() + " (game " + CabbageSDKAPP.gameID + ", channel "
                + CabbageSDKAPP.thirdChannelFlag + ")");
        IntentToAvtivity splash = launch();
        screen("launcher " + splash.getClass().getSimpleName() + ": splash images, then the clip");
        playSplash(splash);
        // The wait ends on either outcome because the dialog may not show. Peeking here leaves the
        // started intent queued for the read below.
        await("the privacy step", () -> latestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
        Dialog privacy = latestDialog();
        if (privacy != null) {
            screen("dialog " + privacy.getClass().getSimpleName() + " — tapping 同意并继续");
            view(splash, privacy, "cbg_btn_agree").performClick();
        }
        // This removes the intent from the shadow's queue. If the splash has started nothing by
        // now, next is null and the following line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        screen("started " + next.getComponent().getClassName() + (splash.isFinishing() ? "; the splash finished" : ""));
        // The game activity is built from the splash's own intent, so any extras the splash put on
        // it reach the game.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Null here means the activity asked for no permission during setup, so the grant step is
        // skipped.
        if (shadowOf(game).getLastRequestedPermission() != null) {
            screen("the system asks for " + String.join(", ", shadowOf(game).getLastRequestedPermission().requestedPermissions)
                    + " — granted");
            // Each 0 is PackageManager.PERMISSION_GRANTED. The three entries cover a request of at
            // most three permissions.
            game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
                    shadowOf(game).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0});
        }
        awaitMessage("FIRST_AUTHORIZATION_SUCCESS");
        screen("game " + game.getClass().getSimpleName() + " running; the game calls Login()");
        game.Login();
        awaitMessage("LOGIN_SUCCESS");
    }
}
