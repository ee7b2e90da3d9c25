/*
 * Page list that builds pages from single spines, left and right pairs or Omf layouts, and finds
 * the page holding a spine id.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.Nullable;

import java.util.List;

interface ISvPageList extends List<ISvPage> {
    void add(final ISpine _spine);
    void add(final ISpine _left, final ISpine _right);
    void addAsOmfHorizontal(final ISpine _spine);
    void addAsOmfVertical(final ISpine _sp);
    int getMaxPageNumber();
    @Nullable
    ISvPage getPageBySpineId(final int _spineId);
}
