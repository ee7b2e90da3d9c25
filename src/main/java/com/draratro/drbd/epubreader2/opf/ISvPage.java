/*
 * One shown page holding up to a left, right or center spine item, with its page id, option, page
 * number range, lower CFI and first or last flags.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISvPage {
    @Retention(value= RetentionPolicy.SOURCE)
    @IntDef({kNone, kSpreadCenter, kOmfVertical, kOmfHorizontal})
    @interface SvPageOption {
    }

    /**
     * kSpreadCenter is 1 here but 3 in ISpine, so the two sets of constants are not
     * interchangeable.
     */
    int kNone = 0;
    int kSpreadCenter = 1;
    int kOmfVertical = 2;
    int kOmfHorizontal = 3;

    void cleanup();

    @Nullable
    ISpine getCenterSpine();

    int getHighPageNumber();

    @Nullable
    ISpine getLeftSpine();

    int getLowPageNumber();

    @Nullable
    String getLowerCfi();

    int getPageId();

    int getPageOption();

    @Nullable
    ISpine getRightSpine();

    boolean isFirstPage();

    boolean isLastPage();
}
