/*
 * Shader program contract for shadow drawing that reads a position attribute and a per-vertex
 * alpha attribute from the bound buffer, together with a projection-view matrix, and has release
 * to undo the attribute setup.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

/**
 * IDrawShadowProgram
 *  Shadow描画を行うための部品定義
 */
interface IDrawShadowProgram extends ShaderProgram {
    @Override
    int getAttribLocation(String name);

    @Override
    int getUniformLocation(String name);

    void release();

    void set_aAlpha(int stride, int offset);

    void set_aPosition(int stride, int offset);

    void set_uPVMatrix(float[] value, int offset);

    @Override
    void setupShader(String vertexName, String fragmentName);

    @Override
    void useProgram();
}
