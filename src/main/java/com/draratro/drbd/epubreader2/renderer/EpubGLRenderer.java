/*
 * Draws EPUB pages with OpenGL ES 2.0 as a GLSurfaceView renderer, holding a previous, current and
 * next page and turning between them with a still, slide or peel effect. Gesture and control calls
 * are forwarded to whichever state object RenderStateManager holds, and all states share one
 * Operation that records the decided turn direction and whether it will execute, cancel or stop at
 * a first- or last-page barrier. Each frame applies any requested state change, calls prepare and
 * then draw on the current state, fires a pending after-render callback, captures a screenshot if
 * one was requested, and sleeps to hold about 30 frames per second. setPageData sends control
 * through SetupState into AnimationState; a finished animation moves to CompletedState, and
 * scaling switches to ZoomState.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IPageRenderer;
import com.draratro.drbd.epubreader2.R;
import com.draratro.drbd.epubreader2.ZoomScaleFactor;

import app.opengl.BufferUtils;
import app.opengl.GlTexture;

import app.media.State;
import app.media.StateManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import logging.Logger;

/**
 * The GLSurfaceView.Renderer callbacks onSurfaceCreated, onSurfaceChanged and onDrawFrame run on
 * the view's render thread, so the state draw methods, the animation listeners and the screenshot
 * callbacks reached from onDrawFrame are all called on that thread.
 */
class EpubGLRenderer implements GLSurfaceView.Renderer, IEpubGLRenderer
{
    /**
     * Holds one turn decision as two integer codes; the renderer keeps a single instance in
     * mDecidedOperation that the gesture handlers rewrite and that is handed, as the same object,
     * to the animation listener when an animation finishes.
     */
    public static class Operation implements IPageRenderer.IOperation
    {
        // direction: 0 = unsettle, 1 = forward, 2 = backward
        private int mDirection = 0;
        // attitude: 1 = execute, 2 = cancel, 3 = prev barrier, 4 = next barrier
        private int mAttitude = 2;

        // コンストラクタ
        public Operation(){
        }

        /**
         * Returns to the constructor defaults, which read as an undecided, cancelled turn.
         */
        public void reset(){
            setDirection(0);
            setAttitude(2);
        }

        /**
         * Copies both codes from any IOperation without checking them against the known ranges.
         */
        public void set(@NonNull IPageRenderer.IOperation 操作状態){
            setDirection(操作状態.direction());
            setAttitude(操作状態.attitude());
        }

        /**
         * Codes outside the listed cases print as "not-def"; for example attitude 1 with direction
         * 2 gives "Operation[att:execute, dir:backward]".
         */
        @Override
        public String toString() {
            String s_attitude = "not-def";
            switch (mAttitude){
                case 1:
                    s_attitude = "execute";
                    break;
                case 2:
                    s_attitude = "cancel";
                    break;
                case 3:
                    s_attitude = "prev barrier";
                    break;
                case 4:
                    s_attitude = "next barrier";
                    break;
            }
            String s_direction = "not-def";
            switch(mDirection){
                case 0 :
                    s_direction = "unsettle";
                    break;
                case 1 :
                    s_direction = "forward";
                    break;
                case 2 :
                    s_direction = "backward";
                    break;
            }

            return  String.format(Locale.US,
                            "Operation[att:%s, dir:%s]",
                            s_attitude,
                            s_direction
                    );
        }

        @Override
        public int attitude() {
            return mAttitude;
        }

        @Override
        public int direction() {
            return mDirection;
        }

        public void setAttitude(int attitude) {
            this.mAttitude = attitude;
        }

        public void setDirection(int direction) {
            this.mDirection = direction;
        }
    }

    /**
     * Receives the two peel flags computed by canPeel, which calls it exactly once, before
     * returning.
     */
    public interface PeelCheckCallback {
        void result(boolean canPeelPrev, boolean canPeelNext);
    }

    /**
     * Decides whether a peel may be used toward each neighbour: the neighbour must exist, share
     * the current page's view type, and its facing viewport must match in size within the
     * isSameSize tolerance. View type 0 compares whole centre viewports; other types compare the
     * current page's edge with the neighbour's opposite edge, mirrored between book directions 0
     * and 1. Any other book direction, or a missing current page or page info, reports both as
     * false.
     */
    private void canPeel( @NonNull PeelCheckCallback callback ){
        boolean bPrev = false;
        boolean bNext = false;

        IEpubPageInfo info = null;
        if( mPageData[1] != null ) info = mPageData[1].getPageInfo();
        if (info != null) {
            IEpubPageInfo infoPrev = null;
            if( mPageData[0] != null ) infoPrev = mPageData[0].getPageInfo();
            IEpubPageInfo infoNext = null;
            if( mPageData[2] != null ) infoNext = mPageData[2].getPageInfo();

            // In direction 0 the previous page meets the current one at the current page's left
            // viewport and the next page at its right; direction 1 swaps these edges.
            switch( getPageDirection() ){
                case 0:
                    bPrev = ( infoPrev != null &&  info.getViewType() == infoPrev.getViewType() ) ?
                            ( (info.getViewType() == 0) ?
                                isSameSize( info.getViewport().getCenterViewport(),
                                            infoPrev.getViewport().getCenterViewport()):
                                isSameSize( info.getViewport().getLeftViewport(),
                                            infoPrev.getViewport().getRightViewport())
                            ) : false;
                    bNext =(infoNext != null &&  info.getViewType() == infoNext.getViewType() ) ?
                            ( (info.getViewType() == 0) ?
                                isSameSize( info.getViewport().getCenterViewport(),
                                            infoNext.getViewport().getCenterViewport()):
                                isSameSize( info.getViewport().getRightViewport(),
                                            infoNext.getViewport().getLeftViewport())
                            ) : false;
                    break;
                case 1:
                    bPrev = ( infoPrev != null &&  info.getViewType() == infoPrev.getViewType() ) ?
                            ( (info.getViewType() == 0) ?
                                isSameSize( info.getViewport().getCenterViewport(),
                                        infoPrev.getViewport().getCenterViewport()):
                                isSameSize( info.getViewport().getRightViewport(),
                                        infoPrev.getViewport().getLeftViewport())
                            ) : false;
                    bNext =(infoNext != null &&  info.getViewType() == infoNext.getViewType() ) ?
                            ( (info.getViewType() == 0) ?
                                isSameSize( info.getViewport().getCenterViewport(),
                                        infoNext.getViewport().getCenterViewport()):
                                isSameSize( info.getViewport().getLeftViewport(),
                                        infoNext.getViewport().getRightViewport())
                            ) : false;
                    break;
            }
        }

        callback.result(bPrev, bNext);
    }

