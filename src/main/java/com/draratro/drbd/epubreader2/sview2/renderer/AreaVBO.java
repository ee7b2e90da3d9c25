/*
 * Fills a four-vertex model buffer whose positions cover a sub-area of a page, and uploads it as a
 * vertex buffer. setArea maps the area's edges from image coordinates into the page rectangle,
 * writes them into the X and Y slots of each vertex, and sends the whole buffer with a static-draw
 * hint.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;

import java.nio.FloatBuffer;

/**
 * Capsulation the model buffer of Area.
 *
 */
public class AreaVBO extends GlVertexBuffer implements IAreaVBO {
	// 4 vertices, 6 floats each
	private FloatBuffer mModelBuffer = BufferUtils.toFloatBuffer(new float[] {
				-1.0f, -1.0f, 0.0f, 0f, 0f, 1f,
				-1.0f,  1.0f, 0.0f, 0f, 1f, 1f,
				 1.0f, -1.0f, 0.0f, 1f, 0f, 1f,
				 1.0f,  1.0f, 0.0f, 1f, 1f, 1f,
	});

	@Override
	public void setArea (@NonNull RectF pageArea, @NonNull ISv2Area area, float imageWidth, float imageHeight) {
		// calculate
		float l = convertCoordinateSystem(0, imageWidth, pageArea.left, pageArea.right, area.getLeft());
		float r = convertCoordinateSystem(0, imageWidth, pageArea.left, pageArea.right, area.getRight());
		float t = convertCoordinateSystem(0, imageHeight, pageArea.top, pageArea.bottom, area.getTop());
		float b = convertCoordinateSystem(0, imageHeight, pageArea.top, pageArea.bottom, area.getBottom());

		// initialize vertex buffer object
		mModelBuffer.put(0, l); mModelBuffer.put( 6, l); mModelBuffer.put( 12, r); mModelBuffer.put( 18, r);
		mModelBuffer.put(1, t); mModelBuffer.put( 7, b); mModelBuffer.put( 13, t); mModelBuffer.put( 19, b);
	    setData(mModelBuffer, 6, GLES20.GL_STATIC_DRAW);
	}

	/**
	 * Linear map from the range lpA..rpA onto lpB..rpB; an empty source range yields 0 rather than
	 * dividing by zero.
	 */
	private float convertCoordinateSystem (float lpA, float rpA, float lpB, float rpB, float pos) {
	    return rpA == lpA ? 0 : (pos - lpA) * (rpB - lpB) / (rpA - lpA) + lpB;
	}


}
