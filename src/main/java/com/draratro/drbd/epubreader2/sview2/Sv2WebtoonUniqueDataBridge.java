/*
 * Keeps the layout state of a vertical strip of images: each image's size, ratio and CFI step,
 * plus the current absolute scroll position, screen size, zoom scale and over-scroll length.
 * setImageCount must run before setImageMetrics, which does nothing while no array exists. Screen
 * height and ratios must be set before the geometry methods return non-zero sizes. Positions are
 * running sums of stored image heights. absPosToCfiString and buildCftString turn them into EPUB
 * CFI strings with a spatial offset, and the distance methods express them in viewport units.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.graphics.RectF;

import app.media.EpubCfi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 앱에서만 필요한 독특한 정보들이 저장되어 있으며 이를 저장하기 위함이다.
 *
 */
public class Sv2WebtoonUniqueDataBridge {
    static Sv2WebtoonUniqueDataBridge mInstance = null; // 싱글톤 저장용 인스턴스

    /**
     * Per-image record; the height stored here is the unit that every position sum in the outer
     * class adds up.
     */
    public class ImageMetrics {
        String mCfiStep;
        float mHeight;
        float mRatio;
        float mWidth;

        public ImageMetrics(float width, float height, float ratio, String cfiStep) {
            mWidth = width;
            mHeight = height;
            mRatio = ratio;
            mCfiStep = cfiStep;
        }

        public String getCfiStep() {
            return mCfiStep;
        }

        public float getHeight() {
            return mHeight;
        }

        public float getRatio() {
            return mRatio;
        }

        public float getWidth() {
            return mWidth;
        }

        public void setCfiStep(String cfiStep) {
            mCfiStep = cfiStep;
        }

        public void setHeight(float height) {
            mHeight = height;
        }

        public void setRatio(float ratio) {
            mRatio = ratio;
        }

        public void setWidth(float width) {
            mWidth = width;
        }
    }

    int mImageCount = 0; // 이미지의 개수
    ImageMetrics[] mMetricsList = null;
    /**
     * Scroll offset from the top of the first image, in the same units as the stored image
     * heights.
     */
    float mAbsolutePosition = 0;
    float mRealScreenHeight = 0;
    float mRealScreenWidth = 0;
    float mScaleFactor = 1.0f;
    /**
     * The two fields below hold the arguments of the last accepted setAbsolutePositionWithIndex
     * call.
     */
    int mLastIndex = 0;
    float mLastPos = 0;
    String mCfiStringForJump = null;
    boolean mIsWebtoonEnabled = false;
    /**
     * Height of one screen in the units returned by the distance methods, so a screenful of
     * content maps to this value.
     */
    float mViewportHeight = 2.0f;
    float mOverScrollLength = 0.f;
    boolean mIsOverScrollStatus = false;

    private String floatToSpacialOffsetString(float pos) {
        // US symbols keep the decimal separator a period whatever the device locale, as a CFI
        // needs; 0.256 becomes "25.60".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMaximumFractionDigits(2);
        return df.format(pos * 100);
    }

    /**
     * Scales the stored size by the image ratio, then divides by the real screen size to get a
     * fraction of the screen.
     */
    private RectF getImageRect(int imageIndex) {

        float width = getImageWidth(imageIndex);
        float height = getImageHeight(imageIndex);
        float ratio = getImageRatio(imageIndex);
        width *= ratio;
        height *= ratio;

        width = width / mRealScreenWidth * 2.0f / 2.0f;
        height = height / mRealScreenHeight * 2.0f / 2.0f;

        return new RectF(-width, width, height, -height);
    }

    public Sv2WebtoonUniqueDataBridge() {

    }

    /**
     * 싱글톤 객체를 받음.
     *
     * @return singleton object
     */
    static public Sv2WebtoonUniqueDataBridge getInstance() {
        // Created lazily on the first call; the constructor is public too, so this shared instance
        // is not the only one possible.
        if (mInstance == null) {
            mInstance = new Sv2WebtoonUniqueDataBridge();
        }
        return mInstance;
    }

    private int getOuterFrameHeight(int imageIndex) {
        int result;
        // An unzoomed view has no frame, so the formula below is skipped.
        if (mScaleFactor == 1.0f) { // for fast path
            result = 0;
        } else {
            int totalLength = (int) getScaledScreenHeight(imageIndex);
            // Reduces to height * (1 - 1/scale) / 2: a scaled height of 1000 at scale 2 gives 1000
            // * 0.5 / 2 = 250.
            result = (int) (totalLength * ((mViewportHeight - (mViewportHeight/mScaleFactor)) / 2.0f / mViewportHeight));
        }
        return result;
    }

