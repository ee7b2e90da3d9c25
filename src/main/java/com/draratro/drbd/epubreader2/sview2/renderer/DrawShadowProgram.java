/*
 * Wraps the shadow shader pair and looks up the position, per-vertex alpha and matrix locations at
 * construction. Callers upload the matrix, then enable position (3 floats) and alpha (1 float)
 * with stride and offset counted in floats within one interleaved buffer. After drawing they call
 * release to disable both attributes.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.opengl.AssetShaderProgram;

/**
 * 本の影を描くためのクラス
 *
 */
public class DrawShadowProgram extends AssetShaderProgram implements IDrawShadowProgram {
    private static final int kSizeOfFloat = 4;

	private int aPosition;		//アトリビュート
	private int aAlpha;     //アトリビュート
	private int uPVMatrix;

    private DrawShadowProgram(Context context) {
        super(context, "vs_draw_shadow", "fs_draw_shadow");
		aPosition = getAttribLocation("aPosition");
        aAlpha = getAttribLocation("aAlpha");
        uPVMatrix = getUniformLocation("uPVMatrix");
    }

    public static DrawShadowProgram newInstance(@NonNull Context context) {
        return new DrawShadowProgram(context);
    }

	@Override
	public void release() {
        // アトリビュートを無効化
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aAlpha);
	}
	@Override
	public void set_aAlpha(int stride, int offset) {
        //配列の値をアトリビュートに代入
        GLES20.glEnableVertexAttribArray(aAlpha);
        // One float per vertex; with an interleaved layout of xyz then alpha, stride 4 and offset
        // 3 become 16 and 12 bytes.
        GLES20.glVertexAttribPointer(aAlpha, 1, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
	}
    @Override
    public void set_aPosition(int stride, int offset) {
        //配列の値をアトリビュートに代入
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_uPVMatrix(float[] mat, int offset) {
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, mat, offset);
    }


}
