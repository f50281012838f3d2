/*
 * Robolectric tests for payment. Each case starts the game, logs in and calls Pay, then checks the
 * order the local SdkServer received, the CabbagePayWebView cashier dialog, and the PAY_SUCCESS or
 * PAY_FAIL message the game gets. pay() does the start and the login, while payAgain() reuses
 * both. So payAgain must follow pay, or startGame plus login, for game to be set.
 */
package com.dortavia.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import jedi.cabbagesdk.module.BaseCabbageSDK;
import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.view.CabbagePayWebView;
import sdkserver.SdkServer;
import testsupport.GameTestBase;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestBase {

    /**
     * Set by pay(), or directly in the last test, and reused by payAgain and view lookups.
     */
    private MainActivity game;
    private String userId;

    private CabbagePayWebView pay(String amount) {
        game = startGame().get();
        userId = login(game).optString("user_id");
        return payAgain(amount);
    }

    private CabbagePayWebView payAgain(String amount) {
        // The order count before the call, so that only an order created by this Pay satisfies the
        // wait.
        final int before = server.orders().size();
        game.Pay("open1", "月卡", "goods1", amount, "game-order-1", "s1", "一区", "role1", "剑客", 12);
        // Both conditions are needed, since an earlier cashier or an earlier order alone would
        // meet just one of them.
        await("the cashier", () -> server.orders().size() > before && latestDialog() instanceof CabbagePayWebView
                && latestDialog().isShowing());
        return (CabbagePayWebView) latestDialog();
    }

    private SdkServer.Order lastOrder() {
        List<SdkServer.Order> orders = server.orders();
        // The newest order is the last in the server's list.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void payAfterLoginOpensTheCashierOnTheNewOrderAndItsResultReachesTheGame() throws Exception {
        CabbagePayWebView cashier = pay("30");
        SdkServer.Order order = lastOrder();
        // The order carries the logged-in user id, the amount string as passed, and the game's own
        // order number as game_trade_no.
        assertEquals(userId, order.userId);
        assertEquals("30", order.fields.get("amount"));
        assertEquals("game-order-1", order.fields.get("game_trade_no"));
        WebView webView = (WebView) view(game, cashier, "huchi_web_view");
        // The cashier loads the local server's pay page for this order's trade_no.
        assertEquals("http://127.0.0.1:18231/pay?trade_no=" + order.tradeNo, shadowOf(webView).getLastLoadedUrl());

        // A result code of 0 becomes PAY_SUCCESS with code "0" and the given message, and the
        // cashier closes.
        cashier.onPayResult(0, "支付成功");
        JSONObject success = awaitMessage("PAY_SUCCESS");
        assertEquals("0", success.getString("code"));
        assertEquals("支付成功", success.getString("msg"));
        assertFalse(cashier.isShowing());
    }

    @Test
    public void backOnTheCashierChecksTheOrderOnTheServer() throws Exception {
        CabbagePayWebView cashier = pay("6");
        // Back on an unpaid order is answered with PAY_FAIL code "-1".
        cashier.onBackPressed();
        assertEquals("-1", awaitMessage("PAY_FAIL").getString("code"));
        await("the cashier to close", () -> !cashier.isShowing());

        CabbagePayWebView second = payAgain("6");
        // Once the server marks the order paid, the same back press is answered with PAY_SUCCESS.
        server.markPaid(lastOrder().tradeNo);
        second.onBackPressed();
        assertEquals("支付成功", awaitMessage("PAY_SUCCESS").getString("msg"));
        await("the cashier to close", () -> !second.isShowing());
    }

    @Test
    public void aFailedOrderCheckStillAnswersTheGame() throws Exception {
        CabbagePayWebView cashier = pay("6");
        // After logout the order check fails, and the game still gets PAY_FAIL "支付失败".
        game.Logout();
        awaitMessage("LOGOUT_SUCCESS");
        cashier.onBackPressed();
        assertEquals("支付失败", awaitMessage("PAY_FAIL").getString("msg"));
        await("the cashier to close", () -> !cashier.isShowing());

        login(game);
        CabbagePayWebView second = payAgain("6");
        // With the server stopped, the failed request gives the same PAY_FAIL answer.
        server.stop();
        second.onBackPressed();
        assertEquals("支付失败", awaitMessage("PAY_FAIL").getString("msg"));
        await("the cashier to close", () -> !second.isShowing());
    }

    @Test
    public void onAndroid444TheCashierHandsWalletLinksToTheirAppAndLoadsPagesItself() throws Exception {
        // Sets the reported Android release before the cashier is built.
        ShadowBuild.setVersionRelease("4.4.4");
        CabbagePayWebView cashier = pay("6");
        WebView webView = (WebView) view(game, cashier, "huchi_web_view");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(game).getNextStartedActivity().getDataString());
        // An http link is also claimed, and the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18231/pay?trade_no=1"));
        assertEquals("http://127.0.0.1:18231/pay?trade_no=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void everyStoredPurchaseIsReportedAgain() throws Exception {
        pay("6");
        String first = lastOrder().tradeNo;
        payAgain("6");
        String second = lastOrder().tradeNo;
        // Reaches the private cabbageSDKHuawei field and its private purchaseHistory(String, int)
        // through reflection.
        Field field = BaseCabbageSDK.class.getDeclaredField("cabbageSDKHuawei");
        field.setAccessible(true);
        Object resender = field.get(CabbageSDK.getsInst());
        Method purchaseHistory = resender.getClass().getDeclaredMethod("purchaseHistory", String.class, int.class);
        purchaseHistory.setAccessible(true);
        // A JSON array of two purchases; each one must produce a client callback on the server, in
        // order.
        purchaseHistory.invoke(resender, "[" + purchase(first) + "," + purchase(second) + "]", 0);
        await("both purchases", () -> server.clientCallbacks().size() == 2);
        assertEquals(second, server.clientCallbacks().get(1).get("jh_trade_no"));
    }

    private static String purchase(String tradeNo) throws Exception {
        // Each purchase carries its trade number plus data and signature strings derived from it.
        return new JSONObject().put("jh_trade_no", tradeNo).put("purchase_data", "data-" + tradeNo)
                .put("signature", "sign-" + tradeNo).put("v", "1").toString();
    }

    @Test
    public void aMistakenAmountOrNoLoginFailsWithoutACashier() throws Exception {
        game = startGame().get();
        // Pay before login fails at once with "请先登录".
        game.Pay("open1", "月卡", "goods1", "30", "game-order-1", "s1", "一区", "role1", "剑客", 12);
        assertEquals("请先登录", awaitMessage("PAY_FAIL").getString("msg"));

        login(game);
        // A non-numeric amount fails with "金额错误", and no cashier is opened.
        game.Pay("open1", "月卡", "goods1", "abc", "game-order-2", "s1", "一区", "role1", "剑客", 12);
        assertEquals("金额错误", awaitMessage("PAY_FAIL").getString("msg"));
        assertFalse(latestDialog() instanceof CabbagePayWebView);
    }

    @Test
    public void clientPayThroughAlipayAnswersUnpaid() throws Exception {
        CabbagePayWebView cashier = pay("30");
        // clientPay hands the order string to PayTask and answers PAY_FAIL with code "-3".
        cashier.clientPay("alipay_order=" + lastOrder().tradeNo, "http://127.0.0.1:18231/pay");
        JSONObject fail = awaitMessage("PAY_FAIL");
        assertEquals("-3", fail.getString("code"));
        // PayTask.orders records the order strings it was given.
        assertTrue(PayTask.orders.contains("alipay_order=" + lastOrder().tradeNo));
        assertFalse(cashier.isShowing());
    }
}
