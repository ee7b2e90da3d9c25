package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;
import app.opengl.RenderTarget;
import app.opengl.VertexBuffer;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

class PeelRenderer implements IPeelRenderer {
	private @NonNull IRootRenderer mRootRenderer;
	private @NonNull ISv2SlideRenderer mParentRenderer;

	private static final float kPI = (float) Math.PI;
	private static final int kIdentityMatrix = 0;
	private static final int kLeftCurl = 0;
	private static final int kRightCurl = 1;
	private static final float kSmallValue = 0.00001f;

	private static final int kForward  = 1;
	private static final int kBackward = 0;

	// Constants for page transition animation
	private static final float kBackAlphaSpreadPage = 1.0f;
	private static final float kBackAlphaSinglePage = 0.8f;

	private int contentDirection = -1; // <0:none, 0:kBackward, 1:kForward>, direction of content language. (set in reset())
	private int transitionDirection = 0; // 0: none, 1: curl starts at the right edge, 2: curl starts at the left edge.
	private float mBackAlpha = kBackAlphaSinglePage;

	private static final float mShadowInnerAlpha = 0.7f;//shadow alpha (0.0-1.0)

	public static class PageVertex {
		float mX;
		float mY;
		float mZ;
		float mShadowX;
		float mShadowY;
		float mTextureX; // left to right
		float mTextureY; // top to bottom
		float mTextureMirrorX; // right to left
		float mDiffuseColor = 1.0f;

		/**
		 * Rotates by -angle, so rotateOverZ(-a) followed by rotateOverZ(a) restores the point.
		 * Shadow offsets turn with the position; mZ is untouched.
		 */
		public void rotateOverZ(float angle) {// Rotation angle here is in Rad
			float cos = (float)Math.cos(angle);
			float sin = (float)Math.sin(angle);

			float x = mX*cos + mY*sin;
			float y = -mX*sin + mY*cos;
			mX = x;
			mY = y;
			x = mShadowX*cos + mShadowY*sin;
			y = -mShadowX*sin + mShadowY*cos;
			mShadowX = x;
			mShadowY = y;
		}
		public void translate(float px, float py) {// Modulate translation
			mX += px;
			mY += py;
		}

		public void set(PageVertex v) {
			this.mX = v.mX;
			this.mY = v.mY;
			this.mZ = v.mZ;
			this.mShadowX = v.mShadowX;
			this.mShadowY = v.mShadowY;
			this.mTextureX = v.mTextureX;
			this.mTextureY = v.mTextureY;
			this.mTextureMirrorX = v.mTextureMirrorX;
			this.mDiffuseColor = v.mDiffuseColor;
		}
	}
	private @NonNull PageVertex[] mPageCorners; // top-left, bottom-left, top-right, bottom-right

	private List<PageVertex> mRotatedVertices;
	private @NonNull List<Float> mScanLines;
	private static final int mMaxSections = 20; // Number of curl sections. See setupVBO().
	private FloatBuffer mFrontData;

	private static final int VERTEX_POSITION = 0;//position in float
	private static final int VERTEX_STRIDE = 8;//vertex size in float
	private static final int VERTEX_TEXCOORD = 3;//u-v position in float
	private static final int VERTEX_TEXMIRRORED = 5;//a mirrored coordinate of texture in float
	private static final int VERTEX_DIFFUSE  = 7;//input value for shader
	private int mFrontPageVerticesCount;
	private int mBackPageVerticesCount;
	private FloatBuffer mShadowData;
	public static class ShadowVertex {
		float mX;
		float mY;
		float mZ;
		float mShadowX;
		float mShadowY;
		float mShadowColor;

		private ShadowVertex() {}
	}
	private List<ShadowVertex> mInnerShadowVertices;
	private List<ShadowVertex> mDropShadowVertices;
	private int mShadowOuterCount;
	private int mShadowInnerCount;

	private final static int SHADOW_POSITION = 0;//position int float
	private final static int SHADOW_STRIDE = 4;//vertex size in float
	private final static int SHADOW_ALPHA = 3;//input value for shader

	private @NonNull VertexBuffer mVBOFront;
	private @NonNull VertexBuffer mVBOShadow;
	private @NonNull ISimpleVBO mVBOStatic;

	private @NonNull IDrawLineProgram mDrawLineProgram; //for test
	private @NonNull IDrawShadowProgram mDrawShadowProgram;

	// Meta information for computing curl geometry.
	private float basePosX;
	private float basePosY;
	private float mDeltaX;//in pixel:relative movement from basePosX
	private float mDeltaY;//in pixel:relative movement from basePosY
	private boolean bNotYetInitialized;// True until the transition direction and base position are set.

	private static final boolean bShowWireFrame = false;//Show wire-frame

	private float[] localMatrix = new float[16];//identity, set in the constructor

