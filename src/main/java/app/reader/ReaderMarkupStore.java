/*
 * Keeps one content path's bookmarks and highlights in memory and mirrors adds and deletes to
 * repositories through use cases. The use cases run on the RxJava io scheduler without waiting for
 * a result and log any failure. addMarkup stamps the markup with contentPath, appends it, starts a
 * save by kind, and marks the page through the BookmarkManager listener. delMarkup drops entries
 * at the same position and starts the matching delete. The reading file id is read from
 * preferences on every call. The replace methods rebuild the list without touching storage, and
 * saveStore and clearMarkupList do nothing.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanretix.android.lismobookstore.data.repositoryimplementation.BookmarkRepositoryImpl;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.HighlightRepositoryImpl;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl;
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.BookmarkManager;
import com.draratro.drbd.epubreader2.EpubHighlight;
import com.draratro.drbd.epubreader2.EpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.IEpubHighlight;
import com.draratro.drbd.epubreader2.IEpubMarkup;

import java.util.ArrayList;
import java.util.List;

import app.repository.PreferenceRepository;
import app.usecase.HighlightSyncUseCase;
import app.usecase.SetBookmarkUseCase;
import app.util.AnnotationsUris;
import app.util.LogUtils;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.preference.PrefKeys;

/**
 * 独自実装
 */

public class ReaderMarkupStore extends EpubMarkupStore {
    /**
     * Derived from contentPath through AnnotationsUris; its path is the location sent with each
     * bookmark or highlight save.
     */
    public Uri contentUri = null;
    public String contentPath = null;

    /**
     * getMarkups hands out this same list, so callers see, and can change, the live contents.
     */
    public final List<IEpubMarkup> markups = new ArrayList<>();
    public final PreferenceRepository preferenceRepository = PreferenceRepositoryImpl.INSTANCE;
    public final SetBookmarkUseCase bookmarkUseCase = new SetBookmarkUseCase(BookmarkRepositoryImpl.INSTANCE,
            new FirebaseEventParameterRepositoryImpl(null));

    public final HighlightSyncUseCase highlightUseCase = new HighlightSyncUseCase(HighlightRepositoryImpl.INSTANCE,
            new FirebaseEventParameterRepositoryImpl(null));

    /**
     * Optional; when null, bookmark changes skip the page-flag update.
     */
    public BookmarkManager listener = null;


    public ReaderMarkupStore(String contentPath) {
        super(contentPath);
        this.contentUri = AnnotationsUris.annotationsUri(contentPath, false);
        this.contentPath = contentPath;
    }

    public static ReaderMarkupStore create(String contentPath) {
        return new ReaderMarkupStore(contentPath);
    }

    @Override
    @SuppressLint("CheckResult")
    public void addMarkup(IEpubMarkup markup) {
        markup.setContentPath(contentPath);
        markups.add(markup);
        // Read on each call; a save is issued even if this returns null.
        String contentId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID);
        if (markup instanceof IEpubBookmark) {
            // Saves the start CFI with the current time in milliseconds; the io scheduler keeps
            // the repository work off the caller's thread.
            bookmarkUseCase.addBookmark(contentId,
                            contentUri.getPath(),
                            markup.getText(),
                            markup.getStartCfi(),
                            System.currentTimeMillis())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ReaderMarkupStore::onBookmarkSaved, LogUtils::printError);

