/*
 * Hosts an EPUB reader view: opens a package through the application, works out a start CFI, a
 * cached bitmap key and media-player status, and hands them to the IViewController found in its
 * layout. The resume state is shared across lifecycle calls. onViewCreated fills it from saved
 * state or the stored last reading position, onPause refreshes it and persists the position,
 * onSaveInstanceState writes it out, and onResume applies the media status. Most IEpubReader2
 * calls forward to the controller when one exists, and the controller's ICallback events go to the
 * host IReaderActivity. The package is closed in onDestroyView.
 */
package com.draratro.drbd.epubreader2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;

import java.io.Serializable;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubReaderFragment extends Fragment implements IEpubReader2, IViewController.ICallback {
    /**
     * Keys shared by the arguments bundle and the saved instance state; ARG_START_BITMAP only ever
     * appears in saved state and ARG_JUMP_EFFECT only in arguments.
     */
    private static final String ARG_CONTENT_PATH = "content_path";
    private static final String ARG_START_CFI = "start_cfi";
    private static final String ARG_REQUEST_NUMBER = "request_number";
    private static final String ARG_START_BITMAP = "start_bitmap";
    private static final String ARG_MEDIA_PLAYER_STATUS = "media_player_status";
    private static final String ARG_JUMP_EFFECT = "jump_effect";
    private static final String ARG_HISTORY = "history";

    @NonNull
    public static EpubReaderFragment newInstance(@NonNull String contentPath, @Nullable String startCfi) {
        // Same as the three-argument factory with request number 0.
        return newInstance(contentPath, startCfi, 0);
    }

    @NonNull
    public static EpubReaderFragment newInstance(@NonNull String contentPath, @Nullable String startCfi, int requestNumber) {
        // startCfi may be null; onViewCreated then accepts the stored last-position media status
        // and bitmap whatever their CFI.
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_PATH, contentPath);
        args.putString(ARG_START_CFI, startCfi);
        args.putInt(ARG_REQUEST_NUMBER, requestNumber);
        EpubReaderFragment fragment = new EpubReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Set in onAttach only when the context implements IReaderActivity and cleared in onDetach, so
     * every use is null-checked.
     */
    @Nullable
    private IReaderActivity mReaderActivity;
    /**
     * Receives error codes from notifyError; set in onAttach only when the context implements
     * IReaderStateListener.
     */
    @Nullable
    private IReaderStateListener mReaderStateListener;
    /**
     * The epub_reader view if it implements IViewController; while null, nearly every forwarding
     * method below does nothing.
     */
    @Nullable
    private IViewController mViewController;

    /**
     * Opened in onViewCreated and closed and set to null in onDestroyView or when the package
     * reports an error.
     */
    private IEpubPackage mEpubPackage;

    /**
     * Kept up to date by onSetPageChanged and onSetTotalPageCounts, and used by the progress
     * percentage in onPause and getCurrentViewPosition.
     */
    private IEpubPageInfo mCurrentPageInfo;
    private int mTotalPageCounts;

    /**
     * Resume state: startCfi is the position to open at, startBitmapKey is a key into the
     * application image cache, and mediaPlayerStatus is JSON text; all three are refreshed by
     * onPause and written by onSaveInstanceState.
     */
    private String startCfi;
    private String startBitmapKey;
    private String mediaPlayerStatus;
    /**
     * Bitmap popped from the image cache and shown in the loading dialog; the thumbnail manager
     * that follows exists only for packages whose layout is 1.
     */
    private Bitmap mStartupBitmap;
    /* package */ @Nullable ThumbnailManager mThumbnailManager;

    public EpubReaderFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug("onAttach %d", hashCode());

        // Reset first so a context without IReaderActivity leaves no stale activity from an
        // earlier attach.
        mReaderActivity = null;
        if (context instanceof IReaderActivity) {
            mReaderActivity = (IReaderActivity) context;
        }

        if (context instanceof IReaderStateListener) {
            mReaderStateListener = (IReaderStateListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug("onDetach %d - begin", hashCode());
        // Cleared so controller callbacks arriving after detach are not sent to the old activity.
        mReaderActivity = null;
        Logger.debug("onDetach - end");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate(%s)", savedInstanceState == null ? "null" : savedInstanceState.toString());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateView(%s)", savedInstanceState == null ? "null" : savedInstanceState.toString());

        return inflater.inflate(R.layout.fragment_epub_reader, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("onViewCreated(%s)", savedInstanceState == null ? "null" : savedInstanceState.toString());

        Bundle args = getArguments();
        Serializable history = null;

        if (args != null) {
            String contentPath = args.getString(ARG_CONTENT_PATH);

            Logger.debug("setupPackageProvider(%s)", contentPath);
            // A null package stops setup before the view controller is wired, with error 1000 and
            // no URL.
            mEpubPackage = getApplication().setupPackageProvider(contentPath);
            if (mEpubPackage == null) {
                notifyError(1000, null, 0);
                return;
            }
            // A nonzero last error goes to the activity as a DRM error; the package is closed and
            // cleared, and error 500 is reported with the path and that code.
            if (mEpubPackage.getLastError() != 0) {
                int errorCode = mEpubPackage.getLastError();
                if (mReaderActivity != null) {
                    mReaderActivity.onDrmError(errorCode);
                }
                getApplication().getEpubPackageManager().close(mEpubPackage);
                mEpubPackage = null;
                notifyError(500, contentPath, errorCode);
                return;
            }

            // Only packages with layout 1 get a thumbnail manager, so getThumbnailCount returns 0
            // for others.
            if (mEpubPackage.getLayout() == 1) {
                mThumbnailManager = ThumbnailManager.newInstance(mEpubPackage);
            }

            // Saved state wins over both the arguments and the stored last reading position.
            if (savedInstanceState != null) {
                startCfi = savedInstanceState.getString(ARG_START_CFI, null);
                startBitmapKey = savedInstanceState.getString(ARG_START_BITMAP, null);
                mediaPlayerStatus = savedInstanceState.getString(ARG_MEDIA_PLAYER_STATUS, null);
                history = savedInstanceState.getSerializable(ARG_HISTORY);
            } else {
                if (!TextUtils.isEmpty(contentPath)) {
                    // Fresh start: the CFI comes from the arguments and may be null.
                    startCfi = args.getString(ARG_START_CFI, null);

                    // The stored media status and bitmap are reused only when no start CFI was
                    // given or it equals the stored CFI. Otherwise both are cleared because they
                    // describe another position. The bitmap is pushed into the image cache so only
                    // its key is kept, and the pop further down sees that key only if this
                    // callback has already run.
                    getApplication().getLastReadingPosition(contentPath,
                            new IReaderApplication.ILastReadingPositionCallback() {
                                public void onResult(@Nullable Bitmap prevBitmap, @Nullable String prevCfi, @Nullable String prevStatus) {
                                    if (startCfi == null || startCfi.equals(prevCfi)) {
                                        mediaPlayerStatus = prevStatus;
                                        if (prevBitmap != null) {
                                            startBitmapKey = getApplication().getImageCache().push(prevBitmap);
                                        }
                                    } else {
                                        mediaPlayerStatus = null;
                                        startBitmapKey = null;
                                    }
                                }
                            }
                    );

                } else {
                    // An empty content path reports error 1000, but setup of the view below still
                    // continues.
                    notifyError(1000, null, 0);
                }
            }
        }

        View contentView = view.findViewById(R.id.epub_reader);
        if (contentView != null && contentView instanceof IViewController) {
            mViewController = (IViewController) contentView;
            mViewController.setCallback(this);
            if (args != null) {
                // getBoolean yields false when the key is absent, so the jump effect is off unless
                // setJumpEffect stored it.
                mViewController.setJumpEffect(args.getBoolean(ARG_JUMP_EFFECT));
            }
            // Only history restored from saved state is loaded here; onResume loads the arguments'
            // history on each resume.
            if (history != null) {
                mViewController.loadHistoryManager(history);
            }
        }

        View overrideView = view.findViewById(R.id.epub_reader_overlay);
        if (overrideView != null && overrideView instanceof IEpubOverlayUxView) {
            IEpubOverlayUxView overlayUxView = (IEpubOverlayUxView) overrideView;
            // The overlay view is attached only when it implements IEpubOverlayUxView.
            mViewController.setOverlayUxView(overlayUxView);
        }

        // A negative brightness leaves the window as it is; for example 0.5 sets the activity
        // window's screenBrightness to half.
        IEpubSetting setting = mEpubPackage.getSetting();
        if (setting.getScreenBrightness() >= 0 && getActivity() != null) {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.screenBrightness = setting.getScreenBrightness();
            getActivity().getWindow().setAttributes(layoutParams);
        }

        Logger.debug("onViewCreated at:%s", (!TextUtils.isEmpty(startCfi) ? startCfi : "null"));

        Logger.debug("load(%s)", mEpubPackage.getStartupUrlString());
        if (mViewController != null) {
            mViewController.load(mEpubPackage, startCfi);

            // pop takes the bitmap out of the image cache, so the key is spent once it has been
            // used here.
            if (!TextUtils.isEmpty(startBitmapKey)) {
                mStartupBitmap = getApplication().getImageCache().pop(startBitmapKey);
            }

            // With a start CFI the dialog is flagged as a startup jump and shows the cached
            // bitmap, which may be null; without one no bitmap is shown.
            if (mReaderActivity != null) {
                if (!TextUtils.isEmpty(startCfi)) {
                    mReaderActivity.showLoadingDialog(true, true, mStartupBitmap);
                } else {
                    mReaderActivity.showLoadingDialog(true, false, null);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("onStart - bgn");

        Logger.debug("onStart - end");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume - bgn");

        Bundle args = getArguments();

        if (mViewController != null) {
            // mediaPlayerStatus is kept as a string and converted to a JSONObject here.
            if (!TextUtils.isEmpty(mediaPlayerStatus)) {
                try {
                    JSONObject mediaStatus = new JSONObject(mediaPlayerStatus);
                    mViewController.setLastMediaPlayerStatus(mediaStatus);
                    // Cleared only after a successful parse so a later resume does not apply it
                    // again; on a JSON error the text is kept and nothing is passed.
                    mediaPlayerStatus = null;
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            } else {
                // Passes null explicitly so the controller drops any status from an earlier
                // resume.
                mViewController.setLastMediaPlayerStatus(null);
            }

            // The media status is set before the controller's onResume.
            mViewController.onResume();

            if (args != null) {
                mViewController.loadHistoryManager(args.getSerializable(ARG_HISTORY));
            }

            // The debug monitor and message view come from the activity and are re-attached on
            // every resume.
            if (mReaderActivity != null) {
                Logger.debug("## setup Debug Monitor ##");
                mViewController.setDebugMonitor(mReaderActivity.getDebugMonitor());
                mViewController.setMessageView(mReaderActivity.getMessageView());
            }
        }

        Logger.debug("onResume - end");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("onPause - bgn");
        // The position arrives through the controller's callback; when the CFI is empty nothing is
        // saved and the resume state is left alone.
        getCurrentReadingPosition(new ICurrentReadingPositionLambda() {
            @Override
            public void onResult(String cfi, @Nullable Bitmap bitmap, @Nullable String status) {
                if (!TextUtils.isEmpty(cfi)) {
                    int precentage = 0;
                    int currentPage = 0;
                    if (mCurrentPageInfo != null && mTotalPageCounts > 0) {
                        currentPage = mCurrentPageInfo.getCurrentPageNumber();
                        // Integer progress: page 37 of 250 gives 3700 / 250 = 14, a last page
                        // always gives 100, and an unknown total leaves both values 0.
                        precentage = mCurrentPageInfo.isLastPage() ? 100 : currentPage * 100 / mTotalPageCounts;
                    }

                    Logger.debug("save LastReadingPosition(cfi:%s) start",cfi);
                    getApplication().saveLastReadingPosition(mEpubPackage.getContentPath(),
                            bitmap,
                            cfi,
                            precentage,
                            currentPage,
                            mTotalPageCounts,
                            status);
                    Logger.debug("save LastReadingPosition(cfi:%s) done",cfi);

                    // The same position is kept in memory so onSaveInstanceState and a later
                    // onViewCreated restart from it; the new bitmap gets a fresh image-cache key,
                    // or none when it is null.
                    startCfi = cfi;
                    mediaPlayerStatus = status;
                    startBitmapKey = null;
                    if (bitmap != null) {
                        startBitmapKey = getApplication().getImageCache().push(bitmap);
                    }
                }
            }
        });

        if (mViewController != null) {
            // The controller is paused after the position request has been issued.
            mViewController.onPause();
        }
        Logger.debug("onPause - end");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("onStop - bgn");
        // Package state is saved to the package manager on every stop, before the controller
        // stops.
        getApplication().getEpubPackageManager().save(mEpubPackage);
        if (mViewController != null) {
            mViewController.onStop();
        }
        Logger.debug("onStop - end");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("onDestroyView() - bgn");
        if (mViewController != null) {
            mViewController.onDestroyView();
        }
        // Closing here pairs with opening in onViewCreated, and clearing the field keeps the
        // package from being closed twice.
        if (mEpubPackage != null) {
            getApplication().getEpubPackageManager().close(mEpubPackage);
            mEpubPackage = null;
        }
        Logger.debug("onDestroyView() - end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy - bgn");
        Logger.debug("onDestroy - end");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSavedInstanceState - bgn");
        outState.putString(ARG_START_CFI, startCfi);

        // Media status is read live from the player manager here rather than taken from the
        // mediaPlayerStatus field.
        outState.putString(ARG_MEDIA_PLAYER_STATUS, getMediaPlayerStatus());
        // The key refers to a bitmap still held in the image cache; onViewCreated pops it after
        // recreation.
        outState.putString(ARG_START_BITMAP, startBitmapKey);

        if (mViewController != null) {
            // Navigation history is stored only when a controller exists, and it is restored in
            // onViewCreated.
            outState.putSerializable(ARG_HISTORY, mViewController.saveHistoryManager());
        }
        Logger.debug("onSavedInstanceState - end bundle:%s", outState.toString());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("onConfigurationChanged");

        // Only on API 24 and later, and only while the activity is in multi-window mode, does a
        // configuration change reload the content.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) &&
                getActivity() != null && getActivity().isInMultiWindowMode()) {
            if (mViewController != null) {
                mViewController.reloadContent();
            }
        }
    }

    /**
     * Throws when the fragment has no context or the application does not implement
     * IReaderApplication, so callers must run while attached.
     */
    private IReaderApplication getApplication() {
        IReaderApplication app = null;
        if (getContext() != null) {
            if (getContext().getApplicationContext() != null) {
                if (getContext().getApplicationContext() instanceof IReaderApplication) {
                    app = (IReaderApplication)getContext().getApplicationContext();
                }
            }
        }
        if (app == null) {
            throw new RuntimeException("Application should implement IReaderApplication");
        }

        return app;
    }

    /**
     * Returns the player manager's saveStatus JSON as text, or null when there is no player
     * manager.
     */
    private String getMediaPlayerStatus() {
        String status = null;
        IRdkMediaPlayerManager playerManager = getApplication().getMediaPlayerManager();
        if (playerManager != null) {
            JSONObject mediaPlayerStatus = playerManager.saveStatus();
            status = mediaPlayerStatus.toString();
        }
        return status;
    }

    @Override
    public String getCurrentReadingPosition(@Nullable final ICurrentReadingPositionLambda lambda) {
        String cfi = null;
        if (mViewController != null) {
            cfi = mViewController.getCurrentReadingPosition(new IViewController.ICurrentReadingPositionLambda() {
                @Override
                public void onResult(String cfi, @Nullable Bitmap bitmap) {
                    if (lambda != null) {
                        lambda.onResult(cfi, bitmap, getMediaPlayerStatus());
                    }
                }
            });
        }
        return cfi;
    }

    @Override
    public int getCurrentViewPosition() {
        // Returns -1 until page info and a positive total are known; otherwise it uses the same
        // percentage rule as onPause.
        int progress = -1;
        if (mCurrentPageInfo != null && mTotalPageCounts > 0) {
            int currentPage = mCurrentPageInfo.getCurrentPageNumber();
            int precentage = mCurrentPageInfo.isLastPage() ? 100 : currentPage * 100 / mTotalPageCounts;
            progress = precentage;
        }

        return progress;
    }

    @Override
    public void jumpToCfi(String cfi) {
        if (mViewController != null) {
            mViewController.jumpToCfi(cfi);
        }
    }

    @Override
    public void jumpToPage(int screen) {
        if (mViewController != null) {
            mViewController.jumpToPage(screen);
        }
    }

    @Override
    public void jumpToUrl(String linkUrl) {
        jumpToUrl(linkUrl, null);
    }

    @Override
    public void jumpToUrl(String linkUrl, @Nullable IJumpToUrlLambda lambda) {
        // hide non-linear link when jump target changes
        if (mReaderActivity != null) {
            // The activity is told to hide its non-linear link before the jump.
            mReaderActivity.showNonLinearLink(false, null);
        }

        if (mViewController != null) {
            mViewController.jumpToUrl(linkUrl);
        }

        if (lambda != null) {
            // The lambda always gets true, false and the parsed URL, whether or not a controller
            // handled the jump.
            lambda.onResult(true, false, Uri.parse(linkUrl));
        }
}

    @Override
    public void nextPage() {
        if (mViewController != null) {
            mViewController.nextPage();
        }
    }

    @Override
    public void prevPage() {
        if (mViewController != null) {
            mViewController.prevPage();
        }
    }

    @Override
    public boolean hasHistory() {
        // Reports no history when there is no controller.
        return (mViewController != null) ? mViewController.hasHistory() : false;
    }

    @Override
    public void historyBack() {
        if (mViewController != null) {
            mViewController.historyBack();
        }
    }
    
    @Override
    public void stopAllSounds() {
        if (mViewController != null) {
            mViewController.stopAllSounds();
        }
    }

    @Override
    public int getThumbnailCount() {
        // Without a thumbnail manager there are no thumbnails, so the count is 0 and images are
        // null.
        return (mThumbnailManager != null) ? mThumbnailManager.getImageCount() : 0;
    }

    @Override
    public Bitmap getThumbnailImage(int index, int width, int height) {
        if (mThumbnailManager == null) {
            return null;
        }
        return mThumbnailManager.getThumbnail(index, width, height);
    }

    @Override
    public void clearSelection() {
        if (mViewController != null) {
            mViewController.clearSelection();
        }
    }

    @Override
    public void getSearchKeyword(@NonNull final ISelectedTextLambda lambda) {
        if (mViewController != null) {
            // The controller's text callback is adapted to the caller's lambda, which is never
            // called when there is no controller.
            mViewController.getSearchKeyword(new IViewController.ISelectedTextLambda() {
                @Override
                public void onResult(@Nullable String searchKeyword) {
                    lambda.onResult(searchKeyword);
                }
            });
        }
    }

    @Override
    public void getSelectedText(@NonNull final ISelectedTextLambda lambda) {
        if (mViewController != null) {
            mViewController.getSelectedText(new IViewController.ISelectedTextLambda() {
                @Override
                public void onResult(@Nullable String selectedText) {
                    lambda.onResult(selectedText);
                }
            });
        }
    }

    @Override
    public void setHighlight() {
        if (mViewController != null) {
            mViewController.setHighlight();
        }
    }

    @Override
    public void unsetHighlight() {
        if (mViewController != null) {
            mViewController.unsetHighlight();
        }
    }
    
    @Override
    public void requestSearchFeature(ISearchFeature.ICallback callback) {
        // Fixed-layout packages and a missing controller both get an immediate onInitialized(null)
        // instead of a search operation.
        if (mViewController == null || mEpubPackage.isFixed()) {
            callback.onInitialized(null);
            return;
        }
        mViewController.initializeSearchOperation(callback);
    }

    @Override
    public void setSearchResult(IEpubSearchResult[] results) {
        if (mViewController != null) {
            mViewController.setSearchResult(results);
        }   
    }

    @Override
    public void terminateSearchOperation(ISearchFeature feature) {
        if (mViewController != null) {
            mViewController.terminateSearchOperation(feature);
        }
    }

    @Override
    public boolean beginSettings(final ISettingsUX settingsUX) {
        Logger.debug("beginSettings");

        if (mViewController != null) {
            // Without a controller the result is true.
            return mViewController.beginSettings(settingsUX);
        }
        return true;
    }

    @Override
    public void deleteMarkup(IEpubMarkup epubMarkup) {
        if (mViewController != null) {
            mViewController.deleteMarkup(epubMarkup);
        }
    }

    @Override
    public void setBookmark(IEpubBookmark bookmark, boolean value, int id) {
        if (mViewController != null) {
            // Only bookmark ids 0 and 1 are forwarded; any other id is ignored.
            switch (id) {
                case 0:
                    mViewController.setBookmark(bookmark, value, 0);
                    break;
                case 1:
                    mViewController.setBookmark(bookmark, value, 1);
                    break;
            }
        }
    }

    @Override
    public void updateDebugMonitor() {
        if (mViewController != null) {
            mViewController.updateDebugMonitor();
        }
    }

    @Override
    public void forceReloadMarkupStore() {
        if (mViewController != null) {
            mViewController.forceReloadMarkupStore();
        }
    }

    // ## IViewController.ICallback ##
    @Override
    public void onShowLoadingDialog(boolean isshow, boolean isStartupJump, @Nullable Bitmap bitmap) {
        if (mReaderActivity != null) {
            mReaderActivity.showLoadingDialog(isshow, isStartupJump, bitmap);
        }
    }

    @Override
    public void onChangeBookmarkState(int id, boolean value) {
        if (mReaderActivity != null) {
            // As with setBookmark, only ids 0 and 1 reach the activity.
            switch (id) {
                case 0:
                    mReaderActivity.onChangeBookmarkState(0, value);
                    break;
                case 1:
                    mReaderActivity.onChangeBookmarkState(1, value);
                    break;
            }
        }
    }
    
    @Override
    public void onSelectionEvent(int eventType, float x, float y) {
        if (mReaderActivity != null) {
            mReaderActivity.onSelectionEvent(eventType, x, y);
        }
    }

    @Override
    public void onSelectionChanged(String hasSelected) {
        if (mReaderActivity != null) {
            mReaderActivity.onSelectionChanged(hasSelected);
        }
    }

    @Override
    public void onSelectHighlight(float x, float y, String payload) {
        if (mReaderActivity != null) {
            mReaderActivity.onSelectHighlight(x, y, payload);
        }
    }

    @Override
    public void onOverlayAreaTapped() {
        if (mReaderActivity != null) {
            // A tap on the overlay area always toggles the overlay with argument 0.
            mReaderActivity.onToggleOverlayUx(0);
        }
    }

    @Override
    public void onNonLinearLinkTapped(String linkUrl) {
        if (mReaderActivity != null) {
            // The tapped link is resolved through the package, and a null result is dropped
            // without notifying the activity.
            String actualLinkUrl = mEpubPackage.getNonLinearUrlString(linkUrl);
            if (actualLinkUrl != null) {
                mReaderActivity.onNonLinearLinkTapped(actualLinkUrl);
            }
        }
    }

    @Override
    public void onInternalLinkTapped(String linkUrl) {
        if (mReaderActivity != null) {
            // Internal links are always passed on with 0 as the second argument.
            mReaderActivity.onInternalLinkTapped(linkUrl, 0);
        }
    }

    @Override
    public void onExternalLinkTapped(String linkUrl) {
        if (mReaderActivity != null) {
            mReaderActivity.onExternalLinkTapped(linkUrl);
        }
    }

    @Override
    public void onSetBookInfo(IEpubBookInfo bookInfo) {
        if (mReaderActivity != null) {
            mReaderActivity.onSetBookInfo(bookInfo);
        }
    }
    
    @Override
    public void onSetPageChanged(IEpubPageInfo pageInfo) {
        if (mReaderActivity != null && pageInfo != null) {
            mReaderActivity.onSetCurrentPageInfo(pageInfo);
        }
        // Stored even when null, which makes the progress percentage fall back to 0 or -1.
        mCurrentPageInfo = pageInfo;
    }
    
    @Override
    public void onPageTurnCompleted(int rdkPageCount) {
        if (mReaderActivity != null) {
            mReaderActivity.onPageTurnCompleted(rdkPageCount);
        }
    }

    @Override
    public void onSetTotalPageCounts(int total) {
        if (mReaderActivity != null) {
            mReaderActivity.onSetTotalPageCounts(total);
        }
        // Stored after the activity is told; a total of 0 disables the percentage calculation.
        mTotalPageCounts = total;
    }

    /**
     * The flag is written into the arguments so onViewCreated reapplies it after recreation;
     * nothing happens when the fragment has no arguments bundle.
     */
    public void setJumpEffect(boolean useJumpEffect) {
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_JUMP_EFFECT, useJumpEffect);
            if (mViewController != null) {
                mViewController.setJumpEffect(useJumpEffect);
            }
        }
    }

    /**
     * Callers pass 1000 with no URL for a missing package or empty path, and 500 with the path and
     * the DRM code for a package error.
     */
    private void notifyError(int errCode, String url, int DrmErrCode) {
        if (mReaderStateListener != null) {
            mReaderStateListener.onError(errCode, url, DrmErrCode);
        }
    }
}
