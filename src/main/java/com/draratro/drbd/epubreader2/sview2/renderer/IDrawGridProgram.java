/*
 * Shader program contract for grid display that exposes one draw call instead of the separate
 * attribute and uniform setters the other draw programs here declare.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.ShaderProgram;

/**
 * IDrawGridProgram
 *  グリッド表示用プログラム
 */
public interface IDrawGridProgram extends ShaderProgram {
    void draw();

    @Override
    int getAttribLocation(String name);

    @Override
    int getUniformLocation(String name);

    @Override
    void setupShader(String vertexName, String fragmentName);

    @Override
    void useProgram();
}
