/*
 * Contract for an off-screen surface whose output is a texture.
 */
package app.opengl;

public interface RenderTarget {
    int getTextureId();

    void bind();

    int getHeight();

    int getWidth();

    void purge();

    void setup(int width, int height);

    void unbind();
}
