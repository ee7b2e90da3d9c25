/*
 * Hosts an EPUB reading view inside a fragment and connects it to the hosting activity, the
 * application and a sound proxy. Lifecycle callbacks drive the work: onAttach collects the
 * application, activity and error listener; onCreateView settles the start position from saved
 * state or the application's last reading position; onViewCreated opens the EPUB package, creates
 * the sound proxy and loads the content view; onPause, onStop and onDestroyView save position and
 * package state and finally close the package. Navigation requests by page, CFI, URL or history
 * become page data that the content view jumps to, and successful jumps are pushed onto a history
 * stack. A webtoon mode, read from a shared bridge singleton, changes how positions and jump
 * targets are computed. Callbacks from the content view are passed on to the activity, several of
 * them posted onto the view's message queue.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.drbd.epubreader2.HistoryManager;
import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.IEpubMarkup;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IEpubSearchResult;
import com.draratro.drbd.epubreader2.IHistoryManager;
import com.draratro.drbd.epubreader2.IReaderActivity;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.IReaderStateListener;
import com.draratro.drbd.epubreader2.ISearchFeature;
import com.draratro.drbd.epubreader2.ISettingsUX;
import com.draratro.drbd.epubreader2.R;
import com.draratro.drbd.epubreader2.ThumbnailManager;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media2.AudioSpec;
import com.draratro.drbd.epubreader2.media2.ISoundProxy;
import com.draratro.drbd.epubreader2.media2.SoundProxy;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.sview.MagnifyFrameView;

import java.io.Serializable;

import logging.Logger;

/**
 * Serves both the reader interface used by the activity and the callback interface the content
 * view calls back into; one fragment handles the single content path given in its arguments.
 */
