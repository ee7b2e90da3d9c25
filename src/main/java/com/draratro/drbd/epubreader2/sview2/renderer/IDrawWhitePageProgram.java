/*
 * Shader program contract with the same members as IDrawTapAreaProgram: a projection-view matrix,
 * a color and a position attribute on top of ShaderProgram, plus release.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

interface IDrawWhitePageProgram extends ShaderProgram {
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
