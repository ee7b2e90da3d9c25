/*
 * Draws a two-page spread and animates a page turn as a curling page with OpenGL ES 2.0, driven by
 * touch gestures. Each draw renders the current spread into an offscreen render target every
 * frame, and renders each neighbour only when its flag allows. It draws the neighbours and any
 * flat halves as textured quads. Once a drag has settled a direction, it rebuilds a
 * cylinder-wrapped mesh for the peeled half from mDeltaX and mDeltaY, along with drop and inner
 * shadow strips. Gesture handlers change the drag offset only through runnables queued on the root
 * renderer: ScrollRunnable sets it from a drag, while fling and release queue a SetInterpolator
 * that animates it toward -1, 0 or +1. During an animation, draw samples the interpolator by
 * elapsed ticks and queues ScrollAbsRunnable to move the offset. When the animation completes,
 * draw either shifts the spread or cancels, and the callback then cleans up and resets the peel to
 * unsettled.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;

import app.opengl.BufferUtils;
import app.opengl.FrameBuffer;
import app.opengl.GlVertexBuffer;
import app.opengl.RenderTarget;
import app.opengl.VertexBuffer;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

class Sv2SpreadPeelRenderer implements ISv2SpreadPeelRenderer {
    /**
     * Called with a request type once a turn or cancel finishes: shiftSpreadPage receives it for
     * turns, and draw calls it directly with 0 for a cancel. It lets the parent drop page data for
     * that request, and reset then clears the drag offset and direction so the next gesture starts
     * unsettled.
     */
    private ISv2RenderingInfo.IShiftCallback pageTurnCompleted = new ISv2RenderingInfo.IShiftCallback() {
        @Override
        public void onCompleted(int requestType) {
            mParentRenderer.cleanUpPageData(requestType);
            reset();
    }};

    /**
     * Values of mPeelDirection: draw picks LTR once mDeltaX passes 0.02 and RTL once it falls
     * below -0.02. The gesture handlers only complete a turn that agrees with the settled
     * direction.
     */
    static final int kPeelLTR = 0; // left to right
    static final int kPeelRTL = 1; // right to left
    /**
     * Direction before a drag passes the 0.02 threshold; onFling and onScrollUp test the same
     * value as the literal -1, and in this state draw shows both halves of the current spread
     * flat.
     */
    private static final int kPeelUnsettled = -1;

    // Global configuration variables for peeling.
    private static final float kShadowClearance = -1.4f;
    /**
     * Peak alpha of both shadow strips, reached where a silhouette point's coefficient is 1; the
     * outer edge of each strip is written with alpha 0 so the shadow fades out.
     */
    private static final float mShadowInnerAlpha = 0.7f;
    /**
     * Pulls the clamped peel root just inside the page's vertical span, so the slope-limit
     * divisions by (bottom - peelRootY) and (top - peelRootY) never divide by zero.
     */
    private static final float kSmallValue = 0.00001f;
    private static final float kPI = (float) Math.PI;
    /**
     * setupVBO adds the fold line at 0, then 19 lines stepping down to -arcWidth, then one at the
     * deepest corner, 21 in all. This fits the list capacity of mMaxSections + 2.
     */
    private static final int mMaxSections = 20;

    /**
     * Passed to setupVertices as its peelDirection; only kPeelLeftCurl is tested there, so any
     * other value takes the right-curl branch.
     */
    private static final int kPeelRightCurl = 1;
    private static final int kPeelLeftCurl = 0;

    /**
     * Interleaved layout written by addVertex, counted in floats: x, y, z at 0, texture x, y at 3,
     * mirrored texture x, y at 5 and diffuse at 7, eight floats per vertex.
     */
    final private static int VERTEX_STRIDE = 8;
    final private static int VERTEX_POSITION = 0;
    final private static int VERTEX_TEXCOORD = 3;
    final private static int VERTEX_TEXMIRRORED = 5;
    final private static int VERTEX_DIFFUSE = 7;

    /**
     * Shadow layout written at the end of setupVBO: x, y, z followed by one alpha, four floats per
     * vertex.
     */
    final private static int SHADOW_STRIDE = 4;
    final private static int SHADOW_POSITION = 0;
    final private static int SHADOW_ALPHA = 3;

    /**
     * Float offsets of a row in kColorTable, four floats per color, so offset / 4 gives the row;
     * kCYAN at 20 selects row 5, for example.
     */
    final static private int kBLACK    = 0;
    final static private int kRED      = 8;
    final static private int kBLUE     = 4;
    final static private int kPURPLE   = 12;
    final static private int kGREEN    = 16;
    final static private int kYELLOW   = 24;
    final static private int kCYAN     = 20;
    final static private int kWHITE    = 28;

    private final static float kColorTable[] = {
            0.0f, 0.0f, 0.0f, 1.0f, // black
            0.0f, 0.0f, 1.0f, 1.0f, // blue
            1.0f, 0.0f, 0.0f, 1.0f, // red
            1.0f, 0.0f, 1.0f, 1.0f, // purple
            0.0f, 1.0f, 0.0f, 1.0f, // green
            0.0f, 1.0f, 1.0f, 1.0f, // cyan
            1.0f, 1.0f, 0.0f, 1.0f, // yellow
            1.0f, 1.0f, 1.0f, 1.0f, // white
    };
    /**
     * Diffuse value that drawBackSurface hands the texture program for the back of the curled
     * page.
     */
    private final static float kBackAlphaSpreadPage = 1.0f;
    /**
     * Debug switch; while it is false, drawWireFrame returns at once and both peel draw methods
     * skip their wire-frame pass.
     */
    private static boolean bShowWireFrame = false;

    /**
     * Float offsets into localMatrix, one 16-float column-major matrix per slot. The left and
     * right slots are reset to identity and translated before each half-page draw.
     */
    private final static int kIdentityMatrix = 0;
    private final static int  kLeftMatrix    = 16;
    private final static int  kRightMatrix   = 32;
    private final static int kMatrixCounts   = 3;

    @NonNull
    private IRootRenderer mRootRenderer;

    /**
     * Peel root in page coordinates, worked out by setupVertices from the drag offset and clamped
     * to the page; testWireFrame reads it again for its debug lines.
     */
    private float peelRootX;
    private float peelRootY;
    /**
     * Drag offset shared by all the peel logic. ScrollRunnable sets it from a gesture scaled by
     * the viewport, ScrollAbsRunnable sets it from the interpolator, and reset zeroes it. draw,
     * setupVertices and SetInterpolator read it.
     */
    private float mDeltaX;
    private float mDeltaY;

    /**
     * Settled turn direction; it stays kPeelUnsettled until draw sees the offset cross the
     * threshold, and goes back to -1 in reset.
     */
    private int mPeelDirection = kPeelUnsettled;
    /**
     * Curl side picked from the content direction at the moment the direction settles; reset sets
     * it to -1.
     */
    private int mPeelCurlSide;

    /**
     * Slope of the fold line after setupVertices clamps it between slopeMin and slopeMax; its
     * negated arctangent is the mesh rotation.
     */
    private float slope;
    /**
     * True until draw settles mPeelDirection; reset sets it again so that each gesture settles
     * afresh.
     */
    private boolean bNotYetInitialized;

    /**
     * Set by onDown and forceCancel, cleared when a SetInterpolator runs. While it is set, draw
     * passes Long.MAX_VALUE as elapsed time so the running animation finishes on that frame.
     */
    private boolean forceCancelAnimation;

    /**
     * Multiplies the diffuse value of every back-side vertex in setupVBO.
     */
    private float mBackAlpha = 1.0f;

    /**
     * Float capacities: 768 front floats hold 96 eight-float vertices, and 704 shadow floats hold
     * 176 four-float vertices, two for each of up to 44 drop and 44 inner silhouette points.
     */
    private FloatBuffer mFrontData;
    private FloatBuffer mShadowData;
    /**
     * Vertex counts from setupVBO. The front run starts at 0 in mFrontData and the back run
     * follows it; drawShadow draws the drop strip first and the inner strip straight after it.
     */
    private int mFrontPageVerticesCount;
    private int mBackPageVerticesCount;
    private int mShadowOuterCount;
    private int mShadowInnerCount;
    @NonNull
    private float []     localMatrix; // [kMatrixCounts * 16]

    /**
     * A mesh vertex: position, a 2D shadow direction, texture coordinates for the front and the
     * mirrored back, and a diffuse factor that starts at 1.
     */
    static public class PageVertex {
        float mX, mY, mZ;
        float mShadowX, mShadowY;
        float mTextureX, mTextureY;
        float mTextureMirrorX; // same as mTextureX except it's mirrored (suited for peel render)
        float mDiffuseColor = 1f;
        /**
         * Moves only x and y; z, shadow and texture values stay as they are.
         */
        public void translate(float x, float y){
            mX += x;
            mY += y;
        }
        /**
         * Rotates the position and the shadow vector about the z axis by minus the given angle:
         * with angle pi/2, (1, 0) becomes (0, -1). setupVBO rotates by -angle on the way in and
         * +angle on the way out, so each vertex returns to page orientation.
         */
        public void rotateOverZ(float angle) {
            float cosRad = (float) Math.cos(angle);
            float sinRad = (float) Math.sin(angle);

            float oldX = mX;
            float oldY = mY;
            mX = oldX * cosRad + oldY * sinRad;
            mY = -oldX * sinRad + oldY * cosRad;

            oldX = mShadowX;
            oldY = mShadowY;
            mShadowX = oldX * cosRad + oldY * sinRad;
            mShadowY = -oldX * sinRad + oldY * cosRad;
        }
        /**
         * Copies every field, so a scan-line vertex can be changed without touching the shared
         * corner objects.
         */
        public void set(PageVertex copy){
            mX = copy.mX;
            mY = copy.mY;
            mZ = copy.mZ;
            mShadowX = copy.mShadowX;
            mShadowY = copy.mShadowY;
            mTextureX = copy.mTextureX;
            mTextureY = copy.mTextureY;
            mTextureMirrorX = copy.mTextureMirrorX;
            mDiffuseColor = copy.mDiffuseColor;
        }
    }

    /**
     * One point of a shadow silhouette: its position, the offset to the shadow's outer edge, and a
     * 0 to 1 coefficient that sets the inner alpha.
     */
    static public class ShadowVertex {
        float mX, mY, mZ;
        float mShadowX, mShadowY;
        float mShadowColor;

        private ShadowVertex() {}
    }

    /**
     * The four corners rewritten by setPageCorners on each setupVBO. mRotatedVertices holds the
     * same objects sorted by decreasing x then y, so a change to one shows in the other.
     */
    @NonNull
    private PageVertex[] mPageCorners;
    private List<PageVertex> mRotatedVertices;

    /**
     * Scan-line x positions in the rotated frame, rebuilt on every setupVBO.
     */
    @NonNull
    private List<Float> mScanLines;
    /**
     * Shadow silhouettes built in setupVBO; the middle insertion there turns the pairs added per
     * scan line into an outline.
     */
    private List<ShadowVertex> mInnerShadowVertices;
    private List<ShadowVertex> mDropShadowVertices;

    @NonNull
    private VertexBuffer mVBOFront; // buffer for front/back Surface
    @NonNull
    private VertexBuffer mVBOShadow; // buffer for shadow (inner/drop)
    @NonNull
    private IDrawLineProgram mDrawLineProgram;
    @NonNull
    private IDrawShadowProgram mDrawShadowProgram;
    @NonNull
    private ISimpleVBO mLeftVbo;
    @NonNull
    private ISimpleVBO mRightVbo;
    @NonNull
    private ISimpleVBO mCenterVbo;
    /**
     * Offscreen copies of the spreads. draw fills centerFbo every frame, and rightFbo or leftFbo
     * only for the neighbours it is told to draw; with content direction 0 the left target holds
     * prev and the right holds next, otherwise they swap.
     */
    @NonNull
    private RenderTarget leftFbo;
    @NonNull
    private RenderTarget centerFbo;
    @NonNull
    private RenderTarget rightFbo;
    /**
     * Produces the animated drag offset from elapsed ticks once a SetInterpolator has given it a
     * start, goal, duration and request type.
     */
    @NonNull
    private IPeelPositionInterpolator mPositionInterpolator;
    /**
     * Root tick taken when the current animation was set; draw subtracts it from the frame tick to
     * get the elapsed time.
     */
    private long startTick;

    @NonNull
    private ISv2SpreadRenderer mParentRenderer;

    /**
     * Creates every buffer, program, VBO and render target once. It leaves the peel unsettled with
     * bNotYetInitialized true, so the first draws can settle a direction.
     */
    public Sv2SpreadPeelRenderer(Context context,
                                 @NonNull IRootRenderer rootRenderer,
                                 @NonNull ISv2SpreadRenderer parentRenderer){
        mParentRenderer = parentRenderer;
        mRootRenderer = rootRenderer;
        mPositionInterpolator = PeelAccDecPositionInterpolator.newInstance(context);

        localMatrix = new float[kMatrixCounts * 16]; // 16 is the size of matrix
        for (int i = 0; i < kMatrixCounts; i++){ // initial value would be identity matrix
            Matrix.setIdentityM(localMatrix, i * 16);
        }

        mPageCorners = new PageVertex[4];
        for (int i = 0; i < mPageCorners.length; i++){
            mPageCorners[i] = new PageVertex();
        }

        mRotatedVertices = new ArrayList<>(4);
        mScanLines = new ArrayList<>(mMaxSections + 2);
        mFrontData = BufferUtils.allocateFloatBuffer(768);
        mShadowData = BufferUtils.allocateFloatBuffer(704);
        mInnerShadowVertices = new ArrayList<>(44);
        mDropShadowVertices = new ArrayList<>(44);
        mVBOFront = GlVertexBuffer.newInstance();
        mVBOShadow = GlVertexBuffer.newInstance();
        mDrawLineProgram = DrawLineProgram.newInstance(context);
        mDrawShadowProgram = DrawShadowProgram.newInstance(context);
        mLeftVbo   = SimpleVBO.newInstance();
        mRightVbo  = SimpleVBO.newInstance();
        mCenterVbo = SimpleVBO.newInstance();

        leftFbo   = FrameBuffer.create();
        centerFbo = FrameBuffer.create();
        rightFbo  = FrameBuffer.create();

        bNotYetInitialized = true;
        forceCancelAnimation = false;
    }

    /**
     * Writes one vertex in the VERTEX_* layout; mTextureY is written twice because the mirrored
     * coordinate flips only x.
     */
    static private void addVertex(@NonNull FloatBuffer buffer, @NonNull PageVertex vertex){
        buffer.put(vertex.mX);
        buffer.put(vertex.mY);
        buffer.put(vertex.mZ);

        buffer.put(vertex.mTextureX);
        buffer.put(vertex.mTextureY);

        buffer.put(vertex.mTextureMirrorX);
        buffer.put(vertex.mTextureY);

        buffer.put(vertex.mDiffuseColor);
    }

    /**
     * Draws the back side of the curled page using the mirrored texture x, so the reverse image
     * reads as if seen from behind.
     */
    private void drawBackSurface(float []mvpMatrix, int mvpOffset, int backTextureId, int backTextureUnit){
        mVBOFront.bind();
        IDrawTextureProgram program = mRootRenderer.getDrawTextureProgram();

        program.useProgram();

        GLES20.glActiveTexture(backTextureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backTextureId);
        program.set_aPosition(VERTEX_STRIDE, VERTEX_POSITION);
        program.set_aTexCoord(VERTEX_STRIDE, VERTEX_TEXMIRRORED);
        // The program takes a unit index rather than the GL enum, so GL_TEXTURE3 becomes 3.
        program.set_uTex(backTextureUnit - GLES20.GL_TEXTURE0);
        program.set_uPVMatrix(mvpMatrix, mvpOffset);

        program.set_uDiffuseColor(kBackAlphaSpreadPage);

        // The strip starts two vertices before the end of the front run, so the first back
        // triangles join onto the last front vertices. With 10 front and 12 back vertices it draws
        // vertices 8 to 21, 14 in all.
        int backSurfaceVertices = mFrontPageVerticesCount + mBackPageVerticesCount;
        int diff = mFrontPageVerticesCount - 2;
        // prevent getting startVertexIndex to be less than 0;
        int startVertexIndex = Math.max(0, diff);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, startVertexIndex, backSurfaceVertices - startVertexIndex);

        program.release();
        mVBOFront.unbind();
    }

    // Draws the texture of the given frame buffer onto the quad of the given VBO.
    private void drawFbo(float []mvpMatrix, int mvpOffset, @NonNull ISimpleVBO pageVbo, @NonNull RenderTarget fbo){
        IDrawTextureProgram program = mRootRenderer.getDrawTextureProgram();
        program.useProgram();
        pageVbo.bind();

        // Uses the fixed unit 4; the quad's vertices keep position at float 0 and texture
        // coordinates at float 3 within the VBO's stride.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fbo.getTextureId());
        program.set_aPosition(pageVbo.stride(), 0);
        program.set_aTexCoord(pageVbo.stride(), 3);
        program.set_uTex(4);
        program.set_uDiffuseColor(1.0f);
        program.set_uPVMatrix(mvpMatrix, mvpOffset);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, pageVbo.counts());

        pageVbo.unbind();
        program.release();
    }

    /**
     * Draws the flat and curving front part of the peeled page, the first mFrontPageVerticesCount
     * vertices, with the normal texture coordinates.
     */
    private void drawFrontSurface(float []mvpMatrix, int mvpOffset, int frontTextureId, int frontTextureUnit){
        mVBOFront.bind();
        IDrawTextureProgram program = mRootRenderer.getDrawTextureProgram();

        program.useProgram();

        GLES20.glActiveTexture(frontTextureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frontTextureId);
        program.set_aPosition(VERTEX_STRIDE, VERTEX_POSITION);
        program.set_aTexCoord(VERTEX_STRIDE, VERTEX_TEXCOORD);
        program.set_uTex(frontTextureUnit - GLES20.GL_TEXTURE0);
        program.set_uPVMatrix(mvpMatrix, mvpOffset);

        program.set_uDiffuseColor(1.0f);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mFrontPageVerticesCount);

        program.release();
        mVBOFront.unbind();
    }

    /**
     * Peels the current spread's left page: rightFbo supplies the front texture and leftFbo the
     * back, and draw passes centerFbo and the left neighbour's target. The peel rect is the left
     * rect moved left by half its width, so left -1 and right 0 become -1.5 and -0.5.
     */
    private void drawPageWithEffectShiftToLeft(@NonNull RenderTarget leftFbo,
                                               @NonNull RenderTarget rightFbo,
                                               @NonNull ISpreadLeftRight currentSpread) {
        RectF rectForCurrentRight = currentSpread.getLeftRect();
        if (rectForCurrentRight == null){
            return;
        }
        float pageWidth = rectForCurrentRight.right - rectForCurrentRight.left;
        // Clears any translation left in this slot by earlier flat draws, so the mesh is drawn in
        // page coordinates.
        Matrix.setIdentityM(localMatrix, kLeftMatrix);

        mFrontData.clear();
        RectF rectForPeelRender = new RectF(rectForCurrentRight.left - pageWidth / 2.0f,
                                            rectForCurrentRight.top,
                                            rectForCurrentRight.right - pageWidth / 2.0f,
                                            rectForCurrentRight.bottom);
        setupVertices(rectForPeelRender, kPeelLeftCurl, 0);

        mFrontData.position(0);
        // setupVBO already leaves the buffer at 0; setting position(0) again makes the upload read
        // from the first vertex.
        mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

        int frontTextureId = rightFbo.getTextureId();
        drawFrontSurface(localMatrix, kLeftMatrix, frontTextureId, GLES20.GL_TEXTURE2);

        // Draw the shadows of the curled page.
        drawShadow(localMatrix, kLeftMatrix);

        // The left neighbour's render target supplies the image on the back of the curl.
        int backTextureId = leftFbo.getTextureId();
        drawBackSurface(localMatrix, kLeftMatrix, backTextureId, GLES20.GL_TEXTURE3);

        // Debug overlay: testWireFrame rewrites mFrontData and the vertex count, so it runs only
        // after the real surfaces are drawn.
        if (bShowWireFrame) {
            mVBOFront.bind();
            drawWireFrame(localMatrix, kLeftMatrix, kColorTable, kBLUE);
            testWireFrame(rectForPeelRender, kPeelLeftCurl, 0);
            mVBOFront.unbind();
        }
    }

    /**
     * Mirror of drawPageWithEffectShiftToLeft for the right page. The right rect moves right by
     * half its width and the mesh curls from the right; leftFbo supplies the front and rightFbo
     * the back, and draw passes centerFbo and the right neighbour's target.
     */
    private void drawPageWithEffectShiftToRight(@NonNull RenderTarget leftFbo,
                                                @NonNull RenderTarget rightFbo,
                                                @NonNull ISpreadLeftRight currentSpread) {
        RectF currentRightRect = currentSpread.getRightRect();
        if (currentRightRect == null){
            return;
        }
        float pageWidth= currentRightRect.right - currentRightRect.left;

        Matrix.setIdentityM(localMatrix, kRightMatrix);

        mFrontData.clear();
        RectF rectForPeelRender = new RectF(currentRightRect.left + pageWidth / 2.0f,
                                            currentRightRect.top,
                                            currentRightRect.right + pageWidth / 2.0f,
                                            currentRightRect.bottom);
        setupVertices(rectForPeelRender, kPeelRightCurl, 1);

        mFrontData.position(0);
        mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

        int frontTextureId = leftFbo.getTextureId();
        drawFrontSurface(localMatrix, kRightMatrix, frontTextureId, GLES20.GL_TEXTURE2);
        drawShadow(localMatrix, kRightMatrix);

        int backTextureId = rightFbo.getTextureId();
        drawBackSurface(localMatrix, kRightMatrix, backTextureId, GLES20.GL_TEXTURE3);
        if (bShowWireFrame) {
            mVBOFront.bind();
            drawWireFrame(localMatrix, kRightMatrix, kColorTable, kBLUE);
            testWireFrame(rectForPeelRender, kPeelRightCurl, 1);
            mVBOFront.unbind();
        }
    }

    /**
     * Uploads the shadow floats and draws two alpha-blended strips from the same VBO: the drop
     * shadow starting at 0 and the inner shadow starting at mShadowOuterCount.
     */
    private void drawShadow(float []mvpMatrix, int mvpOffset) {
        mShadowData.position(0);
        mVBOShadow.setData(mShadowData, SHADOW_STRIDE, GLES20.GL_STREAM_DRAW);

        mVBOShadow.bind();

        // Blending mixes each strip by its per-vertex alpha; it is switched off at the end so the
        // following opaque draws are not blended.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mDrawShadowProgram.useProgram();
        mDrawShadowProgram.set_aPosition(mVBOShadow.stride(), SHADOW_POSITION);
        mDrawShadowProgram.set_aAlpha(mVBOShadow.stride(), SHADOW_ALPHA);
        mDrawShadowProgram.set_uPVMatrix(mvpMatrix, mvpOffset);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mShadowOuterCount);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, mShadowOuterCount, mShadowInnerCount);

        mDrawShadowProgram.release();

        GLES20.glDisable(GLES20.GL_BLEND);
        mVBOShadow.unbind();
    }

    /**
     * Draws the first mFrontPageVerticesCount positions of the bound VBO as a thick line strip in
     * one color of the table; the caller binds and unbinds mVBOFront.
     */
    private void drawWireFrame(float []mvpMatrix, int mvpOffset, float []colorTable, int colorOffset){
        if (!bShowWireFrame){
            return;
        }
        mDrawLineProgram.useProgram();
        mDrawLineProgram.set_uPVMatrix(mvpMatrix, mvpOffset);
        mDrawLineProgram.set_uLineColor(colorTable[colorOffset], colorTable[colorOffset + 1],
                colorTable[colorOffset + 2], colorTable[colorOffset + 3]);
        mDrawLineProgram.set_aPosition(mVBOFront.stride(), VERTEX_POSITION);
        GLES20.glLineWidth(8.0f);

        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, mFrontPageVerticesCount);
        mDrawLineProgram.release();
    }

    /**
     * Returns the points where the vertical line x = slice crosses the quad edges listed in
     * corners. Each pair must give the larger-x vertex first, as the sorted mRotatedVertices order
     * does. The test is strict, so a line through an endpoint adds nothing for that edge. With a.x
     * 1, b.x -1 and slice 0, interp is 0.5 and every interpolated value lands midway; z and
     * diffuse are copied from b.
     */
    private List<PageVertex> getIntersections(List<PageVertex> vertices, int [][]corners, float slice) {
        List<PageVertex>intersections = new ArrayList<>(2);
        for (int[] corner : corners) {
            PageVertex a = vertices.get(corner[0]);
            PageVertex b = vertices.get(corner[1]);
            if (b.mX < slice && slice < a.mX) {
                float interp = (slice - b.mX) / (a.mX - b.mX);
                PageVertex ip = new PageVertex();
                ip.set(b);
                ip.mX = slice;
                ip.mY += (a.mY - b.mY) * interp;
                ip.mTextureX += (a.mTextureX - b.mTextureX) * interp;
                ip.mTextureMirrorX += (a.mTextureMirrorX - b.mTextureMirrorX) * interp;
                ip.mTextureY += (a.mTextureY - b.mTextureY) * interp;
                ip.mShadowX += (a.mShadowX - b.mShadowX) * interp;
                ip.mShadowY += (a.mShadowY - b.mShadowY) * interp;
                intersections.add(ip);
            }
        }
        return intersections;
    }

    /**
     * Writes a debug vertex in the eight-float layout with z 0, fixed texture values and diffuse
     * 1.
     */
    private void putVertices(FloatBuffer buffer, float x, float y){
        buffer.put(x); buffer.put(y); buffer.put(0);
        buffer.put(0); buffer.put(1);
        buffer.put(1); buffer.put(0);
        buffer.put(1);
    }

    // Animates the peel back to its rest position.
    private void scrollCancel(){
        float[] destination = new float []{0.0f, 0.0f};

        // Request type 0. The event is queued, so the start offset is read when it runs, after any
        // ScrollRunnable queued before it.
        SetInterpolator setInterpolator = new SetInterpolator(destination, 0);
        Logger.debug("-- enqueue scrollCancel %s", setInterpolator.toString());
        mRootRenderer.queueEvent(setInterpolator);
    }
    // Animates the peel towards the left end.
    private void scrollLeft(){
        float[] destination = new float []{-1.0f, 0.0f};

        // Goal x -1 with request type 1.
        SetInterpolator setInterpolator = new SetInterpolator(destination, 1);
        Logger.debug("-- enqueue scrollLeft %s", setInterpolator.toString());
        mRootRenderer.queueEvent(setInterpolator);
    }

    // Animates the peel towards the right end.
    private void scrollRight(){
        // Goal x +1 with request type 2.
        SetInterpolator setInterpolator = new SetInterpolator(new float []{1.0f, 0.0f}, 2);
        Logger.debug("-- enqueue scrollRight %s", setInterpolator.toString());
        mRootRenderer.queueEvent(setInterpolator);
    }

    /**
     * Fills the four corners from (x0, y0) and (x1, y1). setupVBO passes left, top, right, bottom,
     * so corner 0 is (left, bottom), 1 is (left, top), 2 is (right, bottom) and 3 is (right, top).
     * Texture coordinates map -1..1 onto 0..1, and the mirrored x is 1 minus the plain one.
     */
    private void setPageCorners(float x0, float y0, float x1, float y1) {
        mPageCorners[0].mX = x0;
        mPageCorners[0].mY = y1;
        mPageCorners[0].mTextureX = calcTexCoordX(x0);
        mPageCorners[0].mTextureMirrorX = 1.0f - mPageCorners[0].mTextureX;
        mPageCorners[0].mTextureY = calcTexCoordY(y1);
        // Shadow vectors come out as (-1.4, 1.4) for corner 0, (-1.4, -1.4) for corner 1, (1.4,
        // 1.4) for corner 2 and (1.4, -1.4) for corner 3.
        mPageCorners[0].mShadowX = kShadowClearance;
        mPageCorners[0].mShadowY = -kShadowClearance;

        mPageCorners[1].mX = x0;
        mPageCorners[1].mY = y0;
        mPageCorners[1].mTextureX = calcTexCoordX(x0);
        mPageCorners[1].mTextureMirrorX = 1.0f - mPageCorners[1].mTextureX;
        mPageCorners[1].mTextureY = calcTexCoordY(y0);
        mPageCorners[1].mShadowX = kShadowClearance;
        mPageCorners[1].mShadowY = kShadowClearance;

        mPageCorners[2].mX = x1;
        mPageCorners[2].mY = y1;
        mPageCorners[2].mTextureX = calcTexCoordX(x1);
        mPageCorners[2].mTextureMirrorX = 1.0f - mPageCorners[2].mTextureX;
        mPageCorners[2].mTextureY = calcTexCoordY(y1);
        mPageCorners[2].mShadowX = -kShadowClearance;
        mPageCorners[2].mShadowY = -kShadowClearance;

        mPageCorners[3].mX = x1;
        mPageCorners[3].mY = y0;
        mPageCorners[3].mTextureX = calcTexCoordX(x1);
        mPageCorners[3].mTextureMirrorX = 1.0f - mPageCorners[3].mTextureX;
        mPageCorners[3].mTextureY = calcTexCoordY(y0);
        mPageCorners[3].mShadowX = -kShadowClearance;
        mPageCorners[3].mShadowY = kShadowClearance;
    }

    /**
     * Makes a quad centred on the origin with the left rect's size and maps it to the left part of
     * the render target's texture. For a rect 1 wide and 2 high, half width 0.5 gives texture x 0
     * to 0.5, and half height 1 gives texture y 0 to 1; draw then translates the quad left by half
     * its width.
     */
    private void setVboForLeft(ISimpleVBO pageVbo, @NonNull ISpreadLeftRight spread){
        RectF targetRect = spread.getLeftRect();
        // A missing rect leaves the VBO as it was.
        if (targetRect == null){
            return;
        }
        float targetHalfWidth  = (targetRect.right - targetRect.left) / 2.0f;
        float targetHalfHeight = (targetRect.top - targetRect.bottom) / 2.0f;
        pageVbo.setSize(-targetHalfWidth, targetHalfHeight, // upper left
                        targetHalfWidth, -targetHalfHeight); // lower right

        float targetTexHalfHeight = targetHalfHeight / 2.0f;
        pageVbo.setTexCoord(0.5f - targetHalfWidth, 0.5f + targetTexHalfHeight, // upper left
                            0.5f,                   0.5f - targetTexHalfHeight); // lower right
        pageVbo.commit();
    }

    /**
     * Same as setVboForLeft for the right rect, taking texture x from 0.5 to 0.5 plus the half
     * width, the right part of the target.
     */
    private void setVboForRight(ISimpleVBO pageVbo, @NonNull ISpreadLeftRight spread){
        RectF targetRect = spread.getRightRect();
        if (targetRect == null){
            return;
        }
        float targetHalfWidth  = (targetRect.right - targetRect.left) / 2.0f;
        float targetHalfHeight = (targetRect.top - targetRect.bottom) / 2.0f;
        pageVbo.setSize(-targetHalfWidth, targetHalfHeight, // upper left
                        targetHalfWidth, -targetHalfHeight);// lower right

        float targetTexHalfHeight = targetHalfHeight / 2.0f;
        pageVbo.setTexCoord(0.5f, 0.5f + targetTexHalfHeight,  // upper left
                            0.5f + targetHalfWidth, 0.5f - targetTexHalfHeight);// lower right
        pageVbo.commit();
    }

    /**
     * Renders one spread into targetFbo at viewport size and reallocates the target only when that
     * size changes. contentRect holds the GL viewport as x, y, width, height, so with a viewport
     * at the origin [2] - [0] is its width. The two indices go to the spread's draw as its texture
     * indices.
     */
    private void setupFbo(@NonNull ISv2SpreadRenderer parentRenderer,
                          @NonNull int [] contentRect,
                          @NonNull RenderTarget targetFbo,
                          @NonNull ISpreadPage spreadPage,
                          int firstTextureIndex,
                          int secondTextureIndex){
        if (targetFbo.getWidth() != contentRect[2] - contentRect[0] ||
                targetFbo.getHeight() != contentRect[3] - contentRect[1]){
            targetFbo.setup(contentRect[2] - contentRect[0],
                    contentRect[3] - contentRect[1]);
        }
        targetFbo.bind();

        // Clears to fully transparent, so any area the spread leaves empty stays see-through when
        // the texture is drawn later.
        GLES20.glClearColor(0f, 0f, 0f, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
        spreadPage.draw(parentRenderer, 0, firstTextureIndex, secondTextureIndex, false);
        targetFbo.unbind();
    }

    /**
     * Builds the peel mesh into mFrontData and the shadow strips into mShadowData. Corners are
     * moved so the peel root sits at the origin and rotated so the fold line is x = 0. The part
     * with x >= 0 stays flat, the part from 0 to -arcWidth wraps over a cylinder of radius
     * sheetWidth, and anything past that lies flipped on top at height 2 * sheetWidth. Each vertex
     * is then rotated and moved back.
     */
    private void setupVBO(RectF rectPage, float pageRootX, float pageRootY, float mRotateRad, float sheetWidth) {
        mFrontData.clear();
        mRotatedVertices.clear();
        mInnerShadowVertices.clear();
        mDropShadowVertices.clear();

        setPageCorners(rectPage.left, rectPage.top, rectPage.right, rectPage.bottom);
        for (PageVertex corner : mPageCorners) {
            // Move the peel root to the origin and rotate the corner around it.
            corner.translate(-pageRootX, -pageRootY);
            corner.rotateOverZ(-mRotateRad);

            int index = 0; // Put corner in back-to-front order
            for (; index < mRotatedVertices.size(); index++) {
                PageVertex other = mRotatedVertices.get(index);
                // Insertion sort by decreasing x, ties by decreasing y, so index 0 is the corner
                // farthest on the flat side and index 3 the one deepest past the fold.
                if (corner.mX > other.mX || (corner.mX == other.mX && corner.mY > other.mY)) {
                    break;
                }
            }
            mRotatedVertices.add(index, corner);
        }

        int[][] corners = {{0, 1},{0, 2},{1, 3},{2, 3}}; // indices identifying the 4 corners

        // Ensure that corner 2 is opposite corner 0.
        PageVertex p0 = mRotatedVertices.get(0);
        PageVertex p2 = mRotatedVertices.get(2);
        PageVertex p3 = mRotatedVertices.get(3);
        float p0p2Dist = (float)Math.sqrt((p0.mX - p2.mX) * (p0.mX - p2.mX) + (p0.mY - p2.mY) * (p0.mY - p2.mY));
        float p0p3Dist = (float)Math.sqrt((p0.mX - p3.mX) * (p0.mX - p3.mX) + (p0.mY - p3.mY) * (p0.mY - p3.mY));
        // In a rectangle the diagonal is the longest distance from p0. When p2 is farther than p3,
        // the edges become 0-1, 0-3, 1-2 and 2-3; otherwise they stay 0-1, 0-2, 1-3 and 2-3. Every
        // pair keeps the lower index, which has the larger x, first, as getIntersections needs.
        if (p0p2Dist > p0p3Dist) {
            corners[1][1] = 3;
            corners[2][1] = 2;
        }

        // Calculate a few numbers (arc width, number of front and back corners)
        // which depend on the angle.
        mFrontPageVerticesCount = 0;
        mBackPageVerticesCount = 0;
        float arcWidth = kPI * sheetWidth; // perimeter of half circle to be exact

        // Create a list of scan lines in decreasing x order. There is a line
        // in front of and behind the page so that every corner becomes a vertex
        // of the triangle strip.
        mScanLines.clear();
        mScanLines.add(0.0f);
        for (int i = 1; i < mMaxSections; i++) {
            // Even steps down to -arcWidth: with sheetWidth 0.1, arcWidth is about 0.314 and each
            // step is about 0.0165.
            mScanLines.add(-arcWidth * i / (mMaxSections - 1));
        }
        // The last line sits at the deepest corner, so the flipped back part gets its closing row.
        mScanLines.add(mRotatedVertices.get(3).mX);

        // Loop over each scan line and construct the output mesh
        List<PageVertex> scanLineVertices = new ArrayList<>(); // reused for every ScanLine
        // Starts one unit past the farthest corner, so the first band, from 0 upward, holds every
        // corner on the flat side.
        float xBack = mRotatedVertices.get(0).mX + 1.0f;
        for (int scanIndex = 0; scanIndex < mScanLines.size(); scanIndex++) {
            float xFront = mScanLines.get(scanIndex);

            // Add the vertices for this scan line belonging to the original page
            // quad (if any).
            for (PageVertex iv : mRotatedVertices) {
                // Band test: corners with x between this scan line and the previous one become
                // vertices here, each paired with the point on the opposite edge at the same x.
                if (xFront <= iv.mX && iv.mX <= xBack) {
                    PageVertex copyVertex = new PageVertex();
                    copyVertex.set(iv);
                    // Condition back point in case it is behind the page.
                    List <PageVertex> cv = getIntersections(mRotatedVertices, corners, copyVertex.mX);
                    if (cv.size() == 1 && cv.get(0).mY > iv.mY) {
                        // The second intersection point goes first when it
                        // is above the original point to keep the order of
                        // vertices correct (remember we use a triangle strip).
                        scanLineVertices.addAll(cv);
                        scanLineVertices.add(copyVertex);
                    } else if (cv.size() <= 1) {
                        scanLineVertices.add(copyVertex);
                        scanLineVertices.addAll(cv);
                    }
                }
            }

            // Now add the points where the scanline crosses the quad edges
            List <PageVertex> inter = getIntersections(mRotatedVertices, corners, xFront);

            // Exactly two crossings give this scan line's row of the strip; any other number adds
            // no edge points.
            if (inter.size() == 2) {
                // Add these points in order of decreasing y.
                PageVertex first = inter.get(0);
                PageVertex second = inter.get(1);
                if (first.mY < second.mY){
                    scanLineVertices.add(second);
                    scanLineVertices.add(first);
                } else {
                    scanLineVertices.add(first);
                    scanLineVertices.add(second);
                }
            } else {
                inter.clear();
            }

            // Emit this strip of triangles into the front buffer.
            for (PageVertex iv : scanLineVertices) {
                // Band 0 is the flat part in front of the fold; its vertices keep z 0 and count
                // toward the front run.
                if (scanIndex == 0) {
                    mFrontPageVerticesCount++;
                } else if ((scanIndex == mScanLines.size() - 1) || arcWidth == 0.0f) {
                    // Compute coordinates of back points.
                    iv.mX = -iv.mX - arcWidth;
                    iv.mZ = sheetWidth * 2.0f; // double height
                    iv.mShadowX = -iv.mShadowX;
                    iv.mDiffuseColor = mBackAlpha;
                    mBackPageVerticesCount++;
                } else {
                    // Compute coordinates of cylinder points.
                    double xp = iv.mX / arcWidth * kPI;
                    float cosXp = (float) Math.cos(xp);
                    float sinXp = (float) Math.sin(xp);
                    iv.mX = sheetWidth * sinXp;
                    iv.mZ = sheetWidth - (sheetWidth * cosXp);
                    iv.mShadowX *= cosXp;
                    // Points at half height or above face back toward the viewer and count toward
                    // the back run; lower ones are still the front side.
                    if (iv.mZ >= sheetWidth) {
                        // Lighten back side points as they move toward viewer, but cap
                        // alpha to preserve a shadow.
                        iv.mDiffuseColor = (0.4f + 0.6f * (float)Math.sqrt(1.0f + sinXp)) * mBackAlpha;
                        mBackPageVerticesCount++;
                    } else {
                        // Darken front side points as they move away from viewer.
                        iv.mDiffuseColor = 0.7f + 0.3f * (float)Math.sqrt(1.0f + sinXp);
                        mFrontPageVerticesCount++;
                    }
                }
                // Undoes the frame change, so vertices are written in page coordinates.
                iv.rotateOverZ(mRotateRad);
                iv.translate(pageRootX,  pageRootY);
                addVertex(mFrontData, iv);

                // Construct shadow vertices by drawing a drop shadow from the
                // silhouette of the lower part of the page and an inner shadow
                // from the silhouette of the upper part of the page.
                if ((0 < iv.mZ) && (iv.mZ <= sheetWidth)) {
                    ShadowVertex sv = new ShadowVertex();
                    sv.mX = iv.mX;
                    sv.mY = iv.mY;
                    sv.mZ = iv.mZ;
                    // The drop shadow offset points against the rotation angle and is half the
                    // height long, so z 0.1 gives length 0.05. The coefficient z / sheetWidth
                    // makes the shadow darkest at half height.
                    sv.mShadowX = -(float) Math.cos(mRotateRad) * iv.mZ / 2.0f;
                    sv.mShadowY = -(float) Math.sin(mRotateRad) * iv.mZ / 2.0f;
                    sv.mShadowColor = iv.mZ / sheetWidth;

                    // Inserting at the middle builds an outline. Pairs (a, b) then (c, d) become
                    // a, c, d, b, so the strip runs along one side of the silhouette and back
                    // along the other.
                    int insertIndex = (mDropShadowVertices.size() + 1) / 2;
                    mDropShadowVertices.add(insertIndex, sv);
                } else if (sheetWidth < iv.mZ) {
                    ShadowVertex sv = new ShadowVertex();
                    sv.mX = iv.mX;
                    sv.mY = iv.mY;
                    sv.mZ = iv.mZ;
                    // The inner shadow offset grows with height above half, as (z - sheetWidth) /
                    // 3 times the vertex's shadow vector. The coefficient (z - sheetWidth) / (2 *
                    // sheetWidth) reaches 0.5 at the flipped back height.
                    sv.mShadowX = ((iv.mZ - sheetWidth) / 3.0f) * iv.mShadowX;
                    sv.mShadowY = ((iv.mZ - sheetWidth) / 3.0f) * iv.mShadowY;
                    sv.mShadowColor = (iv.mZ - sheetWidth) / (2.0f * sheetWidth);

                    int insertIndex = (mInnerShadowVertices.size() + 1) / 2;
                    mInnerShadowVertices.add(insertIndex, sv);
                }
            }

            scanLineVertices.clear();
            // The next band lies between this line and the next one down.
            xBack = xFront;
        }

        mFrontData.position(0);

        ///////////////// Generate the shadow data //////////////////////////////////
        mShadowData.clear();

        // Each silhouette point gives two strip vertices: the point itself at the interpolated
        // alpha and its offset copy at alpha 0, so the count rises by 2 per point.
        mShadowOuterCount = 0;
        for (ShadowVertex iv : mDropShadowVertices) {
            mShadowData.put(iv.mX);
            mShadowData.put(iv.mY);
            mShadowData.put(iv.mZ);
            mShadowData.put(interpolate(0.0f, mShadowInnerAlpha, iv.mShadowColor));

            mShadowData.put(iv.mX + iv.mShadowX);
            mShadowData.put(iv.mY + iv.mShadowY);
            mShadowData.put(iv.mZ);
            mShadowData.put(0f);
            mShadowOuterCount += 2;
        }

        // The inner strip follows the drop strip in the same buffer, and drawShadow starts it at
        // mShadowOuterCount.
        mShadowInnerCount = 0;
        for (ShadowVertex iv : mInnerShadowVertices) {
            mShadowData.put(iv.mX);
            mShadowData.put(iv.mY);
            mShadowData.put(iv.mZ);
            mShadowData.put(interpolate(0.0f, mShadowInnerAlpha, iv.mShadowColor));

            mShadowData.put(iv.mX + iv.mShadowX);
            mShadowData.put(iv.mY + iv.mShadowY);
            mShadowData.put(iv.mZ);
            mShadowData.put(0f);
            mShadowInnerCount += 2;
        }
        mShadowData.position(0);
    }

    /**
     * Turns the drag offset into a peel root, fold angle and curl radius for the given rect, then
     * builds the mesh. The radius is a quarter of |peelRootX|, so the curl is tighter near x 0.
     * setupVBO receives the negated root y.
     */
    private void setupVertices(RectF rectPage, int peelDirection, int focusDirection) {
        float mCenterRadius;
        float mCenterAngle; // in radian
        if (peelDirection == kPeelLeftCurl) {
            // The root moves 1.25 times as far as the drag and is held between the rect's left
            // edge and x 0.
            peelRootX = rectPage.left + (mDeltaX * 1.25f);
            if (peelRootX < rectPage.left){
                peelRootX = rectPage.left;
            }
            if (0.0f < peelRootX){
                peelRootX = 0.0f;
            }
            peelRootY = -mDeltaY;
            if (peelRootY <= rectPage.bottom){
                peelRootY = rectPage.bottom + kSmallValue;
            }
            if (rectPage.top <= peelRootY){
                peelRootY = rectPage.top - kSmallValue;
            }

            float slopeMax, slopeMin;
            // The limits keep the fold line's slope between the root's lines to the rect's
            // right-hand corners; a root at or past the right edge is pinned there with zero
            // slope.
            if (rectPage.right - peelRootX <= 0){
                peelRootX = rectPage.right;
                slopeMax = 0;
                slopeMin = 0;
            } else {
                slopeMax = - (rectPage.right - peelRootX) / (rectPage.bottom - peelRootY);
                slopeMin    = - (rectPage.right - peelRootX) / (rectPage.top - peelRootY);
            }

            // For a rect with left -1.5, right -0.5, bottom -1 and top 1, with mDeltaX 0.4 and
            // mDeltaY 0: the root is (-1.0, 0), the limits are 0.5 and -0.5, the slope and angle
            // are 0 and the radius is 0.25.
            float d = 1.25f + mDeltaX;
            if (d != 0){
                slope = (- mDeltaY) / d;
            } else {
                slope = 0;
            }

            if (slope > slopeMax) {
                slope = slopeMax;
            } else if (slope < slopeMin){
                slope = slopeMin;
            }
            float mRotateRad = (float)(- Math.atan(slope));
            mCenterRadius = peelRootX * 0.25f;
            if (mCenterRadius < 0){
                mCenterRadius = -mCenterRadius;
            }

            mCenterAngle = mRotateRad;

            setupVBO(rectPage, peelRootX, -peelRootY, mCenterAngle, mCenterRadius);

        } else {
            // The right-curl root is held between x 0 and the rect's right edge.
            peelRootX = rectPage.right + (mDeltaX * 1.25f);
            if (peelRootX < 0.0f){
                peelRootX = 0.0f;
            }
            if (rectPage.right < peelRootX){
                peelRootX = rectPage.right;
            }
            peelRootY = -mDeltaY;

            if (peelRootY <= rectPage.bottom){
                peelRootY = rectPage.bottom + kSmallValue;
            }
            if (rectPage.top <= peelRootY){
                peelRootY = rectPage.top - kSmallValue;
            }

            float slopeMax, slopeMin;
            // A root at or left of the left edge is pinned there with zero slope; otherwise the
            // limits use the left-hand corners.
            if (rectPage.left - peelRootX >= 0){
                peelRootX = rectPage.left;
                slopeMax = 0;
                slopeMin = 0;
            } else {
                slopeMax     = (rectPage.left - peelRootX) / (rectPage.bottom - peelRootY);
                slopeMin     = (rectPage.left - peelRootX) / (rectPage.top - peelRootY);
            }

            // Same slope formula as the left curl, but the vertical offset keeps its sign.
            float d = 1.25f + mDeltaX;
            if (d != 0){
                slope = mDeltaY / d;
            } else {
                slope = 0;
            }

            if (slope > slopeMax) {
                slope = slopeMax;
            } else if (slope < slopeMin){
                slope = slopeMin;
            }
            float mRotateRad = (float)(- Math.atan(slope));
            mCenterRadius = peelRootX * 0.25f;
            if (mCenterRadius < 0){
                mCenterRadius = -mCenterRadius;
            }
            // Adding pi turns the mesh half around, so the curl rolls in from the right edge. A
            // rect from 0.5 to 1.5 with mDeltaX -0.4 gives root x 1.0, radius 0.25 and angle pi.
            mCenterAngle =  mRotateRad + kPI;

            setupVBO(rectPage, peelRootX, -peelRootY, mCenterAngle, mCenterRadius);
        }
    }

    /**
     * Debug drawing: a yellow path through the root, the rect's far corners and a point along the
     * slope, then the rotated corners in cyan and the page corners in red, each drawn with a fresh
     * identity matrix. It overwrites mFrontData and mFrontPageVerticesCount.
     */
    private void testWireFrame(RectF rectPage, int peelDirection, int whichOne){
        if (peelDirection == kPeelLeftCurl) {
            mFrontData.clear();
            putVertices(mFrontData, peelRootX, peelRootY);
            putVertices(mFrontData, rectPage.right, rectPage.top);
            putVertices(mFrontData, rectPage.right, rectPage.bottom);
            putVertices(mFrontData, peelRootX, peelRootY);
            putVertices(mFrontData, peelRootX + 1.0f, peelRootY + slope * (peelRootX + 1.0f));

            mFrontPageVerticesCount = 5;

            mFrontData.position(0);
            mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

            mVBOFront.bind();
            float []localMatrix = new float[16];
            Matrix.setIdentityM(localMatrix, 0);
            drawWireFrame(localMatrix, 0, kColorTable, kYELLOW);
            mVBOFront.unbind();

        } else {
            mFrontData.clear();
            putVertices(mFrontData, peelRootX, peelRootY);
            putVertices(mFrontData, rectPage.left, rectPage.top);
            putVertices(mFrontData, rectPage.left, rectPage.bottom);
            putVertices(mFrontData, peelRootX, peelRootY);
            putVertices(mFrontData, peelRootX - 1.0f, peelRootY + slope * (peelRootX  - 1.0f));

            mFrontPageVerticesCount = 5;

            mFrontData.position(0);
            mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

            mVBOFront.bind();
            float []localMatrix = new float[16];
            Matrix.setIdentityM(localMatrix, 0);
            drawWireFrame(localMatrix, 0, kColorTable, kYELLOW);
            mVBOFront.unbind();
        }

        mFrontData.clear();
        addVertex(mFrontData, mRotatedVertices.get(0));
        addVertex(mFrontData, mRotatedVertices.get(1));
        addVertex(mFrontData, mRotatedVertices.get(2));
        addVertex(mFrontData, mRotatedVertices.get(3));

        mFrontPageVerticesCount = 4;

        mFrontData.position(0);
        mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

        mVBOFront.bind();
        float []localMatrix = new float[16];
        Matrix.setIdentityM(localMatrix, 0);
        drawWireFrame(localMatrix, 0, kColorTable, kCYAN);
        mVBOFront.unbind();

        mFrontData.clear();
        addVertex(mFrontData, mPageCorners[0]);
        addVertex(mFrontData, mPageCorners[1]);
        addVertex(mFrontData, mPageCorners[2]);
        addVertex(mFrontData, mPageCorners[3]);

        mFrontPageVerticesCount = 4;

        mFrontData.position(0);
        mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

        mVBOFront.bind();
        localMatrix = new float[16];
        Matrix.setIdentityM(localMatrix, 0);
        drawWireFrame(localMatrix, 0, kColorTable, kRED);
        mVBOFront.unbind();
    }

    /**
     * Runs once per frame in this order: advance any animation, settle the direction, update the
     * spread's frame, fill the render targets, draw the neighbours, then draw the current spread
     * flat or peeled.
     */
    @Override
    public void draw(boolean backDrawNext, boolean backDrawPrev){
        // If mPositionInterpolator is NOT completed. complete peeling through the animation.
        if (mPositionInterpolator.isCompleted() == false){
            // Elapsed ticks since the SetInterpolator ran.
            long tickDiff = mRootRenderer.getFrameTick() - startTick;

            if (forceCancelAnimation){
                tickDiff = Long.MAX_VALUE;
            }

            // The callback queues the sampled offset as an event and asks for another frame;
            // getPosition returning true ends the animation.
            if (mPositionInterpolator.getPosition(tickDiff, new IPositionInterpolator.IResult() {
                @Override
                public void onPosition(float x, float y, float startX, float startY, float endX, float endY) {
                    ScrollAbsRunnable scrollAbsRunnable = new ScrollAbsRunnable(x, y, startX, startY, endX, endY);
                    mRootRenderer.queueEvent(scrollAbsRunnable);
                    mRootRenderer.requestRender();
                }
            })){
                Logger.debug("-- interpolator completed");

                // The cases use the request types handed to setInitialPosition by scrollCancel
                // (0), scrollLeft (1) and scrollRight (2). The content direction decides the
                // shift: under direction 0 a left animation shifts with 1, under the other
                // direction with 2.
                switch(mPositionInterpolator.direction()){
                    case 1:
                        if (mRootRenderer.getContentDirection() == 0){
                            mRootRenderer.shiftSpreadPage(1, pageTurnCompleted);
                        } else {
                            mRootRenderer.shiftSpreadPage(2, pageTurnCompleted);
                        }
                        break;
                    case 0:
                        pageTurnCompleted.onCompleted(0);
                        break;
                    case 2:
                        if (mRootRenderer.getContentDirection() == 0){
                            mRootRenderer.shiftSpreadPage(2, pageTurnCompleted);
                        } else {
                            mRootRenderer.shiftSpreadPage(1, pageTurnCompleted);
                        }
                        break;
                }
                mRootRenderer.requestRender();
            }
        }

        // The first drag past 0.02 either way fixes the direction until reset; smaller drags leave
        // it unsettled.
        if (bNotYetInitialized){
            if (mDeltaX > 0.02f){
                mPeelDirection = kPeelLTR;
                if (mRootRenderer.getContentDirection() == 0){
                    mPeelCurlSide = kPeelRightCurl;
                } else {
                    mPeelCurlSide = kPeelLeftCurl;
                }
                bNotYetInitialized = false;
            } else if (mDeltaX < -0.02f){
                mPeelDirection = kPeelRTL;
                if (mRootRenderer.getContentDirection() == 0){
                    mPeelCurlSide = kPeelRightCurl;
                } else {
                    mPeelCurlSide = kPeelLeftCurl;
                }
                bNotYetInitialized = false;
            }
        }
        ISpreadPage spreadPage = mRootRenderer.getCurrentSpreadPage();

        boolean bIteratorUpdated = false;
        // Only update the frame while the page is not being peeled.
        if (spreadPage instanceof ISpreadLeftRight){
            // Squared-length test: the spread updates its frame only while the drag offset is
            // shorter than 0.1, such as (0.06, 0.07), whose square is 0.0085.
            if (mDeltaX * mDeltaX + mDeltaY * mDeltaY < 0.01){
                bIteratorUpdated = spreadPage.updateFrame(mRootRenderer.getFrameTick());
                if (bIteratorUpdated) {
                    mRootRenderer.requestRender();
                }
            }
        }

        if (spreadPage instanceof ISpreadLeftRight) {
            ISpreadLeftRight currentSpread = (ISpreadLeftRight)spreadPage;
            ISpreadLeftRight leftSpreadPage = null;
            ISpreadLeftRight rightSpreadPage = null;
            // Content direction 0 puts prev on the left and next on the right; the other direction
            // swaps them.
            if (mRootRenderer.getContentDirection() == 0){
                if (currentSpread.prev() instanceof ISpreadLeftRight) {
                    leftSpreadPage = (ISpreadLeftRight)currentSpread.prev();
                }
                if (currentSpread.next() instanceof ISpreadLeftRight) {
                    rightSpreadPage = (ISpreadLeftRight)currentSpread.next();
                }
            } else {
                if (currentSpread.next() instanceof ISpreadLeftRight) {
                    leftSpreadPage = (ISpreadLeftRight)currentSpread.next();
                }
                if (currentSpread.prev() instanceof ISpreadLeftRight) {
                    rightSpreadPage = (ISpreadLeftRight)currentSpread.prev();
                }
            }
            int []contentRect = new int [] { 0, 0, 0, 0};
            // Reads the current viewport as x, y, width, height; setupFbo sizes each target from
            // it and sets it again after binding.
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, contentRect, 0);

            // The three spreads use separate texture index pairs: 2 and 3 for the current spread,
            // 4 and 5 for the right, 0 and 1 for the left.
            setupFbo(mParentRenderer, contentRect, centerFbo, currentSpread, 2, 3);

            // Neighbours are drawn first as the backdrop the peeled page uncovers; backDrawPrev
            // gates the right neighbour and backDrawNext gates the left.
            if (rightSpreadPage != null && backDrawPrev == true) {
                setupFbo(mParentRenderer, contentRect, rightFbo, rightSpreadPage, 4, 5);

                setVboForRight(mRightVbo, rightSpreadPage);

                Matrix.setIdentityM(localMatrix, kRightMatrix);
                {
                    RectF target = rightSpreadPage.getRightRect();
                    if (target != null){
                        float targetHalfWidth  = (target.right - target.left) / 2.0f;
                        // Shifts the origin-centred quad right by half its width, so it spans from
                        // 0 to the full page width.
                        Matrix.translateM(localMatrix, kRightMatrix, targetHalfWidth, 0, 0);
                        drawFbo(localMatrix, kRightMatrix, mRightVbo, rightFbo);
                    }
                }
            }
            if (leftSpreadPage != null && backDrawNext == true) {
                setupFbo(mParentRenderer, contentRect, leftFbo, leftSpreadPage, 0, 1);

                setVboForLeft(mLeftVbo, leftSpreadPage);

                Matrix.setIdentityM(localMatrix, kLeftMatrix);
                {
                    RectF target = leftSpreadPage.getLeftRect();
                    if (target != null){
                        float targetHalfWidth  = (target.right - target.left) / 2.0f;
                        Matrix.translateM(localMatrix, kLeftMatrix, -targetHalfWidth, 0, 0);
                        drawFbo(localMatrix, kLeftMatrix, mLeftVbo, leftFbo);
                    }
                }
            }
            // Left to right: the current spread's right half is drawn flat, and its left half
            // peels over the left neighbour, or is drawn flat when there is none.
            switch(mPeelDirection) {
                case kPeelLTR:
                    Matrix.setIdentityM(localMatrix, kRightMatrix);
                    {
                        RectF right = currentSpread.getRightRect();
                        if (right != null){
                            float rightHalfWidth  = (right.right - right.left) / 2.0f;
                            Matrix.translateM(localMatrix, kRightMatrix, rightHalfWidth, 0, 0);
                            setVboForRight(mCenterVbo, currentSpread);
                            drawFbo(localMatrix, kRightMatrix, mCenterVbo, centerFbo);
                        }
                    }
                    if (leftSpreadPage != null) {
                        drawPageWithEffectShiftToLeft(leftFbo, centerFbo, currentSpread);
                    } else {
                        Matrix.setIdentityM(localMatrix, kLeftMatrix);
                        RectF left = currentSpread.getLeftRect();
                        if (left != null){
                            float leftHalfWidth  = (left.right - left.left) / 2.0f;
                            Matrix.translateM(localMatrix, kLeftMatrix, -leftHalfWidth, 0, 0);
                            setVboForLeft(mCenterVbo, currentSpread);
                            drawFbo(localMatrix, kLeftMatrix, mCenterVbo, centerFbo);
                        }
                    }
                    break;
                // Right to left: the left half is drawn flat, and the right half peels over the
                // right neighbour, or is drawn flat when there is none.
                case kPeelRTL:
                    Matrix.setIdentityM(localMatrix, kLeftMatrix);
                    {
                        RectF left = currentSpread.getLeftRect();
                        if (left != null){
                            float leftHalfWidth  = (left.right - left.left) / 2.0f;
                            Matrix.translateM(localMatrix, kLeftMatrix, -leftHalfWidth, 0, 0);
                            setVboForLeft(mCenterVbo, currentSpread);
                            drawFbo(localMatrix, kLeftMatrix, mCenterVbo, centerFbo);
                        }
                    }
                    if (rightSpreadPage != null) {
                        drawPageWithEffectShiftToRight(centerFbo, rightFbo, currentSpread);
                    } else {
                        Matrix.setIdentityM(localMatrix, kRightMatrix);
                        RectF right = currentSpread.getRightRect();
                        if (right != null){
                            float rightHalfWidth  = (right.right - right.left) / 2.0f;
                            Matrix.translateM(localMatrix, kRightMatrix, rightHalfWidth, 0, 0);
                            setVboForRight(mCenterVbo, currentSpread);
                            drawFbo(localMatrix, kRightMatrix, mCenterVbo, centerFbo);
                        }
                    }
                    break;
                // No direction yet: both halves of the current spread come from centerFbo as flat
                // quads.
                case kPeelUnsettled:
                    Matrix.setIdentityM(localMatrix, kLeftMatrix);
                    {
                        RectF leftRect = currentSpread.getLeftRect();
                        if (leftRect != null){
                            float leftHalfWidth = (leftRect.right - leftRect.left) / 2.0f;
                            Matrix.translateM(localMatrix, kLeftMatrix, -leftHalfWidth, 0, 0);
                            setVboForLeft(mLeftVbo, currentSpread);
                            drawFbo(localMatrix, kLeftMatrix, mLeftVbo, centerFbo);
                        }
                    }
                    Matrix.setIdentityM(localMatrix, kRightMatrix);
                    {
                        RectF rightRect = currentSpread.getRightRect();
                        if (rightRect != null){
                            float rightHalfWidth = (rightRect.right - rightRect.left) / 2.0f;
                            Matrix.translateM(localMatrix, kRightMatrix, rightHalfWidth, 0, 0);
                            setVboForRight(mRightVbo, currentSpread);
                            drawFbo(localMatrix, kRightMatrix, mRightVbo, centerFbo);
                        }
                    }
                    break;
            }
        }
    }
    @Override
    public void forceCancel(){
        // Like onDown, makes the next draw finish any running animation at once.
        forceCancelAnimation = true;
        mRootRenderer.requestRender();
    }

    /**
     * True while an animation runs; onFling, onScroll and onScrollUp ignore input during that
     * time.
     */
    @Override
    public boolean isActive() {
        return (mPositionInterpolator.isCompleted() == false);
    }

    /**
     * Applies an interpolated drag offset as an absolute value; the start and goal are only
     * logged.
     */
    public class ScrollAbsRunnable implements Runnable {
        private float mX, mY;
        private float mStartX, mStartY;
        private float mGoalX, mGoalY;

        public ScrollAbsRunnable(float x, float y, float startX, float startY, float goalX, float goalY){
            mX = x;
            mY = y;
            mStartX = startX;
            mStartY = startY;
            mGoalX    = goalX;
            mGoalY    = goalY;
        }

        @Override
        public void run() {
            Logger.debug("-- ScrollAbs x:%.2f [startX:%.2f, goalX:%.2f] y:%.2f [startY:%.2f, goalY:%.2f]", mX, mStartX, mGoalX, mY, mStartY, mGoalY);
            mDeltaX = mX;
            mDeltaY = mY;
        }
    }

    /**
     * Sets the drag offset to the gesture's values scaled by viewport width and height; it
     * replaces the offset rather than adding to it.
     */
    public class ScrollRunnable implements Runnable {
        private float dx;
        private float dy;

        public ScrollRunnable(float x, float y){
            dx = x;
            dy = y;
        }

        @Override
        public void run() {
            Logger.debug("-- onScroll bgn");
            mDeltaX = dx * mRootRenderer.getViewportWidth();
            mDeltaY = dy * mRootRenderer.getViewportHeight();
            Logger.debug("-- onScroll end (mDeltaX:%.2f, mDeltaY:%.2f)", mDeltaX, mDeltaY);
        }
    }

    /**
     * Reads the offset at run time as the start. The duration is proportional to the x distance: a
     * start of 0.25 and a goal of -1 give round(1.25 * 600) = 750 ticks.
     */
    public class SetInterpolator implements Runnable {
        private final float []goal;
        private final int    requestType;

        public SetInterpolator(@NonNull float []destination, int requestType) {
            this.goal = destination;
            this.requestType = requestType;
        }
        @Override
        public void run() {
            float []start = new float[2];
            start[0] = mDeltaX;
            start[1] = mDeltaY;

            // Clears any force-cancel left by onDown, so the new animation is not cut short on its
            // first frame.
            forceCancelAnimation = false;
            startTick = mRootRenderer.getCurrentTick();
            long duration = Math.round(Math.abs(goal[0] - start[0]) * 600);

            Logger.debug("-- execute scrollCancel/Left/Right start[%.2f,%.2f] goal[%.2f,%.2f] duration:%d startTick:%d", start[0], start[1], goal[0], goal[1], duration, startTick);

            mPositionInterpolator.setInitialPosition(requestType, start, goal, duration);
        }
    }

    /**
     * Makes the next draw end any running animation at once; the event is always consumed.
     */
    @Override
    public boolean onDown(float x, float y){
        forceCancelAnimation = true;
        mRootRenderer.requestRender();
        return true;
    }

    /**
     * Acts only when no animation runs. dx squared above 0.0009 means |dx| above 0.03; a fast
     * enough fling completes the turn when it agrees with the settled direction or the peel is
     * still unsettled, and otherwise springs back.
     */
    @Override
    public boolean onFling(float x, float y, float dx, float dy){
        if ((mPositionInterpolator.isCompleted())){
            float distanceSquared = dx * dx;

            if (distanceSquared > 0.0009f){
                if (dx > 0.0f && (mPeelDirection == kPeelLTR || mPeelDirection == -1)) {
                    scrollRight();
                    return true;
                } else if (dx < 0.0f && (mPeelDirection == kPeelRTL || mPeelDirection == -1)) {
                    scrollLeft();
                    return true;
                } else{
                    scrollCancel();
                }
            } else{
                scrollCancel();
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(float dx, float dy){
        // Drag steps are dropped during an animation, so they cannot overwrite the interpolated
        // offset.
        if (mPositionInterpolator.isCompleted()){
            mRootRenderer.queueEvent(new ScrollRunnable(dx, dy));
        }
        return true;
    }

    /**
     * On release, |dx| above 0.1 completes the turn when it agrees with the settled direction or
     * the peel is unsettled; anything else springs back. It returns false in every case.
     */
    @Override
    public boolean onScrollUp(float dx, float dy){
        if (mPositionInterpolator.isCompleted()){
            if (dx > 0.1f  && (mPeelDirection == kPeelLTR || mPeelDirection == -1)){
                scrollRight();
                return false;
            } else if (dx < -0.1f && (mPeelDirection == kPeelRTL || mPeelDirection == -1)) {
                scrollLeft();
                return false;
            } else{ // peel has not been settled (mPeelDirection == -1) or dx goes back to zero.
                scrollCancel();
            }
        }
        return false;
    }

    /**
     * Turns a request without a gesture into an animation. The content-direction swap here offsets
     * the one in draw: type 0 queues request 1 under direction 0 and request 2 otherwise, and
     * draw's case 1 under direction 0 and case 2 under the other both call shiftSpreadPage(1).
     */
    @Override
    public void nextPosition(int requestType){
        switch(requestType){
            case 0:
                if (mRootRenderer.getContentDirection() == 0){
                    scrollLeft();
                } else {
                    scrollRight();
                }
                break;
            case 1:
                if (mRootRenderer.getContentDirection() == 0){
                    scrollRight();
                } else {
                    scrollLeft();
                }
                break;
        }
        // Any other request type only asks for a frame.
        mRootRenderer.requestRender();
    }

    /**
     * Maps -1..1 onto 0..1; -0.5 gives 0.25.
     */
    private float calcTexCoordX(float x) {
        return (x + 1.0f) / 2.0f;
    }

    private float calcTexCoordY(float y) {
        return (y + 1.0f) / 2.0f;
    }

    /**
     * Linear blend: coef 0 gives v1 and coef 1 gives v2, so (0, 0.7, 0.5) gives 0.35.
     */
    private static float interpolate(float v1, float v2, float coef){
        return v1 + (v2 - v1) * coef;
    }

    /**
     * Clears the drag offset and direction so the next drag settles again; it leaves the
     * interpolator, forceCancelAnimation and startTick untouched.
     */
    @Override
    public void reset(){
        mDeltaX = 0.0f;
        mDeltaY = 0.0f;

        mPeelDirection = -1;
        mPeelCurlSide = -1;

        bNotYetInitialized = true;
    }
}