    public String absPosToCfiString(float abspos) {
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return null;
        float total = 0.f;
        int imageIndex = 0;
        // Adds whole image heights while the position is still past them; with heights 1000 and
        // 1500 and abspos 1300, the loop stops at index 1 with total 1000.
        for ( ; imageIndex < mImageCount; imageIndex++) {
            ImageMetrics metrics = mMetricsList[imageIndex];
            float addvalue = metrics != null ? metrics.getHeight() : 0;
            // A zero-height or unset image is always stepped over, so the image picked here has a
            // positive height and the division below cannot be by zero.
            if (!(total + addvalue <= abspos)) {
                break;
            } else {
                total = total + addvalue;
            }
        }
        // A position at or past the end of all images leaves the index at the count and yields
        // null.
        if (imageIndex < mImageCount) {
            ImageMetrics metrics = mMetricsList[imageIndex];
            if (metrics == null) return null;
            String cfiStep = metrics.getCfiStep();

            // The fraction inside the image, 300 / 1500 = 0.2 in the example, becomes the y
            // percentage "20.00".
            float cfiPos = (abspos - total) / metrics.getHeight();
            String cfiOffsetPosTopLeft = "@0.00:" + floatToSpacialOffsetString(cfiPos);
            String cfiString = EpubCfi.toCfi(cfiStep);
            // The last character of the toCfi result is dropped and re-added after the "@x:y"
            // spatial offset, with x fixed at 0.
            cfiString = cfiString.substring(0, cfiString.length() - 1);
            cfiString += cfiOffsetPosTopLeft + ")";
            return cfiString;
        }
        return null;
    }

    /**
     * Unlike absPosToCfiString, absy is used directly as a 0..1 fraction within the given image
     * rather than as an absolute position.
     */
    public String buildCftString(int imageIndex, float absy) {
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return null;
        if (imageIndex >= mImageCount) return null;
        ImageMetrics metrics = mMetricsList[imageIndex];
        if (metrics == null) return null;
        String cfiStep = metrics.getCfiStep();
        String cfiOffsetPosTopLeft = "@0.00:" + floatToSpacialOffsetString(absy);
        String cfiString = EpubCfi.toCfi(cfiStep);
        cfiString = cfiString.substring(0, cfiString.length() - 1);
        cfiString += cfiOffsetPosTopLeft + ")";
        return cfiString;
    }

    public float getAbsolutePosition(boolean limit) {
        float temp = mAbsolutePosition;
        float totalLength = getTotalImageLength();
        float lastImageHeight = getScaledScreenHeight(mImageCount - 1);
        // With limit set, the position is clamped so the last screen ends at the content end:
        // total 5000 and a scaled last-screen height of 800 give at most 4200.
        if (limit == true) {
            if (mAbsolutePosition > totalLength - lastImageHeight) {
                temp = totalLength - lastImageHeight;
            }
        }
        return temp;
    }

    public float getAscendableDistance(int curImageIndex) {
        // Content below the screen bottom, in viewport units: total 5000, position 1000, screen
        // 1000 and viewport 2 give 3000 / 1000 * 2 = 6.
        float totalSpace = getTotalImageLength() - (mAbsolutePosition + getScreenHeight(curImageIndex));
        return totalSpace / getScreenHeight(curImageIndex) * mViewportHeight;
    }

    public String getCurrentCfiString() {
        return absPosToCfiString(mAbsolutePosition);
    }

    public float getDescentableDistance(int curImageIndex) {
        float totalSpace = mAbsolutePosition;
        // Content above the screen top, made negative: position 1000, screen 1000 and viewport 2
        // give -2.
        return (totalSpace / getScreenHeight(curImageIndex)) * (-mViewportHeight);
    }

    /**
     * Sums whole image heights from curImageIndex to the end, or before curImageIndex, in viewport
     * units, ignoring the scroll position. Each slot in the range is read directly, so it must
     * have been set.
     */
    public float getDistanceToTheEdge(int curImageIndex, boolean ascending) {
        float result = 0.f;
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return result;
        float screenHeight = getScreenHeight(curImageIndex);
        if (ascending == true) {
            for (int i = curImageIndex; i < mImageCount; i++) {
                result += ((float) mMetricsList[i].getHeight() / screenHeight) * mViewportHeight;
            }
        } else {
            for (int i = 0; i < curImageIndex; i++) {
                result += ((float) mMetricsList[i].getHeight() / screenHeight) * mViewportHeight;
            }
        }
        return result;
    }