            // Uses the markup's own page number, with no fallback when it is 0, unlike
            // removeBookmark.
            if (listener != null) {
                listener.setPageBookmarked(markup.getPageNumber(), true);
            }
        } else if (markup instanceof IEpubHighlight) {
            highlightUseCase.addHighlight(contentId,
                            contentUri.getPath(),
                            markup.getText(),
                            markup.getStartCfi(),
                            markup.getEndCfi(),
                            System.currentTimeMillis())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ReaderMarkupStore::onHighlightSaved, LogUtils::printError);
        } else {
            // The markup was already added to the list above, so it stays in memory but is never
            // persisted.
            LogUtils.logMessage("MyMarkupStore#addMarkup unknown markup!");
        }
    }

    public static void onBookmarkSaved() throws Exception {
        // Nothing to do
    }

    public static void onHighlightSaved() throws Exception {
        // Nothing to do
    }

    @Override
    public void clearMarkupList() {
        // Nothing to do
    }

    @Override
    public void delMarkup(IEpubMarkup markup) {
        markup.setContentPath(contentPath);
        // Matches by position, not identity: every entry whose start and end CFI equal the given
        // markup's is removed, including duplicates at the same spot.
        markups.removeIf(savedMarkup -> isSameMarkupPosition(markup, savedMarkup));
        if (markup instanceof IEpubBookmark) {
            // Only the bookmark path passes the markup, since the listener update needs its page
            // number.
            removeBookmark(markup.getStartCfi(), markup);
        } else if (markup instanceof IEpubHighlight) {
            removeHighlight(markup.getStartCfi(), markup.getEndCfi());
        }
    }

    @Override
    @NonNull
    public List<IEpubMarkup> getMarkups() {
        return markups;
    }

    @Override
    public void saveStore() {
        // Nothing to do
    }

    public static void onBookmarkDeleted() throws Exception {
        // Nothing to do
    }

    public static void onHighlightDeleted() throws Exception {
        // Nothing to do
    }

    /**
     * TextUtils.equals treats two nulls as equal, so two bookmarks at start "A" with null end CFIs
     * count as the same position.
     */
    public static boolean isSameMarkupPosition(IEpubMarkup markup1, IEpubMarkup markup2) {
        return TextUtils.equals(markup2.getStartCfi(), markup1.getStartCfi()) &&
                TextUtils.equals(markup2.getEndCfi(), markup1.getEndCfi());
    }

    /**
     * Tests the concrete ThumbnailBookmark class, not IEpubBookmark, so replaceBookmarks leaves
     * other bookmark types in the list.
     */
    public static boolean isBookmark(IEpubMarkup markup) {
        return markup instanceof ThumbnailBookmark;
    }

    /**
     * Likewise a concrete-class test; highlights of another IEpubHighlight type survive
     * replaceHighlights.
     */
    public static boolean isHighlight(IEpubMarkup markup) {
        return markup instanceof EpubHighlight;
    }

    @SuppressLint("CheckResult")
    public final void removeBookmark(String startCfi, IEpubMarkup markup) {
        String contentId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID);
        // With no reading file id, nothing is deleted and the listener is not told either.
        if (contentId == null) {
            return;
        }
        bookmarkUseCase.deleteBookmark(contentId, startCfi)
                .subscribeOn(Schedulers.io())
                .subscribe(ReaderMarkupStore::onBookmarkDeleted, LogUtils::printError);

        if (listener != null) {
            int pageNumber = markup.getPageNumber();

            if (pageNumber == 0) {
                // ページ番号が0の場合は位置情報からページ番号を求める
                pageNumber = BookmarkManager.getInstance().pageNumberFromCfi(markup.getStartCfi());
            }
            // Clears the page flag that addMarkup set.
            listener.setPageBookmarked(pageNumber, false);
        }
    }

    @SuppressLint("CheckResult")
    public final void removeHighlight(String startCfi, String endCfi) {
        String contentId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID);
        // Same early return as removeBookmark: no id, no delete request.
        if (contentId == null) {
            return;
        }
        highlightUseCase.deleteHighlight(contentId, startCfi, endCfi)
                .subscribeOn(Schedulers.io())
                .subscribe(ReaderMarkupStore::onHighlightDeleted, LogUtils::printError);
    }

    public BookmarkManager getListener() {
        return listener;
    }

    public void setListener(BookmarkManager listener) {
        this.listener = listener;
    }

    /**
     * Overwrites the memory list only: entries are not stamped with contentPath and nothing is
     * sent to the repositories.
     */
    public void replaceMarkups(List<IEpubMarkup> markupList) {
        markups.clear();
        markups.addAll(markupList);
    }

    public void replaceBookmarks(List<IEpubMarkup> bookmarkList) {
        // Removes by kind first so repeated calls replace rather than duplicate the bookmarks;
        // highlights are kept.
        markups.removeIf(ReaderMarkupStore::isBookmark);
        markups.addAll(bookmarkList);
    }

    public void replaceHighlights(List<IEpubMarkup> highlightList) {
        markups.removeIf(ReaderMarkupStore::isHighlight);
        markups.addAll(highlightList);
    }
}
