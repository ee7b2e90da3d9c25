/*
 * Contract for a program that can be made current and then draw a texture, either by id or into a
 * render target.
 */
package com.draratro.drbd.epubreader2.renderer;

import app.opengl.RenderTarget;

interface IDrawTexture {
    void useProgram();
    void draw(int id);
    void draw(RenderTarget dst);
}