	public PeelRenderer(Context context, @NonNull IRootRenderer rootRenderer, @NonNull ISv2SlideRenderer parentRenderer) {
		mRootRenderer = rootRenderer;
		mParentRenderer = parentRenderer;
		Matrix.setIdentityM(localMatrix, kIdentityMatrix);
		mPageCorners = new PageVertex[4];
		for (int i = 0; i < mPageCorners.length; ++i) {
			mPageCorners[i] = new PageVertex();
		}
		mRotatedVertices = new ArrayList<>(4);
		mScanLines = new ArrayList<>(mMaxSections+2);
		// 768 floats hold 96 vertices of VERTEX_STRIDE floats. 704 floats hold 176 shadow vertices
		// of SHADOW_STRIDE floats, that is 88 ShadowVertex entries. A put past the capacity
		// throws, so setupVBO must stay within these counts.
		mFrontData = BufferUtils.allocateFloatBuffer(768);
		mShadowData = BufferUtils.allocateFloatBuffer(704);
		mInnerShadowVertices = new ArrayList<>(44);
		mDropShadowVertices = new ArrayList<>(44);
		mVBOFront = GlVertexBuffer.newInstance();
		mVBOShadow = GlVertexBuffer.newInstance();
		mDrawLineProgram = DrawLineProgram.newInstance(context); //for test
		mDrawShadowProgram = DrawShadowProgram.newInstance(context);
		mVBOStatic = SimpleVBO.newInstance();
		bNotYetInitialized = true;
	}

	@Override
	public void onDown() {
		reset();
	}

	@Override
	public boolean onScroll(float dx, float dy) {
		// dx and dy are scaled by the viewport size into pixels. onScrollAbs stores its values
		// directly and flips y.
		mDeltaX = dx * mRootRenderer.getViewportWidth();
		mDeltaY = dy * mRootRenderer.getViewportHeight();
		return false;
	}

	/**
	 * Maps -1..1 to texture 0..1. Example: -1 gives 0 and 0.5 gives 0.75.
	 */
	private float calcTexCoordX(float vertexX) {
		return (vertexX+1.0f)/2.0f;
	}

	private float calcTexCoordY(float vertexY) {
		return (vertexY+1.0f)/2.0f;
	}

	/**
	 * Set 4 corners of the page
	 * @param pageStartLeft  location of origin after scale (left)
	 * @param pageStartTop   (top)
	 * @param pageStopRight  location of end after scale (right)
	 * @param pageStopBottom (bottom)
	 */
	private static final float kShadowClearance = -1.4f;
	/**
	 * Shadow offsets point diagonally outward from each corner, 1.4 on each axis. getIntersections
	 * interpolates them along the edges.
	 */
	private void setPageCorners(float pageStartLeft, float pageStartTop, float pageStopRight, float pageStopBottom) { // Y-Up
		mPageCorners[0].mX = pageStartLeft; // Top-Left
		mPageCorners[0].mY = pageStopBottom;
		mPageCorners[0].mTextureX = calcTexCoordX(pageStartLeft);
		mPageCorners[0].mTextureMirrorX = 1.0f - mPageCorners[0].mTextureX;
		mPageCorners[0].mTextureY = calcTexCoordY(pageStopBottom);
		mPageCorners[0].mShadowX = kShadowClearance;
		mPageCorners[0].mShadowY = -kShadowClearance;

		mPageCorners[1].mX = pageStartLeft; // Bottom-left
		mPageCorners[1].mY = pageStartTop;
		mPageCorners[1].mTextureX = calcTexCoordX(pageStartLeft);
		mPageCorners[1].mTextureMirrorX = 1.0f - mPageCorners[1].mTextureX;
		mPageCorners[1].mTextureY = calcTexCoordY(pageStartTop);
		mPageCorners[1].mShadowX = kShadowClearance;
		mPageCorners[1].mShadowY = kShadowClearance;

		mPageCorners[2].mX = pageStopRight; // Top-Right
		mPageCorners[2].mY = pageStopBottom;
		mPageCorners[2].mTextureX = calcTexCoordX(pageStopRight);
		mPageCorners[2].mTextureMirrorX = 1.0f - mPageCorners[2].mTextureX;
		mPageCorners[2].mTextureY = calcTexCoordY(pageStopBottom);
		mPageCorners[2].mShadowX = -kShadowClearance;
		mPageCorners[2].mShadowY = -kShadowClearance;

		mPageCorners[3].mX = pageStopRight; // Bottom-Right
		mPageCorners[3].mY = pageStartTop;
		mPageCorners[3].mTextureX = calcTexCoordX(pageStopRight);
		mPageCorners[3].mTextureMirrorX = 1.0f - mPageCorners[3].mTextureX;
		mPageCorners[3].mTextureY = calcTexCoordY(pageStartTop);
		mPageCorners[3].mShadowX = -kShadowClearance;
		mPageCorners[3].mShadowY = kShadowClearance;
	}

	/**
	 * Linear interpolation from slope to height: ratio 0 gives slope, and 1 gives height.
	 */
	private static float interpolate(float slope, float height, float ratio) {
		return slope + (height - slope) * ratio;
	}

