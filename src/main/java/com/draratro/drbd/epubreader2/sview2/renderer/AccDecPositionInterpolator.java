/*
 * Moves a two-dimensional screen position from a start point to a goal point over a set duration.
 * The motion is eased with either a cosine ease-out curve or a cosine ease-in-out curve. A caller
 * first arms a move through one of the setInitialPosition overloads, then calls getPosition each
 * frame with the time elapsed since the start. Each call clamps the time ratio, shapes it with the
 * chosen curve, blends start and goal linearly by the result, and hands the point to the callback
 * and to the application. Completion is reported one call after the ratio first reaches 1, and
 * cancel ends a move early while leaving a one-shot canceled flag for isCanceled.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.sview2.Sv2WebtoonUniqueDataBridge;

/**
 * 画面の表示位置を徐々に変化させるクラス
 *
 */
public class AccDecPositionInterpolator implements IPositionInterpolator {
	// 画面位置を求める際に、現在の位置を求める計算用クラス(加減速用)
	public static class AccDecInterpolator implements IValueInterpolator {
		/**
		 * Maps t in 0..1 to an S-shaped curve: t=0 gives (cos(-π)+1)/2 = 0, t=0.5 gives (0+1)/2 =
		 * 0.5 and t=1 gives 1, so the move starts and ends slowly.
		 */
		@Override
		public float getInterpolation(float t) {
			return (float)(Math.cos((t - 1) * Math.PI) + 1) * 0.5f;
		}
	}

	// 画面位置を求める際に、現在の位置を求める計算用クラス(減速用)
	public static class DecInterpolator implements IValueInterpolator {
		/**
		 * Maps t in 0..1 to a quarter cosine wave that rises fast and then flattens: t=0 gives
		 * cos(1.5π)=0, t=0.5 gives cos(1.75π)≈0.707 and t=1 gives cos(2π)=1.
		 */
		@Override
		public float getInterpolation(float t) {
			return (float)Math.cos((t + 3) * Math.PI * 0.5);
		}
	}

	//加減速の指定
	public static final int kDec = 0;		//減速
	/**
	 * Any value of mCurve other than kDec selects the ease-in-out curve in getPosition.
	 */
	public static final int kAccDec = 1;   	//加減速

	@NonNull
	private IValueInterpolator mAccDecInterpolator;       //加減速
	@NonNull
	private IValueInterpolator mDecInterpolator;          //減速
    @NonNull
    private Context mContext;
	/**
	 * Holds the caller's array itself, not a copy, so later changes the caller makes to it show up
	 * in later frames; index 0 is X and index 1 is Y.
	 */
	private float[] mStartPosition = { 0.0f, 0.0f};       //開始座標
	private float[] mGoalPosition = { 0.0f, 0.0f};        //終点座標
    private float mStartAbsPos;                           //開始位置
    private float mEndAbsPos;                             //終点位置
	/**
	 * Divides the elapsed time in getPosition; a zero duration makes every non-negative elapsed
	 * time land on the goal.
	 */
	private long mDuration;                               //アニメーション秒
	private boolean bCompleted;                           //アニメーションが終わったか
    /**
     * Set when a frame has clamped the ratio to 1; the next getPosition call turns it into
     * bCompleted, so the goal frame itself is delivered before completion is reported.
     */
    private boolean bPreComp;                             //アニメーションの残時間が無い
    private boolean bCanceled;                            //取り消されたか

	private int mCurve;                                   //加減速か減速か

	public AccDecPositionInterpolator(@NonNull Context context) {
        mContext = context;
		mAccDecInterpolator = new AccDecInterpolator();
		mDecInterpolator = new DecInterpolator();
		// Starts as completed so an interpolator that was never armed reports no move in progress.
		bCompleted = true;
        bPreComp = false;
        bCanceled = false;
        mStartAbsPos = 0;
	}

	public static AccDecPositionInterpolator newInstance(@NonNull Context context) {
		return new AccDecPositionInterpolator(context);
	}

	@Override
    public float getDistanceY(){
        return Math.abs(mGoalPosition[1] - mStartPosition[1]);
	}

    @Override
    public float getGoalY() {
        return mGoalPosition[1];
    }

