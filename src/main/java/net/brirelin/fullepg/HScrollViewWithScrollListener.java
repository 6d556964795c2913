/*
 * A HorizontalScrollView that lets the base class handle each scroll change first, then passes it
 * to one settable listener with the view itself and the new and old scroll offsets.
 */
package net.brirelin.fullepg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HScrollViewWithScrollListener extends HorizontalScrollView {

	public interface OnScrollListener {
		void onScrollChanged(HScrollViewWithScrollListener v, int l, int t, int oldl, int oldt);
	}

	private OnScrollListener onScrollListener;

	public HScrollViewWithScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// No listener is required; until one is set, scrolls are handled by the base class alone.
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
