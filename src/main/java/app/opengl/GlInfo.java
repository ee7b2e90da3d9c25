package app.opengl;

import logging.Logger;

import android.opengl.GLES20;

public class GlInfo {

    /**
     * Needs a current GL context, since each query's string is split directly.
     */
    public static void logInfo() {
        String eString = GLES20.glGetString(GLES20.GL_VERSION);
        Logger.log("== GL_VERSION");
        // Splitting on whitespace logs one token per line, e.g. one extension per line.
        for (String w : eString.split("\\s+")) {
            Logger.log("== %s", w);
        }

        String eString2 = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        Logger.log("== GL_EXTENSIONS");
        for (String w : eString2.split("\\s+")) {
            Logger.log("== %s", w);
        }

        String eString3 = GLES20.glGetString(GLES20.GL_RENDERER);
        Logger.log("== GL_RENDERER");
        for (String w : eString3.split("\\s+")) {
            Logger.log("== %s", w);
        }

        Logger.log("===============");
    }
}
