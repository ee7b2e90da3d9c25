package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanretix.android.lismobookstore.R
import app.usecase.DownloadItemStatus

/**
 * 本棚の作品一覧から開く作品詳細のハーフモーダル。
 *
 * It holds a [TitleDetailFragment] of the collection as its child, opened on the shelf it was
 * chosen from (shelf id 0: no shelf). Results the detail reports under
 * [BaseHalfFragment.REQUEST_KEY] are passed on to the fragment that opened this sheet, and the
 * download status the shelf's ListReloadBroadcastReceiver gives this sheet is passed on to the detail.
 */
class TitleDetailHalfFragment : BaseBottomSheetDialogFragment() {

    override fun getScreenName(): String = "TitleDetailHalfFragment"

    override fun getScreenId(): String = "1030210034"

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus, itemId: Long?, downloadProgressRate: Int?, aid: String?, filePath: String?
    ) = childFragmentManager.fragments.filterIsInstance<BaseBottomSheetDialogFragment>().forEach {
        it.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.setFragmentResultListener(BaseHalfFragment.REQUEST_KEY, viewLifecycleOwner) { key, result ->
            parentFragmentManager.setFragmentResult(key, result)
        }
        // On a restore, and when the sheet comes back after a screen opened from it was closed, the
        // fragment manager brings the child back into the same container.
        if (savedInstanceState != null || childFragmentManager.fragments.isNotEmpty()) return
        val args = requireArguments()
        val shelfId = args.getInt(KEY_SHELF_ID, 0)
        childFragmentManager.beginTransaction()
            .replace(
                view.id,
                TitleDetailFragment.newInstance(
                    collectionId = args.getString(KEY_COLLECTION_ID).orEmpty(),
                    directoryId = shelfId.takeIf { it != 0 },
                )
            )
            .commit()
    }

    companion object {
        private const val KEY_COLLECTION_ID = "collection_id"
        private const val KEY_SHELF_ID = "shelf_id"

        fun newInstance(collectionId: String, shelfId: Int): TitleDetailHalfFragment =
            TitleDetailHalfFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_COLLECTION_ID, collectionId)
                    putInt(KEY_SHELF_ID, shelfId)
                }
            }
    }
}
