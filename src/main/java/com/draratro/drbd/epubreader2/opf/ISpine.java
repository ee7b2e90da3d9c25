/*
 * One item in reading order: its media, optional image media or bitmap, page number, spread side,
 * viewport and the area elements laid on it. It links to the previous and next item, either of
 * which may be null. Its animation steps are driven by advance and resetAnimation.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface ISpine {
    @Retention(value= RetentionPolicy.SOURCE)
    @IntDef({kSpreadNone, kSpreadLeft, kSpreadRight, kSpreadCenter, kSpreadAuto})
    @interface Spread {
    }

    /**
     * Spread positions returned by getSpread. kSpreadCenter is 3 here, not the 1 used by ISvPage.
     */
    int kSpreadNone = 0;
    int kSpreadLeft = 1;
    int kSpreadRight = 2;
    int kSpreadCenter = 3;
    int kSpreadAuto = 4;

    void advance();
    void cleanup();

    @NonNull
    List<IAreaElement> getAreaElementList();

    @Nullable
    Bitmap getBitmap();

    String getCfiStep();

    int getDelay();

    IMedia getImageMedia();

    IMedia getMedia();

    int getPageNumber();

    String getProperties();

    int getSpineIndex();

    @Spread
    int getSpread();

    RectF getViewport();

    boolean hasAnimation();

    boolean hasImageMedia();

    boolean isAnimationActive();

    boolean isFirst();

    boolean isLast();

    boolean isLinear();

    @Nullable
    ISpine nextSpine();

    @Nullable
    ISpine prevSpine();

    void resetAnimation();

    void setImageMedia(final IMedia _imageMedia);

    void setViewport(final RectF _viewport);
}
