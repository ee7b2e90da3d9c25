/*
 * Wraps the dog-ear shader pair loaded by asset name, looking up its attribute and uniform
 * locations once at construction so each draw only issues GL calls. A draw sets the projection and
 * area matrices and the texture unit, and enables the position and texture-coordinate attributes
 * through the set_a methods. Afterwards it calls release to disable them again.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.opengl.AssetShaderProgram;

public class DrawDogEarProgram extends AssetShaderProgram implements IDrawDogEarProgram {
    /**
     * Bytes per float, used to turn float counts into the byte strides and offsets GL expects; for
     * example stride 5 and offset 3 become 20 and 12.
     */
    private static final int kSizeOfFloat = 4;

	private int aPosition;		//アトリビュート
	private int aTexCoord;      //アトリビュート
	private int uTex;
	private int uMatrix;
	private int uAreaMatrix;

	private DrawDogEarProgram(@NonNull Context context) {
        super(context, "vs_draw_dog_ear", "fs_draw_dog_ear");
        aPosition = getAttribLocation("aPosition");
        aTexCoord = getAttribLocation("aTexCoord");
        uTex = getUniformLocation("uTex");
        uMatrix = getUniformLocation("uMatrix");
        uAreaMatrix = getUniformLocation("uAreaMatrix");
	}

    public static DrawDogEarProgram newInstance(@NonNull Context context) {
        return new DrawDogEarProgram(context);
    }

    @Override
    public void release(){
        // アトリビュートを無効化
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    @Override
    public void set_aPosition(int stride, int offset){
        GLES20.glEnableVertexAttribArray(aPosition);
        // Reads 3 floats per vertex as the position.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_aTexCoord(int stride, int offset){
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_uAreaMatrix(float[] mat, int offset){
        // Matrices are passed untransposed, so mat must hold a column-major 4x4 starting at
        // offset.
        GLES20.glUniformMatrix4fv(uAreaMatrix, 1, false, mat, offset);
    }

    @Override
    public void set_uPVMatrix(float[] mat, int offset){
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, mat, offset);
    }

    @Override
    public void set_uTex(int texIndex) {
        // Takes a texture unit index, not a texture name.
        GLES20.glUniform1i(uTex, texIndex);
    }
}
