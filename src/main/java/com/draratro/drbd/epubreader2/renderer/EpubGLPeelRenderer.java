/*
 * Renders a page-peel animation with OpenGL ES 2.0. Each draw call turns the touch drag into a
 * peel point, a fold angle and a curl radius, bends the page rectangle around a cylinder on the
 * CPU, and draws the result as textured triangle strips with blended shadow strips. The peel setup
 * is chosen once per gesture, until reset. After that, each frame runs setRectangle,
 * calcPeelEffect and updateVBOs in that order before any surface is drawn, because the draw
 * helpers read the vertex counts and buffers those steps fill. One interleaved buffer holds
 * front-side vertices followed by back-side vertices, so a single upload serves both strips.
 * Shadow points go to a second buffer in two runs: drop shadow first, then inner shadow.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IPageRenderer;
import com.draratro.drbd.epubreader2.sview.ISvDrawingContext;
import com.draratro.drbd.epubreader2.sview.ISvPageData;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;
import app.opengl.Texture;
import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * One instance keeps its peel setup (anchor offset, start edge, back alpha and peel viewport)
 * across draw calls while bPeelInit is true. All vertex buffers and scratch lists are created once
 * in the constructor and refilled on every frame.
 */
public class EpubGLPeelRenderer implements IRendererFunction {
    /**
     * Peak shadow alpha: a shadow weight of 1 maps to this value at the strip's inner edge, while
     * the outer edge always gets alpha 0.
     */
    private static final float mShadowInnerAlpha = 0.7F;
    /**
     * draw sets x1 = -mAnchorOffset, so this value aims the anchor vector left (-2) and the RTL
     * value aims it right (+2); the sign fixes which side the fold angle starts from.
     */
    private final float mAnchorOffsetForLTR = 2.0F;
    private final float mAnchorOffsetForRTL = (-2.0F);
    /**
     * Multiplier for back-side vertex shades. A single page shows its own page on the back, dimmed
     * to 0.8; a spread uses 1.0 with the neighbouring page mirrored.
     */
    private final float mBackAlphaSinglePage = 0.8F;
    private final float mBackAlphaTwoPage = 1.0F;
    // Variables for pseudo peel effect
    private PageVertex[] mPageCorners;
    /**
     * The four page corners after moving the peel point to the origin and rotating by -angle. They
     * are kept sorted by descending X, so index 0 is the rightmost corner and index 3 the
     * leftmost.
     */
    private List<PageVertex> mRotatedVertices;
    /**
     * X positions of the vertical cuts in the fold frame: 0, then mMaxSections - 1 even steps down
     * to -r, then the leftmost corner X.
     */
    private List<Float> mScanLines;
    /**
     * Interleaved page vertices, 8 floats each as written by addVertex. Front-side vertices come
     * first and back-side vertices follow.
     */
    private FloatBuffer mFrontData;
    /**
     * Number of leading vertices in mFrontData that are flat or front-facing; drawFrontSurface
     * draws exactly these.
     */
    private int mFrontPageVerticesCount;
    /**
     * Number of vertices after the front run that lie on the back half of the curl or beyond it.
     */
    private int mBackPageVerticesCount;
    /**
     * Anchor offset chosen at peel start; its sign decides which way the angle computation in draw
     * faces.
     */
    private float mAnchorOffset = 2.0F;
    private float mBackAlpha = 1.0F;
    /**
     * Start edge of the peel, (1, 0) or (-1, 0). The scaled drag delta is added to it each frame.
     */
    private PointF position = new PointF();
    /**
     * Peel area converted to the -1..1 range by the setPeelViewportAs methods. setRectangle reads
     * its edges, using 0 for the spine in spreads.
     */
    private RectF mPeelViewport = new RectF();
    /**
     * Set once the anchor, start edge, back alpha and viewport are chosen; only reset clears it.
     */
    private boolean bPeelInit = false;
    /**
     * Bookmark size, copied from the drawing context each frame and passed to updateTexture.
     */
    private float bmSize = 48F;
    private boolean bShowDebugLine = false;
    /**
     * Bytes per float (32 / 8 = 4). Turns float strides and offsets into the byte values the
     * attribute setters receive.
     */
    private final int SIZE_OF_FLOAT = Float.SIZE / 8;
    private boolean bShadowLine = false;

    // Variables for adding shadow
    private FloatBuffer mShadowData;
    /**
     * Point counts in mShadowData. The drop-shadow run starts at 0 and the inner run starts right
     * after it, at mShadowOuterCount; each shadow vertex adds two points.
     */
    private int mShadowOuterCount;
    private int mShadowInnerCount;
    /**
     * Shadow outlines built during calcPeelEffect. Vertices are inserted in the middle, so each
     * list runs along one side of the strip and comes back along the other.
     */
    private ArrayList<EpubGLPeelRenderer.ShadowVertex> mInnerShadowVertices;
    private ArrayList<EpubGLPeelRenderer.ShadowVertex> mDropShadowVertices;
    // Configuration
    private int mMaxSections = 20;

    // VertexBuffer
    final int VERTEX_DATA_STRIDE = 8; // See addVertex
    /**
     * Float offsets into one mFrontData vertex: position at 0-2, texture coordinates at 3-4,
     * mirrored coordinates at 5-6 and the shade at 7. drawBackground reuses TEXCOORD_OFFSET and
     * shifts DIFFUSE_OFFSET by two for its 6-float layout.
     */
    final int VERTEX_OFFSET = 0;
    final int TEXCOORD_OFFSET = 3;
    final int TEXMIRRORED_OFFSET = 5;
    final int DIFFUSE_OFFSET = 7;
    /**
     * Streamed every frame from mFrontData; holds both the front strip and the back strip of the
     * peeled page.
     */
    private VertexBuffer mVBOFront;
    /**
     * Streamed every frame from mShadowData, in the 4-float SHADOW_STRIDE layout.
     */
    private VertexBuffer mVBOShadow;
    /**
     * Static whole-screen quad, used when one page lies flat.
     */
    private VertexBuffer mVBOFull;
    /**
     * Static quads for the left and right halves, used as the two flat pages of a spread.
     */
    private VertexBuffer mVBOLeftHalf;
    private VertexBuffer mVBORightHalf;
    /**
     * Shader wrappers for textured surfaces, solid debug lines and alpha-only shadows.
     */
    private GLDrawTexture mGLDrawTexture;
    private GLDrawLine mGLDrawLine;
    private GLDrawShadow mGLDrawShadow;

