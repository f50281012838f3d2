/*
 * Abstract launch activity that plays a startup sequence and then hands control to the subclass
 * through onSplashFinish. Numbered raw images for the current orientation are shown one at a time
 * in a ViewAnimator, advanced by delayed Handler messages, after which the raw cbg_sdk_video clip
 * plays. When the clip completes, the music volume saved at start is restored and the subclass is
 * called. Without the clip resource, onSplashFinish runs at once and nothing is shown. onPause and
 * onResume carry the clip position across interruptions.
 */
package jedi.cabbagesdk.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.view.CabbageCustomVideoView;

public abstract class SplashActivity extends Activity {

    /**
     * Each image stays 2000 ms; with one image, the clip starts 2 s after launch.
     */
    private final static long DURATION = 2 * 1000; //  每张splash展示的时长
    /**
     * Message codes double as child indexes: message n displays child n of the animator.
     */
    private final static int FIRST = 1; //第 1 张
    /**
     * Preferences file read by getIntegerForKey for the gameVolume setting.
     */
    private final static String PREFS_NAME = "Cocos2dxPrefsFile"; //用于播放之前调整的音量大小

    private ViewAnimator mViewAnimator;
    private Handler mHandler = new SplashHandler(this);
    private int videoId; //splash视频资源id
    private final static String PIC_HORIZONTAL_NAME = "cbg_sdk_horizontal_"; //横屏splash图文件名前缀
    private final static String PIC_VERTICAL_NAME = "cbg_sdk_vertical_"; //手机竖屏splash图文件名前缀 竖屏和横屏splash图需要区分
    private List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Clip position in milliseconds saved by onPause; 0 until the first pause.
     */
    private int stopPosition;

    private CabbageCustomVideoView video;
    /**
     * Static, so it is shared by all instances; holds the music volume seen before gameVolume is
     * applied.
     */
    private static int sBeforeVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CabbageLog.debug("onSplash start");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With the clip id at 0, the subclass gets control before any layout is set, so the images
        // are skipped too.
        if (CabbageResFinder.getId(this, "raw", "cbg_sdk_video") == 0) {
            onSplashFinish();
            return;
        }