    /**
     * Sleeps off whatever remains of the frame budget. The budget is 1000/fps truncated to whole
     * milliseconds, 33 for 30 fps; if 20 ms passed since the last frame it sleeps 13 ms, and a
     * frame that already took 33 ms or more does not sleep. On the first frame lastTick is 0, so
     * the difference is hugely negative and no sleep happens. An interrupt is only logged.
     */
    private void checkFrameRate( float fps ){
        // フレームレートのチェック
        long curTick = getTick();
        long diff = (long)(1000f/fps) - (curTick - lastTick);
        if( diff > 0 ) {
            try {
                Thread.sleep(diff, 0);
            } catch( InterruptedException e ){
                Logger.log("interrupted");
            }
        }
        // The tick is taken after the sleep, so only render time counts toward the next frame's
        // elapsed time and the period stays near 33 ms instead of 33 ms plus render time.
        lastTick = getTick();
    }

    /**
     * Shows the current page unmoved using texture slot kCurTex over the full-screen VBO; with no
     * current page nothing is drawn and the frame keeps the grey clear colour.
     */
    private void drawStill(){
        IPageData pageData1 = mPageData[1]; // current
        if( pageData1 != null ) {
            ((PageTexture) mPageTextures[kCurTex]).setPageData(pageData1);
            ((PageTexture) mPageTextures[kCurTex]).updateTexture(mBookmarkSize, mDensity);

            mVBOFull.applyTexCoord();

            drawTexture(mVBOFull, mPageTextures[kCurTex], 0f, 0f);
        }
    }

    /**
     * Draws one textured triangle strip from the VBO. The matrix is column-major as OpenGL
     * expects, so x and y in its last row are a translation; it is sent as uPVMatrix in place of
     * mPV, so with x and y both 0 the vertex positions are used directly as clip-space
     * coordinates. The VBO is bound before the program and attributes are set, and both are
     * released again afterwards.
     */
    private void drawTexture(@NonNull IScaledVBO vbo, @NonNull IPageTexture texture, float x, float y ){
        final float[] matrix =
        {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            x, y,  0f, 1f
        };
        FloatBuffer mat = BufferUtils.toFloatBuffer( matrix );

        vbo.bind();
        mGLDrawTexture.useProgram();
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texture.getTexId() );

        mGLDrawTexture.set_uTex( 0 );
        mGLDrawTexture.set_uPVMatrix( mat );

        // ストライドとオフセットはバイト単位
        mGLDrawTexture.set_aPosition( 4 * vbo.stride(), 0 );
        // Texture coordinates start 12 bytes in, after three position floats, and take 8 bytes, so
        // the diffuse attribute starts at byte 20; all three share the same byte stride,
        // vbo.stride() floats times 4.
        mGLDrawTexture.set_aTexCoord( 4 * vbo.stride(), 12 );
        mGLDrawTexture.set_aDiffuse( 4 * vbo.stride(), 20 );

        // Every consecutive triple of the counts() vertices forms one triangle of the strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vbo.counts() );

        mGLDrawTexture.release();