	private void setupVBO(RectF pageRectWithOrigin, float translateX, float translateY, float rotationAngle, float peelRadius) {
		// I. Rotate 4-corner location according to the peel geometry, in order to make the later projection easier.
		Logger.debug("setupVBO(radius:%.4f)", peelRadius);
		((Buffer) mFrontData).clear();
		mRotatedVertices.clear();
		mInnerShadowVertices.clear();
		mDropShadowVertices.clear();

		setPageCorners(pageRectWithOrigin.left, pageRectWithOrigin.top, pageRectWithOrigin.right, pageRectWithOrigin.bottom);

		// Corners are moved in place and also referenced from mRotatedVertices. The scan loop
		// copies them before rolling, so rolling never alters them.
		for (PageVertex pageCornerPos : mPageCorners) {
			pageCornerPos.translate(-translateX, -translateY);// Modulation of translation
			pageCornerPos.rotateOverZ(-rotationAngle);

			int index;
			for (index = 0; index < mRotatedVertices.size(); ++index) {
				PageVertex p = mRotatedVertices.get(index);
				// first X in descending order, second, Y in descending order
				if (pageCornerPos.mX > p.mX || (pageCornerPos.mX == p.mX && pageCornerPos.mY > p.mY))
				{
					break;
				}
			}
			mRotatedVertices.add(index, pageCornerPos);
		}

		int[][] pageEdgeVertexIndex = {{0,1},{0,2},{1,3},{2,3}};

		PageVertex diagonalOne = mRotatedVertices.get(0);
		PageVertex diagonalTwo = mRotatedVertices.get(2);
		PageVertex diagonalThree = mRotatedVertices.get(3);

		float oldDiagonalOneLength = (float)Math.sqrt(
				(diagonalOne.mX-diagonalTwo.mX)*(diagonalOne.mX-diagonalTwo.mX)
						+(diagonalOne.mY-diagonalTwo.mY)*(diagonalOne.mY-diagonalTwo.mY));
		float newDiagonalOneLength = (float)Math.sqrt(
				(diagonalOne.mX-diagonalThree.mX)*(diagonalOne.mX-diagonalThree.mX)
						+(diagonalOne.mY-diagonalThree.mY)*(diagonalOne.mY-diagonalThree.mY));
		// Sorting puts the corner with the largest X at index 0, but either index 2 or index 3 can
		// be its diagonal opposite. If index 2 is farther from index 0 than index 3, then 0-2 is
		// the diagonal, and the edges become 0-1, 0-3, 1-2 and 2-3. Every pair keeps its larger-X
		// corner first, which getIntersections relies on.
		if (oldDiagonalOneLength > newDiagonalOneLength)//swap index 2 and 3
		{
			pageEdgeVertexIndex[1][1] = 3;// Diagnal-3
			pageEdgeVertexIndex[2][1] = 2;// Diagnal-2
		}


		// II.
		// Compute rolled angle of each vertices of the texture-mapped sections of the page.

		mFrontPageVerticesCount = 0;
		mBackPageVerticesCount = 0;
		float rotateRadius = kPI * peelRadius;
		mScanLines.clear();
		mScanLines.add(0.0f);// The first scan line is 0
		// Setup the scan lines
		for (int index = 1; index < mMaxSections; ++index) {
			mScanLines.add(-1.0f*rotateRadius*index/(mMaxSections-1)); // Down decending orders
		}
		mScanLines.add(mRotatedVertices.get(3).mX); // The last scan line

		float lastScanLineCoordinateX;
		float currentScanLineCoordinateX;
		List<PageVertex> rotatedScanLineVertices = new ArrayList<>();
		lastScanLineCoordinateX = (mRotatedVertices.get(0).mX + 1.0f);// Start above the largest X so the first vertex is included
		for (int scanIndex = 0; scanIndex < mScanLines.size(); ++scanIndex) {// foreach curl scan line
			currentScanLineCoordinateX = mScanLines.get(scanIndex);
			for (PageVertex p : mRotatedVertices) {// foreach page vertex
				// Both bounds are inclusive, so a vertex lying exactly on a scan line is emitted
				// in both neighbouring sections, which joins them.
				if (currentScanLineCoordinateX <= p.mX && p.mX <= lastScanLineCoordinateX) {
					PageVertex t = new PageVertex();
					t.set(p);
					List<PageVertex> sp = getIntersections(mRotatedVertices, pageEdgeVertexIndex, t.mX); // Page edge intersections at the X of this vertex
					// Vertices go out per scan line as upper-then-lower pairs, so consecutive
					// pairs form a triangle strip. A corner with one edge point above it is placed
					// after that point.
					if (sp.size() == 1 && sp.get(0).mY > p.mY) {// One intersection above the vertex.
						rotatedScanLineVertices.addAll(sp); // Intersections between the scanning line and page vertices.
						rotatedScanLineVertices.add(t); // The other intersection between the scanning line and page vertices.
					}
					else if (sp.size() <= 1){// 0 or 1 intersection.
						rotatedScanLineVertices.add(t);
						rotatedScanLineVertices.addAll(sp);
					}
				}
			}

			// Intersections of the page edges with the current scan line.
			List<PageVertex> axisXIntersections = getIntersections(mRotatedVertices, pageEdgeVertexIndex, currentScanLineCoordinateX);
			// Only a scan line crossing two edges adds a pair. The higher Y goes first to keep the
			// strip order.
			if (axisXIntersections.size() == 2) {
				PageVertex axisXPageEdgeFirst = axisXIntersections.get(0);
				PageVertex axisXPageEdgeSecond = axisXIntersections.get(1);
				if (axisXPageEdgeFirst.mY < axisXPageEdgeSecond.mY) {
					rotatedScanLineVertices.add(axisXPageEdgeSecond);
					rotatedScanLineVertices.add(axisXPageEdgeFirst);
				}
				else {
					rotatedScanLineVertices.add(axisXPageEdgeFirst);
					rotatedScanLineVertices.add(axisXPageEdgeSecond);
				}
			}
			else {
				axisXIntersections.clear();
			}

			// Roll each vertex around the curl and move it back to the page location.
			for (PageVertex p : rotatedScanLineVertices) {
				// The first section keeps z at 0 and is only counted as front.
				if (scanIndex == 0) {// At the first section boundary, counting only
					++mFrontPageVerticesCount;
				}
				else if (scanIndex != mScanLines.size()-1 && rotateRadius != 0) { // Curved page area
					// mX is at most 0 here, so the angle runs from 0 to -pi across the curl. z = r
					// - r*cos reaches peelRadius at a quarter turn, and from there the vertex
					// counts as back side. Example: r 0.1 and mX = -rotateRadius/2 give angle
					// -pi/2, x -0.1 and z 0.1.
					double angle = p.mX / rotateRadius * kPI; // Rolled angle
					float cosAngle = (float) Math.cos(angle);
					float sinAngle = (float) Math.sin(angle);
					p.mX = peelRadius * sinAngle;
					p.mZ = peelRadius - peelRadius * cosAngle;
					p.mShadowX = p.mShadowX*cosAngle;
					if (p.mZ >= peelRadius) { // Only back side of the page
						p.mDiffuseColor = (0.4f+(0.6f*(float)(Math.sqrt(1.0f+sinAngle))))*mBackAlpha;
						++mBackPageVerticesCount;
					}
					else {
						p.mDiffuseColor = (0.7f+(0.3f*(float)(Math.sqrt(1.0f+sinAngle))));
						++mFrontPageVerticesCount;
					}
				}
				else { // Non-rotating page area (Both the first and the last sections are flat.)
					// Mirrors the part past the curl around -rotateRadius and lifts it to the top
					// of the cylinder, so it lies over the front page. Example: with rotateRadius
					// 0.3, mX -0.5 becomes 0.2.
					p.mX = -p.mX - rotateRadius;
					p.mZ = peelRadius * 2; // Flat sections are floated on mPeelRadius*2 above.
					p.mShadowX = -p.mShadowX;
					p.mDiffuseColor = mBackAlpha;
					++mBackPageVerticesCount;
				}
				// Undoes the rotation and translation applied to the corners, which returns the
				// vertex to page space.
				p.rotateOverZ(rotationAngle);
				p.translate(translateX, translateY); // Inverse translation is done here.
				addVertex(mFrontData, p);

				// Vertices on the lower half of the curl (0 < z <= r) cast a drop shadow of length
				// z/2 along the curl direction. Higher ones cast the inner shadow along the corner
				// offsets. Flat vertices at z 0 cast none, so a zero radius never reaches the
				// divisions by peelRadius.
				if (0 < p.mZ && p.mZ <= peelRadius) {
					ShadowVertex s = new ShadowVertex();
					s.mX = p.mX;
					s.mY = p.mY;
					s.mZ = p.mZ;
					s.mShadowX = -(float)Math.cos(rotationAngle) * p.mZ / 2;
					s.mShadowY = -(float)Math.sin(rotationAngle) * p.mZ / 2;
					s.mShadowColor = p.mZ / peelRadius;
					// Inserting at the middle keeps the first two vertices at the ends and fills
					// inward, so the list walks along one side and back along the other. Example:
					// arrivals a, b, c, d, e end up as a, c, e, d, b.
					int index = (mDropShadowVertices.size()+1) / 2;
					mDropShadowVertices.add(index, s);
				}
				else if (peelRadius < p.mZ){
					ShadowVertex s = new ShadowVertex();
					s.mX = p.mX;
					s.mY = p.mY;
					s.mZ = p.mZ;
					s.mShadowX = (p.mZ-peelRadius) / 3 * p.mShadowX;
					s.mShadowY = (p.mZ-peelRadius) / 3 * p.mShadowY;
					s.mShadowColor = (p.mZ-peelRadius) / (2 * peelRadius);
					int index = (mInnerShadowVertices.size()+1) / 2;
					mInnerShadowVertices.add(index, s);
				}
			}
			rotatedScanLineVertices.clear();
			lastScanLineCoordinateX = currentScanLineCoordinateX;
		}

		((Buffer) mFrontData).position(0);

		((Buffer) mShadowData).clear();
		mShadowOuterCount = 0;
		// Each shadow vertex becomes two strip vertices: one on the page with alpha
		// mShadowInnerAlpha*mShadowColor, and one moved by the shadow offset with alpha 0, giving
		// a band that fades outward. Example: mShadowColor 0.5 gives alpha 0.35. Drop-shadow
		// vertices come first; drawShadow draws the two groups as separate strips using these
		// counts.
		for (ShadowVertex s : mDropShadowVertices) {
			float shadowAlpha = 0.0f;
			shadowAlpha = interpolate(shadowAlpha, mShadowInnerAlpha, s.mShadowColor);
			mShadowData.put(s.mX);
			mShadowData.put(s.mY);
			mShadowData.put(s.mZ);
			mShadowData.put(shadowAlpha);
			mShadowData.put(s.mX + s.mShadowX);
			mShadowData.put(s.mY + s.mShadowY);
			mShadowData.put(s.mZ);
			mShadowData.put(0.0f);
			mShadowOuterCount += 2;
		}
		mShadowInnerCount = 0;
		for (ShadowVertex s : mInnerShadowVertices) {
			float shadowAlpha = 0.0f;
			shadowAlpha = interpolate(shadowAlpha, mShadowInnerAlpha, s.mShadowColor);
			mShadowData.put(s.mX);
			mShadowData.put(s.mY);
			mShadowData.put(s.mZ);
			mShadowData.put(shadowAlpha);
			mShadowData.put(s.mX + s.mShadowX);
			mShadowData.put(s.mY + s.mShadowY);
			mShadowData.put(s.mZ);
			mShadowData.put(0.0f);
			mShadowInnerCount += 2;
		}
		((Buffer) mShadowData).position(0);
	}

