/*
 * Contract for the page-turning drawing context. It takes gesture input (down, scroll, fling, tap,
 * double tap, scale) and keeps touch points, interpolation start and goal positions, ticks, and
 * operation attitude and direction. Renderers read this state back along with texture coordinates
 * and page data. IEventCallback receives the same gestures with the context passed in, while
 * ICallback carries outbound requests such as rendering, sound playback, link taps and page
 * changes. Pages are looked up by URI, href or spine index and are reached through jump, whose
 * IJumpLambda reports any error, the previous CFI and the target page.
 */
package com.draratro.drbd.epubreader2.sview;

import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.IPageRenderer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISvPage;
import com.draratro.drbd.epubreader2.renderer.IDrawingContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface ISvDrawingContext extends IDrawingContext, IScaleContext{
    /**
     * Transition and layout modes share one int range: 0 to 2 for slide, peel and flip, and 4 and
     * 5 for the vertical and horizontal OMF modes. The value 3 is taken by kFade, which is
     * declared with the change-request constants.
     */
    int kSlide = 0;
    int kPeel = 1;
    int kFlip = 2;
    int kOmfVertical = 4;
    int kOmfHorizontal = 5;
    /**
     * Lint accepts only kSlide and kPeel where this annotation is applied, as on
     * setPageTransitionEffect. kFlip and the two OMF constants fall outside it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ISvDrawingContext.kSlide, ISvDrawingContext.kPeel})
    @interface PageTransitionEffect {}

    void applyOperation();
    @SuppressWarnings("unused")
    boolean applyInterpolatorValues();
    void applyPageDirection();
    boolean applyPageTransitionEffect();
    @SuppressWarnings("unused")
    void applyPosition();
    boolean canPeel();
    @SuppressWarnings("unused")
    boolean checkAppFlags(int checkFlags);
    void frameChange(ISvPageData nowPageData);
    boolean isReady();
    void onSurfaceCreated();
    void onResume();
    void onPause();
    void onStop();
    void postPageTurnCompleted(int pageNumber);
    boolean onScroll(float distanceX, float distanceY);
    boolean onScrollUp(float x, float y);
    boolean onTap(float x, float y, ICallback callback);
    boolean onDown(float x, float y);
    boolean onFling(float x1, float y1, float velocityX, float velocityY);
    void resetPosition();
    void resetTexCoord();

    void setCfi(String cfi);
    void setCurrentTick(long tick);

    boolean onScaleBegin(float x, float y, float scaleFactor);
    boolean onScale(float x, float y, float scaleFactor);
    boolean onScaleEnd(float x, float y, float scaleFactor);
    float getScale();

    void setDown(float[] down);
    void setNow(float[] now);
    void setInterpolatorValues(float[] start, float[] end, long duration, int oeph, int oepv);
    void setOperationAttitude(int operationAttitude);
    void setOperationDirection(int operationDirection);
    void setPageDirection(int pageDirection);
    void shift(int direction, boolean isImmediate);
    void nextPosition(boolean forwardChange);
    void requestRender();

    boolean isRequestResetRenderer();

    void setRequestResetRenderer(boolean requestResetRenderer);
    void initScreenSize(float screenWidth, float screenHeight);
    void forceUpdatePages();

    boolean applyChangePageData(long ignoredPageCountChange);

    boolean onDoubleTap(float x, float y);
    void initByDoubleTap(MotionEvent e);

    @Nullable
    JSONObject saveMediaPlayerStatus();

    void restoreMediaPlayerStatus(@Nullable JSONObject jsonObject);

    /**
     * These values reuse 0 to 3. kNone equals kSlide and kForward equals kPeel numerically, so
     * only the annotations tell the two sets apart.
     */
    int kNone = 0;
    int kFade = 3;
    int kForward = 1;
    int kBackward = 2;

    /**
     * ChangeRequest admits kNone, kForward and kBackward. kFade is not part of it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ISvDrawingContext.kNone, ISvDrawingContext.kForward, ISvDrawingContext.kBackward})
    @interface ChangeRequest {
    }

    @NonNull
    RectF getSystemTapArea();
    SvOmfVerticalRenderer initOmfVerticalRenderer();
    SvOmfHorizontalRenderer initOmfHorizontalRenderer();

    SvOmfVerticalRenderer getOmfVerticalRenderer();
    SvOmfHorizontalRenderer getOmfHorizontalRenderer();

    void setEventCallback(IEventCallback callback);
    void setCallback(ICallback callback);

    boolean updateSettings(IEpubSetting setting);

    void setEpubPackage(IEpubPackage epubPackage);
    int getDecidedOperationDirection();
    void setPageTransitionEffect(@PageTransitionEffect int pageTransitionEffect);
    IPageRenderer.IOperation getOperation();
    float[] getNow();
    int getDecidedOperationAttitude();
    float[] getDown();
    float[] getStartPos();
    float[] getGoalPos();
    long getDuration();
    long getCurrentTick();
    int getPageTransitionEffect();
    int getPageOption();

    void mark(String packageHref, boolean mark);

    void mark(ISpine spine, boolean mark);
    int getMaxPageNumber();
    float getScreenWidth();
    float getScreenHeight();
    IPageDataFactory getPageDataFactory();
    String getCurrentCfi();
    @Nullable ISvPageData getCurrentSvPageData();
    void setupSpineList();

    /**
     * Mirrors the context's own gesture handlers and passes the context as self, so one callback
     * can serve several contexts. Here onScrollUp receives distances, while the context's
     * onScrollUp takes x and y.
     */
    interface IEventCallback {
        boolean onDown(ISvDrawingContext self, float x, float y);
        boolean onFling(ISvDrawingContext self, float x, float y, float velocityX, float velocityY);
        boolean onScroll(ISvDrawingContext self, float distanceX, float distanceY);
        boolean onScrollUp(ISvDrawingContext self, float distanceX, float distanceY);
        boolean onDoubleTap(ISvDrawingContext self, float x, float y);
        boolean onScaleBegin(ISvDrawingContext self, float focusX, float focusY, float scaleFacor);
        boolean onScale(ISvDrawingContext self, float focusX, float focusY, float scaleFacor);
        boolean onScaleEnd(ISvDrawingContext self, float focusX, float focusY, float scaleFacor);
    }

    /**
     * Outbound requests from the context to its host: rendering, sound start, stop and resume,
     * page change and turn completion, and taps on internal or external links.
     */
    interface ICallback {
        void requestRender();
        void playSound(IAudioElement audioElement);
        void stopSound(String mediaOverlayPath);
        void playSoundAutoStart(final IAudioElement audioElement) ;
        void playSoundResume(IAudioElement audioElement, IRdkMediaPlayerManager.IStatus status);
        void onPageChanged();
        void onExternalLinkTapped(String url);
        void onInternalLinkTapped(String url);
        void onPageTurnCompleted(int pageNumber);
    }

    /**
     * Writes into the caller's array instead of returning a new one, so the caller must supply an
     * array of the required length.
     */
    void getTexCoord(@NonNull float[] texCoord, int aBackType);
    boolean hasAnimation();

    /**
     * All three getPage lookups may return null when nothing matches the given URI, href or spine
     * index.
     */
    @Nullable
    ISvPage getPage(Uri uri);
    @Nullable
    ISvPage getPage(String href);
    @Nullable
    ISvPage getPage(int spineIndex);
    void jump(@NonNull ISvPage page, @Nullable IJumpLambda callback);

    /**
     * Called when a jump ends. hasError reports failure, previousCfi is the position before the
     * jump, and page may be null.
     */
    interface IJumpLambda {
        void onCompleted(boolean hasError, String previousCfi, @Nullable ISvPage page);
    }

    void scroll(float scrollX, float scrollY);
}
