/*
 * Builds and serves the reading order of an EPUB package. The OPF file is read by nested parse
 * methods: package first, then metadata, manifest and spine. Manifest items go into a media table
 * keyed by id, and each spine itemref becomes an inner Spine that is appended in order and linked
 * to its neighbours. When the application can store data, the parsed result is saved as versioned
 * JSON and restored on later opens instead of parsing again. updatePageList groups the spines into
 * display pages by page option and reading direction, and every page lookup reads the page list it
 * builds, so it must run before those lookups.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.sview2.BitmapPool;

import app.media.BomSkipper;
import app.media.EpubCfi;
import app.media.GifDecoder;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpineList extends ArrayList<ISpine> implements ISpineList {

	private static final boolean bMonitorSpine = false;
	private static final boolean bMonitorBitmap = false;
	private static final boolean bMonitorSpineList = false;
	/**
	 * Stored JSON whose version differs from this value is rejected by deserialize, which makes
	 * setup parse the OPF again and save fresh data.
	 */
	private static final int SERIALIZED_DATA_VERSION = 2;


	/**
	 * One entry of the reading order. Being an inner class, it reads the enclosing list's size(),
	 * mediaUtil and mEpubPackage, so it only works inside the SpineList that built it.
	 */
	public class Spine implements ISpine {

		/**
		 * Neighbour links are set by the constructors only; a new Spine attaches itself as the
		 * next of the spine passed in, so building in list order yields a doubly linked chain.
		 */
		@Nullable ISpine mPrevSpine;
		@Nullable ISpine mNextSpine;
		/**
		 * Holds either a pool bitmap (JPEG/PNG) or the current GIF frame; cleanup frees it
		 * differently in each case.
		 */
		@Nullable
		private Bitmap mBitmap;
		private int mSpineIndex;
		private boolean bLiner;
		/**
		 * Set by advance() so the next getBitmap() fetches the new GIF frame instead of reusing
		 * the cached one.
		 */
		private boolean bAdvance;
		private IMedia mMedia;
		private String mProperties;
		private int mSpread;
		/**
		 * Position path such as "/6/2", built in parseSpine and wrapped as "epubcfi(...)" by
		 * getCfiByPageId.
		 */
		private String mCfiStep;
		/**
		 * Never null; both constructors start it as an empty LinkedList, which parsing or
		 * deserialization then fills.
		 */
		@NonNull
		private List<IAreaElement> mAreaElements;
		private IMedia mImageMedia;
		private RectF mViewport;
		private int mSampleSize;

		/**
		 * Counts completed passes through the GIF frames; isAnimationActive compares it with the
		 * decoder's loop count.
		 */
		private int mAgifLoopIndex;
		private GifDecoder gifDecoder;


		@Override
		@NonNull
		public List<IAreaElement> getAreaElementList() {
			return mAreaElements;
		}

		@Override
		public String getCfiStep() {
			return mCfiStep;
		}

		@Override
		public IMedia getImageMedia() {
			return mImageMedia;
		}

		@Override
		public IMedia getMedia() {
			return mMedia;
		}

		@Override
		public int getSpineIndex() {
			return mSpineIndex;
		}

		@Override
		public int getPageNumber() {
			// Page numbers are 1-based, so spine index 0 is page 1.
			return mSpineIndex + 1;
		}

		@Override
		public String getProperties() {
			return mProperties;
		}

		@Override
		public int getSpread() {
			return mSpread;
		}

		@Override
		public RectF getViewport() {
			return mViewport;
		}

		@Override
		public boolean hasImageMedia() {
			return mImageMedia != null;
		}

		@Override
		public boolean isFirst() {
			return mSpineIndex == 0;
		}

		@Override
		public boolean isLast() {
			// Compares with the enclosing list's current size, so the answer changes while the
			// list is still being filled.
			return mSpineIndex == size() - 1;
		}

		@Override
		public boolean isLinear() {
			return bLiner;
		}

		@Override
		@Nullable
		public ISpine nextSpine() {
			return mNextSpine;
		}

		@Override
		@Nullable
		public ISpine prevSpine() {
			return mPrevSpine;
		}

		@Override
		public void setImageMedia(IMedia imageMedia) {
			this.mImageMedia = imageMedia;
		}

		@Override
		public void setViewport(RectF viewport) {
			this.mViewport = viewport;
		}

		/**
		 * Used when restoring from JSON: the image media comes from the stored data and
		 * parseContent is not called, so the content document is not read again.
		 */
		public Spine(int spineIndex, boolean linear, IMedia media, String properties, String cfiStep, IMedia imageMedia, @Nullable Spine prevSpine) {

			this.mSpineIndex = spineIndex;
			this.bLiner = linear;
			this.mMedia = media;
			this.mProperties = properties;
			this.mSpread = MediaUtil.getSpread(properties);
			this.mCfiStep = cfiStep;

			this.mAreaElements = new LinkedList<>();
			this.mSampleSize = -1;

			if(prevSpine != null) {
				prevSpine.mNextSpine = this;
			}
			this.mPrevSpine = prevSpine;

			this.mImageMedia = imageMedia;
		}

		/**
		 * Used while parsing the OPF: after linking, parseContent works out the image media or
		 * area elements from the item's media type.
		 */
		public Spine(int spineIndex, boolean linear, IMedia media, String properties, String cfiStep, @Nullable Spine prevSpine) {

			this.mSpineIndex = spineIndex;
			this.bLiner = linear;
			this.mMedia = media;
			this.mProperties = properties;
			this.mSpread = MediaUtil.getSpread(properties);
			this.mCfiStep = cfiStep;

			this.mAreaElements = new LinkedList<>();
			this.mSampleSize = -1;

			if(prevSpine != null) {
				prevSpine.mNextSpine = this;
			}
			this.mPrevSpine = prevSpine;

			parseContent();
		}

		/**
		 * A non-null bitmap means content was already handled, so the work is skipped and only
		 * logged.
		 */
		private void parseContent() {
			if(mBitmap == null) {
				int mediaTypeId = mMedia.getMediaTypeId();

				// document types go through the media parser, image types are shown as the spine's image
				switch(mediaTypeId) {
				case IMedia.kTypeXHTML:
				case IMedia.kTypeSVG:
					mediaUtil.parse(this);
					break;

				case IMedia.kTypeJPEG:
				case IMedia.kTypePNG:
				case IMedia.kTypeGIF:
					mImageMedia = mMedia;
					break;

				// Video items keep whatever image media the field already holds, unlike the
				// default branch, which clears it.
				case IMedia.kTypeMPEG:
				case IMedia.kTypeMP4:
					break;

				default:
					mImageMedia = null;
					break;
				}
			} else {
				Logger.log("already parsed.");
			}
		}

		/**
		 * Maps a spread code to a name for toString: 0 none, 1 left, 2 right, 3 center, 4 auto;
		 * anything outside 0..4 prints as "auto".
		 */
		private String spread(int spread) {
			String name[] = { "none", "left", "right", "center", "auto" };

			String ret = "auto";

			if( 0 <= spread && spread < name.length ) {
				ret = name[spread];
			}

			return ret;
		}

		/**
		 * Moves the GIF decoder on one frame and marks the cached bitmap stale. A loop is counted
		 * when the new index is the last frame; with 3 frames, reaching index 2 adds one. Without
		 * a decoder it does nothing.
		 */
		@Override
		public void advance() {
			if(gifDecoder != null) {
				gifDecoder.advance();
				bAdvance = true;

				if(gifDecoder.getCurrentIndex() + 1 == gifDecoder.getFrameCount())
					mAgifLoopIndex++;
			}
		}

		/**
		 * GIF frames belong to this spine and are recycled directly, while JPEG/PNG bitmaps belong
		 * to BitmapPool and are handed back by spine index instead of being recycled here.
		 */
		@Override
		public void cleanup() {
			if( gifDecoder != null) {
				gifDecoder.recycle();
				gifDecoder = null;
				if( mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
			} else {
				if( mBitmap != null) {
					BitmapPool.getInstance().releaseBitmap(mSpineIndex, false);
					mBitmap = null;
				}
			}
		}

		/**
		 * Loads lazily by image type. JPEG/PNG come from BitmapPool, refetched when the cached one
		 * is no longer valid in the pool. GIF builds a decoder from the package stream once, then
		 * returns the current frame, refetching it only after advance(). Other types return
		 * whatever is cached.
		 */
		@Override
		@Nullable
		public Bitmap getBitmap() {
			if (mImageMedia != null) {
				switch(mImageMedia.getMediaTypeId()) {

				case IMedia.kTypeJPEG:
				case IMedia.kTypePNG:
					BitmapPool pool = BitmapPool.getInstance();

					if (mBitmap == null || !pool.isValid(mBitmap)) {
						mBitmap = pool.getBitmap(mSpineIndex);
					}
					break;

				case IMedia.kTypeGIF:
					if( gifDecoder == null ) {
						String path = mImageMedia.getPackagePath();

						try {
							gifDecoder = new GifDecoder();
							IEpubPackage.IStreamInfo streamInfo = mEpubPackage.getStream(path);
							int resultCode = gifDecoder.readStream(streamInfo.getStream(), 0);
							// The loop counter is cleared after advance() because advance() counts
							// a loop when the data has a single frame (index 0 + 1 == 1 frame).
							if( resultCode == 0 ) {
								advance();
								mAgifLoopIndex = 0;
							}
						} catch( IOException e ) {
							gifDecoder = null;
						}
					}

					if( mBitmap == null || bAdvance ) {
						if( gifDecoder != null ) {
							mBitmap = gifDecoder.getFrame();
							bAdvance = false;
						}
					}

					break;

				default:
					break;
				}
			}

			return mBitmap;
		}

		/**
		 * Returns the current frame's delay from the decoder, or -1 when no GIF decoder exists.
		 */
		@Override
		public int getDelay() {
			int millis = -1;

			if( gifDecoder != null ) {
				millis = gifDecoder.getCurrentDelay();
			}

			return millis;
		}

		/**
		 * True only when a GIF decoder is loaded and reports more than one frame; static images
		 * and single-frame GIFs give false.
		 */
		@Override
		public boolean hasAnimation() {
			boolean result = false;

			if( gifDecoder != null ) {
				int frameCount = gifDecoder.getFrameCount();
				if( frameCount > 1 ) {
					result = true;
				}
			}

			return result;


		}

		@Override
		public boolean isAnimationActive() {
			boolean bResult = false;

			if( gifDecoder != null ) {
				// Active while the loop count is below gifDecoder.getLoopCount(), or without end
				// when that returns 0.
				if( mAgifLoopIndex < gifDecoder.getLoopCount() || gifDecoder.getLoopCount() == 0) {
					bResult = true;
				}
			}

			return bResult;
		}

		/**
		 * Calls the decoder directly, so getBitmap must have created a GIF decoder first. Setting
		 * index -1 before advance() restarts the frame sequence, and the loop counter is cleared
		 * afterwards for the same reason as in getBitmap.
		 */
		@Override
		public void resetAnimation() {
			gifDecoder.setCurrentIndex(-1);
			advance();
			mAgifLoopIndex = 0;
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "id:%04d media:%s cfiStep:%s sampleSize:%d linear:%b properties:%s spread;%s", mSpineIndex, mMedia.toString(), mCfiStep, mSampleSize, bLiner, mProperties, spread(mSpread));
		}
	}




	/**
	 * JSON keys used by serialize and deserialize; renaming any of them makes earlier saved data
	 * unreadable unless SERIALIZED_DATA_VERSION also changes.
	 */
	private static final String kNavTocPath = "navTocPath";

	private static final String kTop = "top";
	private static final String kBottom = "bottom";
	private static final String kLeft = "left";
	private static final String kRight = "right";
	private static final String kQueueId = "queueId";
	private static final String kToggleable = "toggleable";
	private static final String kAudioElementCfi = "audioElementCfi";
	private static final String kPos = "pos";
	private static final String kVideo = "video";
	private static final String kAutoStart = "autoStart";
	private static final String kControllable = "controllable";
	private static final String kHasControls = "hasControls";
	private static final String kLoopCount = "loopCount";
	private static final String kImageMedia = "imageMedia";
	private static final String kLinkType = "linkType";
	private static final String kViewportW = "viewportWidth";
	private static final String kViewportH = "viewportHeight";
	private static final String kIndex = "index";
	private static final String kCfi = "cfi";
	private static final String kMedia = "media";
	private static final String kAreaList = "areaList";
	private static final String kLiner = "linear";
	private static final String kContentDirection = "direction";
	private static final String kProperties = "properties";
	private static final String kVersion = "version";
	private static final String kMediaList = "mediaList";
	private static final String kSpineList = "spineList";
	private static final String kBasePath = "basePath";
	/**
	 * Key for the media id, and also for the audio element id in area objects.
	 */
	private static final String kId = "Id";
	private static final String kHref = "href";
	private static final String kFallback = "fallback";



	/**
	 * Directory of the OPF file with a trailing slash, or empty when the OPF sits at the package
	 * root; it prefixes manifest hrefs.
	 */
	private String mBasePath;

	@NonNull
	private IReaderApplication mApplication;
	@NonNull
	private IEpubPackage mEpubPackage;
	@NonNull
	private String mOpfPath;
	/**
	 * Nesting depth used only to indent debug log lines.
	 */
	private int mTagIndent;
	/**
	 * 0 for left-to-right, 1 for right-to-left; set from the spine's page-progression-direction or
	 * from saved data.
	 */
	private int mDirection = 0;
	/**
	 * Index given to the next parsed spine; it equals the list size while parsing, so add() at
	 * this index appends.
	 */
	private int mLastSpineIndex;
	@Nullable
	private MyXmlPullParser.ICallback quitCallback;
	private boolean bReady;
	private ISvPageList mPageList;
	private int mPageOption;
	private static final int kDefTocFontSize = 20;
	/**
	 * Link type codes written under kLinkType; createAreaElement switches on the same values.
	 */
	private static final int kInternalLink = 0;
	private static final int kExternalLink = 1;
	private static final int kAudioLink = 2;
	@Nullable
	private String mNavTocPath;
	private MediaTable mItemTable;
	@NonNull
	private IMediaUtil mediaUtil;

	private static final int NOT_YET_INITIALIZED = -1;

	/**
	 * Only stores collaborators and creates an empty media table; no parsing happens here, so
	 * setup and updatePageList must be called before the page methods.
	 */
	public SpineList(@NonNull IReaderApplication application, @NonNull IEpubPackage epubPackage, @NonNull String opfPath ) {
		setReady(false);

		this.mApplication = application;
		this.mEpubPackage = epubPackage;
		this.mOpfPath = opfPath;
		this.mLastSpineIndex = 0;

		this.mItemTable = MediaTable.newInstance();
		this.mediaUtil = MediaUtil.newInstance(epubPackage,mItemTable);
	}

	/**
	 * Runs the whole setup at once. An XmlPullParserException is swallowed, so callers get an
	 * empty list marked ready instead of an exception.
	 */
	private SpineList(@NonNull IReaderApplication application, @NonNull IEpubPackage epubPackage, @NonNull String opfPath, int pageOption) {
		this( application, epubPackage, opfPath);

		try {
			setup(null);
		} catch (XmlPullParserException e) {
			// a broken opf leaves the list empty
		}

		updatePageList(pageOption);
		setReady(true);
	}

	/**
	 * Logs every spine and page after building; mPageList is non-null here because the private
	 * constructor always calls updatePageList.
	 */
	public static ISpineList newInstance(@NonNull IReaderApplication application, @NonNull IEpubPackage epubPackage, @NonNull String opfPath, int pageOption) throws XmlPullParserException {
		SpineList spineList = new SpineList(application, epubPackage, opfPath, pageOption);

		Logger.log("== SpineList ==");
		for( ISpine spine : spineList ) {
			Logger.log("%s", spine.toString());
		}

		Logger.log("== PageList ==");
		for( ISvPage pageInfo : spineList.mPageList ) {
			Logger.log("%s", pageInfo.toString());
		}

		return spineList;
	}


	@Override
	public String getCfiByPageId(int pageId) {
		ISvPage svPage = mPageList.get(pageId);
		String cfi = null;
		if( svPage != null ) {

			ISpine spine = svPage.getCenterSpine();
			if( spine == null ) {
				switch( mDirection ) {
				case 0:	// left to right
					spine = svPage.getLeftSpine();
					if( spine == null ) {
						spine = svPage.getRightSpine();
					}
					break;

				case 1:	// right to left
					spine = svPage.getRightSpine();
					if( spine == null ) {
						spine = svPage.getLeftSpine();
					}
					break;
				}
			}
			if( spine != null ) {
				try {
					cfi = String.format(Locale.US, "epubcfi(%s)", spine.getCfiStep());
				} catch (Exception e) {

				}
			}
		}

		Logger.log("%s <- getCfiFromPageId(%d)", !TextUtils.isEmpty(cfi)?cfi:"null", pageId);

		return cfi;
	}

	@Override
	public int getMaxPageNumber() {
		return mPageList.getMaxPageNumber();
	}

	@Override
	public ISvPage getPage(int pageId) {
		return mPageList.get(pageId);
	}

	@Override
	public ISvPage getPageByPageNumber(int pageNumber) {
		ISvPage page = null;
		if(0 < pageNumber && pageNumber <= mPageList.getMaxPageNumber()) {
			for (ISvPage pg : mPageList) {
				if(pg.getLowPageNumber() == pageNumber || pg.getHighPageNumber() == pageNumber) {
					page = pg;
				}
			}
		}
		return page;
	}

	@Nullable
	@Override
	public ISpine getSpineByCFI(@Nullable String cfi) {
		ISpine spine = null;

		if( !TextUtils.isEmpty( cfi ) ) {
			String normalizedCFI = EpubCfi.normalize(cfi);
			for( ISpine sp : this ) {
				if( normalizedCFI.equalsIgnoreCase( sp.getCfiStep() ) ) {
					spine = sp;
					break;
				}
			}
		}
		return spine;
	}

	@Nullable
	@Override
	public ISvPage getSvPageByCfi(@Nullable String cfi) {
		ISvPage svPage = null;
		ISpine spine = getSpineByCFI(cfi);
		if(spine != null) {
			svPage = getSvPageBySpineIndex(spine.getSpineIndex());
		}
		Logger.log("%s <- getPageIdByCfi(%s)",
				svPage == null ? "(null)" : svPage.toString(),
				cfi);
		return svPage;
	}

	@Nullable
	@Override
	public ISvPage getSvPageBySpineIndex(int spineIndex) {
		ISvPage svPage = null;

		if(spineIndex >= 0 && spineIndex < this.size()) {
			for (ISvPage pg : mPageList) {
				ISpine spi = pg.getLeftSpine();
				if (spi != null && spi.getSpineIndex() == spineIndex) {
					svPage = pg;
					break;
				}
				spi = pg.getRightSpine();
				if (spi != null && spi.getSpineIndex() == spineIndex) {
					svPage = pg;
					break;
				}
				spi = pg.getCenterSpine();
				if (spi != null && spi.getSpineIndex() == spineIndex) {
					svPage = pg;
					break;
				}
			}
		}
		return svPage;
	}

	@Override
	public int nextPageId(int currentPageId) {
		int nextId = currentPageId + 1;
		if( 0 <= nextId && nextId < mPageList.size() ) {
			return nextId;
		} else {
			return -1;
		}
	}

	@Override
	public int prevPageId(int currentPageId) {
		int prevId = currentPageId - 1;
		if( 0 <= prevId && prevId < mPageList.size()) {
			return prevId;
		} else {

			return -1;
		}
	}

	/**
	 * Returns true only when stored JSON exists and deserializes. The TOC URL is set again here
	 * because the manifest parse that normally sets it is skipped.
	 */
	private boolean checkSerializedData() {
		boolean bResult = false;

		if( mApplication instanceof IManageSerializeSpine ) {
			Logger.log("load serialized spine");
			String jsonString = ((IManageSerializeSpine) mApplication).loadSerializedSpine(mEpubPackage.getContentPath());

			if( !TextUtils.isEmpty( jsonString ) ) {
				bResult = deserialize(jsonString);
				if( !TextUtils.isEmpty( mNavTocPath ) ) {
					mEpubPackage.setTocUrlString(mNavTocPath, kDefTocFontSize);
				}
			}
		}

		return bResult;
	}

	@Override
	public boolean setup(@Nullable final ISetupCallback callback) throws XmlPullParserException {
		boolean bResult = false;

		quitCallback = new MyXmlPullParser.ICallback() {
			@Override
			public boolean beQuit() {
				return callback != null && callback.beQuit();
			}
		};

		if( !checkSerializedData() ) {
			Logger.log("Parse contents");
			this.parseSpineList(mOpfPath);

			Logger.log("Save serialized spine info");
			saveSerializedSpineList();
		} else {
			Logger.log("Load serialized spine info");
			if( size() == 0 ) {
				Logger.log("it seems serialized spine info isn't valid, try to read an opf file.");
				parseSpineList(mOpfPath);
				saveSerializedSpineList();
			}
		}

		return bResult;
	}


	/**
	 * Rebuilds the page list from scratch with a new SvPageList: option 0 puts one spine per page,
	 * 1 pairs spines by spread, 2 and 3 use the SvPageList OMF adders, and any other value leaves
	 * the list empty.
	 */
	@Override
	public void updatePageList( int pageOption ) {
		Logger.log("updatePageList(%s)", stringPageOption(pageOption));

		mPageList = SvPageList.newInstance();

		mPageOption = pageOption;

		switch (pageOption) {
			case 0:	// kSpreadOff
				for (ISpine s : this) {
					mPageList.add(s);
				}
				break;

			case 1: {	// kSpreadOn
				// Holds a spine waiting for a partner on the other side. The two-argument add
				// takes the left slot first, which is why right-to-left books put the later spine
				// first.
				ISpine deferredSpine = null;
				ISpine spine;
				boolean bFirstSpine = true;
				// the deferred spine is the first spine of the list
				boolean bFirst = false;

				for (Iterator<ISpine> it = this.iterator(); it.hasNext(); ) {
					spine = it.next();
					switch( spine.getSpread() ) {
					case 0:	// none
					case 3:	// center
						// A single-page spine first flushes any waiting spine as its own page; an
						// auto one goes to the side the first-spine rule picks, the others keep
						// their own side.
						if( deferredSpine != null ) {
							switch(deferredSpine.getSpread()) {
							case 0:
							case 3:
								mPageList.add(deferredSpine);
								break;

							case 1:
								mPageList.add(deferredSpine, null);
								break;

							case 2:
								mPageList.add(null, deferredSpine);
								break;

							case 4:
								if( mDirection == 1 ) {
									if(bFirst) {
										mPageList.add(deferredSpine, null);
									} else {
										mPageList.add(null, deferredSpine);
									}
								} else {
									if(bFirst) {
										mPageList.add(null, deferredSpine);
									} else {
										mPageList.add(deferredSpine, null);
									}
								}
								break;
							}

							deferredSpine = null;
							bFirst = false;
						}
						mPageList.add( spine );
						break;

					case 1:	// left
						// In right-to-left order a left-spread spine closes a pair with the
						// waiting spine on its right, which may be null. In left-to-right order it
						// starts a new pair, after a pending spine is flushed alone.
						if( mDirection == 1 ) {
							mPageList.add(spine, deferredSpine);
							deferredSpine = null;
						} else {
							if (deferredSpine != null) {
								if(bFirst) {
									mPageList.add(null, deferredSpine);
								} else {
									mPageList.add(deferredSpine, null);
								}
							}
							bFirst = bFirstSpine;
							deferredSpine = spine;
						}
						break;

					case 2:	// right
						// In left-to-right order a right-spread spine closes the pair; with
						// nothing waiting it gets a page with an empty left slot.
						if( mDirection == 0 ) {
							mPageList.add(deferredSpine, spine);
							deferredSpine = null;
							bFirst = false;
						} else {
							if (deferredSpine != null) {
								if(bFirst) {
									mPageList.add(deferredSpine, null);
								} else {
									mPageList.add(null, deferredSpine);
								}
							}
							bFirst = bFirstSpine;
							deferredSpine = spine;
						}
						break;

					case 4:	// auto
						// An auto spine pairs with whatever is waiting, in reading-direction
						// order; otherwise it waits for the next one.
						if (deferredSpine != null) {
							if( mDirection == 1 ) {
								mPageList.add(spine, deferredSpine);
							} else {
								mPageList.add(deferredSpine, spine);
							}
							deferredSpine = null;
							bFirst = false;
						} else {
							bFirst = bFirstSpine;
							deferredSpine = spine;
						}
						break;

					default:
						break;
					}
					bFirstSpine = false;
				}
				// A spine still waiting after the loop keeps its own side; a lone "auto" one takes
				// the other side when it was the first spine, as in the loop.
				if (deferredSpine != null) {
					switch( deferredSpine.getSpread() ) {
					case 0:
					case 3:
						mPageList.add(deferredSpine);
						break;

					case 1:
						mPageList.add(deferredSpine,null);
						break;

					case 2:
						mPageList.add(null,deferredSpine);
						break;

					case 4:
						// Example: a book of one auto spine in left-to-right order has bFirst
						// true, so (false != true) puts it on the right slot.
						if( (mDirection == 1) != bFirst ) {
							mPageList.add(null,deferredSpine);
						} else {
							mPageList.add(deferredSpine,null);
						}
						break;
					}
				}
				break;
			}

			case 2:	// kOmfVertical
				for( ISpine spine : this ) {
					mPageList.addAsOmfVertical(spine);
				}
				break;

			case 3:	// kOmfHorizontal
				for( ISpine spine : this ) {
					mPageList.addAsOmfHorizontal(spine);
				}
				break;
		}
	}

	/**
	 * Name of a page option for logging; unknown values give "not-def".
	 */
	public static String stringPageOption( int pageOption ) {
		String ret = "not-def";

		switch( pageOption ) {
		case 0:
			ret = "kSpreadOff";
			break;

		case 1:
			ret = "kSpreadOn";
			break;

		case 2:
			ret = "kOmfVertical";
			break;

		case 3:
			ret = "kOmfHorizontal";
			break;
		}
		return ret;
	}


	/**
	 * "OEBPS/content.opf" gives base path "OEBPS/", while "content.opf" gives "". Parse errors are
	 * rethrown to setup; read errors empty the list and reset the spine counter, and the stream is
	 * closed either way.
	 */
	private void parseSpineList(String opfPath) throws XmlPullParserException {
		if (!TextUtils.isEmpty(opfPath)) {
			int offset = opfPath.lastIndexOf('/');
			if (offset >= 0) {
				mBasePath = opfPath.substring(0, offset) + "/";
			} else {
				mBasePath = "";
			}

			InputStream isOpf = null;

			try {
				IEpubPackage.IStreamInfo siOpf = mEpubPackage.getStream(opfPath);
				isOpf = siOpf.getStream();
				if (isOpf != null) {
					mTagIndent = 0;
					XmlPullParser xpp = MyXmlPullParser.newInstance(quitCallback);
					// The byte order mark is skipped before the reader is created; the reader uses
					// the platform default charset.
					xpp.setInput(new InputStreamReader(BomSkipper.skipBom(isOpf)));
					this.parseOpf(xpp, "");
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				this.clear();
				mLastSpineIndex = 0;
			} finally {
				try {
					if (isOpf != null)
						isOpf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first mTagIndent characters of the fixed string, or the whole string once the
	 * depth reaches 43.
	 */
	private String debugIndent() {
		String indent = "!!_________________________________________";
		return mTagIndent < 43 ? indent.substring(0, mTagIndent) : indent;
	}

	private void debugLog(XmlPullParser parser) throws XmlPullParserException {
		String tag = parser.getName();
		Logger.log("%s%s:%s", debugIndent(), getEventTypeName(parser.getEventType()), tag);
	}

	/**
	 * Looks up the name in XmlPullParser.TYPES, giving "null" for codes outside the array.
	 */
	private String getEventTypeName(int eventType) {
		String[] types = XmlPullParser.TYPES;
		return 0 <= eventType && eventType < types.length ? types[eventType] : "null";
	}

	/**
	 * Reads events until the end of the document; only a package element is descended into, and
	 * everything else at top level is ignored.
	 */
	private void parseOpf(XmlPullParser parser, String xpath) throws IOException, XmlPullParserException {

		String tag;
		boolean parsing;

		debugLog(parser);
		parsing = true;
		while (parsing) {
			int event = parser.next();
			debugLog(parser);

			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equalsIgnoreCase("package")) {
					mTagIndent += 1;
					parsePackage(parser, xpath);
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				parsing = false;
				break;
			}
		}

	}

	/**
	 * Each child of metadata, manifest or spine adds 2 to the child counter, matching the
	 * even-step numbering of CFI paths. With all three present, spine gets "/6"; without metadata
	 * it would get "/4". Reaching end of document before </package> is an error.
	 */
	private void parsePackage(XmlPullParser parser, String xpath) throws IOException, XmlPullParserException {

		String tag;
		String childXpath;
		int childTag = 0;
		boolean parsing;

		parsing = true;
		while (parsing) {
			int event = parser.next();
			debugLog(parser);

			switch (event) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();

				if (tag.equalsIgnoreCase("metadata")) {
					mTagIndent += 1;
					childTag += 2;
					childXpath = String.format(Locale.US, "%s/%d", xpath, childTag);
					parseMetadata(parser, childXpath);
				}
				if (tag.equalsIgnoreCase("manifest")) {
					mTagIndent += 1;
					childTag += 2;
					childXpath = String.format(Locale.US, "%s/%d", xpath, childTag);
					parseManifest(parser, childXpath);
				}
				if (tag.equalsIgnoreCase("spine")) {
					mTagIndent += 1;
					childTag += 2;
					childXpath = String.format(Locale.US, "%s/%d", xpath, childTag);
					parseSpine(parser, childXpath);
				}

				break;

			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equalsIgnoreCase("package")) {
					mTagIndent -= 1;
					parsing = false;
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("unexpected end of document.");
			}
		}

	}

	/**
	 * Skips metadata content. leaf remembers the last start tag only to keep the debug indent
	 * balanced, and the loop ends at </metadata>.
	 */
	private void parseMetadata(XmlPullParser parser, String xpath) throws IOException, XmlPullParserException {

		String tag;
		String leaf = null;
		boolean parsing;

		parsing = true;
		while (parsing) {
			int event = parser.next();
			debugLog(parser);

			switch (event) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				leaf = tag;

				mTagIndent += 1;
				break;

			case XmlPullParser.END_TAG:
				tag = parser.getName();

				if (leaf != null && tag.equalsIgnoreCase(leaf)) {
					mTagIndent -= 1;
				} else if (tag.equalsIgnoreCase("metadata")) {
					mTagIndent -= 1;
					parsing = false;
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("unexpected end of document.");
			}
		}
	}

	/**
	 * Registers every item in the media table under its id. Because the spine resolves idrefs from
	 * this table during the same single pass, a spine placed before the manifest would find no
	 * items.
	 */
	private void parseManifest(@NonNull XmlPullParser parser, String xpath) throws IOException, XmlPullParserException {

		String tag;
		String mediaType;
		String idref;
		String href;
		String properties;
		String fallback;
		boolean parsing;

		parsing = true;
		while (parsing) {
			int event = parser.next();
			debugLog(parser);

			switch (event) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equalsIgnoreCase("item")) {
					mTagIndent += 1;
					mediaType = null;
					idref = null;
					href = null;
					properties = null;
					fallback = null;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String key;
						key = parser.getAttributeName(i);
						if (!TextUtils.isEmpty(key)) {
							if (key.equalsIgnoreCase("media-type")) {
								mediaType = parser.getAttributeValue(i);
							} else if (key.equalsIgnoreCase("id")) {
								idref = parser.getAttributeValue(i);
							} else if (key.equalsIgnoreCase("href")) {
								href = parser.getAttributeValue(i);
							} else if (key.equalsIgnoreCase("properties")) {
								properties = parser.getAttributeValue(i);
							} else if (key.equalsIgnoreCase("fallback")) {
								fallback = parser.getAttributeValue(i);
							}
						}
					}

					IMedia itemData = Media.newInstance( mBasePath, mediaType, idref, href, properties, fallback );
					mItemTable.put(idref, itemData);

					if( properties != null) {
						// Any properties value containing "nav" marks the TOC. Base "OEBPS/" and
						// href "nav.xhtml" give the package's virtual path joined with
						// "OEBPS/nav.xhtml".
						if( properties.contains("nav") ) {
							mNavTocPath = new File(mEpubPackage.getVirtualPath(), new File(mBasePath,href).getPath()).getPath();
							Logger.log("setTocUrlString %s", mNavTocPath);
							mEpubPackage.setTocUrlString(mNavTocPath, kDefTocFontSize);
						}
					}
				}
				break;

			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equalsIgnoreCase("item")) {
					mTagIndent -= 1;
				}
				if (tag.equalsIgnoreCase("manifest")) {
					mTagIndent -= 1;
					parsing = false;
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("unexpected end of document.");
			}
		}
	}

	/**
	 * Reads direction from the spine's attributes, then turns each itemref into a Spine whose CFI
	 * step is the spine path plus an even child number: "/6/2", "/6/4" and so on.
	 */
	private void parseSpine(XmlPullParser parser, String xpath) throws IOException, XmlPullParserException {

		String tag;
		String attr;
		String childXpath = null;
		int childTag = 0;
		boolean parsing;
		Spine spine = null;

		// spine direction
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attr = parser.getAttributeName(i);
			if ("page-progression-direction".equalsIgnoreCase(attr)) {
				attr = parser.getAttributeValue(i);
				if ("rtl".equalsIgnoreCase(attr)) {
					mDirection = 1;
				}
			}
		}

		parsing = true;
		while (parsing) {
			int event = parser.next();
			debugLog(parser);

			switch (event) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equalsIgnoreCase("itemref")) {
					mTagIndent += 1;
					// The counter advances before the item lookup, so an itemref skipped below
					// still takes its CFI number and the later steps keep their document
					// positions.
					childTag += 2;
					childXpath = String.format(Locale.US, "%s/%d", xpath, childTag);

					boolean linear = true;
					String idref = null;
					String properties = null;
					IMedia itemData = null;

					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attr = parser.getAttributeName(i);
						if (!TextUtils.isEmpty(attr)) {
							if ("linear".equalsIgnoreCase(attr)) {
								// A present linear attribute is true only for "yes"; without the
								// attribute the spine stays linear.
								linear = parser.getAttributeValue(i).equalsIgnoreCase("yes");
							} else if("idRef".equalsIgnoreCase(attr)) {
								idref = parser.getAttributeValue(i);
								itemData = mItemTable.get(idref);
							} else if("properties".equalsIgnoreCase(attr)) {
								properties = parser.getAttributeValue(i);
							}
						}
					}
					// An idref that is missing or not in the manifest drops this itemref; no spine
					// is made and the index counter stays the same.
					if (itemData == null) {
						break;
					}
					spine = new Spine(mLastSpineIndex, linear, itemData, properties, childXpath, spine);

					this.add(spine.getSpineIndex(), spine);
					mLastSpineIndex++;
				}

				break;

			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equalsIgnoreCase("itemref")) {
					mTagIndent -= 1;
				}
				if (tag.equalsIgnoreCase("spine")) {
					mTagIndent -= 1;
					parsing = false;
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("unexpected end of document.");
			}
		}
	}

	/**
	 * Writes version, direction, TOC path, every media item and every spine as one JSON string,
	 * returning "" when JSON building fails. A null TOC path leaves its key out, since org.json
	 * removes a key put with null.
	 */
	private String serialize() {
		JSONObject jsonRoot = new JSONObject();
		try {
			jsonRoot.put(kVersion, SERIALIZED_DATA_VERSION);
			jsonRoot.put(kContentDirection, mDirection);
			jsonRoot.put(kNavTocPath, mNavTocPath);
			JSONArray array = new JSONArray();
			for(IMedia media : mItemTable.values() ) {
				array.put(getJSONObject(media));
			}
			jsonRoot.put(kMediaList, array);
			array = new JSONArray();
			for(ISpine spine : this) {
				array.put(getJSONObject(spine));
			}
			jsonRoot.put(kSpineList, array);
		} catch (JSONException e) {
			jsonRoot = null;
		}

		if( jsonRoot != null ) {
			return jsonRoot.toString();
		} else {
			return "";
		}
	}

	/**
	 * Does nothing unless the application implements IManageSerializeSpine; data is stored under
	 * the package content path, the same key checkSerializedData reads.
	 */
	private void saveSerializedSpineList() {
		if( mApplication instanceof IManageSerializeSpine) {
			Logger.log("save serialized spine");

			String spineElementList = serialize();

			((IManageSerializeSpine)mApplication).saveSerializedSpine(mEpubPackage.getContentPath(), spineElementList);
		}
	}


	private static final String kMediaType = "mediaType";

	/**
	 * Media is stored by id only and resolved again through the media list on load. Viewport sizes
	 * are cut to int, so 1200.7 is stored as 1200, and a missing viewport is stored as 0 by 0.
	 */
	private JSONObject getJSONObject(ISpine spine) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(kIndex, spine.getSpineIndex());
		jsonObject.put(kLiner, spine.isLinear());
		jsonObject.put(kMedia, spine.getMedia().getId());
		jsonObject.put(kProperties, spine.getProperties());
		jsonObject.put(kCfi, spine.getCfiStep());
		jsonObject.put(kViewportH, spine.getViewport() != null ? (int)spine.getViewport().height() : 0);
		jsonObject.put(kViewportW, spine.getViewport() != null ? (int)spine.getViewport().width() : 0);
		if( spine.getImageMedia() != null ) {
			jsonObject.put(kImageMedia, spine.getImageMedia().getId());
		}
		JSONArray array = new JSONArray();
		List<IAreaElement> areaElements = spine.getAreaElementList();
		for(IAreaElement ae : areaElements) {
			array.put( getJSONObject(ae) );
		}
		jsonObject.put(kAreaList, array);

		return jsonObject;
	}

	/**
	 * Empty properties or fallback are left out; createMedia then reads them back as "".
	 */
	private JSONObject getJSONObject(IMedia media) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(kBasePath, media.getBasePath());
		jsonObject.put(kMediaType, media.getMediaType());
		jsonObject.put(kId, media.getId());
		jsonObject.put(kHref, media.getHref());
		if( ! TextUtils.isEmpty(media.getProperties()) ) {
			jsonObject.put(kProperties, media.getProperties());
		}
		if( ! TextUtils.isEmpty(media.getFallback()) ) {
			jsonObject.put(kFallback, media.getFallback());
		}
		return  jsonObject;
	}

	/**
	 * kLinkType tells the element kind for createAreaElement. Area types other than the three
	 * handled here produce an object without a link type.
	 */
	private JSONObject getJSONObject(IAreaElement ae) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if(ae instanceof InternalLinkElement) {
			jsonObject.put(kLinkType, kInternalLink);
			jsonObject.put(kHref, ae.getHref());
			RectF area = ae.getRect();
			jsonObject.put(kLeft, area.left);
			jsonObject.put(kRight, area.right);
			jsonObject.put(kTop, area.top);
			jsonObject.put(kBottom, area.bottom);
			IMedia media = ((LinkElement) ae).getImageMedia();
			if( media != null) {
				jsonObject.put(kImageMedia, media.getId());
			}
		} else if(ae instanceof ExternalLinkElement)  {
			jsonObject.put(kLinkType, kExternalLink);
			jsonObject.put(kHref, ae.getHref());
			RectF area = ae.getRect();
			jsonObject.put(kLeft, area.left);
			jsonObject.put(kRight, area.right);
			jsonObject.put(kTop, area.top);
			jsonObject.put(kBottom, area.bottom);
			IMedia media = ((LinkElement) ae).getImageMedia();
			if( media != null) {
				jsonObject.put(kImageMedia, media.getId());
			}
		} else if(ae instanceof AudioElement)  {
			jsonObject.put(kLinkType, kAudioLink);

			RectF area = ae.getRect();
			jsonObject.put(kLeft, area.left);
			jsonObject.put(kRight, area.right);
			jsonObject.put(kTop, area.top);
			jsonObject.put(kBottom, area.bottom);

			AudioElement media = (AudioElement)ae;
			IMedia image = ((AudioElement) ae).getImageMedia();
			if( image != null) {
				jsonObject.put(kImageMedia, image.getId());
			}
			jsonObject.put(kHref, ae.getHref());

			jsonObject.put(kId, media.getId());
			jsonObject.put(kHasControls, media.hasControls());
			jsonObject.put(kAutoStart, media.isAutoStart() );
			jsonObject.put(kLoopCount, media.getLoopCount() );
			jsonObject.put(kControllable, media.isControllable() );
			jsonObject.put(kQueueId, media.getQueueId() );
			jsonObject.put(kToggleable, media.isToggleable() );
			jsonObject.put(kAudioElementCfi, media.getAudioElementCfi() );
			jsonObject.put(kPos, media.getInitialPosition() );
			jsonObject.put(kVideo, media.isVideo() );
		}

		return jsonObject;
	}


	/**
	 * Base path, media type, id and href are required and throw JSONException when absent;
	 * properties and fallback default to "".
	 */
	private IMedia createMedia( JSONObject jsonObject ) throws IOException, JSONException {
		return Media.newInstance(
				jsonObject.getString(kBasePath),
				jsonObject.getString(kMediaType),
				jsonObject.getString(kId),
				jsonObject.getString(kHref),
				jsonObject.optString(kProperties),
				jsonObject.optString(kFallback));
	}

	/**
	 * Rebuilds one area element from its link type; an unknown type returns null, which
	 * createSpine skips. An image id missing from the media table leaves the element without image
	 * media.
	 */
	private IAreaElement createAreaElement( JSONObject jsonObject ) throws JSONException {
		IAreaElement areaElement = null;
		RectF link = null;

		switch( jsonObject.getInt(kLinkType) ) {
		case kInternalLink:
			link = new RectF();
			link.left = (float)jsonObject.getDouble(kLeft);
			link.right = (float)jsonObject.getDouble(kRight);
			link.top = (float)jsonObject.getDouble(kTop);
			link.bottom = (float)jsonObject.getDouble(kBottom);
			areaElement = new InternalLinkElement(jsonObject.getString(kHref), link);

			IMedia image = null;
			if(!TextUtils.isEmpty(jsonObject.optString(kImageMedia))) {
				image = mItemTable.get(jsonObject.getString(kImageMedia));
			}
			if( image != null ) {
				((LinkElement) areaElement).setImageMedia(image);
			}
			break;

		case kExternalLink:
			link = new RectF();
			link.left = (float)jsonObject.getDouble(kLeft);
			link.right = (float)jsonObject.getDouble(kRight);
			link.top = (float)jsonObject.getDouble(kTop);
			link.bottom = (float)jsonObject.getDouble(kBottom);
			areaElement = new ExternalLinkElement(jsonObject.getString(kHref), link);

			IMedia image2 = null;
			if(!TextUtils.isEmpty(jsonObject.optString(kImageMedia))) {
				image2 = mItemTable.get(jsonObject.getString(kImageMedia));
			}
			if( image2 != null ) {
				((LinkElement) areaElement).setImageMedia(image2);
			}
			break;

		case kAudioLink:
			link = new RectF();
			link.left = (float)jsonObject.getDouble(kLeft);
			link.right = (float)jsonObject.getDouble(kRight);
			link.top = (float)jsonObject.getDouble(kTop);
			link.bottom = (float)jsonObject.getDouble(kBottom);
			IMedia image3 = null;
			if(!TextUtils.isEmpty(jsonObject.optString(kImageMedia))) {
				image3 = mItemTable.get(jsonObject.getString(kImageMedia));
			}
			areaElement = new AudioElement(link, image3,
					jsonObject.getString(kHref),				// path
					jsonObject.getString(kId),					// id
					jsonObject.getBoolean(kHasControls),		// hasControls
					jsonObject.getBoolean(kAutoStart),
					jsonObject.getInt(kLoopCount),
					jsonObject.getBoolean(kControllable),		// controllable
					jsonObject.getInt(kQueueId),
					jsonObject.getBoolean(kToggleable),			// toggleable
					jsonObject.getString(kAudioElementCfi),
					jsonObject.getInt(kPos),
					jsonObject.getBoolean(kVideo));

			break;
		}

		return areaElement;
	}

	/**
	 * Uses the constructor that does not parse content, so the area list and viewport come only
	 * from the JSON. linear defaults to false when the key is missing.
	 */
	private Spine createSpine( JSONObject jsonObject, @Nullable Spine prevSpine ) throws JSONException {
		Spine spine = new Spine( jsonObject.getInt(kIndex),
				jsonObject.optBoolean(kLiner, false),
				mItemTable.get( jsonObject.getString(kMedia) ),
				jsonObject.optString(kProperties),
				jsonObject.getString(kCfi),
				jsonObject.has(kImageMedia) ? mItemTable.get( jsonObject.getString(kImageMedia) ) : null,
				prevSpine );

		// The stored size becomes a rectangle anchored at 0,0; the viewport's original position is
		// not stored.
		spine.setViewport(new RectF(0,0,jsonObject.getInt(kViewportW),jsonObject.getInt(kViewportH)));
		List<IAreaElement> list = spine.getAreaElementList();
		JSONArray array = jsonObject.getJSONArray(kAreaList);
		for(int i = 0; i < array.length(); i++) {
			IAreaElement element = createAreaElement(array.getJSONObject(i));
			if( element != null ) {
				list.add(element);
			}
		}

		return spine;
	}



	/**
	 * Clears the list first, so a version mismatch or any error returns false with an empty list.
	 * The media list is restored before the spines because createSpine and createAreaElement look
	 * media up by id.
	 */
	private boolean deserialize(String spineElementString ) {
		boolean bResult = false;
		this.clear();
		try {
			JSONObject jsonObject = new JSONObject(spineElementString);
			int version = jsonObject.getInt(kVersion);
			if( version != SERIALIZED_DATA_VERSION ) {
				return false;
			}
			mDirection = jsonObject.getInt(kContentDirection);
			// A missing key gives null here, so the TOC URL is only set again when a path was
			// saved.
			mNavTocPath = jsonObject.optString(kNavTocPath, null);
			JSONArray array = jsonObject.getJSONArray(kMediaList);
			for( int i = 0; i < array.length(); i++ ) {
				IMedia media = createMedia(array.getJSONObject(i));
				mItemTable.put(media.getId(), media);
				Logger.log("put Media %s", media.toString());
			}
			array = jsonObject.getJSONArray(kSpineList);
			Spine spine = null;
			for(int i = 0; i < array.length(); i++) {
				// Each new spine links to the previous one, rebuilding the same chain that parsing
				// creates.
				spine = createSpine(array.getJSONObject(i), spine);
				this.add(spine);
				Logger.log("put Spine %s", spine.toString());
			}
			bResult = true;
		} catch (IOException | JSONException e) {
			this.clear();
		}
		return bResult;
	}

	@Override
	public String getBasePath() {
		return mBasePath;
	}

	@Override
	@Nullable
	public IMediaTable getItemTable() {
		return mItemTable;
	}

	@Override
	public int getPageDirection() {
		return mDirection;
	}

	@Override
	public int getPageOption() {
		return mPageOption;
	}

	@Override
	public boolean isReady() {
		return bReady;
	}

	/**
	 * Set false in the constructor and true only after the full build in the private constructor;
	 * the public constructor alone never sets it true.
	 */
	public void setReady(boolean ready) {
		this.bReady = ready;
	}
}
