/*
 * Reports root when starting the su command succeeds; the process is destroyed at once, and any
 * exception on launch means false.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import app.repository.RootDetector

class RootHackedCheckRepositoryImpl : RootDetector {
    override fun isRootHacked(): Boolean {
        try{
            Runtime.getRuntime().exec("su").destroy()
            return true
        } catch (e: Exception){}
        return false
    }
}
