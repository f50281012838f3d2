/*
 * Shows a full-screen consent dialog that cannot be cancelled. Its body text carries clickable
 * spans, and tapping one sets a URL on a shared CabbagePrivacyWebDialog and shows it. The text and
 * the number of spans depend on CabbageSDKAPP.thirdChannelFlag, and the link URLs are built from
 * CabbageSDKAPP.gameID and thirdChannelID. Agreeing dismisses the dialog and calls
 * IntentToAvtivity.jumpToActivity, which records consent and opens the game's first activity.
 * Disagreeing replaces this dialog with a CabbagePrivacyConfirm. The constructor casts its context
 * to Activity, so it must be given an Activity.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.util.CabbageResFinder;

public class CabbagePrivacyDialog extends Dialog {
    /**
     * Held as an Activity so that span clicks and the disagree button can post work with
     * runOnUiThread; the constructor's cast throws ClassCastException for any other context.
     */
    private Activity mActivity;

    private TextView tvContent;

    private TextView btnAgree;

    private TextView btnDisAgree;

    private int layoutWidth;

    private int layoutHeight;

    /**
     * Created in onCreate and shared by every span; each click overwrites its stored URL just
     * before showing it.
     */
    private CabbagePrivacyWebDialog privacyWebDialog;


    private String loadUrl;

    /**
     * Listener for the third span of the channel-specific text; it has no updateDrawState
     * override, so that span keeps ClickableSpan's default link color and underline, unlike the
     * other two.
     */
    private class xiaomiPolicyClickListener extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("https://privacy.mi.com/xiaomigame-sdk/zh_CN/");
                    privacyWebDialog.show();
                }
            });
        }
    }

    private class userAgreementClickListener extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The path segment is gameID directly followed by thirdChannelID with no
                    // separator; for example, gameID 12 and thirdChannelID 3 give the segment 123.
                    privacyWebDialog.loadUrl("http://www.sdk-vendor.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID
                            + "/agreement.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The color is looked up by resource name through CabbageResFinder on every draw pass,
            // not through a generated R field.
            int id = CabbageResFinder.getId(mActivity, "color", "huchi_text");
            ds.setColor(getColorFromResource(getContext(), id));    //设置文字颜色
            ds.setUnderlineText(false);      //不显示下划线
        }
    }

    private class privacyPolicyClickListener extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("http://www.sdk-vendor.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID
                            + "/policy.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            int id = CabbageResFinder.getId(mActivity, "color", "huchi_text");
            ds.setColor(getColorFromResource(getContext(), id)); //设置文字颜色
            ds.setUnderlineText(false);      //不显示下划线
        }
    }

    public CabbagePrivacyDialog(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        mActivity = (Activity) context;
    }

    /**
     * Uses the theme-aware getColor overload on API 23 (M) and later, and the older
     * single-argument overload below that.
     */
    public static int getColorFromResource(final Context context, final int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorId, context.getTheme());
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_privacy_policy"));

        // Set after setContentView so the window fills the screen; with setCancelable(false), back
        // and outside taps do nothing, and only the two buttons close the dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setCancelable(false);

        //主体内容
        tvContent = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_content"));
        btnAgree = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_agree"));
        btnDisAgree = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_disagree"));

        privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);

        //主体内容
        SpannableStringBuilder style;
        // Span offsets are character indices into the literal, with the end exclusive. In this
        // branch, 46 to 52 covers the six characters of the first bracketed title, 53 to 59 the
        // second, and 100 to 112 the third. Any edit to the text before or inside a title must
        // shift these numbers.
        if (CabbageSDKAPP.thirdChannelFlag.equals("xiaomi")) {
            style = new SpannableStringBuilder("我们非常重视您的个人信息和隐私保护，" +
                    "为了更好地保障您的个人权益，在您使用前，请务必阅读我们的《用户协议》和《隐私政策》。\n" +
                    "本应用接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》。\n" +
                    "如果您同意此协议，请点击“同意并继续”开始使用我们的服务。");
            style.setSpan(new userAgreementClickListener(), 46, 52, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(new privacyPolicyClickListener(), 53, 59, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(new xiaomiPolicyClickListener(), 100, 112, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            style = new SpannableStringBuilder("请您在使用本应用前充分阅读《用户协议》《隐私政策》各条款，了解我们对您个人信息的处理规则及申请权限的目的。\n" +
                    "为了提供完整的产品服务体验，保障软件与服务的安全运行，我们会根据您使用我们产品的具体操作收集用于维护产品及服务安全稳定运行的信息。包括如下个人信息：\n" +
                    "1）存储权限：为了实现产品对账号、图片进行缓存和使用，图片保存与分享\n" +
                    "2）电话权限：读取手机号码、短信验证信息，目的为验证用户身份、实现手机号码登录功能\n" +
                    "3）设备信息：读取包括唯一设备标识符、设备序列号（Android系统为OAID、IMEI、MEID、MAC、Android ID、硬件序列号；iOS系统为IDFA），目的为保护账号安全\n" +
                    "4）使用的三方：头条SDK、百度SDK、广点通SDK，三方SDK可能收集SIM卡信息、运行中的选程、设备标识符（Android系统为OAID、IMEI、MEID、MAC、Android ID；iOS系统为IDFA）");

            // Here the two titles sit back to back: 13 to 19 is 《用户协议》 and 19 to 25 is 《隐私政策》, so
            // both spans meet at index 19.
            style.setSpan(new userAgreementClickListener(), 13, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(new privacyPolicyClickListener(), 19, 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Keeps the scrollbar visible at all times; the thin size and the black thumb are applied
        // only on API 29 (Q) and later.
        tvContent.setScrollbarFadingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) tvContent.setScrollBarSize(4);
        ColorDrawable verticalScrollbarThumbDrawable = new ColorDrawable(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tvContent.setVerticalScrollbarThumbDrawable(
                    verticalScrollbarThumbDrawable);
        }
        // LinkMovementMethod routes taps on the text to the spans' onClick; without it the spans
        // are drawn but never fire.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(style);


        btnAgree.setOnClickListener(new btnAgreeListener());
        btnDisAgree.setOnClickListener(new btnDisAgreeListener());
    }

    @Override
    protected void onStart() {
        // Recreates the web dialog if it is still null before the window starts; onCreate normally
        // has set it already.
        if (null == privacyWebDialog) {
            privacyWebDialog = new CabbagePrivacyWebDialog(mActivity);
        }
        super.onStart();
    }

    private class btnAgreeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismisses before jumping, because jumpToActivity finishes the activity that owns
            // this dialog.
            dismiss();
            IntentToAvtivity.jumpToActivity();
        }

    }

    private class btnDisAgreeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returns early so the confirm dialog is never built without an activity.
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The confirm dialog is shown first and this dialog is dismissed afterwards,
                    // so the screen is never left without a prompt.
                    CabbagePrivacyConfirm confirm = new CabbagePrivacyConfirm(mActivity
                    );
                    confirm.show();
                    dismiss();
                }
            });
        }
    }
}
