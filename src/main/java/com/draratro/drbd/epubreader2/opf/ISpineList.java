/*
 * List of spine items that also groups them into pages and finds a spine or page by CFI, page id,
 * page number or index. setup can throw XmlPullParserException and takes an optional callback
 * queried through beQuit. updatePageList regroups pages for one of the PageOption values.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface ISpineList extends List<ISpine> {
    @Retention(value= RetentionPolicy.SOURCE)
    @IntDef({kSpreadOff, kSpreadOn})
    @interface PageOption {
    }

    int kSpreadOff = 0;
    int kSpreadOn = 1;

    /**
     * Same values, 2 and 3, as ISvPage.kOmfVertical and kOmfHorizontal.
     */
    int kOmfVertical = 2;
    int kOmfHorizontal = 3;


    interface ISetupCallback {
        boolean beQuit();
    }

    String getBasePath();
    String getCfiByPageId(final int pageId);
    @Nullable
    IMediaTable getItemTable();
    int getMaxPageNumber();
    int getPageDirection();
    ISvPage getPage(final int index);
    ISvPage getPageByPageNumber(final int viewOrigin);
    int getPageOption();
    @Nullable
    ISpine getSpineByCFI(final @Nullable String cfi);
    @Nullable
    ISvPage getSvPageByCfi(@Nullable String cfi);
    ISvPage getSvPageBySpineIndex(final int index);
    boolean isReady();
    int nextPageId(final int index);
    int prevPageId(final int index);
    boolean setup(@Nullable ISetupCallback setupCallback) throws XmlPullParserException;
    void updatePageList(final int _pageOption);
}
