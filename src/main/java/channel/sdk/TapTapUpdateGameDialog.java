/*
 * Shows a full-screen update prompt that cannot be dismissed. Its style, layout and button ids are
 * looked up by name through ExitDialogRESFinder. Cancel ends the process, and confirm runs the
 * listener passed in by the caller.
 */
package channel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvino.cabbagesdk.base.ExitDialogRESFinder;

/**
 * 更新提示对话框
 *
 */
public class TapTapUpdateGameDialog extends Dialog {

    private Context mContext;
    private View.OnClickListener enterBtnListener;

    /**
     * 构造方法
     *
     * @param mContext 上下文环境
     */
    public TapTapUpdateGameDialog(Context mContext, View.OnClickListener enterBtnListener) {
        // The style is found by name at runtime, so the resource cbg_ui_dialog must exist in the
        // host app.
        super(mContext, ExitDialogRESFinder.getDialogId(mContext, "style", "cbg_ui_dialog"));
        this.mContext = mContext;
        this.enterBtnListener = enterBtnListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the views cbg_dialog_tips_btn_cancel and cbg_dialog_tips_btn;
        // otherwise findViewById returns null and initView throws.
        this.setContentView(ExitDialogRESFinder.getDialogId(mContext, "layout", "cbg_dialog_tips_update"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with the empty onBackPressed, this makes the two buttons the only way out of
        // the dialog.
        setCancelable(false);
        initView();
    }

    /**
     * 返回键不关闭当前dialog
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 初始化更新提示弹框界面
     */
    private void initView() {
        this.findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "cbg_dialog_tips_btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
            }
        });
        TextView enterBtn = this.findViewById(ExitDialogRESFinder.getDialogId(mContext, "id", "cbg_dialog_tips_btn"));
        // With a null listener, the confirm button does nothing.
        if (enterBtnListener != null) {
            enterBtn.setOnClickListener(enterBtnListener);
        }
    }
}
