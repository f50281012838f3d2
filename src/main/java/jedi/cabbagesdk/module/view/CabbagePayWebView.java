/*
 * Shows a payment page in a full-screen dialog WebView and reports the outcome to CabbageSDK
 * through doCpPayCallback. The caller sets the page URL and trade number with setPayUrl before
 * showing the dialog. onStart then configures the WebView and loads that URL, or reloads payUrl
 * when returning from an external payment redirect. Page script calls back through the interface
 * named "Huchi": onPayResult reports a result directly, clientPay runs the Alipay SDK on a worker
 * thread and returns through mHandler, and onBack or the back key resolve the order with a server
 * query in checkOrderState. The flags isPayRedirected, isCancel, isJumpAliPay and payMethod are
 * shared by the URL-routing clients and these callbacks, and track which external payment step is
 * under way.
 */
package jedi.cabbagesdk.module.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.util.CabbageAppExisted;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.util.CabbageUtil;
import jedi.cabbagesdk.module.util.RefInvoke;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context passed in must be an Activity, because checkOrderState casts it to one and clientPay
 * hands it to the SDK's Activity constructor.
 */
public class CabbagePayWebView extends Dialog {
    private WebView webView;
    private String payUrl;
    /**
     * Set once the WeChat payment page has been loaded, so that the same URL prefix is not loaded
     * twice. The next onStart then reloads payUrl and clears it.
     */
    private boolean isPayRedirected = false;
    private int count = 0;
    private boolean is444Or443;//判断手机的sdk版本是否是4.4 3或4.4.4
    /**
     * Static, so it is shared by every instance, while payUrl belongs to one dialog. setPayUrl
     * writes both with the same value, and showWebView loads this one.
     */
    private static String jumpurl;
    /**
     * checkOrderState calls equals on this field, so setPayUrl must have set it before an order
     * query answers.
     */
    private String currentTradeNo;
    private Context mContext;
    /**
     * Set to "wx" when a WeChat payment URL is routed, and reset on every onStart. It selects the
     * not-installed handling and the focus-triggered order check.
     */
    private String payMethod = "";
    private boolean isPayState = false;
    /**
     * Sent as the Referer header on the WeChat payment request by commonClient, and used as the
     * base URL of the script-redirect page by for443Or444Client.
     */
    private String realm = "https://pay-server.example";
    /**
     * True after an external app was launched from a non-http URL. While it is set, the next
     * non-http URL reloads payUrl instead of launching again. It is cleared whenever a final
     * result is reported.
     */
    private boolean isCancel = false;
    /**
     * Set when the Alipay app scheme is routed. The next mobile cashier page load is then swapped
     * for payUrl, and the flag is cleared.
     */
    private boolean isJumpAliPay = false;
    /**
     * Written by clientPay and kept static so the worker thread and the handler can read them
     * after the call returns.
     */
    private static String orderInfo = "";
    /**
     * On success the SDK result is appended to this URL as the alipay query parameter.
     */
    private static String client_url = "";

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set by the trade_no scan in checkOrderState, and reset on the UI thread after each report.
     */
    private boolean isOrderSuccess = false;  //订单是否支付成功
    /**
     * Stays false unless the host manifest sets CABBAGE_DEBUG_UI_SHOW, which turns debugLog into a
     * no-op.
     */
    private boolean isShowLog;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is null when clientPay's reflective call failed. HuChiPayResult then
                    // leaves every field null, the status check fails, and the failure branch
                    // runs.
                    @SuppressWarnings("unchecked") HuChiPayResult payResult = new HuChiPayResult(
                            (Map<String, String>) msg.obj);
                    //resultStatus = 9000 表示支付成功
                    String result = payResult.getResult();
                    debugLog("web view--ali_resultInfo =" + result);
                    String resultStatus = payResult.getResultStatus();
                    debugLog("web view--resultStatus =" + resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        isPayState = true;
                        // 通知h5页面，sdk支付结果
                        debugLog("web view--zfb_9000=" + client_url + "?alipay=" + result);
                        // The raw SDK result is URL-encoded and handed back to the page. This
                        // branch makes no doCpPayCallback and leaves the dialog open.
                        webView.loadUrl(client_url + "?alipay=" + Uri.encode(result));
                    } else {
                        debugLog("web view--支付失败");
                        isCancel = false;
                        // Reports code -3 to the game side and closes the dialog.
                        CabbageSDK.getsInst().doCpPayCallback(-3, "支付失败");
                        dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 调试日志
     * @param str
     */
    private void debugLog(String str){
        if (isShowLog) {
            Log.d("xcc", str);
        }
    }


    public CabbagePayWebView(Context context) {
        // The dialog style id is resolved at runtime by resource type and name.
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches cannot close the dialog, and back presses go through the overridden
        // onBackPressed.
        this.setCancelable(false);
        try {
            // Debug logging is turned on only when the host app's manifest meta-data sets
            // CABBAGE_DEBUG_UI_SHOW to true. Otherwise the default false is kept.
            isShowLog = mContext.getApplicationContext().getPackageManager()
                    .getApplicationInfo(mContext.getApplicationContext().getPackageName()
                            , PackageManager.GET_META_DATA).metaData.getBoolean("CABBAGE_DEBUG_UI_SHOW",false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xcc", "thirdChannelID or isShowPrivacy or thirdChannelFlag or gameID is null");
        }

        this.setContentView(CabbageResFinder.getId(mContext, "layout", "cabbage_activity_pay_webview"));
        // Stretches the dialog window to fill the screen in both directions.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        webView = this.findViewById(CabbageResFinder.getId(mContext, "id", "huchi_web_view"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looks the WebView up again if onCreate left the field null.
        if (this.webView == null) {
            this.webView = this.findViewById(CabbageResFinder.getId(mContext, "id", "huchi_web_view"));
        }
        // Cleared on each start so that a WeChat mark from an earlier attempt does not trigger the
        // focus check.
        payMethod = "";
        debugLog("web view--onStart-p =" + isPayRedirected);
        // When coming back from the WeChat redirect, only payUrl is reloaded, because the settings
        // and clients are already installed. Clearing the flag makes the next start run the full
        // setup.
        if (isPayRedirected) {
            webView.loadUrl(payUrl);
            isPayRedirected = false;
        } else {
            this.showWebView();
            debugLog("web view--onResume =");
            debugLog("web view--p=" + isPayRedirected);
        }
    }

    public void setPayUrl(String url, String tradeNo) {
        // Both URL fields get the same value. currentTradeNo is what checkOrderState later matches
        // against server orders.
        this.jumpurl = url;
        this.payUrl = url;
        currentTradeNo = tradeNo;
        debugLog("web view--setPayUrl =" + this.jumpurl + ";currentTradeNo =" + currentTradeNo);
    }

    @Override
    public void show() {
        // Ignores repeated show calls while the dialog is already visible.
        if (this.isShowing()) {
            return;
        }
        super.show();
    }

    @SuppressLint("JavascriptInterface")
    private void showWebView() {
        // Without a network only a toast appears, and the dialog stays open with nothing loaded.
        if (!CabbageUtil.isNetworkConnected(mContext)) {
            CabbageUtil.showToast(mContext, "请检查网络是否连接");
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);// 设置横向滚动条是否显示
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);// 设置纵向滚动条是否显示
        // Exposes this dialog's @JavascriptInterface methods to page script under the name Huchi.
        webView.addJavascriptInterface(this, "Huchi");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                debugLog("web view--consoleMessage =" + consoleMessage.message());
                debugLog("web view--consoleMessage =" + consoleMessage.lineNumber());
                debugLog("web view--consoleMessage =" + consoleMessage.sourceId());

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                debugLog("web view--message =" + message + ";lineNumber =" + lineNumber + ";sourceID =" + sourceID);
                super.onConsoleMessage(message, lineNumber, sourceID);

            }
        });
        // Android 4.4.3 and 4.4.4 get a client that enters the WeChat page through a
        // script-redirect page instead of an extra header.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            webView.setWebViewClient(new for443Or444Client());
        } else {
            webView.setWebViewClient(new commonClient());
        }

        debugLog("web view--jumpurl=" + jumpurl);
        webView.loadUrl(jumpurl);
    }


    @JavascriptInterface
    public void onPayResult(final int code, final String msg) {
        debugLog("web view--onPayResult----isPayState =:" + isPayState + "---code =" + code + "---msg =" + msg);
        if (code == 0) {
            isPayState = true;
        }
        debugLog("web view--onPayResult =" + code + msg);
        isCancel = false;
        CabbageSDK.getsInst().doCpPayCallback(code, msg);
        dismiss();
    }

    @JavascriptInterface
    public void onBack(final int count, String json) {
        debugLog("web view--onBack");
        checkOrderState();
    }

    @JavascriptInterface
    public boolean isExistedWx() {
        return CabbageAppExisted.isWeixinAvilible(mContext);
    }


    /**
     * 调用支付宝，客户端支付
     *
     * @param url      回调地址
     * @param orderStr 后台返回，客户端发起支付宝支付必须的参数
     *                 </br>
     *                 这里收到此参数后，调用支付宝客户端支付
     */
    @JavascriptInterface
    public void clientPay(String orderStr, String url) {
        orderInfo = orderStr;
        client_url = url;
        debugLog("web view--orderInfo =" + orderInfo);
        debugLog("web view--client_url =" + client_url);

        // payV2 runs on a new thread, and its result map reaches mHandler as an SDK_PAY_FLAG
        // message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK is reached by reflection, so it is looked up only at run time. If
                    // the class or method is absent, the catch sends an empty SDK_PAY_FLAG
                    // message, which the handler treats as failure.
                    Object aliPayTask = RefInvoke.createObject( "com.alipay.sdk.app.PayTask",
                            new Class[]{Activity.class}, new Object[]{mContext});

                    Map result = (Map) RefInvoke.invokeInstanceMethod(aliPayTask, "payV2",
                            new Class[]{String.class, boolean.class}, new Object[]{orderInfo, true});
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("xcc","clientPay not found");
                    mHandler.sendEmptyMessage(SDK_PAY_FLAG);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @JavascriptInterface
    public String page() {
        return "pay";
    }

    @Override
    public void onBackPressed() {
        debugLog("web view--onBackPressed");
        checkOrderState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs when focus returns after a WeChat app launch, once isPayRedirected and isCancel are
        // both set. The order state is then settled by the server instead of waiting for the page.
        if (hasFocus && payMethod == "wx" && isPayRedirected && isCancel) {
            debugLog("web view--onWindowFocusChanged check WX pay state");
            checkOrderState();
        }
        debugLog("web view--onWindowFocusChanged " + hasFocus);
    }


    /**
     * Every path returns true, so this client loads each URL itself. http and https URLs go back
     * through view.loadUrl, and other schemes are sent to Android intents.
     */
    class commonClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            debugLog("web view--commonClient_shouldOverrideUrlLoading =" + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // The WeChat payment page is loaded once, with the Referer header. Later URLs with
                // the same prefix are swallowed until onStart clears isPayRedirected.
                if (url.startsWith("https://wx.tenpay.com/")) {
                    payMethod = "wx";
                    if (!isPayRedirected) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", realm);
                        view.loadUrl(url, extraHeaders);
                        isPayRedirected = true;
                    }
                } else if (url.startsWith("https://mclient.alipay.com/cashier/mobilepay.htm") && isJumpAliPay) {
                    view.loadUrl(payUrl);
                    isJumpAliPay = false;
                } else {
                    view.loadUrl(url);
                }
            } else {
                debugLog("web view--isCancel=" + isCancel);
                // The Alipay scheme is launched only if some activity resolves it. Otherwise a
                // toast asks the user to install Alipay, and the dialog stays open.
                if (url.startsWith("alipays://platformapi/startApp")) {
                    isJumpAliPay = true;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, 0);
                    if (resolveInfoList.size() == 0) {
                        CabbageUtil.showToast(mContext, "请您安装支付宝后再进行支付");
                    } else {
                        mContext.startActivity(intent);
                    }
                } else if (isCancel) {
                    debugLog("web view--isCancel payUrl=" + payUrl);
                    view.loadUrl(payUrl);
                } else {
                    // Any other scheme, such as the WeChat app link, is opened by intent. If no
                    // app handles it, startActivity throws ActivityNotFoundException, and the
                    // catch reports -1 and closes only when payMethod is "wx".
                    try {
                        debugLog("web view--url =" + url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mContext.startActivity(intent);
                        isCancel = true;
                    } catch (Exception e) {
                        debugLog("web view--wx error=" + e.getLocalizedMessage());
                        debugLog("web view--wx error=" + e.getMessage());
                        if ("wx".equals(payMethod)) {
                            isCancel = false;
                            CabbageSDK.getsInst().doCpPayCallback(-1, "用户未安装微信");
                            CabbageUtil.showToast(mContext, "请您安装微信后使用微信支付");
                            dismiss();
                        }
                        return true;
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            debugLog("web view--onPageFinished: ");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error reported here closes the dialog without calling doCpPayCallback.
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }


    /**
     * Routes like commonClient, but has no Alipay-scheme or cashier handling. For WeChat URLs it
     * returns false, so the WebView also follows that navigation itself.
     */
    class for443Or444Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            debugLog("web view--for443Or444Client_shouldOverrideUrlLoading =" + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (url.startsWith("https://wx.tenpay.com/")) {
                    payMethod = "wx";
                    if (!isPayRedirected) {
                        // The payment URL is wrapped in a script redirect, and the page is loaded
                        // with realm as its base URL so that the navigation starts from that
                        // origin.
                        String html = "<script>\nwindow.location.href=\"" + url + "\";\n</script>";
                        view.loadDataWithBaseURL(realm, html, "text/html", "utf-8", null);
                        isPayRedirected = true;
                    }
                } else {
                    view.loadUrl(url);
                    return true;
                }
            } else {
                // Same launch-once rule as commonClient. After an app launch the next non-http URL
                // reloads payUrl.
                if (isCancel) {
                    debugLog("web view--isCancel =" + payUrl);
                    view.loadUrl(payUrl);
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mContext.startActivity(intent);
                        isCancel = true;
                    } catch (Exception e) {
                        debugLog("web view--443Or444 wx error=" + e.getLocalizedMessage());
                        debugLog("web view--443Or444 wx error=" + e.getMessage());
                        if ("wx".equals(payMethod)) {
                            isCancel = false;
                            CabbageSDK.getsInst().doCpPayCallback(-1, "用户未安装微信");
                            CabbageUtil.showToast(mContext, "请您安装微信后使用微信支付");
                            dismiss();
                        }
                        return true;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error closes the dialog without a CP callback.
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }

    /**
     * 支付宝支付结果：resultStatus、result、memo
     */
    public class HuChiPayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Null input leaves all three fields null. Keys other than the three names are ignored.
         */
        public HuChiPayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            // Debug text only; none of the shown code calls it.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the memo
         */
        public String getMemo() {
            return memo;
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }
    }


    /**
     * Queries CABBAGE_ORDERS_CALL and reports 0 only when a returned order's trade_no equals
     * currentTradeNo. Other answers report -1, and the dialog is closed on the UI thread. Actions
     * other than the two handled ones, or a null info, report nothing and leave the dialog open.
     */
    private void checkOrderState() {
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_ORDERS_CALL, CabbageClientParams.ordersCallClient(),1, new CabbageSDKCallback() {
            @Override
            public void onResult(String action, JSONObject info) {
                switch (action){
                    case "HTTP_REQUEST_SUCCESS":
                        if (info != null){
                            try {
                                // The data field holds a JSON array as a string. For example, with
                                // data "[{\"trade_no\":\"A1\"},{\"trade_no\":\"B2\"}]" and
                                // currentTradeNo "B2", the second entry sets isOrderSuccess. With
                                // "C3", the flag stays false and -1 is reported.
                                if (info.getInt("code") == 0){
                                    JSONArray xcc_jsonArray = new JSONArray(info.getString("data"));
                                    debugLog("web view--xcc_jsonArray" + xcc_jsonArray);
                                    for (int i = 0; i < xcc_jsonArray.length(); i++) {
                                        JSONObject jsonObject = xcc_jsonArray.getJSONObject(i);
                                        String xcc_call_trade_no = jsonObject.getString("trade_no");
                                        if (currentTradeNo.equals(xcc_call_trade_no)){
                                            isOrderSuccess = true;
                                        }
                                    }
                                }

                                // A response whose code is not 0 skips the scan and lands here as
                                // a failure.
                                if (isOrderSuccess){
                                    CabbageSDK.getsInst().doCpPayCallback(0, "支付成功");
                                }else {
                                    CabbageSDK.getsInst().doCpPayCallback(-1, "支付失败");
                                }

                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Resetting isOrderSuccess here lets the next query start
                                        // from false.
                                        isOrderSuccess = false;
                                        isCancel = false;
                                        dismiss();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    case "HTTP_REQUEST_FAIL":
                        // A failed request is reported as -1, and the dialog is closed on the UI
                        // thread.
                        CabbageSDK.getsInst().doCpPayCallback(-1, "支付失败");
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isCancel = false;
                                dismiss();
                            }
                        });
                        break;
                }

            }
        });
    }

}
