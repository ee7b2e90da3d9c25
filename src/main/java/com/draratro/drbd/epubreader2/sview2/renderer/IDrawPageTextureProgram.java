/*
 * Shader program contract for drawing a page texture, taking position and texture-coordinate
 * attributes, a projection-view matrix, a texture unit, a bitmap width and height, and an integer
 * mark flag, with release to undo the attribute setup.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

public interface IDrawPageTextureProgram extends ShaderProgram {
    @Override
    int getAttribLocation(String name);

    @Override
    int getUniformLocation(String name);

    void release();

    void set_aPosition(int stride, int offset);

    void set_aTexCoord(int stride, int offset);

    void set_uBitmapSize(int width, int height);

    void set_uMarkFlag(int value);

    void set_uPVMatrix(float[] value, int offset);

    void set_uTex(int value);

    @Override
    void setupShader(String vertexName, String fragmentName);

    @Override
    void useProgram();
}
