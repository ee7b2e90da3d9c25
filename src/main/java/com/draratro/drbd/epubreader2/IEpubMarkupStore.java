/*
 * Contract for a saveable collection of markups that can be added, deleted, cleared and listed;
 * the list may be null.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.Nullable;

import java.util.List;

public interface IEpubMarkupStore {
    void addMarkup(IEpubMarkup markup);
    void clearMarkupList();
    void delMarkup(IEpubMarkup markup);
    void saveStore();
    @Nullable
    List<IEpubMarkup> getMarkups();
}
