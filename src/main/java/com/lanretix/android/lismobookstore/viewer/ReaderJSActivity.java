package com.lanretix.android.lismobookstore.viewer;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.drbd.epubreader2.EpubNonLinearView;
import com.draratro.drbd.epubreader2.EpubReaderFragment;
import com.draratro.drbd.epubreader2.EpubTocView;
import com.draratro.drbd.epubreader2.IDebugMonitor;
import com.draratro.drbd.epubreader2.IEpubBookInfo;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IEpubTocView;
import com.draratro.drbd.epubreader2.IMessageView;
import com.draratro.drbd.epubreader2.IReaderActivity;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.IReaderStateListener;
import com.draratro.drbd.epubreader2.ISettingsUX;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media2.IAudioSpec;
import com.draratro.drbd.epubreader2.media2.ISoundProxy;
import com.draratro.drbd.epubreader2.sview2.Sv2Fragment;
import com.draratro.jp.DrmManager.MetadataParser;
import com.lanretix.android.lismobookstore.GarranoApplication;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.activity.ShelfActivity;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.GetMessageRepositoryImpl;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl;
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment;
import com.lanretix.android.lismobookstore.fragment.BaseFragment;
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment;
import com.lanretix.android.lismobookstore.scene.component.DialogComponent;
import com.lanretix.android.lismobookstore.scene.readfinished.view.ReadFinishedFragment;
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType;
import app.bookdetail.ReadFinishedPresenter;
import app.constant.ViewerMode;
import app.constant.ViewerParam;
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.BookmarkManager;
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.ReaderSettingsFragment;
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.ViewerOverlayFragment;
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.ViewerSettingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.model.DownloadItem;
import app.reader.JumpConfirmDialog;
import app.reader.LoadingFragment;
import app.reader.MarkupListFragment;
import app.reader.PathBitmapPair;
import app.reader.ReaderMarkupStore;
import app.reader.ViewerSearchFragment;
import logging.Logger;
import passcode.PassCodeDialogFragment;
import passcode.PassCodeResult;
import passcode.PassCodeType;
import viewer.ReaderInformation;
import viewer.settings.SettingStore;

/**
 * The reader screen. It opens the book that the intent names ("path", a file URI) in the reader
 * fragment that fits the book: Sv2Fragment (pages drawn with OpenGL) for a fixed-layout book,
 * EpubReaderFragment (the web view) for a reflowable one. Over the pages lie, each in its own
 * layer, the overlay (page seeker, bookmark buttons, thumbnails), one panel at a time (table of
 * contents, bookmark or highlight list, search, settings, a non-linear page), the loading screen,
 * and the fragments other screens put up (read-finished screen, item details, dialogs).
 * The reader fragments report to it through IReaderActivity, a book they could not open through
 * IReaderStateListener.
 */
