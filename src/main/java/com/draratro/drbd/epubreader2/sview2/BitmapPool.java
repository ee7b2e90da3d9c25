/*
 * Keeps one BitmapInfo per spine item of an EPUB package and decodes the page images on demand
 * within a memory budget. load records each image's full size and picks a sample size that keeps
 * the decode under either the texture-size or the byte-count limit, then calls update for the
 * starting page. update keeps pages around the current index decoded, using a share of the pool
 * for earlier pages and the rest for the current and later ones, and recycles pages beyond that
 * budget. Both getBitmap methods lock what they return so update leaves it alone until
 * releaseBitmap unlocks it. Index lookups and update return null or false until load has
 * succeeded.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.opf.IMedia;
import com.draratro.drbd.epubreader2.opf.ISpine;

import java.util.ArrayList;

public class BitmapPool
{
  /**
   * Shared instance created lazily by getInstance; the public constructor still allows separate
   * pools.
   */
  static BitmapPool mInstance = null;
  boolean mEnablePool = false;
  
  public final int  DEFAULT_POOL_SIZE                       = 120 * 1024 * 1024;
  public final float DEFAULT_PERCENTAGE                     = 0.8f;
  public final int MAX_TEXTURE_SIZE                         = 16384;
  public final int MAX_BYTES_COUNT                          = 64 * 1024 * 1024;
  final int        LIMIT_BY_TEXTURE_SIZE                    = 0;
  final int        LIMIT_BY_BYTES_COUNT                     = 1;
  /**
   * Chooses how load picks each sample size: by the longest side against mMaxTextureSize, or by
   * estimated ARGB_8888 bytes against mMaxBytesCount.
   */
  int              mLimitation                              = LIMIT_BY_TEXTURE_SIZE;
  /**
   * Set only at the end of a successful load and reset by clear; getInfo, getBitmap(int), update
   * and the size-control methods do nothing until it is true.
   */
  boolean          mLoaded                                  = false;
  boolean          debugLog                                 = false;
  
  ISv2SpineList    mSpineList                               = null;
  /**
   * Entries follow spine order; getInfo and update address them by list position, while
   * getBitmap(int) and releaseBitmap match on mSpineIndex.
   */
  ArrayList<BitmapInfo> mBitmapList                         = new ArrayList<BitmapInfo>();
  /**
   * Index last passed to update; a repeat call with the same index returns at once, and clear
   * resets it to -1 so the update made by load always runs.
   */
  int              mLastIndex                               = -1;
  long             mMaxPoolSize                             = DEFAULT_POOL_SIZE;
  /**
   * Fraction of mMaxPoolSize that update gives to the base page and those after it; the remainder
   * covers earlier pages.
   */
  float            mPercentage                              = DEFAULT_PERCENTAGE;
  int              mMaxTextureSize                          = MAX_TEXTURE_SIZE;
  int              mMaxBytesCount                           = MAX_BYTES_COUNT;
  boolean          mForceOddWidthToEven                     = true;
  IEpubPackage     mEpubPackage                             = null;
  
  public BitmapPool()
  {
    
  }

  /**
   * Per-page record holding where the image is, its full size, the sample size it is decoded with
   * and the estimated bytes of that decode; mBitmap is null whenever the page is not held in
   * memory.
   */
  public class BitmapInfo
  {
    int     mSpineIndex  = -1;
    String  mPath        = null;
    Bitmap  mBitmap      = null;
    int     mWidth       = 0;
    int     mHeight      = 0;
    /**
     * Estimated as width*height*4/(sample*sample) from the full size rather than measured, and
     * quartered when fitFiveImagesWithinMaximumSize doubles mSampleSize.
     */
    int     mByteCount   = 0;
    int     mSampleSize  = 1;
    String  mCfiStep     = null;
    int     mMediaType   = 1;
    /**
     * Set by both getBitmap methods and cleared by releaseBitmap; update never recycles a bitmap
     * while this is set.
     */
    boolean mLock        = false;
    
    public Bitmap getBitmap()
    {
      return mBitmap;
    }
    public int getByteCount()
    {
      return mByteCount;
    }
    public String getCfiStep()
    {
      return mCfiStep;
    }
    public int getHeight()
    {
      return mHeight;
    }
    public int getMediaType()
    {
      return mMediaType;
    }
    public String getPath()
    {
      return mPath;
    }
    public int getSampleSize()
    {
      return mSampleSize;
    }
    public int getSpineIndex()
    {
      return mSpineIndex;
    }
    public int getWidth()
    {
      return mWidth;
    }
    public boolean isLocked()
    {
      return mLock;
    }
  }
  
  public static BitmapPool getInstance()
  {
    if (mInstance == null)
    {
      mInstance = new BitmapPool();
    }
    return mInstance;
  }
   
  public void checkAvailableMem()
  {
    if (debugLog)
    {
      Runtime info = Runtime.getRuntime();
    }
  }

  /**
   * Recycles every held bitmap and drops all entries; mEpubPackage and mSpineList stay set, but
   * lookups fail until load runs again.
   */
  public void clear()
  {
    for (BitmapInfo info:mBitmapList)
    {
      if (info.mBitmap != null)
      {
        info.mBitmap.recycle();
        info.mBitmap = null;
      }
    }

    mBitmapList.clear();
    mLastIndex  = -1;
    mLoaded     = false;
  }

  /**
   * Reads through mEpubPackage, so it only works after load has stored a package; media types
   * other than JPEG and PNG give null.
   */
  public Bitmap createBitmap(String filePath, int sampleSize, int mediaType)
  {
    if (debugLog)
    {
    }
    Bitmap bitmap = null;
    if (mediaType == IMedia.kTypeJPEG || mediaType == IMedia.kTypePNG)
    {
      try
      {
        IEpubPackage.IStreamInfo info = mEpubPackage.getStream(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        // get from input stream
        Bitmap decoded = BitmapFactory.decodeStream(info.getStream(), null, options);
        // The decode is copied onto a white ARGB_8888 bitmap of the same size so transparent areas
        // come out white.
        bitmap = Bitmap.createBitmap(
            decoded.getWidth()
            , decoded.getHeight()
            , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(decoded, 0, 0, new Paint());
        checkAvailableMem();
        
        if (mForceOddWidthToEven)
        {
          int oldWidth = bitmap.getWidth();
          if (oldWidth % 2 != 0)
          {
            int newWidth = oldWidth + 1;
            // Height is scaled to keep the aspect ratio, e.g. 1001x1500 becomes 1002 wide and
            // round(1002*1500/1001) = 1501 high.
            int newHeight = Math.round(newWidth * ((float)bitmap.getHeight() / (float)bitmap.getWidth()));
            Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(newBitmap);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, newWidth, newHeight);
            newCanvas.drawBitmap(bitmap, src, dst, new Paint());
            bitmap.recycle();
            bitmap = newBitmap;
          }
        }
      }
      catch (Exception e)
      {
        // Pass through
      }
    }
    // Exceptions are swallowed; a failure before the white copy exists, such as a null decode,
    // returns null.
    return bitmap;
  }
  
  public void dumpStockedBitmap()
  {
    for (BitmapInfo info:mBitmapList)
    {
      if (info.mBitmap == null)
      {
        continue;
      }
      if (debugLog)
      {
      }
    }
  }

  /**
   * For each start position it sums mByteCount over up to five consecutive entries, whether held
   * or not; the first window over mMaxPoolSize has its largest entry (the first one on ties)
   * halved in each dimension, and the method returns true after that one change. With 30 MiB pages
   * and a 120 MiB pool, a 150 MiB window drops to 127.5 MiB on one call and to 105 MiB on the
   * next.
   */
  public boolean fitFiveImagesWithinMaximumSize()
  {
    if (mLoaded == false)
    {
      return false;
    }
    boolean ret = false;
    int count = mSpineList.size();
    int central = 0;
    for (central = 0; central < count; ++central)
    {
      int index = 0;
      int maxIndex = -1;
      int imax = 0;
      int sum = 0;
      // Windows near the end are shorter, because positions past the spine count or the list size
      // are skipped.
      for (index = central; index < (central + 5); ++index)
      {
        if (index >= count)
        {
          continue;
        }
        if (index >= mBitmapList.size())
        {
          continue;
        }
        BitmapInfo info = mBitmapList.get(index);
        if (info != null)
        {
          sum += info.mByteCount;
          if (imax < info.mByteCount)
          {
            imax = info.mByteCount;
            maxIndex = index;
          }
        }
      }
      if (debugLog)
      {
      }
      if (sum > mMaxPoolSize)
      {
        if (debugLog)
        {
        }
        if (maxIndex != -1)
        {
          BitmapInfo info = mBitmapList.get(maxIndex);
          info.mSampleSize *= 2;
          info.mByteCount /= 4;
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * Get Bitmap
   * @param spineIndex - Zero based spine order
   * @return Bitmap or null
   */
  public Bitmap getBitmap(int spineIndex)
  {
    if (mLoaded == false)
    {
      return null;
    }
    Bitmap ret = null;
    if (spineIndex < 0)
    {
      return ret;
    }
    if (mBitmapList.size() <= spineIndex)
    {
      return ret;
    }
    // The check above bounds the argument by list size, but the entry is found by its stored
    // mSpineIndex.
    for (BitmapInfo info: mBitmapList)
    {
      if (info == null)
      {
        continue;
      }
      if (info.mSpineIndex != spineIndex)
      {
        continue;
      }
      // A bitmap recycled by update or releaseBitmap is decoded again here.
      if (info.mBitmap == null || info.mBitmap.isRecycled())
      {
        info.mBitmap = createBitmap(info.mPath, info.mSampleSize, info.mMediaType);
      }
      ret = info.mBitmap;
      info.mLock = true;
      break;
    }
    return ret;
  }

  /**
   * Get BitmapInfo
   * @param baseIndex - Zero based spine order
   * @return BitmapInfo or null
   */
  public BitmapInfo getInfo(int baseIndex)
  {
    if (mLoaded == false)
    {
      return null;
    }
    BitmapInfo ret = null;
    if (baseIndex < 0)
    {
      return ret;
    }
    if (mBitmapList.size() <= baseIndex)
    {
      return ret;
    }
    // List position, not the stored spine index, selects the entry.
    ret = mBitmapList.get(baseIndex);
    return ret;
  }

  /**
   * Find the last index that holds a bitmap
   * @return index or -1
   */
  public int getBottomIndex()
  {
    int ret = -1;
    boolean find = false;
    for (int i = mBitmapList.size() - 1; i >= 0; --i)
    {
      BitmapInfo info = mBitmapList.get(i);
      if (info == null)
      {
        continue;
      }
      // Only a null bitmap counts as empty; a recycled one still counts as held here.
      if (info.mBitmap != null)
      {
        ret = i;
        find = true;
        break;
      }
    }
    if (find == false)
    {
      ret = -1;
    }
    return ret;
  }

  /**
   * Get current bitmap pool count
   * @return long - count of current bitmap
   */
  public long getCurrentPoolCount()
  {
    long ret = 0;
    for (BitmapInfo info : mBitmapList)
    {
      if (info.mBitmap != null)
      {
        ++ret;
      }
    }
    return ret;
  }

  /**
   * Get current bitmap pool size
   * @return long - size of current bitmap
   */
  public long getCurrentPoolSize()
  {
    long ret = 0;
    for (BitmapInfo info : mBitmapList)
    {
      if (info.mBitmap != null)
      {
        // Adds the estimated mByteCount of held entries, which can differ from the real bitmap
        // size after odd-width padding.
        ret += (long)info.mByteCount;
      }
    }
    return ret;
  }

  /**
   * Find the first index that holds a bitmap
   * @return index or -1
   */
  public int getTopIndex()
  {
    int ret = -1;
    boolean find = false;
    int index = 0;
    for (BitmapInfo info : mBitmapList)
    {
      if (info != null && info.mBitmap != null)
      {
        ret = index;
        find = true;
        break;
      }
      ++index;
    }
    if (find == false)
    {
      ret = -1;
    }
    return ret;
  }

  public boolean isValid(Bitmap bitmap)
  {
    boolean ret = false;
    for (BitmapInfo info : mBitmapList)
    {
      // True only for a bitmap still owned by an entry and not recycled; a null argument never
      // matches.
      if (info.mBitmap == bitmap && info.mBitmap != null)
      {
        if (info.mBitmap.isRecycled() == false)
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * Load
   * @param pkg
   * @param spineList
   * @param baseIndex - Zero based spine order
   * @return boolean
   */
  public boolean load(
      IEpubPackage pkg
      , ISv2SpineList spineList
      , int baseIndex)
  {
    boolean ret = false;
    do
    {
      // Invalid arguments return false before clear runs, so the current pool stays as it was.
      if (pkg == null)
      {
        break;
      }
      if (spineList == null)
      {
        break;
      }
      if (baseIndex < 0)
      {
        break;
      }
      if (spineList.size() <= baseIndex)
      {
        break;
      }
      if (debugLog)
      {
      }
      mEpubPackage = pkg;
      mSpineList = spineList;
      // Clearing first recycles the previous book's bitmaps and rebuilds the list from position 0.
      clear();
      
      // Fill size info if the image
      for (ISpine spine: mSpineList)
      {
        BitmapInfo info = new BitmapInfo();
        try
        {
          info.mPath        = spine.getImageMedia().getPackagePath();
          info.mSpineIndex  = spine.getSpineIndex();          
          info.mCfiStep     = spine.getCfiStep();
          info.mMediaType   = spine.getImageMedia().getMediaTypeId();
          RectF viewport    = spine.getViewport();
          int height  = 0;
          int width   = 0;
          // Without a viewport the stream is decoded with inJustDecodeBounds, which reports the
          // size without allocating pixels.
          if (viewport == null)
          {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            IEpubPackage.IStreamInfo stream = mEpubPackage.getStream(info.mPath);
            BitmapFactory.decodeStream(stream.getStream(), null, options);
            height  = options.outHeight;
            width   = options.outWidth;
          }
          else
          {
            height  = (int)viewport.height();
            width   = (int)viewport.width();
          }
          if (debugLog)
          {
            checkAvailableMem();
          }
          
          int comp = (height < width) ? width : height;
          int sampleSize = 1;
          if (mLimitation == LIMIT_BY_TEXTURE_SIZE)
          {
            // e.g. a 20000-pixel side with the 16384 limit gives 20000 > 16384, so the sample size
            // doubles once to 2 (10000 pixels).
            while ((comp / sampleSize) > mMaxTextureSize)
            {
              sampleSize *= 2;
            }
          }
          else
          {
            // In byte-count mode the loop checks the reduced size, e.g. 8000 by 6000 is checked
            // as 4000 by 3000 and ends with a sample size of 2.
            int byteCount = width * height * 4;
            sampleSize = 1;
            while (byteCount > mMaxBytesCount)
            {
              byteCount = (width / sampleSize) * (height / sampleSize) * 4;
              sampleSize *= 2;
            }
            if (sampleSize > 1)
            {
              sampleSize /= 2;
            }
          }
          // Both modes store full-size dimensions here.
          info.mWidth       = width;
          info.mHeight      = height;
          info.mSampleSize  = sampleSize;
          // e.g. 4000x3000 at sample size 2 gives 48,000,000 / 4 = 12,000,000 bytes.
          info.mByteCount   = width * height * 4 / (sampleSize * sampleSize);
          if (debugLog)
          {
          }
          // An entry that throws while being filled is still added, so list positions keep
          // spine order.
          mBitmapList.add(info);
        }
        catch (Exception e)
        {
          // Pass through
          mBitmapList.add(info);
        }
      }
      // Confirm total size
      if (mLimitation == LIMIT_BY_BYTES_COUNT)
      {
        totalSizeControl();
      }
      mLoaded = true;
      update(baseIndex);
      ret = true;
    }
    while (false);
    return ret;
  }

  /**
   * Release Bitmap
   * @param spineIndex - Zero based spine order
   * @param recycle - true:recycle it, false:if we continue to display
   */
  public void releaseBitmap(int spineIndex, boolean recycle)
  {
    // Unlocks every entry with this spine index; with recycle false the bitmap stays held for
    // display, but a later update may now recycle it.
    for (BitmapInfo info : mBitmapList)
    {
      if (info == null)
      {
        continue;
      }
      if (info.mSpineIndex != spineIndex)
      {
        continue;
      }
      if (recycle == true && info.mBitmap != null)
      {
        info.mBitmap.recycle();
        info.mBitmap = null;
      }
      info.mLock = false;
    }
  }
  
  /**
   * size
   * @return mBitmapList.size();
   */
  public int size()
  {
    return mBitmapList.size();
  }
  
  public void totalSizeControl()
  {
    if (mLoaded == false)
    {
      return;
    }
    int count = 0;
    // Repeats the one-entry reduction until every five-page window fits or 11 reductions have been
    // made.
    while (fitFiveImagesWithinMaximumSize())
    {
      if (debugLog)
      {
      }
      if (++count > 10)
      {
        break;
      }
    }
    for (int i = 0; i < mSpineList.size(); ++i)
    {
      BitmapInfo info = getInfo(i);
      if (info == null)
      {
        continue;
      }
      if (debugLog)
      {
      }
    }
  }
  
  /**
   * Update Bitmap(s)
   * @param baseIndex - Zero based spine order
   */
  public boolean update(int baseIndex)
  {
    if (mLoaded == false)
    {
      return false;
    }
    boolean ret = false;
    if (mSpineList == null)
    {
      return ret;
    }
    if (baseIndex < 0)
    {
      return ret;
    }
    if (mSpineList.size() <= baseIndex)
    {
      return ret;
    }
    if (mLastIndex == baseIndex)
    {
      if (debugLog)
      {
      }
      ret = true;
      return ret;
    }
    mLastIndex = baseIndex;
    
    ret = true;
    // With the defaults of 120 MiB and 0.8, about 24 MiB goes to pages before baseIndex and 96 MiB
    // to baseIndex onward.
    long reserveSize = (long) (mMaxPoolSize * (1.0f - mPercentage));
    long preSize = (long) (mMaxPoolSize * mPercentage);
    int base = baseIndex;
    
    int count = 0;
    // Walks backward from the page before baseIndex. Once the reserve goes negative, the two
    // nearest earlier pages still load with their cost charged to preSize; every page further back
    // is recycled unless locked, since the reserve only falls from then on.
    for (int i = base - 1; i >= 0; --i)
    {
      // Positions past the list count as visited but have no entry to load.
      if (i >= mBitmapList.size())
      {
        ++count;
        continue;
      }
      BitmapInfo info = mBitmapList.get(i);
      reserveSize -= (long)info.mByteCount;
      if (reserveSize < 0)
      {
        if (count >= 2)
        {
          if (info.mBitmap != null && info.mLock == false)
          {
            info.mBitmap.recycle();
            info.mBitmap = null;
          }
          ++count;
          continue;
        }
        preSize -= (long)info.mByteCount;
      }
      if (info.mBitmap == null)
      {
        try
        {
          info.mBitmap = createBitmap(info.mPath, info.mSampleSize, info.mMediaType);
        }
        catch (Exception e)
        {
          // Pass through
        }
      }
      ++count;
    }
    count = 0;
    // Walks forward from baseIndex; baseIndex and the next two pages always load, and once preSize
    // is negative later pages are recycled unless locked. With 20 MiB pages and defaults, base-1
    // leaves 4 MiB, base-2 overflows and takes preSize to 76 MiB, base-3 is dropped; ahead, base
    // to base+2 leave 16 MiB, base+3 reaches -4 MiB and is dropped, so five pages (100 MiB) stay
    // held.
    for (int i = base; i < mSpineList.size(); ++i)
    {
      if (i >= mBitmapList.size())
      {
        ++count;
        continue;
      }
      BitmapInfo info = mBitmapList.get(i);
      preSize -= (long)info.mByteCount;
      if (preSize < 0)
      {
        if (count >= 3)
        {
          if (info.mBitmap != null && info.mLock == false)
          {
            info.mBitmap.recycle();
            info.mBitmap = null;
          }
          ++count;
          continue;
        }
      }
      if (info.mBitmap == null)
      {
        try
        {
          info.mBitmap = createBitmap(info.mPath, info.mSampleSize, info.mMediaType);
        }
        catch (Exception e)
        {
          // Pass through
        }
      }
      ++count;
    }
    if (debugLog)
    {
      dumpStockedBitmap();
    }
    return ret;
  }
  /**
   * Get Bitmap
   * @param path
   * @return Bitmap or null
   */
  public Bitmap getBitmap(String path)
  {
    Bitmap ret = null;
    // Matches the first entry with this package path; only a null bitmap is decoded again, and the
    // result is locked as in getBitmap(int).
    for (BitmapInfo info:mBitmapList)
    {
      if (info == null)
      {
        continue;
      }
      if (info.mPath != null && info.mPath.equals(path))
      {
        if (info.mBitmap == null)
        {
          info.mBitmap = createBitmap(info.mPath, info.mSampleSize, info.mMediaType);
        }
        ret = info.mBitmap;
        info.mLock = true;
        break;
      }
    }
    return ret;
  }
  
  /**
   * EnablePool
   * @param enable
   */
  public void enablePool(boolean enable){ mEnablePool = enable;}
  /**
   * getMaxBytesCount
   * @return mMaxBytesCount
   */
  public int getMaxBytesCount(){ return mMaxBytesCount;}
  /**
   * getMaxPoolSize
   * @return mMaxPoolSize
   */
  public long getMaxPoolSize(){ return mMaxPoolSize;}
  /**
   * getMaxTextureSize
   * @return mMaxTextureSize
   */
  public int getMaxTextureSize(){ return mMaxTextureSize;}
  /**
   * The mode affects only the sample sizes computed by the next load.
   */
  public void limitByBytesCount(){  mLimitation = LIMIT_BY_BYTES_COUNT;}
  public void limitByTextureSize(){ mLimitation = LIMIT_BY_TEXTURE_SIZE;}
  public void setForceOddWidthToEven(boolean value){ mForceOddWidthToEven = value;}
  public void setMaxBytesCount(int value)
  {
    // Takes the smaller of value and 64 MiB, so larger requests are capped; the limit is used at
    // the next load.
    mMaxBytesCount = MAX_BYTES_COUNT > value ? value : MAX_BYTES_COUNT;
  }
  public void setMaxPoolSize(long value)
  {
    // Not capped; update uses it on its next call with a different index.
    mMaxPoolSize = value;
  }
  public void setMaxTextureSize(int value)
  {
    // Takes the smaller of value and 16384; the limit is used at the next load.
    mMaxTextureSize = MAX_TEXTURE_SIZE > value ? value : MAX_TEXTURE_SIZE;
  }
}
