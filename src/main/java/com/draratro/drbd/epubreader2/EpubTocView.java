/*
 * Shows a book's table-of-contents page in an embedded XWalkView and sends the links the reader
 * taps back to a listener. When the application context is an IReaderApplication, the constructor
 * sets up a JavaScript bridge, a resource client and a UI client; open() then loads the package's
 * TOC URL. Messages the page sends through setResult go to the Griffin parser. Its TOC-loaded
 * callback sets bTocLoaded and, if marking is enabled, runs markToc in the page. onResume saves
 * the SSKWVE environment variables before overwriting them, and onPause writes them back, so the
 * two calls are meant to come in pairs.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.griffin.GriffinParser;
import com.draratro.drbd.epubreader2.griffin.GriffinTocLoaded;
import com.draratro.drbd.epubreader2.griffin.IGriffinParser;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISpineList;
import com.draratro.drbd.util.SysUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class EpubTocView extends FrameLayout implements IEpubTocView {
    /**
     * Read only inside the TOC-loaded callback, so changing it after the TOC has loaded has no
     * effect until the next load notification arrives.
     */
    boolean bEnableMarkTocItem = false;
    /**
     * Cleared by open() and set by the Griffin callback; until it is true,
     * shouldOverrideUrlLoading lets navigations load normally instead of passing them to the
     * listener.
     */
    private boolean bTocLoaded = false;
    @Nullable
    private IListener mListener;
    @Nullable
    private XWalkView mXWalkView;
    @Nullable
    private IReaderActivity mReaderActivity;
    IEpubPackage mEpubPackage;
    @Nullable
    Paint mPaint;
    private IGriffinParser mGriffinParser;
    private String mCustomTocStyle;

    public EpubTocView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // callMarkToc later casts this reference to Activity so it can use runOnUiThread.
        if (context instanceof IReaderActivity) {
            mReaderActivity = (IReaderActivity) context;
        }

        // In the layout editor no XWalkView is created, so mXWalkView stays null, which is why the
        // lifecycle and open methods check it; only the placeholder paint used by dispatchDraw is
        // prepared.
        if (isInEditMode()) {
            mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(36);
            return;
        }

        mXWalkView = new XWalkView(context, attrs);

        IReaderApplication application = null;

        if (context.getApplicationContext() instanceof IReaderApplication) {
            application = (IReaderApplication)context.getApplicationContext();

            // TODO: remove below code?
            mEpubPackage = application.getEpubPackageManager().getEpubPackage(application.getContentPath());
        }

        // With any other application class the view is still added, but it gets no parser, bridge
        // or clients.
        if (application != null) {
            mGriffinParser = setupGriffinParser();

            // The page calls setResult through this bridge name.
            mXWalkView.addJavascriptInterface(this, "xWalkEventAcceptor");
            mXWalkView.setResourceClient(new ResourceClient(mXWalkView, application.getResourceProvider()));
            mXWalkView.setUIClient(new UIClient(mXWalkView));
        }

        this.addView(mXWalkView);
    }

    /**
     * Builds a call to markToc(url, param) in the page. For a non-fixed package, url is the
     * current page's TOC URL and param is null. For a fixed package, url becomes the href of the
     * spine that holds the higher page's top CFI, falling back to the lower page's CFI, and param
     * carries every spine href. Both values pass through String.valueOf and are then quoted, so a
     * null reaches the script as the string "null" and param arrives as JSON text, e.g.
     * markToc("ch1.xhtml","null");
     */
    private void callMarkToc() {
        if (mReaderActivity != null) {
            ((Activity)mReaderActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IEpubPageInfo pageInfo = mReaderActivity.getCurrentPageInfo();
                        if (pageInfo != null) {
                            JSONObject param = null;
                            String url = pageInfo.getTocUrl();

                            if (mEpubPackage != null && mEpubPackage.isFixed()) {
                                ISpineList spines = mEpubPackage.getSpineList(1);
                                if (spines != null) {
                                    String topCfi = pageInfo.getHigherPageTopCfi();
                                    if (topCfi == null || topCfi.isEmpty()) {
                                        topCfi = pageInfo.getLowerPageTopCfi();
                                    }

                                    if (topCfi != null) {
                                        ISpine spine = spines.getSpineByCFI(topCfi);
                                        // If no spine matches the CFI, url becomes null and is
                                        // sent as "null".
                                        url = spine != null ? spine.getMedia().getHref() : null;

                                        param = null;
                                        try {
                                            param = new JSONObject();
                                            param.put("spineList", getSpineHrefList(spines));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            String jsString = "markToc(" + JSONObject.quote(String.valueOf(url)) + ","
                                    + JSONObject.quote(String.valueOf(param)) + ");";
                            mXWalkView.evaluateJavascript(jsString, null);
                        }
                    }
                });
        }
    }

    /**
     * Collects each spine's media href in the list's iteration order.
     */
    private JSONArray getSpineHrefList(ISpineList list) {
        JSONArray jsonArray = new JSONArray();

        Iterator<ISpine> iter = list.iterator();
        while (iter.hasNext()) {
            ISpine spine = iter.next();
            jsonArray.put(spine.getMedia().getHref());
        }

        return jsonArray;
    }


    /**
     * Writes the update timestamp first, in milliseconds, then the two flags as "TRUE" or "FALSE",
     * and forces the six view, position and index variables to "1".
     */
    private void notifySettingsToXWalk(boolean bFling, boolean bSnapPoint) {

        SysUtils sysUtils = new SysUtils();

        Calendar cal = Calendar.getInstance();
        String sUpdate = String.valueOf(cal.getTimeInMillis());

        sysUtils.setEnvVar("SSKWVE_VIEWER_SETTINGS_UPDATED", sUpdate);

        String sRet = bFling ? "TRUE" : "FALSE";
        sysUtils.setEnvVar("SSKWVE_ENABLE_FLING", sRet);
        sRet = bSnapPoint ? "TRUE" : "FALSE";
        sysUtils.setEnvVar("SSKWVE_ENABLE_SNAPPOINT", sRet);

        sysUtils.setEnvVar("SSKWVE_TOTAL_VIEW_WIDTH", "1");
        sysUtils.setEnvVar("SSKWVE_TOTAL_VIEW_COUNT", "1");
        sysUtils.setEnvVar("SSKWVE_VALID_START_POS", "1");
        sysUtils.setEnvVar("SSKWVE_VALID_END_POS", "1");
        sysUtils.setEnvVar("SSKWVE_VALID_START_INDEX", "1");
        sysUtils.setEnvVar("SSKWVE_VALID_END_INDEX", "1");
    }

    /**
     * These hold the values captured by saveSskWveSettings; each is null when its variable was not
     * set.
     */
    @Nullable
    private String bFling;
    @Nullable
    private String bSnapPoint;
    @Nullable
    private String nTotalViewWidth;
    @Nullable
    private String nTotalViewCount;
    @Nullable
    private String nStartPos;
    @Nullable
    private String nEndPos;
    @Nullable
    private String nStartIndex;
    @Nullable
    private String nEndIndex;

    /**
     * Fling and snap point fall back to "FALSE" when the saved value is null or empty. The other
     * six are written only when a non-empty value was saved, so a variable that was unset before
     * onResume keeps the "1" that notifySettingsToXWalk wrote.
     */
    private void restoreSskWveSettings() {
        SysUtils sysUtils = new SysUtils();

        Calendar cal = Calendar.getInstance();
        String sUpdate = String.valueOf(cal.getTimeInMillis());

        // The timestamp is refreshed here too, so the restore counts as a new settings update.
        sysUtils.setEnvVar("SSKWVE_VIEWER_SETTINGS_UPDATED", sUpdate);

        if (!TextUtils.isEmpty(bFling)) {
            sysUtils.setEnvVar("SSKWVE_ENABLE_FLING", bFling);
        } else {
            sysUtils.setEnvVar("SSKWVE_ENABLE_FLING", "FALSE");
        }

        if (!TextUtils.isEmpty(bSnapPoint)) {
            sysUtils.setEnvVar("SSKWVE_ENABLE_SNAPPOINT", bSnapPoint);
        } else {
            sysUtils.setEnvVar("SSKWVE_ENABLE_SNAPPOINT", "FALSE");
        }

        if (!TextUtils.isEmpty(nTotalViewWidth)) {
            sysUtils.setEnvVar("SSKWVE_TOTAL_VIEW_WIDTH", nTotalViewWidth);
        }
        if (!TextUtils.isEmpty(nTotalViewCount)) {
            sysUtils.setEnvVar("SSKWVE_TOTAL_VIEW_COUNT", nTotalViewCount);
        }
        if (!TextUtils.isEmpty(nStartPos)) {
            sysUtils.setEnvVar("SSKWVE_VALID_START_POS", nStartPos);
        }
        if (!TextUtils.isEmpty(nEndPos)) {
            sysUtils.setEnvVar("SSKWVE_VALID_END_POS", nEndPos);
        }
        if (!TextUtils.isEmpty(nStartIndex)) {
            sysUtils.setEnvVar("SSKWVE_VALID_START_INDEX", nStartIndex);
        }
        if (!TextUtils.isEmpty(nEndIndex)) {
            sysUtils.setEnvVar("SSKWVE_VALID_END_INDEX", nEndIndex);
        }

    }


    /**
     * This must run before notifySettingsToXWalk, because that call overwrites these variables;
     * onResume keeps that order.
     */
    private void saveSskWveSettings() {

        bFling = System.getenv("SSKWVE_ENABLE_FLING");
        bSnapPoint = System.getenv("SSKWVE_ENABLE_SNAPPOINT");

        nTotalViewWidth  = System.getenv("SSKWVE_TOTAL_VIEW_WIDTH");
        nTotalViewCount  = System.getenv("SSKWVE_TOTAL_VIEW_COUNT");
        nStartPos = System.getenv("SSKWVE_VALID_START_POS");
        nEndPos   = System.getenv("SSKWVE_VALID_END_POS");
        nStartIndex = System.getenv("SSKWVE_VALID_START_INDEX");
        nEndIndex   = System.getenv("SSKWVE_VALID_END_INDEX");
    }


    /**
     * In edit mode, draws "TocView" centred horizontally with its baseline at mid-height; for
     * example, a width of 400 and a text width of 100 give x = 150.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isInEditMode() && mPaint != null) {
            float len = mPaint.measureText("TocView");
            canvas.drawText("TocView", getWidth() / 2.0f - len / 2.0f, getHeight() / 2.0f, mPaint);
        }
    }

    /**
     * Field initializers run before the constructor body, so mTocLoadedListener already exists
     * when the constructor calls this. The parser is given a single handler, the TOC-loaded one.
     */
    private IGriffinParser setupGriffinParser() {
        IGriffinParser parser = GriffinParser.newInstance();
        parser.add(GriffinTocLoaded.newInstance(mTocLoadedListener));
        return parser;
    }

    @Override
    public void onDestroy() {
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
    }

    @Override
    public void onPause() {

        // Restore the SSKWVE variables saved in onResume().
        restoreSskWveSettings();

        if (mXWalkView != null) {
            mXWalkView.onHide();
        }
    }

    @Override
    public void onResume() {

        // Save the current SSKWVE variables before overriding them.
        saveSskWveSettings();

        // TODO: read from preference.
        notifySettingsToXWalk(true, false);

        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }

    }

    /**
     * Resetting bTocLoaded keeps link events during the new load from reaching the listener. The
     * style is appended with "&", so the package's URL is expected to already contain a query
     * string. Nothing happens when mXWalkView is null, as in edit mode.
     */
    @Override
    public void open(IEpubPackage pkg, IListener listener) {
        if (mXWalkView != null) {
            bTocLoaded = false;
            mListener = listener;
            String url = pkg.getTocViewUrlString();
            if (!TextUtils.isEmpty(mCustomTocStyle)) {
                url += "&customTocStyle=" + Uri.encode(mCustomTocStyle);
            }
            Logger.debug("load toc: %s", url);
            mXWalkView.load(url, null);
        }
    }

    /**
     * Called from the page's script through the xWalkEventAcceptor bridge; the Griffin parser
     * decides which handler reacts to the message.
     */
    @JavascriptInterface
    public void setResult(String args) {
        Logger.debug("griffin:%s", args);
        mGriffinParser.parse(this.getContext(), args);
    }

    /**
     * Each TOC-loaded notification sets the flag and, if marking is enabled, marks the current
     * item again.
     */
    private GriffinTocLoaded.Listener mTocLoadedListener = new GriffinTocLoaded.Listener() {
        @Override
        public void onReceived() {
            bTocLoaded = true;
            if (bEnableMarkTocItem) {
                callMarkToc();
            }
        }
    };

    public class ResourceClient extends XWalkResourceClient {
        private final IResourceProvider mResourceProvider;

        public ResourceClient(XWalkView xwalkView, IResourceProvider resourceProvider) {
            super(xwalkView);
            mResourceProvider = resourceProvider;
        }

        /**
         * The provider's direct response comes first, and the default handler is used only when
         * that response is null. If the provider throws an IOException, the exception is logged
         * and null is returned without asking the default handler.
         */
        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            WebResourceResponse response = null;
            try {
                if (mResourceProvider != null) {
                    response = mResourceProvider.getDirectResponse(url);
                }

                if (response == null) {
                    response = super.shouldInterceptLoadRequest(view, url);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.debug("shouldInterceptLoadRequest(%s) -> %s", url,
                    response == null ? "null" : response.toString());
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Logger.debug("shouldOverrideUrlLoading(%s)", url);
            boolean overrode = false;
            // Once the TOC is loaded, every navigation goes to the listener and is suppressed.
            // griffin-notification URLs are excluded and never reach the listener.
            if (bTocLoaded && mListener != null && !url.startsWith("griffin-notification://")) {
                mListener.jumpToURL(url);
                overrode = true;
            }

            // griffin-notification URLs are always swallowed rather than loaded.
            if (url.startsWith("griffin-notification://")) {
                Logger.debug("-> ignore griffin-notification");
                return true;
            } else {
                // Ordinary URLs that arrive before the TOC has loaded, or when there is no
                // listener, get the default handling.
                return overrode ? true : super.shouldOverrideUrlLoading(view, url);
            }
        }
    }



    public class UIClient extends XWalkUIClient {

        public UIClient(XWalkView xwalkView) {
            super(xwalkView);
        }
    }

    // MarkTocItem
    @Override
    public void enableMarkTocItem(final boolean enable) {
        // Only stores the flag; marking happens at the next TOC-loaded notification.
        bEnableMarkTocItem = enable;
    }


    @Override
    public void setCustomTocStyle(String customTocStyle) {
        // Used only by the next call to open(), which appends it URL-encoded; null or empty adds
        // nothing.
        mCustomTocStyle = customTocStyle;
    }
}
