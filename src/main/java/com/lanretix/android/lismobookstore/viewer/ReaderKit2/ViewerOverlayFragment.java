/*
 * Runs the overlay drawn on top of the EPUB reader. It holds a page seeker and page indicator,
 * previous and next buttons, bookmark toggles for one or two visible pages, a search button, a
 * media controller and a thumbnail panel that can show as a strip or a grid. The host activity
 * pushes state in through setPageInfo and setTotalPages, and both post updatePageUi onto the main
 * handler. Thumbnails load on a serial AsyncTask executor and are tracked in a static map keyed by
 * page number; a debounced scroll listener cancels loads far from view. The grid or strip choice
 * is saved in default SharedPreferences and read back whenever the panel is built.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.lismobookstore.GarranoApplication;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity;
import com.draratro.drbd.epubreader2.EpubBookmark;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPackageManager;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;

import app.reader.PathBitmapPair;
import app.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the touch listener for its own root view, which is registered in onViewCreated, and as a
 * key listener that turns volume keys into media volume steps. Its reader and application
 * references come from onAttach and its launch flags come from onCreate; most other methods
 * null-check them before use.
 */
public class ViewerOverlayFragment extends Fragment implements View.OnTouchListener, View.OnKeyListener {
    @Nullable
    public PageSeeker pageSeeker;
    @Nullable
    public PageIndicator pageIndicator;
    @Nullable
    public ReaderJSActivity readerActivity;
    @Nullable
    public GarranoApplication app;
    /**
     * Key used by getEpubPackage to find the open package; read from the arguments in onCreate and
     * null when the argument is absent.
     */
    public String contentPath;
    @Nullable
    public IEpubPageInfo pageInfo;
    /**
     * Position of the last ACTION_DOWN, compared against the ACTION_UP position in onTouch to tell
     * a tap from a drag.
     */
    public float touchDownX = 0.0f;
    public float touchDownY = 0.0f;
    /**
     * Bound to the looper of the thread that constructs the fragment; setPageInfo and
     * setTotalPages use it to defer their UI work.
     */
    public final Handler handler = new Handler();
    @Nullable
    public ToggleButton bookmarkButtonLeft;
    @Nullable
    public ToggleButton bookmarkButtonRight;
    /**
     * When true, the thumbnail button may show and the search button is hidden; see onViewCreated.
     */
    public boolean simpleFixedViewerMode = false;
    /**
     * When true, onViewCreated uses the vertical seeker, hides bookmark toggles and the preview,
     * and never binds thumbnailList, so it stays null.
     */
    public boolean isScrolledContents = false;
    @Nullable
    public ImageView pageThumbnailView;
    /**
     * Gates the floating page preview shown while dragging the seeker; updatePageUi sets it true
     * for layout type 1 without scrolled contents, and nothing here clears it.
     */
    public boolean isThumbnailPreviewEnabled = false;
    /**
     * Stays -1 until setTotalPages runs; updatePageUi compares it with the higher page number of a
     * spread.
     */
    public int totalPageCounts = -1;
    @Nullable
    public MediaControllerView mediaController;

    /**
     * Only bound when the contents are not scrolled, so every method that touches it checks for
     * null first.
     */
    public RecyclerView thumbnailList;
    /**
     * hideOverlay, toggleThumbnailPanel, showGridView and showColumnView dereference these
     * directly, so the layout must provide both whenever thumbnailList is bound.
     */
    public ImageView gridButton,columnButton;
    /**
     * Replaced by a new instance on every switch between grid and strip.
     */
    public ThumbnailAdapter thumbnailAdapter;
    /**
     * True when the current page direction is 1; it reverses the strip's LinearLayoutManager and
     * picks which corner of each thumbnail shows the bookmark mark.
     */
    public boolean isRtl;
    @Nullable
    public ImageButton prevButton;
    @Nullable
    public ImageButton nextButton;
    @Nullable
    public FrameLayout bookmarkPanel;
    // Running thumbnail load tasks keyed by page number
    public static ConcurrentHashMap<Integer, ThumbnailLoadTask> taskMap = new ConcurrentHashMap<>();
    /**
     * Puts the three launch values into the arguments Bundle, which the fragment framework keeps
     * across recreation; onCreate reads them back under the same keys.
     */
    public static ViewerOverlayFragment newInstance(String contentPath, boolean simpleFixedViewerMode, boolean scrolledContents) {
        ViewerOverlayFragment f = new ViewerOverlayFragment();

        Bundle args = new Bundle();

        args.putString("content_path", contentPath);
        args.putBoolean("simple_fixed_viewer_mode", simpleFixedViewerMode);
        args.putBoolean("is_scrolled_contents", scrolledContents);

        f.setArguments(args);

        return f;
    }

