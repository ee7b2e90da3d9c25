/*
 * Hands FrameObserver's callbacks to the calling thread's Choreographer; each posted callback
 * fires once, on the next frame, so continuous observation needs reposting.
 */
package com.lanretix.android.lismobookstore

import android.view.Choreographer
import app.repository.FrameObserver
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl

class ChoreographerFrameCallbackPoster: FrameObserver.FrameCallbackPoster {

    override fun postFrameCallback(callback: Choreographer.FrameCallback) {
        // Posts the given frame callback.
        Choreographer.getInstance().postFrameCallback(callback)
    }
}
