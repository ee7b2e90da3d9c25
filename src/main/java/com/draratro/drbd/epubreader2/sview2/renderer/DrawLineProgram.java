/*
 * Wraps the line shader pair and looks up its attribute and uniform locations at construction.
 * Callers set the projection matrix and a line colour, then enable positions through set_aPosition
 * with stride and offset counted in floats. After drawing they call release to disable the
 * attribute.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.opengl.AssetShaderProgram;

public class DrawLineProgram extends AssetShaderProgram implements IDrawLineProgram {
    private static final int kSizeOfFloat = 4;

	private int aPosition;		//アトリビュート
	private int uPVMatrix;
	private int uLineColor;

	private DrawLineProgram(@NonNull Context context) {
        super(context, "vs_draw_line", "fs_draw_line");
        aPosition = getAttribLocation("aPosition");
        uPVMatrix = getUniformLocation("uPVMatrix");
        uLineColor = getUniformLocation("uLineColor");
	}

    public static DrawLineProgram newInstance(@NonNull Context context) {
        return new DrawLineProgram(context);
    }

	 @Override
	 public void release(){
         GLES20.glDisableVertexAttribArray(aPosition);
	 }

    @Override
    public void set_aPosition(int stride, int offset){
    	GLES20.glEnableVertexAttribArray(aPosition);
        // Positions are 3 floats each; stride and offset are converted from floats to bytes.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_uLineColor(float r, float g, float b, float a){
        // The colour is set on each call as four separate floats.
        GLES20.glUniform4f(uLineColor, r, g, b, a);
    }

    @Override
    public void set_uPVMatrix(float[] mat, int offset){
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, mat, offset);
    }
}
