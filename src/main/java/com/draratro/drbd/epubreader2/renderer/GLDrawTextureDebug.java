/*
 * Variant of the textured page program that paints overlays for checking texture mapping. It draws
 * red where a texture coordinate is below 0.002 or at least 0.998, and green along the 0.5 center
 * lines. It keeps the parent's locations and setters, so GLDrawTexture.newInstance(true) swaps it
 * in without changes to the calling draw code.
 */
package com.draratro.drbd.epubreader2.renderer;

class GLDrawTextureDebug extends GLDrawTexture {
    private final static String kVertexShaderDebug =
            "precision highp float;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "attribute float aDiffuse;\n" +
            "attribute vec2 aGridPosition;\n" +
            "uniform mat4 uPVMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying float vDiffuse;\n" +
            "void main(){\n" +
            "    gl_Position = uPVMatrix*aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "    vDiffuse = aDiffuse;\n" +
            "}\n";
    /**
     * k0 is 0 below 0.002, so (1-k0) picks red near the low edge; k1 is 1 from 0.998 up, which
     * picks red near the high edge. For example, u=0.001 gives k0.x=0 and q becomes pure red.
     * Green is chosen where 0.4995 <= coordinate < 0.5005. Later mixes replace earlier ones, so
     * green wins where it crosses a red edge.
     */
    private final static String kFragmentShaderDebug =
            "precision highp float;\n" +
            "uniform sampler2D uTex;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying float vDiffuse;\n" +
            "void main(){\n" +
            "  vec4 p = texture2D(uTex,vTexCoord);\n" +
            "  vec4 q = p * vDiffuse;\n" +
            "  vec2 k0 = step(0.002, vTexCoord);\n" +
            "  vec2 k1 = step(0.998, vTexCoord);\n" +
            "  q = (1.0 - (1.0-k0.x)) * q + (1.0-k0.x) * vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "  q = (1.0 - (1.0-k0.y)) * q + (1.0-k0.y) * vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "  q = (1.0 - k1.x) * q + k1.x * vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "  q = (1.0 - k1.y) * q + k1.y * vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "  vec2 k2 = step(0.4995, vTexCoord);\n" +
            "  vec2 k3 = step(0.5005, vTexCoord);\n" +
            "  float k = k2.x*(1.0-k3.x);\n" +
            "  q = (1.0 - k) * q + k * vec4(0.0, 1.0, 0.0, 1.0);\n" +
            "  k = k2.y*(1.0-k3.y);\n" +
            "  q = (1.0 - k) * q + k * vec4(0.0, 1.0, 0.0, 1.0);\n" +
            "  gl_FragColor = q;\n" +
            "}\n";

    /**
     * Private, so only newInstance builds it, and always with the debug shaders.
     */
    private GLDrawTextureDebug(String vs, String fs) {
        super(vs,fs);
    }
    public static GLDrawTextureDebug newInstance(){ return new GLDrawTextureDebug(kVertexShaderDebug, kFragmentShaderDebug); }
}
