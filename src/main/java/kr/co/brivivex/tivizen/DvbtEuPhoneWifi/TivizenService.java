/*
 * Runs as a foreground service that can lift a caller's video view out of its layout into a
 * floating overlay window above other apps, and later put it back. moveVideoViewToHomeScreen sizes
 * the overlay and adds the shared container to the WindowManager, placing the video beneath an
 * audio-only image and a touch layer. moveVideoViewToViewGroup reverses this and removes the
 * overlay. Touches on the top layer feed a gesture detector and a scale detector: a drag moves the
 * window within the display, a pinch resizes it at a fixed aspect ratio, and a double tap brings
 * RootFragmentActivity forward. Clients reach the instance through the binder from onBind.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

public class TivizenService extends Service implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener {
	
	private static final int ONGOING_NOTIFICATION_ID = 1234;
	private static final String TAG = TivizenService.class.getSimpleName();
	private final IBinder tivizenServiceBinder = new TivizenServiceBinder();
	
    WindowManager windowManager;
    private FrameLayout mVideoViewContainer;
    private FrameLayout mVideoView;
    
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;
    private FrameLayout mTouchWrapper;
    private ImageView mAudioOnlyView;
    /**
     * True from onDown until ACTION_UP or the start of a pinch; ACTION_MOVE drags the window only
     * while it is set.
     */
    private boolean mWasDown = false;
	/**
	 * Raw screen coordinates of the last handled touch, so each move applies only the distance
	 * since the previous event.
	 */
	private float mPrevX;
	private float mPrevY;
	/**
	 * Height divided by width, fixed in moveVideoViewToHomeScreen; onScale derives height from
	 * width with it, e.g. 16:9 gives 0.5625.
	 */
	private float mVideoViewRatio;
    
    public class TivizenServiceBinder extends Binder {
        public TivizenService getService() {
            return TivizenService.this;
        }
    }
	
	@Override
	public void onCreate() {
		BNLogger.i(TAG,"[%s]",new Throwable().getStackTrace()[0].getMethodName());
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mVideoViewContainer = new FrameLayout(this);
		mVideoViewContainer.setBackgroundColor(Color.BLACK);
		
		mAudioOnlyView = new ImageView(this);
		mAudioOnlyView.setVisibility(View.GONE);
		mAudioOnlyView.setImageResource(BNResourceManager.getDrawable("video_radio"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mVideoViewContainer.addView(mAudioOnlyView, lp);
		
		// Added after the audio-only image, so it is the topmost child and receives touches over
		// the whole window.
		mTouchWrapper = new FrameLayout(this);
		mTouchWrapper.setOnTouchListener(this);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mVideoViewContainer.addView(mTouchWrapper, lp);
		
		mDetector = new GestureDetector(this, this);
		mDetector.setOnDoubleTapListener(this);
		
	    mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
	        public boolean onScaleBegin(ScaleGestureDetector detector) {
	        	// a scale gesture ends any drag in progress
	        	mWasDown = false;
	            return super.onScaleBegin(detector);
	        };

	        public void onScaleEnd(ScaleGestureDetector detector) {
	            super.onScaleEnd(detector);
	        }

	        public boolean onScale(ScaleGestureDetector detector) {
	            WindowManager.LayoutParams wp = (WindowManager.LayoutParams)
	            		mVideoViewContainer.getLayoutParams();
	            int width = wp.width;
	            int height = wp.height;
	            
	            // Example: width 400 and scale factor 1.5 give 600, and with ratio 0.5625 the
	            // height is 337 (337.5 truncated).
	            width = (int) Math.ceil( width * detector.getScaleFactor() );
	            height = (int)(width * mVideoViewRatio);
	            
	            Display display = windowManager.getDefaultDisplay();
				Point size = new Point();
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					display.getSize(size);
				} else {
					size.x = display.getWidth();
					size.y = display.getHeight();
				}
	            
	            // `&&` binds tighter than `||`: growth is kept only if both sides still fit the
	            // display, while shrinking is always kept, with no lower bound.
	            if( size.x >= width && size.y >= height || detector.getScaleFactor() < 1) {
	            	wp.width = width;
	            	wp.height = height;
	            }
	            // The inner video view is given the same size so it fills the window; if
	            // mVideoView is unset, the exception is logged and updateViewLayout is skipped.
	            try {
	            	FrameLayout.LayoutParams flp = 
	            			(FrameLayout.LayoutParams) mVideoView.getLayoutParams();
	            	flp.width = wp.width;
	            	flp.height = wp.height;
	            	mVideoView.setLayoutParams(flp);
	            	
	            windowManager.updateViewLayout(mVideoViewContainer, wp);
	            } catch(Exception e) {
	            	BNLogger.e(TAG,"[%s] e=%s",new Throwable().getStackTrace()[0].getMethodName(),e);
	            }
	            
	            return true;
	        };
	    });
	}
	 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BNLogger.i(TAG,"[%s]",new Throwable().getStackTrace()[0].getMethodName());
		
		String appIconName = null;
		if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
			appIconName = "launcher_icon_telestar_wifi";
		} else {
			appIconName = "launcher_icon_telestar_wifi";
		}
		
		String app_name = "app_name_telestar";
		
		// Icon and title resource names are resolved to IDs through BNResourceManager; the service
		// needs this notification to stay in the foreground.
		Notification notification = new Notification(BNResourceManager.getDrawable(appIconName), getText(BNResourceManager.getString(app_name)),
		        System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, RootFragmentActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing RootFragmentActivity instead of stacking a
		// new one; NEW_TASK is required when starting from a non-activity context.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, getText(BNResourceManager.getString(app_name)),
		        getText(BNResourceManager.getString(app_name)), pendingIntent);
		startForeground(ONGOING_NOTIFICATION_ID, notification);
		
		// If the system kills the service, it is not recreated until started again.
		return START_NOT_STICKY;
	}
	 
	@Override
	public IBinder onBind(Intent intent) {
		BNLogger.i(TAG,"[%s]",new Throwable().getStackTrace()[0].getMethodName());
		
		return tivizenServiceBinder;
	}
	 
	@Override
	public void onDestroy() {
		BNLogger.i(TAG,"[%s]",new Throwable().getStackTrace()[0].getMethodName());
		
		stopForeground(true);
		// removeView throws for a view that is not attached, so the overlay is removed only while
		// it is in a window.
		if(mVideoViewContainer.getParent() != null) {
			windowManager.removeView(mVideoViewContainer);
		}
	}
	
	public ViewGroup getVideoViewContainer() {
		return mVideoViewContainer;
	}
	
	public void setAudioOnlyViewVisibility(int visibility) {
		mAudioOnlyView.setVisibility(visibility);
	}
	
	/**
	 * videoView must be a FrameLayout, since onScale later resizes it with FrameLayout params. If
	 * width is zero or negative, 240 dp is used.
	 */
	public void moveVideoViewToHomeScreen(View videoView, int width) {
		mVideoView = (FrameLayout) videoView;
		
		// TYPE_PHONE floats over other apps. NOT_FOCUSABLE leaves key input to the app below.
		// NOT_TOUCH_MODAL passes touches outside the window through. KEEP_SCREEN_ON holds the
		// screen on while the window is shown.
		WindowManager.LayoutParams windowParams = 
				new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						PixelFormat.TRANSLUCENT);
		// With centre gravity, x and y are offsets from the display centre, which is why the drag
		// clamp in onTouch uses plus or minus half the free space.
		windowParams.gravity = Gravity.CENTER;
		
		// The ratio is read before reparenting, while the view still has its laid-out size; an
		// unmeasured view falls back to 16:9. Example: 1280x720 at width 480 gives height 270.
		if(videoView.getWidth() != 0 && videoView.getHeight() != 0) {
			mVideoViewRatio = videoView.getHeight() * 1.0f / videoView.getWidth();
		} else {
			mVideoViewRatio = 9.0f / 16.0f;
		}
		BNLogger.i(TAG, "[%s] videoViewRatio=%f,width=%d,height=%d,targetWidth=%d", new Throwable().getStackTrace()[0].getMethodName(),
				mVideoViewRatio, videoView.getWidth(), videoView.getHeight(), width);
		if(width <= 0) {
			width = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
		}
		
		windowParams.width = width;
		windowParams.height = (int)(width * mVideoViewRatio);
		
		// The window is added before the view is moved. If addView throws, for example because the
		// container is already attached, the video stays in its old parent.
		try {
			windowManager.addView(mVideoViewContainer, windowParams);
			ViewGroup currentViewGroup = (ViewGroup) videoView.getParent();
			if(currentViewGroup != null) {
				currentViewGroup.removeView(videoView);
			}
			// Index 0 places the video under the audio-only image and the touch layer.
			mVideoViewContainer.addView(videoView, 0);
		} catch(Exception e) {
			BNLogger.e(TAG,"[%s] e=%s",new Throwable().getStackTrace()[0].getMethodName(),e);
		}
	}
	
	/**
	 * index is the position in the target group; the overlay is removed only if it is attached.
	 */
	public void moveVideoViewToViewGroup(View videoView, ViewGroup viewGroup, int index) {
		ViewGroup currentViewGroup = (ViewGroup) videoView.getParent();
		if(currentViewGroup != null) {
			currentViewGroup.removeView(videoView);
		}
		viewGroup.addView(videoView, index);
		
		if(mVideoViewContainer.getParent() != null) {
			windowManager.removeView(mVideoViewContainer);
		}
	}

	@Override
	public boolean onDown(MotionEvent event) 
	{
		// Records the drag start for ACTION_MOVE in onTouch.
		mWasDown = true;
		mPrevX = event.getRawX();
		mPrevY = event.getRawY();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		BNLogger.i(TAG,"[%s]",new Throwable().getStackTrace()[0].getMethodName());

		
		// Same flags as the notification intent, so a running RootFragmentActivity is reused.
		Intent intent = new Intent(this, RootFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
		
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		BNLogger.i(TAG,"[%s] event=%s",new Throwable().getStackTrace()[0].getMethodName(),event);
		
		// Both detectors see every event; the drag is then handled by hand below, and returning
		// true keeps the whole gesture stream coming to this view.
		mDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		switch(event.getActionMasked()) 
		{
			case MotionEvent.ACTION_DOWN :
			{
				break;
			}
			case MotionEvent.ACTION_UP : 
			{
				mWasDown = false;
				break;
			}
			case MotionEvent.ACTION_MOVE :
			{
				try {
					if(mWasDown) 
					{
						// Raw coordinates are used because the window moves under the finger, so
						// view-relative positions would shift with each update.
						float diffX = event.getRawX() - mPrevX;
						float diffY = event.getRawY() - mPrevY;
					    Display display = windowManager.getDefaultDisplay();
					    Point size = new Point();
					    
					    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					        display.getSize(size);
					    } else {
					        size.x = display.getWidth();
					        size.y = display.getHeight();
					    }
					    
					    // move the window by the drag distance, keeping it inside the display
					    WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams)
					    		mVideoViewContainer.getLayoutParams();
					    // The compound assignment truncates the float delta to int, so sub-pixel
					    // motion is dropped on each event.
					    wmlp.x += diffX;
					    // Example: display 1080 and window 481 leave 599 free, so x is held in
					    // [-299, 300]; ceil rounds the upper bound up, while integer division
					    // truncates the lower.
					    wmlp.x = (int)Math.min(Math.ceil((size.x-wmlp.width)/2.0), Math.max(-(size.x-wmlp.width)/2, wmlp.x));
					    wmlp.y += diffY;
					    // Vertical clamp uses integer division on both bounds, e.g. 1920 minus 270
					    // gives [-825, 825].
					    wmlp.y = Math.min((size.y-wmlp.height)/2, Math.max(-(size.y-wmlp.height)/2, wmlp.y));
					    windowManager.updateViewLayout(mVideoViewContainer, wmlp);
					    // Updated only after a successful move, so the next delta is measured from
					    // where this one left off.
					    mPrevX = event.getRawX();
					    mPrevY = event.getRawY();
					}
				} catch(Exception e) {
	        		BNLogger.e(TAG,"[%s] e=%s",new Throwable().getStackTrace()[0].getMethodName(),e.getMessage());
				}
				break;
			}
		}
		return true;
	}
}
