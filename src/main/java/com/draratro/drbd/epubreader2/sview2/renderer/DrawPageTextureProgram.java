/*
 * Wraps the scaling-texture shader pair used to draw a page image, looking up its uniform and
 * attribute locations at construction. A draw supplies the matrix, texture unit, bitmap size and a
 * mark flag. It then enables the position and texture-coordinate attributes with stride and offset
 * counted in floats, and calls release afterwards to disable both.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.opengl.AssetShaderProgram;

public class DrawPageTextureProgram extends AssetShaderProgram implements IDrawPageTextureProgram {
    private static final int kSizeOfFloat = 4;

    private int aPosition;		//アトリビュート
	private int uMatrix;
	private int uBitmapSize;
	private int aTexCoord;      //アトリビュート
	private int uTex;
	private int uMarkFlag;

	private DrawPageTextureProgram (Context context) {
		super(context, "vs_draw_scaling_texture", "fs_draw_scaling_texture");
		uMatrix = getUniformLocation("uMatrix");
	    uTex = getUniformLocation("uTex");
	    uMarkFlag = getUniformLocation("uMarkFlag");
	    uBitmapSize = getUniformLocation("uBitmapSize");
	    aPosition = getAttribLocation("aPosition");
	    aTexCoord = getAttribLocation("aTexCoord");
	}

	public static DrawPageTextureProgram newInstance (Context context) {
		return new DrawPageTextureProgram(context);
	}

    @Override
    public void release(){
    	GLES20.glDisableVertexAttribArray(aPosition);
    	GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    @Override
    public void set_aPosition(int stride, int offset){
        //配列の値をアトリビュートに代入
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_aTexCoord(int stride, int offset){
        GLES20.glEnableVertexAttribArray(aTexCoord);
        // Texture coordinates are 2 floats per vertex from the same interleaved buffer, with the
        // offset counted in floats.
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_uBitmapSize(int width, int height){
        // The bitmap size reaches the shader as two floats, so a bitmap of 800 by 1200 pixels
        // becomes (800.0, 1200.0).
        GLES20.glUniform2f(uBitmapSize, (float)width, (float)height);
    }

    @Override
    public void set_uMarkFlag (int markFlag) {
    	// Uploaded as a single integer uniform.
    	GLES20.glUniform1i(uMarkFlag, markFlag);
    }

    @Override
    public void set_uPVMatrix(float[] mat, int offset) {
    	GLES20.glUniformMatrix4fv(uMatrix, 1, false, mat, offset);
    }

    @Override
    public void set_uTex(int texIndex) {
        // texIndex is the texture unit number.
        GLES20.glUniform1i(uTex, texIndex);
    }
}
