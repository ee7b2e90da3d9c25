/*
 * Shader program contract for drawing a texture: beyond the ShaderProgram calls it sets a
 * projection-view matrix, a diffuse value, a texture sampler, and position and texture-coordinate
 * attributes.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

interface IDrawTextureProgram extends ShaderProgram {
    void set_uPVMatrix(float[] matrix, int offset);

    void set_uDiffuseColor(float diffuse);

    void set_uTex(int unit);

    void set_aPosition(int size, int stride);

    void set_aTexCoord(int size, int stride);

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
