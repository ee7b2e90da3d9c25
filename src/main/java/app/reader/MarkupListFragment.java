/*
 * Shows the bookmarks, the highlights, or both of the EPUB open in ReaderJSActivity as a list in
 * book order. A tap jumps the reader to a markup, and a long press deletes it after a confirmation
 * dialog. newInstance packs the content path and markup type into arguments that onCreate reads;
 * onViewCreated then finds the package for that path, keeps its markup store and layout, loads the
 * markups on a worker thread and posts a MarkupAdapter onto the list. The inner MarkupAdapter
 * filters the markups by type, orders them by start CFI, and binds rows differently for fixed
 * (mLayout 1) and reflowable (mLayout 0) books. While resumed, the fragment observes an
 * EpubMarkupStore, and both that observer and deleteSelectedMarkup rebuild the list through
 * reloadMarkups.
 */
package app.reader;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.DialogComponent;
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity;
import com.draratro.drbd.epubreader2.EpubBookmark;
import com.draratro.drbd.epubreader2.EpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.IEpubMarkup;
import com.draratro.drbd.epubreader2.IEpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IReaderApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import app.dialog.DialogAction;
import app.util.LogUtils;

/**
 * Holds the state that the fragment and its inner adapter share: the markup store and layout found
 * in onViewCreated, the list view, and the position chosen by the last long press.
 */
public class MarkupListFragment extends Fragment implements View.OnKeyListener {
    /**
     * Layout of the open package as returned by getLayout; onBindViewHolder treats 1 as fixed
     * layout and 0 as reflowable, and the value stays 0 until onViewCreated finds a package.
     */
    public int mLayout = 0;
    @Nullable public ReaderJSActivity mReaderActivity;
    /**
     * Any value other than 1 or 2 makes the adapter show every markup and marks both header tabs.
     */
    public int mMarkupType; // 1: bookmark 2:highlight
    /**
     * Set in onViewCreated from the markup_list view; reloadMarkups and deleteSelectedMarkup use
     * it, so they need the view to have been created first.
     */
    public RecyclerView mMarkupList;
    @Nullable
    public IEpubMarkupStore mMarkupStore;
    /**
     * Key passed to the package manager to find the book; comes from the CONTENT_PATH argument.
     */
    public String mContentPath;
    /**
     * Adapter position of the row last long-pressed; deleteSelectedMarkup reads it when the dialog
     * answers.
     */
    public int mSelectedPosition;

    public int getMarkupType() {
        return mMarkupType;
    }

