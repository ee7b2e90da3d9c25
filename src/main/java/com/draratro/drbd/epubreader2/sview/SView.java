package com.draratro.drbd.epubreader2.sview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The GL surface of the first fixed-layout reader (R.id.sview in fragment_sv). It draws with
 * OpenGL ES 2 through the renderer its fragment sets, and asks the drawing context for a new frame
 * when it resumes, since the surface is then new.
 */
public class SView extends GLSurfaceView {
    @Nullable
    private WeakReference<ISvDrawingContextRef> mDrawingContextRef;

    public SView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public SView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    /** The owner of the drawing context (held weakly). */
    void setDrawingContextRef(@Nullable ISvDrawingContextRef ref) {
        mDrawingContextRef = ref != null ? new WeakReference<>(ref) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ISvDrawingContextRef ref = mDrawingContextRef != null ? mDrawingContextRef.get() : null;
        ISvDrawingContext context = ref != null ? ref.getDrawingContext() : null;
        if (context != null) {
            context.requestRender();
        }
    }
}
