/*
 * Robolectric tests that drive MainActivity through its game-facing calls and check what reaches
 * UnityPlayer, whose received messages and calls lists the tests read and clear. Helpers from
 * GameTestBase start the game, log in, and wait for a named message. TapTapLogin and
 * TapTapCompliance are steered before a call to force a cancel or a given startup code. The cases
 * cover init and first authorization, the permission request, login and logout, the exit dialog,
 * and lifecycle forwarding.
 */
package com.dortavia.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import channel.sdk.CabbageClientSDK;
import com.belvino.cabbagesdk.base.CabbageExit;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.TapTapLogin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testsupport.GameTestBase;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest extends GameTestBase {

    @Test
    public void startSendsInitAndFirstAuthorizationAndFillsTheSdkParams() {
        MainActivity game = startGame().get();
        // Messages are matched as the GAME prefix, then the event name, then "#".
        assertTrue(UnityPlayer.received().contains(GAME + "INIT_SUCCESS#"));
        assertTrue(UnityPlayer.received().contains(GAME + "FIRST_AUTHORIZATION_SUCCESS#"));
        assertEquals("1016", game.GetSdkParam("gameID"));
        assertEquals("taptap", game.GetSdkParam("thirdChannelFlag"));
        assertEquals("com.dranoto.hd6.android", game.GetSdkParam("packageName"));
        // The SDK params are read back as strings, the version code included.
        assertEquals("391", game.GetSdkParam("version_code"));
        assertEquals("1", game.GetSdkParam("IsFirstAuthorizationSuccess"));
        // Only non-emptiness is checked, since these values come from the device.
        assertFalse(game.GetSdkParam("android_id").isEmpty());
        assertFalse(game.GetSdkParam("net_work").isEmpty());
        assertFalse(game.GetSdkParam("device_os").isEmpty());
        assertFalse(game.GetSdkParam("device_num").isEmpty());
    }

    @Test
    public void missingPermissionsAreAskedWithTheSdksOwnCodeAndAnsweredBeforeFirstAuthorization() {
        // Built directly rather than through startGame, so no permission answer is given yet.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // The request must use a code other than 9999.
        assertNotEquals(9999, request.requestCode);
        // INIT_SUCCESS arrives without a permission answer, but first authorization waits for one.
        await("INIT_SUCCESS", () -> lastMessage("INIT_SUCCESS") != null);
        assertNull(lastMessage("FIRST_AUTHORIZATION_SUCCESS"));
        assertEquals("0", game.GetSdkParam("IsFirstAuthorizationSuccess"));

        // One denial (-1) still leads to first authorization; it depends on getting an answer, not
        // on a grant.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0, 0});
        awaitMessage("FIRST_AUTHORIZATION_SUCCESS");
        assertEquals("1", game.GetSdkParam("IsFirstAuthorizationSuccess"));
    }

    @Test
    public void loginGivesTheServersUserAndFailuresReachTheGame() throws Exception {
        MainActivity game = startGame().get();
        JSONObject first = login(game);
        // The login reply's openid and access_token come from the current TapTap account's unionId
        // and its token's kid.
        assertEquals(TapTapLogin.getCurrentTapAccount().getUnionId(), first.getString("openid"));
        assertEquals(TapTapLogin.getCurrentTapAccount().getAccessToken().getKid(), first.getString("access_token"));

        game.Logout();
        awaitMessage("LOGOUT_SUCCESS");
        JSONObject second = login(game);
        // After a logout, the next login yields a different user and openid.
        assertNotEquals(first.getString("user_id"), second.getString("user_id"));
        assertNotEquals(first.getString("openid"), second.getString("openid"));

        game.Logout();
        // Startup code 1100 turns the login into LOGIN_FAIL with the "年龄限制" tip.
        TapTapCompliance.setStartupCode(1100);
        game.Login();
        assertEquals("年龄限制", awaitMessage("LOGIN_FAIL").getString("error_tips"));

        game.Logout();
        // Cleared so that awaitMessage sees the cancel's LOGIN_FAIL and not the earlier one.
        UnityPlayer.messages.clear();
        TapTapLogin.setNextOutcome("cancel");
        game.Login();
        JSONObject cancelled = awaitMessage("LOGIN_FAIL");
        assertEquals("-1", cancelled.getString("result"));
        assertEquals("登录取消", cancelled.getString("error_tips"));

        TapTapLogin.setNextOutcome("success");
        // Code 500 is set here and the login still succeeds; the reply carries no error keys left
        // from the failures before it.
        TapTapCompliance.setStartupCode(500);
        JSONObject afterFailures = login(game);
        assertFalse(afterFailures.has("result"));
        assertFalse(afterFailures.has("error_tips"));
    }

    @Test
    public void logoutForgetsTheUserAndTheNextLoginSucceeds() {
        MainActivity game = startGame().get();
        login(game);
        game.Logout();
        awaitMessage("LOGOUT_SUCCESS");
        // Logout also clears the TapTap account, yet the next login still succeeds.
        assertEquals(null, TapTapLogin.getCurrentTapAccount());
        login(game);
    }

    @Test
    public void askExitShowsTheQuitDialogAndConfirmSendsExitSuccess() throws Exception {
        MainActivity game = startGame().get();
        game.AskExitApp();
        // Lets posted work run before the dialog is checked.
        idleFor(0);
        assertLatestDialog(CabbageExit.class);
        Dialog exit = latestDialog();
        // Cancel closes the dialog and sends no EXIT_SUCCESS.
        view(game, exit, "cbg_sdk_cancel").performClick();
        assertFalse(exit.isShowing());
        assertNull(lastMessage("EXIT_SUCCESS"));

        game.AskExitApp();
        idleFor(0);
        view(game, latestDialog(), "cbg_sdk_confirm").performClick();
        // Confirm reports exit_existed "0" and leaves the activity running.
        assertEquals("0", awaitMessage("EXIT_SUCCESS").getString("exit_existed"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void lifecycleReachesTheUnityPlayer() {
        ActivityController<MainActivity> controller = startGame();
        // Cleared so that index 0 is the first lifecycle call made after startup.
        UnityPlayer.calls.clear();
        controller.pause();
        assertEquals("pause", UnityPlayer.calls.get(0));
        controller.stop().restart().start().resume();
        // resume at index 1 shows that stop, restart and start added no calls.
        assertEquals("resume", UnityPlayer.calls.get(1));
        controller.pause().stop().destroy();
        assertEquals("quit", UnityPlayer.calls.get(UnityPlayer.calls.size() - 1));
        // the SDK let go of the channel on destroy: its events no longer reach the game
        CabbageClientSDK.getInstance().onCabbageCallBack("LOGOUT_SUCCESS", null);
        // Lets the callback's posted work run before asserting that nothing arrived.
        idleFor(0);
        assertNull(lastMessage("LOGOUT_SUCCESS"));
    }
}
