package com.quariria.show.ui.custom.viewer.gestures;

/**
 * onFling takes startX and startY before the two velocities; all four are floats, so swapped
 * arguments still compile.
 */
public interface OnGestureListener {

	/**
	 * 发生缩放手势时回调
	 * 
	 * @param scaleFactor 缩放比例
	 * @param focusX X方向缩放焦点
	 * @param focusY Y方向缩放焦点
	 */
	public void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * 发生滑动手势时回调
	 * 
	 * @param dx X方向滑动距离
	 * @param dy Y方向滑动距离
	 */
	public void onDrag(float dx, float dy);

	/**
	 * 发生在某个方向上短时间内快速运动时回调(如：甩动、飞起等)
	 * 
	 * @param velocityX X方向上运动速率
	 * @param velocityY Y方向上运动速率
	 */
	public void onFling(float startX, float startY, float velocityX, float velocityY);

}