    public float getHeightFromTop(int imageIndex, float normalizedY) {
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return 0.f;
        if (imageIndex >= mImageCount) return 0.f;

        float result = 0;
        // Heights 1000 and 1500 with index 1 and normalizedY 0.5 give 1000 + 750 = 1750.
        for (int i = 0; i < imageIndex; i++) {
            ImageMetrics metrics = mMetricsList[i];
            float addvalue = metrics != null ? metrics.getHeight() : 0;
            result += addvalue;
        }
        ImageMetrics metrics = mMetricsList[imageIndex];
        result += metrics != null ? metrics.getHeight() * normalizedY : 0;
        return result;
    }

    public float getImageHeight(int imageIndex) {
        float result = 0.f;
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return result;
        if (imageIndex >= mImageCount) return result;
        ImageMetrics metrics = mMetricsList[imageIndex];
        result = metrics != null ? metrics.getHeight() : 0;
        return result;
    }

    public float getImageRatio(int imageIndex) {
        float result = 0.f;
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return result;
        if (imageIndex >= mImageCount) return result;
        ImageMetrics metrics = mMetricsList[imageIndex];
        result = metrics != null ? metrics.getRatio() : 0;
        return result;
    }

    public float getImageWidth(int imageIndex) {
        float result = 0.f;
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return result;
        if (imageIndex >= mImageCount) return result;
        ImageMetrics metrics = mMetricsList[imageIndex];
        result = metrics != null ? metrics.getWidth() : 0;
        return result;
    }

    public float getScaledScreenHeight(int imageIndex) {
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return 0.f;
        // Checks the array length, which setImageCount keeps equal to the image count.
        if (imageIndex >= mMetricsList.length) return 0.f;
        ImageMetrics metrics = mMetricsList[imageIndex];
        if (metrics == null) return 0.f;
        // Screen height in content units for this image; zooming in by the scale factor makes less
        // content fit.
        return mRealScreenHeight * metrics.getRatio() / mScaleFactor;
    }

    public float getScreenHeight(int imageIndex) {
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return 0.f;
        if (imageIndex >= mMetricsList.length) return 0.f;
        ImageMetrics metrics = mMetricsList[imageIndex];
        if (metrics == null) return 0.f;
        return mRealScreenHeight * metrics.getRatio();
    }

    public float getTotalImageLength() {
        float result = 0.f;
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return result;
        for (int i = 0; i < mMetricsList.length; i++) {
            ImageMetrics metrics = mMetricsList[i];
            result += metrics != null ? metrics.getHeight() : 0;
        }
        return result;
    }

    public boolean isContentEnd() {
        float marginalSpace = 1;
        // The extra unit lets a position within 1 of the end, including any over-scroll room,
        // count as the end.
        return (mAbsolutePosition + getScaledScreenHeight(mImageCount-1) + marginalSpace >= getTotalImageLength() + mOverScrollLength);
    }

    public int posToPageIndex(int y) {
        if ((mMetricsList == null) || (mMetricsList.length == 0)) return 0;
        int imageHeightSum = 0;
        int i = 0;
        // Stops one short of the last image, so any y past the sum of the earlier heights maps to
        // the last index, and a negative y maps to 0. The int sum truncates after each addition.
        for ( ; i < mMetricsList.length-1; i++) {
            ImageMetrics metrics = mMetricsList[ i ];
            if (metrics != null) imageHeightSum += metrics.getHeight();
            // Heights 1000, 1500, 2000 and y 1200: the sum reaches 2500 at i = 1, which is
            // returned.
            if (imageHeightSum > y) break;
        }
        return i;
    }

