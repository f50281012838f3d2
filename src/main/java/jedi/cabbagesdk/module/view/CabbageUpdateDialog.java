/*
 * Shows a blocking update prompt driven by CabbageSDKAPP.PACKAGE_UPDATE_CONFIG. The message comes
 * from desc. is_force decides whether the cancel button ends the process or just closes the
 * dialog, and update_type picks what the confirm button does. The back key is swallowed, so the
 * two buttons are the only controls that act.
 */
package jedi.cabbagesdk.module.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;
import com.belvino.cabbagesdk.base.ExitDialogRESFinder;

import jedi.cabbagesdk.module.proxy.CabbageApplication;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.util.MarketUtils;

public class CabbageUpdateDialog extends Dialog {

    private Context context;

    public CabbageUpdateDialog(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ExitDialogRESFinder.getDialogId(context, "layout", "cbg_sdk_dialog"));
        initView();
    }

    /**
     * Left empty so that the back key cannot close the prompt.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView() {
        // Sets up scrolling for the message view; the custom black thumb is applied only on API 29
        // (Q) and later.
        TextView textView = findViewById(CabbageResFinder.getId(getContext(), "id", "cbg_sdk_msg"));
        textView.setScrollbarFadingEnabled(false);
        textView.setScrollBarSize(4);
        ColorDrawable verticalScrollbarThumbDrawable = new ColorDrawable(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.setVerticalScrollbarThumbDrawable(
                    verticalScrollbarThumbDrawable);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv_title = findViewById(ExitDialogRESFinder.getDialogId(context, "id", "cbg_sdk_title"));
        tv_title.setText("更新游戏");
        TextView tv_msg = findViewById(ExitDialogRESFinder.getDialogId(context, "id", "cbg_sdk_msg"));
        // String concatenation turns a null desc into the text "null" instead of throwing.
        tv_msg.setText("" + CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.desc);

        Button btn_cancel = findViewById(ExitDialogRESFinder.getDialogId(context, "id", "cbg_sdk_cancel"));
        // When is_force equals 1, the button is labelled to quit the game; any other value labels
        // it to cancel the update.
        if (CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.is_force == 1) {
            btn_cancel.setText("退出游戏");
        } else {
            btn_cancel.setText("取消更新");
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.is_force == 1) {
                    // Ends the whole process with status 0 rather than finishing a single
                    // activity.
                    System.exit(0);
                } else {
                    CabbageUpdateDialog.this.dismiss();
                }
            }
        });


        Button btn_confirm = findViewById(ExitDialogRESFinder.getDialogId(context, "id", "cbg_sdk_confirm"));

        btn_confirm.setText("立即更新");
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update_type 1 opens the in-app download activity, and 2 hands off to an app
                // market through MarketUtils. Any other value does nothing, and the dialog stays
                // open in every case.
                if (CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.update_type == 1) {
                    // The Intent is built with the application context but started from the
                    // dialog's own context.
                    Intent intent = new Intent(CabbageApplication.getContext(), CabbageDownloadAppActivity.class);
                    getContext().startActivity(intent);
                } else if (CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.update_type == 2) {
                    MarketUtils.getTools().startMarket(CabbageApplication.getContext());
                }
            }
        });
    }
}
