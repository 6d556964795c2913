package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** the player's parent_screen: the video view is put into it at index 0, the overlays lie above */
public class CustomFrameLayout extends FrameLayout {
    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
