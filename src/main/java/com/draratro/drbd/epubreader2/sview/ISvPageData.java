/*
 * Page data for the view: a bitmap, the page's tappable areas and its ISvPage, plus lock, unlock
 * and update hooks. getSvTapAreas and getSvPage are declared non-null, and isValid is redeclared
 * from IPageData.
 */
package com.draratro.drbd.epubreader2.sview;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.opf.ISvPage;
import com.draratro.drbd.epubreader2.sview.area.ISvArea;

import java.util.List;

public interface ISvPageData extends IPageData, IEpubPageInfo {
    Bitmap getBitmap();
    @Override
    boolean isValid();
    @NonNull List<ISvArea> getSvTapAreas();
    @NonNull
    ISvPage getSvPage();
    void lock();
    void unlock();
    void update();
}
