/*
 * Vertical ScrollView that leaves a mostly horizontal swipe to its children. The canScroll flag
 * ties the parts together: the inner detector sets it from the first scroll deltas of each
 * gesture. onInterceptTouchEvent resets it to true on ACTION_UP or ACTION_CANCEL and intercepts
 * only when both ScrollView and the detector agree.
 */
package com.quariria.show.ui.custom.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 
 * 重写ScrollView,解决与Horizontal ScrollView的滑动冲突
 * 
 *
 */

public class ImproveScrollView extends ScrollView{
	 View.OnTouchListener mGestureListener;

	 private GestureDetector mGestureDetector;
	 
	 private boolean canScroll = true;

	public ImproveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}


	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		// distanceX：负数：手指向右划，增加可见高度（显示左边隐藏部分）
		// distanceX：正数：手指向左划，减少可见高度（显示右边隐藏部分）
		// distanceY：负数：手指向下划，增加可见高度（显示上边隐藏部分）
		// distanceY：正数：手指向上划，减少可见高度（显示下边隐藏部分）
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Once a gesture turns horizontal, canScroll stays false until ACTION_UP or
			// ACTION_CANCEL, so that gesture never goes back to vertical scrolling.
			if (canScroll) {
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}

			return canScroll;
		}
	}
	
	 @Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		 if(ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL){
			 canScroll = true;
		 }
		 // && short-circuits, so the detector only receives events that ScrollView itself would
		 // intercept. For example, distanceX 10 and distanceY 4 make canScroll false, so the touch
		 // is not intercepted.
		 return super.onInterceptTouchEvent(ev)&&mGestureDetector.onTouchEvent(ev);
	 }
	 
	   
}
