/*
 * Checks that the game's role, login, purchase and lifecycle reports reach both SdkServer and the
 * recorded ad modules, and that the service center passes its values on only when the level is
 * numeric. Each test starts the game through the base class and clears the recorded ad-module
 * events. It then calls the MainActivity entry points the game would call, and waits with await
 * until worker threads have answered before asserting.
 */
package com.dortavia.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.taptap.sdk.compliance.TapTapCompliance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import cabbage.ad.module.CabbageADModule;
import jedi.cabbagesdk.module.view.CabbagePayWebView;
import testsupport.GameTestBase;
import toufang.sdk.module.TouFangModule;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends GameTestBase {

    /**
     * Counts recorded TouFangModule events whose text starts with prefix, so a longer prefix such
     * as "onRegistEvent {user_id=42}" also pins the payload.
     */
    private static long count(String prefix) {
        return TouFangModule.received().stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Test
    public void roleReportsReachTheServerAndTheAdModule() {
        MainActivity game = startGame().get();
        TouFangModule.events.clear();
        game.SubmitRoleCreate("open1", 10001, "r1", "剑客", 1, "s1", "一区", 0, 0, "1700000000");
        game.SubmitRoleLogin("open1", 10001, "r1", "剑客", 1, "s1", "一区", 0, 0, "1700000000", "1700000100");
        game.SubmitRoleLevel("open1", 10001, "r1", "剑客", 2, "s1", "一区", 0, 0, "1700000000", 1, 2, "1700000200");
        game.SubmitRoleYuanbao("open1", 10001, "r1", "剑客", 2, "s1", "一区", 0, 60, "1700000000", 0, 60, 1, "1700000300", "充值");
        game.SubmitRoleLogout("open1", 10001, "r1", "剑客", 2, "s1", "一区", 0, 60, "1700000000", "1700000400");
        await("five role reports", () -> server.roles().size() == 5);
        List<Map<String, String>> roles = server.roles();
        // event_type values are compared as strings, which orders "1" to "5" correctly only
        // because each is one digit; after sorting, index i holds the report of type i + 1, from
        // create through logout.
        roles.sort((a, b) -> a.get("event_type").compareTo(b.get("event_type")));
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(i + 1), roles.get(i).get("event_type"));
            assertEquals("r1", roles.get(i).get("role_id"));
            assertEquals("剑客", roles.get(i).get("role_name"));
        }
        assertEquals("1700000100", roles.get(1).get("login_time"));
        assertEquals("2", roles.get(2).get("level_new"));
        assertEquals("充值", roles.get(3).get("yuanbao_msg"));
        assertEquals("1700000400", roles.get(4).get("logout_time"));
        assertEquals(5, count("onSubmitData"));

        // With an empty role id the ad module still gets a sixth onSubmitData, but the server's
        // count must stay at five.
        game.SubmitRoleCreate("open1", 10001, "", "剑客", 1, "s1", "一区", 0, 0, "1700000000");
        await("the report to reach the ad module", () -> count("onSubmitData") == 6);
        // Gives any late server request time to land, so a count of five shows the report was not
        // sent rather than not yet arrived.
        idleFor(300);
        assertEquals(5, server.roles().size());
    }

    @Test
    public void loginIsReportedToTheAdModulesWithPaidOrders() throws Exception {
        MainActivity game = startGame().get();
        TouFangModule.events.clear();
        String userId = login(game).getString("user_id");
        await("the login reports", () -> count("onLoginEvent") == 1);
        assertEquals(1, count("onRegistEvent {user_id=" + userId + "}"));
        assertTrue(CabbageADModule.received().contains("setUserId " + userId));

        game.Pay("open1", "月卡", "goods1", "30", "game-order-1", "s1", "一区", "role1", "剑客", 12);
        // Waits until the cashier web view is showing and the server has recorded the order, since
        // markPaid needs its trade number.
        await("the cashier", () -> latestDialog() instanceof CabbagePayWebView && !server.orders().isEmpty());
        Thread.sleep(300);
        server.markPaid(server.orders().get(0).tradeNo);
        TouFangModule.events.clear();

        // Startup code 9002 makes this login end in LOGIN_FAIL; 500 lets the next one succeed with
        // the same user id.
        TapTapCompliance.setStartupCode(9002);
        game.Login();
        awaitMessage("LOGIN_FAIL");
        TapTapCompliance.setStartupCode(500);
        assertEquals(userId, login(game).getString("user_id"));
        // The repeat login of an existing user reports a login and the paid order's purchase,
        // carrying its trade number, but no registration; the failed login added no login event.
        await("the purchase report", () -> count("onPurchaseEvent") == 1);
        assertEquals(0, count("onRegistEvent"));
        assertEquals(1, count("onLoginEvent"));
        assertTrue(TouFangModule.received().toString().contains("jh_trade_no=" + server.orders().get(0).tradeNo));
    }

    @Test
    public void activityLifecycleReachesTheAdModules() {
        CabbageADModule.events.clear();
        TouFangModule.events.clear();
        ActivityController<MainActivity> controller = startGame();
        assertTrue(CabbageADModule.received().contains("onHasPermission"));
        // onHasPermission is recorded while startGame runs; pausing, stopping and destroying
        // afterwards must each reach TouFangModule exactly once.
        controller.pause().stop().destroy();
        assertEquals(1, count("onCreat"));
        assertEquals(1, count("onResume"));
        assertEquals(1, count("onPause"));
        assertEquals(1, count("onDestory"));
    }

    @Test
    public void serviceCenterHandsItsValuesToTheChannelOnlyWithANumericLevel() {
        MainActivity game = startGame().get();
        ShadowLog.clear();
        // Level "x" is not numeric, so no customerServices line may be logged under tag xcc; with
        // "12" the debug line holds only the first three values, the role id and the level.
        game.OpenServiceCenter("p9", "key9", "open9", "s1", "一区", "r1", "剑客", "x", "photo", "100");
        // idleFor(0) runs the tasks already posted to the main looper without moving the clock.
        idleFor(0);
        assertFalse(ShadowLog.getLogsForTag("xcc").stream().anyMatch(l -> l.msg.startsWith("customerServices")));
        game.OpenServiceCenter("p9", "key9", "open9", "s1", "一区", "r1", "剑客", "12", "photo", "100");
        idleFor(0);
        assertTrue(ShadowLog.getLogsForTag("xcc").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("customerServices p9 key9 open9 r1 12")));
    }
}
