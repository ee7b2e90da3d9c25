/*
 * Shader program contract for drawing tap areas: beyond the ShaderProgram calls it sets a
 * projection-view matrix, a color and a position attribute, and it can be released.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

public interface IDrawTapAreaProgram extends ShaderProgram {
    void set_uPVMatrix(float[] matrix, int offset);

    void set_uColor(float[] color, int offset);

    void set_aPosition(int size, int stride);

    @Override
    void useProgram();

    @Override
    int getUniformLocation(String name);

    @Override
    int getAttribLocation(String name);

    @Override
    void setupShader(String vertexShader, String fragmentShader);

    void release();
}
