/*
 * Runs a keyword search inside the open book: it gets a search feature from the host reader,
 * starts searches, lists the hits and lets the user page through them or jump to one. onProgress
 * passes each hit to the adapter, which shows the first twenty and keeps every one it receives.
 * When a search completes or is cancelled, that batch is copied into searchHistory as one page and
 * currentPage moves up by one. Prev replays the page before it. Next replays a stored later page,
 * or starts a new search from the first hit kept beyond the visible twenty. The fragment is
 * retained across configuration changes, so history, page and flag fields outlive the view and are
 * read back in onViewCreated.
 */
package app.reader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.CrashlyticsRepositoryImpl;
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IEpubSearchResult;
import com.draratro.drbd.epubreader2.IReaderActivity;
import com.draratro.drbd.epubreader2.ISearchFeature;

import java.util.ArrayList;
import java.util.LinkedList;

import app.repository.AppLogger;

import app.util.LogUtils;

/**サーチViewのFragment.
 */
public class ViewerSearchFragment extends Fragment implements View.OnKeyListener, ISearchFeature.ICallback {

    /**
     * Host activity, set in onAttach only when the context implements IReaderActivity, and cleared
     * in onDetach so the retained fragment drops the activity.
     */
    @Nullable
    private IReaderActivity readerActivity;
    /**
     * Reader obtained from the host; it is the source of the search feature and the target of
     * highlights and CFI jumps.
     */
    @Nullable
    private IEpubReader2 epubReader;
    /**
     * Supplied through onInitialized. While it is null, a search is deferred by setting
     * pendingSearch and requesting the feature again.
     */
    @Nullable
    private ISearchFeature searchFeature;
    /**
     * Spinner dialog shown while a search runs; it is set to null once dismissed, so repeated
     * dismiss calls do nothing.
     */
    @Nullable
    private ProgressDialog progressDialog;

    private View rootView;
    /**
     * True from the start of a search until it completes or is cancelled. While set, result
     * clicks, hideSearchView and onInitialized do nothing, and Back cancels the search instead of
     * closing the screen.
     */
    private boolean isSearching;
    /**
     * Set by cancelSearch and cleared by onCompleted. On the last stored page it makes the cancel
     * marker show in place of Next.
     */
    private boolean cancelled = false;
    /**
     * Set when a search was asked for before the search feature existed; onInitialized runs the
     * search once the feature arrives, then clears the flag.
     */
    private boolean pendingSearch = false;
    /**
     * Keyword every search uses; it comes from the INITIAL_KEYWORD argument or from the action bar
     * text field in terminateSearch.
     */
    private String initialKeyword = null;
    /**
     * Hits counted for the page being built. Callers raise it before each addSearchResult call,
     * because the adapter reads it to decide whether a hit is visible.
     */
    private int searchResultCount = 0;
    /**
     * One-based number of the page on screen. It is 0 before the first search finishes, and page n
     * is stored at searchHistory index n - 1.
     */
    private int currentPage = 0;

    private TextView prevText;
    private TextView nextText;
    private TextView cancelText;
    /**
     * First hit received past the visible twenty, and later ones beyond that. Its start CFI is
     * where executeNext resumes a new search.
     */
    private IEpubSearchResult lastResult;
    @Nullable
    private ArrayList<LinkedList<IEpubSearchResult>> searchHistory;
    private ViewerSearchFragment.SearchResultListAdapter adapter = new SearchResultListAdapter();
    /**
     * Kept so the same listener instance can be removed, either by itself after its first call or
     * in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * When true, terminateSearch re-reads the keyword from the action bar and restarts the screen.
     */
    private boolean pendingKeywordUpdate = false;

    private final AppLogger screenLogger = CrashlyticsRepositoryImpl.INSTANCE;

    /**
     * Both views are looked up by id and stay null if the row layout lacks them; binding checks
     * each one before use.
     */
    private class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private TextView resultTextView;
        @Nullable
        private View searchItemView;

