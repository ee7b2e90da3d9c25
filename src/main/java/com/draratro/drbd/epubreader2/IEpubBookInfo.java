/*
 * Book-level metadata. Layout, orientation, page direction and spread are int constants grouped by
 * source-level IntDef annotations, and the interface also provides text fields and an error code.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IEpubBookInfo {
    @IntDef({kReflow, kFixed})
    @Retention(RetentionPolicy.SOURCE)
    @interface Layout {}
    /**
     * kUnsettled is not listed in the Layout annotation, so lint does not accept -1 where a Layout
     * value is expected.
     */
    int kUnsettled = -1;
    int kReflow = 0;
    int kFixed = 1;

    @IntDef({kPortrait, kLandscape, kAuto})
    @Retention(RetentionPolicy.SOURCE)
    @interface Orientation {}
    int kAuto = 0;
    int kLandscape = 1;
    int kPortrait = 2;

    @IntDef({kRTL, kLTR})
    @Retention(RetentionPolicy.SOURCE)
    @interface Direction {}
    /**
     * EpubViewEx compares the package direction with these two values to choose a dog-ear; any
     * other value draws none.
     */
    int kLTR = 0;
    int kRTL = 1;

    @IntDef({kSpreadAuto, kSpreadLandscape, kSpreadPortrait, kSpreadBoth, kSpreadNone})
    @Retention(RetentionPolicy.SOURCE)
    @interface Spread {}
    /**
     * Spread values are 0 through 4, in a separate range from the orientation constants even where
     * the names match.
     */
    int kSpreadAuto = 0;
    int kSpreadLandscape = 1;
    int kSpreadPortrait = 2;
    int kSpreadBoth = 3;
    int kSpreadNone = 4;

    int getLayout();
    int getOrientation();
    int getPageDirection();
    int getSpread();

    String getCreator();
    String getContributor();
    String getTitle();
    String getDescription();
    String getPublisher();
    String getPublishDate();
    String getModifiedDate();

    public int getErrorCode();
}
