/*
 * Shows one content file in an XWalkView inside a frame layout. When the application context is an
 * IReaderApplication, the page can call setResult through the "xWalkEventAcceptor" bridge. Its
 * JSON goes to a parser that reports either that the page has loaded or that an internal link was
 * tapped, and both paths lead to the callback given to open. Page resources come from the
 * application's resource provider first. onResume saves two environment settings and sets its own,
 * and onPause puts the saved values back.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.griffin.GriffinInternalLinkTappedNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinNonlinearLoaded;
import com.draratro.drbd.epubreader2.griffin.GriffinParser;
import com.draratro.drbd.epubreader2.griffin.IGriffinParser;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;
import com.draratro.drbd.util.SysUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class EpubNonLinearView extends FrameLayout implements IEpubNonLinearView {
    public EpubNonLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no web view is made, only a paint for the placeholder text drawn in
        // dispatchDraw. mEpubViewNL then stays null and the lifecycle methods skip it.
        if (this.isInEditMode()) {
            mPaint = new Paint();

            mPaint.setColor(0xFF000000);
            mPaint.setTextSize(36);

            return;
        }

        mEpubViewNL = new EpubViewNL(context, attrs);

        IReaderApplication app = null;
        if (context.getApplicationContext() instanceof IReaderApplication) {
            app = (IReaderApplication)context.getApplicationContext();
        }

        // Without the reader application, no parser, bridge or clients are set up, so the page has
        // no route to setResult and mGriffinParser stays null.
        if (app != null) {
            mGriffinParser = setupGriffinParser();

            // The page reaches this object's @JavascriptInterface methods under this name.
            mEpubViewNL.addJavascriptInterface(this, "xWalkEventAcceptor");
            mEpubViewNL.setResourceClient(new ResourceClient(mEpubViewNL, app.getResourceProvider()));
            mEpubViewNL.setUIClient(new UIClient(mEpubViewNL));
        }

        addView(mEpubViewNL);
    }

    private void notifySettingsToXWalk(boolean blEnableFling, boolean blEnableSnap) {
        SysUtils sysutil = new SysUtils();
        sysutil.setEnvVar(
                "SSKWVE_VIEWER_SETTINGS_UPDATED",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        sysutil.setEnvVar("SSKWVE_ENABLE_FLING", blEnableFling ? "TRUE" : "FALSE");
        sysutil.setEnvVar("SSKWVE_ENABLE_SNAPPOINT", blEnableSnap ? "TRUE" : "FALSE");
    }

    private void restoreSskWveSettings() {
        SysUtils sysutil = new SysUtils();
        sysutil.setEnvVar(
                "SSKWVE_VIEWER_SETTINGS_UPDATED",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        // Writes back the strings that saveSskWveSettings read, or "FALSE" where none was read.
        sysutil.setEnvVar("SSKWVE_ENABLE_FLING", bFling);
        sysutil.setEnvVar("SSKWVE_ENABLE_SNAPPOINT", bSnapPoint);
    }

    private void saveSskWveSettings() {
        // An empty or unset variable is recorded as "FALSE".
        String sEnv = System.getenv("SSKWVE_ENABLE_FLING");
        if (!TextUtils.isEmpty(sEnv)) {
            bFling = sEnv;
        } else {
            bFling = "FALSE";
        }

        sEnv = System.getenv("SSKWVE_ENABLE_SNAPPOINT");
        if (!TextUtils.isEmpty(sEnv)) {
            bSnapPoint = sEnv;
        } else {
            bSnapPoint = "FALSE";
        }
    }

    private IGriffinParser setupGriffinParser() {
        IGriffinParser parser = GriffinParser.newInstance();
        parser.add(GriffinNonlinearLoaded.newInstance(mNonLinearLoadedListener));
        parser.add(GriffinInternalLinkTappedNotification.newInstance(mInternalLinkTappedNotificationListener));

        return parser;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (this.isInEditMode()) {
            if (mPaint != null) {
                final String text = "Non-Linear View";
                float textWidth = mPaint.measureText(text);
                // The text is centred horizontally, with its baseline on the vertical centre; for
                // a 1000 px wide view and 300 px of text, x is 350.
                canvas.drawText(text, (getWidth() / 2f) - (textWidth / 2f), getHeight() / 2f, mPaint);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mEpubViewNL != null) {
            mEpubViewNL.onDestroy();
        }
    }

    @Override
    public void onPause() {
        restoreSskWveSettings();

        if (mEpubViewNL != null) {
            mEpubViewNL.onHide();
        }

    }

    @Override
    public void onResume() {
        // Reads the existing values before notifySettingsToXWalk writes fling on and snap off, so
        // onPause can restore them.
        saveSskWveSettings();

        notifySettingsToXWalk(true, false);

        if (mEpubViewNL != null) {
            mEpubViewNL.onShow();
        }
    }

    @Override
    public void open(String contentFile, IEpubNonLinearView.ILambda callback) {
        if (mEpubViewNL != null) {
            // A fresh load starts unloaded, so URL loads are left to the web view until the page
            // reports loading again.
            bLoaded = false;
            mCallback = callback;

            mEpubViewNL.load(contentFile, null);
        }
    }

    @JavascriptInterface
    public void setResult(String json) {
        Logger.DEFAULT.debug("griffin:%s", json);
        // Parses the page's JSON with the parser that setupGriffinParser filled with the loaded
        // and link-tapped handlers.
        mGriffinParser.parse(getContext(), json);
    }

    public static class EpubViewNL extends XWalkView {
        public EpubViewNL(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public class UIClient extends XWalkUIClient {
        public UIClient(XWalkView view) {
            super(view);
        }
    }

    public class ResourceClient extends XWalkResourceClient {

        private final IResourceProvider mResourceProvider;

        public ResourceClient(XWalkView view, IResourceProvider provider) {
            super(view);

            mResourceProvider = provider;
        }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            WebResourceResponse response = null;

            try {
                WebResourceResponse tmp = null;
                if (mResourceProvider != null) {
                    // The provider is asked first, and a null answer falls back to the default
                    // handling; an IOException is printed and null is returned.
                    tmp = mResourceProvider.getDirectResponse(url);
                }
                if (tmp == null) {
                    response = super.shouldInterceptLoadRequest(view, url);
                } else {
                    response = tmp;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.DEFAULT.debug("shouldInterceptLoadRequest(%s) -> %s", url, response == null ? "null" : response.toString());
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Logger.DEFAULT.debug("shouldOverrideUrlLoading(%s)", url);

            boolean loaded = false;
            // Once loaded, every navigation but griffin-notification URLs is handed to the callback
            // with type 1, and the web view does not follow it itself.
            if (bLoaded && !url.startsWith("griffin-notification://")) {
                mCallback.jumpToURL(url, 1);
                loaded = true;
            }

            boolean ret;
            // griffin-notification URLs are consumed both before and after loading, so the web
            // view never navigates to them.
            if (url.startsWith("griffin-notification://")) {
                Logger.DEFAULT.debug("-> ignore griffin-notification");
                ret = true;
            } else if (loaded) {
                ret = true;

            } else {
                // Before the page has loaded, other URLs get the default handling.
                ret = super.shouldOverrideUrlLoading(view, url);
            }

            return ret;
        }
    }

    private IEpubNonLinearView.ILambda mCallback;
    // Set once the page reports it has loaded; from then on URL loads go to the callback.
    private volatile boolean bLoaded = false;

    private GriffinNonlinearLoaded.Listener mNonLinearLoadedListener = new GriffinNonlinearLoaded.Listener() {

        @Override
        public void onReceived(List<IEpubTapArea> tapAreas) {
            // Only the fact of loading is kept; the tap areas are dropped.
            bLoaded = true;
        }
    };

    GriffinInternalLinkTappedNotification.Listener mInternalLinkTappedNotificationListener = new GriffinInternalLinkTappedNotification.Listener() {
        @Override
        public void onReceived(final String url, final int type) {
            if (mCallback != null) {
                // post runs the jump on the view's UI thread, whatever thread the parsing happened
                // on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.jumpToURL(url, type);
                    }
                });
            }
        }
    };

    @Nullable
    private EpubViewNL mEpubViewNL;

    private IGriffinParser mGriffinParser;

    @Nullable private Paint mPaint;

    /**
     * Environment strings saved in onResume and written back in onPause.
     */
    private String bFling = "FALSE";
    private String bSnapPoint = "FALSE";
}