	// RGBA colors, 4 floats each
	private static final float kColorTable[] = {
			0.0f, 0.0f, 0.0f, 1.0f,
			0.0f, 0.0f, 1.0f, 1.0f,
			1.0f, 0.0f, 0.0f, 1.0f,
			1.0f, 0.0f, 1.0f, 1.0f,
			0.0f, 1.0f, 0.0f, 1.0f,
			0.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, 0.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 1.0f,
	};
	// For test only: offsets into kColorTable
	private static final int kBLACK = 0;
	private static final int kRED = 8;
	private static final int kGREEN = 16;
	private static final int kBLUE = 4;
	private static final int kCYAN = 20;//G=1,B=1
	private static final int kPURPLE = 12;//R=1,B=1
	private static final int kYELLOW = 24;//R=1,G=1
	private static final int kWHITE = 28;//R=1,G=1,B=1

	// For test only
	private void drawWireFrame(float[] localMatrix, int matrixOffset, float[] colorTable, int colorIndex) {
		mDrawLineProgram.useProgram();
		mDrawLineProgram.set_uPVMatrix(localMatrix, matrixOffset);
		mDrawLineProgram.set_uLineColor(colorTable[colorIndex+0], colorTable[colorIndex+1], colorTable[colorIndex+2], colorTable[colorIndex+3]);
		mDrawLineProgram.set_aPosition(mVBOFront.stride(), 0);

		GLES20.glLineWidth(8.0f);//for test only
		GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, mFrontPageVerticesCount);

