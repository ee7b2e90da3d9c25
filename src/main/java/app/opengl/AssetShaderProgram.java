/*
 * Builds a shader program from two asset files. The constructor creates a GlShaderProgram
 * delegate, reads the vertex and fragment sources in full through the AssetManager, and passes
 * them to setupShader. setupShader and the other interface methods forward to the delegate.
 * Construction compiles and links through GLES calls, so it needs a current GL context.
 */
package app.opengl;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class AssetShaderProgram implements ShaderProgram {

    @NonNull
    private ShaderProgram impl;
    @NonNull
    private Context context;

    public AssetShaderProgram(@NonNull Context context, String vertexShaderName, String fragmentShaderName) {
        this.context = context;
        // The delegate must exist before loadShader runs, because setupShader forwards to it.
        impl = GlShaderProgram.newInstance();
        loadShader(vertexShaderName, fragmentShaderName);
    }

    private void loadShader(String vertexShaderName, String fragmentShaderName) {
        try {
            // Sources are read in 512-char chunks.
            char[] buffer = new char[512];
            Reader is;
            StringBuffer vertexShader = new StringBuffer();
            StringBuffer fragmentShader = new StringBuffer();

            int readed;

            is = new InputStreamReader(context.getAssets().open(vertexShaderName));
            try {
                // read returns -1 at end of stream. Only the count actually read is appended, so
                // leftover chars from an earlier, longer chunk never leak into the source.
                while ((readed = is.read(buffer)) >= 0) {
                    vertexShader.append(buffer, 0, readed);
                }
            } finally {
                // The finally block closes each reader even if a read throws.
                is.close();
            }

            is = new InputStreamReader(context.getAssets().open(fragmentShaderName));
            try {
                while ((readed = is.read(buffer)) >= 0) {
                    fragmentShader.append(buffer, 0, readed);
                }
            } finally {
                is.close();
            }

            // Compile or link errors raised here are RuntimeExceptions. They are not caught below,
            // so they propagate out of the constructor.
            setupShader(vertexShader.toString(), fragmentShader.toString());

        } catch (IOException e) {
            // On an IOException, such as a missing asset, only the stack trace is printed and
            // setupShader is skipped, so the constructor still returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public int getUniformLocation(final String name) {
        return impl.getUniformLocation(name);
    }

    @Override
    public int getAttribLocation(final String name) {
        return impl.getAttribLocation(name);
    }

    @Override
    public void setupShader(final String vertexShader, final String fragmentShader) {
        impl.setupShader(vertexShader, fragmentShader);
    }

    @Override
    public void useProgram() {
        impl.useProgram();
    }
}
