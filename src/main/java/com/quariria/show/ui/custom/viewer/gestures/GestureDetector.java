package com.quariria.show.ui.custom.viewer.gestures;

import android.view.MotionEvent;

/**
 * Implementers turn raw MotionEvents into calls on the OnGestureListener set here.
 */
public interface GestureDetector {

	/**
	 * 设置手势操作反馈
	 * 
	 * @param listener
	 */
	public void setOnGestureListener(OnGestureListener listener);

	/**
	 * 系统触摸事件拦截，在onTouchEvent中使用
	 * 
	 * @param ev
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent ev);

	/**
	 * 判断是否在缩放中...
	 * 
	 * @return
	 */
	public boolean isScaling();

}