    public boolean setAbsolutePositionWithIndex(int aPageIndex, float aFractionPos) {

        int absPos;
        if ((mMetricsList != null) && (mMetricsList.length != 0) && (aPageIndex < mImageCount)) {
            // A negative fraction means an offset above the image's top, and the first image has
            // nothing above it.
            if ((aPageIndex <= 0) && (aFractionPos < 0)) return false;
            int sum = 0;
            if (aFractionPos >= 0) {
                for (int i = 0; i < aPageIndex; i++) {
                    sum += mMetricsList[i].getHeight();
                }
                // Heights 1000 and 1500: index 1 with fraction 0.2 gives 1000 + 300 = 1300. Each
                // slot up to the index must have been set.
                absPos = sum + (int) (mMetricsList[aPageIndex].getHeight() * aFractionPos);
            } else {
                for (int i = 0; i < aPageIndex - 1; i++) {
                    sum += (int) mMetricsList[i].getHeight();
                }
                // Measured back from the end of the previous image: index 1 with fraction -0.1
                // gives 0 + 1000 - 150 = 850.
                absPos = sum + (int) (mMetricsList[aPageIndex - 1].getHeight() + (int) (mMetricsList[aPageIndex].getHeight() * aFractionPos));
            }
        } else {
            return false;
        }
        int negative_limit = 0;
        int positive_limit = (int) (getTotalImageLength() + mOverScrollLength);
        if (absPos < negative_limit) return false;
        int imageHeight = (int) getScaledScreenHeight(aPageIndex);
        // The screen bottom may pass the content end only by the over-scroll length; otherwise
        // nothing is changed and false is returned.
        if (absPos + imageHeight > positive_limit) return false;

        // check if the bottom is reaching to over the real total image length
        // and then set over scroll on/off flag accordingly
        if (absPos + imageHeight > (int) getTotalImageLength()) {
            mIsOverScrollStatus = true;
        } else {
            mIsOverScrollStatus = false;
        }

        mAbsolutePosition = absPos;
        mLastIndex = aPageIndex;
        mLastPos = aFractionPos;
        return true;
    }

    public void setImageCount(int newCount) {
        mImageCount = newCount;
        // Replaces any existing array, so all earlier metrics are lost and every slot must be set
        // again.
        mMetricsList = new ImageMetrics[newCount];
    }

    public void setImageMetrics(int index, float width, float height, float ratio, String cfiStep) {
        if ((mMetricsList != null) && (mMetricsList.length != 0)) {
            // Calls before setImageCount, or with an index past the count, are ignored.
            if (index >= mImageCount) return;
            mMetricsList[index] = new ImageMetrics(width, height, ratio, cfiStep);
        }
    }

    public boolean shouldDisplay(int imageIndex) {
        float screenTop = mAbsolutePosition;
        float screenBottom = mAbsolutePosition + getScaledScreenHeight(imageIndex);
        float imageTop = getHeightFromTop(imageIndex, 0.f);
        float imageBottom = imageTop + getImageHeight(imageIndex);
        // True when the image and the window from the position down one scaled screen overlap: its
        // bottom lies inside, its top lies inside, or it covers the whole window.
        if (((imageBottom <= screenBottom) && (imageBottom > screenTop)) ||
            ((imageTop >= screenTop) && (imageTop < screenBottom)) ||
            ((imageTop <= screenTop) && (imageBottom >= screenBottom)))
            return true;
        return false;
    }

    public String getCfiStringForJump() {
        return mCfiStringForJump;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public float getOverScrollLength() {
        return mOverScrollLength;
    }

    public boolean isContentTop() {
        float margin = 1;
        // A position within 1 unit of zero counts as the top.
        return (mAbsolutePosition <= margin);
    }

    public boolean isOverScroll() {
        return mIsOverScrollStatus;
    }

    public boolean isWebtoonEnabled() {
        return mIsWebtoonEnabled;
    }

    public void resetAll() {
        // Clears only the images and the position; screen size, scale, viewport, over-scroll
        // length and state, jump CFI and the enable flag are kept.
        mMetricsList = null;
        mImageCount = 0;
        mAbsolutePosition = 0.f;
        mLastIndex = 0;
        mLastPos = 0.f;
    }

    /**
     * 이동할 위치의 Cfi String을 설정한다.
     *
     * @param cfiString
     */
    public void setCfiStringForJump(String cfiString) {
        mCfiStringForJump = cfiString;
    }

    public void setOverScrollLength(float length) {
        mOverScrollLength = length;
    }

    public void setRealScreenHeight(float height) {
        mRealScreenHeight = height;
    }

    public void setRealScreenWidth(float width) {
        mRealScreenWidth = width;
    }

    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    public void setViewportHeight(float viewportHeight) {
        mViewportHeight = viewportHeight;
    }

    public void setWebtoonEnable(boolean enabled) {
        mIsWebtoonEnabled = enabled;
    }

}
