/*
 * A FrameLayout that is visible from construction and claims every touch that reaches its own
 * onTouchEvent.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TouchBlockingLayout extends FrameLayout {
    public TouchBlockingLayout(Context context) {
        super(context);
        this.setVisibility(View.VISIBLE);
    }

    public TouchBlockingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVisibility(View.VISIBLE);
    }

    public TouchBlockingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Returning true marks each event as handled, so it is not passed up to parent views.
     */
    public boolean onTouchEvent(MotionEvent motionevent) {
        return true;
    }
}
