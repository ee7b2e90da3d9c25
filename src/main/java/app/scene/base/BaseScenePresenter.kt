/*
 * Base presenter for dialog scenes, holding a DialogInfo view plus title and cancel flags;
 * subclasses override the empty lifecycle hooks.
 */
package app.scene.base

import android.os.Bundle
import com.lanretix.android.lismobookstore.scene.component.DialogInfo

open class BaseScenePresenter(val displayTitle: Boolean = true, val cancellable: Boolean = true)
{
    lateinit var view : DialogInfo

    fun attachView(view : DialogInfo)
    {
        this.view = view
    }

    open fun onViewReady()
    {
    }

    open fun saveState(outState: Bundle)
    {
    }

    open fun restoreState(savedInstanceState: Bundle?)
    {
    }

    /**
     * attachView must run first, or the lateinit view throws here.
     */
    open fun close()
    {
        this.view.dismiss()
    }
}
