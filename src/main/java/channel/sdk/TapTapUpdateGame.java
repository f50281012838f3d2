/*
 * Runs TapTap's in-app update only when the credentials given at init look real. init just sets a
 * flag, and checkUpdateGame returns at once until that flag is set, so init must come first. When
 * the flag is set, the update flow runs on the UI thread, and cancelling it ends the process.
 */
package channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

public class TapTapUpdateGame {

    private static volatile TapTapUpdateGame sInst = null;

    public static TapTapUpdateGame getInstance() {
        if (sInst == null) {
            synchronized (TapTapUpdateGame.class) {
                if (sInst == null) {
                    sInst = new TapTapUpdateGame();
                }
            }
        }
        return sInst;
    }

    /**
     * Static, so it is shared by all callers, and once set it is never cleared.
     */
    private static boolean isInitSuccess = false;

    public void init(Context mContext,String clientId,String clientToken) {
        //判断是否是占位符
        if (!clientId.contains("$")&&!clientToken.contains("$")&&!TextUtils.isEmpty(clientId)&&!TextUtils.isEmpty(clientToken)) {
            isInitSuccess = true;
        }

    }

    public void checkUpdateGame(Activity mActivity) {
        if (!isInitSuccess) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    TapTapUpdate.updateGame(mActivity, new TapTapUpdateCallback() {
                        @Override
                        public void onCancel() {
                            // 点击取消按钮时回调，游戏可以在此处做游戏逻辑处理
                            System.exit(0);
                            Log.i("", "取消更新");
                        }
                    });
                }catch (Exception e){
                   // Errors from the update call are only logged; the caller is not told.
                   Log.d("TAG", "run: "+e.getMessage());
                }

            }
        });
    }


    public void openReviewInTapTap(Activity mActivity){
        TapTapReview.openReview();
    }


}
