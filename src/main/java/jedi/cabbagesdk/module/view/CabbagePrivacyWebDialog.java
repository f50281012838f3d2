/*
 * A full-screen dialog hosts a WebView that shows one URL at a time. A caller sets the address
 * with loadUrl and then calls show. On every show, onStart loads the stored address into the
 * WebView that onCreate built. A CabbageProgressDialog covers each page load, and the WebView
 * cache is cleared whenever the dialog stops. Page script can close the dialog through the
 * JavaScript bridge named Huchi.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageResFinder;

public class CabbagePrivacyWebDialog extends Dialog {
    private Activity mActivity;

    private String url;

    private WebView webView;

    /**
     * Built once in the constructor; the WebViewClient callbacks show it and hide it.
     */
    private CabbageProgressDialog progressDialog;

    public CabbagePrivacyWebDialog(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));

        mActivity = (Activity) context;

        if (null == progressDialog) {
            progressDialog = new CabbageProgressDialog(mActivity, null);
        }

    }

    /**
     * Reachable from page script only because of this annotation and the addJavascriptInterface
     * call in onCreate.
     */
    @JavascriptInterface
    public void onClose() {
        dismiss();
        CabbageLog.debug("JavascriptInterface onClose");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_privacy_web_dialog"));

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        webView = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_dialog_web"));


        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(this, "Huchi"); // 页面可通过 Huchi.onClose() 关闭此对话框
        webView.getSettings().setUseWideViewPort(true); // 页面自适应所在webview
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(false); // 用户不可以自己缩放放大
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false); // 不支持缩放
        webView.setHorizontalScrollBarEnabled(false);//滚动条水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示

        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Keeps every navigation inside this WebView; returning true marks the URL as handled
            // here, after loading it by hand.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dismiss is skipped once the host activity is finishing, so the progress
                // dialog is not torn down against a closing window.
                if (!mActivity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown for every page start, including redirects, and hidden again in
                // onPageFinished.
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Only stores the address; nothing loads until onStart, so call this before show.
     */
    public void loadUrl(String url) {
        CabbageLog.debug("loading-url =" + url);
        this.url = url;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("gq", "onStart");

        // webView is null until onCreate has run; the first show runs onCreate before onStart, so
        // the first display still loads.
        if (null != webView) {

            webView.loadUrl(url);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != webView) {
            // Clears the WebView's cache, disk files included, each time the dialog leaves the
            // screen.
            webView.clearCache(true);
        }
    }
}
