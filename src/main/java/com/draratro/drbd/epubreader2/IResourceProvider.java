package com.draratro.drbd.epubreader2;

import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Serves package content as WebResourceResponse objects. Packages are registered with addContent
 * and dropped with removeContent.
 */
public interface IResourceProvider {
    boolean isStarted();
    void start();
    void stop();

    /**
     * Method to retrieve content from the package
     *
     * @param url  URL string of the content
     * @return WebResourceResponse object
     * @throws IOException on read failure
     */
    WebResourceResponse getDirectResponse(String url) throws IOException;

    // Returns Viewer URL string
    String getViewerUrlString();

    // Returns TOC viewer URL string
    String getTocViewerUrlString();

    // Returns non-linear activity URL string
    String getNonLinearViewerUrlString();

    String getLocalHostPrefix();

    /**
     * Adds new content to this object
     * @param pkg Package object to add
     */
    void addContent(@NonNull IEpubPackage pkg);

    /**
     * Removes content from this object
     * @param pkg Package object to remove
     */
    void removeContent(@NonNull IEpubPackage pkg);
}
