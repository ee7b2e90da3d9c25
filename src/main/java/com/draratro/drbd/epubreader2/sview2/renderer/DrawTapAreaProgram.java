/*
 * Compiles an inline shader pair that fills geometry with one flat colour after transforming
 * positions by a single matrix. Locations are looked up at construction. A draw uploads the matrix
 * through set_uPVMatrix and the colour through set_uColor, then enables positions with stride and
 * offset counted in floats. Afterwards it calls release to disable the attribute.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.opengl.GlShaderProgram;

public class DrawTapAreaProgram extends GlShaderProgram implements IDrawTapAreaProgram {
    private static final int kSizeOfFloat = 4;

	private static final String sVertexShader =
			"precision highp float;\n" +
			"attribute vec4 aPosition;\n" +
			"uniform mat4 uMatrix;\n" +
			"void main(){\n" +
			"  gl_Position = uMatrix * aPosition;\n" +
			"}\n";

	private static final String sFragmentShader =
			"precision highp float;\n" +
			"uniform vec4 uColor;\n" +
			"void main(){\n" +
			"  gl_FragColor = uColor;\n" +
			"}\n";

	private int aPosition;		//アトリビュート
	private int uMatrix;
	private int uColor;

	private DrawTapAreaProgram(Context context) {
		super(sVertexShader, sFragmentShader);
        aPosition = getAttribLocation("aPosition");
        uMatrix = getUniformLocation("uMatrix");
        uColor = getUniformLocation("uColor");
	}

	public static DrawTapAreaProgram newInstance(Context context) {
        return new DrawTapAreaProgram(context);
    }

    @Override
    public void release(){
        // アトリビュートを無効化
        GLES20.glDisableVertexAttribArray(aPosition);
    }

    @Override
    public void set_aPosition(int stride, int offset){
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * kSizeOfFloat, offset * kSizeOfFloat);
    }

    @Override
    public void set_uColor(float[] color, int offset){
    	// color must supply four floats from offset; the fragment shader writes it unchanged, so
    	// its alpha is what any enabled blending receives.
    	GLES20.glUniform4fv(uColor, 1, color, offset);
    }

    @Override
    public void set_uPVMatrix(float[] mat, int offset){
        // This method fills the shader's uMatrix, the only transform applied to positions.
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, mat, offset);
    }

}