    /**
     * Builds three static background quads in triangle-strip order (top-left, bottom-left,
     * top-right, bottom-right) at depth -0.1. It then allocates scratch storage and creates the
     * shader wrappers.
     */
    public EpubGLPeelRenderer() {
        // Full clip-space rectangle. Here top is 1 and bottom is -1, so both are Y values, not
        // screen rows.
        RectF r = new RectF(-1.0F, 1.0F, 1.0F, -1.0F);

        // Peeled page surfaces
        mVBOFront = GlVertexBuffer.newInstance();

        // For render shadow
        mVBOShadow = GlVertexBuffer.newInstance();

        // Full Background VBO
        mVBOFull = GlVertexBuffer.newInstance();

        // Each vertex: x, y, z, u, v, diffuse
        float[] vertices = new float[4 * 6];

        // Each vertex is x, y, z, u, v, shade. calcTexCoordU(-1) = 0 and calcTexCoordV(1) = 0, so
        // the top-left corner samples texture (0, 0).
        vertices[0] = r.left;
        vertices[1] = r.top;
        vertices[2] = -0.1F;
        vertices[3] = calcTexCoordU(r.left);
        vertices[4] = calcTexCoordV(r.top);
        vertices[5] = 1.0f;

        vertices[6] = r.left;
        vertices[7] = r.bottom;
        vertices[8] = -0.1F;
        vertices[9] = calcTexCoordU(r.left);
        vertices[10] = calcTexCoordV(r.bottom);
        vertices[11] = 1.0f;

        vertices[12] = r.right;
        vertices[13] = r.top;
        vertices[14] = -0.1F;
        vertices[15] = calcTexCoordU(r.right);
        vertices[16] = calcTexCoordV(r.top);
        vertices[17] = 1.0f;

        vertices[18] = r.right;
        vertices[19] = r.bottom;
        vertices[20] = -0.1F;
        vertices[21] = calcTexCoordU(r.right);
        vertices[22] = calcTexCoordV(r.bottom);
        vertices[23] = 1.0f;
        // The 6 matches the six floats per vertex laid out above, which drawBackground reads back
        // through stride().
        mVBOFull.setData(BufferUtils.toFloatBuffer(vertices), 6, GLES20.GL_STATIC_DRAW);


        // Left half background
        mVBOLeftHalf = GlVertexBuffer.newInstance();

        // The left half spans x -1..0 and samples u 0..0.5, so it shows the left half of whichever
        // texture is bound.
        float[] vertices1 = new float[4 * 6];

        vertices1[0] = r.left;
        vertices1[1] = r.top;
        vertices1[2] = -0.1F;
        vertices1[3] = calcTexCoordU(r.left);
        vertices1[4] = calcTexCoordV(r.top);
        vertices1[5] = 1.0f;

        vertices1[6] = r.left;
        vertices1[7] = r.bottom;
        vertices1[8] = -0.1F;
        vertices1[9] = calcTexCoordU(r.left);
        vertices1[10] = calcTexCoordV(r.bottom);
        vertices1[11] = 1.0f;

        // Spine edge: x = 0 maps to u = 0.5, the same value calcTexCoordU(0) gives.
        vertices1[12] = 0.0F;
        vertices1[13] = r.top;
        vertices1[14] = -0.1F;
        vertices1[15] = 0.5F;
        vertices1[16] = calcTexCoordV(r.top);
        vertices1[17] = 1.0f;

        vertices1[18] = 0.0F;
        vertices1[19] = r.bottom;
        vertices1[20] = -0.1F;
        vertices1[21] = 0.5F;
        vertices1[22] = calcTexCoordV(r.bottom);
        vertices1[23] = 1.0f;
        mVBOLeftHalf.setData(BufferUtils.toFloatBuffer(vertices1), 6, GLES20.GL_STATIC_DRAW);

        // Right half background
        mVBORightHalf = GlVertexBuffer.newInstance();

        float[] vertices2 = new float[4 * 6];

        // The right half matches the left one on the other side: x 0..1 with u 0.5..1.
        vertices2[0] = 0.0F;
        vertices2[1] = r.top;
        vertices2[2] = -0.1F;
        vertices2[3] = 0.5F;
        vertices2[4] = calcTexCoordV(r.top);
        vertices2[5] = 1.0f;

        vertices2[6] = 0.0F;
        vertices2[7] = r.bottom;
        vertices2[8] = -0.1F;
        vertices2[9] = 0.5F;
        vertices2[10] = calcTexCoordV(r.bottom);
        vertices2[11] = 1.0f;

        vertices2[12] = r.right;
        vertices2[13] = r.top;
        vertices2[14] = -0.1F;
        vertices2[15] = calcTexCoordU(r.right);
        vertices2[16] = calcTexCoordV(r.top);
        vertices2[17] = 1.0f;

        vertices2[18] = r.right;
        vertices2[19] = r.bottom;
        vertices2[20] = -0.1F;
        vertices2[21] = calcTexCoordU(r.right);
        vertices2[22] = calcTexCoordV(r.bottom);
        vertices2[23] = 1.0f;
        mVBORightHalf.setData(BufferUtils.toFloatBuffer(vertices2), 6, GLES20.GL_STATIC_DRAW);

        // Must run before any draw, because setRectangle and calcPeelEffect write into the arrays
        // and buffers it creates.
        initVariables();
        mGLDrawTexture = GLDrawTexture.newInstance();
        mGLDrawLine = GLDrawLine.newInstance();
        mGLDrawShadow = GLDrawShadow.newInstance();
    }

    /**
     * Maps clip X -1..1 to texture U 0..1; for example, 0 gives 0.5.
     */
    private float calcTexCoordU(float v) {
        return (v + 1.0F) / 2.0F;
    }

    /**
     * Maps clip Y -1..1 to texture V 1..0, flipping vertically, so Y = 1 gives V = 0.
     */
    private float calcTexCoordV(float v) {
        return 1.0F - ((v + 1.0F) / 2.0F);
    }

    public static IRendererFunction newInstance() {
        return new EpubGLPeelRenderer();
    }

    /**
     * Writes one vertex in the 8-float layout the offset constants expect. mTextureY is written
     * twice so both the normal and the mirrored coordinate pairs have a V.
     */
    private void addVertex(PageVertex vertex) {
        mFrontData.put(vertex.mX);
        mFrontData.put(vertex.mY);
        mFrontData.put(vertex.mZ);
        mFrontData.put(vertex.mTextureX);
        mFrontData.put(vertex.mTextureY);
        mFrontData.put(vertex.mTextureMirrorX);
        mFrontData.put(vertex.mTextureY);
        mFrontData.put(vertex.mColor);
    }

