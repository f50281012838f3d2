/*
 * Shows a two-button quit confirmation whose style, layout and views are all looked up by name
 * through ExitDialogRESFinder in the host app's resources. Cancel only dismisses the dialog.
 * Confirm dismisses it and then reports EXIT_SUCCESS with a null bundle to the listener given at
 * construction, so that listener decides what exiting does.
 */
package com.belvino.cabbagesdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The quit dialog: confirm sends EXIT_SUCCESS to the listener, cancel closes it.
 */
public class CabbageExit extends Dialog {

    private final Context mContext;
    private final CabbageSDKListener listener;

    public CabbageExit(Context context, CabbageSDKListener listener) {
        super(context, ExitDialogRESFinder.getDialogId(context, "style", "cbg_ui_dialog"));
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(ExitDialogRESFinder.getDialogId(mContext, "layout", "cbg_sdk_dialog"));
        ((TextView) findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "cbg_sdk_title"))).setText("退出游戏");
        ((TextView) findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "cbg_sdk_msg"))).setText("确定要退出游戏吗？");
        findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "cbg_sdk_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "cbg_sdk_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCallBack("EXIT_SUCCESS", null);
            }
        });
    }
}
