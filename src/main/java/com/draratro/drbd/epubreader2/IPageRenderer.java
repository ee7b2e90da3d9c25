/*
 * Declares the page renderer that a view initializes, starts and stops, and that runs page-turn
 * animations, scrolling, flinging and zoom scaling. A finished animation reports an IOperation,
 * holding a direction and an attitude, to IAnimationListener. captureScreen hands back a bitmap
 * with a success flag.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 画面描画機能に対するインターフェイス
 */
public interface IPageRenderer {
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kAnimationFlip,kAnimationSlide,kAnimationPeel,kAnimationFade, kAnimationUndef})
	@interface AnimationType{};
	/**
	 * kAnimationUndef is 0 and the animations are 1 to 4. These numbers differ from IEpubSetting's
	 * PAGE_TRANSITION values (for example FLIP is 0 there and 1 here), so the two sets can't be
	 * swapped.
	 */
	int kAnimationUndef = 0;
	int kAnimationFlip = 1;
	int kAnimationSlide = 2;
	int kAnimationPeel = 3;
	int kAnimationFade = 4;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kOperationForward, kOperationBackward, kOperationPrevBarrier, kOperationNextBarrier})
	@interface OperationDirection{};
	/**
	 * Direction values start at 1, so 0 is not in the OperationDirection set.
	 */
	int kOperationForward  = 1;
	int kOperationBackward = 2;
	int kOperationPrevBarrier = 3;
	int kOperationNextBarrier = 4;

	 @Retention(RetentionPolicy.SOURCE)
	@IntDef({kOperationExecute, kOperationUnsettle, kOperationCancel})
	@interface OperationAttitude{};
	/**
	 * kOperationUnsettle is 0, while Execute is 1 and Cancel is 2.
	 */
	int kOperationExecute  = 1;
	int kOperationUnsettle = 0;
	int kOperationCancel = 2;

	interface IOperation {
		@OperationDirection
		int direction();
		@OperationAttitude
		int attitude();
	}

	void setCurrentPageIndex(int pageIndex, boolean setZoomLevel, int renderingPriority);
	void initialize(IEpubView2 view, int leftFirst);
	void startRendering();
	void stopRendering();
	void autoTurn(int direction);

	interface IAnimationListener {
		void onCompleted(IPageRenderer.IOperation operation);
	}

	void executeAnimation(IAnimationListener listener);

	void scroll(float distanceX, float distanceY, float x, float y);
	void fling(float wholeX, float wholeY, float x, float y, float velocityX, float velocityY);


	interface ICaptureScreenCallback {
		void onCompleted(boolean success, Bitmap image);
	}

	void captureScreen(@Nullable ICaptureScreenCallback callback);
	void onScaleBegin(ZoomScaleFactor scaleFactor);
	boolean isReady();
	void popAfterNextRendering(boolean pop);

	void forceUpdateTexture();

	interface IScaleLambda {
		void onCompleted(ZoomScaleFactor zoomScaleFactor);
	}
	void applyZoomScaleFactor(ZoomScaleFactor factor, @Nullable IScaleLambda lambda);
	void onScale(ZoomScaleFactor zoomScaleFactor);
	void onScaleEnd(ZoomScaleFactor zoomScaleFactor);

	void down(float x, float y);

	boolean isEffective(float x, float y, float velocityX, float velocityY);

}