    /**
     * Bound to a Handler made on the thread that creates the fragment, so onChange runs on that
     * thread's looper; it is registered only between onResume and onPause.
     */
    public ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            reloadMarkups(selfChange);
        }
    };

    @Nullable
    public final IReaderApplication getReaderApplication() {
        // Returns the application object only when it implements IReaderApplication, otherwise
        // null, so callers skip the package lookup.
        return getContext().getApplicationContext() instanceof IReaderApplication ? (IReaderApplication) getContext().getApplicationContext() : null;
    }

    /**
     * Used by the back key; does nothing once the fragment is detached and mReaderActivity has
     * been cleared.
     */
    private void dismiss() {

        if (mReaderActivity != null) {
            mReaderActivity.showMarkupList(false);
        }
    }

    /**
     * Reads the markups on the calling thread and posts the adapter swap to the list's thread, so
     * a change delivered off the UI thread still touches the view there; selfChange is not used.
     * Each call builds a fresh MarkupAdapter, which filters, sorts and sets the empty message
     * again.
     */
    public final void reloadMarkups(final boolean selfChange) {
        if (mMarkupStore != null) {
            final List<IEpubMarkup> markups = mMarkupStore.getMarkups();
            mMarkupList.post(new Runnable() {
                @Override
                public void run() {
                    mMarkupList.setAdapter(new MarkupAdapter(markups));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a ReaderJSActivity host is kept; with any other host, every call made through
        // mReaderActivity is skipped.
        if (context instanceof ReaderJSActivity) {
            this.mReaderActivity = (ReaderJSActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the type stays 0, which shows all markups, and the path stays null.
        if (getArguments() != null) {
            mMarkupType = getArguments().getInt("MARKUP_TYPE");
            mContentPath = getArguments().getString("CONTENT_PATH");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewer_fragment_markup_list, container, false);
    }

    /**
     * These keys must match the ones read in onCreate.
     */
    public static MarkupListFragment newInstance(String contentPath, int markupType) {
        MarkupListFragment fragment = new MarkupListFragment();
        Bundle args = new Bundle();
        args.putInt("MARKUP_TYPE", markupType);
        args.putString("CONTENT_PATH", contentPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks still pending after detach, such as row clicks or the dialog
        // answer, find null and do nothing.
        mReaderActivity = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed on both down and up so nothing else reacts to it, but the list is
        // closed only on the up event, once per press.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                }
                break;
            case KeyEvent.ACTION_UP:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    result = true;
                }
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observer registration exists only on the EpubMarkupStore type; changes to other store
        // types show only after an explicit reload.
        if (mMarkupStore instanceof EpubMarkupStore) {
            ((EpubMarkupStore) mMarkupStore).unregisterObserver(observer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before the first onResume, so mMarkupStore is already set when
        // registration is tried here.
        if (mMarkupStore instanceof EpubMarkupStore) {
            ((EpubMarkupStore) mMarkupStore).registerObserver(observer);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View headerToc = view.findViewById(R.id.viewer_markup_header_toc);
        View headerBookmark = view.findViewById(R.id.viewer_markup_header_bookmark);
        View headerHighlight = view.findViewById(R.id.viewer_markup_header_highlight);
        ImageView imageViewBookmark = view.findViewById(R.id.icon_bookmark);
        ImageView imageViewHighlight = view.findViewById(R.id.icon_highlight);

        RecyclerView markup_list = view.findViewById(R.id.markup_list);
        markup_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider takes the orientation of a fresh LinearLayoutManager, which is vertical by
        // default and matches the list's own manager.
        markup_list.addItemDecoration(
                new DividerItemDecoration(markup_list.getContext(), new LinearLayoutManager(getActivity()).getOrientation()));

        // Marks the header tab for the current type: type 1 marks the bookmark tab, type 2 the
        // highlight tab, and any other value both.
        switch (mMarkupType) {
            case 1:
                headerBookmark.setBackgroundResource(R.drawable.viewer_jumpto_dialog_tab_unselected);
                imageViewBookmark.setImageResource(R.drawable.ic_bookmark_selected);
                break;
            case 2:
                headerHighlight.setBackgroundResource(R.drawable.viewer_jumpto_dialog_tab_unselected);
                imageViewHighlight.setImageResource(R.drawable.ic_highlight_selected);
                break;
            default:
                headerBookmark.setBackgroundResource(R.drawable.viewer_jumpto_dialog_tab_unselected);
                imageViewBookmark.setImageResource(R.drawable.ic_bookmark_selected);
                headerHighlight.setBackgroundResource(R.drawable.viewer_jumpto_dialog_tab_unselected);
                imageViewHighlight.setImageResource(R.drawable.ic_highlight_selected);
                break;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the host through getActivity at click time rather than through
                // mReaderActivity, so a tab switch works only while attached to a
                // ReaderJSActivity.
                ReaderJSActivity activity = null;
                if (getActivity() instanceof ReaderJSActivity) {
                    activity = (ReaderJSActivity) getActivity();
                }
                switch (v.getId()) {
                    case R.id.viewer_markup_header_toc:
                        if (activity != null) {
                            activity.showTocNoAnimation(true);
                        }
                        break;
                    case R.id.viewer_markup_header_bookmark:
                        if (activity != null) {
                            // This fragment's own mMarkupType is left unchanged; the new type goes
                            // only to the activity.
                            activity.setShowMarkupListType(1);//Bookmark
                            activity.showMarkupListNoAnimation(true);
                        }
                        break;
                    case R.id.viewer_markup_header_highlight:
                        if (activity != null) {
                            activity.setShowMarkupListType(2);//Highlight
                            activity.showMarkupListNoAnimation(true);
                        }
                        break;
                    default:
                        if (mReaderActivity != null) {
                            mReaderActivity.showMarkupList(false);
                        }
                        break;
                }
            }
        };
        headerToc.setOnClickListener(listener);
        headerBookmark.setOnClickListener(listener);
        headerHighlight.setOnClickListener(listener);

        FrameLayout background = view.findViewById(R.id.viewer_markup_background);
        // Taps on the background around the list close the markup list.
        background.setClickable(true);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReaderActivity != null) {
                    mReaderActivity.showMarkupList(false);
                }
            }
        });

        View markupListView = view.findViewById(R.id.markup_list);
        // The rest needs the view to be a RecyclerView; otherwise mMarkupList stays null and no
        // markups load.
        if (markupListView instanceof RecyclerView) {
            mMarkupList = (RecyclerView) markupListView;
            IReaderApplication application = getReaderApplication();
            if (application != null) {
                // A null path or an unknown book leaves the store null, the list without an
                // adapter and the highlight tab visible.
                IEpubPackage epubPackage = application.getEpubPackageManager().getEpubPackage(mContentPath);
                if (epubPackage != null) {
                    mMarkupStore = epubPackage.getMarkupStore();
                    mLayout = epubPackage.getLayout();
                    // getMarkups runs on a worker thread and the result is posted back. The
                    // adapter is set only if the fragment still has a view, since the view may be
                    // destroyed before the load ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<IEpubMarkup> markups = mMarkupStore.getMarkups();
                            mMarkupList.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        mMarkupList.setAdapter(new MarkupAdapter(markups));
                                    }
                                }
                            });
                        }
                    }).start();
                }

                // Fixed-layout packages hide the highlight tab, leaving only the contents and
                // bookmark tabs.
                if (epubPackage != null && epubPackage.isFixed()) {
                    headerHighlight.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Built once per load from the full markup list; items holds the filtered, sorted markups and
     * stays null when the list given is null, which leaves the adapter with no rows.
     */
    public class MarkupAdapter extends RecyclerView.Adapter<MarkupAdapter.MarkupViewHolder> {

        @Nullable
        public IEpubMarkup[] items;

        public MarkupAdapter(List<IEpubMarkup> records) {
            if (records != null) {

                // Any markup that is not an IEpubBookmark counts as a highlight.
                List<IEpubMarkup> bookMarkList = new ArrayList<>();
                List<IEpubMarkup> highLightList = new ArrayList<>();
                if (!records.isEmpty()) {
                    int totalListSize = records.size();
                    LogUtils.logMessage("totalListSize:" + totalListSize);
                    for (int i = 0; i < totalListSize; i++) {
                        if (records.get(i) instanceof IEpubBookmark) {
                            bookMarkList.add(records.get(i));
                        } else {
                            highLightList.add(records.get(i));
                        }
                    }
                    LogUtils.logMessage("bookMarkListSize:" + bookMarkList.size() +
                            " highLightListSize:" + highLightList.size());
                } else {
                    LogUtils.logMessage("markupList is Empty");
                }
                // Shows the list and hides the empty message first; the switch below reverses this
                // only when the chosen list is empty, so a reload after a deletion restores the
                // right state.
                mMarkupList.setVisibility(View.VISIBLE);
                if (getView() != null) {
                    getView().findViewById(R.id.empty_list_message).setVisibility(View.GONE);
                }
                // Chooses which markups become rows: type 1 bookmarks, type 2 highlights, any
                // other type all of them. An empty choice swaps the list for a message naming what
                // is missing, and for all markups both messages appear.
                switch (mMarkupType){
                    case 1://Bookmark
                        items = bookMarkList.toArray(new IEpubMarkup[] {});
                        if (bookMarkList.isEmpty()){
                            getView().findViewById(R.id.markup_list).setVisibility(View.GONE);
                            TextView textView = getView().findViewById(R.id.empty_list_message);
                            textView.setText(getString(R.string.bookmark_noinfo));
                            textView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2://Highlight
                        items = highLightList.toArray(new IEpubMarkup[] {});
                        if (highLightList.isEmpty()){
                            getView().findViewById(R.id.markup_list).setVisibility(View.GONE);
                            TextView textView = getView().findViewById(R.id.empty_list_message);
                            textView.setText(getString(R.string.highlight_noinfo));
                            textView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default://All markups
                        items = records.toArray(new IEpubMarkup[] {});
                        if (records.isEmpty()){
                            getView().findViewById(R.id.markup_list).setVisibility(View.GONE);
                            TextView textView = getView().findViewById(R.id.empty_list_message);
                            textView.setText(getString(R.string.bookmark_noinfo) + "\n" + getString(R.string.highlight_noinfo));
                            textView.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // Rows are ordered by their start position in the book through compareCfi, not by
                // the order the store returned.
                Arrays.sort(items, new Comparator<IEpubMarkup>() {
                    @Override
                    public int compare(IEpubMarkup o1, IEpubMarkup o2) {
                        return compareCfi(o1.getStartCfi(), o2.getStartCfi());
                    }
                });
            }
        }

        /**
         * Turns a CFI into a page number from its second path step, halved because EPUB CFI steps
         * to element children are even. For example, epubcfi(/6/14!/4/2:10) becomes /6/14/4/2:10,
         * then /6/14/4/2, then the parts "", 6, 14, 4, 2; part 2 is 14, so the page is 7. Returns
         * -1 for null input or too few steps.
         */
        public final int pageNumberFromCfi(String cfi) {
            if (cfi == null) {
                return -1;
            }
            if (cfi.startsWith("epubcfi(")) {
                cfi = cfi.replace("epubcfi(", "").replace(")", "");
            }

            // Drops anything after @, the ! indirection marks and bracketed id assertions such as
            // [chap01], leaving plain numbers between slashes.
            String cfi0 = cfi.split("@")[0];
            cfi0 = cfi0.replace("!", "");
            cfi0 = Pattern.compile("\\[[^\\]]*\\]").matcher(cfi0).replaceAll("");
            String[] spineList = cfi0.split(":");

            if (spineList.length <= 0) {
                return -1;
            }

            // Because the path starts with a slash, part 0 is empty and part 1 holds the first
            // step.
            String[] spineData = spineList[0].split("/");
            // the step after the spine reference gives the spine item position
            if (spineData.length <= 2) {
                return -1;
            }
            int spineNumber = Integer.parseInt(spineData[2]);
            return spineNumber / 2;
        }

        /**
         * Orders two non-null CFIs by their path steps, then by path depth, then by the character
         * offset after the colon. Example: /6/4/2:5 against /6/4/2/1:0 matches on 6, 4 and 2, and
         * the first is shorter, so it gives -1. /6/8:3 against /6/8:7 differs only in offset, and
         * 3 before 7 gives -1.
         */
        public final int compareCfi(String cfi1, String cfi2) {
            if (cfi1.startsWith("epubcfi(")) {
                cfi1 = cfi1.replace("epubcfi(", "").replace(")", "");
            }
            if (cfi2.startsWith("epubcfi(")) {
                cfi2 = cfi2.replace("epubcfi(", "").replace(")", "");
            }

            // Same cleanup as pageNumberFromCfi, applied to both sides.
            String cfi0_1 = cfi1.split("@")[0];
            String cfi0_2 = cfi2.split("@")[0];
            cfi0_1 = cfi0_1.replace("!", "");
            cfi0_2 = cfi0_2.replace("!", "");
            cfi0_1 = Pattern.compile("\\[[^\\]]*\\]").matcher(cfi0_1).replaceAll("");
            cfi0_2 = Pattern.compile("\\[[^\\]]*\\]").matcher(cfi0_2).replaceAll("");
            String[] spineList_1 = cfi0_1.split(":");
            String[] spineList_2 = cfi0_2.split(":");

            // A CFI without a colon counts as offset 0.
            int pointValue1 = 0;
            int pointValue2 = 0;
            if (spineList_1.length > 1) {
                pointValue1 = Integer.parseInt(spineList_1[1]);
            }
            if (spineList_2.length > 1) {
                pointValue2 = Integer.parseInt(spineList_2[1]);
            }

            String[] spineData_1 = spineList_1[0].split("/");
            String[] spineData_2 = spineList_2[0].split("/");
            int minLength = spineData_1.length < spineData_2.length ? spineData_1.length : spineData_2.length;

            // Compares step by step; a pair where either side is not numeric, such as the empty
            // part before the first slash, is skipped rather than used to decide.
            for (int i = 0; i < minLength; i++) {
                if (isNumeric(spineData_1[i]) && isNumeric(spineData_2[i])) {
                    int spineNumber_1 = Integer.parseInt(spineData_1[i]);
                    int spineNumber_2 = Integer.parseInt(spineData_2[i]);

                    if (spineNumber_1 < spineNumber_2) {
                        return -1;
                    }
                    if (spineNumber_1 > spineNumber_2) {
                        return 1;
                    }
                }
            }
            // When all shared steps match, the shallower path, which points at an ancestor, sorts
            // first.
            if (spineData_1.length < spineData_2.length) {
                return -1;
            }
            if (spineData_1.length > spineData_2.length) {
                return 1;
            }

            if (pointValue1 < pointValue2) {
                return -1;
            }

            if (pointValue1 > pointValue2) {
                return 1;
            }

            return 0;
        }

        @Override
        public MarkupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_markup_item, parent, false);
            return new MarkupViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MarkupViewHolder holder, final int position) {
            if (items == null) {
                return;
            }
            holder.markup = items[position];
            // Fixed layout shows a page number and a thumbnail, while reflowable shows only text;
            // layout values other than 0 and 1 set none of the row's views.
            if (mLayout == 1) { // fixed layout
                int pageNumber = -1;
                if (holder.pageNumberView != null) {
                    // The stored page number wins; a value below 1 falls back to the CFI, and
                    // pageNumber stays -1 when the row has no page view.
                    pageNumber = holder.markup.getPageNumber();
                    if (pageNumber < 1) {
                        pageNumber = pageNumberFromCfi(holder.markup.getStartCfi());
                    }
                    if (pageNumber > 0) {
                        holder.pageNumberView.setVisibility(View.VISIBLE);
                        holder.pageNumberView.setText(pageNumber + " ページ");
                        // The top margin is 18 dp turned into pixels by screen density, so at
                        // density 2.0 it is 36 px; the row's layout params must be
                        // MarginLayoutParams.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.pageNumberView.getLayoutParams();
                        float scale = getResources().getDisplayMetrics().density;
                        layoutParams.setMargins(
                                layoutParams.leftMargin,
                                (int) (18 * scale),
                                layoutParams.rightMargin,
                                layoutParams.bottomMargin
                        );
                        holder.pageNumberView.setLayoutParams(layoutParams);
                    } else {
                        // INVISIBLE rather than GONE keeps the row's spacing when no page is
                        // known.
                        holder.pageNumberView.setVisibility(View.INVISIBLE);
                    }
                }
                if (holder.thumbnailView != null) {
                    Bitmap thumb_image = null;
                    // A ThumbnailBookmark with a stored path loads its image from that file; one
                    // without a path, and a plain EpubBookmark, has the reader render the page,
                    // and other markups get no thumbnail.
                    if (holder.markup instanceof ThumbnailBookmark) {
                        String thumb_path = ((ThumbnailBookmark) holder.markup).getThumbnailPath();
                        if (!TextUtils.isEmpty(thumb_path)) {
                            LogUtils.logMessage("onBindViewHolder mThumbnail thumb_path is not null");
                            FileInputStream inputStream = null;
                            try {
                                // A missing or unreadable file is logged and leaves thumb_image
                                // null, which hides the thumbnail below; the stream is closed
                                // either way.
                                inputStream = new FileInputStream(thumb_path);
                                thumb_image = BitmapFactory.decodeStream(inputStream);
                            } catch (Exception e) {
                                LogUtils.printError(e);
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        //ignore
                                    }
                                }
                            }
                        } else {
                            LogUtils.logMessage("onBindViewHolder mThumbnail thumb_path is null");
                            if (mReaderActivity != null) {
                                IEpubReader2 ereader = mReaderActivity.getEpubReader2();
                                if (ereader != null) {
                                    // Recomputes the page when the page view was absent; the
                                    // reader takes a zero-based index, so page 7 asks for 6.
                                    if (pageNumber == -1) {
                                        pageNumber = pageNumberFromCfi(holder.markup.getStartCfi());
                                    }
                                    float scale = getResources().getDisplayMetrics().density;
                                    // The thumbnail is 93 by 83 dp in pixels; at density 3.0 that
                                    // is 279 high and 249 wide.
                                    int thumbHeight = (int) (93 * scale);
                                    int thumbWidth = (int) (83 * scale);
                                    thumb_image = ereader.getThumbnailImage(pageNumber - 1, thumbHeight, thumbWidth);
                                    LogUtils.logMessage("thumb_image pageNumber:" + pageNumber + " height:" + thumbHeight + " width:" + thumbWidth);
                                }
                            }
                        }
                        if (thumb_image != null) {
                            //サムネイルが取得できた場合は表示
                            holder.thumbnailView.setVisibility(View.VISIBLE);
                            holder.thumbnailView.setImageBitmap(thumb_image);
                        } else {
                            holder.thumbnailView.setVisibility(View.GONE);
                        }
                    } else if (holder.markup instanceof EpubBookmark) {
                        // A plain EpubBookmark has no stored thumbnail path, so the reader renders
                        // the page; with no reader attached, the thumbnail is hidden.
                        if (mReaderActivity != null) {
                            IEpubReader2 ereader = mReaderActivity.getEpubReader2();
                            if (ereader != null) {
                                if (pageNumber == -1) {
                                    pageNumber = pageNumberFromCfi(holder.markup.getStartCfi());
                                }
                                float scale = getResources().getDisplayMetrics().density;
                                int thumbHeight = (int) (93 * scale);
                                int thumbWidth = (int) (83 * scale);
                                thumb_image = ereader.getThumbnailImage(pageNumber - 1, thumbHeight, thumbWidth);
                                LogUtils.logMessage("thumb_image pageNumber:" + pageNumber + " height:" + thumbHeight + " width:" + thumbWidth);
                            }
                        }
                        if (thumb_image != null) {
                            holder.thumbnailView.setVisibility(View.VISIBLE);
                            holder.thumbnailView.setImageBitmap(thumb_image);
                        } else {
                            holder.thumbnailView.setVisibility(View.GONE);
                        }
                    } else {
                        // Highlights and other markups never show a thumbnail.
                        holder.thumbnailView.setVisibility(View.GONE);
                    }
                }
                if (holder.textView != null) {
                    String text = holder.markup.getText();
                    // In fixed layout, empty text and the fixed-layout placeholder string leave
                    // the row's text empty.
                    if (!((TextUtils.isEmpty(text) || (text.equals(getString(R.string.markup_nobody_fixed)))))) {
                        holder.textView.setText(holder.markup.getText());
                    } else {
                        holder.textView.setText("");
                    }
                }
            } else if (mLayout == 0) { // reflowable
                // Reflowable books hide the page number and thumbnail; INVISIBLE keeps the page
                // label's space, while GONE frees the thumbnail's.
                if (holder.pageNumberView != null) {
                    holder.pageNumberView.setVisibility(View.INVISIBLE);
                }
                if (holder.thumbnailView != null) {
                    holder.thumbnailView.setVisibility(View.GONE);
                }
                if (holder.textView != null) {
                    String text = holder.markup.getText();
                    // Empty text or the fixed-layout placeholder shows the reflowable placeholder
                    // string instead.
                    if (!((TextUtils.isEmpty(text) || (text.equals(getString(R.string.markup_nobody_fixed)))))) {
                        holder.textView.setText(holder.markup.getText());
                    } else {
                        holder.textView.setText(getString(R.string.markup_nobody_reflow));
                    }
                }
            }
            // Stored on the holder for the click listener; each bind sets both again, so a
            // recycled row jumps to the markup it shows now.
            holder.cfi = holder.markup.getStartCfi();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mReaderActivity != null) {
                        IEpubReader2 ereader = mReaderActivity.getEpubReader2();
                        if (ereader != null) {
                            // The jump is skipped when the reader already sits at the markup's CFI
                            // or reports no position; whenever a reader exists, the list is closed
                            // either way.
                            String currentPosition = ereader.getCurrentReadingPosition(null);
                            if (currentPosition != null) {
                                if (!currentPosition.equals(holder.cfi)) {
                                    ereader.jumpToCfi(holder.cfi);
                                }
                            }
                            mReaderActivity.showMarkupList(false);
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Bookmarks and all other markups open dialogs with different ids, passed
                    // through unchanged.
                    String dialogId = "N0090";

                    if (holder.markup instanceof EpubBookmark) {
                        dialogId = "N0089";
                    }

                    Bundle args = new Bundle();
                    // Records the bind-time position for deleteSelectedMarkup, which runs later
                    // when the dialog answers.
                    mSelectedPosition = position;

                    DialogComponent dialog = DialogComponent.newInstance(dialogId, null, null, null,
                            null, null, null,
                            null, null, null, null, null);
                    // Without an attached reader activity no dialog opens, yet the long press is
                    // still consumed.
                    if (mReaderActivity != null){
                        // The dialog sits on the reader's own manager and answers there with the
                        // fragment result "request_key_message_dialog"; its delete (or execute)
                        // button removes the selected markup.
                        mReaderActivity.fragmentManager.setFragmentResultListener("request_key_message_dialog",
                                getViewLifecycleOwner(), (key, result) -> {
                                    DialogAction action = DialogAction.from(result.getString("extra_message_type"));
                                    // Any other action leaves the markup in place.
                                    if (action == DialogAction.DELETE || action == DialogAction.EXECUTE) {
                                        deleteSelectedMarkup();
                                    }
                                });
                        dialog.showDialog(mReaderActivity.fragmentManager, null);
                    }

                    return true;
                }
            });
        }

        /**
         * 正規表現でnumberかどうか判定する
         *
         * @param str
         * 数字か調べる文字列
         * @return 数字：True、数字以外：false
         */
        public boolean isNumeric(String str) {

            // Accepts an optional minus, digits, an optional dot and at least one digit: "14",
            // "-3" and "1.5" match, while "" and "4a" do not.
            String regex = "^\\-?[0-9]*\\.?[0-9]+$";
            Pattern pattern = Pattern.compile(regex);
            return pattern.matcher(str).find();
        }

        @Override
        public int getItemCount() {
            // There are no rows when the constructor got a null list.
            return items == null ? 0 : items.length;
        }

        public IEpubMarkup getItem(int position) {
            // Returns null when there are no items or the position is past the end, so a stale
            // mSelectedPosition after the list shrinks deletes nothing.
            return (items == null || items.length <= position) ? null : items[position];
        }

        /**
         * Caches the row's views once at inflation; each view field stays null if the layout lacks
         * that id or the view has another type, and onBindViewHolder checks each one before use.
         */
        public class MarkupViewHolder extends RecyclerView.ViewHolder {
            @Nullable
            public String cfi;
            public IEpubMarkup markup;
            @Nullable
            public TextView pageNumberView;
            @Nullable
            public TextView textView;
            @Nullable public ImageView thumbnailView;

            public MarkupViewHolder(View itemView) {
                super(itemView);

                View textView = itemView.findViewById(R.id.text_view);
                if (textView instanceof TextView) {
                    this.textView = (TextView) textView;
                }

                View pageNumberView = itemView.findViewById(R.id.page_number_view);
                if (pageNumberView instanceof TextView) {
                    this.pageNumberView = (TextView) pageNumberView;
                }

                View thumbnailView = itemView.findViewById(R.id.thumbnail);
                if (thumbnailView instanceof ImageView) {
                    this.thumbnailView = (ImageView) thumbnailView;
                }
            }
        }
    }

    /**
     * Deletes the long-pressed markup from the reader and, when known, from the store, then
     * rebuilds the list. It returns early if the list has no adapter, no item sits at
     * mSelectedPosition, or no reader is attached.
     */
    public void deleteSelectedMarkup() {

        MarkupAdapter adapter = (MarkupAdapter) mMarkupList.getAdapter();
        if (adapter == null) {
            return;
        }
        IEpubMarkup highlight = adapter.getItem(mSelectedPosition);
        if (mReaderActivity == null || highlight == null) {
            return;
        }
        IEpubReader2 ereader = mReaderActivity.getEpubReader2();

        if (ereader == null) {
            return;
        }
        ereader.deleteMarkup(highlight);
        if (mMarkupStore != null) {
            mMarkupStore.delMarkup(highlight);
        }
        // Rebuilds the adapter directly rather than waiting for the store observer, which is
        // registered only for EpubMarkupStore.
        reloadMarkups(true);
    }
}
