/*
 * Contract for a view that opens a URL, reports jumps back through ILambda, and has lifecycle
 * hooks.
 */
package com.draratro.drbd.epubreader2;

public interface IEpubNonLinearView {

    interface ILambda {
        void jumpToURL(String url, int flag);
    }

    void onDestroy();
    void onPause();
    void onResume();
    void open(String url, ILambda callback);
}
