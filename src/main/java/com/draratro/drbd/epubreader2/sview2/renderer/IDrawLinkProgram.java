/*
 * Shader program contract used by DrawUtils.drawLink: position and texture-coordinate attributes
 * are read from the area VBO, the projection-view matrix and RGBA color are read from arrays at an
 * offset, and release is called after drawing.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

interface IDrawLinkProgram extends ShaderProgram {
    @Override
    int getAttribLocation(String name);

    @Override
    int getUniformLocation(String name);

    void release();

    void set_aPosition(int stride, int offset);

    void set_aTexCoord(int stride, int offset);

    void set_uColor(float[] values, int offset);

    void set_uPVMatrix(float[] value, int offset);

    @Override
    void setupShader(String vertexName, String fragmentName);

    @Override
    void useProgram();
}
