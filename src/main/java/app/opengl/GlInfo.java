package app.opengl;

import android.opengl.GLES20;

public class GlInfo {

    /**
     * Needs a current GL context, since each query's string is split directly.
     */
    public static void logInfo() {
        String eString = GLES20.glGetString(GLES20.GL_VERSION);
        AppLogger.Logger.log("== GL_VERSION");
        // Splitting on whitespace logs one token per line, e.g. one extension per line.
        for (String w : eString.split("\\s+")) {
            AppLogger.Logger.log("== %s", w);
        }

        String eString2 = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        AppLogger.Logger.log("== GL_EXTENSIONS");
        for (String w : eString2.split("\\s+")) {
            AppLogger.Logger.log("== %s", w);
        }

        String eString3 = GLES20.glGetString(GLES20.GL_RENDERER);
        AppLogger.Logger.log("== GL_RENDERER");
        for (String w : eString3.split("\\s+")) {
            AppLogger.Logger.log("== %s", w);
        }

        AppLogger.Logger.log("===============");
    }
}