        vbo.unbind();
    }

    /**
     * Book direction codes used in this class are 0 and 1, which mirror each other's horizontal
     * sense, and -1, which several switches treat as no turning.
     */
    private int getPageDirection(){
        return mInfo.getBookDirection();
    }

    //================================

    public class RenderStateManager extends StateManager {
        /**
         * Private so only the enclosing renderer creates the manager; the overrides only narrow
         * the types to IRenderState.
         */
        private RenderStateManager() {
        }

        public void setState(IRenderState s) {
            super.setState(s);
        }

        @Override
        public IRenderState getCurrentState() {
            return (IRenderState) super.getCurrentState();
        }
    }

    /**
     * Per-frame contract: onDrawFrame calls prepare and then draw on the current state, while the
     * event methods arrive through the renderer's public entry points.
     */
    public interface IRenderState extends State {
        @Override
        void enter();

        @Override
        void leave();

        // event
        void onScroll( float x1, float y1, float x2, float y2 )    ;
        void onFling( float x1, float y1, float x2, float y2, float vx, float vy ) ;

        // autoTurn
        void autoTurn(int status);

        void prepare();
        void draw();
        void executeAnimation( @NonNull IPageRenderer.IAnimationListener callback ) ;
    }

    /**
     * Default state: every event is ignored and draw paints nothing, while executeAnimation still
     * reports completion at once, so a listener gets its callback even in states that cannot
     * animate.
     */
    public class SimpleState implements IRenderState {
        private SimpleState() {
        }

        @Override
        public void enter() {
            Logger.log("%s.enter()", getClass().getSimpleName());
        }

        @Override
        public void leave() {
            Logger.log("%s.leave()", getClass().getSimpleName());
        }

        @Override
        public void onScroll( float x1, float y1, float x2, float y2 ){

        }

        @Override
        public void onFling( float x1, float y1, float x2, float y2, float vx, float vy ){

        }

        @Override
        public void autoTurn(int status){

        }

        @Override
        public void prepare(){

        }

        @Override
        public void draw() {

        }

        @Override
        public void executeAnimation( @NonNull IPageRenderer.IAnimationListener callback ){
            Logger.log("%s.executeAnimation(%s)", getClass().getSimpleName(), callback.toString() );
            // A fresh anonymous operation reporting cancel (2) with an unsettled direction (0),
            // independent of mDecidedOperation.
            callback.onCompleted(new IPageRenderer.IOperation() {
                @Override
                public int attitude() {
                    return 2;
                }

                @Override
                public int direction() {
                    return 0;
                }
            });
        }
    }

    /**
     * The state in effect from construction until the first setPageData; it draws nothing.
     */
    public class InitializedState extends SimpleState {
        private InitializedState() {
        }
    }

    /**
     * Entry state for newly supplied pages: it clears the decision and forwards straight to
     * AnimationState.
     */
    public class SetupState extends SimpleState {
        private SetupState() {
        }

        @Override
        public void enter() {
            super.enter();
            // Clears any decision left from a previous turn so the next gesture starts undecided.
            mDecidedOperation.setDirection(0);
            mDecidedOperation.setAttitude(2);

            // MUST next state is Animation State.
            mStateManager.setState( mAnimationState );
        }

        /**
         * Draws the current page still for as long as this state remains current.
         */
        @Override
        public void draw() {
            drawStill();
        }

        @Override
        public void leave() {
            super.leave();
        }
    }

    /**
     * Tracks the finger and the turn animation. onScroll records the touch-down point mDown and
     * the current point mNow; executeAnimation sets the interpolator from the present offset to a
     * goal; prepare advances mNow by elapsed time; draw renders with the chosen effect and, once
     * the interpolator reports completion, notifies the listener and moves to CompletedState.
     */
    public class AnimationState extends SimpleState {
        /**
         * Sentinel for lastPosX meaning no scroll sample has been seen since enter.
         */
        private final float NOT_YET_INITIALIZED = 9999.9f;
        @Nullable private IPageRenderer.IAnimationListener mAnimationListener = null;

        private float mGoalPos;
        private boolean mbAnimation = false;
        /**
         * The interpolator produces offsets relative to the touch-down point, so they are added
         * back: with mDown at (0.6, 0.4) and an offset of (-1, 0), mNow becomes (-0.4, 0.4).
         */
        IPositionInterpolator.IResult mCallback  = new IPositionInterpolator.IResult(){
            @Override
            public void onPosition(float x, float y) {
                mNow[0] = x + mDown[0];
                mNow[1] = y + mDown[1];
            }
        };

        /**
         * Set by prepare from the interpolator's return value and checked by draw.
         */
        private boolean bCompleted = false;

        @NonNull
        private IPositionInterpolator mPositionInterpolator;

        @NonNull
        private float[] mNow;

        @NonNull
        private float[] mDown;

        private float lastPosX;

        public boolean isAnimate(){
            return mbAnimation;
        }

        /**
         * Needs a Context only to build the interpolator; the two arrays hold x and y.
         */
        public AnimationState( @NonNull Context context ){
            // interpolator
            mPositionInterpolator = AccDecPositionInterpolator.newInstance( context );
            mNow = new float[ 2 ];
            mDown = new float[ 2 ];
        }

        /**
         * Zeroing both points makes the start offset 0 for a turn with no drag, such as an
         * autoTurn.
         */
        @Override
        public void enter() {
            super.enter();

            mNow[0] = 0f;
            mNow[1] = 0f;
            mDown[0] = 0f;
            mDown[1] = 0f;
            lastPosX = NOT_YET_INITIALIZED; // 以前の値との比較用（当初じゃ値として不正な値）
        }

        /**
         * Only logs; mbAnimation and bCompleted are left as they are and are cleared only in draw
         * when an animation finishes.
         */
        @Override
        public void leave() {
            super.leave();
            if( mbAnimation && !bCompleted ){
                Logger.log( "############## Animation Canceled ###############");
            }
        }

        /**
         * Decides a turn without a drag: status 1 asks forward, 2 backward, 0 none. It only sets
         * mDecidedOperation; the motion begins when executeAnimation runs. On the last page a
         * forward request becomes attitude 4, so executeAnimation aims at 0 and the page springs
         * back. Other status values, or no current page, leave the decision unchanged.
         */
        @Override
        public void autoTurn( int status ){

            super.autoTurn(status);

            // 成立状態の設定
            IPageData pageData = mPageData[1];
            if( pageData != null ) {
                IEpubPageInfo info = pageData.getPageInfo();

                boolean bFirst = info.isFirstPage();
                boolean bLast = info.isLastPage();

                switch (status) {
                    case 1:
                        if (bLast) {
                            mDecidedOperation.setDirection(1);
                            mDecidedOperation.setAttitude(4);
                        } else {
                            // Book direction -1 turns the request into a cancel with no direction.
                            switch (getPageDirection()) {
                                case 0:
                                case 1:
                                    mDecidedOperation.setDirection(1);
                                    mDecidedOperation.setAttitude(1);
                                    break;
                                case -1:
                                    mDecidedOperation.setDirection(0);
                                    mDecidedOperation.setAttitude(2);
                                    break;
                            }
                        }
                        break;
                    case 2:
                        if (bFirst) {
                            mDecidedOperation.setDirection(2);
                            mDecidedOperation.setAttitude(3);
                        } else {
                            switch (getPageDirection()) {
                                case 0:
                                case 1:
                                    mDecidedOperation.setDirection(2);
                                    mDecidedOperation.setAttitude(1);
                                    break;
                                case -1:
                                    mDecidedOperation.setDirection(0);
                                    mDecidedOperation.setAttitude(2);
                                    break;
                            }
                        }
                        break;
                    case 0:
                        mDecidedOperation.setDirection(0);
                        mDecidedOperation.setAttitude(2);
                        break;
                }
            }
        }

        /**
         * Chooses the effect by animation type: 0, 1 and 4 draw still, 2 slides, and 3 peels only
         * when canPeel allowed it toward the decided side, otherwise slides. An undecided
         * direction always draws still, and any other type code draws nothing. The sub-renderers
         * are null until onSurfaceCreated, hence the guards.
         */
        @Override
        public void draw() {

            if( mDecidedOperation.direction() == 0 ){
                drawStill();
            } else {
                switch( mAnimationType ){
                    case 0:
                        drawStill();
                        break;
                    case 1:
                        drawStill();
                        break;
                    case 2:
                        if( mSlideRenderer != null ) {
                            mSlideRenderer.draw(mDrawingContext, mNow, mDown, mDecidedOperation);
                        }
                        break;
                    case 3:
                        if( (mDecidedOperation.direction() == 1 && EpubGLRenderer.this.bPeelNext) ||
                            (mDecidedOperation.direction() == 2 && EpubGLRenderer.this.bPeelPrev)
                        ){
                            if( mPeelRenderer != null ) {
                                mPeelRenderer.draw(mDrawingContext, mNow, mDown, mDecidedOperation);
                            }
                        }else{
                            if( mSlideRenderer != null ) {
                                mSlideRenderer.draw(mDrawingContext, mNow, mDown, mDecidedOperation);
                            }
                        }
                        break;
                    case 4:
                        drawStill();
                        break;
                }
            }

            // 終了時の制御変数の制御
            if( mbAnimation && bCompleted ){
                switch( mDecidedOperation.attitude() ){
                    case 1: // executed
                        switch( mDecidedOperation.direction() ){
                            case 0:
                                mCompletedState.setupTexture( mPageData[1] );  // current
                                break;
                            case 1:
                                mCompletedState.setupTexture( mPageData[2] );  // next
                                break;
                            case 2:
                                mCompletedState.setupTexture( mPageData[0] );  // previous
                                break;
                        }
                        break;
                    case 2: // canceled
                    case 3: // canceled because of barrier
                    case 4: // canceled because of barrier
                        mCompletedState.setupTexture( mPageData[1] );  // current
                        break;
                }

                // The listener is called on the render thread with mDecidedOperation itself, and
                // the reference is kept afterwards.
                if( mAnimationListener != null ){
                    Logger.log( "AnimationCompleted(%s)", mDecidedOperation.toString() );
                    mAnimationListener.onCompleted( mDecidedOperation );
                }

                // Both flags are cleared before leaving so isReady turns true and a later
                // executeAnimation is accepted.
                mbAnimation = false;
                bCompleted = false;

                mStateManager.setState( mCompletedState );
            }
        }

        /**
         * Must run before draw each frame: the time elapsed since mStartTick goes to the
         * interpolator, which writes the position through mCallback and returns whether the end is
         * reached.
         */
        @Override
        public void prepare() {
            super.prepare();

            // コンバート処理
            if( mbAnimation ){
                long timeLapse = EpubGLRenderer.this.getTick() - mStartTick;
                bCompleted = mPositionInterpolator.getPosition( timeLapse, mCallback );
            }
        }

        /**
         * Starts the release motion after a gesture or autoTurn; a call while an animation is
         * running is logged and ignored. The goal x offset is +1 or -1 for an executed turn, with
         * the sign set by book direction (forward goes to -1 in direction 0 and to +1 in direction
         * 1, backward the opposite), and 0 for every cancel and for book direction -1. The start
         * tick is taken only after the interpolator is configured.
         */
        @Override
        public void executeAnimation( @NonNull IPageRenderer.IAnimationListener listener ) {
            if( mbAnimation ){
                Logger.log("previous animation is still under processing." );
                return;
            }
            mbAnimation = true;
            mAnimationListener = listener;

            // 終了状態
            switch( mDecidedOperation.attitude()){
                case 1: // executed
                    switch( mDecidedOperation.direction() ){
                        case 0:
                            mGoalPos = 0f;
                            break;
                        case 1:
                            switch( getPageDirection() ) {
                                case 1:
                                    mGoalPos = +1f;
                                    break;
                                case 0:
                                    mGoalPos = -1f;
                                    break;
                                case -1:
                                    mGoalPos = 0f;
                                    break;
                            }
                            break;
                        case 2:
                            switch( getPageDirection() ) {
                                case 1:
                                    mGoalPos = -1f;
                                    break;
                                case 0:
                                    mGoalPos = +1f;
                                    break;
                                case -1:
                                    mGoalPos = 0f;
                                    break;
                            }
                            break;
                    }
                    break;
                case 2: // canceled
                case 3: // canceled because of barrier
                case 4: // canceled because of barrier
                    mGoalPos = 0f;
                    break;
            }

            // Motion starts from the present drag offset: with mDown x at 0.6 and mNow x at 0.2,
            // diff x is -0.4, and an executed forward turn in direction 0 then runs from -0.4 to
            // -1.
            float diff[] = { mNow[0] - mDown[0], mNow[1] - mDown[1] };
            float end[] = { mGoalPos, 0f };

            switch( mAnimationType ){
                case 1:
                    mPositionInterpolator.setInitialPosition( diff, end, 0 );
                    break;
                case 3:
                    if( (mDecidedOperation.direction() == 1 && EpubGLRenderer.this.bPeelNext) ||
                        (mDecidedOperation.direction() == 2 && EpubGLRenderer.this.bPeelPrev)
                    ){
                        IPageData pageData = mPageData[1]; // current
                        if( pageData != null ) {
                            int type = pageData.getPageInfo().getViewType();
                            // A view type other than 0 or 1 leaves the interpolator unconfigured,
                            // so it keeps whatever setup it had before.
                            switch( type ) {
                                case 0:
                                    mPositionInterpolator.setInitialPosition( diff, end, 200 );
                                    break;
                                case 1:
                                    // For view type 1 a peel travels only half the distance, so a
                                    // goal of -1 becomes -0.5.
                                    end[0] /= 2;
                                    mPositionInterpolator.setInitialPosition( diff, end, 300 );
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            Logger.log( "missing current page data #2" );
                            mPositionInterpolator.setInitialPosition( diff, diff, 0 );
                        }

                    }else{
                        IPageData pageData = mPageData[1]; // current
                        if( pageData != null ) {
                            int type = pageData.getPageInfo().getViewType();
                            switch( type ) {
                                case 0:
                                    mPositionInterpolator.setInitialPosition( diff, end, 200 );
                                    break;
                                case 1:
                                    mPositionInterpolator.setInitialPosition( diff, end, 300 );
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            Logger.log( "missing current page data #3" );
                            mPositionInterpolator.setInitialPosition( diff, diff, 0 );
                        }
                    }
                    break;
                case 2:
                case 4:
                {
                    IPageData pageData = mPageData[1]; // current
                    if( pageData != null ) {
                        int type = pageData.getPageInfo().getViewType();
                        switch( type ){
                            case 0:
                                mPositionInterpolator.setInitialPosition( diff, end, 200 );
                                break;
                            case 1:
                                mPositionInterpolator.setInitialPosition( diff, end, 300 );
                                break;
                            default:
                                break;
                        }
                    }else{
                        Logger.log( "missing current page data #1" );
                        mPositionInterpolator.setInitialPosition( diff, diff, 0 );
                    }
                }
                break;
                // Animation type 0 has no case of its own and lands here with unknown codes; start
                // and end both equal diff, so the offset stays where the finger left it.
                default:
                    Logger.log( "AnimationType : AnimationUndef (%d)", mAnimationType );
                    mPositionInterpolator.setInitialPosition( diff, diff, 0 );
                    break;
            }

            mStartTick = EpubGLRenderer.this.getTick();
        }

        // イベント実装
        @Override
        public void onScroll( float xd, float yd, float xu, float yu  ){
            // Follows the finger and decides the turn; while an animation runs the drag is
            // ignored. The horizontal offset is clamped to the left and right limits, which are 0
            // toward a barrier, and the vertical offset to ±1. Once the offset passes
            // mThresholdAnimationX the direction is fixed for the gesture; the attitude is execute
            // only while the finger is still moving that way compared with the previous sample,
            // and cancel otherwise, including the first sample after enter.
            super.onScroll( xd, yd, xu, yu );
            if( mbAnimation ){
                return;
            }

            // 此処で限界のチェックを行う
            IPageData pageData = mPageData[1];  // current
            if( pageData != null ) {
                IEpubPageInfo info = pageData.getPageInfo();

                boolean bFirst = info.isFirstPage();
                boolean bLast  = info.isLastPage();

                // clamp 範囲外は0点に
                float right_limit = 0f;
                float left_limit = 0f;

                // In direction 0 a positive x offset heads backward, so the first page pins it at
                // 0 and the last page pins negative offsets; direction 1 mirrors this. Book
                // direction -1 keeps both limits at 0, so the x offset is held at 0.
                switch (getPageDirection()) {
                    case 0:
                        right_limit = bFirst?0f:+1f;
                        left_limit = bLast?0f:-1f;
                        break;
                    case 1:
                        right_limit = bLast ? 0f : +1f;
                        left_limit = bFirst ? 0f : -1f;
                        break;
                }
                // Clamping moves xu, not xd: with xd 0.2 and xu 1.5 on a middle page the limit +1
                // makes xu 1.2.
                if (xu - xd > right_limit) xu = xd + right_limit;
                if (xu - xd < left_limit) xu = xd + left_limit;
                if (yu - yd > +1f) yu = yd + 1f;
                if (yu - yd < -1f) yu = yd - 1f;

                float dx = xu - xd;
                switch (getPageDirection()) {
                    case 0:
                        // Example in direction 0 on a middle page: xd 0.5 and xu 0.7 give dx 0.2,
                        // the direction becomes backward, and if the previous sample was 0.65 the
                        // step is +0.05, so the attitude becomes execute.
                        if (dx > mThresholdAnimationX) { //後ろ方向
                            if (mDecidedOperation.direction() == 0){
                                mDecidedOperation.setDirection(2);
                            }
                            if( mDecidedOperation.direction() == 2 ) {// 既にフィックスしてるから維持
                                if( lastPosX != NOT_YET_INITIALIZED && (xu - lastPosX) >= 0 ) {
                                    if (bFirst) {
                                        mDecidedOperation.setAttitude(3);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                }else{
                                    mDecidedOperation.setAttitude(2);
                                }
                            }else{// 反対方向に以前進んだか。キャンセルする。
                                mDecidedOperation.setAttitude(2);
                            }
                        } else if (dx < -mThresholdAnimationX) { //前方向
                            if (mDecidedOperation.direction() == 0){
                                mDecidedOperation.setDirection(1);
                            }
                            if( mDecidedOperation.direction() == 1  ) {// 既にフィックスしてるから維持
                                if( lastPosX != NOT_YET_INITIALIZED && (xu - lastPosX) <= 0 ) {
                                    if (bLast) {
                                        mDecidedOperation.setAttitude(4);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                }else{
                                    mDecidedOperation.setAttitude(2);
                                }
                            }else{// 反対方向
                                mDecidedOperation.setAttitude(2);
                            }
                        }else{
                            // A drag inside the threshold, either way, keeps any decided direction
                            // but cancels.
                            mDecidedOperation.setAttitude(2);
                        }
                        break;
                    case 1:
                        if (dx > mThresholdAnimationX) {//前方向
                            if (mDecidedOperation.direction() == 0){
                                mDecidedOperation.setDirection(1);
                            }
                            if( mDecidedOperation.direction() == 1  ) {// 既にフィックスしてるから維持
                                if( lastPosX != NOT_YET_INITIALIZED && (xu - lastPosX) >= 0 ) {
                                    if (bLast) {
                                        mDecidedOperation.setAttitude(4);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                }else{
                                    mDecidedOperation.setAttitude(2);
                                }
                            }else{// 反対方向
                                mDecidedOperation.setAttitude(2);
                            }
                        } else if (dx < -mThresholdAnimationX) {//後ろ方向
                            if (mDecidedOperation.direction() == 0){
                                mDecidedOperation.setDirection(2);
                            }
                            if( mDecidedOperation.direction() == 2 ) {// 既にフィックスしてるから維持
                                if( lastPosX != NOT_YET_INITIALIZED && (xu - lastPosX) <= 0 ) {
                                    if (bFirst) {
                                        mDecidedOperation.setAttitude(3);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                }else{
                                    mDecidedOperation.setAttitude(2);
                                }
                            }else{// 反対方向に以前進んだか。キャンセルする。
                                mDecidedOperation.setAttitude(2);
                            }
                        }else{
                            mDecidedOperation.setAttitude(2);
                        }
                        break;
                    case -1:
                        mDecidedOperation.setAttitude(2);
                        break;
                }
            }

            // Stored after clamping, so the next sample's movement test compares clamped
            // positions.
            lastPosX = xu;

            // Points are recorded even with no current page, in which case no clamping or decision
            // happens.
            mNow[0] = xu;
            mNow[1] = yu;

            mDown[0] = xd;
            mDown[1] = yd;
        }

        @Override
        public void onFling( float xd, float yd, float xu, float yu, float dx, float dy ){
            // Settles the decision from the fling's horizontal velocity dx; unlike onScroll it
            // does not check mbAnimation. If no direction was decided yet, the sign of dx picks
            // one, with 0 counting as negative. The attitude is then re-evaluated: a fling toward
            // the decided direction executes, one against it cancels, and barriers keep attitudes
            // 3 and 4. For example in direction 0 with dx -300 on a middle page, forward is chosen
            // and executed.
            super.onFling( xd, yd, xu, yu, dx, dy );

            IPageData pageData = mPageData[1]; // current
            if( pageData != null ) {
                IEpubPageInfo info = pageData.getPageInfo();

                boolean bFirst = info.isFirstPage();
                boolean bLast = info.isLastPage();

                if (mDecidedOperation.direction() == 0) {// deside force
                    {
                        switch (getPageDirection()) {
                            case 0:
                                if (dx > 0) { //Back
                                    mDecidedOperation.setDirection(2);
                                    if (bFirst) {
                                        mDecidedOperation.setAttitude(3);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                } else { //Fore
                                    mDecidedOperation.setDirection(1);
                                    if (bLast) {
                                        mDecidedOperation.setAttitude(4);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                }
                                break;
                            case 1:
                                if (dx > 0) { //Fore
                                    mDecidedOperation.setDirection(1);
                                    if (bLast) {
                                        mDecidedOperation.setAttitude(4);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                } else { // back
                                    mDecidedOperation.setDirection(2);
                                    if (bFirst) {
                                        mDecidedOperation.setAttitude(3);
                                    } else {
                                        mDecidedOperation.setAttitude(1);
                                    }
                                }
                                break;
                            // For book direction -1 the direction stays 0, and the next block then
                            // turns this attitude into cancel.
                            case -1:
                                mDecidedOperation.setDirection(0);
                                mDecidedOperation.setAttitude(1);
                                break;
                        }
                    }
                }
                { //force dx
                    switch (mDecidedOperation.direction()) {
                        case 1:
                            if (bLast) {
                                mDecidedOperation.setAttitude(4);
                            } else {
                                // Book direction -1 has no case here, so the attitude left by the
                                // earlier scroll is kept.
                                switch (getPageDirection()) {
                                    case 1:
                                        if (dx > 0) {
                                            mDecidedOperation.setAttitude(1);
                                        } else {
                                            mDecidedOperation.setAttitude(2);
                                        }
                                        break;
                                    case 0:
                                        if (dx > 0) {
                                            mDecidedOperation.setAttitude(2);
                                        } else {
                                            mDecidedOperation.setAttitude(1);
                                        }
                                        break;
                                }
                            }
                            break;
                        case 2:
                            if (bFirst) {
                                mDecidedOperation.setAttitude(3);
                            } else {
                                switch (getPageDirection()) {
                                    case 1:
                                        if (dx > 0) {
                                            mDecidedOperation.setAttitude(2);
                                        } else {
                                            mDecidedOperation.setAttitude(1);
                                        }
                                        break;
                                    case 0:
                                        if (dx > 0) {
                                            mDecidedOperation.setAttitude(1);
                                        } else {
                                            mDecidedOperation.setAttitude(2);
                                        }
                                        break;
                                }
                            }
                            break;
                        case 0:
                            mDecidedOperation.setAttitude(2);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shows a finished turn's resulting page until new page data or a zoom changes the state; it
     * draws through texture slot kWorkTex rather than kCurTex.
     */
    public class CompletedState extends SimpleState {
        private IPageData mPageData;

        private CompletedState() {
        }

        @Override
        public void draw() {
            super.draw();

            ((PageTexture) mPageTextures[kWorkTex]).setPageData(mPageData);
            ((PageTexture) mPageTextures[kWorkTex]).updateTexture(mBookmarkSize, mDensity);

            mVBOFull.applyTexCoord();

            drawTexture(mVBOFull, mPageTextures[kWorkTex],0f,0f);
        }

        /**
         * Only stores the reference; the texture is refreshed from it on each draw.
         */
        public void setupTexture( IPageData pageData ){
            mPageData = pageData;
        }

        @Override
        public void enter() {
            super.enter();
        }

        @Override
        public void leave() {
            super.leave();
        }
    }

    /**
     * Draws the current page through the shared VBO with a scale factor applied.
     */
    public class ZoomState extends SimpleState {
        private ZoomState() {
        }

        @Override
        public void draw() {
            super.draw();

            IPageData pageData = mPageData[1];  // current
            if( pageData != null ) {
                ((PageTexture) mPageTextures[kCurTex]).setPageData(pageData);
                ((PageTexture) mPageTextures[kCurTex]).updateTexture(mBookmarkSize, mDensity);

                mVBOFull.applyTexCoord();

                drawTexture( mVBOFull, mPageTextures[kCurTex], 0f, 0f );
            }
        }

        /**
         * Takes effect on the shared VBO immediately, whatever state is current, which lets
         * onScale update it without a state change.
         */
        public void set( ZoomScaleFactor z ){
            mVBOFull.setScaleFactor(z);
        }

        /**
         * Clearing the factor with null restores unscaled drawing for the following states; unlike
         * the other states it does not call super, so nothing is logged.
         */
        @Override
        public void leave() {
            mVBOFull.setScaleFactor(null);
        }
    }

    //--------------------------------------------------------------

    private IScaledVBO mVBOFull;
    /**
     * mVBOFull and mPageTextures are created in onSurfaceCreated and stay null until then; the
     * four texture slots are indexed by kPrevTex, kCurTex, kNextTex and kWorkTex.
     */
    private IPageTexture[] mPageTextures;

    private GLDrawTexture mGLDrawTexture;
    @NonNull private Context mContext;
    @NonNull
    private IPageRendererInfo mInfo;
    /**
     * Index 0 is the previous page, 1 the current and 2 the next; each may be null, and
     * setPageData replaces all three together.
     */
    private IPageData[] mPageData;
    /**
     * Display density from the Context, passed to page textures and, through mDrawingContext, to
     * the sub-renderers.
     */
    private float mDensity;

    /**
     * Time at which the current animation started, the zero point for prepare's elapsed time.
     */
    private long mStartTick;

    /**
     * Created in onSurfaceCreated; the draw paths check for null before using it.
     */
    @Nullable
    private IRendererFunction mSlideRenderer;
    @Nullable
    private IRendererFunction mPeelRenderer;

    /**
     * Set by setSurfaceSize from the surface's shorter side.
     */
    private float mBookmarkSize;   // しおりマークの幅・高さ
    private final float minBookmarkSize = 96f;

    /**
     * Kept from onSurfaceChanged for sizing the screenshot read.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Tick taken at the end of the previous frame's sleep; 0 before the first frame.
     */
    private long lastTick = 0L;

    // for screen shot
    private boolean bRequestScreenShot = false;
    /**
     * The most recent capture; it is recycled when the next capture replaces it, so a bitmap
     * passed to a callback stays usable only until then.
     */
    @Nullable private Bitmap screenShotBitmap;
    /**
     * Non-null while a capture is pending; a second request made during that time is refused.
     */
    @Nullable private IEpubGLRenderer.ICaptureScreenCallback mCaptureScreenCallback;

    //===============================================================
    @NonNull private InitializedState mInitializedState;
    /**
     * All states are created once in the constructor and reused; switching never creates new ones.
     */
    @NonNull private SetupState mSetupState;
    @NonNull private AnimationState mAnimationState;
    @NonNull private CompletedState mCompletedState;
    @NonNull private RenderStateManager mStateManager;

    /**
     * The one decision shared by every state and passed to animation listeners.
     */
    private Operation mDecidedOperation;
    /**
     * Set by each setPageData; codes 0 to 4 select the draw and motion cases in AnimationState.
     */
    private int mAnimationType;
    @NonNull private ZoomState mZoomState;
    //===============================================================
    private IDrawingContext mDrawingContext = new IDrawingContext(){
        // Live view handed to the slide and peel renderers: each getter returns the field itself,
        // so the renderers see later changes to page data, textures and mPV without being told.
        @Override
        public float getBookmarkSize() {
            return mBookmarkSize;
        }
        @Override
        public float getDensity() {
            return mDensity;
        }
        @Override
        @NonNull
        public IPageData[] getPageData() {
            return mPageData;
        }
        @Override
        public int getPageDirection() {
            return mInfo.getBookDirection();
        }

        @Override
        @NonNull
        public IPageTexture[] getPageTextures() {
            return mPageTextures;
        }

        @Override
        @Nullable
        public float[] getPvMatrix() {
            // Filled by setupProjectionMatrix; all zeros before the first onSurfaceChanged.
            return mPV;
        }
    };
    //===============================================================
    private final  int kPrevTex = 0;
    /**
     * Slot indices into mPageTextures; the sub-renderers receive the whole array through
     * mDrawingContext.
     */
    private final  int kCurTex = 1;
    private final  int kNextTex = 2;
    private final  int kWorkTex = 3;
    /**
     * One-shot callback fired after a frame that ends ready and not zoomed, then cleared.
     */
    private IEpubGLRenderer.IRenderingControl callbackAfterNextRendering = null;
    //===============================================================

    private long getTick(){
        // Wall-clock milliseconds, used both by the frame limiter and for animation elapsed time.
        return System.currentTimeMillis();
    }

    /**
     * Creates the states and installs InitializedState at once, so a current state exists for
     * events that arrive before any page data. GL objects are made later, in onSurfaceCreated on
     * the render thread.
     */
    public EpubGLRenderer( @NonNull Context context, @NonNull IPageRendererInfo info )
    {
        this.mContext= context;
        this.mInfo = info;

        // 必須状態
        mPageData = new IPageData[3];
        mInitializedState = new InitializedState();
        mSetupState = new SetupState();
        mAnimationState = new AnimationState(mContext);
        mCompletedState = new CompletedState();
        mZoomState = new ZoomState();

        mStateManager = new RenderStateManager();
        mStateManager.init( mInitializedState );
        mStateManager.applySetState();

        mDensity = context.getResources().getDisplayMetrics().density;

        mDecidedOperation = new Operation();
    }

    /**
     * With a null factor, leaves zoom by showing the current page in CompletedState; outside zoom
     * it does nothing. A non-null factor enters ZoomState and calls s back at once with the same
     * factor.
     */
    @Override
    public void applyZoomScaleFactor(ZoomScaleFactor z, @Nullable IPageRenderer.IScaleLambda s) {
        if( z == null ){
            if( mStateManager.getCurrentState() instanceof ZoomState ){
                mCompletedState.setupTexture( mPageData[1] ); // current
                mStateManager.setState( mCompletedState );
            }
        }else{
            mZoomState.set( z );
            mStateManager.setState( mZoomState );
            if( s != null ) s.onCompleted( z );
        }
    }

    /**
     * Calls reset on the peel renderer before the state decides; only AnimationState acts on
     * autoTurn.
     */
    @Override
    public void autoTurn(int status) {
        if( mPeelRenderer != null ) {
            mPeelRenderer.reset();
        }
        mStateManager.getCurrentState().autoTurn(status);
    }

    @Override
    public void captureScreen( @NonNull GLSurfaceView view, @Nullable IEpubGLRenderer.ICaptureScreenCallback callback){
        // 現状、一個のリクエストしか処理されない。複数の要求がきたら失敗で返す。
        if( mCaptureScreenCallback == null ) {
            // Accepts one pending capture; pixels are read in the onDrawFrame that requestRender
            // schedules. A first request with a null callback still captures but leaves nothing
            // pending, so it does not block later requests, while a second request during a
            // pending one gets (false, null) at once.
            mCaptureScreenCallback = callback;
            // ワンタイムフラグ
            bRequestScreenShot = true;
            // ここで処理しきれないので次のrenderFrameをリクエスト
            view.requestRender();

        }else if( callback != null ){
            callback.onCompleted(false, null);
        }
    }

    @Override
    public void executeAnimation( IPageRenderer.IAnimationListener listener ) {

        // States other than AnimationState report a cancelled operation at once.
        mStateManager.getCurrentState().executeAnimation(listener);
    }

    @Override
    public boolean isReady() {

        // False only while AnimationState is current and has an animation in progress; every other
        // state counts as ready.
        IRenderState state = mStateManager.getCurrentState();
        return !(state instanceof AnimationState) || false == ((AnimationState)state).isAnimate();

    }

    @Override
    public void onDown( float x, float y ){

        // Calls reset on the peel renderer at touch-down, before any scroll of the new gesture.
        if( mPeelRenderer != null ) {
            mPeelRenderer.reset();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {

        // The clear colour is mid grey, which stays visible wherever no page is drawn.
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // 必ずチェンジ処理を行う。
        mStateManager.applySetState();

        // 入り口
        mStateManager.getCurrentState().prepare();
        // draw uses the positions prepare has just computed for the current time.
        mStateManager.getCurrentState().draw();

        // Fires only once a frame is neither zoomed nor mid-animation; otherwise it waits for a
        // later frame.
        if( callbackAfterNextRendering != null ){
            if(false == mStateManager.getCurrentState() instanceof ZoomState ) {
                if (isReady()) {
                    callbackAfterNextRendering.onCompleted();
                    callbackAfterNextRendering = null;
                }
            }
        }

        // スクリーンショット取得
        if( bRequestScreenShot ){

            // Pixel count, not bytes; each RGBA pixel takes 4 bytes.
            int byteLength = surfaceWidth * surfaceHeight;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect( byteLength * 4 );
            byteBuffer.order( ByteOrder.nativeOrder() );  // ←重要！！というかデフォルトはByteOrder.BIG_ENDIAN！！！
            // GL reads from the bottom-left origin, so the first row in the buffer is the bottom
            // of the screen.
            gl10.glReadPixels( 0, 0, surfaceWidth, surfaceHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer );

            int[] pixelArray = new int[byteLength];
            // On a little-endian device each int holds the bytes as 0xAABBGGRR, so red and blue
            // sit where Bitmap.setPixels reads blue and red.
            byteBuffer.asIntBuffer().get( pixelArray );
            Bitmap bmp = Bitmap.createBitmap( surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
            // Starting at the last row with a negative stride flips the image vertically so the
            // top of the screen becomes the top of the bitmap.
            bmp.setPixels(pixelArray, byteLength - surfaceWidth, - surfaceWidth, 0, 0, surfaceWidth, surfaceHeight);

            short sBuffer[] = new short[byteLength];
            ShortBuffer shortBuffer = ShortBuffer.wrap(sBuffer);
            bmp.copyPixelsToBuffer(shortBuffer);

            //Making created bitmap (from OpenGL points) compatible with Android bitmap
            for (int i = 0; i < byteLength; ++i) {
                // Each RGB_565 pixel keeps red in bits 11-15, green in 5-10 and blue in 0-4;
                // swapping the 5-bit red and blue fields undoes the earlier swap, so 0xF800
                // becomes 0x001F while green 0x07E0 stays.
                short v = sBuffer[i];

                // R と B を入れ替える
                sBuffer[i] = (short) (((v&0xf800) >> 11) | ((v&0x001f) << 11) | (v&0x07e0));
            }
            // Rewind so copyPixelsFromBuffer reads from the first pixel again.
            shortBuffer.rewind();
            bmp.copyPixelsFromBuffer(shortBuffer);

            if( screenShotBitmap != null && !screenShotBitmap.isRecycled() ){
                screenShotBitmap.recycle();
                screenShotBitmap = null;
            }
            screenShotBitmap = bmp;

            // ワンタイムフラグ・クリア
            bRequestScreenShot = false;

            // コールバックがあれば
            if( mCaptureScreenCallback != null ){
                mCaptureScreenCallback.onCompleted(true, screenShotBitmap);
                mCaptureScreenCallback = null;
            }
        }

        // レートを30FPSにする
        checkFrameRate( 30 );
    }

    //================================ EPUBレンダラーイベント処理
    @Override
    public void onFling( float xd, float yd, float xu, float yu, float dx, float dy ) {
        // Forwarded to the current state; only AnimationState reacts to flings and scrolls.
        mStateManager.getCurrentState().onFling( xd, yd, xu, yu, dx, dy );
    }

    @Override
    public void onScale( @NonNull ZoomScaleFactor z ){
        // Updates the factor without changing state.
        mZoomState.set( z );
    }

    @Override
    public void onScaleBegin( @NonNull ZoomScaleFactor z ){
        mStateManager.setState( mZoomState );
        mZoomState.set( z );
    }

    /**
     * Zoom stays current after the gesture ends; it is left only through applyZoomScaleFactor with
     * null or a new setPageData.
     */
    @Override
    public void onScaleEnd( @NonNull ZoomScaleFactor z ){

    }


    @Override
    public void onScroll( float xd, float yd, float xu, float yu ) {
        mStateManager.getCurrentState().onScroll( xd, yd, xu, yu );
    }

    /**
     * Runs after onSurfaceCreated and on every size change; the size is stored for screenshots
     * before the sub-renderers, VBO, projection and bookmark size are rebuilt.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        Logger.log( "##  onSurfaceChanged( %d, %d ) ##", width, height );
        GLES20.glViewport( 0, 0, width, height );

        surfaceWidth = width;
        surfaceHeight = height;

        setSurfaceSize( width, height );
    }

    /**
     * Creates the GL objects on the render thread in a fixed order: VBO, page textures with their
     * bookmark bitmaps, shader, then sub-renderers. A recreated surface replaces all of them with
     * new instances.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig)
    {
        initVBO();
        initTextures();
        initShader();

        mPeelRenderer = EpubGLPeelRenderer.newInstance();
        mSlideRenderer = EpubGLSlideRenderer.newInstance();
    }

    /**
     * Replaces all three pages and the animation type, recomputes peel permission only for type 3
     * (otherwise both stay false), and requests SetupState, which clears the decision and hands
     * over to AnimationState.
     */
    @Override
    public void setPageData(@Nullable IPageData prev, @Nullable IPageData current, @Nullable IPageData next,
                            int animation) {
        Logger.log( "setPageData" );
        mAnimationType = animation;

        // 値のセットだけ
        mPageData[ 0 ] = prev;
        mPageData[ 1 ] = current;
        mPageData[ 2 ] = next;

        bPeelPrev = false;
        bPeelNext = false;

        if( mAnimationType == 3 ){
            canPeel( new PeelCheckCallback() {
                @Override
                public void result(boolean prev, boolean next) {
                    bPeelPrev = prev;
                    bPeelNext = next;
                }
            });
        }

        // 正規状態へ。
        mStateManager.setState( mSetupState );
    }

    //================================ Eye point
    // 視点cam設定 (eyeX, eyeY, eyeZ)
    // 視点位置 center point（焦点位置）設定 (centerX, centerY, centerZ)
    // 上方位置 vector（カメラの向き）設定 (upX, upY, upZ)
    private float mCamera[] = {  0.f, 0.f, 2.f,
                                 0.f, 0.f, -2.f,
                                 0.f, 1.f, 0.f  };

    /**
     * Projection times view from setupProjectionMatrix, read by the sub-renderers through
     * getPvMatrix.
     */
    private float mPV[] = { 0.f, 0.f, 0.f, 0.f,
            0.f, 0.f, 0.f, 0.f,
            0.f, 0.f, 0.f, 0.f,
            0.f, 0.f, 0.f, 0.f
    };

    //================================ Block size of each one

    final int SIZE_OF_FLOAT = 4;

    /**
     * Minimum horizontal offset, in the same units as the ±1 drag clamp, before onScroll fixes a
     * direction; isEffective uses it too.
     */
    private float mThresholdAnimationX = 0.01f;
    /**
     * 端末画面の大きさに応じた Projection Matrix を作成する。
     * @param width     画面幅
     * @param height    画面高さ
     */
    private void setSurfaceSize(int width, int height) {

        // Sub-renderers, page textures and the VBO all follow the new size; peel and slide
        // renderers are skipped if not yet created.
        if( mPeelRenderer != null ){
            mPeelRenderer.setup( width, height );
        }

        if( mSlideRenderer != null ){
            mSlideRenderer.setup( width, height );
        }

        setupVBO( width, height );
        setupProjectionMatrix();
        // Bookmarkの大きさを決める。
        mBookmarkSize = calcBookmarkSize( width, height );
    }

    //================================ Matrix
    private void setupProjectionMatrix(){
        // An orthographic box of -1 to 1 on x and y with depth 0.2 to 10, independent of the
        // aspect ratio. The camera at z 2 looks toward z -2, so the z 0 plane sits at depth 2,
        // inside that range; mPV is proj times view.
        float proj[] = { 0.f, 0.f, 0.f, 0.f,
                         0.f, 0.f, 0.f, 0.f,
                         0.f, 0.f, 0.f, 0.f,
                         0.f, 0.f, 0.f, 0.f
        };
        Matrix.orthoM( proj, 0, -1.f, 1.f, -1.f, 1.f, 0.2f, 10.0f );
        float view[] = { 0.f, 0.f, 0.f, 0.f,
                0.f, 0.f, 0.f, 0.f,
                0.f, 0.f, 0.f, 0.f,
                0.f, 0.f, 0.f, 0.f };
        float c[] = mCamera;
        Matrix.setLookAtM( view, 0, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8] );
        Matrix.multiplyMM( mPV, 0, proj, 0, view, 0 );
    }

    private void setupVBO( final int width, final int height ){
        // VBOの設定
        for( IPageTexture pageTexture : mPageTextures ){
            // Page textures are reset before the VBO takes the new size.
            pageTexture.reset();
        }

        mVBOFull.setup( width, height );
    }

    private float calcBookmarkSize( int width, int height ){
        // 8% of the shorter side, at least 96: 1080 by 1920 gives 86.4, raised to 96, while 1600
        // by 2560 gives 128.
        float wh =  width > height ? height : width;
        float bookmarkSize = 0.08f * wh;

        // すくなくとも96　以上は
        return bookmarkSize < minBookmarkSize ? minBookmarkSize : bookmarkSize;
    }


    //================================ Initilizer

    private void initTextures()
    {
        // Two texture names for the left and right dog-ear bitmaps, shared by all four page
        // textures.
        int[] textures = { -1, -1 };
        GLES20.glGenTextures(2, textures, 0);
        GlTexture bmk_left =        GlTexture.createWithBitmap(textures[0],
                BitmapFactory.decodeResource( mContext.getResources(), R.drawable.bookmark_dogear_left));

        GlTexture bmk_right =       GlTexture.createWithBitmap( textures[1],
                BitmapFactory.decodeResource( mContext.getResources(), R.drawable.bookmark_dogear_right));

        // Four slots match the prev, current, next and work indices.
        final int numOfTexture = 4;
        mPageTextures = new IPageTexture[ numOfTexture ];
        for( int i = 0; i < mPageTextures.length; i ++ ) {
            mPageTextures[ i ] = PageTexture.newInstance(bmk_left, bmk_right);
        }
    }

    private void initShader()
    {
        mGLDrawTexture = GLDrawTexture.newInstance();

    }

    private void initVBO()
    {
        mVBOFull = ScaledVBO.newInstance();
    }

    //================================

    private boolean isSameSize( RectF l, RectF r ){
        // Width and height must each differ by at most 5, checked as squared differences up to 25.
        // Widths are taken as left minus right, negative for ordinary rectangles, but both sides
        // share the sign so the difference is unaffected: widths 500 and 504 differ by 4, 16 is
        // within 25, so they match. A null rectangle gives false.
        if( l != null && r != null ) {
            float l_w = l.left - l.right;
            float l_h = l.top - l.bottom;
            float r_w = r.left - r.right;
            float r_h = r.top - r.bottom;
            if ((l_w - r_w) * (l_w - r_w) <= 25 &&
                    (l_h - r_h) * (l_h - r_h) <= 25) {
                return true;
            }
        }
        return false;
    }

    /**
     * Peel permissions from canPeel, rewritten by every setPageData and read by AnimationState.
     */
    private boolean bPeelPrev = false;
    private boolean bPeelNext = false;

	/**
	 * Replaces any pending callback without calling it; null cancels the pending one.
	 */
	@Override
	public void callAfterNextRendering(
			@Nullable
			final IEpubGLRenderer.IRenderingControl callback) {

		callbackAfterNextRendering = callback;
	}

    @Override
    public boolean isEffective(float x1, float y1, float x2, float y2) {
		// Squared values make the sign irrelevant, and y is ignored: x1 0.5 and x2 0.485 give dx
		// -0.015, and 0.000225 exceeds 0.0001, so the move counts.
		float dx = x2 - x1;
	    return dx*dx > mThresholdAnimationX* mThresholdAnimationX;
	}
}
