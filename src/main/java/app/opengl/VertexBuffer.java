/*
 * Contract for a GL vertex buffer holding floats with a stride.
 */
package app.opengl;

import java.nio.FloatBuffer;

public interface VertexBuffer {
    void bind();

    void setData(FloatBuffer data, int stride, int usage);

    int counts();

    int stride();

    void unbind();
}
