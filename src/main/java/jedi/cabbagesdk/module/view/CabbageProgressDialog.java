/*
 * A non-cancelable dialog that shows a fixed message, set once in onCreate from the host's
 * progress layout.
 */
package jedi.cabbagesdk.module.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * A small "loading" dialog with a spinner and a message.
 */
public class CabbageProgressDialog extends Dialog {

    private final Context mContext;
    /**
     * Read only in onCreate; the class has no setter, so the text is fixed once the dialog is
     * created.
     */
    private String message;
    private TextView tvMessage;

    public CabbageProgressDialog(Context context, String message) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        this.mContext = context;
        // A null message falls back to the default loading text.
        this.message = message == null ? "加载中..." : message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CabbageResFinder.getId(mContext, "layout", "cbg_sdk_progress_dialog"));
        // Back and outside touches do not close it; the code that shows it must dismiss it.
        setCancelable(false);
        tvMessage = findViewById(CabbageResFinder.getId(mContext, "id", "cbg_sdk_progress_msg"));
        tvMessage.setText(message);
    }
}
