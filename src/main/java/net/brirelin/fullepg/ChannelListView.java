/*
 * Draws a vertical column of channel rows, one fixed-height row per channel, highlighting the row
 * at the current channel index. During measurement it pulls the row height from the delegate and
 * then the channel list and current index from the data source, each only once, and sizes its
 * height to cover every row. Drawing then paints only the rows that intersect the visible
 * rectangle, using the cached list, row height and width from measurement, so a row is drawn only
 * after a measure pass has loaded the data.
 */
package net.brirelin.fullepg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class ChannelListView extends View {

    private static final String TAG = ChannelListView.class.getSimpleName();

    /**
     * Supplies the channel list and current index; read during measurement while the list is still
     * null.
     */
    private ChannelListViewDataSource channelListViewDataSource;
    private ChannelListViewDelegate channelListViewDelegate;

    /**
     * Row height in pixels; zero until the delegate has been queried, and zero is also what
     * triggers that query in onMeasure.
     */
    private float tableRowHeight;

    private int viewWidth;
    private int viewHeight;

    private Bitmap channelCellBackgroundBitmap;
    private Bitmap channelCellBackgroundHighlightedBitmap;
    private Bitmap tvIconBitmap;
    private Bitmap tvIconHighlightedBitmap;
    private Bitmap radioIconBitmap;
    private Bitmap radioIconHighlightedBitmap;

    /**
     * Reused on every draw to receive the view's locally visible area.
     */
    Rect visibleRect;

    Paint paint;

    private float density;

    private List<ChannelInfo> channelInfoList;

    /**
     * Index of the highlighted row; -1 matches no row, since drawn indices start at 0.
     */
    private int currentChannelIndex = -1;

    public ChannelListView(Context context) {
        super(context);

        density = getResources().getDisplayMetrics().density;

        visibleRect = new Rect();
        paint = new Paint();

        init();
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = getResources().getDisplayMetrics().density;

        visibleRect = new Rect();
        paint = new Paint();

        init();
    }

    public ChannelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        density = getResources().getDisplayMetrics().density;

        visibleRect = new Rect();
        paint = new Paint();

        init();
    }

    public void setChannelListViewDataSource(ChannelListViewDataSource channelListViewDataSource) {
        this.channelListViewDataSource = channelListViewDataSource;
    }

    public void setChannelListViewDelegate(ChannelListViewDelegate channelListViewDelegate) {
        this.channelListViewDelegate = channelListViewDelegate;
    }

    /**
     * Decodes the normal and highlighted variants of the row background and the TV and radio icons
     * once, and sets bold, horizontally centred text so that the x passed to drawText is the
     * text's centre.
     */
    private void init() {

        Resources resources = getResources();

        channelCellBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.fullepg_ch_list_bg);
        channelCellBackgroundHighlightedBitmap = BitmapFactory.decodeResource(resources, R.drawable.fullepg_ch_list_bg_s);
        tvIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.fullepg_icon_tv);
        tvIconHighlightedBitmap = BitmapFactory.decodeResource(resources, R.drawable.fullepg_icon_tv_s);
        radioIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.fullepg_icon_radio);
        radioIconHighlightedBitmap = BitmapFactory.decodeResource(resources, R.drawable.fullepg_icon_radio_s);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Caches the list and, only when the list is non-null, the current index; returns true only in
     * that case, so callers can size the view from the list.
     */
    private boolean retrieveChannelInfoListFromDataSource() {

        boolean retValue = false;

        Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());

        if (null != channelListViewDataSource) {
            channelInfoList = channelListViewDataSource.getChannelInfoList(this);
            if (null != channelInfoList) {
                currentChannelIndex = channelListViewDataSource.getCurrentChannelIndex(this);
                retValue = true;
            }
        }

        return retValue;
    }

    private boolean retrieveChannelListViewUIParamsFromDelegate() {

        boolean retValue = false;

        Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());

        if (null != channelListViewDelegate) {
            tableRowHeight = channelListViewDelegate.getTableRowHeight(this);
            retValue = true;
        }

        return retValue;
    }

    /**
     * Ellipsizes the text to the cell width, then computes a baseline that centres the glyph box
     * vertically; with cellHeight 60, ascent -15 and descent 4 the box is 19 high, so the baseline
     * is top + 20.5 + 15 = top + 35.5.
     */
    private void drawTextCenterVertically(String text, float left, float top, float cellWidth, float cellHeight, Canvas canvas, Paint textPaint) {
        String str = (String) TextUtils.ellipsize(text, new TextPaint(textPaint), cellWidth, TextUtils.TruncateAt.END);
        canvas.drawText(str, left, top + (cellHeight - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent(), textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (null != channelInfoList && channelInfoList.size() > 0) {

            getLocalVisibleRect(visibleRect);

            paint.setAntiAlias(true);

            // Maps the visible pixel range to row indices; with rows 60 high and a visible range
            // from 130 to 400, rows 2 through 6 are drawn.
            int firstVisibleIndex = (int) (visibleRect.top / tableRowHeight);
            int lastVisibleIndex = (int) (visibleRect.bottom / tableRowHeight);

            // Clamps both indices to the last row so a visible area extending past the final row
            // never indexes beyond the list.
            firstVisibleIndex = Math.min(firstVisibleIndex, channelInfoList.size() - 1);
            lastVisibleIndex = Math.min(lastVisibleIndex, channelInfoList.size() - 1);

            for (int i = firstVisibleIndex; i <= lastVisibleIndex; ++i) {

                ChannelInfo channelInfo = channelInfoList.get(i);

                boolean highlighted = false;

                if (i == currentChannelIndex) {
                    highlighted = true;
                }

                float left = 0;
                float top = i * tableRowHeight;
                float cellWidth = viewWidth;
                float cellHeight = tableRowHeight;

                RectF channelCellBackgroundRectF = new RectF(left, top, left + cellWidth, top + cellHeight);
                // A 30 dp square icon inset 5 dp from the row's left edge and 15 dp from its top.
                RectF channelTypeIconRectF = new RectF(left + 5 * density, top + 15 * density, left + 5 * density + 30 * density, top + 15 * density + 30 * density);

                if (highlighted) {
                    canvas.drawBitmap(channelCellBackgroundHighlightedBitmap, null, channelCellBackgroundRectF, paint);
                    if (channelInfo.isAudioOnly) {
                        canvas.drawBitmap(radioIconHighlightedBitmap, null, channelTypeIconRectF, paint);
                    } else {
                        canvas.drawBitmap(tvIconHighlightedBitmap, null, channelTypeIconRectF, paint);
                    }

                } else {
                    canvas.drawBitmap(channelCellBackgroundBitmap, null, channelCellBackgroundRectF, paint);
                    if (channelInfo.isAudioOnly) {
                        canvas.drawBitmap(radioIconBitmap, null, channelTypeIconRectF, paint);
                    } else {
                        canvas.drawBitmap(tvIconBitmap, null, channelTypeIconRectF, paint);
                    }
                }

                // The highlighted row's text gets a light blue tint; the other rows get light
                // grey.
                if (highlighted) {
                    paint.setColor(Color.argb(255, 182, 242, 254));
                } else {
                    paint.setColor(Color.argb(255, 210, 210, 212));
                }

                paint.setTextSize(14 * density);
                // Because text is centre-aligned, 90 dp is the label's horizontal centre, and the
                // label is truncated to 110 dp.
                drawTextCenterVertically(channelInfo.channelName, left + 90 * density, top, 110 * density, cellHeight, canvas, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The delegate is queried first so the row height is known before the list-based height
        // below is computed.
        if (null != channelListViewDelegate && 0 == tableRowHeight) {
            retrieveChannelListViewUIParamsFromDelegate();
        }

        // Loads the list only once; the height is the total of all rows, e.g. 10 channels of 60 px
        // give 600 px.
        if (null != channelListViewDataSource && null == channelInfoList) {
            if (retrieveChannelInfoListFromDataSource()) {
                viewHeight = (int) (tableRowHeight * channelInfoList.size());
            }
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the given size; AT_MOST caps the previously stored width; in any other
        // mode the stored value is kept unchanged.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                viewWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                viewWidth = Math.min(widthSize, viewWidth);
                break;
        }

        // Same rule for height: an exact spec overrides the computed total height, AT_MOST caps
        // it, and otherwise the computed value stands.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                viewHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                viewHeight = Math.min(heightSize, viewHeight);
                break;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Read only while the list is null during measurement, so later changes in the source are not
     * picked up by this view.
     */
    public interface ChannelListViewDataSource {
        List<ChannelInfo> getChannelInfoList(ChannelListView channelListView);

        int getCurrentChannelIndex(ChannelListView channelListView);
    }

    /**
     * Provides the row height in pixels, read during measurement only while the stored height is
     * zero.
     */
    public interface ChannelListViewDelegate {
        float getTableRowHeight(ChannelListView channelListView);
    }
}
