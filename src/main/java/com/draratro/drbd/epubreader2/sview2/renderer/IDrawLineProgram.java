/*
 * Shader program contract for drawing lines with only a position attribute and a projection-view
 * matrix, where the line color is passed as four separate float components rather than an array.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

interface IDrawLineProgram extends ShaderProgram {
    @Override
    int getAttribLocation(String name);

    @Override
    int getUniformLocation(String name);

    void release();

    void set_aPosition(int stride, int offset);

    void set_uLineColor(float red, float green, float blue, float alpha);

    void set_uPVMatrix(float[] value, int offset);

    @Override
    void setupShader(String vertexName, String fragmentName);

    @Override
    void useProgram();
}