    /**
     * Jumps the reader to the tapped page. In grid mode the grid covers the page, so the overlay
     * is also closed and the preview hidden. In strip mode the panel stays open.
     */
    public ThumbnailClickListener thumbnailClickListener = new ThumbnailClickListener() {
        @Override
        public void onThumbnailClick(BookmarkManager.BookmarkPage thumbnailItem) {
            if (readerActivity != null) {
                int pageNum = thumbnailItem.getPageNumber();
                IEpubReader2 epubReader2 = readerActivity.getEpubReader2();
                if (epubReader2 != null) {
                    epubReader2.jumpToPage(pageNum);
                }
                if(isGridPreferredFlag()){
                    readerActivity.showOverlayUx(false);
                    if (isThumbnailPreviewEnabled && pageThumbnailView != null) {
                        pageThumbnailView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };


    /**
     * Centres the strip on the current page, and only for fixed layouts. Page numbers are 1-based
     * and positions are 0-based, so page 1 maps to index 0. A missing or non-positive page clamps
     * to 0, and a page past the end clamps to the last item: page 50 with 40 items gives 39. With
     * an empty adapter the target becomes -1.
     */
    public void scrollToCurrentPage() {

        if(readerActivity == null)
            return;

        if(thumbnailList == null)
            return;

        if(thumbnailAdapter == null)
            return;

        if (readerActivity.isFixedLayout) {
            IEpubPageInfo epubPageInfo = readerActivity.getCurrentPageInfo();
            int pageIndex = 0;
            if (epubPageInfo != null) {
                pageIndex = epubPageInfo.getCurrentPageNumber() - 1;
            }
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            int totalPageNum = thumbnailAdapter.getItemCount();
            pageIndex = (pageIndex < totalPageNum) ? pageIndex : totalPageNum - 1;

            final int targetPosition = pageIndex;

            // The cast also covers grid mode, because GridLayoutManager extends
            // LinearLayoutManager.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) thumbnailList.getLayoutManager();

            Point screenSize = DisplayUtils.getSizeWithoutInsets(readerActivity);

            if (screenSize != null) {
                final int viewportWidth = screenSize.x;
                // Posted so the item width is read after the list has laid out its children. The
                // offset puts the item's centre at the screen centre: with a viewport of 1080 and
                // an item of 200 it is 540 - 100 = 440. If no item is fully visible, itemWidth
                // stays 0 and the item's left edge lands at mid-screen.
                thumbnailList.post(new Runnable() {
                    @Override
                    public void run() {

                        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int itemWidth = 0;
                        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder viewHolder =
                                    thumbnailList.findViewHolderForAdapterPosition(firstVisiblePosition);
                            if (viewHolder != null && viewHolder.itemView != null) {
                                itemWidth = viewHolder.itemView.getWidth();
                            }
                        }

                        int offset = (viewportWidth / 2) - (itemWidth / 2);
                        layoutManager.scrollToPositionWithOffset(targetPosition, offset);
                    }
                });
            }
        }
    }

    /**
     * Moves the media volume by one step and clamps it to the range 0 to getMaxVolume(). For
     * example, 15 going up with a maximum of 15 stays 15, and 0 going down stays 0. It does
     * nothing when the application or its media manager is missing.
     */
    public final void adjustVolume(boolean isUp) {
        if (app == null) return;

        IRdkMediaPlayerManager manager = app.getMediaPlayerManager();
        if (manager == null) return;

        int current = manager.getVolume();

        int newVolume;
        if (isUp) {
            newVolume = current + 1;
            int max = manager.getMaxVolume();
            if (newVolume > max) newVolume = max;
        } else {
            newVolume = current - 1;
            if (newVolume < 0) newVolume = 0;
        }

        manager.setVolume(newVolume, true);
    }

    /**
     * Returns null when there is no application or no package manager; otherwise it looks up the
     * package by contentPath.
     */
    public final IEpubPackage getEpubPackage() {
        IReaderApplication app = getApplication();
        if (app == null) {
            return null;
        }
        final IEpubPackageManager manager = app.getEpubPackageManager();
        if (manager == null) {
            return null;
        }
        return manager.getEpubPackage(contentPath);
    }

    /**
     * Returns 0 when no package is found, so checks against layout 1 elsewhere then fail.
     */
    public final int getLayoutType() {
        IEpubPackage epubPackage = getEpubPackage();
        if (epubPackage == null) {
            return 0;
        }
        return epubPackage.getLayout();
    }

    /**
     * Uses the attached activity's application context, or the global context when detached.
     * Either must implement IReaderApplication, or the cast throws ClassCastException.
     */
    public final IReaderApplication getApplication() {
        if(getActivity() != null){
            return (IReaderApplication) getActivity().getApplicationContext();
        }
        return (IReaderApplication) GarranoApplication.Companion.getGlobalContext();
    }

    /**
     * Closes the thumbnail panel and restores the bookmark panel, seeker and navigation buttons
     * that grid mode hid. In two-page layouts only one toggle is shown: the left one for package
     * direction 1, the right one otherwise. The next updatePageUi call resets the toggles from the
     * page info.
     */
    public void hideOverlay() {
        if(thumbnailList != null) {
            thumbnailList.setVisibility(View.GONE);
            gridButton.setVisibility(View.GONE);
            columnButton.setVisibility(View.GONE);

            if(bookmarkPanel != null){
                bookmarkPanel.setVisibility(View.VISIBLE);
            }

            if(!isSinglePageLayout()){
                if(getEpubPackage() != null && getEpubPackage().getDirection() == 1){
                    if(bookmarkButtonLeft != null) {
                        bookmarkButtonLeft.setVisibility(View.VISIBLE);
                    }
                    if(bookmarkButtonRight != null) {
                        bookmarkButtonRight.setVisibility(View.GONE);
                    }
                }else {
                    if(bookmarkButtonLeft != null) {
                        bookmarkButtonLeft.setVisibility(View.GONE);
                    }
                    if(bookmarkButtonRight != null) {
                        bookmarkButtonRight.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                if(bookmarkButtonLeft != null) {
                    bookmarkButtonLeft.setVisibility(View.VISIBLE);
                }
                if(bookmarkButtonRight != null) {
                    bookmarkButtonRight.setVisibility(View.VISIBLE);
                }
            }

            if(pageSeeker != null){
                pageSeeker.setVisibility(View.VISIBLE);
            }

            if(prevButton != null){
                prevButton.setVisibility(View.VISIBLE);
            }

            if(nextButton != null){
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Single-page mode here means DisplayUtils reports orientation 0 for the reader activity.
     */
    public final boolean isSinglePageLayout(){
        return DisplayUtils.getOrientation(readerActivity) == 0;
    }

    /**
     * Stored by saveGridPreference and false by default; readerActivity serves as the context, so
     * call it only while attached.
     */
    public final boolean isGridPreferredFlag(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(readerActivity);
        boolean isGridSelected = sharedPreferences.getBoolean("pref_thumb_grid_visibility", false);

        return isGridSelected;
    }
    public boolean isThumbnailShowing() {

        if(thumbnailList != null && thumbnailList.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    /**
     * Converts the 1-based page number to a 0-based position, so page 5 refreshes item 4. This
     * relies on page n sitting at position n-1, and it runs on the UI thread because adapter
     * notifications must.
     */
    public void notifyThumbnailChanged(final int pageNumber) {
        if (thumbnailAdapter != null && readerActivity != null) {
            readerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thumbnailAdapter.notifyItemChanged(pageNumber - 1);
                }
            });
        }
    }

    /**
     * Stores the info at once but refreshes the views later through the handler, so a caller off
     * the UI thread does not touch views directly.
     */
    public void setPageInfo(IEpubPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePageUi();
            }
        });
    }

    /**
     * Switches the panel to a grid that hides the bookmark panel and the navigation buttons. The
     * order matters: the GridLayoutManager and the saved preference must be in place before the
     * adapter is built. Its constructor reads the span count from thumbnailList, and both it and
     * onCreateViewHolder check isGridPreferredFlag to size grid cells.
     */
    public final void showGridView(){
        columnButton.setImageResource(R.drawable.ic_column_unselected);
        gridButton.setImageResource(R.drawable.ic_grid_selected);

        if(bookmarkPanel != null) {
            bookmarkPanel.setVisibility(View.GONE);
        }

        if(pageSeeker != null){
            pageSeeker.setVisibility(View.VISIBLE);
        }

        if(prevButton != null){
            prevButton.setVisibility(View.GONE);
        }

        if(nextButton != null){
            nextButton.setVisibility(View.GONE);
        }

        thumbnailList.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.thumbnail_grid_column_number)));

        // A 15-pixel right margin on a list that fills its parent.
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 15, 0);
        thumbnailList.setLayoutParams(params);

        saveGridPreference(true);
        thumbnailAdapter = new ThumbnailAdapter(getActivity(),isRtl);
        thumbnailAdapter.setClickListener(thumbnailClickListener);
        thumbnailList.setAdapter(thumbnailAdapter);
        // Each call adds one more scroll listener to the same RecyclerView; earlier ones stay
        // registered.
        thumbnailList.addOnScrollListener(new ThumbnailScrollListener(true));
        scrollToCurrentPage();
    }
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an isGridPreferredFlag call right after already sees the new value.
     */
    public final void saveGridPreference(boolean isGrid) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(readerActivity);
        sharedPreferences.edit().putBoolean("pref_thumb_grid_visibility", isGrid).apply();
    }

    /**
     * Keeps references only when the context and application have the expected types; otherwise
     * they stay null and the guarded methods do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ReaderJSActivity) {
            readerActivity = (ReaderJSActivity) context;
        }

        if(context.getApplicationContext() instanceof GarranoApplication) {
            app = (GarranoApplication) context.getApplicationContext();
        }
    }

    /**
     * Missing arguments leave both flags false and contentPath null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contentPath = args.getString("content_path");
            simpleFixedViewerMode = args.getBoolean("simple_fixed_viewer_mode", false);
            isScrolledContents = args.getBoolean("is_scrolled_contents", false);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewer_fragment_overlay, container, false);
    }

    /**
     * Volume keys are consumed on both down and up, so the system volume handler does not also
     * act; each down event, key repeats included, moves one step. Other keys return false and pass
     * through.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        switch(event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch(keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        adjustVolume(true);
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        adjustVolume(false);
                        return true;
                }
                break;

            case KeyEvent.ACTION_UP:
                switch(keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return true;
                }
                break;
        }

        return false;
    }


    /**
     * The two setters post deferred refreshes, and the direct updatePageUi call repaints at once
     * with the values they just stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (readerActivity != null) {
            setPageInfo(readerActivity.getCurrentPageInfo());
            setTotalPages(readerActivity.getTotalPageCount());
            updatePageUi();
        }
    }

    /**
     * Returns true for every event, because a touch listener must consume ACTION_DOWN to receive
     * the matching ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        v.performClick();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchDownX = event.getX();
                touchDownY = event.getY();

                break;

            case MotionEvent.ACTION_UP:

                float upX = event.getX();
                float upY = event.getY();

                // Squared distances are compared to avoid a square root. With a slop of 8 the
                // limit is 64: a move of (5, 5) gives 50 and counts as a tap, while (6, 6) gives
                // 72 and does not.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                int deltaX = (int) (upX - touchDownX);
                int deltaY = (int) (upY - touchDownY);
                int touchDownDistance = deltaX * deltaX + deltaY * deltaY;

                if (touchDownDistance < touchSlop * touchSlop) {
                    //toggle UX
                    if (readerActivity != null) {
                        readerActivity.onToggleOverlayUx(0);
                    }
                }

            default:

                break;
        }

        return true;
    }

    /**
     * Binds every overlay view and wires its listeners. getLayoutType works here because onCreate
     * has already set contentPath. Views whose type does not match are skipped, and their fields
     * stay null.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        view.setOnTouchListener(this);

        //BookMark panel
        View bookmarkPanelView = view.findViewById(R.id.bookmark_panel);
        if (bookmarkPanelView instanceof FrameLayout) {
            bookmarkPanel = (FrameLayout) bookmarkPanelView;
        }


        View chapterListButton = view.findViewById(R.id.btnShowThumbnail);
        if (chapterListButton instanceof ImageButton) {
            // The thumbnail button shows only in simple fixed mode with layout type 1 and without
            // scrolled contents.
            if(simpleFixedViewerMode && getLayoutType() == 1 && !isScrolledContents) {
                chapterListButton.setVisibility(View.VISIBLE);
            } else {
                chapterListButton.setVisibility(View.GONE);
            }
        }


        View searchButton = view.findViewById(R.id.btnSearch);
        if (searchButton instanceof ImageButton) {
            // Search is hidden in simple fixed mode or for layout type 1.
            if (simpleFixedViewerMode == true || getLayoutType() == 1) {
                searchButton.setVisibility(View.GONE);
            } else {
                searchButton.setVisibility(View.VISIBLE);
            }
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readerActivity != null) {
                        readerActivity.showSearchDialog(true);
                    }
                }
            });
        }

        View pageIndicatorView = view.findViewById(R.id.page_indicator);
        if (pageIndicatorView instanceof PageIndicator) {
            pageIndicator = (PageIndicator) pageIndicatorView;
        }

        View seekerView;

        // Scrolled contents use the vertical navigation bar and seeker; otherwise the horizontal
        // ones are used. Only one bar stays visible.
        if (isScrolledContents) {
            View navigationView = view.findViewById(R.id.page_navigation);
            if (navigationView instanceof LinearLayout) {
                navigationView.setVisibility(View.GONE);
            }

            navigationView = view.findViewById(R.id.page_navigation_v);
            if (navigationView instanceof FrameLayout) {
                navigationView.setVisibility(View.VISIBLE);
            }

            seekerView = view.findViewById(R.id.page_vseeker);

        } else {

            View navigationView = view.findViewById(R.id.page_navigation);
            if (navigationView instanceof LinearLayout) {
                navigationView.setVisibility(View.VISIBLE);
            }

            navigationView = view.findViewById(R.id.page_navigation_v);
            if (navigationView instanceof FrameLayout) {
                navigationView.setVisibility(View.GONE);
            }

            seekerView = view.findViewById(R.id.page_seeker);
        }

        if (seekerView instanceof PageSeeker) {
            pageSeeker = (PageSeeker) seekerView;

            pageSeeker.setListener(new PageNavigable.PageNavigationListener() {
                // The page at the start of a drag, so onTrackingStop jumps only when the drag
                // actually changed the page.
                public int lastPage = -1;

                @Override
                public void onTrackingStart(PageNavigable seeker) {

                    if (isThumbnailPreviewEnabled && pageThumbnailView != null) {
                        pageThumbnailView.setVisibility(View.VISIBLE);
                    }

                    lastPage = seeker.getCurrentPageNumber();
                }

                @Override
                public void onPageSelected(PageNavigable seeker, int page, boolean forwarding) {
                    if (pageIndicator != null && forwarding == true) {
                        pageIndicator.setCurrentPageNumber((page < 1) ? 1 : page);
                    }

                    if (isThumbnailPreviewEnabled && pageThumbnailView != null && readerActivity != null && forwarding == true) {
                        ViewGroup.LayoutParams layoutParams = pageThumbnailView.getLayoutParams();
                        int rootWidth = readerActivity.getRootWidth();
                        int rootHeight = readerActivity.getRootHeight();

                        // The preview is sized from the shorter screen side. For 1080x1920 in
                        // portrait, width = 1080 / 4.5 * 1.19 = 285 and height = 1920 / 5 * 1.19 =
                        // 456 after truncation. In landscape the sides swap roles, so the preview
                        // keeps a portrait shape.
                        if(rootWidth < rootHeight) {
                            layoutParams.width = (int) ((double) (rootWidth / 4.5) * 1.19);
                            layoutParams.height = (int) ((double) (rootHeight / 5.0) * 1.19);
                        } else {
                            layoutParams.width = (int) ((double) (rootHeight / 4.5) * 1.19);
                            layoutParams.height = (int) ((double) (rootWidth / 5.0) * 1.19);
                        }

                        pageThumbnailView.setLayoutParams(layoutParams);

                        if (page < 1) {
                            page = 1;
                        }

                        // Renders the preview at a scale of 0.166.
                        PathBitmapPair pageThumbnail = readerActivity.createPageThumbnail(page, 0.166f);

                        if (pageThumbnail != null && pageThumbnail.getImage() != null) {

                            pageThumbnailView.setImageBitmap(pageThumbnail.getImage());

                            int total = pageIndicator.getTotalPageCounts();

                            int pageIndex;

                            // For package direction 1 the seeker runs mirrored, so the index is
                            // counted from the end. With 10 pages, page 3 gives index 7, while
                            // direction 0 gives 2.
                            if (getEpubPackage() != null && getEpubPackage().getDirection() == 1) {
                                pageIndex = total - page;
                            } else {
                                pageIndex = page - 1;
                            }

                            int halfReadingViewWidth = readerActivity.getReadingViewWidth();

                            int halfThumbnailWidth = layoutParams.width;

                            // The preview sits at the seeker position that matches the page's
                            // fraction of the track. halfThumbnailWidth holds the full width, so
                            // dividing it by 2 centres the preview. Example: a seeker at x 40,
                            // 1000 wide, with 11 pages and index 5 gives 40 + 0.5 * 1000 - 142 =
                            // 398. A single page uses fraction 0.
                            float x = pageSeeker.getX() + (total > 1 ? (float) pageIndex / (float) (total - 1) : 0f) * pageSeeker.getWidth() - halfThumbnailWidth / 2;

                            // Clamps the preview so it stays between 0 and halfReadingViewWidth
                            // minus its width.
                            if (x < 0) {
                                x = 0;
                            } else if (x + halfThumbnailWidth > halfReadingViewWidth) {
                                x = halfReadingViewWidth - halfThumbnailWidth;
                            }

                            pageThumbnailView.setX(x);
                        }
                    }
                }

                @Override
                public void onTrackingStop(PageNavigable seeker) {

                    if (readerActivity != null) {
                        IEpubReader2 epubReader2 = readerActivity.getEpubReader2();
                        if (epubReader2 != null) {
                            if (lastPage != seeker.getCurrentPageNumber()) {
                                epubReader2.jumpToPage(seeker.getCurrentPageNumber());
                            }
                        }
                    }

                    if (isThumbnailPreviewEnabled && pageThumbnailView != null) {
                        pageThumbnailView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        View bookmarkButton = view.findViewById(R.id.toggleButtonLeft);
        if (bookmarkButton instanceof ToggleButton) {
            bookmarkButtonLeft = (ToggleButton) bookmarkButton;
            // INVISIBLE keeps the toggle's layout space while hiding it until updatePageUi
            // decides; scrolled contents remove it entirely.
            if(isScrolledContents) {
                bookmarkButtonLeft.setVisibility(View.GONE);
            } else {
                bookmarkButtonLeft.setVisibility(View.INVISIBLE);
            }
        }

        bookmarkButton = view.findViewById(R.id.toggleButtonRight);
        if (bookmarkButton instanceof ToggleButton) {
            bookmarkButtonRight = (ToggleButton) bookmarkButton;
            if(isScrolledContents) {
                bookmarkButtonRight.setVisibility(View.GONE);
            } else {
                bookmarkButtonRight.setVisibility(View.INVISIBLE);
            }
        }

        View mediaControllerView = view.findViewById(R.id.media_controller);
        if (mediaControllerView instanceof MediaControllerView) {
            mediaController = (MediaControllerView) mediaControllerView;
        }

        // The preview starts hidden; onTrackingStart shows it when isThumbnailPreviewEnabled is
        // set.
        View thumbnailView = view.findViewById(R.id.page_thumbnail);
        if (thumbnailView instanceof ImageView){
            pageThumbnailView = (ImageView) thumbnailView;
            if(isScrolledContents) {
                pageThumbnailView.setVisibility(View.GONE);
            } else {
                pageThumbnailView.setVisibility(View.INVISIBLE);
            }
        }

        View leftButton = view.findViewById(R.id.btn_left);
        if(leftButton instanceof ImageButton) {
            prevButton = (ImageButton) leftButton;
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(readerActivity != null) {
                        IEpubReader2 epubReader2 = readerActivity.getEpubReader2();
                        if (epubReader2 != null) {
                            // For package direction 1 the left button advances and the right one
                            // goes back; otherwise the reverse.
                            if(getEpubPackage() != null &&
                                    getEpubPackage().getDirection() == 1) {
                                epubReader2.nextPage();
                            } else {
                                epubReader2.prevPage();
                            }

                            // Recentres the strip 500 ms later, after the page change lands.
                            // scrollHandler is shared with the scroll listener, whose
                            // removeCallbacksAndMessages(null) drops this pending recentre if the
                            // strip scrolls within that time.
                            scrollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToCurrentPage();
                                }
                            },500);
                        }
                    }
                }
            });

        }

        View rightButton = view.findViewById(R.id.btn_right);
        if(rightButton instanceof ImageButton) {
            nextButton = (ImageButton) rightButton;
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(readerActivity != null) {
                        IEpubReader2 epubReader2 = readerActivity.getEpubReader2();
                        if (epubReader2 != null) {
                            if(getEpubPackage() != null &&
                                    getEpubPackage().getDirection() == 1) {
                                epubReader2.prevPage();
                            } else {
                                epubReader2.nextPage();
                            }

                            scrollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToCurrentPage();
                                }
                            },500);
                        }
                    }
                }
            });

        }


        // The thumbnail panel exists only without scrolled contents. It starts hidden, and its
        // direction is taken from the current page when the book has a fixed layout.
        if(!isScrolledContents){
            View chapterList = view.findViewById(R.id.thumbnail_recycler_view);
            if(chapterList instanceof RecyclerView) {

                thumbnailList = (RecyclerView) chapterList;
                thumbnailList.setVisibility(View.GONE);

                if(readerActivity != null && readerActivity.isFixedLayout) {

                    IEpubPageInfo epubPageInfo = readerActivity.getCurrentPageInfo();
                    isRtl = false;

                    if (epubPageInfo != null) {
                        isRtl = (epubPageInfo.getPageDirection() == 1) ? true : false;
                    }
                }
            }

            View grid = view.findViewById(R.id.iv_grid);
            if (grid instanceof ImageView) {
                gridButton = (ImageView) grid;
                gridButton.setImageResource(R.drawable.ic_grid_unselected);
                gridButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only when the grid is not already selected, so repeated taps do not
                        // rebuild the adapter.
                        if (!isGridPreferredFlag()) {
                            showGridView();
                        }
                    }
                });
            }
            View column = view.findViewById(R.id.iv_column);
            if(column instanceof ImageView) {
                columnButton = (ImageView) column;
                columnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isGridPreferredFlag()) {
                            showColumnView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Switches the panel to a horizontal strip, reversed when isRtl is set. In single-page layout
     * the bookmark panel stays hidden; otherwise it shows with one toggle chosen by package
     * direction, as in hideOverlay. The preference is saved as false before the adapter is built,
     * so the adapter skips grid sizing.
     */
    public final void showColumnView(){
        columnButton.setImageResource(R.drawable.ic_column_selected);
        gridButton.setImageResource(R.drawable.ic_grid_unselected);

        if(isSinglePageLayout()){
            if(bookmarkPanel != null) {
                bookmarkPanel.setVisibility(View.GONE);
            }
        }else {

            if(bookmarkPanel != null) {
                bookmarkPanel.setVisibility(View.VISIBLE);
            }

            if(getEpubPackage() != null && getEpubPackage().getDirection() == 1){
                if(bookmarkButtonLeft != null) {
                    bookmarkButtonLeft.setVisibility(View.VISIBLE);
                }

                if(bookmarkButtonRight != null) {
                    bookmarkButtonRight.setVisibility(View.GONE);
                }
            }else {
                if(bookmarkButtonLeft != null) {
                    bookmarkButtonLeft.setVisibility(View.GONE);
                }

                if(bookmarkButtonRight != null) {
                    bookmarkButtonRight.setVisibility(View.VISIBLE);
                }
            }
        }

        if(pageSeeker != null){
            pageSeeker.setVisibility(View.VISIBLE);
        }

        if(prevButton != null){
            prevButton.setVisibility(View.VISIBLE);
        }

        if(nextButton != null){
            nextButton.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, isRtl);
        thumbnailList.setLayoutManager(layoutManager);

        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        thumbnailList.setLayoutParams(params);

        saveGridPreference(false);
        thumbnailAdapter = new ThumbnailAdapter(getActivity(),isRtl);
        thumbnailAdapter.setClickListener(thumbnailClickListener);
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailList.addOnScrollListener(new ThumbnailScrollListener(false));
        scrollToCurrentPage();
    }

    /**
     * Stores the count at once. The indicator, the seeker and the bookmark logic in updatePageUi
     * pick it up on the handler's looper.
     */
    public void setTotalPages(final int totalPageCounts) {
        this.totalPageCounts = totalPageCounts;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pageIndicator != null) {
                    pageIndicator.setTotalPageCounts(ViewerOverlayFragment.this.totalPageCounts);
                }
                if (pageSeeker != null) {
                    pageSeeker.setTotalPageCounts(ViewerOverlayFragment.this.totalPageCounts);
                }
                updatePageUi();
            }
        });
    }

    /**
     * Opening the panel applies the saved grid or strip mode; closing it goes through hideOverlay,
     * which also restores the controls grid mode hid.
     */
    public void toggleThumbnailPanel() {

        if (thumbnailList == null)
            return;

        if(thumbnailList.getVisibility() == View.GONE){
            thumbnailList.setVisibility(View.VISIBLE);
            gridButton.setVisibility(View.VISIBLE);
            columnButton.setVisibility(View.VISIBLE);

            boolean isGridSelected = isGridPreferredFlag();

            if (isGridSelected) {
                showGridView();
            } else {
                showColumnView();
            }
        }else{
            hideOverlay();
        }

    }

    /**
     * Syncs the seeker, indicator, bookmark toggles, media controller and preview state with
     * pageInfo. If pageInfo is null, only the bookmark toggles are hidden.
     */
    public final void updatePageUi() {
        if (pageInfo != null) {
            int pageNumber = pageInfo.getCurrentPageNumber();
            // On a single-page display the last page of the book is shown by its higher number.
            // With current 19, higher 20 and a total of 20, the seeker and indicator show 20.
            if(!isScrolledContents && isSinglePageLayout() && totalPageCounts == pageInfo.getHigherPageNum()) {
                pageNumber = pageInfo.getHigherPageNum();
            }
            if (pageSeeker != null) {
                pageSeeker.setBookDirection(pageInfo.getPageDirection());
                pageSeeker.setCurrentPageNumber(pageNumber);
            }
            if (pageIndicator != null) {
                pageIndicator.setCurrentPageNumber(pageNumber);
            }

            // Both toggles are first made invisible, then chosen by direction and viewport. With a
            // centre viewport only the lower-page toggle is used: the left one for direction 1,
            // the right one for 0. Otherwise both are used, the higher page on the left for
            // direction 1 and on the right for 0. Any other direction leaves both hidden.
            if(!isScrolledContents) {
                if(bookmarkButtonRight != null) {
                    bookmarkButtonRight.setVisibility(View.INVISIBLE);
                }
                if(bookmarkButtonLeft != null) {
                    bookmarkButtonLeft.setVisibility(View.INVISIBLE);
                }

                ToggleButton higherPageBookmarkButton = null;
                ToggleButton lowerPageBookmarkButton = null;

                switch (pageInfo.getPageDirection()) {
                    case 1:
                        if(pageInfo.getViewport().getCenterViewport() != null) {
                            lowerPageBookmarkButton = bookmarkButtonLeft;
                        } else {
                            higherPageBookmarkButton = bookmarkButtonLeft;
                            lowerPageBookmarkButton = bookmarkButtonRight;
                        }
                        break;

                    case 0:
                        if(pageInfo.getViewport().getCenterViewport() != null) {
                            lowerPageBookmarkButton = bookmarkButtonRight;
                        } else {
                            higherPageBookmarkButton = bookmarkButtonRight;
                            lowerPageBookmarkButton = bookmarkButtonLeft;
                        }
                        break;
                }

                if(higherPageBookmarkButton != null) {
                    // A page without a top CFI cannot be bookmarked, so its toggle stays
                    // invisible.
                    if (TextUtils.isEmpty(pageInfo.getHigherPageTopCfi())) {
                        higherPageBookmarkButton.setVisibility(View.INVISIBLE);
                    } else {
                        higherPageBookmarkButton.setVisibility(View.VISIBLE);
                        higherPageBookmarkButton.setChecked(pageInfo.getHigherPageHasBookMark());
                        final ToggleButton higherPageBookmarkButtonNewer = higherPageBookmarkButton;
                        // Replaces any earlier listener. The listener reads the pageInfo field
                        // when clicked, not when bound, so the bookmark it saves follows the most
                        // recent setPageInfo. The checked state after the toggle flips decides
                        // whether the bookmark is set or cleared.
                        higherPageBookmarkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (readerActivity != null) {
                                    IEpubReader2 epubReader2 = readerActivity.getEpubReader2();
                                    if (epubReader2 != null) {
                                        EpubBookmark bookmark = EpubBookmark.newInstance(pageInfo.getHigherPageTopCfi(),
                                                pageInfo.getHigherBookmarkText(),
                                                pageInfo.getHigherPageNum());
                                        epubReader2.setBookmark(bookmark, higherPageBookmarkButtonNewer.isChecked(), 1);
                                    }
                                }
                            }
                        });
                    }
                }

                if(lowerPageBookmarkButton != null) {
                    if (TextUtils.isEmpty(pageInfo.getLowerPageTopCfi())) {
                        lowerPageBookmarkButton.setVisibility(View.INVISIBLE);
                    } else {
                        lowerPageBookmarkButton.setVisibility(View.VISIBLE);
                        lowerPageBookmarkButton.setChecked(pageInfo.getLowerPageHasBookmark());
                        final ToggleButton lowerPageBookmarkButtonNewer = lowerPageBookmarkButton;
                        lowerPageBookmarkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (readerActivity != null) {
                                    IEpubReader2 epubReader2 = readerActivity.getEpubReader2();
                                    if (epubReader2 != null) {
                                        EpubBookmark bookmark = EpubBookmark.newInstance(pageInfo.getLowerPageTopCfi(),
                                                pageInfo.getLowerBookmarkText(),
                                                pageInfo.getLowerPageNum());
                                        epubReader2.setBookmark(bookmark, lowerPageBookmarkButtonNewer.isChecked(), 0);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else if(bookmarkButtonLeft != null || bookmarkButtonRight != null) {
            if (bookmarkButtonLeft != null) {
                bookmarkButtonLeft.setVisibility(View.INVISIBLE);
            }
            if (bookmarkButtonRight != null) {
                bookmarkButtonRight.setVisibility(View.INVISIBLE);
            }
        }

        // The controller shows only when the manager has a last controlled player. When the
        // application or manager is missing, its visibility is left unchanged.
        if (mediaController != null && app != null && app.getMediaPlayerManager() != null) {
            IRdkMediaPlayer player = app.getMediaPlayerManager().getLastControlledPlayer();
            if (player != null) {
                mediaController.setMediaPlayer(player);
                mediaController.setVisibility(View.VISIBLE);
            } else {
                mediaController.setVisibility(View.GONE);
            }
        }

        // Every refresh hides the preview with GONE; dragging the seeker shows it again.
        if (pageThumbnailView != null) {

            pageThumbnailView.setVisibility(View.GONE);

            if(getLayoutType() == 1 && !isScrolledContents) {
                isThumbnailPreviewEnabled = true;
            }
        }

    }

    /**
     * Adapts the page list from the BookmarkManager singleton to thumbnail cells. In grid mode,
     * cell width is the screen width divided by the span count.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

        public List<BookmarkManager.BookmarkPage> items;
        public LayoutInflater inflater;
        public ThumbnailClickListener clickListener;
        public boolean isRtl;
        public int itemWidth;

        public ThumbnailAdapter(Activity activity,boolean isRtl) {
            this.isRtl = isRtl;
            this.items =  BookmarkManager.getInstance().getPages();

            this.inflater = LayoutInflater.from(activity);

            // Needs thumbnailList to already have a GridLayoutManager when the grid preference is
            // true, otherwise the cast fails; showGridView keeps that order. Example: 1080 pixels
            // over 4 spans gives 270.
            if(isGridPreferredFlag()){
                Point point = DisplayUtils.getSizeWithoutInsets(activity);

                if (point != null) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) thumbnailList.getLayoutManager();
                    int spanCount = gridLayoutManager.getSpanCount();
                    itemWidth = point.x / spanCount;
                }
            }
        }

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.thumbnail_item_layout, parent, false);
            // A grid cell is itemWidth - 15 wide, leaving room for the list's right margin, and
            // itemWidth / 0.67 tall. For 270 that gives 255 by 402.
            if(isGridPreferredFlag()){
                GridLayoutManager.LayoutParams layoutParams= (GridLayoutManager.LayoutParams) view.getLayoutParams();
                layoutParams.height = (int) (itemWidth/0.67);
                layoutParams.width = (int) (itemWidth-15);
                view.setLayoutParams(layoutParams);
            }

            return new ThumbnailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ThumbnailViewHolder holder, final int position) {
            BookmarkManager.BookmarkPage bookPage = items.get(position);
            final int pageNumber = bookPage.getPageNumber();
            boolean isBookmarked = bookPage.isBookmarked();

            holder.pageNumberText.setText(String.valueOf(pageNumber));
            holder.thumbnailImage.setImageDrawable(null);


            ThumbnailLoadTask task = new ThumbnailLoadTask(holder, readerActivity, pageNumber);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Uses the position captured at bind time to pick the clicked item.
                        clickListener.onThumbnailClick(items.get(position));
                    }
                }
            });

            // The bookmark mark shows on the left corner for isRtl and on the right otherwise, and
            // only when the page is bookmarked.
            if(isRtl){
                holder.leftCheck.setChecked(isBookmarked);
                holder.leftCheck.setVisibility(isBookmarked ? View.VISIBLE : View.GONE);
                holder.rightCheck.setVisibility(View.GONE);
            }else {
                holder.rightCheck.setChecked(isBookmarked);
                holder.rightCheck.setVisibility(isBookmarked ? View.VISIBLE : View.GONE);
                holder.leftCheck.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setClickListener(ThumbnailClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            public TextView pageNumberText;
            public ImageView thumbnailImage;
            public View itemRoot;
            public ToggleButton leftCheck,rightCheck;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                itemRoot = itemView;
                pageNumberText = itemView.findViewById(R.id.tvPageNumber);
                thumbnailImage = itemView.findViewById(R.id.imgThumbnail);
                leftCheck = itemView.findViewById(R.id.toggleButtonLeft);
                rightCheck = itemView.findViewById(R.id.toggleButtonRight);
            }
        }
    }

    /**
     * Cancels thumbnail loads that fall outside the visible items plus a margin. The margin is two
     * rows of columns in grid mode and one column count in strip mode; with 4 columns that is 8 or
     * 4.
     */
    public class ThumbnailScrollListener extends RecyclerView.OnScrollListener {
        public int preloadRange = 0;

        public ThumbnailScrollListener(boolean isGridPreferred){
            int number_of_column = getResources().getInteger(R.integer.thumbnail_grid_column_number);
            if(isGridPreferred ) {
                preloadRange = number_of_column * 2;
            }else {
                preloadRange = number_of_column;
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

            scrollHandler.removeCallbacksAndMessages(null); // Remove all previous callbacks

            // Cancel loads of pages far outside the visible range once scrolling settles
            scrollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition() - preloadRange;
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + preloadRange + 1;

                    for (Integer pageNum : taskMap.keySet()) {
                        if(pageNum < firstVisibleItemPosition || pageNum > lastVisibleItemPosition) {
                            ThumbnailLoadTask thumbnailLoadTask = taskMap.get(pageNum);
                            if (thumbnailLoadTask != null) {
                                thumbnailLoadTask.cancel(true);
                                taskMap.remove(pageNum);
                            }
                        }
                    }
                }
            }, 500);

        }

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
        }
    }

    /**
     * Shared by the previous/next recentre callbacks and the scroll listener's sweep;
     * removeCallbacksAndMessages(null) clears both.
     */
    public Handler scrollHandler = new Handler();

    public interface ThumbnailClickListener {
        void onThumbnailClick(BookmarkManager.BookmarkPage thumbnailItem);
    }

    /**
     * Static, so it keeps no hidden reference to the fragment. The holder and activity are held
     * weakly, so a pending load does not keep either alive.
     */
    public static class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        public WeakReference<ThumbnailAdapter.ThumbnailViewHolder> holderRef;
        public WeakReference<ReaderJSActivity> activityRef;
        public int pageNumber;

        public ThumbnailLoadTask(ThumbnailAdapter.ThumbnailViewHolder holder,
                          ReaderJSActivity activity, int pageNumber) {

            ImageView imageView = holder.thumbnailImage;

            this.pageNumber = pageNumber;

            // The task is registered and the view tagged only when the holder has an image view;
            // otherwise it is cancelled right away.
            if (imageView != null) {
                activityRef = new WeakReference<>(activity);
                holderRef = new WeakReference<>(holder);
                imageView.setTag(this.pageNumber);
                taskMap.put(pageNumber, this);
            } else {
                cancel(true);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Void... voidArr) {

            ReaderJSActivity activity = activityRef.get();

            float density = 0.166f;

            // Thumbnails render at scale 0.333 on Android 7.0 (N) and later, and 0.166 before
            // that. Null is returned once the activity is gone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                density = 0.333f;
            }

            if (activity != null) {
                return activity.getPageThumbnail(pageNumber, density);
            }

            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            if (isCancelled()) {
                bitmap = null;
            }

            // Removes whatever task is under this page's key, even if a newer one replaced this
            // task in the map.
            taskMap.remove(pageNumber);

            ThumbnailAdapter.ThumbnailViewHolder holder = holderRef.get();

            if (holder != null) {
                ImageView imageView = holder.thumbnailImage;

                if (imageView != null) {
                    Object pageTag = imageView.getTag();

                    // The bitmap is applied only if the view's tag still names this page; a holder
                    // rebound to another page keeps its newer load.
                    if (pageTag instanceof Integer && (int) pageTag == pageNumber) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

}