		mDrawLineProgram.release();
	}

	/**
	 * The layout matches the VERTEX_* offsets: position at 0, texture at 3, mirrored texture at 5,
	 * diffuse at 7. mTextureY is written twice so the mirrored pair reads (mTextureMirrorX,
	 * mTextureY).
	 */
	private static void addVertex(FloatBuffer buf, PageVertex pv) {
		buf.put(pv.mX);
		buf.put(pv.mY);
		buf.put(pv.mZ);
		buf.put(pv.mTextureX);
		buf.put(pv.mTextureY);
		buf.put(pv.mTextureMirrorX);
		buf.put(pv.mTextureY);
		buf.put(pv.mDiffuseColor);
	}

	// For test only: draw 2 rectangle
	private void testWireFrame() {
		((Buffer) mFrontData).clear();
		addVertex(mFrontData, mRotatedVertices.get(0));
		addVertex(mFrontData, mRotatedVertices.get(1));
		addVertex(mFrontData, mRotatedVertices.get(2));
		addVertex(mFrontData, mRotatedVertices.get(3));
		mFrontPageVerticesCount = 4;
		((Buffer) mFrontData).position(0);
		mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);
		mVBOFront.bind();
		float[] localMatrix = new float[16];
		Matrix.setIdentityM(localMatrix, kIdentityMatrix);
		drawWireFrame(localMatrix, 0, kColorTable, kCYAN);
		mVBOFront.unbind();

		((Buffer) mFrontData).clear();
		addVertex(mFrontData, mPageCorners[0]);
		addVertex(mFrontData, mPageCorners[1]);
		addVertex(mFrontData, mPageCorners[2]);
		addVertex(mFrontData, mPageCorners[3]);
		mFrontPageVerticesCount = 4;
		((Buffer) mFrontData).position(0);
		mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);
		mVBOFront.bind();
		Matrix.setIdentityM(localMatrix, kIdentityMatrix);
		drawWireFrame(localMatrix, 0, kColorTable, kRED);
		mVBOFront.unbind();
	}

	private void drawPageWithCurl(int targetTextureId, RectF rectWithOrigin, int texActiveNumber, int foldDirection, int direction) {
		setupVertices(rectWithOrigin, direction, foldDirection);

		((Buffer) mFrontData).position(0);
		mVBOFront.setData(mFrontData, VERTEX_STRIDE, GLES20.GL_STREAM_DRAW);

		// Order matters: the shadow is blended over the front surface, then the back side is drawn
		// over both.
		drawFrontSurface(targetTextureId, texActiveNumber);
		drawShadow();
		drawMirroredSurface(targetTextureId, texActiveNumber);
	}

	private void drawShadow() {
		((Buffer) mShadowData).position(0);
		mVBOShadow.setData(mShadowData, SHADOW_STRIDE, GLES20.GL_STREAM_DRAW);
		mVBOShadow.bind();

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		mDrawShadowProgram.useProgram();
		mDrawShadowProgram.set_aPosition(mVBOShadow.stride(), SHADOW_POSITION);
		mDrawShadowProgram.set_aAlpha(mVBOShadow.stride(), SHADOW_ALPHA);
		mDrawShadowProgram.set_uPVMatrix(localMatrix, kIdentityMatrix);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mShadowOuterCount);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, mShadowOuterCount, mShadowInnerCount);
		mDrawShadowProgram.release();

		GLES20.glDisable(GLES20.GL_BLEND);
		mVBOShadow.unbind();
	}

	private void drawFrontSurface(int targetTextureId, int texActiveNumber) {
		mVBOFront.bind();

		IDrawTextureProgram dtProgram = mRootRenderer.getDrawTextureProgram();
		dtProgram.useProgram();
		GLES20.glActiveTexture(texActiveNumber);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
		dtProgram.set_aPosition(VERTEX_STRIDE, VERTEX_POSITION);
		dtProgram.set_aTexCoord(VERTEX_STRIDE, VERTEX_TEXCOORD);
		dtProgram.set_uTex(texActiveNumber - GLES20.GL_TEXTURE0);
		dtProgram.set_uPVMatrix(localMatrix, kIdentityMatrix);
		dtProgram.set_uDiffuseColor(1.0f);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mFrontPageVerticesCount);
		dtProgram.release();

		mVBOFront.unbind();
	}

	// Back side of the curled page
	private void drawMirroredSurface(int targetTextureId, int texActiveNumber) {
		mVBOFront.bind();

		IDrawTextureProgram dtProgram = mRootRenderer.getDrawTextureProgram();
		dtProgram.useProgram();
		GLES20.glActiveTexture(texActiveNumber);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
		dtProgram.set_aPosition(VERTEX_STRIDE, VERTEX_POSITION);
		dtProgram.set_aTexCoord(VERTEX_STRIDE, VERTEX_TEXCOORD);
		dtProgram.set_uTex(texActiveNumber - GLES20.GL_TEXTURE0);
		dtProgram.set_uPVMatrix(localMatrix, kIdentityMatrix);
		dtProgram.set_uDiffuseColor(mShadowInnerAlpha);

		// The back strip starts two vertices before the front count, so it continues from the last
		// front pair without a gap.
		int staretOfPage = Math.max(0, mFrontPageVerticesCount-2); // The last two front vertices are shared with the back side.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, staretOfPage, mFrontPageVerticesCount+mBackPageVerticesCount-staretOfPage);
		dtProgram.release();

		mVBOFront.unbind();
	}

	// Full-screen page. No peeling angle.
	private void drawFixedPage(int targetTextureId, RectF rectWithOrigin, int texActiveNumber) {
		IDrawTextureProgram dtProgram = mRootRenderer.getDrawTextureProgram();
		float halfWidth = (rectWithOrigin.right - rectWithOrigin.left)/2.0f;
		float halfHeight = (rectWithOrigin.top - rectWithOrigin.bottom)/2.0f;
		mVBOStatic.setSize(-halfWidth, halfHeight, halfWidth, -halfHeight);
		// Maps the half extents to texture space the same way calcTexCoordX does; a 2-by-2 page
		// gives texture 0..1.
		mVBOStatic.setTexCoord(0.5f-halfWidth/2.0f, 0.5f+halfHeight/2.0f, 0.5f+halfWidth/2.0f, 0.5f-halfHeight/2.0f);
		mVBOStatic.commit();

		dtProgram.useProgram();
		mVBOStatic.bind();

		GLES20.glActiveTexture(texActiveNumber);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
		dtProgram.set_aPosition(mVBOStatic.stride(), 0);
		dtProgram.set_aTexCoord(mVBOStatic.stride(), 3);
		dtProgram.set_uTex(texActiveNumber - GLES20.GL_TEXTURE0);
		dtProgram.set_uDiffuseColor(1.0f);
		dtProgram.set_uPVMatrix(localMatrix, kIdentityMatrix);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVBOStatic.counts());

		mVBOStatic.unbind();
		dtProgram.release();
	}

	// Calculate intersections between lines and scan-lines. (hereby vertical lines are considered.)
	private List<PageVertex> getIntersections(List<PageVertex> p, int[][] vertexIndex, float sx) {
		List<PageVertex> result = new ArrayList<>(2);
		PageVertex s;
		for (int[] i : vertexIndex) {
			s =  p.get(i[0]);
			PageVertex e =  p.get(i[1]);
			// A pair must list its larger-X vertex first, because this test only accepts e.mX < sx
			// < s.mX. The bounds are strict, so a scan line passing exactly through a corner adds
			// no point for the edges meeting there. The corner itself is added by the scan loop in
			// setupVBO.
			if (
					(e.mX < sx && sx < s.mX) // If the scanning line lies strictly between the two vertices.
			)
			{
				float t = (sx-e.mX)/(s.mX-e.mX);//An adjustment coefficient calculated only by X.
				// Interpolation linear on the line scanning line, calculate all values except x.
				// x is simply set to sx
				PageVertex l = new PageVertex();
				l.set(e);
				l.mX = sx; // Set to the position of the scanning line.
				l.mY += (s.mY-e.mY) * t;//Linear Interpolation
				l.mTextureX += (s.mTextureX - e.mTextureX) * t;
				l.mTextureMirrorX += (s.mTextureMirrorX - e.mTextureMirrorX) * t;
				l.mTextureY += (s.mTextureY - e.mTextureY) * t;
				l.mShadowX += (s.mShadowX - e.mShadowX) * t;
				l.mShadowY += (s.mShadowY - e.mShadowY) * t;
				result.add(l);
			}
		}
		return result;
	}

	private void putVertices(FloatBuffer vertices, float x, float y) {
		vertices.put(x);
		vertices.put(y);
		vertices.put(0.0f); // Z is 0.0 to make flat.
		vertices.put(0.0f); // Texture coordinate.
		vertices.put(1.0f);
		vertices.put(1.0f);
		vertices.put(0.0f);
		vertices.put(1.0f);
	}

	/**
	 * Compute geometry parameters for drawing curved page.
	 *  pageRectWithOrigin : Page-coordinate rectangle.
	 *  direction : kForward or kBackward.
	 *  foldDirection : kLeftCurl or kRightCurl.
	 */
	private void setupVertices(RectF pageRectWithOrigin, int direction, int foldDirection) {
		float translateX = mDeltaX; // Center of the peel
		// Forward drags move the peel 1.25 times farther. For backward, the left and right
		// overshoot limits are swapped.
		if (direction == kForward) translateX *= 1.25f;
		float translateY = -mDeltaY; // Center of the peel
		Logger.debug("== Delta (%.2f, %.2f)", mDeltaX, mDeltaY);// as a pixels

		float peelingPixelLimitLeft = 1.25f;
		float peelingPixelLimitRight = 0.1f;
		if (direction == kBackward) {
			float temp = peelingPixelLimitLeft;
			float limitPixels = peelingPixelLimitRight;
			peelingPixelLimitLeft = limitPixels;
			peelingPixelLimitRight = temp;
		}

		translateX += basePosX;
		// Limitting the translation due to the two-sidedness of the page.
		if (translateX < pageRectWithOrigin.left-peelingPixelLimitLeft){// Right aligned to the left corner.
			// kSmallValue keeps a clamped translation strictly inside the limit. Y is clamped to a
			// quarter of the rect's bottom and top.
			translateX = pageRectWithOrigin.left-peelingPixelLimitLeft+kSmallValue;
		}
		if (pageRectWithOrigin.right+peelingPixelLimitRight < translateX) {// Left aligned to the left corner
			translateX = pageRectWithOrigin.right+peelingPixelLimitRight-kSmallValue;
		}
		translateY += basePosY;
		if (translateY <= pageRectWithOrigin.bottom/4.0f){
			translateY = pageRectWithOrigin.bottom/4.0f+kSmallValue;
		}
		if (pageRectWithOrigin.top/4.0f <= translateY) {
			translateY = pageRectWithOrigin.top/4.0f-kSmallValue;
		}

		// Rolling angle not considering the two-sidedness
		float rotationAngle;// Turning angle
		float peelRadius;// Deformation radius
		if (direction == kBackward) {
			translateX = translateX*1.5f; // translateX 0 should be the center. Not the limit of left.
			float regularTranslateX = 2.0f+translateX;
			// Guards the atan argument against a zero divisor; only an exact 0 is caught.
			if  (regularTranslateX == 0.0f){
				rotationAngle = 0.0f;
			}
			else {
				if (kRightCurl == foldDirection) {
					rotationAngle = (float) Math.atan(-translateY/(regularTranslateX));
				} else {
					rotationAngle = (float) Math.atan(translateY/(regularTranslateX));
				}
			}
			peelRadius = 0.15f*(translateX);
			if (peelRadius < 0){
				peelRadius = -peelRadius;
			}
		}
		else {
			float regularTranslateX = 2+translateX;
			if  (regularTranslateX == 0.0f){
				rotationAngle = 0.0f;
			}
			else {
				if (kRightCurl == foldDirection) {
					// Forward adds pi, so the curl faces the opposite way from a backward one.
					rotationAngle = (float) Math.atan(translateY / (regularTranslateX)) + kPI;
				} else {
					rotationAngle = (float) Math.atan(-translateY / (regularTranslateX)) + kPI;
				}
			}

			// The radius grows with distance: 0.15*|1+translateX| forward and 0.15*|translateX|
			// backward. Example: forward translateX 0.5 gives 0.225. A zero radius yields a flat
			// page.
			peelRadius = (1.0f+translateX)*0.15f;
			if (peelRadius < 0){
				peelRadius = -peelRadius;
			}
		}
		Logger.debug("peelRootX:%.4f, radius:%.4f", translateX, peelRadius);

		setupVBO(pageRectWithOrigin, translateX, -translateY, rotationAngle, peelRadius);
	}

	@Override
	public void draw(boolean isOpaque, boolean forceDraw) {
		ISv2PageData currentPage = mRootRenderer.getCurrentPageData();
		if (currentPage == null) return;

		// Takes the direction from the parent only while setDirection has not set it. Case 1 bases
		// the peel at the right edge and case 2 at the left. With 0 the state stays uninitialized
		// and is asked again on the next frame.
		if (bNotYetInitialized) {
			transitionDirection = mParentRenderer.getPageTransitionDirection();
			switch (transitionDirection) {
				case 1:
					basePosX = currentPage.getRect().right;
					basePosY = 0;
					bNotYetInitialized = false;
					break;
				case 2:
					basePosX = currentPage.getRect().left;
					basePosY = 0;
					bNotYetInitialized = false;
					break;
				default: // 0: none
					break;
			}
		}

		ISv2PageData nextPage = currentPage.nextPageData();
		ISv2PageData prevPage = currentPage.prevPageData();
		// Render targets holding the page textures
		RenderTarget fboCurrent = mParentRenderer.pageFbo(1); // For current page
		if (fboCurrent == null) return;
		RenderTarget fboAbsLeft;
		RenderTarget fboAbsRight;
		// Any contentDirection other than kBackward, including -1 before reset(), uses the
		// kForward mapping of FBO slots 2 and 0.
		if (contentDirection == kBackward ) {
			fboAbsLeft = mParentRenderer.pageFbo(0); // Left-side page (not always previous page)
			fboAbsRight = mParentRenderer.pageFbo(2); // Right-side page (not always next page)
		}
		else{
			fboAbsLeft = mParentRenderer.pageFbo(2); // Left-side page (not always previous page)
			fboAbsRight = mParentRenderer.pageFbo(0); // Right-side page (not always next page)
		}
		if (fboAbsLeft == null) return;
		if (fboAbsRight == null) return;
		// In case 1 with backward content, the current page curls off the next one; otherwise the
		// previous page curls in over the current one. Case 2 is the mirror image. Without a
		// neighbour page only the current page is drawn flat. Fixed pages use texture unit 2 and
		// the curl uses unit 3.
		switch (transitionDirection) {
			case 0: // No transition.
				drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
				break;
			case 1:
				if (contentDirection == kBackward) {
					if (nextPage == null) {
						drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
					}
					else {
						drawFixedPage(fboAbsRight.getTextureId(), nextPage.getRect(), GLES20.GL_TEXTURE2);
						drawPageWithCurl(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE3, kRightCurl, kForward);
					}
				}
				else {
					if (prevPage == null) {
						drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
					}
					else {
						drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
						drawPageWithCurl(fboAbsLeft.getTextureId(), prevPage.getRect(), GLES20.GL_TEXTURE3, kLeftCurl, kBackward);
					}
				}
				break;
			case 2:
				if (contentDirection == kBackward) {
					if (prevPage == null) {
						drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
					}
					else{
						drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
						drawPageWithCurl(fboAbsLeft.getTextureId(), prevPage.getRect(), GLES20.GL_TEXTURE3, kLeftCurl, kForward);
					}
				}
				else {
					if (nextPage == null) {
						drawFixedPage(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE2);
					}
					else {
						drawFixedPage(fboAbsRight.getTextureId(), nextPage.getRect(), GLES20.GL_TEXTURE2);
						drawPageWithCurl(fboCurrent.getTextureId(), currentPage.getRect(), GLES20.GL_TEXTURE3, kRightCurl, kBackward);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollAbs(float x, float y, float x2, float y2, float x3, float y3) {
		Logger.debug("onScrollAbs x:%.4f",x);
		mDeltaX = x; // as a pixels
		mDeltaY = -y; // as a pixels
	}

	@Override
	public void reset() {
		// Compute the beginning position of the page flip.
		mDeltaX = 0;
		mDeltaY = 0;
		contentDirection = mRootRenderer.getContentDirection(); // Get file's language order.
		transitionDirection = 0; // Transition was not determined yet.
		bNotYetInitialized = true;
	}

	@Override
	public void setDirection(int dir) {
		// Only the first direction after reset() takes effect. kForward starts the curl at the
		// left edge (2) and kBackward at the right edge (1). Without a current page it returns
		// with the state still uninitialized.
		if (bNotYetInitialized) {
			// Get file's language order.
			contentDirection = mRootRenderer.getContentDirection();
			ISv2PageData currentPage = mRootRenderer.getCurrentPageData();
			if (currentPage == null) return;

			// Decide which direction is used for transition animation.
			switch (dir)
			{
				case kForward:
						transitionDirection = 2;
						basePosX = currentPage.getRect().left;
						basePosY = 0;
						bNotYetInitialized = false;
					break;
				case kBackward:
					transitionDirection = 1;
					basePosX = currentPage.getRect().right;
					basePosY = 0;
					bNotYetInitialized = false;
					break;
				default:
					break;
			}
		}
	}
}
