package com.draratro.drbd.epubreader2.sview2;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.sview.MagnifyFrameView;

/**
 * The view of the fixed-layout reader as its fragment uses it: load a book, move between pages,
 * jump, bookmarks. The view reports back through ICallback, and follows the book's settings as
 * their observer.
 */
public interface ISv2ContentView extends IEpubSetting.IObserver {
    /**
     * Notices from the view to its host (the fragment).
     */
    interface ICallback {
        void onLoaded(int totalPageCounts, IEpubPageInfo currentPageInfo);

        void onPageChanged(IEpubPageInfo currentPageInfo);

        void onPageTurnCompleted(int pageTurnResult);

        void onToggleOverlayUx(int newVisibility);

        void onInternalLinkTapped(String url);

        void onExternalLinkTapped(String url);

        void playSound(IAudioElement audio);

        void playSoundAutoStart(IAudioElement audio);

        void playSoundResume(IAudioElement audio, IRdkMediaPlayerManager.IStatus status);

        void stopSound(String srcUrl);

        void showLoadingDialog(boolean show, boolean cancelable, @Nullable Bitmap bitmap);
    }

    /**
     * Result of a jump: whether the page was reached, its CFI and the page.
     */
    interface IJumpCallback {
        void onCompleted(boolean jumpResult, @Nullable String cfi, @Nullable ISv2PageData pageData);
    }

    void load(@NonNull IEpubPackage epubPackage, @Nullable String startCfi, @Nullable String mediaPlayerStatus, @Nullable ICallback callback);

    void jump(@NonNull ISv2PageData targetPageData, @Nullable IJumpCallback jpCallback);

    void nextPosition();

    void prevPosition();

    @Nullable
    ISv2PageData getPageData(int pageIndex);

    @Nullable
    ISv2PageData getPageData(String cfi);

    @Nullable
    ISv2PageData getPageData(Uri uri);

    int getPageIndex(String cfiStep);

    /** The CFI of the reading position; also handed to callback when it is given. */
    String getCurrentReadingPosition(@Nullable IEpubReader2.ICurrentReadingPositionLambda callback);

    void mark(ISv2PageData pageData, boolean marked);

    void mark(String cfi, boolean marked);

    void cleanPageData();

    void forceUpdatePageData();

    void setMagnifyFrameView(@NonNull MagnifyFrameView v);

    /** The GL surface's life cycle, from the host's onResume and onStop. */
    void onResume();

    void onPause();

    /** View.post: runs r on the UI thread. */
    boolean post(Runnable r);
}
