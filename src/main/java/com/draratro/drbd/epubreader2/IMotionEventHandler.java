/*
 * Takes raw MotionEvents through onTouchEvent and reports gestures to the IListener set with
 * setListener. It also exposes multi-touch, scale and quick-scale state and an int fling
 * sensitivity factor.
 */
package com.draratro.drbd.epubreader2;

import android.view.MotionEvent;

/**
 * タッチイベントを受けてジェスチャーをリスナーへ通知する
 */
public interface IMotionEventHandler {
	void setListener(IListener listener);
	boolean onTouchEvent(MotionEvent event);
	boolean isMultiTouch();
	boolean isScaleInProgress();
	boolean isQuickScaleEnabled();
	void setQuickScaleEnabled(boolean enabled);
	void setFlingSensitivityFactor(int factor);
	int getFlingSensitivityFactor();

	/**
	 * Long-press gestures have their own fling, scroll and scroll-up callbacks apart from the
	 * plain ones. Each callback returns boolean except onLongPress, which returns void.
	 */
	public static interface IListener {
		boolean onDown(MotionEvent e);
		boolean onSingleTap(MotionEvent e);
		boolean onDoubleTap(MotionEvent e);
		boolean onFling(MotionEvent e0, MotionEvent e1, float velocityX, float velocityY);
		boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX, float distanceY);
		boolean onScrollUp(MotionEvent e0, MotionEvent e1);
		boolean onLongPressUp(MotionEvent e0, MotionEvent e1);
		void onLongPress(MotionEvent e);
		boolean onLongPressFling(MotionEvent e0, MotionEvent e1, float velocityX, float velocityY);
		boolean onLongPressScroll(MotionEvent e0, MotionEvent e1, float distanceX, float distanceY);
		boolean onLongPressScrollUp(MotionEvent e0, MotionEvent e1);
	}
}
