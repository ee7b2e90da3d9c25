/*
 * Shader program contract for textured drawing that takes position and texture-coordinate
 * attributes, a projection-view matrix, an additional area matrix and a texture unit, with release
 * to undo the attribute setup after a draw.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

public interface IDrawDogEarProgram extends ShaderProgram {
    @Override
    int getAttribLocation(String name);

    @Override
    int getUniformLocation(String name);

    void release();

    void set_aPosition(int stride, int offset);

    void set_aTexCoord(int stride, int offset);

    void set_uAreaMatrix(float[] value, int offset);

    void set_uPVMatrix(float[] value, int offset);

    void set_uTex(int value);

    @Override
    void setupShader(String vertexName, String fragmentName);

    @Override
    void useProgram();
}
