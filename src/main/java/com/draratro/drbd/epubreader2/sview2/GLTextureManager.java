/*
 * Creates GL textures, empty or from a bitmap, and registers each with the application's object
 * monitor. Registration needs a non-null context whose application context implements
 * IReaderApplication; otherwise the texture is returned unmonitored.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.content.Context;
import android.graphics.Bitmap;

import com.draratro.drbd.epubreader2.IReaderApplication;

import app.opengl.GlTexture;
import app.opengl.Texture;

/**
 * GLテクスチャ管理
 *
 */
public class GLTextureManager {
    /**
     * While true, both factory methods try to register the texture they create.
     */
    private static final boolean bMonitorTexture = true;

    /**
     * Textureを作成し、監視対象にする
     */
    public static Texture createTexture(Context context, int resid) {
        GlTexture texture = GlTexture.createEmpty(resid);

        if (bMonitorTexture) {
            IReaderApplication app = getApplication(context);
            if (app != null) {
                app.getObjectMonitor().add(texture);
            }
        }

        return texture;
    }

    /**
     * Gives null for a null context or an application that does not implement IReaderApplication.
     */
    private static IReaderApplication getApplication(Context context) {
        if (context != null){
            Context appContext = context.getApplicationContext();
            if (appContext instanceof IReaderApplication){
                return (IReaderApplication)appContext;
            }
        }
        return null;

    }

    /**
     * Textureを作成し、監視対象にする
     */
    public static Texture createTexture(Context context, int resid, Bitmap bitmap) {
        GlTexture texture = GlTexture.createWithBitmap(resid, bitmap);

        if (bMonitorTexture) {
            IReaderApplication app = getApplication(context);
            if (app != null) {
                app.getObjectMonitor().add(texture);
            }
        }

        return texture;
    }
}
