/*
 * Package-private wrapper for the link shader pair; newInstance hands it out only as the
 * IDrawLinkProgram interface. Locations are looked up once at construction. The set_ methods
 * enable and point the attributes or upload the matrix and colour, and release disables both
 * attributes after drawing.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.opengl.AssetShaderProgram;

class DrawLinkProgram extends AssetShaderProgram implements IDrawLinkProgram {
	private int aPosition;		//アトリビュート
	private int aTexCoord;      //アトリビュート
	private int uMatrix;
	private int uColor;

	private DrawLinkProgram (Context context) {
        super(context, "vs_draw_link", "fs_draw_link");
		 aPosition = getAttribLocation("aPosition");
		 aTexCoord = getAttribLocation("aTexCoord");
		 uMatrix = getUniformLocation("uMatrix");
		 uColor = getUniformLocation("uColor");
	}

	public static IDrawLinkProgram newInstance (Context context) {
		return new DrawLinkProgram(context);
	}

	@Override
	public void release() {
        // アトリビュートを無効化
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
	}

	@Override
	public void set_aPosition(int stride, int offset) {
        //配列の値をアトリビュートに代入
        GLES20.glEnableVertexAttribArray(aPosition);
        // Stride and offset are in floats; multiplying by 4 gives the bytes GL expects, the same
        // conversion the other programs name kSizeOfFloat.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * 4, offset * 4);
	}

	@Override
	public void set_aTexCoord(int stride, int offset) {
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, stride * 4, offset * 4);
	}

	@Override
	public void set_uColor(float[] color, int offset) {
    	// color must hold four floats starting at offset.
    	GLES20.glUniform4fv(uColor, 1, color, offset);
	}

	@Override
	public void set_uPVMatrix(float[] mat, int offset) {
    	GLES20.glUniformMatrix4fv(uMatrix, 1, false, mat, offset);
	}

}
