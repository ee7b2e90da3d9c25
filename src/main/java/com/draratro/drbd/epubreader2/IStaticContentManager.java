package com.draratro.drbd.epubreader2;

import android.webkit.WebResourceResponse;

import java.io.IOException;

/**
 * Has the same contract as IResourceProvider.getDirectResponse: a URL goes in, a
 * WebResourceResponse comes out, and a read failure raises IOException.
 */
public interface IStaticContentManager {
    /**
     * Retrieves an instance of WebResourceResponse
     * @param url URL to retrieve
     * @return an instance of WebResourceResponse
     * @throws IOException on read failure
     */
    WebResourceResponse getWebResourceResponse(String url) throws IOException;
}
