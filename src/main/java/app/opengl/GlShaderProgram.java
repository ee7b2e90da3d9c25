/*
 * Compiles a vertex and a fragment shader, links them into one program, and exposes uniform and
 * attribute lookup plus activation. setupShader must run before the other calls, either from the
 * two-string constructor or after newInstance. The deprecated helpers build a pixel-rectangle quad
 * and its texture coordinates as direct float buffers.
 */
package app.opengl;

import android.opengl.GLException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class GlShaderProgram implements ShaderProgram {

    /**
     * Program name, 0 until setupShader links one.
     */
    private int _program;

    /**
     * Used by newInstance so the sources can be supplied later through setupShader, as
     * AssetShaderProgram does after reading assets.
     */
    private GlShaderProgram() {
    }

    public GlShaderProgram(final String vertexShader, final String fragmentShader) {
        setupShader(vertexShader, fragmentShader);
    }

    private static int loadShader(int type, String shaderCode) {
        int shader = glCreateShader(type);

        glShaderSource(shader, shaderCode);
        glCompileShader(shader);
        int[] compiled = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
        // With a non-empty info log, the log text is thrown. With an empty log, the shader is
        // deleted and a generic message is thrown.
        if (compiled[0] == 0) {
            String info = "";
            int[] infoLen = new int[1];
            glGetShaderiv(shader, GL_INFO_LOG_LENGTH, infoLen, 0);
            if (infoLen[0] > 0) {
                info = glGetShaderInfoLog(shader);
            } else {
                glDeleteShader(shader);
                throw new RuntimeException("Couldn't compile shader");
            }
            throw new RuntimeException(info);
        }
        return shader;
    }

    @Deprecated
    private static FloatBuffer makeFloatBuffer(float[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        fb.position(0);
        return fb;
    }

    @Deprecated
    public static FloatBuffer makeTexCoord() {
        // Pairs by index with makeVertexBuffer: (0,0) with bottom-left, (0,1) with top-left, (1,0)
        // with bottom-right and (1,1) with top-right.
        return makeFloatBuffer(new float[]{
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        });
    }

    @Deprecated
    public static FloatBuffer makeVertexBuffer(float dstX, float dstY, float width, float height, float fbWidth, float fbHeight) {
        // Maps pixels to normalized device coordinates and flips y so pixel row 0 is at the top.
        // For a 100x100 target with dst (25,25) and size 50x50: left -0.5, top 0.5, right 0.5,
        // bottom -0.5.
        float fbLeft = dstX / fbWidth * 2 - 1;
        float fbTop = -(dstY / fbHeight * 2 - 1);
        float fbRight = (dstX + width) / fbWidth * 2 - 1;
        float fbBottom = -((dstY + height) / fbHeight * 2 - 1);
        float[] vertexData = {
                fbLeft, fbBottom, 0.0f,
                fbLeft, fbTop, 0.0f,
                fbRight, fbBottom, 0.0f,
                fbRight, fbTop, 0.0f,
        };
        return makeFloatBuffer(vertexData);
    }

    public static ShaderProgram newInstance() {
        return new GlShaderProgram();
    }

    @Override
    public int getUniformLocation(final String name) {
        // GL returns -1 when the name is not an active uniform; attribute lookup does the same.
        return glGetUniformLocation(_program, name);
    }

    @Override
    public int getAttribLocation(final String name) {
        return glGetAttribLocation(_program, name);
    }

    @Override
    public void setupShader(final String vertexShader, final String fragmentShader) {

        int vertShader = loadShader(GL_VERTEX_SHADER, vertexShader);
        int fragShader = loadShader(GL_FRAGMENT_SHADER, fragmentShader);
        if (vertShader == -1 || fragShader == -1) {
            throw new GLException(1, "Shader compile error");
        }

        _program = glCreateProgram();
        if (_program == -1) {
            throw new GLException(1, "can't create shader program");
        }
        glAttachShader(_program, vertShader);
        glAttachShader(_program, fragShader);
        glLinkProgram(_program);
        int[] linked = new int[1];
        glGetProgramiv(_program, GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            // A link failure throws with the program info log.
            throw new GLException(1, glGetProgramInfoLog(_program));
        }

        // After a successful link the shaders are flagged for deletion. They stay attached, so GL
        // frees them when the program is deleted.
        glDeleteShader(vertShader);
        glDeleteShader(fragShader);
    }

    @Override
    public void useProgram() {
        glUseProgram(_program);
    }
}
