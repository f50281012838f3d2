package jedi.cabbagesdk.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space it is given, so the splash clip covers the whole screen.
 */
public class CabbageCustomVideoView extends VideoView {

    public CabbageCustomVideoView(Context context) {
        super(context);
    }

    public CabbageCustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
