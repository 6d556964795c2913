/*
 * Extends ListView so that a row can be dragged to a new position. startDragging marks a row,
 * touch moves track a finger Y where a copy of the row is drawn, and each row the finger passes
 * over becomes the new drag index, which the listener hears about so it can reorder its data. Rows
 * are matched by view id, so the adapter must set each row view's id to its adapter position.
 * Holding the finger near the top or bottom edge starts a Handler loop that scrolls one row per
 * step. On release, the floating copy slides back into its slot before the listener hears that the
 * drag has ended.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

public class ReorderableListView extends ListView {
	/**
	 * Default timings in milliseconds: the length of the drop animation, the hold time at an edge
	 * before auto-scroll begins, and the interval between later scroll steps.
	 */
	private long animationDuration = 400;
	private long startScrollDelay = 500;
	private long continousScrollDelay = 300;
	private static final int UID_SCROLL_UP = 0;
	private static final int UID_SCROLL_DOWN = 1;
	/**
	 * Height in pixels of the top and bottom edge bands that trigger auto-scroll; init sets it
	 * from 30dp.
	 */
	private int sensitiveSize;
	
	private DragSession drag = new DragSession();
	private DragStateChangedListener dragStateChangedListener;
	/**
	 * When true, the dragged row's slot is left blank and a copy of the row follows the finger;
	 * when false, the row is only hidden while dragging.
	 */
	private boolean drawHollowOnDragging = true;
	/**
	 * dragY is the last finger Y in list coordinates; animY is the top of the floating copy during
	 * the drop animation.
	 */
	private int dragY;
	private int animY;
	/**
	 * True from release until the drop animation ends; onTouchEvent swallows every event during
	 * that time.
	 */
	private boolean animating;
	
	/**
	 * Runs the auto-scroll steps; each step re-posts itself, so a loop lasts until the edge is
	 * reached or onTouchEvent removes the messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case UID_SCROLL_UP:
				View firstChild = getChildAt(0);
				if(firstChild!=null){
					int firstId = firstChild.getId();
					// If the first row sits partly above the top, it is scrolled fully into view
					// and becomes the drop target. Example: id 5 with top -20 becomes position 5
					// at top 0; on the next tick its top is 0, so the list moves on to 4.
					if(firstChild.getTop()<0){
						setDragIndex(firstId);
						setSelectionFromTop(firstId, 0);
						sendEmptyMessageDelayed(UID_SCROLL_UP, continousScrollDelay);
					} else{
						// At index 0 with top 0 nothing is re-posted, so the upward loop stops
						// here.
						if(firstId>0){
							setDragIndex(firstId-1);
							setSelectionFromTop(firstId-1, 0);
							sendEmptyMessageDelayed(UID_SCROLL_UP, continousScrollDelay);
						}
					}
				}
				break;
			case UID_SCROLL_DOWN:
				View lastChild = getChildAt(getChildCount()-1);
				if(lastChild!=null){
					int lastIdx = lastChild.getId();
					if(lastIdx<getCount()){
						final View lastVisibleChild = getChildByRealIndex(getLastVisiblePosition());
						if(lastVisibleChild!=null){
							// Puts the next row where the last visible row was and makes it the
							// target; at the final row, that row is set to the top instead, and
							// the loop keeps re-posting until a move or a release removes it.
							if(lastVisibleChild.getId()+1<getCount()){
								setDragIndex(lastVisibleChild.getId()+1);
								setSelectionFromTop(lastVisibleChild.getId()+1, lastVisibleChild.getTop());
							} else{
								setSelectionFromTop(lastVisibleChild.getId(), 0);
							}
						}
						sendEmptyMessageDelayed(UID_SCROLL_DOWN, continousScrollDelay);
					}
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * @see android.widget.ListView#ListView(android.content.Context)
	 */
	public ReorderableListView(Context context) {
		super(context);
		init();
	}

	/**
	 * @see android.widget.ListView#ListView(android.content.Context, android.util.AttributeSet)
	 */
	public ReorderableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @see android.widget.ListView#ListView(android.content.Context, android.util.AttributeSet, int)
	 */
	public ReorderableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// 30dp converted for the screen density, e.g. 60 px at density 2.0.
		sensitiveSize = (int) convertDipToPx(30f);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Hides whichever child currently holds the dragged index so its slot looks empty; redoing
		// this on every draw keeps it correct after scrolling changes which child holds that
		// index.
		if(drag.dragging || animating) {
			for(int i=0;i<getChildCount();i++) {
				View view = getChildAt(i);
				view.setVisibility(view.getId()!=drag.index?View.VISIBLE:View.INVISIBLE);
			}
		}

		super.dispatchDraw(canvas);

		// Draws the dragged row again over the others, centered on the finger while dragging or at
		// animY during the drop, clipped to the row's size.
		if(drawHollowOnDragging && (drag.dragging || animating)) {
			View dragged = getChildByRealIndex(drag.index);
			if(dragged!=null) {
				canvas.translate(0, animating?animY:(dragY-dragged.getHeight()/2));
				canvas.clipRect(0, 0, dragged.getWidth(), dragged.getHeight());
				dragged.draw(canvas);
			}
		}
	}


	/**
	 * Returns the visible child whose id equals the adapter index, or null when that row is off
	 * screen.
	 */
	public View getChildByRealIndex(int index) {
		for(int i=0;i<getChildCount();i++) {
			View v = getChildAt(i);
			if(v.getId()==index) {
				return v;
			}
		}
		return null;
	}


	public boolean isDragging() {
		return drag.dragging;
	}


	public int getDraggingIndex() {
		return drag.index;
	}

	private void showAllChildren() {
		for(int i=0;i<getChildCount();i++) {
			View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Every event is consumed while the drop animation runs, so a new gesture cannot start
		// mid-animation.
		if(animating) {
			result = true;
		} else{
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch-down during a drag is consumed without reaching ListView.
				if(drag.dragging) {
					break;
				}
				
				result = super.onTouchEvent(ev);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(drag.dragging) {
					drag.dragging = false;
					View draggedChild = getChildByRealIndex(drag.index);
					boolean childOK = draggedChild!=null;
					// The drag ends at once when the dragged row is off screen, or when a listener
					// is set and no floating copy is drawn; otherwise the end notice waits for the
					// animation.
					if(!childOK || dragStateChangedListener!=null && !drawHollowOnDragging) {
						showAllChildren();
						if(dragStateChangedListener!=null) {
							dragStateChangedListener.onDragStateChanged(drag.index, false);
						}
					}

					// Cancels any pending auto-scroll so the list stops moving after release.
					handler.removeMessages(UID_SCROLL_UP);
					handler.removeMessages(UID_SCROLL_DOWN);

					if(childOK) {
						if(drawHollowOnDragging) {
							animating = true;
							// Slides the copy from where it floated, centered on dragY, to the
							// row's current top.
							int toY = draggedChild.getTop();
							int fromY = (dragY-draggedChild.getHeight()/2);
							
							MoveItemAnimation ani = new MoveItemAnimation(fromY, toY);
							ani.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									animating = true;
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									animating = false;
									View draggedChild = getChildByRealIndex(drag.index);
									if(draggedChild!=null) {
										draggedChild.setVisibility(View.VISIBLE);
									}
									if(dragStateChangedListener!=null) {
										showAllChildren();
										dragStateChangedListener.onDragStateChanged(drag.index, false);
									}
								}
							});
							ani.setDuration(animationDuration);
							startAnimation(ani);
							// the touch is consumed while the dropped item animates into place
							break;
						} else{
							// Without the floating copy, the row is just revealed again, and the
							// event then goes to ListView.
							draggedChild.setVisibility(View.VISIBLE);
						}
					}
				}
				result = super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// While dragging, the finger's Y decides the action: near the top or bottom edge
				// an auto-scroll is queued once, with its first step after startScrollDelay;
				// elsewhere any scroll is cancelled and the row under the finger becomes the
				// target.
				if(drag.dragging) {
					dragY = (int)ev.getY();
					if(dragY<sensitiveSize) {
						if(handler.hasMessages(UID_SCROLL_UP)==false) {
							handler.sendEmptyMessageDelayed(UID_SCROLL_UP, startScrollDelay);
						}
					} else if(dragY>getHeight()-sensitiveSize) {
						if(handler.hasMessages(UID_SCROLL_DOWN)==false) {
							handler.sendEmptyMessageDelayed(UID_SCROLL_DOWN, startScrollDelay);
						}
					} else {
						handler.removeMessages(UID_SCROLL_UP);
						handler.removeMessages(UID_SCROLL_DOWN);
						// The hit-test uses raw screen coordinates because isPointInsideView
						// compares them against getLocationOnScreen.
						View target = getChildAtCoord(ev.getRawX(), ev.getRawY(), this);
						if(target!=null) {
							int realIndex = target.getId();
							// Fires onOrderChanged on every move, even while the finger stays over
							// the same row, where the old and new index are equal.
							setDragIndex(realIndex);
						}
					}
	
					invalidate();
					break;
				}
			// Without a drag, MOVE falls through to here so the list scrolls normally.
			default :
				result = super.onTouchEvent(ev);
				break;
			}
		}
		return result;
	}
	
	
	
	public float convertDipToPx(float dip) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getResources().getDisplayMetrics());
		return px;
	}
	
	/**
	 * Edges are exclusive, so a point exactly on a border counts as outside; the point and the
	 * view are both in screen coordinates.
	 */
	public boolean isPointInsideView(float x, float y, View view){
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		//point is inside view bounds
		return (x > viewX && x < (viewX + view.getWidth())) &&
				(y > viewY && y < (viewY + view.getHeight()));
	}
	public View getChildAtCoord(float x, float y,ViewGroup list) {

		for(int i=0; i<list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if(isPointInsideView(x, y, child)) {
				return child;
			}
		}
		return null;
	}
	
	
	
	public void setDragStateChangedListener(
			DragStateChangedListener dragStateChangedListener) {
		this.dragStateChangedListener = dragStateChangedListener;
	}
	/**
	 * Starts dragging the row at this adapter index; later MOVE events move it, and UP or CANCEL
	 * end it.
	 */
	public void startDragging(int index) {
		drag.dragging = true;
		drag.index = index;
		if(dragStateChangedListener!=null) {
			dragStateChangedListener.onDragStateChanged(index, true);
		}
	}
	/**
	 * Reports the old and new index before storing the new one, so the listener can move the item
	 * in its data.
	 */
	public void setDragIndex(int index) {
		if(dragStateChangedListener!=null) {
			dragStateChangedListener.onOrderChanged(drag.index, index);
		}
		drag.index = index;
	}
	
	
	
	public long getStartScrollDelay() {
		return startScrollDelay;
	}


	public void setStartScrollDelay(long startScrollDelay) {
		this.startScrollDelay = startScrollDelay;
	}


	public long getContinousScrollDelay() {
		return continousScrollDelay;
	}


	public void setContinousScrollDelay(long continousScrollDelay) {
		this.continousScrollDelay = continousScrollDelay;
	}


	public int getSensitiveSize() {
		return sensitiveSize;
	}


	public void setSensitiveSize(int sensitiveSize) {
		this.sensitiveSize = sensitiveSize;
	}


	public boolean isDrawHollowOnDragging() {
		return drawHollowOnDragging;
	}


	public void setDrawHollowOnDragging(boolean drawHollowOnDragging) {
		this.drawHollowOnDragging = drawHollowOnDragging;
	}


	public int getDragY() {
		return dragY;
	}


	public void setDragY(int dragY) {
		this.dragY = dragY;
	}


	public boolean isAnimating() {
		return animating;
	}





	/**
	 * Drag state shared by touch handling, the scroll handler and drawing.
	 */
	public class DragSession{
		public boolean dragging;
		public int index;
	}
	
	public interface DragStateChangedListener {
		public abstract void onDragStateChanged(int index, boolean dragging);
		/**
		 * old is the previous drag index; _new is the row now under the finger or scrolled into
		 * view.
		 */
		public abstract void onOrderChanged(int old, int _new);
	}
	
	/**
	 * Moves animY between two tops and redraws on each frame.
	 */
	private class MoveItemAnimation extends Animation {
		private int from;
		private int to;

		public MoveItemAnimation(int from, int to) {
			super();
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Speeds the motion up by 1.6 and clamps it, so the copy arrives at 62.5% of the
			// duration (250 ms of 400) and then waits. Example: from 300 to 100 at time 0.25 gives
			// p 0.4 and animY 220.
			float p = interpolatedTime*1.6f;
			if(p>=1f) {
				p = 1f;
			}
			animY = (int)(from+(to-from)*p);
			invalidate();
		}
	};
}
