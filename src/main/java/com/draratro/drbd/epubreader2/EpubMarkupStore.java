/*
 * Every method of this store only writes a debug log line. The constructor's path is logged but
 * not kept, added or deleted markups are not held, saveStore writes nothing, the observer methods
 * have empty bodies, and getMarkups returns null.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.database.ContentObserver;

import androidx.annotation.Nullable;

import java.util.List;

public class EpubMarkupStore implements IEpubMarkupStore {
    public static IEpubMarkupStore newInstance(String path) {
        return new EpubMarkupStore(path);
    }
    public EpubMarkupStore(String path) {
        Logger.DEFAULT.debug("EpubMarkupStore(%s)", path);
    }

    @Override
    public void addMarkup(IEpubMarkup markup) {
        Logger.DEFAULT.debug("addMarkup(%s)", markup.toString());
    }

    @Override
    public void delMarkup(IEpubMarkup markup) {
        Logger.DEFAULT.debug("deleteMarkup({%s})", markup.toString());
    }

    @Override
    public void clearMarkupList() {
        Logger.DEFAULT.debug("clearAll()");
    }

    @Nullable
    @Override
    public List<IEpubMarkup> getMarkups() {
        Logger.DEFAULT.debug("getMarkups()");
        // Callers must handle null here, as the @Nullable return allows.
        return null;
    }

    public void registerObserver(ContentObserver observer) {

    }

    public void unregisterObserver(ContentObserver observer) {

    }

    @Override
    public void saveStore() {
        Logger.DEFAULT.debug("saveStore()");
    }
}
