/*
 * Stand-in for org.xwalk.core.XWalkView of Crosswalk (the Chromium-based web view the reflowable
 * reader draws its pages in). Crosswalk's runtime is not served, so this view is an empty
 * FrameLayout: it loads nothing and runs no script. It keeps the clients and interfaces it is
 * given, and answers each script with null.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private XWalkUIClient mUIClient;
    private XWalkResourceClient mResourceClient;
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<>();
    private String mUrl;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a URL, or the given content as the page of that URL. Nothing is shown here. */
    public void load(String url, String content) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Runs a script in the page; without a runtime the callback gets null. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    /** Sets the page's zoom (1.0 = unscaled); the build the reader used had this call. */
    public void setPageScaleFactor(float scaleFactor) {
    }

    /** Moves the pinch viewport to (x, y) in CSS pixels; the build the reader used had this call. */
    public void setPinchViewportOffset(float x, float y) {
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onDestroy() {
        mJavascriptInterfaces.clear();
        mUIClient = null;
        mResourceClient = null;
    }
}
