/*
 * Shows a bottom sheet with the settings for one shelf, taking the shelf's name and privacy flag
 * from the arguments bundle that create builds. onViewCreated fills the title, the name and the
 * switch from that bundle and wires the buttons. Each button forwards to the hosting activity only
 * when it implements EditShelfListener. setShelfName and setPrivate write the new value back into
 * the same bundle before refreshing the views, so the bundle stays the value that onPrivateClick
 * reports. Views are reached through a nullable binding, so a setter called while no view exists
 * only updates the bundle.
 */
package com.lanretix.android.lismobookstore.scene.shelf.edit

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.EditShelfBinding
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import app.monitor.TargetActionHandler
import app.usecase.MonitorPerformanceUseCase.Screen

/**
 * 棚の設定のFragment
 */
class EditShelfFragment : BaseBottomSheetDialogFragment() {

  /**
   * Set in onCreateView and cleared in onDestroyView; every access uses a safe call, so view
   * updates outside that span do nothing.
   */
  private var binding: EditShelfBinding? = null
  private val screenLogger = TargetActionHandler(Screen.EDIT_SHELF_HALF_MODAL)

  interface EditShelfListener {

    fun onPrivateChanged(isPrivate: Boolean)

    fun onFragmentOpened(fragment: Fragment)

    fun onDone()
  }

  override fun getScreenId(): String = "1030210039"

  override fun getScreenName(): String = "EditShelfView"

  override fun getEventScreenId(): String {
    return getScreenId()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val binding = EditShelfBinding.inflate(inflater, container, false)
    this.binding = binding
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    screenLogger.cancel()

    // The scrolling movement method together with horizontal scrolling lets a long shelf name
    // scroll sideways in one line instead of wrapping.
    binding?.shelfName?.movementMethod = ScrollingMovementMethod.getInstance()
    binding?.shelfName?.setHorizontallyScrolling(true)

    // Uses an empty name when there are no arguments or the key is missing.
    updateTitle(arguments?.getString(EXTRA_SHELF_NAME) ?: "")

    binding?.changeShelfName?.setOnClickListener { onCloseClick(it) }
    binding?.shelfName?.setOnClickListener { onDoneClick(it) }

    setPrivateChecked(arguments?.getBoolean(EXTRA_IS_PRIVATE, false) ?: false)

    binding?.changeShelfLock?.setOnClickListener { onPrivateClick(it) }
    binding?.deleteShelf?.setOnClickListener { onNavigateClick(it) }

    screenLogger.restart()
  }

  private fun onCloseClick(v: View?) {
    (activity as? EditShelfListener)?.onDone()
  }

  private fun onDoneClick(v: View?) {
    (activity as? EditShelfListener)?.onDone()
  }

  fun setPrivateChecked(isPrivate: Boolean) {
    binding?.switchView?.isChecked = isPrivate
  }

  private fun onPrivateClick(v: View?) {
    // Reads the flag stored in the bundle, which changes only through create or setPrivate, not
    // the current state of the switch.
    val isPrivate = arguments?.getBoolean(EXTRA_IS_PRIVATE, false) ?: false
    (activity as? EditShelfListener)?.onPrivateChanged(isPrivate)
  }

  private fun onNavigateClick(v: View?) {
    (activity as? EditShelfListener)?.onFragmentOpened(this)
  }

  fun setShelfName(name: String) {
    // If the fragment has no arguments bundle, the name is not stored but the visible title still
    // changes.
    arguments?.putString(EXTRA_SHELF_NAME, name)
    updateTitle(name)
  }

  private fun updateTitle(name: String) {
    // The title is the formatted string resource with the name inserted, and the name view shows
    // the plain name.
    binding?.titleView?.setTitle(resources.getString(R.string.edit_shelf_view_title, name))
    binding?.shelfName?.text = name
  }

  fun setPrivate(isPrivate: Boolean) {
    arguments?.putBoolean(EXTRA_IS_PRIVATE, isPrivate)
    setPrivateChecked(isPrivate)
  }

  companion object {
    private const val EXTRA_SHELF_NAME = "extra_shelf_name"
    private const val EXTRA_IS_PRIVATE = "extra_is_private"

    /**
     * Both values go into the arguments bundle, which is what onViewCreated and the setters read
     * and write.
     */
    fun create(shelfName: String, isPrivate: Boolean): EditShelfFragment {
      val fragment = EditShelfFragment()
      fragment.arguments = Bundle().apply {
        putString(EXTRA_SHELF_NAME, shelfName)
        putBoolean(EXTRA_IS_PRIVATE, isPrivate)
      }
      return fragment
    }
  }
}