    /**
     * Bends the page rectangle around a cylinder of radius ratio that touches the page along a
     * line through p at the given angle. Work happens in a rotated frame where that fold line is X
     * = 0. Points with X >= 0 stay flat, points from 0 to -ratio*PI wrap around the cylinder, and
     * points past that lie flat on the back at depth 2 * ratio. mPageCorners must already hold the
     * rectangle from setRectangle.
     */
    private void calcPeelEffect(PointF p, float angle, float ratio) {
        // Reset front and shadow data.
        mFrontData.clear();
        mRotatedVertices.clear();
        mInnerShadowVertices.clear();
        mDropShadowVertices.clear();

        // 1. Rotated vertices: mRotatedVertices, sorted by descending X
        for (int i = 0; i < 4; i++) {
            // Copies each corner into the fold frame: p moves to the origin, then a rotation by
            // -angle makes the fold line vertical.
            PageVertex rotated = new PageVertex();
            rotated.set(mPageCorners[i]);
            rotated.translate(-p.x, -p.y);
            rotated.rotateOverZ(-angle);

            // Insertion sort into descending X, with ties broken by larger Y first. For example, X
            // values 0.3, -1.2, 0.9, -0.5 end up as 0.9, 0.3, -0.5, -1.2.
            int index = 0;
            while (index < mRotatedVertices.size()) {
                PageVertex v = mRotatedVertices.get(index);
                if (rotated.mX > v.mX || rotated.mX == v.mX && rotated.mY > v.mY) break;
                index++;
            }
            mRotatedVertices.add(index, rotated);
        }

        // 2. Edges
        int[][] edges = new int[][] { {0, 1}, {0, 2}, {1, 3}, {2, 3} };
        {
            // The four index pairs must trace the rectangle outline. The longer of the two
            // distances from corner 0 is the diagonal, so when 0-2 is longer than 0-3 the pairs
            // become {0,1}, {0,3}, {1,2}, {2,3}.
            PageVertex v0 = mRotatedVertices.get(0);
            PageVertex v2 = mRotatedVertices.get(2);
            PageVertex v3 = mRotatedVertices.get(3);
            float dist02 = (float) Math.sqrt((float) (
                    Math.pow(v0.mX - v2.mX, 2.0) + Math.pow(v0.mY - v2.mY, 2.0)));
            float dist03 = (float) Math.sqrt((float) (
                    Math.pow(v0.mX - v3.mX, 2.0) + Math.pow(v0.mY - v3.mY, 2.0)));
            if (dist02 > dist03) {
                edges[1][1] = 3;
                edges[2][1] = 2;
            }
        }

        // 3. Reset the vertex counts
        mFrontPageVerticesCount = 0;
        mBackPageVerticesCount = 0;

        // Half the cylinder circumference: the length of page that wraps from the flat side over
        // to the back.
        float r = ratio * (float) Math.PI;
        mScanLines.clear();
        // The first cut is the fold line itself; it collects everything on the flat side.
        mScanLines.add(0F);
        for (int i = 1; i < mMaxSections; ++i) {
            // Evenly spaced cuts across the curl. With 20 sections and ratio 0.3, r is about 0.942
            // and the step about 0.0496, ending exactly at -r when i = 19.
            mScanLines.add(-(r * i) / (mMaxSections - 1));
        }
        // The final cut sits at the leftmost corner, so it gathers whatever lies past the curl.
        mScanLines.add(mRotatedVertices.get(3).mX);

        // 4. Calculation
        List<PageVertex> vertices = new ArrayList<PageVertex>();

        // Starts one unit right of the rightmost corner, so the first pass takes every corner with
        // X >= 0.
        float prevX = mRotatedVertices.get(0).mX + 1.0F;
        for (int i = 0; i < mScanLines.size(); ++i) {
            float X = mScanLines.get(i);

            for (int j = 0; j < mRotatedVertices.size(); ++j) {
                PageVertex rotated = mRotatedVertices.get(j);
                // Corners between the previous cut and this one are emitted too, so the strip
                // bends exactly at each corner instead of cutting across it.
                if ((X <= rotated.mX) && (rotated.mX <= prevX)) {
                    PageVertex clone = new PageVertex();
                    clone.set(rotated);

                    List<PageVertex> intersections = getIntersections(mRotatedVertices, edges, clone.mX);
                    // A corner with one crossing on its vertical line pairs up with it, higher Y
                    // first, matching the top-then-bottom order of the cut pairs. A corner with no
                    // crossing goes in alone; a corner with two crossings is not added.
                    if (intersections.size() == 1 && intersections.get(0).mY > rotated.mY) {
                        vertices.addAll(intersections);
                        vertices.add(clone);
                    } else if (intersections.size() <= 1) {
                        vertices.add(clone);
                        vertices.addAll(intersections);
                    }
                }
            }

            // A cut strictly inside the rectangle crosses two edges. Only then is the pair added,
            // higher Y first, so consecutive pairs form a triangle strip.
            List<PageVertex> intersections = getIntersections(mRotatedVertices, edges, X);
            if (intersections.size() == 2) {
                PageVertex rotated1 = intersections.get(0);
                PageVertex rotated2 = intersections.get(1);
                if (rotated1.mY < rotated2.mY) {
                    vertices.add(rotated2);
                    vertices.add(rotated1);
                } else {
                    vertices.add(rotated1);
                    vertices.add(rotated2);
                }
            } else {
                // Cuts outside the page, or crossing only one edge, add nothing.
                intersections.clear();
            }

            for (PageVertex vertex : vertices) {
                // 1. Default X Y(Already calculated)

                // 2. Z(Depth), Page Color and Shadow Size
                if (i == 0) {
                    // 0: base line
                    mFrontPageVerticesCount++;
                } else if (i != mScanLines.size() - 1 && r != 0F) {
                    // 1 ~ mMaxSections - 1: calculate X Y Z
                    double a = vertex.mX / r * (float) Math.PI;
                    // Cut 0 leaves vertices flat at depth 0 and counts them as front. On the inner
                    // cuts, and only when r is not 0, X is arc length along the cylinder: a = X /
                    // ratio runs from 0 at the fold to -PI at -r. With ratio 0.3, X = -0.471 gives
                    // a = -PI/2, so the new X is -0.3 and the depth is 0.3.
                    float cosA = (float) Math.cos(a);
                    float sinA = (float) Math.sin(a);

                    vertex.mX = ratio * sinA;
                    vertex.mZ = ratio - ratio * cosA;
                    // The X component of the shadow direction scales by cosA, so it shrinks to 0
                    // at the top of the curl and flips sign beyond it.
                    vertex.mShadowX = vertex.mShadowX * cosA;
                    // Depth ratio marks the top of the curl; from there on a vertex counts as
                    // back. Depth only grows as the cuts move left, so all front vertices are
                    // emitted before all back ones, and the draw helpers rely on that order.
                    if (vertex.mZ >= ratio) {
                        // The back shade rises from 0.4 at the top of the curl (sinA = -1) to 1.0
                        // at its end (sinA = 0), times mBackAlpha.
                        vertex.mColor = mBackAlpha * (0.4F + 0.6F * (float) Math.sqrt(sinA + 1.0F));
                        mBackPageVerticesCount++;
                    } else {
                        // The front shade falls from 1.0 at the fold to 0.7 at the top of the
                        // curl.
                        vertex.mColor = 0.7F + 0.3F * (float) Math.sqrt(sinA + 1.0F);
                        mFrontPageVerticesCount++;
                    }
                } else {
                    // Last scan line: mirror X onto the back side
                    vertex.mX = -vertex.mX - r;
                    // Past the curl (and on every later cut when r is 0), the page lies flat on
                    // the back. X is reflected about -r/2: for example, X = -1.5 with r = 0.942
                    // becomes 0.558, and X = -r lands on 0, where the curl ends.
                    vertex.mZ = 2 * ratio;
                    vertex.mShadowX = -vertex.mShadowX;
                    vertex.mColor = mBackAlpha;
                    mBackPageVerticesCount++;
                }

                // 3. Rotate and translate
                vertex.rotateOverZ(angle);
                // Leaves the fold frame: the vertex is rotated back by angle and then moved by p,
                // giving page coordinates.
                vertex.translate(p.x, p.y);

                // Stored before the shadow checks, so the buffer order is the emission order that
                // the two counts assume.
                addVertex(vertex);

                // Drop Shadow
                if (0 < vertex.mZ && vertex.mZ <= ratio) {
                    // Drop shadow, only for the rising part of the curl; flat vertices at depth 0
                    // cast none.
                    EpubGLPeelRenderer.ShadowVertex shadow = new EpubGLPeelRenderer.ShadowVertex();
                    shadow.mX = vertex.mX;
                    shadow.mY = vertex.mY;
                    shadow.mZ = vertex.mZ;
                    // The offset points along -(cos angle, sin angle) with length depth / 2, so
                    // depth 0.3 pushes it 0.15. Its weight, depth / ratio, reaches 1 at the top.
                    shadow.mShadowX = -(float) Math.cos(angle) * vertex.mZ / 2.0F;
                    shadow.mShadowY = -(float) Math.sin(angle) * vertex.mZ / 2.0F;
                    shadow.mShadowColor = vertex.mZ / ratio;
                    // Inserting at (size + 1) / 2 keeps the list as a loop: arrivals a, b, c, d,
                    // e, f give a, c, e, f, d, b, so top points run forward and bottom points come
                    // back in reverse.
                    mDropShadowVertices.add((mDropShadowVertices.size() + 1) / 2, shadow);
                } else if (ratio < vertex.mZ) {
                    // Inner Shadow
                    EpubGLPeelRenderer.ShadowVertex shadow = new EpubGLPeelRenderer.ShadowVertex();
                    shadow.mX = vertex.mX;
                    shadow.mY = vertex.mY;
                    shadow.mZ = vertex.mZ;
                    // The inner shadow on the back grows with how far the vertex is past the top.
                    // Its offset scales by (depth - ratio) / 3, and its weight (depth - ratio) /
                    // (2 * ratio) reaches 0.5 at depth 2 * ratio.
                    shadow.mShadowX = vertex.mShadowX * ((vertex.mZ - ratio) / 3.0F);
                    shadow.mShadowY = vertex.mShadowY * ((vertex.mZ - ratio) / 3.0F);
                    shadow.mShadowColor = (vertex.mZ - ratio) / (ratio * 2F);
                    mInnerShadowVertices.add((mInnerShadowVertices.size() + 1) / 2, shadow);
                }
            }
            // The list is reused for the next cut. prevX becomes this cut, so the next corner test
            // covers only the slice between the two cuts.
            vertices.clear();
            prevX = X;
        }

        mFrontData.position(0);

        // Update Shadow Fill VBO
        mShadowData.clear();
        // Each shadow vertex becomes two points: the edge itself with alpha interpolate(0, 0.7,
        // weight), and the edge moved by its offset with alpha 0, so each strip fades outward. A
        // weight of 0.5 gives alpha 0.35.
        mShadowOuterCount = 0;
        for (EpubGLPeelRenderer.ShadowVertex v : mDropShadowVertices) {
            mShadowData.put(v.mX);
            mShadowData.put(v.mY);
            mShadowData.put(v.mZ);
            mShadowData.put(EpubGLPeelRenderer.SColor.interpolate(0.0F, EpubGLPeelRenderer.mShadowInnerAlpha, v.mShadowColor));
            mShadowData.put(v.mX + v.mShadowX);
            mShadowData.put(v.mY + v.mShadowY);
            mShadowData.put(v.mZ);
            mShadowData.put(0.0F);
            mShadowOuterCount += 2;
        }
        // The inner run follows the drop run in the same buffer; drawShadow starts it at
        // mShadowOuterCount.
        mShadowInnerCount = 0;
        for (EpubGLPeelRenderer.ShadowVertex v : mInnerShadowVertices) {
            mShadowData.put(v.mX);
            mShadowData.put(v.mY);
            mShadowData.put(v.mZ);
            mShadowData.put(EpubGLPeelRenderer.SColor.interpolate(0.0F, EpubGLPeelRenderer.mShadowInnerAlpha, v.mShadowColor));
            mShadowData.put(v.mX + v.mShadowX);
            mShadowData.put(v.mY + v.mShadowY);
            mShadowData.put(v.mZ);
            mShadowData.put(0.0F);
            mShadowInnerCount += 2;
        }
        // Rewinds so updateVBOs reads from the first point.
        mShadowData.position(0);
    }