        SearchResultViewHolder(View view) {
            super(view);
            View v = view.findViewById(R.id.search_item);
            if (v != null) {
                searchItemView = v;
            }
            v = view.findViewById(R.id.search_result_item);
            if (v != null) {
                resultTextView = (TextView) v;
            }
        }
    }

    /**
     * Holds two lists: allResults keeps every hit of the current page, and visibleResults holds
     * the ones the RecyclerView shows.
     */
    private class SearchResultListAdapter extends RecyclerView.Adapter<ViewerSearchFragment.SearchResultViewHolder> {
        private LinkedList<IEpubSearchResult> allResults = new LinkedList<>();
        private LinkedList<IEpubSearchResult> visibleResults = new LinkedList<>();

        /**
         * Uses the fragment's searchResultCount, which must already count this hit. Counts 1 to 20
         * make the hit visible and refresh the list. Count 21 and above only stores it and records
         * it as lastResult. For example, the 21st hit of a run goes into allResults and lastResult
         * but is not drawn.
         */
        void addSearchResult(IEpubSearchResult searchItem) {
            LogUtils.logMessage("onProgress mSearchResultCount:" + searchResultCount);
            if (searchResultCount < 21) {
                this.visibleResults.add(searchItem);
                notifyDataSetChanged();
                this.allResults.add(searchItem);
            } else {
                lastResult = searchItem;
                this.allResults.add(searchItem);
            }
        }

        void clearResults() {
            this.allResults.clear();
            this.visibleResults.clear();
        }

        /**
         * Returns the live list, not a copy; callers copy it before storing it in history, since
         * clearResults would otherwise empty the stored page.
         */
        private LinkedList<IEpubSearchResult> getAllResults() {
            return this.allResults;
        }

        @NonNull
        @Override
        public ViewerSearchFragment.SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_fragment_search_result_itm, parent, false);
            return new SearchResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewerSearchFragment.SearchResultViewHolder holder, int position) {
            final IEpubSearchResult result = this.visibleResults.get(position);
            // The whole snippet is HTML-escaped first so that book text cannot inject markup into
            // Html.fromHtml; the keyword is escaped the same way so it still matches inside the
            // escaped string.
            String displayStr = TextUtils.htmlEncode(result.getTextBefore() + result.getSearchKeyword() + result.getTextAfter());
            String keyword = TextUtils.htmlEncode(result.getSearchKeyword());
            // replace marks every occurrence, not only the hit itself. With before "a ", keyword
            // "b" and after " b", both b's come out colored.
            displayStr = displayStr.replace(keyword,
                    "<font color=#990000 >" + keyword + "</font>");
            if (holder.resultTextView != null) {
                holder.resultTextView.setText(Html.fromHtml(displayStr));
            }
            if (holder.searchItemView != null) {
                //jump処理
                holder.searchItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logMessage("SearchResultListAdapter.onClick");
                        // Clicks are ignored while a search runs or when no reader is attached.
                        if (epubReader != null && !isSearching) {
                            String target_cfi = result.getStartCfiString();
                            LogUtils.logMessage("target_cfi:" + target_cfi);
                            if (target_cfi != null) {

                                // Highlights all hits of the current page in the book, not only
                                // the tapped one, before jumping to the tapped hit's start CFI and
                                // closing the search screen.
                                final LinkedList<IEpubSearchResult> nextHistoryList = new LinkedList<>(getSearchResultHistoryList(currentPage));
                                if (!nextHistoryList.isEmpty()) {
                                    setSearchResultHighlight(nextHistoryList);
                                }

                                epubReader.jumpToCfi(target_cfi);

                                hideSearchView();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return this.visibleResults.size();
        }
    }

    @NonNull
    public static ViewerSearchFragment newInstance() {
        LogUtils.logMessage("ViewerSearchFragment.newInstance");
        return new ViewerSearchFragment();
    }

    /**
     * Pushes the current page's hits to the reader as highlights. The reader's highlights are
     * cleared with null first, then set from an array copy of the page list.
     */
    public void highlightCurrentPage() {
        if (null != epubReader && null != searchHistory && searchHistory.size() >= currentPage) {
            final LinkedList<IEpubSearchResult> showSearchResultitems = getSearchResultHistoryList(currentPage);
            epubReader.setSearchResult(null);

            IEpubSearchResult [] userSelection;

            userSelection = new IEpubSearchResult[showSearchResultitems.size()];
            for(int i=0; i<showSearchResultitems.size(); i++)
            {
                userSelection[i] = showSearchResultitems.get(i);
            }
            epubReader.setSearchResult(userSelection);
        }
    }

    /**
     * Same highlight refresh as highlightCurrentPage, but for a list the caller supplies.
     */
    private void setSearchResultHighlight(LinkedList<IEpubSearchResult> showSearchResultitems) {
        LogUtils.logMessage("ViewerSearchFragment.setSearchResultHighlight");
        if (epubReader!=null) {
            epubReader.setSearchResult(null);

            IEpubSearchResult [] userSelection;

            userSelection = new IEpubSearchResult[showSearchResultitems.size()];
            for(int i=0; i<showSearchResultitems.size(); i++)
            {
                userSelection[i] = showSearchResultitems.get(i);
            }
            epubReader.setSearchResult(userSelection);
        }
    }

    /**
     * Negative counts are treated as 0. Counts 1 to 20 show the number followed by the hit text. A
     * count of exactly 21 shows 20, because the 21st hit is not drawn. Zero, and any count the
     * first two branches do not match, shows the no-hit message. The toast is skipped when the
     * fragment has no view or context.
     */
    private void showSearchFinishedToast() {
        LogUtils.logMessage("ViewerSearchFragment.showSeaechFinishedToast:" + searchResultCount);
        if (null == getView()) {
            return;
        }

        String toastMessage;

        if(searchResultCount < 0) {
            searchResultCount = 0;
        }

        if (searchResultCount > 0 && searchResultCount < 21) {
            toastMessage = String.valueOf(searchResultCount) + getResources().getString(R.string.viewer_search_hit);

        } else if (21 == searchResultCount) {
            toastMessage = String.valueOf(20) + getResources().getString(R.string.viewer_search_hit);

        } else {
            toastMessage = getResources().getString(R.string.viewer_search_no);
        }

        if (null != getContext()) {
            showToast(getContext(), toastMessage, Toast.LENGTH_SHORT, 160);
        }
    }

    private void showSearchDialog() {
        LogUtils.logMessage("ViewerSearchFragment.showSearchDialog");
        // The keyboard is hidden only when the host's class is exactly ReaderJSActivity, since the
        // check uses equals rather than instanceof.
        if (null != getActivity() && getActivity().getClass().equals(ReaderJSActivity.class)) {
            ((ReaderJSActivity)getActivity()).hideIme();
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        progressDialog.setMessage(getString(R.string.viewer_search_now_search));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Outside touches cannot close the dialog, so it ends only through its cancel button, the
        // back key or dismissSearchDialog.
        progressDialog.setCanceledOnTouchOutside(false);
        // The cancel button and the back key both cancel the search, which also saves whatever
        // hits arrived as a page. The second dismiss call finds the dialog already null.
        progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.bookapp_common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logMessage("SearchDialog onClick CancelButton");
                cancelSearch();
                dismissSearchDialog();
            }
        });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.logMessage("SearchDialog onClick BackKey");
                cancelSearch();
                dismissSearchDialog();
            }
        });
        progressDialog.show();
    }

    /**
     * Creates the history list on first use and appends the page at the end; a null page is only
     * logged. The page's index is its page number minus one.
     */
    private void addSearchResultHistoryList(LinkedList<IEpubSearchResult> currentList) {
        LogUtils.logMessage("ViewerSearchFragment.addSearchResultHistoryList");
        if(this.searchHistory == null) {
            this.searchHistory = new ArrayList<>();
        }

        if(currentList != null) {
            this.searchHistory.add(currentList);
            LogUtils.logMessage("totalHistoryListSize:" + this.searchHistory.size());
        }else {
            LogUtils.logMessage("currentList is null");
        }
    }

    /**
     * Adds top padding equal to the action bar height on the next layout pass, so the list sits
     * below the bar. Nothing is registered while the host or rootView is missing, or while the
     * action bar is absent or not yet measured (height 0 or less).
     */
    public void registerGlobalLayoutListener() {
        LogUtils.logMessage("ViewerSearchFragment.callGlobalLayoutListener");
        if (null == getActivity() || null == rootView) {
            return;
        }
        final ActionBar actionBar = ((ReaderJSActivity) getActivity()).getSupportActionBar();
        if (actionBar == null || actionBar.getHeight() <= 0) {
            return;
        }
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ViewerSearchFragment.this.rootView != null) {
                    ViewerSearchFragment.this.rootView.setPadding(0, actionBar.getHeight(), 0, 0);
                    // The listener removes itself after the first pass, so the padding is applied
                    // once for each registration.
                    ViewerSearchFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    LogUtils.logMessage("removeOnGlobalLayoutListener");
                }
            }
        };
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onAttach(Context context) {
        LogUtils.logMessage("ViewerSearchFragment.onAttach");
        super.onAttach(context);
        // The search feature is requested at once if the host supplies a reader; it comes back
        // through onInitialized.
        if (context instanceof IReaderActivity) {
            this.readerActivity =  (IReaderActivity)context;
            this.epubReader = this.readerActivity.getEpubReader2();
            if (this.epubReader != null) {
                requestSearchFeature();
            }else {
                LogUtils.logMessage("mEpubReader2 is null");
            }
        } else {
            LogUtils.logMessage("context is not IReaderActivity");
        }
    }

    @Override
    public void onCompleted(@NonNull final ISearchFeature searchFeature, int status) {
        LogUtils.logMessage("ViewerSearchFragment.onCompleted status:" + status + " , search total count:" + searchResultCount);
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSearching = false;
                cancelled = false;
                dismissSearchDialog();
                showSearchFinishedToast();
                // The finished batch, including hits beyond the visible twenty, is copied into
                // history as a new page, and the page number moves up. For example, after the
                // first search, history has size 1 and currentPage is 1.
                LinkedList<IEpubSearchResult> list = new LinkedList(adapter.getAllResults());
                if (!list.isEmpty()) {
                    addSearchResultHistoryList(list);
                }
                int nextPage = setCurrentPage(true);
                LogUtils.logMessage("this current page:" + nextPage);
                if (null != prevText && currentPage > 1) {
                    prevText.setVisibility(View.VISIBLE);
                }
                // Next appears only when more than twenty hits arrived. That also means lastResult
                // was set, which the new-search path of executeNext reads.
                if (null != nextText && searchResultCount > 20) {
                    nextText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logMessage("ViewerSearchFragment.onCreate");
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so history, currentPage and the flags
        // survive, and onViewCreated can restore the buttons from them.
        setRetainInstance(true);

        // Replaces the adapter built by the field initializer, so each onCreate starts with empty
        // result lists.
        this.adapter = new ViewerSearchFragment.SearchResultListAdapter();

        if (getArguments() != null) {
            this.initialKeyword = getArguments().getString("INITIAL_KEYWORD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logMessage("ViewerSearchFragment.onCreateView");
        // The view is recreated while a search is running, so remove the search fragment
        if(isSearching){
            ReaderJSActivity activity = (ReaderJSActivity)getActivity();
            if(activity != null){
                activity.removeSearchFragment();
            }
        }
        this.rootView = inflater.inflate(R.layout.viewer_fragment_search, container, false);
        this.registerGlobalLayoutListener();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        LogUtils.logMessage("ViewerSearchFragment.onDestroyView");
        super.onDestroyView();
        // Removes the layout listener if it is still registered, such as when the view goes away
        // before any layout pass ran.
        if (this.rootView != null && this.globalLayoutListener != null) {
            this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            LogUtils.logMessage("removeOnGlobalLayoutListener");
        }
    }

    @Override
    public void onDetach() {
        LogUtils.logMessage("ViewerSearchFragment.onDetach");
        super.onDetach();
        this.readerActivity = null;
        this.epubReader = null;
        this.searchFeature = null;
    }

    @Override
    public void onInitialized(@Nullable ISearchFeature searchFeature) {
        LogUtils.logMessage("ViewerSearchFragment.onInitialized");
        if (isSearching) {
            LogUtils.logMessage(" already searching");
            return;
        }

        if (null == searchFeature) {
            LogUtils.logMessage(" searchFeature is null");
        }
        this.searchFeature = searchFeature;

        // Runs the search deferred by onViewCreated or executeNext once the feature is available.
        if (this.pendingSearch) {
            executeSearch();
            this.pendingSearch = false;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.logMessage("ViewerSearchFragment.onKey keyCode:" + keyCode + " event:" + event);
        boolean processed = false;
        if (v != null && v.getVisibility() == View.VISIBLE) {
            // Back is consumed on key down so that only key up acts on it. On key up it cancels a
            // running search, or otherwise closes the search screen and brings back the reader's
            // overlay.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            processed = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (this.isSearching) {
                            cancelSearch();
                        } else {
                            hideSearchView();
                            if (null != this.readerActivity) {
                                this.readerActivity.showOverlayUx(true);
                            }
                        }
                        processed = true;
                    }
                    break;
                case KeyEvent.ACTION_MULTIPLE:
                default:
                    break;
            }
        }

        // If not processed, forward to child view.
        if (!processed && this.rootView != null) {
            // Keys not handled here are passed to the fragment's root view so that its children,
            // such as the list, still get them.
            processed = this.rootView.dispatchKeyEvent(event);
        }
        return processed;
    }

    @Override
    public void onPause() {
        LogUtils.logMessage("ViewerSearchFragment.onPause");
        super.onPause();
    }

    @Override
    public void onProgress(@NonNull ISearchFeature searchFeature, @NonNull final IEpubSearchResult result) {
        // The count is raised and the adapter updated together on the UI thread.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultCount = searchResultCount + 1;
                adapter.addSearchResult(result);
            }
        });
    }

    @Override
    public void onResume() {
        LogUtils.logMessage("ViewerSearchFragment.onResume");
        super.onResume();
        // When the feature was lost, such as after onDetach cleared it, onAttach is run again with
        // the current context to request a fresh one.
        if(this.searchFeature == null){
            this.onAttach(this.getContext());
        }
    }

    @Override
    public void onTerminated(@Nullable ISearchFeature searchFeature) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.logMessage("ViewerSearchFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        View searchFragmentBackgrounView = view.findViewById(R.id.search_fragment_background);
        if (searchFragmentBackgrounView != null) {
            // The empty listener makes the background clickable, so taps on it are consumed and do
            // not reach the reader beneath.
            searchFragmentBackgrounView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        //IDを取得
        final View prevTextView;
        final View nextTextView;
        final View cancelTextView;
        final View resultListView;

        prevTextView = view.findViewById(R.id.prev_text);
        if (prevTextView != null) {
            prevText = (TextView) prevTextView;
            //Prevを押下した時の処理
            prevTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executePrev();
                }
            });
        }

        nextTextView = view.findViewById(R.id.next_text);
        if (nextTextView != null) {
            nextText = (TextView) nextTextView;
            nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeNext();
                }
            });
        }

        cancelTextView = view.findViewById(R.id.cancel_text);
        if (cancelTextView != null) {
            cancelText = (TextView) cancelTextView;
            //Cancelを押下できないようにに無効化
            cancelTextView.setClickable(false);
        }

        resultListView = view.findViewById(R.id.search_result_list);
        if (resultListView != null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            final RecyclerView rv = (RecyclerView) resultListView;
            rv.setLayoutManager(llm);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(rv.getContext(), llm.getOrientation());
            rv.addItemDecoration(itemDecoration);
            rv.setAdapter(this.adapter);
        }

        // When the view is recreated for a retained instance, only the button visibility is
        // rebuilt from the kept fields; no new search starts.
        if (savedInstanceState != null) {
            LogUtils.logMessage("savedInstanceState is not null");

            if (currentPage > 1 && prevText != null) {
                prevText.setVisibility(View.VISIBLE);
            }

            if (null != searchHistory && !searchHistory.isEmpty()) {
                // On the last stored page after a cancel, the cancel marker is shown. Otherwise
                // Next is shown when the current page stored 21 or more hits, meaning more hits
                // exist past it.
                if(searchHistory.size() == currentPage && cancelled) {
                    if (cancelText != null) {
                        cancelText.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(searchHistory.size() >= currentPage) {
                        final LinkedList<IEpubSearchResult> nextHistoryList = this.searchHistory.get(currentPage-1);
                        if (nextHistoryList.size() >= 21 && nextText != null) {
                            nextText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            LogUtils.logMessage("savedInstanceState is null");
            // On a fresh start, history and paging are reset and all three navigation views are
            // hidden before the first search.
            this.searchHistory = new ArrayList<>();
            this.currentPage = 0;

            if (prevText != null) {
                prevText.setVisibility(View.GONE);
            }

            if (nextText != null) {
                nextText.setVisibility(View.GONE);
            }

            if (cancelText != null) {
                cancelText.setVisibility(View.GONE);
            }

            // Without a feature yet, the search is deferred until onInitialized. With one, the
            // keyword is searched at once if it is non-empty, and an empty or missing keyword
            // shows the empty-search toast.
            if (this.searchFeature == null) {
                LogUtils.logMessage("mSearchFeature is null");
                this.requestSearchFeature();
                this.pendingSearch = true;

            } else if (this.initialKeyword != null && this.initialKeyword.length() > 0) {
                executeSearch();
            } else {
                // There is no search strings, show a failure toast message.
                if (null != getContext()) {
                    showToastById(getContext(), R.string.bookpp_viewer_text_empty_search, Toast.LENGTH_SHORT, null);
                    LogUtils.logMessage("Selection Text is Empty by search from Search View (onViewCreated).");
                }
            }
        }
    }

    private void requestSearchFeature() {
        LogUtils.logMessage("ViewerSearchFragment.callOnInitialized");
        if (this.epubReader != null) {
            this.epubReader.requestSearchFeature(this);
        }
    }

    /**
     * Ends the reader's search operation when both the reader and the feature exist. When a
     * keyword update is pending, it requests the feature again, takes the text typed in the action
     * bar field as the new keyword, clears the field, and reruns onViewCreated with no saved state
     * to reset history and search again. An empty field leaves the keyword and screen unchanged.
     */
    public void terminateSearch() {
        LogUtils.logMessage("ViewerSearchFragment.onTerminate");
        if (this.epubReader != null && this.searchFeature != null) {
            this.epubReader.terminateSearchOperation(this.searchFeature);
        }
        if (this.pendingKeywordUpdate) {
            this.pendingKeywordUpdate = false;
            this.requestSearchFeature();
            ReaderJSActivity activity = (ReaderJSActivity) getActivity();
            if (null != activity) {
                EditText text = (EditText) activity.findViewById(R.id.action_bar_search_text);
                if (null != text && null != text.getText()) {
                    String tmpKeyword = text.getText().toString();
                    if (!TextUtils.isEmpty(tmpKeyword)) {
                        this.initialKeyword = tmpKeyword;
                        text.setText("");
                        this.onViewCreated(this.getView(), null);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a search runs. Otherwise it ends the search operation, then has the host
     * close the search UI, hide the keyboard and hide the action bar.
     */
    private void hideSearchView() {
        LogUtils.logMessage("ViewerSearchFragment.hide");
        if (this.isSearching) {
            return;
        }
        terminateSearch();

        if (getActivity() != null) {
            ReaderJSActivity activity = (ReaderJSActivity)getActivity();
            activity.showSearchDialog(false);
            activity.hideIme();
            //ActionBarも消す
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null){
                actionBar.hide();
            }else{
                LogUtils.logMessage("actionBar is null");
            }
            screenLogger.setScreenLog(13,1);
        } else {
            LogUtils.logMessage("getActivity is null");
        }
    }

    /**
     * Stops the feature's search if one exists, then closes the page just like onCompleted: it
     * closes the dialog, shows the count toast, stores the hits as a history page and moves the
     * page number up. It shows the cancel marker where onCompleted would show Next, and it runs on
     * the caller's thread.
     */
    private void cancelSearch() {
        LogUtils.logMessage("ViewerSearchFragment.cancelSearch");
        if (this.searchFeature != null) {
            this.searchFeature.cancelSearch();
        }
        this.isSearching = false;
        this.cancelled = true;
        dismissSearchDialog();
        showSearchFinishedToast();
        LinkedList<IEpubSearchResult> list = new LinkedList<>(this.adapter.getAllResults());
        if (!list.isEmpty()) {
            addSearchResultHistoryList(list);
        }
        int nextPage = setCurrentPage(true);
        LogUtils.logMessage("this current page:" + nextPage);
        if (null != prevText && currentPage > 1) {
            prevText.setVisibility(View.VISIBLE);
        }
        if (null != cancelText) {
            cancelText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes and forgets the dialog; a second call finds null and does nothing.
     */
    private void dismissSearchDialog() {
        LogUtils.logMessage("ViewerSearchFragment.dismissSearchDialog");
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void executeNext() {
        // When history already holds a page past the current one, it is replayed from memory;
        // otherwise a new search continues from lastResult.
        if(null != searchHistory && searchHistory.size() > currentPage) {
            //Nextの処理
            LogUtils.logMessage("ViewerSearchFragment.executeNext history show");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.clearResults();
                    searchResultCount = 0;

                    if (null != cancelText) {
                        cancelText.setVisibility(View.GONE);
                    }
                    if (null != nextText) {
                        nextText.setVisibility(View.GONE);
                    }
                    if (null != prevText) {
                        prevText.setVisibility(View.GONE);
                    }
                    // Page n + 1 is history index n. For example, with currentPage 1 and two
                    // stored pages, index 1 is replayed and currentPage becomes 2.
                    final LinkedList<IEpubSearchResult> nextHistoryList = new LinkedList<>(getSearchResultHistoryList(currentPage + 1));
                    if (!nextHistoryList.isEmpty()) {
                        int nextHistorySize = nextHistoryList.size();
                        // The count is raised before each add, so the adapter shows the first
                        // twenty again and treats the 21st as lastResult.
                        for (int i = 0; i < nextHistorySize; i++) {
                            searchResultCount = searchResultCount + 1;
                            adapter.addSearchResult(nextHistoryList.get(i));
                        }
                        int nextPage = setCurrentPage(true);
                        LogUtils.logMessage("this current page:" + nextPage);
                        if (currentPage > 1) {
                            prevText.setVisibility(View.VISIBLE);
                        }
                        //次のNextがあるかどうかわからないのでNext表示はチェックした上で返す
                        if (searchHistory.size() == currentPage && cancelled) {
                            cancelText.setVisibility(View.VISIBLE);
                        } else if (!nextHistoryList.isEmpty() && nextHistoryList.size() >= 21) {
                            nextText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtils.logMessage("nextHistoryList is null");
                        // Reset the history and search again
                        if (searchHistory != null) {
                            searchHistory = new ArrayList<>();
                        }
                        executeSearch();
                    }
                }
            });
        }else {
            LogUtils.logMessage("ViewerSearchFragment.executeNext next search");
            // Without a feature, the next search is deferred until onInitialized delivers one.
            if (this.searchFeature == null) {
                LogUtils.logMessage("mSearchFeature is null");
                this.requestSearchFeature();
                this.pendingSearch = true;
            } else if (!TextUtils.isEmpty(lastResult.getStartCfiString())) {
                this.isSearching = true;
                adapter.clearResults();
                if (null != cancelText) {
                    cancelText.setVisibility(View.GONE);
                }
                if (null != nextText) {
                    nextText.setVisibility(View.GONE);
                }
                if (null != prevText) {
                    prevText.setVisibility(View.GONE);
                }
                String nextSearchStartPosition = lastResult.getStartCfiString();
                LogUtils.logMessage("mInitialKeyword:" + initialKeyword + " nextSearchStartPosition:" + nextSearchStartPosition);

                this.searchResultCount = 0;
                final int searchStatus = this.searchFeature.search(initialKeyword, 5, 17, 21, nextSearchStartPosition);
                // Status 0 opens the progress dialog. Statuses 1 and 2 are handled as errors: the
                // search is cancelled and the reader's overlay is hidden.
                switch (searchStatus) {
                    case 1:
                    case 2:
                        LogUtils.logMessage("Next Search Error searchStatus:" + searchStatus);
                        cancelSearch();
                        if(null != this.readerActivity){
                            this.readerActivity.showOverlayUx(false);
                        }
                        break;
                    case 0:
                        showSearchDialog();
                        break;
                }
            } else {
                if (null != getContext()) {
                    showToastById(getContext(), R.string.bookpp_viewer_text_empty_search, Toast.LENGTH_SHORT, null);
                    LogUtils.logMessage("Selection Text is Empty by Search from Search View (NextSearch).");
                }
            }
        }
    }

    /**
     * Replays the stored page before the current one: it clears the list, re-adds that page's hits
     * with the count raised before each add, and moves the page number down. For example, from
     * currentPage 3 it replays index 1 (page 2), shows Prev since 2 > 1, shows Next, and sets
     * currentPage to 2.
     */
    private void executePrev() {
        LogUtils.logMessage("ViewerSearchFragment.executePrev");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearResults();
                searchResultCount = 0;

                if (null != cancelText) {
                    cancelText.setVisibility(View.GONE);
                }
                if (null != nextText) {
                    nextText.setVisibility(View.GONE);
                }
                if (null != prevText) {
                    prevText.setVisibility(View.GONE);
                }
                final LinkedList<IEpubSearchResult> prevHistoryList = new LinkedList<>(getSearchResultHistoryList(currentPage - 1));
                // If the earlier page is missing or empty, history is reset and the keyword is
                // searched again from the start.
                if (!prevHistoryList.isEmpty()) {
                    int nextHistorySize = prevHistoryList.size();
                    for (int i = 0; i < nextHistorySize; i++) {
                        searchResultCount = searchResultCount + 1;
                        adapter.addSearchResult(prevHistoryList.get(i));
                    }
                    if ((currentPage - 1) > 1) {
                        prevText.setVisibility(View.VISIBLE);//Prevが１の時はPrevは描画しないように設定
                    }
                    nextText.setVisibility(View.VISIBLE);
                    int prevPage = setCurrentPage(false);
                    LogUtils.logMessage("this current page:" + prevPage);
                } else {
                    LogUtils.logMessage("prevHistoryList is null");
                    // Reset the history and search again
                    if (searchHistory != null) {
                        searchHistory = new ArrayList<>();
                    }
                    executeSearch();
                }
            }
        });
    }

    /**
     * Returns silently unless the keyword, feature and reader all exist; an empty keyword shows
     * the empty-search toast instead.
     */
    private void executeSearch() {
        LogUtils.logMessage("ViewerSearchFragment.executeSearch");
        if (this.initialKeyword == null || this.searchFeature == null || this.epubReader == null) {
            return;
        }
        if (!TextUtils.isEmpty(this.initialKeyword)) {
            isSearching = true;
            // The list, count and navigation views are reset before the search starts, so hits
            // from an earlier run do not mix with the new ones.
            adapter.clearResults();
            if (null != cancelText) {
                cancelText.setVisibility(View.GONE);
            }
            if (null != nextText) {
                nextText.setVisibility(View.GONE);
            }
            if (null != prevText) {
                prevText.setVisibility(View.GONE);
            }

            this.searchResultCount = 0;
            // A null start position searches from the beginning, unlike executeNext, which passes
            // lastResult's CFI.
            int searchResult = this.searchFeature.search(this.initialKeyword, 5, 17, 21, null);
            // Same status handling as executeNext: 0 opens the progress dialog, and 1 or 2 cancel
            // the search and hide the overlay.
            switch (searchResult) {
                case 1:
                case 2:
                    LogUtils.logMessage("Search Error searchStatus:" + searchResult);
                    cancelSearch();
                    if(null != this.readerActivity){
                        this.readerActivity.showOverlayUx(false);
                    }
                    break;
                case 0:
                    showSearchDialog();
                    break;
            }
        } else {
            if (null != getContext()) {
                showToastById(getContext(), R.string.bookpp_viewer_text_empty_search, Toast.LENGTH_SHORT, null);
                LogUtils.logMessage("Selection Text is Empty by search from Search View (FrontSearch).");
            }
        }
    }

    /**
     * Maps a one-based page number to index page - 1, with 0 or below treated as the first page.
     * It returns the stored list itself, so callers copy it before changing it. An empty history,
     * or a null entry, yields a new empty list.
     */
    private LinkedList<IEpubSearchResult> getSearchResultHistoryList(int getPosision) {
        LogUtils.logMessage("ViewerSearchFragment.getSearchResultHistoryList getPosision:" + getPosision);
        final LinkedList<IEpubSearchResult> linkedList = new LinkedList<>();
        if (null != this.searchHistory && !this.searchHistory.isEmpty()) {
            LogUtils.logMessage("totalHistoryListSize:" + this.searchHistory.size());
            int replacedGetListPosision = getPosision - 1;

            if(replacedGetListPosision < 0){
                replacedGetListPosision = 0;
            }

            LogUtils.logMessage("replacedGetListPosision:" + replacedGetListPosision);

            if(searchHistory.get(replacedGetListPosision) != null) {
                return searchHistory.get(replacedGetListPosision);
            }
        }
        return linkedList;
    }

    /**
     * Moves currentPage by one in either direction and returns the new value; no bounds are
     * applied here.
     */
    private int setCurrentPage(boolean isAddPage) {
        LogUtils.logMessage("ViewerSearchFragment.setCurrentPage isAddPage:" + isAddPage);
        if (isAddPage) {
            return ++this.currentPage;
        } else {
            return --this.currentPage;
        }
    }

    /**
     * Resolves the string resource and hands it to showToast.
     */
    private static void showToastById(@NonNull Context context, @StringRes int textId, int duration, @Nullable Integer yOffset) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(textId), duration, yOffset);
    }

    /**
     * A non-null yOffset centers the toast and shifts it vertically by that amount; null keeps the
     * default placement. Any exception thrown while building or showing the toast is logged and
     * not rethrown.
     */
    public static void showToast(@NonNull Context context, @NonNull String text, int duration, @Nullable Integer yOffset) {
        if (context == null) {
            return;
        }
        try {
            Toast toast = Toast.makeText(context, text, duration);
            if (yOffset != null) {
                toast.setGravity(Gravity.CENTER, 0, yOffset.intValue());
            }
            toast.show();
        } catch (Exception ex) {
            LogUtils.printError(ex);
        }
    }

}
