/*
 * Stand-in for org.xwalk.core.XWalkResourceClient of Crosswalk (the runtime is not served): the
 * callbacks through which a view's loads can be answered or redirected. The stand-in view never
 * calls them.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    /** Answers a load itself; null lets the view load the URL. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    /** True when the app handles the navigation to url itself. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
