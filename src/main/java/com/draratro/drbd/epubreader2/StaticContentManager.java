/*
 * Serves reader assets to a WebView as WebResourceResponse objects, reading them from an asset
 * archive under the rjs directory. setupUserStyleSheet can be called first to build the override
 * style sheet followed by a user style sheet, in a static buffer shared by every instance.
 * getWebResourceResponse then answers requests for the override style sheet path from that buffer
 * instead of the archive.
 */
package com.draratro.drbd.epubreader2;

import android.app.Application;
import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import db.AssetArchive;
import db.AssetArchiveFactory;
import logging.Logger;

/**
 * The static content manager
 */
public class StaticContentManager implements IStaticContentManager {

    /**
     * Request path, with its leading slash, that is answered from the combined buffer once it is
     * set; prefixed with ASSETS_DIR it is also the asset read when building that buffer.
     */
    private static final String kContentOverrideStyleSheet = "/css/content_override_Android.css";
    private static final String ASSETS_DIR = "rjs";

    /**
     * Combined style sheet bytes; null until setupUserStyleSheet succeeds, and a later failed or
     * null-path call leaves the earlier value in place.
     */
    @Nullable
    private static byte[] mUserStyleSheetData = null;

    private AssetArchive mArchive;

    private StaticContentManager(IReaderApplication iApplication) {
        mArchive = AssetArchiveFactory.create((Application) iApplication);
    }

    /**
     *
     * @param iApplication Instance of reader application
     * @return instance
     */
    public static StaticContentManager getInstance(IReaderApplication iApplication) {
        // Each call builds a new manager with its own archive; no instance is cached.
        return new StaticContentManager(iApplication);
    }

    /**
     * setup user style sheet data (override style sheet followed by the user style sheet)
     * @param context  Instance of application context
     * @param pathName Asset path of user style sheet
     */
    public static void setupUserStyleSheet(Context context, @Nullable String pathName) {
        if (pathName == null) {
            return;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // The override sheet is read first, so the user sheet's rules come after it in the
            // combined bytes.
            InputStream inputStream = context.getAssets().open(ASSETS_DIR + kContentOverrideStyleSheet);
            int b;
            while ((b = inputStream.read()) != -1) {
                outputStream.write(b);
            }
            inputStream.close();

            inputStream = context.getAssets().open(pathName);
            while ((b = inputStream.read()) != -1) {
                outputStream.write(b);
            }
            inputStream.close();
            outputStream.close();

            // Only reached when both reads finish; an IOException on either leaves the previous
            // buffer unchanged.
            mUserStyleSheetData = outputStream.toByteArray();
        } catch (IOException e) {
            // ignore
        }
    }

    @Override
    public WebResourceResponse getWebResourceResponse(String pathName) throws IOException {
        Logger.debug("getWebResourceResponse(%s)", pathName);

        if (pathName.startsWith("i18n/_locales")) {
            // 13 is the length of "i18n/_locales", so "i18n/_locales/en/msg.json" becomes
            // "/i18n/locales/en/msg.json".
            pathName = "/i18n/locales" + pathName.substring(13);
        }

        InputStream inputStream;
        // The buffer is used only for the exact override path; with no user sheet set, that path
        // is read from the archive like any other.
        if (mUserStyleSheetData != null && kContentOverrideStyleSheet.equals(pathName)) {
            inputStream = new ByteArrayInputStream(mUserStyleSheetData);
        } else {
            // Other paths are looked up under rjs, e.g. "/css/a.css" becomes "rjs/css/a.css", so
            // request paths are expected to begin with a slash.
            inputStream = mArchive.get(ASSETS_DIR + pathName);
        }

        String mimeType = MimeTypeTable.getMimeType(pathName);

        Logger.debug("asset:%s,%s", pathName, mimeType);

        // The charset is always given as utf-8, whatever the asset's MIME type.
        return new WebResourceResponse(mimeType, "utf-8", inputStream);
    }
}
