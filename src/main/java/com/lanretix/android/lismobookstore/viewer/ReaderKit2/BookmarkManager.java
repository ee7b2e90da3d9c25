/*
 * Keeps one shared list of per-page bookmark flags for the book most recently loaded.
 * populatePages looks up the book's package through the application, keeps only its
 * ThumbnailBookmark markups, and builds pages 1..totalPages, flagging each page that a markup
 * falls on. When a markup stores page number 0, the page is derived from its start CFI instead.
 * Callers reach the list through getInstance and getPages, then change flags in place with
 * setPageBookmarked or clearBookmarks.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.text.TextUtils;

import app.reader.ThumbnailBookmark;

import com.lanretix.android.lismobookstore.GarranoApplication;
import com.draratro.drbd.epubreader2.IEpubMarkup;
import com.draratro.drbd.epubreader2.IEpubPackage;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager {
	static public BookmarkManager instance;
	public ArrayList<BookmarkPage> pages = new ArrayList<>();
	private String loadedContentPath;

	/**
	 * Creates the instance on the first call; being synchronized, two threads calling first at the
	 * same time still get the same object.
	 */
	static synchronized public BookmarkManager getInstance() {
		if (BookmarkManager.instance == null) {
			BookmarkManager.instance = new BookmarkManager();
		}
		return BookmarkManager.instance;
	}

	public void clearBookmarks() {
		for (BookmarkPage bm : pages) {
			if (bm.bookmarked) {
				bm.setBookmarked(false);
			}
		}
	}

	/**
	 * Splits on '/' or '[' and parses the third piece after dropping one trailing ')'. For
	 * example, "epubcfi(/6/8)" splits into "epubcfi(", "6" and "8)", which gives 8 and then page
	 * 4. It returns 0 for an empty string, fewer than three pieces or a piece that is not a
	 * number.
	 */
	public int pageNumberFromCfi(final String startCfi) {
		int pageNumber = 0;
		if (!TextUtils.isEmpty(startCfi)) {
			String[] res = startCfi.split("[/\\[]");

			if (res.length > 2 && !TextUtils.isEmpty(res[2])) {
				String pageStr = res[2];
				int page = 0;

				try {
					if (pageStr.endsWith(")")) {
						pageStr = pageStr.substring(0, pageStr.length() - 1);
					}
					page = Integer.parseInt(pageStr);
					// CFI steps count child elements with even numbers, so halving maps step 2n to
					// n; odd values round down.
					page /= 2;

					pageNumber = page;
				} catch (NumberFormatException ignore) {
				}
			}
		}
		return pageNumber;
	}

	public ArrayList<BookmarkPage> getPages() {
		return pages;
	}

	public void populatePages(GarranoApplication mApplication, String contentPath, int totalPages) {
		// A null or empty path leaves the current list untouched.
		if (TextUtils.isEmpty(contentPath)) return;
		// The list is rebuilt when its size or content path differs; for the same book with an
		// equal count the existing pages and flags are kept.
		if (pages.size() == totalPages && TextUtils.equals(contentPath, loadedContentPath)) return;

		// The path is recorded before loading. When mApplication is null the list stays empty
		// under that path.
		pages.clear();
		loadedContentPath = contentPath;
		List<IEpubMarkup> bookmarks = new ArrayList<>();

		IEpubPackage epubPackage = null;

		if (mApplication != null) {
			epubPackage = mApplication.getEpubPackageManager().getEpubPackage(contentPath);
			if (epubPackage != null) {
				List<IEpubMarkup> markups = epubPackage.getMarkupStore().getMarkups();
				if (markups != null) {
					for (IEpubMarkup markup : markups) {
						if (markup instanceof ThumbnailBookmark) {
							bookmarks.add(markup);
						}
					}
				}

			}

			// Page numbers are 1-based, and each page scans every bookmark, so the cost grows as
			// pages times bookmarks.
			for (int i = 0; i < totalPages; i++) {
				boolean bookmarked = hasMarkupOnPage(bookmarks, i + 1);
				pages.add(new BookmarkPage(i + 1, bookmarked));
			}
		}
	}

	/**
	 * Returns true on the first markup that lands on pageNumber. A stored page of 0 counts as
	 * unset and falls back to the CFI. A null list gives false.
	 */
	public final boolean hasMarkupOnPage(List<IEpubMarkup> markupArray, int pageNumber) {
		if (markupArray != null) {
			for (IEpubMarkup bookmark : markupArray) {
				int markupPageNumber = bookmark.getPageNumber();
				if (markupPageNumber == 0) {
					markupPageNumber = pageNumberFromCfi(bookmark.getStartCfi());
				}

				if (markupPageNumber == pageNumber) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only the first page with that number changes; a number not in the list changes nothing.
	 */
	public void setPageBookmarked(int pageNumber, boolean bookMarked) {
		for (BookmarkPage bm : pages) {
			if (bm.getPageNumber() == pageNumber) {
				bm.setBookmarked(bookMarked);
				break;
			}
		}
	}

	/**
	 * Bookmark page
	 */
	public class BookmarkPage {
		public int pageNumber;
		public boolean bookmarked;

		public BookmarkPage(int pageNumber, boolean bookmarked) {
			this.pageNumber = pageNumber;
			this.bookmarked = bookmarked;
		}

		public int getPageNumber() {
			return pageNumber;
		}

		public boolean isBookmarked() {
			return bookmarked;
		}

		public void setBookmarked(boolean isBookmarked) {
			bookmarked = isBookmarked;
		}
	}
}
