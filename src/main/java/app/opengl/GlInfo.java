/*
 * Logs the GL version, extension and renderer strings one whitespace-separated token per line,
 * between marker lines. It needs a current GL context for glGetString.
 */
package app.opengl;

import logging.Logger;

import android.opengl.GLES20;

public class GlInfo {

    public static void logInfo() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        Logger.log("== GL_VERSION");
        for (String w : version.split("\\s+")) {
            Logger.log("== %s", w);
        }

        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        Logger.log("== GL_EXTENSIONS");
        for (String w : extensions.split("\\s+")) {
            Logger.log("== %s", w);
        }

        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        Logger.log("== GL_RENDERER");
        for (String w : renderer.split("\\s+")) {
            Logger.log("== %s", w);
        }

        Logger.log("===============");
    }
}
