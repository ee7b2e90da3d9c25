/*
 * Contract for a renderer that draws two-page spreads. It finds a spread's left and right
 * neighbours and checks scroll boundaries. It exposes six page vertex buffers and textures, one
 * shared matrix array, dog-ear resources and the shader programs, including one for white pages.
 * It also owns GL resource setup and release, and per-slot page data cleanup.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;

import app.opengl.Texture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISv2SpreadRenderer extends ISv2Renderer {
    /**
     * Float offsets into matrix(), 16 floats per matrix. Unlike the single renderer, kBoundaryWork
     * sits at 96 and the page matrices at 112, 128 and 144. The last one still ends at 159, so ten
     * matrices fill 160 floats.
     */
    int kIdentityMatrix = 0; // 0-15
    int kDrawingMatrix = 16; // 16-31
    int kDrawingWork = 32; // 32-47
    int kScalingMatrix = 48; // 48-63
    int kScalingWork = 64; // 64-79
    int kDrawingInvert = 80; //80-95
    int kLeftMatrix = 112;
    int kCenterMatrix = 128;
    int kRightMatrix = 144;
    int kBoundaryWork = 96;
    int kMatrixCounts = 10;

    int kShiftLeft = 0;
    int kShiftRight = 1;
    int kShiftCancel = 2;

    @IntDef({kShiftLeft, kShiftRight, kShiftCancel})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShiftDirection {
    }

    /**
     * Indices into vbo() and texture(): a left and a right entry for each of the left, center and
     * right slots, which makes kVboCounts 6.
     */
    int kLL = 0; //Left Left
    int kLR = 1; //Left Right
    int kCL = 2; //Center Left
    int kCR = 3; //Center Right
    int kRL = 4; //Right Left
    int kRR = 5; //Right Right
    int kVboCounts = 6;

    boolean checkAppFlags(int mask);

    /**
     * Both neighbour lookups take the spread to start from and may return null.
     */
    @Nullable
    ISpreadPage leftPage(ISpreadPage rootPage);

    @Nullable
    ISpreadPage rightPage(ISpreadPage rootPage);

    void checkBoundary(float shiftX, float shiftY);

    IPageVBO[] vbo();

    Texture[] texture();

    float[] matrix();

    IAreaVBO areaVBO();

    Texture getLeftDogEarTexture();

    Texture getRightDogEarTexture();

    IDogEarVBO getDogEarVBO();

    IDrawDogEarProgram getDrawDogEarProgram();

    IDrawPageTextureProgram getDrawPageTextureProgram();

    IDrawTapAreaProgram getDrawTapAreaProgram();

    IDrawWhitePageProgram getDrawWhitePageProgram();

    float[] getLinkColor();

    @Override
    void initGLResources();

    @Override
    void releaseGLResources();

    void cleanUpPageData(int pageIndex);

    IDrawUtils drawUtils();
}