    /**
     * Draws the back-facing part of the page with the normal texture coordinates. Starting two
     * vertices before the end of the front run repeats the last front pair, so the strip joins the
     * fold without a gap. For example, 10 front and 30 back vertices draw from index 8 with a
     * count of 32.
     */
    private void drawBackSurface(@NonNull Texture texture, FloatBuffer pvMatrix) {
        int fromIndex = Math.max(0, mFrontPageVerticesCount - 2);
        int count = mFrontPageVerticesCount + mBackPageVerticesCount - fromIndex;

        // Draw back surface
        mVBOFront.bind();
        mGLDrawTexture.useProgram();

        // The sampler reads texture unit 1, so set_uTex(1) must match this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

        mGLDrawTexture.set_uTex(1);
        mGLDrawTexture.set_uPVMatrix(pvMatrix);
        mGLDrawTexture.set_aPosition(SIZE_OF_FLOAT * mVBOFront.stride(), VERTEX_OFFSET);
        mGLDrawTexture.set_aTexCoord(SIZE_OF_FLOAT * mVBOFront.stride(), SIZE_OF_FLOAT * TEXCOORD_OFFSET);
        mGLDrawTexture.set_aDiffuse(SIZE_OF_FLOAT * mVBOFront.stride(), SIZE_OF_FLOAT * DIFFUSE_OFFSET);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, fromIndex, count);
        mGLDrawTexture.release();
        mVBOFront.unbind();