    /**
	 * 一定時間後の画面位置を計算して返す
	 * 
	 * @param elapsedMs 開始からの経過時間
	 * @param pos 画面位置のオブジェクト(コールバックから移動後の画面位置を設定)
	 * @return boolean すべての移動が完了した場合は真。
	 */
    @Override
	public boolean getPosition(int pageSerial, long elapsedMs, @Nullable IResult pos) {
        // Second half of the completion handshake: the previous frame already reached the goal, so
        // this call returns true and, with the ratio still past 1, emits the goal position once
        // more.
        if(!bCompleted && bPreComp) {
            bCompleted = true;
            bCanceled = false;
        }
	    // A pageSerial of -1 comes from the overload without a page, and it skips the webtoon edge
	    // check.
	    if (pageSerial != -1) {
	    	final Sv2WebtoonUniqueDataBridge gpViewer = Sv2WebtoonUniqueDataBridge.getInstance();
	    	if (gpViewer.isWebtoonEnabled()){
		    	// 最初または最後のページの場合は止める
	    		final float absPos = gpViewer.getAbsolutePosition(false);
	    		final float deltaY = mGoalPosition[1] - mStartPosition[1];
	    		// Stops at the scroll ends: a move toward smaller Y ends once the absolute
	    		// position is at or below 0, and a move toward larger Y ends once it reaches the
	    		// total image length minus the scaled screen height; no callback is made then.
	    		if ((deltaY < 0 && absPos <= 0)
	    				|| (deltaY > 0 && absPos >= (gpViewer.getTotalImageLength() - gpViewer.getScaledScreenHeight(pageSerial)))) {
	    			bCompleted = true;
                    bCanceled = false;
                    return true;
	    		}
	    	}
	    }

		// The arrays are null only if a caller passed null when arming; the move then ends at once
		// and the application is told with a ratio of 1 and zeroed coordinates.
		if (mStartPosition == null || mGoalPosition == null) {
            bPreComp = true;
            bCompleted = true;
            bCanceled = false;
            if(mContext.getApplicationContext() instanceof ReaderApplication){
                ((ReaderApplication) mContext.getApplicationContext()).onChangeInterpolatorStatus(bCompleted, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
            }
			return bCompleted;
		}

		//拡大縮小の比率を求める
		float ratio = (float)elapsedMs / mDuration;
		if(Float.isNaN(ratio))
			ratio = Float.POSITIVE_INFINITY;
   		if(ratio > 1.0f) {
            bPreComp = true;
   			ratio = 1.0f;
        }
		if(ratio < 0.0f)
			ratio = 0.0f;

		//加減速か、減速かを選択
		float r;
		// Example with the ease-out curve: ratio 0.5 gives r≈0.707, so a move from Y 0 to Y 100
		// reports Y≈70.7.
		if(mCurve != kDec)
			r = mAccDecInterpolator.getInterpolation(ratio);
		else
			r = mDecInterpolator.getInterpolation(ratio);

		if(r < 0.0) r = 0.0f;

        float currX = mStartPosition[0]+(mGoalPosition[0]-mStartPosition[0])*r;
        float currY = mStartPosition[1]+(mGoalPosition[1]-mStartPosition[1])*r;

        if(pos != null){
            //移動後の位置を求める
            pos.onPosition(currX, currY, mStartPosition[0], mStartPosition[1], mGoalPosition[0], mGoalPosition[1]);
        }

        // The application is notified only when the application context is a ReaderApplication; it
        // receives the completion flag, clamped ratio, current point, start and goal.
        if(mContext.getApplicationContext() instanceof ReaderApplication){
            ((ReaderApplication) mContext.getApplicationContext()).onChangeInterpolatorStatus(bCompleted, ratio, currX, currY, mStartPosition[0],
                    mStartPosition[1], mGoalPosition[0], mGoalPosition[1]);
        }


        // Returns false on the frame that first reaches the goal; true comes on the following
        // call, after cancel, or from the early exits above.
        return bCompleted;
	}

    @Override
    public float getStartY() {
        return mStartPosition[1];
    }

    @Override
    public boolean isDownward() {
        // True when the goal Y is smaller than the start Y; isDownward and isUpward are both false
        // for a move with no Y change.
        return getGoalY() - getStartY() < 0;
    }

    @Override
    public boolean isUpward() {
        return getGoalY() - getStartY() > 0;
    }

    /**
	 * 移動計算を始める際の開始座標、終点座標、移動秒数を設定する
	 * 減速を指定
	 * 
	 * @param startPos 開始座標
	 * @param endPos 終点座標
	 * @param duration 開始から終点まで の秒数
     * @param startAbsPos 開始位置(abs)
	 */
    @Override
	public void setInitialPosition(float[] startPos, float[] endPos, long duration, float startAbsPos ) {
		// Routes to the five-argument form, which leaves mEndAbsPos at whatever an earlier call
		// stored.
		setInitialPositionP(startPos, endPos, duration, kDec, startAbsPos);
	}

	/**
	 * 移動計算を始める際の開始座標、終点座標、移動秒数を設定する
	 * 減速を指定すること
	 * 
	 * @param start 開始座標
	 * @param end 終点座標
	 * @param duration 開始から終点まで の秒数
	 * @param curve 加減速か減速かの指定
     * @param startAbsPos 開始位置(abs)
	 */
	public void setInitialPositionP (float[] start, float[] end, long duration , int curve, float startAbsPos) {
    	// Arms a new move by clearing both completion flags and any pending cancel, so the next
    	// getPosition starts from the start point.
    	mStartPosition = start;
    	mGoalPosition = end;
    	mDuration = duration;
        bCompleted = false;
        bPreComp = false;
        mCurve = curve;
        bCanceled = false;
        mStartAbsPos = startAbsPos;
	}

	/**
	 * 移動計算を始める際の開始座標、終点座標、移動秒数を設定する
	 * 減速を指定
	 * 
	 * @param start 開始座標
	 * @param end 終点座標
	 * @param duration 開始から終点まで の秒数
     * @param startAbsPos 開始位置(abs)
     * @param endAbsPos 終点位置(abs)
	 */
    @Override
	public void setInitialPosition(float[] start, float[] end, long duration, float startAbsPos, float endAbsPos) {
		setInitialPositionP(start, end, duration, kDec, startAbsPos, endAbsPos);
	}

    /**
     * 移動計算を始める際の開始座標、終点座標、移動秒数を設定する
     * 減速を指定すること
     *
     * @param start 開始座標
     * @param end 終点座標
     * @param duration 開始から終点まで の秒数
     * @param curve 加減速か減速かの指定
     * @param startAbsPos 開始位置(abs)
     * @param endAbsPos 終点位置(abs)
     */
    public void setInitialPositionP (float[] start, float[] end, long duration , int curve, float startAbsPos, float endAbsPos) {
        mStartPosition = start;
        mGoalPosition = end;
        mDuration = duration;
        bCompleted = false;
        bPreComp = false;
        mCurve = curve;
        bCanceled = false;
        mStartAbsPos = startAbsPos;
        mEndAbsPos = endAbsPos;
    }

    /**
     * 移動計算を始める際の開始座標、終点座標、移動秒数を設定する
     * 減速を指定
     *
     * @param start 開始座標
     * @param end 終点座標
     * @param duration 開始から終点まで の秒数
     */
    @Override
    public void setInitialPosition(float[] start, float[] end, long duration) {
        // A move armed this way resets both absolute positions to 0.
        setInitialPositionP(start, end, duration, kDec, 0, 0);
    }

    /**
	 * 一定時間後の画面位置を計算して返す
	 * 
	 * @param elapsedMs 開始からの経過時間
	 * @param pos 画面位置のオブジェクト(コールバックから移動後の画面位置を設定)
	 * @return boolean すべての移動が完了した場合は真。
	 */
    @Override
	public boolean getPosition(long elapsedMs, @Nullable IResult pos) {
        return getPosition(-1, elapsedMs, pos);
	}

	/**
	 * 移動を取り消す(今の位置でアニメーション完了させる)
	 */
    @Override
	public void cancel() {
        // Marks the move complete so the next getPosition returns true without waiting for the
        // duration; bCanceled stays set for isCanceled unless an early-exit path of getPosition
        // clears it first.
        bCompleted = true;
        bCanceled = true;
	}

	/**
	 * 移動秒数を得る
	 * 
	 * @return 移動秒数
	 */
    @Override
    public long getDuration() {return mDuration;}

    @Override
    public float getEndAbsPos() {
        return mEndAbsPos;
    }

    @Override
    public float getStartAbsPos() {
        return mStartAbsPos;
    }

    /**
	 * 途中で取り消されたかどうかのフラグを読む
	 * 
	 * @return boolean 途中で取り消されたアニメーションなら真
	 */
    @Override
	public boolean isCanceled() {
        // Read-once flag: a true result is cleared, so a second call returns false until cancel is
        // called again.
        boolean bRet = bCanceled;
        bCanceled = false;
		return bRet;
	}

	/**
	 * アニメーションが完了したかの状態を読む
	 * 
	 * @return boolean 完了したアニメーションなら真
	 */
    @Override
	public boolean isCompleted() {return bCompleted;}
}
