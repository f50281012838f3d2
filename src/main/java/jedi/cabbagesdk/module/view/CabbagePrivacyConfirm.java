/*
 * A modal dialog with two buttons, built from host resources looked up by name. Each button
 * dismisses this dialog first. One then finishes the owning activity; the other opens a fresh
 * CabbagePrivacyDialog on the same activity.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Shown after "disagree": read the policy again (the privacy dialog comes back) or quit.
 */
public class CabbagePrivacyConfirm extends Dialog {

    /**
     * Kept because both buttons need the Activity itself: one to finish it, the other to host the
     * new dialog.
     */
    private final Activity mActivity;

    public CabbagePrivacyConfirm(Activity activity) {
        // The style is found by name; CabbageResFinder gives 0 if the host has none.
        super(activity, CabbageResFinder.getId(activity, "style", "cbg_ui_dialog"));
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_sdk_dialog"));
        // Not cancelable, so back or an outside touch cannot skip the choice.
        setCancelable(false);
        ((TextView) findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_sdk_title"))).setText("温馨提示");
        ((TextView) findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_sdk_msg")))
                .setText("您需要同意《用户协议》和《隐私政策》后才能使用我们的服务。");
        TextView quit = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_sdk_cancel"));
        quit.setText("退出游戏");
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finishing so the dialog window is not left attached to a
                // finishing activity.
                dismiss();
                mActivity.finish();
            }
        });
        TextView read = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_sdk_confirm"));
        read.setText("查看协议");
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A new instance each time, so repeated disagree and read cycles carry no state
                // over.
                new CabbagePrivacyDialog(mActivity).show();
            }
        });
    }
}