        if (bShowDebugLine) {
            drawWireFrameBack(pvMatrix);
        }
    }

    /**
     * Draws one static quad from the constructor in its 6-float layout. The shade sits at float 5,
     * hence DIFFUSE_OFFSET - 2.
     */
    private void drawBackground(VertexBuffer vbo, @NonNull Texture texture, FloatBuffer pvMatrix) {
        vbo.bind();
        mGLDrawTexture.useProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

        mGLDrawTexture.set_uTex(1);
        mGLDrawTexture.set_uPVMatrix(pvMatrix);
        mGLDrawTexture.set_aPosition(SIZE_OF_FLOAT * vbo.stride(), VERTEX_OFFSET);
        mGLDrawTexture.set_aTexCoord(SIZE_OF_FLOAT * vbo.stride(), SIZE_OF_FLOAT * TEXCOORD_OFFSET);
        mGLDrawTexture.set_aDiffuse(SIZE_OF_FLOAT * vbo.stride(), SIZE_OF_FLOAT * (DIFFUSE_OFFSET - 2));

        // Four strip vertices form the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        mGLDrawTexture.release();
        vbo.unbind();
    }

    /**
     * Draws the flat and front-facing run, vertices 0 to mFrontPageVerticesCount - 1, with the
     * given texture.
     */
    private void drawFrontSurface(@NonNull Texture texture, FloatBuffer pvMatrix) {
        // Draw front surface
        mVBOFront.bind();
        mGLDrawTexture.useProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

        mGLDrawTexture.set_uTex(1);
        mGLDrawTexture.set_uPVMatrix(pvMatrix);
        mGLDrawTexture.set_aPosition(SIZE_OF_FLOAT * mVBOFront.stride(), VERTEX_OFFSET);
        mGLDrawTexture.set_aTexCoord(SIZE_OF_FLOAT * mVBOFront.stride(), SIZE_OF_FLOAT * TEXCOORD_OFFSET);
        mGLDrawTexture.set_aDiffuse(SIZE_OF_FLOAT * mVBOFront.stride(), SIZE_OF_FLOAT * DIFFUSE_OFFSET);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mFrontPageVerticesCount);
        mGLDrawTexture.release();
        mVBOFront.unbind();

        if (bShowDebugLine) {
            drawWireFrame(pvMatrix);
        }
    }


    /**
     * Uses the same vertex range as drawBackSurface, but the texture coordinates start at
     * TEXMIRRORED_OFFSET. That gives U = 1 - normal U, so the texture is flipped left to right.
     */
    private void drawMirroredSurface(@NonNull Texture texture, FloatBuffer pvMatrix) {
        int fromIndex = Math.max(0, mFrontPageVerticesCount - 2);
        int count = mFrontPageVerticesCount + mBackPageVerticesCount - fromIndex;

        // Draw back surface with mirrored texture coordinates
        mVBOFront.bind();
        mGLDrawTexture.useProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

        mGLDrawTexture.set_uTex(1);
        mGLDrawTexture.set_uPVMatrix(pvMatrix);
        mGLDrawTexture.set_aPosition(SIZE_OF_FLOAT * mVBOFront.stride(), VERTEX_OFFSET);
        mGLDrawTexture.set_aTexCoord(SIZE_OF_FLOAT * mVBOFront.stride(), SIZE_OF_FLOAT * TEXMIRRORED_OFFSET);
        mGLDrawTexture.set_aDiffuse(SIZE_OF_FLOAT * mVBOFront.stride(), SIZE_OF_FLOAT * DIFFUSE_OFFSET);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, fromIndex, count);
        mGLDrawTexture.release();
        mVBOFront.unbind();
    }

    /**
     * In draw, this always runs after the front surface and before the back or mirrored one.
     * Blending mixes each shadow strip by its per-vertex alpha.
     */
    private void drawShadow(FloatBuffer pvMatrix) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mVBOShadow.bind();

        // Debug outline of both shadow runs in white.
        if (bShadowLine) {
            mGLDrawLine.useProgram();

            mGLDrawLine.set_uPVMatrix(pvMatrix);
            mGLDrawLine.set_uLineColor(1.0F, 1.0F, 1.0F, 1.0F);
            mGLDrawLine.set_aPosition(SIZE_OF_FLOAT * mVBOShadow.stride(), VERTEX_OFFSET);
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, mShadowOuterCount);
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, mShadowOuterCount, mShadowInnerCount);
            mGLDrawLine.release();

        }

        mGLDrawShadow.useProgram();
        mGLDrawShadow.set_uPVMatrix(pvMatrix);
        mGLDrawShadow.set_aPosition(SIZE_OF_FLOAT * mVBOShadow.stride(), VERTEX_OFFSET);
        // Alpha is float 3 (SHADOW_ALPHA) of each 4-float shadow point.
        mGLDrawShadow.set_aAlpha(SIZE_OF_FLOAT * mVBOShadow.stride(), SIZE_OF_FLOAT * EpubGLPeelRenderer.SHADOW_ALPHA);

        // The drop and inner runs are separate strips, so no triangle joins the end of one run to
        // the start of the other.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mShadowOuterCount);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, mShadowOuterCount, mShadowInnerCount);
        mGLDrawShadow.release();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);

        mVBOShadow.unbind();
    }

    // Draw wire frames on front surface
    private void drawWireFrame(FloatBuffer pvMatrix) {
        // Blue outline of the front strip, drawn only when bShowDebugLine is set.
        GLES20.glLineWidth(4.0F);

        mVBOFront.bind();
        mGLDrawLine.useProgram();

        mGLDrawLine.set_uPVMatrix(pvMatrix);
        mGLDrawLine.set_uLineColor(0.0F, 0.0F, 1.0F, 1.0F);
        mGLDrawLine.set_aPosition(SIZE_OF_FLOAT * mVBOFront.stride(), VERTEX_OFFSET);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, mFrontPageVerticesCount);
        mGLDrawLine.release();
        mVBOFront.unbind();
    }

    // Draw wire frames on back surface
    private void drawWireFrameBack(FloatBuffer pvMatrix) {
        // Red outline over the same range that drawBackSurface uses.
        int fromIndex = Math.max(0, mFrontPageVerticesCount - 2);
        int count = mFrontPageVerticesCount + mBackPageVerticesCount - fromIndex;

        GLES20.glLineWidth(4.0F);
        mVBOFront.bind();
        mGLDrawLine.useProgram();

        mGLDrawLine.set_uPVMatrix(pvMatrix);
        mGLDrawLine.set_uLineColor(1.0f, 0.0f, 0.0f, 1.0f);
        mGLDrawLine.set_aPosition(SIZE_OF_FLOAT * mVBOFront.stride(), VERTEX_OFFSET);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, fromIndex, count);
        mGLDrawLine.release();
        mVBOFront.unbind();
    }

    /**
     * Returns where the vertical line at X crosses each listed edge, interpolating position, both
     * texture U values, V and shadow direction. An edge's first index is lower in the sorted list,
     * so its first vertex has the larger X. X must lie strictly between the two ends, so a line
     * through a corner skips the edges that end there.
     */
    private List<PageVertex> getIntersections(List<PageVertex> pageVertices, int[][] vector, float X) {
        List<PageVertex> result = new ArrayList<PageVertex>(2);

        for (int i = 0; i < vector.length; i++) {
            PageVertex vector1 = pageVertices.get(vector[i][0]);
            PageVertex vector2 = pageVertices.get(vector[i][1]);

            if (vector2.mX < X && X < vector1.mX) {
                // The weight is the fraction from the left end: ends at X -1 and 1 with X = 0 give
                // 0.5, the edge midpoint.
                float weight = (X - vector2.mX) / (vector1.mX - vector2.mX);
                PageVertex intersection = new PageVertex();
                // Fields that are not interpolated, such as depth and shade, come from the left
                // end.
                intersection.set(vector2);
                intersection.mX = X;
                intersection.mY += (vector1.mY - vector2.mY) * weight;
                intersection.mTextureX += (vector1.mTextureX - vector2.mTextureX) * weight;
                intersection.mTextureMirrorX += (vector1.mTextureMirrorX - vector2.mTextureMirrorX) * weight;
                intersection.mTextureY += (vector1.mTextureY - vector2.mTextureY) * weight;
                intersection.mShadowX += (vector1.mShadowX - vector2.mShadowX) * weight;
                intersection.mShadowY += (vector1.mShadowY - vector2.mShadowY) * weight;
                result.add(intersection);
            }
        }

        return result;
    }

    /**
     * Sizes the scratch storage from mMaxSections. With 20 sections, the front buffer request is
     * 16 * 48 = 768 and the shadow request is 32 * 22 = 704.
     */
    private void initVariables() {
        mPageCorners = new PageVertex[4];
        for (int i = 0; i < mPageCorners.length; i++)
            mPageCorners[i] = new PageVertex();

        mRotatedVertices = new ArrayList<PageVertex>(4);
        mScanLines = new ArrayList<Float>(mMaxSections + 2);

        mFrontData = BufferUtils.allocateFloatBuffer(16 * (mMaxSections * 2 + 8));
        mShadowData = BufferUtils.allocateFloatBuffer(32 * (mMaxSections + 2));
        mInnerShadowVertices = new ArrayList<EpubGLPeelRenderer.ShadowVertex>((mMaxSections + 2) * 2);
        mDropShadowVertices = new ArrayList<EpubGLPeelRenderer.ShadowVertex>((mMaxSections + 2) * 2);
    }

    /**
     * Points the texture at a page and refreshes it with the bookmark size and density. draw calls
     * this before checking isAvailable.
     */
    private void setPageData(IPageTexture texture, IPageData data, float dimension) {
        texture.setPageData(data);
        texture.updateTexture(bmSize, dimension);
    }

    /**
     * Converts a pixel rectangle for the left page to the -1..1 range, with its right edge as the
     * spine at 0. For example, left 10 and right 500 give 10 / 500 - 1 = -0.98.
     */
    private void setPeelViewportAsLeft(RectF viewport) {
        float leftWeight = viewport.right * 2.0F;
        float verticalWeight = viewport.bottom + viewport.top;

        mPeelViewport.left = (viewport.left * 2.0F / leftWeight - 1.0F);
        mPeelViewport.right = (0.0F);
        // The vertical range is centred on (top + bottom) / 2: top 10 and bottom 990 map to -0.98
        // and 0.98.
        mPeelViewport.top = (viewport.top * 2.0F / verticalWeight - 1.0F);
        mPeelViewport.bottom = (viewport.bottom * 2.0F / verticalWeight - 1.0F);
    }

    /**
     * Right-page version: the left edge is the spine at 0 and the right edge scales by it, so left
     * 500 and right 990 give 990 / 500 - 1 = 0.98.
     */
    private void setPeelViewportAsRight(RectF viewport) {
        float leftWeight = viewport.left * 2.0F;
        float verticalWeight = viewport.bottom + viewport.top;

        mPeelViewport.left = (0.0F);
        mPeelViewport.right = (viewport.right * 2.0F / leftWeight - 1.0F);
        mPeelViewport.top = (viewport.top * 2.0F / verticalWeight - 1.0F);
        mPeelViewport.bottom = (viewport.bottom * 2.0F / verticalWeight - 1.0F);
    }

    /**
     * Single-page version: both edges scale about their midpoint, so left 10 and right 990 give
     * -0.98 and 0.98.
     */
    private void setPeelViewportAsSpread(RectF viewport) {
        float leftWeight = viewport.left + viewport.right;
        float verticalWeight = viewport.bottom + viewport.top;

        mPeelViewport.left = (viewport.left * 2.0F / leftWeight - 1.0F);
        mPeelViewport.right = (viewport.right * 2.0F / leftWeight - 1.0F);
        mPeelViewport.top = (viewport.top * 2.0F / verticalWeight - 1.0F);
        mPeelViewport.bottom = (viewport.bottom * 2.0F / verticalWeight - 1.0F);
    }

    /**
     * Fills the four corners with position, U and V as in calcTexCoordU and calcTexCoordV,
     * mirrored U = 1 - U, and an outward diagonal shadow direction of ±1.4 per axis. The order is
     * left-bottom, left-top, right-bottom, right-top; calcPeelEffect re-sorts the corners.
     */
    private synchronized void setRectangle(float left, float top, float right, float bottom) {
        mPageCorners[0].mX = left;
        mPageCorners[0].mY = bottom;
        mPageCorners[0].mTextureX = (left + 1.0F) / 2.0F;
        mPageCorners[0].mTextureMirrorX = 1.0F - (left + 1.0F) / 2.0F;
        mPageCorners[0].mTextureY = 1.0F - (bottom + 1.0F) / 2.0F;
        mPageCorners[0].mShadowX = -1.4F;
        mPageCorners[0].mShadowY = 1.4F;
        mPageCorners[1].mX = left;
        mPageCorners[1].mY = top;
        mPageCorners[1].mTextureX = (left + 1.0F) / 2.0F;
        mPageCorners[1].mTextureMirrorX = 1.0F - (left + 1.0F) / 2.0F;
        mPageCorners[1].mTextureY = 1.0F - (top + 1.0F) / 2.0F;
        mPageCorners[1].mShadowX = -1.4F;
        mPageCorners[1].mShadowY = -1.4F;
        mPageCorners[2].mX = right;
        mPageCorners[2].mY = bottom;
        mPageCorners[2].mTextureX = (right + 1.0F) / 2.0F;
        mPageCorners[2].mTextureMirrorX = 1.0F - (right + 1.0F) / 2.0F;
        mPageCorners[2].mTextureY = 1.0F - (bottom + 1.0F) / 2.0F;
        mPageCorners[2].mShadowX = 1.4F;
        mPageCorners[2].mShadowY = 1.4F;
        mPageCorners[3].mX = right;
        mPageCorners[3].mY = top;
        mPageCorners[3].mTextureX = (right + 1.0F) / 2.0F;
        mPageCorners[3].mTextureMirrorX = 1.0F - (right + 1.0F) / 2.0F;
        mPageCorners[3].mTextureY = 1.0F - (top + 1.0F) / 2.0F;
        mPageCorners[3].mShadowX = 1.4F;
        mPageCorners[3].mShadowY = -1.4F;
    }

    /**
     * Rewinds and uploads both scratch buffers. It must follow calcPeelEffect, whose counts limit
     * what the helpers later draw.
     */
    private void updateVBOs() {
        mFrontData.position(0);
        mVBOFront.setData(mFrontData, VERTEX_DATA_STRIDE, GLES20.GL_STREAM_DRAW);

        mShadowData.position(0);
        mVBOShadow.setData(mShadowData, SHADOW_STRIDE, GLES20.GL_STREAM_DRAW);
    }

    /**
     * Per-frame entry point. It turns the drag into a peel point, fold angle and curl radius,
     * rebuilds the curled mesh, then draws backgrounds, surfaces and shadows for the page and drag
     * directions. data holds the previous, current and next pages at indices 0, 1 and 2;
     * pageTextures[0] shows the current page and pageTextures[1] the neighbour.
     */
    @Override
    public void draw(@NonNull IDrawingContext context, @NonNull float[] current, @NonNull float[] start, IPageRenderer.IOperation operation) {
        bmSize = context.getBookmarkSize();
        IPageData[] data = context.getPageData();
        // Page info, and so the view type and viewport, comes from the current page.
        IEpubPageInfo pageInfo = data[1].getPageInfo();
        int pageDirection = context.getPageDirection();
        int dragDirection = operation.direction();
        // Drag deltas are doubled and Y is negated: a move of 0.2 right and 0.1 down gives dx 0.4
        // and dy -0.2.
        float dx = 2.0F * (current[0] - start[0]);
        float dy = -2.0F * (current[1] - start[1]);
        float angle = 0.0F;

        FloatBuffer pvMatrix = BufferUtils.toFloatBuffer(context.getPvMatrix());
        // View type 1 is treated as a two-page spread throughout this method.
        boolean twoPageSpread = (pageInfo.getViewType() == 1);

        // Setup happens only while bPeelInit is false. Each known direction pair picks the anchor
        // offset, start edge, back alpha and the viewport that becomes mPeelViewport. Unknown
        // values leave the flag false, so the next frame tries again.
        if (!bPeelInit) {
            IEpubViewport viewport = pageInfo.getViewport();
            switch (pageDirection) {
                case 0:
                    switch (dragDirection) {
                        case 1: {
                            if (twoPageSpread) {
                                mAnchorOffset = mAnchorOffsetForLTR;
                                position.set(1.0F, 0.0F);
                                mBackAlpha = mBackAlphaTwoPage;
                                // Spread: the right page peels, and its viewport is converted with
                                // the spine at 0.
                                setPeelViewportAsRight(viewport.getRightViewport());
                            } else {
                                mAnchorOffset = mAnchorOffsetForLTR;
                                position.set(1.0F, 0.0F);
                                mBackAlpha = mBackAlphaSinglePage;
                                setPeelViewportAsSpread(viewport.getCenterViewport());
                            }
                            bPeelInit = true;
                        }
                        break;

                        case 2: {
                            if (twoPageSpread) {
                                mAnchorOffset = mAnchorOffsetForRTL;
                                position.set(-1.0F, 0.0F);
                                mBackAlpha = mBackAlphaTwoPage;
                                setPeelViewportAsLeft(viewport.getLeftViewport());
                            } else {
                                mAnchorOffset = mAnchorOffsetForLTR;
                                position.set(-1.0F, 0.0F);
                                mBackAlpha = mBackAlphaSinglePage;
                                setPeelViewportAsSpread(viewport.getCenterViewport());
                            }
                            bPeelInit = true;
                        }
                        break;

                        default:
                            break;
                    }
                    break;

                case 1:
                    switch (dragDirection) {
                        case 1: {
                            if (twoPageSpread) {
                                mAnchorOffset = mAnchorOffsetForRTL;
                                position.set(-1.0F, 0.0F);
                                mBackAlpha = mBackAlphaTwoPage;
                                setPeelViewportAsLeft(viewport.getLeftViewport());
                            } else {
                                mAnchorOffset = mAnchorOffsetForRTL;
                                position.set(-1.0F, 0.0F);
                                mBackAlpha = mBackAlphaSinglePage;
                                setPeelViewportAsSpread(viewport.getCenterViewport());
                            }
                            bPeelInit = true;
                        }
                        break;

                        case 2: {
                            if (twoPageSpread) {
                                mAnchorOffset = mAnchorOffsetForLTR;
                                position.set(1.0F, 0.0F);
                                mBackAlpha = mBackAlphaTwoPage;
                                setPeelViewportAsRight(viewport.getRightViewport());
                            } else {
                                mAnchorOffset = mAnchorOffsetForRTL;
                                position.set(1.0F, 0.0F);
                                mBackAlpha = mBackAlphaSinglePage;
                                setPeelViewportAsSpread(viewport.getCenterViewport());
                            }
                            bPeelInit = true;
                        }
                        break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }

        // The peel point is the start edge plus 1.25 * dx, clipped to the peeling half in a spread
        // or to the full -1..1 width otherwise. Start 1 with dx -0.4 gives 0.5. Unknown directions
        // leave it at (0, 0).
        PointF peeledPos = new PointF();
        switch (pageDirection) {
            case 0:
               switch (dragDirection) {
                   case 1: {
                       if (twoPageSpread) {
                           peeledPos.set(clip(position.x + 1.25F * dx, 0.0F, 1.0F),
                                   clip(position.y + dy, -1.0F, 1.0F));
                       } else {
                           peeledPos.set(clip(position.x + 1.25F * dx, -1.0F, 1.0F),
                                   clip(position.y + dy, -1.0F, 1.0F));
                       }
                   }
                   break;

                   case 2: {
                       if (twoPageSpread) {
                           peeledPos.set(clip(position.x + 1.25F * dx, -1.0F, 0.0F),
                                   clip(position.y + dy, -1.0F, 1.0F));
                       } else {
                           peeledPos.set(clip(position.x + 1.25F * dx, -1.0F, 1.0F),
                                   clip(position.y + dy, -1.0F, 1.0F));
                       }
                   }
                   break;

                   default:
                       break;
               }
               break;

            case 1:
                switch (dragDirection) {
                    case 1: {
                        if (twoPageSpread) {
                            peeledPos.set(clip(position.x + 1.25F * dx, -1.0F, 0.0F),
                                    clip(position.y + dy, -1.0F, 1.0F));
                        } else {
                            peeledPos.set(clip(position.x + 1.25F * dx, -1.0F, 1.0F),
                                    clip(position.y + dy, -1.0F, 1.0F));
                        }
                    }
                    break;

                    case 2: {
                        if (twoPageSpread) {
                            peeledPos.set(clip(position.x + 1.25F * dx, 0.0F, 1.0F),
                                    clip(position.y + dy, -1.0F, 1.0F));
                        } else {
                            peeledPos.set(clip(position.x + 1.25F * dx, -1.0F, 1.0F),
                                    clip(position.y + dy, -1.0F, 1.0F));
                        }
                    }
                    break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // x1, y1 aim at the anchor; y1 starts at the peel height and is clamped to [y2, x2] below.
        float x1 = -mAnchorOffset;
        float y1 = peeledPos.y;
        float x2 = 0.0F;
        float y2 = 0.0F;
        float radius = 0.0F;

        if (pageDirection == 0) {
            switch (dragDirection) {
                case 1: {
                    if (twoPageSpread) {
                        setRectangle(0.0F, mPeelViewport.top, mPeelViewport.right, mPeelViewport.bottom);
                        // Spread: the radius is 0.25 * x and y1 is limited to ±x, so x = 0.5 gives
                        // radius 0.125 and limits ±0.5.
                        radius = 0.25F * peeledPos.x;
                        x2 = peeledPos.x / 1.0F * 1.0F;
                        y2 = peeledPos.x / -1.0F * 1.0F;
                    } else {
                        setRectangle(mPeelViewport.left, mPeelViewport.top, mPeelViewport.right, mPeelViewport.bottom);
                        // Single page: the radius is 0.15 + 0.15 * x and the limits are ±(1 + x) /
                        // 2. x = 0.5 gives radius 0.225 and limits ±0.75; both shrink toward 0 as
                        // x nears -1.
                        radius = 0.15F + 0.15F * peeledPos.x;
                        x2 = (1.0F + peeledPos.x) / 2.0F * 1.0F;
                        y2 = (1.0F + peeledPos.x) / 2.0F * -1.0F;
                    }
                }
                break;

                case 2: {
                    if (twoPageSpread) {
                        setRectangle(mPeelViewport.left, mPeelViewport.top, 0.0F, mPeelViewport.bottom);
                        y2 = peeledPos.x / 1.0F * 1.0F;
                        // Left-page spread: x is at most 0 here, so the radius is -0.25 * x and y1
                        // ranges from x up to -x.
                        radius = -peeledPos.x * 0.25F;
                        x2 = peeledPos.x / -1.0F * 1.0F;
                    } else {
                        setRectangle(mPeelViewport.left, mPeelViewport.top, mPeelViewport.right, mPeelViewport.bottom);
                        radius = 0.15F + 0.15F * peeledPos.x;
                        x2 = (1.0F + peeledPos.x) / 2.0F * 1.0F;
                        y2 = (1.0F + peeledPos.x) / 2.0F * -1.0F;
                    }
                }
                break;

                default:
                    break;
            }
        } else if (pageDirection == 1) {
            switch (dragDirection) {
                case 1: {
                    if (twoPageSpread) {
                        setRectangle(mPeelViewport.left, mPeelViewport.top, 0.0F, mPeelViewport.bottom);
                        radius = peeledPos.x * -0.25F;
                        x2 = peeledPos.x / -1.0F * 1.0F;
                        y2 = peeledPos.x / 1.0F * 1.0F;
                    } else {
                        setRectangle(mPeelViewport.left, mPeelViewport.top, mPeelViewport.right, mPeelViewport.bottom);
                        // Single page, other direction: the radius is 0.15 - 0.15 * x and the
                        // limits are ±(1 - x) / 2, so x = -0.5 gives radius 0.225 and limits
                        // ±0.75.
                        radius = 0.15F - peeledPos.x * 0.15F;
                        y2 = (peeledPos.x - 1.0F) / -2.0F * -1.0F;
                        x2 = (peeledPos.x - 1.0F) / -2.0F * 1.0F;
                    }
                }
                break;

                case 2: {
                    if (twoPageSpread) {
                        setRectangle(0.0F, mPeelViewport.top, mPeelViewport.right, mPeelViewport.bottom);
                        radius = -peeledPos.x * -0.25F;
                        x2 = peeledPos.x / 1.0F * 1.0F;
                        y2 = peeledPos.x / -1.0F * 1.0F;
                    } else {
                        setRectangle(mPeelViewport.left, mPeelViewport.top, mPeelViewport.right, mPeelViewport.bottom);
                        radius = 0.15F - peeledPos.x * 0.15F;
                        y2 = (peeledPos.x - 1.0F) / -2.0F * -1.0F;
                        x2 = (peeledPos.x - 1.0F) / -2.0F * 1.0F;
                    }
                }
                break;

                default:
                    break;
            }
        }

        // Clamps y1 into [y2, x2], so the fold angle cannot tilt past the limits set above.
        if (y1 > x2) y1 = x2;
        if (y1 < y2) y1 = y2;

        /**
         * Now:
         *   x1, y1 -> direction to the anchor point
         *   x2, y2 -> upper and lower limit of y1
         *   radius -> radius for curve
         */
        angle = (float) Math.acos(x1 / (float) Math.sqrt((x1 * x1) + (y1 * y1)));

        // The angle is acos of x1 over the length of (x1, y1), which lies in 0..PI. It is negated
        // when y1 is above 0, and again for a single page dragged in direction 2. x1 = -2 and y1 =
        // 0.5 give acos(-0.970) ≈ 2.897, which becomes -2.897.
        if (y1 > 0) angle = -angle;

        if (!twoPageSpread && dragDirection == 2) {
            angle = -angle;
        }

        Logger.debug("calcPeelEffect(p(x:%.2f, y:%.2f), a:%.2f, r:%.2f)", peeledPos.x, peeledPos.y, angle, radius);

        // The mesh is built first and uploaded second; the draw helpers below read the counts and
        // VBOs these two calls fill.
        calcPeelEffect(peeledPos, angle, radius);
        updateVBOs();

        IPageData pageDataPrev = data[0];
        IPageData pageDataCurr = data[1];
        IPageData pageDataNext = data[2];
        IPageTexture[] pageTextures = context.getPageTextures();
        IPageTexture peelPageTexture = pageTextures[0];
        float density = context.getDensity();
        // Squared drag length; a value below 0.01 means the doubled drag is shorter than 0.1.
        float distance = dy * dy + dx * dx;

        // Notify a frame change while the touch has barely moved.
        if (distance < 0.01 && context instanceof ISvDrawingContext) {
            if (pageDataCurr instanceof ISvPageData) {
                ((ISvDrawingContext) context).frameChange((ISvPageData) pageDataCurr);
            }
        }
        // The current page is always loaded into pageTextures[0] before anything is drawn.
        setPageData(peelPageTexture, pageDataCurr, density);

        // Direction -1 shows the current page flat with no peel, though the mesh above was still
        // built.
        if (pageDirection == -1) {
            if (peelPageTexture.isAvailable()) drawBackground(mVBOFull, peelPageTexture, pvMatrix);
        }
        else
        {
            switch (pageDirection) {
                case 0:
                    switch (dragDirection) {
                        // Drag direction 0 shows the current page flat.
                        case 0: {
                            if (peelPageTexture.isAvailable()) drawBackground(mVBOFull, peelPageTexture, pvMatrix);
                        }
                        break;

                        case 1: {
                            // The next page loads into the second texture. Drawing goes
                            // backgrounds, front surface, shadow, then the back or mirrored
                            // surface.
                            IPageTexture nextPageTexture = pageTextures[1];
                            setPageData(nextPageTexture, pageDataNext, density);

                            if (twoPageSpread)
                            {
                                // Spread: the current page sits on the left half, the next page on
                                // the right, and the next page's mirrored texture covers the
                                // curled back.
                                if (peelPageTexture.isAvailable()) drawBackground(mVBOLeftHalf, peelPageTexture, pvMatrix);
                                if (nextPageTexture.isAvailable()) drawBackground(mVBORightHalf, nextPageTexture, pvMatrix);

                                if (peelPageTexture.isAvailable()) drawFrontSurface(peelPageTexture, pvMatrix);
                                drawShadow(pvMatrix);
                                if (nextPageTexture.isAvailable()) drawMirroredSurface(nextPageTexture, pvMatrix);
                            }
                            else
                            {
                                // Single page: the next page fills the screen underneath, and the
                                // current page curls over it, showing itself on the back.
                                if (nextPageTexture.isAvailable()) drawBackground(mVBOFull, nextPageTexture, pvMatrix);

                                if (peelPageTexture.isAvailable()) drawFrontSurface(peelPageTexture, pvMatrix);
                                drawShadow(pvMatrix);
                                if (peelPageTexture.isAvailable()) drawBackSurface(peelPageTexture, pvMatrix);
                            }
                        }
                        break;

                        case 2: {
                            // Backward drag: the previous page loads into the second texture.
                            IPageTexture prevPageTexture = pageTextures[1];
                            setPageData(prevPageTexture, pageDataPrev, density);

                            if (twoPageSpread)
                            {
                                // Spread: the previous page sits on the left, and the current page
                                // sits on the right and also forms the front strip; the previous
                                // page shows mirrored on the back.
                                if (prevPageTexture.isAvailable()) drawBackground(mVBOLeftHalf, prevPageTexture, pvMatrix);
                                if (peelPageTexture.isAvailable()) {
                                    drawBackground(mVBORightHalf, peelPageTexture, pvMatrix);
                                    drawFrontSurface(peelPageTexture, pvMatrix);
                                }
                                drawShadow(pvMatrix);
                                if (prevPageTexture.isAvailable()) drawMirroredSurface(prevPageTexture, pvMatrix);
                            }
                            else
                            {
                                // Single page: the current page lies underneath, and the previous
                                // page supplies both the front and the back strips.
                                if (peelPageTexture.isAvailable()) drawBackground(mVBOFull, peelPageTexture, pvMatrix);

                                if (prevPageTexture.isAvailable()) drawFrontSurface(prevPageTexture, pvMatrix);
                                drawShadow(pvMatrix);
                                if (prevPageTexture.isAvailable()) drawBackSurface(prevPageTexture, pvMatrix);
                            }
                        }
                        break;

                        default:
                            break;
                    }
                    break;

                case 1:
                    switch (dragDirection) {
                        case 0: {
                            if (peelPageTexture.isAvailable()) drawBackground(mVBOFull, peelPageTexture, pvMatrix);
                        }
                        break;

                        case 1: {
                            IPageTexture nextPageTexture = pageTextures[1];
                            setPageData(nextPageTexture, pageDataNext, density);

                            if (twoPageSpread)
                            {
                                if (nextPageTexture.isAvailable()) drawBackground(mVBOLeftHalf, nextPageTexture, pvMatrix);
                                if (peelPageTexture.isAvailable()) {
                                    drawBackground(mVBORightHalf, peelPageTexture, pvMatrix);
                                    drawFrontSurface(peelPageTexture, pvMatrix);
                                }
                                // In this case the shadow and the mirrored surface are drawn only
                                // when the next page's texture is available.
                                if (nextPageTexture.isAvailable()) {
                                    drawShadow(pvMatrix);
                                    drawMirroredSurface(nextPageTexture, pvMatrix);
                                }
                            }
                            else
                            {
                                if (nextPageTexture.isAvailable()) drawBackground(mVBOFull, nextPageTexture, pvMatrix);

                                if (peelPageTexture.isAvailable()) drawFrontSurface(peelPageTexture, pvMatrix);
                                drawShadow(pvMatrix);
                                if (peelPageTexture.isAvailable()) drawBackSurface(peelPageTexture, pvMatrix);
                            }
                        }
                        break;

                        case 2: {
                            IPageTexture prevPageTexture = pageTextures[1];
                            setPageData(prevPageTexture, pageDataPrev, density);

                            if (twoPageSpread)
                            {
                                if (peelPageTexture.isAvailable()) drawBackground(mVBOLeftHalf, peelPageTexture, pvMatrix);
                                if (prevPageTexture.isAvailable()) drawBackground(mVBORightHalf, prevPageTexture, pvMatrix);

                                if (peelPageTexture.isAvailable()) drawFrontSurface(peelPageTexture, pvMatrix);
                                drawShadow(pvMatrix);
                                if (prevPageTexture.isAvailable()) drawMirroredSurface(prevPageTexture, pvMatrix);
                            }
                            else
                            {
                                if (peelPageTexture.isAvailable()) drawBackground(mVBOFull, peelPageTexture, pvMatrix);

                                if (prevPageTexture.isAvailable()) drawFrontSurface(prevPageTexture, pvMatrix);
                                drawShadow(pvMatrix);
                                if (prevPageTexture.isAvailable()) drawBackSurface(prevPageTexture, pvMatrix);
                            }
                        }
                        break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Clamps value to [min, max]. min is checked first, so when min > max the result is min.
     */
    private float clip(float value, float min, float max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }


    /**
     * Clears the setup flag, so the next draw chooses the anchor, start edge, back alpha and
     * viewport again.
     */
    @Override
    public void reset() {
        bPeelInit = false;
    }


    @Override
    public void setup(int width, int height) {

    }

    /**
     * One edge point of a shadow strip: position, the offset to the faded outer edge, and a weight
     * that becomes alpha.
     */
    public static class ShadowVertex {
        float mX;
        float mY;
        float mZ;
        float mShadowX;
        float mShadowY;
        float mShadowColor;

        private ShadowVertex() {

        }
    }

    /**
     * One mesh vertex: position and depth, shade in mColor, shadow direction, and normal and
     * mirrored U with a shared V.
     */
    public static class PageVertex {
        float mColor = 1.0F;
        float mAlpha = 1.0F;
        float mX;
        float mY;
        float mZ;
        float mShadowX;
        float mShadowY;
        float mTextureX;
        float mTextureMirrorX;
        float mTextureY;

        /**
         * Rotates position and shadow direction together with x' = x cos + y sin and y' = y cos -
         * x sin, so positive angles turn clockwise. Angle PI/2 maps (1, 0) to (0, -1); rotating by
         * -angle and then by angle restores the original.
         */
        public void rotateOverZ(float angle) {
            float sin = (float) Math.sin((double) angle);
            float cos = (float) Math.cos((double) angle);

            float x = this.mX;
            float y = this.mY;
            this.mX = x * cos + y * sin;
            this.mY = y * cos - x * sin;

            float sx = this.mShadowX;
            float sy = this.mShadowY;
            this.mShadowX = sx * cos + sy * sin;
            this.mShadowY = sy * cos - sx * sin;
        }

        /**
         * Copies every field, so calcPeelEffect can bend clones without changing the sorted
         * corners.
         */
        public void set(PageVertex pageVertex) {
            mColor = pageVertex.mColor;
            mAlpha = pageVertex.mAlpha;
            mX = pageVertex.mX;
            mY = pageVertex.mY;
            mZ = pageVertex.mZ;

            mShadowX = pageVertex.mShadowX;
            mShadowY = pageVertex.mShadowY;

            mTextureX = pageVertex.mTextureX;
            mTextureMirrorX = pageVertex.mTextureMirrorX;
            mTextureY = pageVertex.mTextureY;
        }

        /**
         * Shifts position only; the shadow direction is a direction, so it is left as is.
         */
        public void translate(float x, float y) {
            mX += x;
            mY += y;
        }
    }

    /**
     * RGBA holder. This renderer uses only its static interpolate.
     */
    public static class SColor {
        float r;
        float g;
        float b;
        float a;

        public SColor(float r, float g, float b, float a) {
            set(r, g, b, a);
        }

        public void set(float r, float g, float b, float a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
        }

        public void set(EpubGLPeelRenderer.SColor color) {
            r = color.r;
            g = color.g;
            b = color.b;
            a = color.a;
        }



        /**
         * Linear blend: fraction 0 gives from and 1 gives to, so (0, 0.7, 0.5) gives 0.35.
         * Fractions outside 0..1 extrapolate.
         */
        public static float interpolate(float from, float to, float fraction) {
            return from + (to - from) * fraction;
        }
    }



    private static final int SHADOW_POSITION = 0;
    /**
     * Shadow point layout: x, y, z, then alpha, four floats per point, as written in
     * calcPeelEffect.
     */
    private static final int SHADOW_ALPHA = 3;
    private static final int SHADOW_STRIDE = 4;
}