        setContentView(CabbageResFinder.getId(this, "layout", "cbg_sdk_activity_splash"));
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the activity just finishes, without playing anything
        // or calling onSplashFinish.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From API 28, lets content extend into the display cutout along the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        hideBottomUIMenu();
        initView();
    }

    private void initView() {
        // Captured before setVoiceVolume below changes the stream, so startGame can restore it.
        sBeforeVolume = getVoiceVolume();
        video = findViewById(CabbageResFinder.getId(this, "id", "cbg_sdk_video"));

        String packageName = this.getPackageName();
        videoId = CabbageResFinder.getId(this, "raw", "cbg_sdk_video");
        Uri uri = Uri.parse("android.resource://" + packageName + "/" + CabbageResFinder.getId(this, "raw", "cbg_sdk_video"));
        if (videoId != 0)video.setVideoURI(uri);

        video.setZOrderMediaOverlay(true);
        // The default of 1 keeps the current volume when gameVolume was never saved.
        setVoiceVolume(getIntegerForKey("gameVolume", 1), this);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // The view keeps its background until the first frame renders, then
                            // clears it so the video shows through.
                            video.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once the clip starts, reaching its end is the route to onSplashFinish.
                startGame();
            }
        });
        mViewAnimator = findViewById(CabbageResFinder.getId(this, "id", "cbg_sdk_splash"));

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if(isLandscape){
            mImageViews.clear();
            // The list was just cleared, so size() is 0 and the first lookup is
            // cbg_sdk_horizontal_0; initSplash returns the same list object.
            mImageViews = initSplash(PIC_HORIZONTAL_NAME+mImageViews.size(),PIC_HORIZONTAL_NAME);
        }else {
            mImageViews.clear();
            mImageViews = initSplash(PIC_VERTICAL_NAME+mImageViews.size(),PIC_VERTICAL_NAME);
        }
        if (mImageViews.size() > 0) {
            for (ImageView iv : mImageViews) {
                mViewAnimator.addView(iv);
            }
            // Child 0 is visible meanwhile; message 1 arrives after DURATION to show child 1.
            mHandler.sendEmptyMessageDelayed(FIRST, DURATION);
        } else if (videoId != 0){
            video.setVisibility(View.VISIBLE);
            video.start();
        } else {
            // With no children, the handler skips straight to its final branches.
            mHandler.sendEmptyMessage(FIRST);
        }
    }

    protected void hideBottomUIMenu() {
        // API 12 to 18 can only hide navigation; from 19 on, immersive sticky hides both bars
        // again after a swipe briefly reveals them.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void hideSoftKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        // Nothing has focus, so there is no keyboard window token to release.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void startGame(){
        // Restores the volume before handing off, so the game starts at the level the user had.
        setVoiceVolume(sBeforeVolume,this);
        CabbageLog.debug("end");
        onSplashFinish();
    }

    public int getLayoutId(Context context, String name) {
        return getResourcesIdentifier(context, name, "layout");
    }

    private int getResourcesIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private void setVoiceVolume(int volume, Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            int realVolume = volume;
            // 0 mutes, 1 keeps the current level, and any other value is used directly as the
            // stream index, e.g. 7 sets index 7.
            if (volume == 0) {
                realVolume = 0;
            } else if (volume == 1) {
                realVolume = current;
            }

            // Flags of 0 change the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getVoiceVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getIntegerForKey(String key, int defaultValue) {
        int value = 0;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        try {
            // getInt throws ClassCastException when the key was stored as another type, which
            // leads to the raw-map fallback below.
            return preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<?, ?> all = preferences.getAll();
        Object obj = all.get(key);
        if (obj instanceof String) {
            String str = (String) obj;
            // For example "3" gives 3; a non-numeric string throws NumberFormatException out of
            // this method.
            value = Integer.parseInt(str);
        } else if (obj instanceof Float) {
            // Truncates toward zero, e.g. 2.7f gives 2.
            return ((Float) obj).intValue();
        } else if (obj instanceof Boolean) {
            return (Boolean) obj ? 1 : 0;
        }
        // A missing key or an unhandled type reaches here and returns 0.
        return value;
    }

    /**
     * Holds the activity weakly, so queued delayed messages do not keep a destroyed activity
     * alive; messages that arrive after it is collected do nothing.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityWeakReference;

        SplashHandler(SplashActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity activity = activityWeakReference.get();
            if (activity != null) {
                // With three images, message 1 shows child 1, message 2 shows child 2, and message
                // 3 is not below the count of 3, so it falls through.
                if (msg.what < activity.mViewAnimator.getChildCount()) {
                    activity.mViewAnimator.showNext();
                    activity.mHandler.sendEmptyMessageDelayed(msg.what + 1, DURATION);
                } else if(activity.videoId != 0){
                    // Removes the images and hides the animator so the clip has the screen.
                    activity.mImageViews.clear();
                    activity.mViewAnimator.removeAllViews();
                    activity.mViewAnimator.setVisibility(View.GONE);
                    activity.video.setVisibility(View.VISIBLE);
                    activity.video.start();
                } else {
                    CabbageLog.debug("onSplashFinish");
                    activity.onSplashFinish();
                }
            }
        }
    }

    //splash图从1开始 如果图片存在 再其追加下一个index文件，存在一张添加一张，如果下一个文件不存在，表示splash配置完成，停止添加
    private List<ImageView> initSplash(String index,String type){
        //添加ImageView
        ImageView imageView = new ImageView(this);
        // Id 0 means the next numbered image does not exist, which ends the recursion.
        int id = CabbageResFinder.getId(this, "raw", index);
        if(id == 0) return mImageViews;
        imageView.setBackgroundResource(id);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageViews.add(imageView);
        // The next suffix equals the current count, so names run _0, _1, _2 until one is missing.
        initSplash(type+(mImageViews.size()),type);
        return mImageViews;
    }

    public abstract void onSplashFinish();

    @Override
    protected void onResume() {
        super.onResume();
        if (video != null) {
            // Resumes from the position saved in onPause, or from 0 before any pause.
            video.seekTo(stopPosition);
            video.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video != null && video.isPlaying()) {
            // The position is saved only while playing, so a pause during the image phase keeps 0.
            stopPosition = video.getCurrentPosition();
            video.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delayed image messages must not start the clip or the game after the splash is left.
        mHandler.removeCallbacksAndMessages(null);
    }
}