public class ReaderJSActivity extends AppCompatActivity implements IReaderActivity, IReaderStateListener, LoadingFragment.BitmapProvider,
        BaseFragment.FragmentHost, BaseBottomSheetDialogFragment.DialogResultListener {
    /** Intent extras, as CreateViewerIntentUseCase writes them. */
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_START_STATUS = "start_status";
    public static final String EXTRA_SELECT_SIMPLE_FIXED_VIEWER = "select_simple_fixed_viewer";
    public static final String EXTRA_FILE_ID = "file_id";
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_CONTENTS_NAME = "contents_name";
    public static final String EXTRA_GLOBAL_MENU_TYPE = "global_menu_type";
    /** Result extra of finishWithParameter. */
    public static final String EXTRA_PARAMETER = "parameter";

    private static final String TAG_READER = "reader";
    private static final String TAG_OVERLAY = "overlay";
    private static final String TAG_PANEL = "panel";
    private static final String TAG_SEARCH = "search";
    private static final String TAG_LOADING = "loading";
    private static final String TAG_READ_FINISHED = "read_finished";
    private static final String TAG_JUMP_CONFIRM = "jump_confirm";
    private static final String REQUEST_KEY_PASS_CODE = "request_key_pass_code";

    /** Markup list types of MarkupListFragment. */
    private static final int kMarkupBookmark = 1;
    private static final int kMarkupHighlight = 2;

    /** True for a fixed-layout book (read from its metadata when the reader starts). */
    public boolean isFixedLayout;
    /** The simple viewer for fixed-layout books was chosen in the settings. */
    public boolean isSimpleFixedViewer;
    /** The fragment manager the reader's dialogs are shown with. */
    public FragmentManager fragmentManager;

    @Nullable
    private String mContentPath;
    @Nullable
    private String mFileId;
    @Nullable
    private String mContentsName;
    private int mGlobalMenuType;
    private int mTotalPageCount = -1;
    @Nullable
    private IEpubPageInfo mCurrentPageInfo;
    private int mShowMarkupListType = kMarkupBookmark;
    private boolean bOverlayShown = false;
    /** The page picture the loading screen shows (the last page read), when there is one. */
    @Nullable
    private Bitmap mLoadingBitmap;

    private FrameLayout mRoot;
    private int mReaderContainerId;
    private int mOverlayContainerId;
    private int mPanelContainerId;
    private int mContentsContainerId;
    private int mLoadingContainerId;
    /** The action bar's search field (R.id.action_bar_search_text), read by ViewerSearchFragment. */
    @Nullable
    private EditText mSearchText;
    @Nullable
    private EpubTocView mTocView;
    @Nullable
    private EpubNonLinearView mNonLinearView;

    // ---- life cycle ----

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        ContextCompat.registerReceiver(this, mFinishReceiver, new IntentFilter("ACTION_FINISH_VIEWER"), ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        String path = intent != null ? intent.getStringExtra(EXTRA_PATH) : null;
        if (path != null && path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        mContentPath = path;
        isSimpleFixedViewer = intent != null && intent.getBooleanExtra(EXTRA_SELECT_SIMPLE_FIXED_VIEWER, false);
        mFileId = intent != null ? intent.getStringExtra(EXTRA_FILE_ID) : null;
        mContentsName = intent != null ? intent.getStringExtra(EXTRA_CONTENTS_NAME) : null;
        mGlobalMenuType = intent != null ? intent.getIntExtra(EXTRA_GLOBAL_MENU_TYPE, 0) : 0;

        setContentView(buildLayers());
        setupActionBar();

        if (TextUtils.isEmpty(mContentPath)) {
            Logger.error("ReaderJSActivity: no book path in the intent");
            finishForBack();
            return;
        }

        MetadataParser metadata = new MetadataParser(mContentPath);
        isFixedLayout = metadata.isFixed();
        boolean scrolled = metadata.isScrolled();
        metadata.close();

        if (!TextUtils.isEmpty(mContentsName)) {
            setTitle(mContentsName);
        }

        // The reading status is not in the intent; 0 leaves read tracking on.
        ReaderInformation readerInfo = new ReaderInformation(mFileId, 0, false);
        // The joined service ids CreateViewerIntentUseCase sends; the read end position is stored with them.
        readerInfo.setStoreServiceIds(intent.getStringExtra(EXTRA_SERVICE_ID));
        ReaderInformation.setCurrent(readerInfo);
        if (getApplication() instanceof GarranoApplication) {
            ((GarranoApplication) getApplication()).setReaderInformation(readerInfo);
            // The reader is the current activity before its fragment opens the book: a book the
            // DRM check refuses closes the current activity (finishForBack for the reader).
            ((GarranoApplication) getApplication()).setCurrentActivity(this);
        }

        applyScreenBrightness();
        setDisplayLightingKeep();

        if (savedInstanceState == null) {
            Fragment reader = isFixedLayout
                    ? Sv2Fragment.newInstance(mContentPath, null)
                    : EpubReaderFragment.newInstance(mContentPath, null);
            getSupportFragmentManager().beginTransaction()
                    .add(mReaderContainerId, reader, TAG_READER)
                    .add(mOverlayContainerId, ViewerOverlayFragment.newInstance(mContentPath, isSimpleFixedViewer, scrolled), TAG_OVERLAY)
                    .commitNow();
            showOverlayUx(false);
        }
    }

    /** The layers, bottom to top: reader, overlay, panel, contents, loading. */
    private View buildLayers() {
        mRoot = new FrameLayout(this);
        mReaderContainerId = addLayer();
        mOverlayContainerId = addLayer();
        mPanelContainerId = addLayer();
        mContentsContainerId = addLayer();
        mLoadingContainerId = addLayer();
        return mRoot;
    }

    /**
     * The action bar comes and goes with the overlay: the search field (a search key in it starts
     * the search) and the menu (table of contents, bookmark and highlight lists, settings).
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        mSearchText = new EditText(this);
        mSearchText.setId(R.id.action_bar_search_text);
        mSearchText.setSingleLine(true);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setOnEditorActionListener((v, actionId, event) -> {
            showSearchDialog(true);
            return true;
        });
        actionBar.setCustomView(mSearchText, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.hide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_toc) {
            showToc(true);
        } else if (id == R.id.action_bookmark_list || id == R.id.action_highlight_list) {
            setShowMarkupListType(id == R.id.action_highlight_list ? kMarkupHighlight : kMarkupBookmark);
            showMarkupList(true);
        } else if (id == R.id.action_settings) {
            showSettings(true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private int addLayer() {
        FrameLayout layer = new FrameLayout(this);
        int id = View.generateViewId();
        layer.setId(id);
        mRoot.addView(layer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return id;
    }

    /** A markup change from the annotations provider: the reader shows the markups again. */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IEpubReader2 reader = getEpubReader2();
            if (reader != null) {
                reader.forceReloadMarkupStore();
            }
            ViewerOverlayFragment overlay = overlay();
            if (overlay != null) {
                overlay.updatePageUi();
            }
        }
    };

    /** The app stops the viewer (BroadcastRepositoryImpl.stopViewer): the reader closes. */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishForBack();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, new IntentFilter(ReaderInformation.ACTION_REFRESH));
    }

    /** Back from another screen, the reader is the application's current activity again. */
    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof GarranoApplication) {
            ((GarranoApplication) getApplication()).setCurrentActivity(this);
        }
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            ReaderInformation.setCurrent(null);
            // The shelf's reader receiver turns the viewer start-up flag off.
            sendBroadcast(new Intent("BROADCAST_READER_DESTROY_FLG").setPackage(getPackageName()));
        }
        unregisterReceiver(mFinishReceiver);
        if (mTocView != null) {
            mTocView.onDestroy();
            mTocView = null;
        }
        if (mNonLinearView != null) {
            mNonLinearView.onDestroy();
            mNonLinearView = null;
        }
        super.onDestroy();
    }

    /** Volume keys turn pages through the overlay when the settings allow it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ViewerOverlayFragment overlay = overlay();
            if (overlay != null) {
                overlay.adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Back closes a page stacked over the pages or in the read-finished screen, or the open panel, first, then the reader. */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment readFinished = fm.findFragmentByTag(TAG_READ_FINISHED);
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (readFinished instanceof ReadFinishedFragment && ((ReadFinishedFragment) readFinished).popAllBackStack()) {
            // The read-finished screen's page under the popped one is shown again.
        } else if (fm.findFragmentByTag(TAG_PANEL) != null || fm.findFragmentByTag(TAG_SEARCH) != null
                || mTocView != null || mNonLinearView != null) {
            closePanels();
        } else {
            finishForBack();
        }
    }

    // ---- helpers ----

    @Nullable
    private ViewerOverlayFragment overlay() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_OVERLAY);
        return f instanceof ViewerOverlayFragment ? (ViewerOverlayFragment) f : null;
    }

    @Nullable
    private IReaderApplication readerApplication() {
        return getApplication() instanceof IReaderApplication ? (IReaderApplication) getApplication() : null;
    }

    private void replacePanel(@Nullable Fragment fragment, boolean animate) {
        closeViewPanels();
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (animate) {
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        Fragment current = getSupportFragmentManager().findFragmentByTag(TAG_PANEL);
        if (fragment == null) {
            if (current != null) {
                t.remove(current);
            }
        } else {
            t.replace(mPanelContainerId, fragment, TAG_PANEL);
        }
        t.commitAllowingStateLoss();
    }

    /** Removes the table of contents and the non-linear page (views, not fragments). */
    private void closeViewPanels() {
        ViewGroup panel = mRoot.findViewById(mPanelContainerId);
        if (mTocView != null) {
            mTocView.onDestroy();
            panel.removeView(mTocView);
            mTocView = null;
        }
        if (mNonLinearView != null) {
            mNonLinearView.onDestroy();
            panel.removeView(mNonLinearView);
            mNonLinearView = null;
        }
    }

    private void closePanels() {
        replacePanel(null, true);
        removeSearchFragment();
    }

    // ---- IReaderActivity ----

    @Override
    public void showLoadingDialog(boolean show, boolean isVisiblePageTurnBtns, @Nullable Bitmap bitmap) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentByTag(TAG_LOADING);
        mLoadingBitmap = show ? bitmap : null;
        if (show && current == null) {
            fm.beginTransaction().add(mLoadingContainerId, LoadingFragment.newInstance("", bitmap != null), TAG_LOADING)
                    .commitAllowingStateLoss();
        } else if (!show && current != null) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    /** LoadingFragment.BitmapProvider: the picture of the loading screen. */
    @Nullable
    @Override
    public Bitmap getBitmap() {
        return mLoadingBitmap;
    }

    /** The book's table of contents (its navigation document); a tap jumps there. */
    @Override
    public void showToc(boolean show) {
        replacePanel(null, false);
        if (!show) {
            return;
        }
        IReaderApplication app = readerApplication();
        IEpubPackage pkg = app != null && mContentPath != null ? app.getEpubPackageManager().getEpubPackage(mContentPath) : null;
        if (pkg == null) {
            return;
        }
        mTocView = new EpubTocView(this, null);
        ((ViewGroup) mRoot.findViewById(mPanelContainerId)).addView(mTocView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTocView.open(pkg, new IEpubTocView.IListener() {
            @Override
            public void jumpToURL(String url) {
                IEpubReader2 reader = getEpubReader2();
                if (reader != null) {
                    reader.jumpToUrl(url);
                }
                showToc(false);
            }
        });
    }

    public void showTocNoAnimation(boolean show) {
        showToc(show);
    }

    /**
     * The search panel with the action bar over it. Each search gets a new panel with the word in
     * the action bar's search field; the panel searches for it, or asks for one when it is empty.
     */
    @Override
    public void showSearchDialog(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        if (show) {
            replacePanel(null, false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            String keyword = mSearchText != null ? mSearchText.getText().toString() : "";
            Fragment current = fm.findFragmentByTag(TAG_SEARCH);
            ViewerSearchFragment search = ViewerSearchFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("INITIAL_KEYWORD", keyword);
            search.setArguments(args);
            FragmentTransaction t = fm.beginTransaction();
            if (current != null) {
                t.remove(current);
            }
            t.add(mPanelContainerId, search, TAG_SEARCH).commitAllowingStateLoss();
        } else {
            removeSearchFragment();
        }
    }

    public void removeSearchFragment() {
        Fragment search = getSupportFragmentManager().findFragmentByTag(TAG_SEARCH);
        if (search != null) {
            getSupportFragmentManager().beginTransaction().remove(search).commitAllowingStateLoss();
        }
    }

    /** The bookmark list or the highlight list, as setShowMarkupListType last chose. */
    @Override
    public void showMarkupList(boolean show) {
        replacePanel(show && mContentPath != null ? MarkupListFragment.newInstance(mContentPath, mShowMarkupListType) : null, true);
    }

    public void showMarkupListNoAnimation(boolean show) {
        replacePanel(show && mContentPath != null ? MarkupListFragment.newInstance(mContentPath, mShowMarkupListType) : null, false);
    }

    /** 1 bookmarks, 2 highlights. */
    public void setShowMarkupListType(int type) {
        mShowMarkupListType = type == kMarkupHighlight ? kMarkupHighlight : kMarkupBookmark;
    }

    /**
     * The viewer settings: those of fixed-layout books or those of reflowable ones. A panel that
     * takes a settings session (ISettingsUX) starts one in the reader; the reader tells it when ready.
     */
    @Override
    public void showSettings(boolean show) {
        Fragment settings = null;
        if (show && mContentPath != null) {
            settings = isFixedLayout
                    ? ViewerSettingFragment.newInstance(mContentPath, false)
                    : ReaderSettingsFragment.newInstance(mContentPath);
        }
        replacePanel(settings, true);
        IEpubReader2 reader = getEpubReader2();
        if (settings instanceof ISettingsUX && reader != null) {
            reader.beginSettings((ISettingsUX) settings);
        }
    }

    @Override
    public void onSetTotalPageCounts(int pages) {
        mTotalPageCount = pages;
        if (getApplication() instanceof GarranoApplication && mContentPath != null) {
            BookmarkManager.getInstance().populatePages((GarranoApplication) getApplication(), mContentPath, pages);
        }
        ViewerOverlayFragment overlay = overlay();
        if (overlay != null) {
            overlay.setTotalPages(pages);
        }
    }

    @Override
    public void onSetBookInfo(IEpubBookInfo info) {
        Logger.debug("onSetBookInfo(%s)", String.valueOf(info));
    }

    @Override
    public void onSetCurrentPageInfo(@NonNull IEpubPageInfo pageInfo) {
        mCurrentPageInfo = pageInfo;
        ViewerOverlayFragment overlay = overlay();
        if (overlay != null) {
            overlay.setPageInfo(pageInfo);
        }
    }

    @Override
    public IEpubPageInfo getCurrentPageInfo() {
        return mCurrentPageInfo;
    }

    @Override
    public void onSelectHighlight(float top, float left, @Nullable String color) {
        Logger.debug("onSelectHighlight(%f, %f, %s)", top, left, color);
    }

    @Override
    public void onSelectionChanged(String word) {
        Logger.debug("onSelectionChanged(%s)", word);
    }

    @Override
    public void onSelectionEvent(int type, float objectBoundsX, float objectBoundsY) {
        Logger.debug("onSelectionEvent(%d, %f, %f)", type, objectBoundsX, objectBoundsY);
    }

    /** pageIndex is 0-based; the bookmark list numbers pages from 1. */
    @Override
    public void onChangeBookmarkState(int pageIndex, boolean set) {
        BookmarkManager.getInstance().setPageBookmarked(pageIndex + 1, set);
        ViewerOverlayFragment overlay = overlay();
        if (overlay != null) {
            overlay.updatePageUi();
        }
    }

    /**
     * The book could not be opened (no valid licence, broken file ...): the reader closes telling the
     * user's message of the DRM code that ResultCodeRepositoryImpl holds (its links as plain text). A
     * file the library can't read (DRM_ERR_FIO: deleted since) is a book not there, told as onError tells it.
     */
    @Override
    public void onDrmError(int result) {
        Logger.error("onDrmError(0x%x)", result);
        if (result == ResultCodeRepositoryImpl.DRM_ERR_FIO) {
            onError(kCantFindContent, null, result);
            return;
        }
        String message = ResultCodeRepositoryImpl.INSTANCE.getErrorMsgByResultCode(this, result);
        Toast.makeText(this, HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(), Toast.LENGTH_LONG).show();
        finishForBack();
    }

    /**
     * IReaderStateListener: the reader fragment could not open the book. The user is told with the
     * message data's text (a book not there: C0014; a package missing while its file is there: the
     * licence check refused it, N123312, the licence error of ErrorCodeMapper's DRM_API_CODE_ON_DRM_ERROR
     * codes; else the general error), as a toast since the reader closes (the licence check may have
     * closed it already); a DRM error was told by onDrmError.
     */
    @Override
    public void onError(int errCode, String details, int result) {
        Logger.error("onError(%d, %s, 0x%x)", errCode, details, result);
        if (errCode == kDrmError) {
            return;
        }
        Context context = getApplicationContext();
        boolean notThere = errCode == kCantFindContent || errCode == kMissingContentPath && !new File(mContentPath).isFile();
        GetMessageRepositoryImpl.INSTANCE.getMessageText(context, notThere ? "C0014" : errCode == kMissingContentPath ? "N123312" : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> Toast.makeText(context, TextUtils.join("\n", text.getText1()), Toast.LENGTH_LONG).show(), Logger::warn);
        if (!isFinishing()) {
            finishForBack();
        }
    }

    /** At the end of the book the read-finished screen comes up. */
    @Override
    public void onPageTurnCompleted(int dir) {
        if (dir == kPageTurnNoNextPage) {
            ReaderInformation current = ReaderInformation.getCurrent();
            if (current != null) {
                current.setFinished(true);
            }
            showReadFinishedView(true);
        }
    }

    @Override
    public void onInternalLinkTapped(String url, int depth) {
        IEpubReader2 reader = getEpubReader2();
        if (reader != null) {
            reader.jumpToUrl(url);
        }
    }

    /** An external link is opened in the browser once the user confirms. */
    @Override
    public void onExternalLinkTapped(String url) {
        showDialogFragment(JumpConfirmDialog.newInstance(url), TAG_JUMP_CONFIRM);
    }

    @Override
    public void onNonLinearLinkTapped(String url) {
        showNonLinearLink(true, url);
    }

    /** A non-linear item of the book, shown over the page. */
    @Override
    public void showNonLinearLink(boolean show, String url) {
        replacePanel(null, false);
        if (!show || TextUtils.isEmpty(url)) {
            return;
        }
        mNonLinearView = new EpubNonLinearView(this, null);
        ((ViewGroup) mRoot.findViewById(mPanelContainerId)).addView(mNonLinearView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNonLinearView.open(url, null);
    }

    @Override
    public void onToggleOverlayUx(int option) {
        switch (option) {
            case kForceClose:
                showOverlayUx(false);
                break;
            case kForceOpen:
                showOverlayUx(true);
                break;
            case kToggle:
            default:
                showOverlayUx(!bOverlayShown);
                break;
        }
    }

    @Override
    public void showOverlayUx(boolean show) {
        ViewerOverlayFragment overlay = overlay();
        if (overlay == null) {
            return;
        }
        bOverlayShown = show;
        if (getSupportActionBar() != null) {
            if (show) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (show) {
            t.show(overlay);
        } else {
            t.hide(overlay);
        }
        t.commitAllowingStateLoss();
    }

    @Override
    public void onStartAudioPlay(IRdkMediaPlayer mp, boolean scrollTo) {
        if (mp != null) {
            mp.start();
        }
    }

    /** With a position to resume from, the user chooses where the sound starts. */
    @Override
    public void onStartAudioPlay(ISoundProxy sp, IAudioSpec spec, boolean scrollTo, long resumeOffset) {
        if (sp == null) {
            return;
        }
        if (resumeOffset > 0) {
            runOnUiThread(new ResumeDialogRunnable(this, this, sp, spec, resumeOffset));
        } else {
            sp.play(spec);
        }
    }

    @Nullable
    @Override
    public IEpubReader2 getEpubReader2() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_READER);
        return f instanceof IEpubReader2 ? (IEpubReader2) f : null;
    }

    @Override
    public void quit() {
        finishForBack();
    }

    @Nullable
    @Override
    public IDebugMonitor getDebugMonitor() {
        return null;
    }

    @Nullable
    @Override
    public IMessageView getMessageView() {
        return null;
    }

    // ---- what the other screens call ----

    /** Closes the reader, back to the screen that opened it. */
    public void finishForBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Closes the reader with a result code and its parameter (EXTRA_PARAMETER), e.g. 104 and an id. */
    public void finishWithParameter(int resultCode, String parameter) {
        boolean isMenu = resultCode == ReadFinishedPresenter.RESULT_GLOBAL_MENU;
        Intent result = new Intent().putExtra(EXTRA_PARAMETER, parameter)
                .putExtra(ViewerParam.VIEWER_PARAM_MODE.getValue(), viewerModeOf(resultCode, parameter).getValue())
                .putExtra(ViewerParam.VIEWER_PARAM_SERVICE_ID.getValue(), getIntent().getStringExtra(EXTRA_SERVICE_ID));
        if (resultCode == ReadFinishedPresenter.RESULT_OPEN_ITEM) {
            putOpenedId(result, parameter);
        } else {
            result.putExtra(ViewerParam.VIEWER_PARAM_ITEM_ID.getValue(), isMenu ? -1L : Long.parseLong(parameter));
        }
        setResult(resultCode, result);
        finish();
    }

    /**
     * The screens that close the reader with RESULT_OPEN_ITEM each send their own id: the read-finished
     * pages an item id, the item sheet (ItemDetailHalfModalFragment) the volume's aid, the item detail
     * its collection id, the title detail sheet (TitleDetailFragment) a title id. An aid and a collection
     * id are told by their form; a number is a title id while the title detail is open, else an item id.
     */
    private void putOpenedId(Intent result, String parameter) {
        if (!TextUtils.isDigitsOnly(parameter)) {
            boolean isAid = parameter.length() == DownloadItem.AID_LENGTH;
            result.putExtra((isAid ? ViewerParam.VIEWER_PARAM_AID : ViewerParam.VIEWER_PARAM_COLLECTION_ID).getValue(), parameter);
        } else if (holdsTitleDetail(getSupportFragmentManager())) {
            result.putExtra(ViewerParam.VIEWER_PARAM_TITLE_ID.getValue(), Long.parseLong(parameter));
        } else {
            result.putExtra(ViewerParam.VIEWER_PARAM_ITEM_ID.getValue(), Long.parseLong(parameter));
        }
    }

    private static boolean holdsTitleDetail(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof TitleDetailFragment || holdsTitleDetail(f.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    /** How the read-finished screen left the book (ViewerResult): read to its end, then a volume (the same one read from the start, or the next) or a tab. */
    private static ViewerMode viewerModeOf(int resultCode, String parameter) {
        if (resultCode == ReadFinishedPresenter.RESULT_OPEN_ITEM) return ViewerMode.NEXT_CONTENTS;
        if (resultCode != ReadFinishedPresenter.RESULT_GLOBAL_MENU) return ViewerMode.READ_COMPLETE;
        switch (GlobalMenuType.fromPosition(Integer.parseInt(parameter))) {
            case Shelf: return ViewerMode.SELECT_GLOBAL_MENU_SHELF;
            case Timeline: return ViewerMode.SELECT_GLOBAL_MENU_TIMELINE;
            case Setting: return ViewerMode.SELECT_GLOBAL_MENU_SETTING;
            default: return ViewerMode.SELECT_GLOBAL_MENU_HOME;
        }
    }

    public void openUrlInBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            Logger.warn(e);
        }
    }

    /** The screen brightness saved in the viewer settings (a negative value follows the system). */
    public void applyScreenBrightness() {
        float brightness = SettingStore.getBrightness(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness > 0f ? Math.min(1f, brightness) : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /** Keeps the screen on while reading when the viewer settings say so. */
    public void setDisplayLightingKeep() {
        if (SettingStore.isDisplayLightingKeep(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** No screenshots of a locked shelf's books. */
    public void enableSecureScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void hideIme() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The bookmark buttons and thumbnails follow bookmarks added or deleted in the markup store. */
    public void registerMarkupStoreListener() {
        if (getApplication() instanceof GarranoApplication) {
            ReaderMarkupStore store = ((GarranoApplication) getApplication()).getMarkupStore();
            if (store != null) {
                store.setListener(BookmarkManager.getInstance());
            }
        }
    }

    public void showDialog(DialogFragment dialog, @Nullable String tag) {
        showDialogFragment(dialog, tag);
    }

    public void showDialogFragment(DialogFragment dialog, @Nullable String tag) {
        if (!getSupportFragmentManager().isStateSaved()) {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    // ---- BaseFragment.FragmentHost: the sheets, dialogs and pages the read-finished screen and its sheets ask for ----

    /** A dialog asked for by a fragment that takes its answers is shown over that fragment, so the answer reaches it. */
    @Override
    public void showDialogFragment(@NonNull DialogFragment dialog, @Nullable BaseFragment target, @Nullable String requestId, int maxRetry) {
        if (target instanceof DialogComponent.ButtonActionListener && target.isAdded() && !target.isStateSaved()) {
            dialog.show(target.getChildFragmentManager(), requestId);
        } else {
            showDialogFragment(dialog, requestId);
        }
    }

    /** A dialog asked for by a sheet (BaseBottomSheetDialogFragment.showCheckDialog) is shown over it. */
    @Override
    public void onDialogAction(@NonNull DialogFragment dialog, @NonNull BaseBottomSheetDialogFragment childFragment, @Nullable String tag, int flags) {
        dialog.show(childFragment.getChildFragmentManager(), tag);
    }

    /** A page (an item detail) goes into the read-finished screen's display area. */
    @Override
    public void showFragment(@NonNull BaseFragment fragment, boolean addBackStack, @Nullable String requestId) {
        Fragment readFinished = getSupportFragmentManager().findFragmentByTag(TAG_READ_FINISHED);
        if (readFinished instanceof ReadFinishedFragment) {
            ((ReadFinishedFragment) readFinished).replaceDisplayArea(fragment, addBackStack, requestId);
        }
    }

    @Override
    public void popBackStack(@Nullable String screenId) {
        Fragment readFinished = getSupportFragmentManager().findFragmentByTag(TAG_READ_FINISHED);
        FragmentManager fm = readFinished != null ? readFinished.getChildFragmentManager() : getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStack(screenId, screenId != null ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        }
    }

    /** Another tab of the global menu closes the reader; the shelf opens the tab (as the read-finished screen's tabs do). */
    @Override
    public void showGlobalMenu(@NonNull GlobalMenuType menuType) {
        finishWithParameter(ReadFinishedPresenter.RESULT_GLOBAL_MENU, String.valueOf(menuType.getPosition()));
    }

    @Override
    public void launchActivityForResult(@NonNull ActivityResultLauncher<Intent> launcher, @NonNull Intent intent) {
        launcher.launch(intent);
    }

    /** Asks for the passcode that locks the shelf (as the shelf screen does); the listener gets the result. */
    public void showShelfLockDialog(final ShelfActivity.PassCodeResultListener listener) {
        getSupportFragmentManager().setFragmentResultListener(REQUEST_KEY_PASS_CODE, this, (key, bundle) -> {
            Serializable result = bundle.getSerializable("pass_code_result");
            listener.onResult(result instanceof PassCodeResult ? (PassCodeResult) result : PassCodeResult.CONNECTION_ERROR);
        });
        showDialogFragment(PassCodeDialogFragment.create(PassCodeType.LOCK_SHELF, REQUEST_KEY_PASS_CODE, null), (String) null);
    }

    /**
     * The read-finished screen of the book (its aid: the file id's first AID_LENGTH characters), over
     * the pages, with the overlay and the action bar's menu put away; false closes it.
     */
    public void showReadFinishedView(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentByTag(TAG_READ_FINISHED);
        if (show && current == null && !TextUtils.isEmpty(mFileId)) {
            String aid = mFileId.length() > DownloadItem.AID_LENGTH ? mFileId.substring(0, DownloadItem.AID_LENGTH) : mFileId;
            showOverlayUx(false);
            fm.beginTransaction().add(mContentsContainerId, ReadFinishedFragment.newInstance(aid, mGlobalMenuType), TAG_READ_FINISHED)
                    .commitAllowingStateLoss();
        } else if (!show && current != null) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    /** The fragment other screens put over the reader, if any. */
    @Nullable
    public Fragment getContentsRootFragment() {
        return getSupportFragmentManager().findFragmentById(mContentsContainerId);
    }

    /**
     * The UI messages of ActivityExecutionHandler: 2 shows a dialog, 3 a dialog with a tag
     * (Pair), 10 puts a fragment over the reader, 11 does so on the back stack with a tag (Pair),
     * 12 pops the back stack to a tag (or once, for null).
     */
    public void handleFragmentMessage(int what, Object obj) {
        FragmentManager fm = getSupportFragmentManager();
        switch (what) {
            case 2:
                if (obj instanceof DialogFragment) {
                    showDialogFragment((DialogFragment) obj, (String) null);
                }
                break;
            case 3:
                if (obj instanceof Pair && ((Pair<?, ?>) obj).first instanceof DialogFragment) {
                    Object tag = ((Pair<?, ?>) obj).second;
                    showDialogFragment((DialogFragment) ((Pair<?, ?>) obj).first, tag instanceof String ? (String) tag : null);
                } else if (obj instanceof kotlin.Pair && ((kotlin.Pair<?, ?>) obj).getFirst() instanceof DialogFragment) {
                    Object tag = ((kotlin.Pair<?, ?>) obj).getSecond();
                    showDialogFragment((DialogFragment) ((kotlin.Pair<?, ?>) obj).getFirst(), tag instanceof String ? (String) tag : null);
                }
                break;
            case 10:
                if (obj instanceof Fragment && !((Fragment) obj).isAdded() && !fm.isStateSaved()) {
                    fm.beginTransaction().replace(mContentsContainerId, (Fragment) obj).commit();
                }
                break;
            case 11: {
                Object first = null;
                Object tag = null;
                if (obj instanceof kotlin.Pair) {
                    first = ((kotlin.Pair<?, ?>) obj).getFirst();
                    tag = ((kotlin.Pair<?, ?>) obj).getSecond();
                } else if (obj instanceof Pair) {
                    first = ((Pair<?, ?>) obj).first;
                    tag = ((Pair<?, ?>) obj).second;
                }
                if (first instanceof Fragment && !((Fragment) first).isAdded() && !fm.isStateSaved()) {
                    String t = tag instanceof String ? (String) tag : null;
                    fm.beginTransaction().replace(mContentsContainerId, (Fragment) first, t).addToBackStack(t).commit();
                }
                break;
            }
            case 12:
                if (!fm.isStateSaved()) {
                    if (obj instanceof String) {
                        fm.popBackStack((String) obj, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        fm.popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The screen id of the fragment shown over the reader, null without one. */
    @Nullable
    public String getEventScreenId() {
        Fragment f = getContentsRootFragment();
        if (f instanceof FirebaseEventParameterRepositoryImpl.FirebaseEventSender) {
            return ((FirebaseEventParameterRepositoryImpl.FirebaseEventSender) f).getEventScreenId();
        }
        return null;
    }

    // ---- page thumbnails for the overlay ----

    public int getTotalPageCount() {
        return mTotalPageCount;
    }

    public int getRootWidth() {
        return mRoot != null ? mRoot.getWidth() : 0;
    }

    public int getRootHeight() {
        return mRoot != null ? mRoot.getHeight() : 0;
    }

    /** The width of the view the pages are read in. */
    public int getReadingViewWidth() {
        View reader = mRoot != null ? mRoot.findViewById(mReaderContainerId) : null;
        return reader != null ? reader.getWidth() : getRootWidth();
    }

    /** A picture of the page (1-based), scaled by density from the reading view's size. */
    @Nullable
    public Bitmap getPageThumbnail(int pageNumber, float density) {
        IEpubReader2 reader = getEpubReader2();
        int w = Math.max(1, (int) (getRootWidth() * density));
        int h = Math.max(1, (int) (getRootHeight() * density));
        return reader != null ? reader.getThumbnailImage(pageNumber - 1, w, h) : null;
    }

    /** As getPageThumbnail, also saved as PNG in the cache folder (path in the pair). */
    @Nullable
    public PathBitmapPair createPageThumbnail(int pageNumber, float density) {
        Bitmap bitmap = getPageThumbnail(pageNumber, density);
        if (bitmap == null) {
            return null;
        }
        File file = new File(getCacheDir(), "thumbnail_" + pageNumber + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.warn(e);
            return new PathBitmapPair(null, bitmap);
        }
        return new PathBitmapPair(file.getPath(), bitmap);
    }

    // ---- the selection popup (ViewerPopupFragment) ----

    /** The popup's left button: highlight the selection, or delete the highlight it is on. */
    public void resultSelectedPopupItems(boolean isHighlighted) {
        IEpubReader2 reader = getEpubReader2();
        if (reader == null) {
            return;
        }
        if (isHighlighted) {
            reader.unsetHighlight();
        } else {
            reader.setHighlight();
        }
        reader.clearSelection();
    }

    /** The popup's search menu: 1 searches the selected words in the book, 2 on the web. */
    public void resultSelectedPopupMenuItems(int selectedItemId, boolean isHighlighted) {
        final IEpubReader2 reader = getEpubReader2();
        if (reader == null) {
            return;
        }
        if (selectedItemId == 1) {
            showSearchDialog(true);
        } else if (selectedItemId == 2) {
            reader.getSearchKeyword(new IEpubReader2.ISelectedTextLambda() {
                @Override
                public void onResult(@Nullable String keyword) {
                    if (!TextUtils.isEmpty(keyword)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, keyword));
                        } catch (android.content.ActivityNotFoundException e) {
                            Logger.warn(e);
                        }
                    }
                }
            });
        }
        reader.clearSelection();
    }
}
