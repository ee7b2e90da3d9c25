/*
 * Draws a thin cross through the centre of the view in a fixed colour. A quad spanning the whole
 * clip space is drawn with no matrix, and the fragment shader lights only pixels whose clip-space
 * X or Y lies within 0.002 of zero.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.opengl.BufferUtils;
import app.opengl.GlShaderProgram;

import java.nio.FloatBuffer;

/**
 * Shader program that draws a "+" across the view.
 *
 */
public class DrawGridProgram extends GlShaderProgram implements IDrawGridProgram {
	private static final String kVertexShader =
			"precision highp float;\n" +
			"attribute vec4 aPosition;\n" +
			"varying vec4 vPosition;\n" +
			"void main(){\n" +
			"   vPosition = aPosition;\n" +
			"   gl_Position = aPosition;\n" +
			"}\n";

	/**
	 * step gives 1 where the value is at least the edge, so k0*(1-k1) is 1 only inside
	 * -0.002..0.002; the centre, where both bands meet, gets twice uColor.
	 */
	private static final String kFragmentShader =
			"precision highp float;\n" +
			"uniform vec4 uColor;\n" +
			"varying vec4 vPosition;\n" +
			"void main(){\n" +
			"   vec2 pp = vec2(vPosition.x, vPosition.y);\n" +
			"   vec2 k0 = step(-0.002, pp);\n" +
			"   vec2 k1 = step( 0.002, pp);\n" +
			"   gl_FragColor = ((k0.x * (1.0-k1.x)) + (k0.y * (1.0-k1.y))) * uColor;\n" + 
			"}\n";

	private FloatBuffer mModelBuf = BufferUtils.toFloatBuffer(new float[] {
			-1.0f,  1.0f, 0.0f,
			-1.0f, -1.0f, 0.0f,
		 	 1.0f,  1.0f, 0.0f,
			 1.0f, -1.0f, 0.0f,
	});

	/**
	 * Fixed RGBA colour uploaded to uColor on every draw.
	 */
	private float[] color = { 0.0f, 0.7f, 1.0f, 1.0f };

	private int aPosition;		//アトリビュート
	private int uColor;			//ユニフォーム

	private DrawGridProgram (Context context) {
		super(kVertexShader, kFragmentShader);
		aPosition = getAttribLocation("aPosition");
		uColor = getUniformLocation("uColor");
	}
	
	public static DrawGridProgram newInstance (Context context) {
		return new DrawGridProgram(context);
	}

	/**
	 * Selects the program, binds the quad, draws it as a 4-vertex strip and disables the attribute
	 * again, leaving no attribute enabled for the next program.
	 */
	@Override
	public void draw () {
        // プログラムの選択
        useProgram();

		//配列の値をアトリビュートに代入
		GLES20.glEnableVertexAttribArray(aPosition);
		// A stride of 0 means tightly packed three-float positions, read straight from the
		// client-side buffer.
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, mModelBuf);

		//カラーを指定
		GLES20.glUniform4fv(uColor, 1, color, 0);

        //ジオメトリを生成
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        //アトリビュートを無効化
        GLES20.glDisableVertexAttribArray(aPosition);

	}
}
