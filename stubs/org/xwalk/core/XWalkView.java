/*
 * Stand-in for org.xwalk.core.XWalkView of Crosswalk (the Chromium-based web view the reflowable
 * reader draws its pages in). Crosswalk's runtime is not served, so this view is an empty
 * FrameLayout: it loads nothing and runs no script, so no script's result comes back to a
 * callback. It keeps the clients and interfaces it is given. It holds Crosswalk's inner chain
 * that the reader follows by reflection (XvInternal): getBridge, the bridge's mContent, the
 * content's mContentViewRenderView (whose superclass holds a real TextureView, mTextureView) and
 * mContentViewCore.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.chromium.content.browser.ContentViewCore;

public class XWalkView extends FrameLayout {
    private XWalkUIClient mUIClient;
    private XWalkResourceClient mResourceClient;
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<>();
    private String mUrl;
    private final XWalkViewBridge mBridge;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBridge = new XWalkViewBridge(new XWalkContent(context));
    }

    private XWalkViewBridge getBridge() {
        return mBridge;
    }

    private static class XWalkViewInternal {
        private final XWalkContent mContent;

        XWalkViewInternal(XWalkContent content) {
            mContent = content;
        }
    }

    private static class XWalkViewBridge extends XWalkViewInternal {
        XWalkViewBridge(XWalkContent content) {
            super(content);
        }
    }

    private static class XWalkContent {
        private final XWalkContentViewRenderView mContentViewRenderView;
        private final ContentViewCore mContentViewCore = new ContentViewCore();

        XWalkContent(Context context) {
            mContentViewRenderView = new XWalkContentViewRenderView(context);
        }
    }

    private static class ContentViewRenderView {
        private final TextureView mTextureView;

        ContentViewRenderView(Context context) {
            mTextureView = new TextureView(context);
        }
    }

    private static class XWalkContentViewRenderView extends ContentViewRenderView {
        XWalkContentViewRenderView(Context context) {
            super(context);
        }
    }

    /** Loads a URL, or the given content as the page of that URL. Nothing is shown here. */
    public void load(String url, String content) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Runs a script in the page; without a runtime no script runs and the callback gets no result. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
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