public class Sv2Fragment extends Fragment implements
	IEpubReader2, ISv2ContentView.ICallback {

	/**
	 * Bundle keys; ARG_START_CFI is read from the creation arguments on a first start and from the
	 * saved instance state on recreation.
	 */
	private static final String ARG_CONTENT_PATH = "content_path";
	private static final String ARG_START_CFI = "start_cfi";

	/**
	 * Key under which the serializable history manager is kept in saved state.
	 */
	private static final String ARG_HISTORY = "history";

	/**
	 * Saved-state keys for the image cache key of the start bitmap and for the media player status
	 * string.
	 */
	private static final String ARG_START_BITMAP = "start_bitmap";
	private static final String ARG_MEDIA_PLAYER_STATUS = "media_player_status";

	private static final String ARG_REQUEST_NUMBER = "request_number";

	/**
	 * IEpubPackage from IReaderApplication.
	 */
	@Nullable
	private IEpubPackage mEpubPackage;

	/**
	 * Guards mEpubPackage between onDestroyView, which closes and clears it, and the save thread
	 * started in onPause, which reads it; both take this lock, so the save never runs while the
	 * package is being closed.
	 */
	private final Object mPackageLock = new Object();

	/**
	 * IReaderApplication.
	 */
	@Nullable
	private IReaderApplication mApplication;

	/**
	 * Hosting reader activity.
	 */
	@Nullable
	private IReaderActivity mReaderActivity;

	/**
	 * Content view bound through the ISv2ContentView interface.
	 */
	private ISv2ContentView mSvContentView;

	/**
	 * Receives error notifications.
	 */
	@Nullable
	private IReaderStateListener mReaderStateListener;

	/**
	 * For Thumbnail.
	 */
	@Nullable
	private ThumbnailManager mThumbnailManager;

	/**
	 * current page info of EPUB reader.
	 */
	private IEpubPageInfo mCurrentPageInfo;

	/**
	 * total number of pages in this EPUB.
	 */
	private int mTotalPageCounts;

	/**
	 * Start position handed to load(); set from the arguments, the last reading position or saved
	 * state, and refreshed by onPause.
	 */
	private String startCfi;
	/**
	 * Key into the application image cache for the bitmap shown in the loading dialog; popped in
	 * onViewCreated.
	 */
	private String startBitmapKey;
	/**
	 * Media player status string passed to load() together with startCfi.
	 */
	private String mediaPlayerStatus;

	/**
	 * For Page History.
	 */
	@NonNull
	private IHistoryManager mHistoryManager = HistoryManager.newInstance();

	/**
	 * For Internal Sound Support
	 */
	@Nullable
	private ISoundProxy mSoundProxy;

	/**
	 * Set by stopAllSounds; when true, onStop stops and closes the sound proxy instead of keeping
	 * background playback. Nothing shown sets it back to false.
	 */
	private boolean bCloseBackgroundPlaybackService = false;

	/**
	 * constructor.
	 */
	public Sv2Fragment() {
		// Required empty public constructor
	}

	/**
	 *
	 * @return MediaPlayer Status
	 */
	@Nullable
	private String getMediaPlayerStatus() {
		// Stays null when there is no application or no media player manager; otherwise it is the
		// manager's saved status turned into a string.
		String ret = null;

		if (mApplication != null) {
			final IRdkMediaPlayerManager manager = mApplication.getMediaPlayerManager();
			if (manager != null) {
				ret = manager.saveStatus().toString();
			}
		}

		return ret;
	}

	/**
	 * Create Instance.
	 * @param contentPath ContentPath
	 * @param startCfi Reading Start Position
	 * @return instance
	 */
	public static Sv2Fragment newInstance(
			@NonNull String contentPath, @Nullable String startCfi) {
		// Delegates with request number 0.
		return Sv2Fragment.newInstance(contentPath, startCfi, 0);
	}

	/**
	 * Create Instance.
	 * @param contentPath contentPath
	 * @param startCfi Reading Start Position
	 * @param requestNumber request number.
	 * @return instance
	 */
	public static Sv2Fragment newInstance(
		@NonNull String contentPath,
		@Nullable String startCfi,
		int requestNumber) {

		Sv2Fragment fragment = null;

		// Inputs travel in the arguments bundle because the public constructor has to stay empty
		// and arguments are kept when the fragment is recreated.
		final Bundle args = new Bundle();
		args.putString(ARG_CONTENT_PATH, contentPath);
		args.putString(ARG_START_CFI, startCfi);
		args.putInt(ARG_REQUEST_NUMBER, requestNumber);

		fragment = new Sv2Fragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public boolean beginSettings(final ISettingsUX ux) {
		// Reports true without touching the settings UX.
		return true;
	}

	@Override
	public void clearSelection() {

	}

	/**
	 * Delete Markup.
	 *
	 * @param markup the markup to be deleted.
	 */
	@Override
	public void deleteMarkup(final IEpubMarkup markup) {
		Logger.log("deleteMarkup");
		// Removing a markup clears the mark at its start CFI; a null markup or one without a start
		// CFI is ignored.
		if (markup != null) {
			final String startCfi = markup.getStartCfi();
			if (!TextUtils.isEmpty(startCfi)) {
				this.mSvContentView.mark(startCfi, false);
			}
		}
	}

	@Override
	public void forceReloadMarkupStore() {
		// Only asks the content view to refresh its page data; does nothing before onViewCreated
		// has bound the view.
		if (mSvContentView != null) {
			mSvContentView.forceUpdatePageData();
		}
	}

	@Override
	public String getCurrentReadingPosition(@Nullable final ICurrentReadingPositionLambda callback) {
		// Delegates to the content view; onPause relies on the callback form of this call to
		// capture the position it saves.
		return mSvContentView.getCurrentReadingPosition(callback);
	}

	@Override
	public int getCurrentViewPosition() {
		// Result is -1 when nothing is known, the bridge's absolute position in webtoon mode, and
		// otherwise current page * 100 / total pages. Example: page 3 of 12 gives 300 / 12 = 25;
		// integer division truncates, so page 1 of 3 gives 33.
		int val = -1;
		Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
		if (bridge.isWebtoonEnabled()) {
			val = (int) bridge.getAbsolutePosition(false);
			return val;
		} else {
			if (mCurrentPageInfo != null && mTotalPageCounts > 0) {
				final int currentPage = mCurrentPageInfo.getCurrentPageNumber();
				// The last page is forced to 100 so the end of the book reads as complete even
				// when the integer division falls short of it.
				if (mCurrentPageInfo.isLastPage()) {
					val = 100;
				} else {
					val = (currentPage * 100 / mTotalPageCounts);
				}
			}
		}
		return val;
	}

	@Override
	public void getSearchKeyword(@NonNull final IEpubReader2.ISelectedTextLambda function) {

	}

	@Override
	public void getSelectedText(@NonNull final IEpubReader2.ISelectedTextLambda function) {

	}

	@Override
	public int getThumbnailCount() {
		// A thumbnail manager exists only for packages whose layout is 1 (see onViewCreated);
		// otherwise the count is 0 and images are null.
		if (mThumbnailManager != null) {
			return mThumbnailManager.getImageCount();
		}
		return 0;
	}

	@Override
	public Bitmap getThumbnailImage(final int index, int width, int height) {
		if (mThumbnailManager != null) {
			return mThumbnailManager.getThumbnail(index, width, height);
		}
		return null;
	}

	@Override
	public boolean hasHistory() {
		// Reads the stack that the jump methods push onto after successful jumps.
		return !mHistoryManager.isEmpty();
	}

	@Override
	public void historyBack() {
		if (mSvContentView != null) {
			// The popped CFI is jumped to with no callback, so going back does not push it onto
			// history again.
			final String cfi = mHistoryManager.pop();
			if (!TextUtils.isEmpty(cfi)) {
				ISv2PageData spd = this.mSvContentView.getPageData(cfi);
				Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
				// In webtoon mode the bridge also needs the target CFI, and it is set before the
				// jump starts.
				if (bridge.isWebtoonEnabled()) {
					bridge.setCfiStringForJump(cfi);
				}
				jump(spd, null);
			}
		}
	}

	@Override
	public void jumpToCfi(final String cfi) {
		if (mSvContentView != null) {
			// jump() reports failure on null page data, so an unknown CFI leaves history
			// unchanged.
			ISv2PageData spd = this.mSvContentView.getPageData(cfi);
			Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
			if (bridge.isWebtoonEnabled()) {
				bridge.setCfiStringForJump(cfi);
			}
			jump(spd, new ISv2ContentView.IJumpCallback() {
				@Override
				public void onCompleted(
					final boolean jumpResult,
					@Nullable final String cfi,
					@Nullable final ISv2PageData pageData) {
					// save history
					if (jumpResult && !TextUtils.isEmpty(cfi)) {
						// Only successful jumps with a non-empty CFI are recorded, and the CFI
						// stored is the one the content view reports, not the one requested.
						mHistoryManager.push(cfi);
					}
				}
			});
		}
	}

	@Override
	public void jumpToPage(final int page) {
		if (mSvContentView != null) {
			ISv2PageData spd;
			Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
			if (bridge.isWebtoonEnabled()) {
				// Webtoon pages form one continuous strip: the target is (page - 1) screen heights
				// down plus 10. Example: page 3 with a screen height of 800 gives 2 * 800 + 10 =
				// 1610; that position is mapped to a 0-based page index and also to a CFI for the
				// bridge.
				int pos = (int) ((page - 1) * bridge.getScreenHeight(0)) + 10;

				// getPageData takes a 1-based page number, hence the +1 on the 0-based index from
				// posToPageIndex.
				spd = mSvContentView.getPageData(bridge.posToPageIndex(pos) + 1); // page is 1 originated.
				bridge.setCfiStringForJump(bridge.absPosToCfiString(pos));

			} else {
				// In paged mode the 1-based page number passes straight through.
				spd = this.mSvContentView.getPageData(page);
			}
			jump(spd, new ISv2ContentView.IJumpCallback() {
				@Override
				public void onCompleted(
					final boolean jumpResult,
					@Nullable final String cfi,
					@Nullable final ISv2PageData pageData) {
					// save history
					if (jumpResult && !TextUtils.isEmpty(cfi)) {
						mHistoryManager.push(cfi);
					}
				}
			});
		}
	}

	@Override
	public void jumpToUrl(final String url) {
		jumpToUrl(url, null);
	}

	@Override
	public void jumpToUrl(final String url, @Nullable final IEpubReader2.IJumpToUrlLambda function) {
		// An empty URL or an unbound view returns at once without calling the lambda.
		if (mSvContentView == null || TextUtils.isEmpty(url)) {
			return;
		}
		final Uri uri = Uri.parse(url);
		ISv2PageData spd = this.mSvContentView.getPageData(uri);

		Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
		if (bridge.isWebtoonEnabled() && spd != null) {
			// Webtoon jumps to a URL aim at the top of the matching page, offset 0.0.
			bridge.setCfiStringForJump(bridge.buildCftString(spd.getPageIndex(), 0.0F));
		}
		// With page data the jump runs and history is updated; without it, a given lambda gets
		// false at once, with the second flag true only when the URL path is not one of the
		// package's virtual paths.
		if (spd != null) {
			jump(spd, new ISv2ContentView.IJumpCallback() {
				@Override
				public void onCompleted(
					final boolean jumpResult,
					@Nullable final String cfi,
					@Nullable final ISv2PageData pageData) {
					// save history
					if (jumpResult && !TextUtils.isEmpty(cfi)) {
						mHistoryManager.push(cfi);
					}
					if (function != null) {
						// The result is posted to the view's queue, with the second flag false
						// because the link was found in the package.
						mSvContentView.post(new Runnable() {
							@Override
							public void run() {
								function.onResult(jumpResult, false, uri);
							}
						});
					}
				}
			});
		} else if (function != null && uri != null) {
			// No page data for this url; it may still be an internal link of the EPUB contents.
			if (mEpubPackage != null && mEpubPackage.isVirtualPath(uri.getPath())) {
				// this is EPUB content url, but it was not found.
				function.onResult(false, false, uri);
			} else {
				// this is external url.
				function.onResult(false, true, uri);
			}
		}
	}

	@Override
	public void nextPage() {
		// Moves forward through the content view; ignored before the view is bound.
		if (mSvContentView != null) {
			this.mSvContentView.nextPosition();
		}
	}

	@Override
	public void onAttach(final Context context) {

		Logger.log("onAttach - begin");
		super.onAttach(context);

		// The listener is captured before the application check so that error 100 can still be
		// reported through notifyError before the exception.
		if (context instanceof IReaderStateListener) {
			this.mReaderStateListener = (IReaderStateListener) context;
		}

		// The fragment cannot work without an IReaderApplication, so it reports error 100 and
		// throws.
		if (context == null || !(context.getApplicationContext() instanceof IReaderApplication)) {
			notifyError(100, null, 0);
			throw new RuntimeException("ReaderApplication required");
		}

		this.mApplication = (IReaderApplication) context.getApplicationContext();

		if (context instanceof IReaderActivity) {
			this.mReaderActivity = (IReaderActivity) context;
		}


		// The sound proxy is created later, in onViewCreated, once a package is open.
		this.mSoundProxy = null;

		Logger.log("onAttach - end");
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// After a configuration change the content view is told to rebuild its page data.
		super.onConfigurationChanged(newConfig);
		Logger.log("onConfigurationChanged(%s)", newConfig.toString());

		// force update.
		this.mSvContentView.forceUpdatePageData();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		Logger.log("onCreateView - begin");
		// Recreation restores start position, bitmap key, media status and history from saved
		// state and skips the last-reading-position lookup.
		if (savedInstanceState != null) {
			Logger.log("restore fields by savedInstanceState - begin");
			this.startCfi = savedInstanceState.getString(ARG_START_CFI, null);
			this.startBitmapKey = savedInstanceState.getString(ARG_START_BITMAP, null);
			this.mediaPlayerStatus = savedInstanceState.getString(ARG_MEDIA_PLAYER_STATUS, null);

			final Serializable map = savedInstanceState.getSerializable(ARG_HISTORY);
			// The history manager is replaced only if the stored value really is one; otherwise
			// the fresh instance stays.
			if (map instanceof IHistoryManager) {
				this.mHistoryManager = (IHistoryManager) map;
			}
			Logger.log("restore fields by savedInstanceState - end");
		} else {
			final Bundle args = getArguments();
			if (args != null) {
				final String contentPath = args.getString(ARG_CONTENT_PATH, null);
				// On a first start the requested start CFI comes from the arguments and is then
				// reconciled with the application's last reading position.
				if (this.mApplication != null && !TextUtils.isEmpty(contentPath)) {
					this.startCfi = args.getString(ARG_START_CFI, null);
					// Get Last Reading Position.
					this.mApplication.getLastReadingPosition(
							contentPath, new IReaderApplication.ILastReadingPositionCallback() {
								@Override
								public void onResult(
										@Nullable final Bitmap bitmap,
										@Nullable final String cfi,
										@Nullable final String mediaAttr) {
									// The image cache is emptied before the bitmap for this book
									// is pushed.
									mApplication.getImageCache().clear();
									// A requested start CFI that differs from the saved one wins,
									// and the saved bitmap and media status are dropped; with no
									// requested CFI, or one equal to the saved one, the saved CFI,
									// media status and bitmap are used.
									if (!TextUtils.isEmpty(startCfi) && !startCfi.equals(cfi)) {
										// the requested start position differs from the saved one.
										startBitmapKey = null;
									} else {
										startCfi = cfi;
										mediaPlayerStatus = mediaAttr;
										if (bitmap != null && !bitmap.isRecycled()) {
											startBitmapKey = mApplication.getImageCache().push(bitmap);
										}
									}
								}
							}
					);
				}
			}
		}

		// onViewCreated looks up the content_view and magnify views inside this layout.
		final View v = inflater.inflate(R.layout.fragment_sv2, container, false);

		Logger.log("onCreateView - end");
		return v;
	}

	@Override
	public void onDestroyView() {
		Logger.log("onDestroyView - begin");
		super.onDestroyView();
		// Closes the package under mPackageLock and clears the field, so the onPause save thread
		// either finishes first or finds null and skips saving.
		synchronized (mPackageLock) {
			if (this.mApplication != null && this.mEpubPackage != null) {
				// notify close.
				this.mApplication.getEpubPackageManager().close(this.mEpubPackage);
				this.mEpubPackage = null;
			}
		}
		Logger.log("onDestroyView - end");
	}

	/**
	 * ISv2ContentView.ICallback I/F.
	 * @param url the link URL
	 */
	@Override
	public void onExternalLinkTapped(final String url) {
		if (mReaderActivity != null) {
			mReaderActivity.onExternalLinkTapped(url);
		}
	}

	/**
	 * ISv2ContentView.ICallback I/F.
	 * @param url the link URL
	 */
	@Override
	public void onInternalLinkTapped(final String url) {
		if (mReaderActivity != null) {
			// Internal link taps reach the activity with 0 as the second argument.
			mReaderActivity.onInternalLinkTapped(url, 0);
		}
	}

	@Override
	public void onLoaded(final int totalPageCounts, final IEpubPageInfo currentPageInfo) {
		if (mReaderActivity != null) {
			mReaderActivity.onSetTotalPageCounts(totalPageCounts);
		}
		// These totals feed getCurrentViewPosition and the percentage saved in onPause; until this
		// runs the total is 0 and both report no progress.
		this.mCurrentPageInfo = currentPageInfo;
		this.mTotalPageCounts = totalPageCounts;
	}

	@Override
	public void onPageChanged(final IEpubPageInfo currentPageInfo) {
		if (mReaderActivity != null) {
			// The update is posted to the view's queue; mCurrentPageInfo changes only if an
			// activity was attached when the callback arrived.
			mSvContentView.post(new Runnable() {
				@Override
				public void run() {
					if (mReaderActivity != null) {
						mReaderActivity.onSetCurrentPageInfo(currentPageInfo);
					}
					mCurrentPageInfo = currentPageInfo;
				}
			});
		}
	}

	/**
	 * ISv2ContentView.ICallback I/F.
	 * @param pageTurnResult page turn result
	 */
	@Override
	public void onPageTurnCompleted(final int pageTurnResult) {
		if (mSvContentView != null) {
			// Posted so the activity hears about the page turn through the view's queue; nothing
			// happens while the view is unbound.
			mSvContentView.post(new Runnable() {
				@Override
				public void run() {
					if (mReaderActivity != null) {
						mReaderActivity.onPageTurnCompleted(pageTurnResult);
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log("onPause - bgn");

		// Monitor that lets onPause wait until the reading position has been captured.
		final Object lock = new Object();

			// The worker asks for the current reading position; its callback refreshes startCfi,
			// media status and bitmap key, notifies the waiting thread, then saves the position to
			// the application under mPackageLock.
			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Sv2Fragment.this.getCurrentReadingPosition(new ICurrentReadingPositionLambda() {
						@Override
						public void onResult(final String cfi, @Nullable final Bitmap bitmap, @Nullable final String mediaAttr) {
							if(mApplication != null) {
								// An empty CFI keeps the earlier start values; the save below
								// still runs.
								if (!TextUtils.isEmpty(cfi)) {
									startCfi = cfi;
									mediaPlayerStatus = mediaAttr;
									startBitmapKey = null;

									{
										if (bitmap != null && !bitmap.isRecycled()) {
											// The current page bitmap replaces the cache contents
											// so the next onViewCreated can show it in the loading
											// dialog.
											mApplication.getImageCache().clear();
											startBitmapKey = mApplication.getImageCache().push(bitmap);
										}
									}
								}
							}

							{
								Logger.log("LRP. notify");
								// The notify comes before the save, so onPause waits only for the
								// position, not for saveLastReadingPosition to finish.
								synchronized (lock) {
									lock.notify();
								}
								Logger.log("save LastReadingPosition(cfi:%s) start", cfi);

								synchronized (mPackageLock) {
								if (mApplication != null && mEpubPackage != null) {
									int currentValue = 0;
									int currentPageNumber = 0;

									// Same percentage as getCurrentViewPosition in paged mode;
									// with no page info or no total, percentage and page number
									// are both saved as 0. Example: page 30 of 120 saves 25.
									if (mCurrentPageInfo != null && mTotalPageCounts > 0) {
										currentPageNumber = mCurrentPageInfo.getCurrentPageNumber();
										if (mCurrentPageInfo.isLastPage()) {
											currentValue = 100;
										} else {
											currentValue = (currentPageNumber * 100 / mTotalPageCounts);
										}
									}

									mApplication.saveLastReadingPosition(mEpubPackage.getContentPath(), bitmap, cfi, currentValue, currentPageNumber, mTotalPageCounts, mediaAttr);
								}
								}

								Logger.log("save LastReadingPosition(cfi:%s) done", cfi);
							}
						}
					});
				}
			});

			// Starting the thread while holding lock means the worker cannot notify until wait has
			// released the monitor, so a fast callback is not missed; the wait ends after 5000 ms
			// even if the callback never comes.
			synchronized (lock) {
				Logger.log("LRP. start/wait");
				try {
					t.start();
					lock.wait(5000);
				} catch (final InterruptedException e) {
					Logger.log("LRP. timeout!!");
				}
				Logger.log("LRP. done");
			}

		Logger.log("onPause - end");
	}

	@Override
	public void onResume() {
		Logger.log("onResume - begin");
		super.onResume();
		Logger.log("onResume - end");
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.log("onSavedInstanceState - bgn");
		// The media status is taken fresh from the player manager rather than from
		// mediaPlayerStatus, and is also saved to the application for this content path.
		final String mediaStatus = this.getMediaPlayerStatus();
		outState.putString(ARG_START_CFI, this.startCfi);
		outState.putString(ARG_MEDIA_PLAYER_STATUS, mediaStatus);
		outState.putString(ARG_START_BITMAP, this.startBitmapKey);
		// The whole history manager is stored as a Serializable and restored in onCreateView.
		outState.putSerializable(ARG_HISTORY, this.mHistoryManager);

		if (mApplication != null && mEpubPackage != null) {
			mApplication.saveMediaStatus(mEpubPackage.getContentPath(), mediaStatus);
		}
		Logger.log("onSavedInstanceState - end");
	}

	@Override
	public void onStart() {
		Logger.log("onStart - begin");
		super.onStart();
		// The content view resumes here and pauses in onStop, so it is active only while the
		// fragment is started.
		this.mSvContentView.onResume();
		Logger.log("onStart - end");
	}

	@Override
	public void onStop() {
		Logger.log("onStop - begin");
		super.onStop();

		if (this.mApplication != null && this.mEpubPackage != null) {
			// Package state is saved on every stop; the package is closed only in onDestroyView.
			this.mApplication.getEpubPackageManager().save(this.mEpubPackage);
		}

		final ISv2ContentView view = this.mSvContentView;
		if (view != null) {
			view.onPause();
		}

		if (this.mSoundProxy != null) {
			// Background playback is kept through close(true) only when the application allows it
			// and stopAllSounds has not been called; otherwise playback is stopped and closed with
			// false.
			if (!bCloseBackgroundPlaybackService && mApplication.enableBackgroundPlayback()){
				Logger.log("mSoundProxy.close(true");
				this.mSoundProxy.close(true);
			}else{
				Logger.log("mSoundProxy.stop()/close(false)");
				this.mSoundProxy.stop();
				this.mSoundProxy.close(false);
			}
		}

		Logger.log("onStop - end");
	}

	/**
	 * Toggle Visibility of UX Overlay.
	 * @param newVisibility new visibility
	 */
	@Override
	public void onToggleOverlayUx(final int newVisibility) {
		if (mReaderActivity != null) {
			mReaderActivity.onToggleOverlayUx(newVisibility);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Logger.log("onViewCreated - begin");
		super.onViewCreated(view, savedInstanceState);

		if(getContext() != null) {
			Logger.log("onViewCreated(conf:%s)", getContext().getResources().getConfiguration().toString());
		}

		// content view.
		final View contentView = view.findViewById(R.id.content_view);
		// The view must be an Sv2ContentView or the fragment throws; the magnify frame is
		// optional.
		if (contentView instanceof Sv2ContentView) {
			this.mSvContentView = (ISv2ContentView) contentView;
			final View tv = view.findViewById(R.id.magnify);
			if (tv instanceof MagnifyFrameView) {
				this.mSvContentView.setMagnifyFrameView((MagnifyFrameView) tv);
			}
		} else {
			throw new RuntimeException("missing content view");
		}

		final Bundle args = getArguments();
		if (this.mApplication != null && args != null) {
			final String contentPath = args.getString(ARG_CONTENT_PATH);

			if (!TextUtils.isEmpty(contentPath)) {
				Logger.log("setupPackageProvider(%s)", contentPath);

				// setup EPUB package; it is closed in onDestroyView().
				this.mEpubPackage = this.mApplication.setupPackageProvider(contentPath);

				// A null package is reported as error 1000 and loading stops.
				if (this.mEpubPackage == null) {
					// illegal.
					notifyError(1000, contentPath, 0);
					return;
				} else {
					final int lastError = this.mEpubPackage.getLastError();
					// A package with a last error goes to the activity as onDrmError, is closed
					// and cleared so onDestroyView does not close it again, and is reported as
					// error 500 carrying that error.
					if (lastError != 0) {
						// Error occurs
						if (this.mReaderActivity != null) {
							this.mReaderActivity.onDrmError(lastError);
						}

						this.mApplication.getEpubPackageManager().close(this.mEpubPackage);
						this.mEpubPackage = null;
						notifyError(500, contentPath, lastError);
						return;
					} else {
						// Only layout value 1 gets a thumbnail manager.
						if (this.mEpubPackage.getLayout() == 1){
							this.mThumbnailManager = ThumbnailManager.newInstance(this.mEpubPackage);
						}

						if (this.mSvContentView != null) {
							if(getContext() != null) {
								// The sound proxy exists only when a context is available; each
								// sound method checks it before use.
								this.mSoundProxy = SoundProxy.newInstance(getContext());
								this.mSoundProxy.changeEpubPackage(this.mEpubPackage, null);
							}

							// register observer before load.
							this.mEpubPackage.getSetting().registerObserver(this.mSvContentView);

							final Bitmap b;
							if (this.mReaderActivity != null) {
								// Popping the key takes the start bitmap out of the cache for the
								// loading dialog; without an activity it stays cached.
								b = mApplication.getImageCache().pop(this.startBitmapKey);
								this.mReaderActivity.showLoadingDialog(true, true, b);
							}

							// load
							this.mSvContentView.load(this.mEpubPackage, this.startCfi, mediaPlayerStatus, this);
						}
					}
				}
			}
		}

		Logger.log("onViewCreated - end");
	}

	@Override
	public void playSound(final IAudioElement audio) {
		// Needs a proxy, an audio element and an open package; an empty href pauses the current
		// sound, otherwise an AudioSpec built from the content path and element is played.
		if (this.mSoundProxy != null
				&& audio != null
				&& this.mEpubPackage != null) {

			{
				final String contentPath = this.mEpubPackage.getContentPath();
				if (!TextUtils.isEmpty(contentPath)) {
					final String srcUrl = audio.getHref();
					if (TextUtils.isEmpty(srcUrl)) {
						this.mSoundProxy.pause();
					} else {
						final AudioSpec spec = AudioSpec.newInstance(contentPath, audio);
						this.mSoundProxy.play(spec);
					}
				}
			}
		}
	}

	@Override
	public void stopSound(final String srcUrl) {
		if (this.mSoundProxy != null) {
			if (this.mSvContentView != null) {
				// The stop is posted to the view's queue rather than run on the caller's thread.
				mSvContentView.post(new Runnable() {
					@Override
					public void run() {
						mSoundProxy.stop();
					}
				});
			}
		}
	}

	@Override
	public void playSoundAutoStart(final IAudioElement audio) {

		if (this.mSoundProxy != null && audio != null) {
			if (this.mSvContentView != null) {
				mSvContentView.post(new Runnable() {
					@Override
					public void run() {
						// Starts playback only when this href is not already playing; the
						// activity, reached through the context, starts it from the element's
						// initial position with the resume flag false.
						mSoundProxy.isPlaying(audio.getHref(), new ISoundProxy.IPlayedCallback() {
							@Override
							public void onResult(final ISoundProxy proxy, final boolean isPlaying) {
								if (mEpubPackage != null) {
									final String contentPath = mEpubPackage.getContentPath();
									if (!TextUtils.isEmpty(contentPath)) {
										if (!isPlaying) {
											final int startPos = audio.getInitialPosition();

											final AudioSpec spec = AudioSpec.newInstance(contentPath, audio);
											if (getContext() instanceof IReaderActivity) {
												((IReaderActivity) getContext()).onStartAudioPlay(proxy, spec, false, startPos);
											}
										}
									}
								}
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void playSoundResume(final IAudioElement audio, final IRdkMediaPlayerManager.IStatus status) {

		if (this.mSoundProxy != null && audio != null) {

			if (this.mSvContentView != null) {
				mSvContentView.post(new Runnable() {
					@Override
					public void run() {
						mSoundProxy.isPlaying(audio.getHref(), new ISoundProxy.IPlayedCallback() {
							@Override
							public void onResult(final ISoundProxy proxy, final boolean isPlaying) {
								if (isPlaying) {
									// Video already playing: reattach its player view.
									if (audio.isVideo()) {
										mSoundProxy.rebindPlayerView();
									}
								} else {

									if (mEpubPackage != null) {
										final String contentPath = mEpubPackage.getContentPath();
										if (!TextUtils.isEmpty(contentPath)) {
											final int startPos = audio.getInitialPosition();

											final boolean resumeAlsoVideo = (status != null && status.isResume());
											// The position comes from the saved status only when
											// it says resume and its start is not -1: a start of
											// 42000 gives 42000, -1 falls back to the element's
											// initial position, and a null status always uses the
											// initial position with resumeAlsoVideo false.
											final int resumePos = resumeAlsoVideo && status.startPos() != -1 ? (int) status.startPos() : startPos;

											final AudioSpec spec = AudioSpec.newInstance(contentPath, audio);
											if (mReaderActivity != null) {
												mReaderActivity.onStartAudioPlay(mSoundProxy, spec, resumeAlsoVideo, resumePos);
											}
										}
									}

								}

							}
						});
					}
				});
			}
		}
	}

	@Override
	public void prevPage() {
		if (this.mSvContentView != null) {
			// Moves back through the content view; ignored before the view is bound.
			this.mSvContentView.prevPosition();
		}
	}

	@Override
	public void requestSearchFeature(final ISearchFeature.ICallback function) {

	}

	@Override
	public void setBookmark(final IEpubBookmark bookmark, final boolean hasBookmark, final int bookmarkIndex) {
		if (bookmark != null) {
			final String startCfi = bookmark.getStartCfi();

			// Marks or unmarks the bookmark's start CFI depending on hasBookmark.
			this.mSvContentView.mark(startCfi, hasBookmark);
		}
	}

	@Override
	public void setHighlight() {

	}

	@Override
	public void setSearchResult(final IEpubSearchResult[] results) {
	}

	@Override
	public void showLoadingDialog(boolean show, boolean cancelable, Bitmap bitmap) {
		Logger.log("showLoadingDialog(%b, %b, %s) - begin", show, cancelable, bitmap == null ? "null" : bitmap);
		if (this.mReaderActivity != null) {
			this.mReaderActivity.showLoadingDialog(show, cancelable, bitmap);
		}
		Logger.log("showLoadingDialog(%b, %b, %s) - done", show, cancelable, bitmap == null ? "null" : bitmap);
	}

	@Override
	public void stopAllSounds() {
		// Only sets the flag; the sound proxy is stopped when onStop next runs.
		bCloseBackgroundPlaybackService = true;
	}

	@Override
	public void terminateSearchOperation(final ISearchFeature feature) {

	}

	@Override
	public void unsetHighlight() {

	}

	@Override
	public void updateDebugMonitor() {

	}

	private void jump(@Nullable final ISv2PageData pageData, @Nullable ISv2ContentView.IJumpCallback callback) {
		// Without a view or page data the callback receives (false, null, null), so the callers'
		// history checks skip the push.
		if (this.mSvContentView != null && pageData != null) {
			this.mSvContentView.jump(pageData, callback);
		} else {
			if (callback != null) {
				callback.onCompleted(false, null, null);
			}
		}
	}

	private void notifyError(final int errorCode, final String contentPath, final int extra) {
		// Errors go to the listener captured in onAttach; without one they are dropped.
		if (this.mReaderStateListener != null) {
			this.mReaderStateListener.onError(errorCode, contentPath, extra);
		}
	}
}
