/*
 * Vertex buffer contract for page bitmaps. Besides binding and data upload, it is sized with a
 * bitmap size, a screen size, a fit mode and an optional scale, and it exposes getters for those
 * values and for the resulting model width and height.
 */
package com.draratro.drbd.epubreader2.sview;

import androidx.annotation.IntDef;

import app.opengl.VertexBuffer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.FloatBuffer;

interface IOmfVBO extends VertexBuffer {

    @Override
    void bind();
    @Override
    void unbind();

    /**
     * Lint allows only kFitToWidth or kFitToHeight for setSize's fit argument. Because retention
     * is SOURCE, nothing checks this at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IOmfVBO.kFitToWidth, IOmfVBO.kFitToHeight})
    @interface PageOption{}
    int kFitToWidth = 1;
    int kFitToHeight = 2;

    @Override
    int counts();
    @Override
    void setData(FloatBuffer buffer, int stride, int counts);
    @Override
    int stride();
    int startIndex();
    /**
     * Unlike the overload below, this setSize also takes an explicit scale, which getScale can
     * then report.
     */
    void setSize(float bitmapWidth, float bitmapHeight, float screenWidth, float screenHeight, @PageOption int kFitToHeight, float scale);
    void setSize(float bitmapWidth, float bitmapHeight, float screenWidth, float screenHeight, @PageOption int fitHeight);

    float getModelWidth();
    float getModelHeight();
    float getBitmapWidth();
    float getBitmapHeight();
    float getScreenWidth();
    float getScreenHeight();
    float getScale();
}
