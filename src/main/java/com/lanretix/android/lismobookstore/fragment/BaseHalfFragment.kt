package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base class for fragments that receive title detail half modal results.
 *
 * Registers a child FragmentResult listener at onCreateView time and passes the star state
 * reported for a collection to [setStarState].
 */
abstract class BaseHalfFragment : BaseFragment() {
    companion object {
        const val REQUEST_KEY = "request_key_title_detail_half"
        const val KEY_COLLECTION_ID = "collection_id"
        private const val KEY_IS_STAR = "is_star"
        private const val KEY_IS_EXPIRED_STAR = "is_expired_star"
        private const val KEY_RESULT_FRAGMENT = "result_fragment"
        private const val ACTION_ADD_STAR = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Registered before the view is created and scoped to the view lifecycle, so results
        // arriving while no view exists are not handled here.
        childFragmentManager.setFragmentResultListener(REQUEST_KEY, viewLifecycleOwner) { requestKey, result ->
            onCollectionResult(requestKey, result)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /** Receives the star state reported for a collection. */
    abstract fun setStarState(collectionId: String, isStar: Boolean, isExpiredStar: Boolean)

    private fun onCollectionResult(key: String, result: Bundle) {
        // An absent or null id becomes an empty string, so the !! below cannot throw and such a
        // result reaches setStarState with an empty id.
        val collectionId = result.getString(KEY_COLLECTION_ID, "")
        // Results without a star state are ignored.
        if (!result.containsKey(KEY_IS_STAR)) return
        val isStar = result.getBoolean(KEY_IS_STAR, false)
        val isExpiredStar = if (result.containsKey(KEY_IS_STAR)) result.getBoolean(KEY_IS_EXPIRED_STAR, false) else false
        // getInt defaults to 0, which equals ACTION_ADD_STAR, so a result without this key is
        // handled as add-star.
        val resultFragment = result.getInt(KEY_RESULT_FRAGMENT)
        // Any other value is ignored.
        when (resultFragment) {
            ACTION_ADD_STAR -> setStarState(collectionId!!, isStar, isExpiredStar)
        }
    }
}
