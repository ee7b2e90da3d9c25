/*
 * Builds the view shown after reading ends, with a horizontal list of recommended items, a button
 * that goes back to the first page, a "see more" button and, unless the reading is completed,
 * follow and unfollow buttons. Every view event goes to a presenter borrowed from the parent
 * fragment. onCreateView reads the creation arguments from newInstance and wires the views.
 * onResume starts a performance trace and asks for recommendations. The trace is stopped either
 * when awaitRecommendItems succeeds or when updateListState redraws the list.
 */
package com.lanretix.android.lismobookstore.scene.readfinished.view

import app.usecase.MonitorPerformanceUseCase.Screen
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shelf.adapter.ReadFinishedAdapter
import app.bookdetail.ReadFinishedPresenter
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.binding.ReadFinishedUnableToReadBinding
import app.dialog.DialogAction
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.ui.setOnSingleClickAction
import app.util.LogUtils
import app.util.StorageUtil

class ReadFinishedUnableToReadFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    private var binding: ReadFinishedUnableToReadBinding? = null

    /**
     * Stays false until the arguments are read. getDefaultScreenId and the visibility of the
     * follow buttons depend on it.
     */
    var isCompleted = false

    /**
     * The first access, at the adapter setup in onCreateView, casts parentFragment to
     * ReadFinishedFragment. It fails with an exception if this fragment is hosted anywhere else.
     * The block reads the arguments before calling setScreenId.
     */
    private val presenter: ReadFinishedPresenter by lazy {
        (parentFragment as ReadFinishedFragment).viewModel.apply {
            arguments?.let { bundle ->
                isCompleted = bundle.getBoolean("IS_COMPLETED")
                storageType = bundle.readDownloadStorageType()
            }
            setScreenId(getDefaultScreenId())
        }
    }

    /**
     * Keeps NON_DOWNLOADED only when no arguments are set.
     */
    var storageType: StorageUtil.DownloadStorageType =
        StorageUtil.DownloadStorageType.NON_DOWNLOADED

    /**
     * Chooses which trace startTrace and stopTrace use. It is set once in onCreateView, so each
     * later onResume reuses the same category.
     */
    private var readCategory = Screen.READ_FINISHED_LATEST

    override fun getPageName(): String = "ReadFinishedUnableToReadFragment"

    override fun getEventScreenId(): String = getDefaultScreenId()

    private val disposableRequest = CompositeDisposable()

    /**
     * Reads the resource on every access, so it needs the fragment attached.
     */
    private val isTablet: Boolean
        get() = resources.getBoolean(R.bool.is_tablet)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ReadFinishedUnableToReadBinding.inflate(inflater, container, false)
        binding?.apply {
            viewRecycler.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            viewRecycler.adapter = ReadFinishedAdapter(presenter)
            viewRecycler.itemAnimator = null

            // For example, newInstance(true, DOWNLOADED_EXTERNAL) gives READ_FINISHED_COMPLETE,
            // the book_2159_sd image and hidden follow buttons.
            arguments?.let {
                isCompleted = it.getBoolean("IS_COMPLETED")
                storageType = it.readDownloadStorageType()
                readCategory = if (isCompleted) {
                    Screen.READ_FINISHED_COMPLETE
                } else {
                    Screen.READ_FINISHED_LATEST
                }

            }
            readFinishedButtonReadBeginImage.setImageResource(
                when (storageType) {
                    StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> R.drawable.book_2159_sd
                    else -> R.drawable.book_2159
                }
            )
            readFinishedButtonReadBegin.setOnSingleClickAction {
                LogUtils.logMessage("ReadFinishedUnableToReadFragment#onCreateView handleMoveFirstPageButton()")
                presenter.handleMoveFirstPageButton()
            }

            seeMoreButton.setOnClickListener { presenter.showMoreItems() }

            // The follow listeners are attached only when the buttons can be seen.
            if (isCompleted) {
                readFinishedButtonFollow.visibility = View.GONE
            } else {
                readFinishedButtonFollow.visibility = View.VISIBLE
                readFinishedButtonFollowFollow.setOnClickListener {
                    presenter.onFollowClicked()
                }

                readFinishedButtonFollowUnfollow.setOnClickListener {
                    presenter.onUnfollowClicked()
                }
            }
        }

        return binding?.root
    }

    /**
     * The subscriptions live until onDestroy, so awaitRecommendItems callbacks can still fire
     * after onDestroyView. Only the presenter calls are made then.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableRequest.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Once this is null, every `binding?` block, such as the one in updateListState, skips its
        // view changes.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The trace starts before the request, so stopTrace at either end covers the whole load.
        presenter.startTrace(readCategory)
        presenter.onScreenResumed()
        presenter.requestRecommendItems(isTablet)

        if (isCompleted.not()) {
            presenter.loadFollowState()
        }

        // Dropping the previous resume's subscription keeps repeated resumes from stacking success
        // handlers that each stop the trace.
        disposableRequest.clear()
        subscribeBookState(true)
    }

    override fun getDefaultScreenId(): String {
        return if (isCompleted) {
            "1030210066"
        } else {
            "1030210067"
        }
    }

    /**
     * With the default false, a successful result leaves the trace running. onResume passes true.
     */
    fun subscribeBookState(readFinished: Boolean = false) {
        val onResumeErrorLogger = { error: Throwable ->
            LogUtils.printError(
                Throwable(
                    "ReadFinishedUnableToReadFragment#onResume",
                    error
                )
            )
        }

        val disposable = presenter.awaitRecommendItems(isTablet).subscribe(
            {
                if (readFinished) {
                    presenter.stopTrace(readCategory)
                }
            },
            onResumeErrorLogger
        )

        // onResume clears the earlier subscriptions before adding its own. The rest are disposed
        // together only in onDestroy, not when the view is destroyed.
        disposableRequest.add(disposable)
    }

    // Shows or hides the list and the "see more" button depending on how many items there are.
    fun updateListState(
        itemCount: Int
    ) {
        // Items beyond this row limit are reached through the "see more" button.
        val recommendItemCount = presenter.getRowMaxCount(isTablet)

        binding?.apply {
            readFinishedRecommend.visibility = View.VISIBLE
            viewRecycler.visibility = View.VISIBLE
            // If getRowMaxCount returns 3, a count of 3 hides the "see more" button and a count of
            // 4 shows it. At 0 the button's visibility is left as it was.
            when {
                // The recommend section and the list are hidden here and shown for any other
                // count.
                itemCount == 0 -> {
                    readFinishedRecommend.visibility = View.GONE
                    viewRecycler.visibility = View.GONE
                }
                itemCount <= recommendItemCount -> {
                    seeMoreButton.visibility = View.GONE
                    viewRecycler.adapter?.notifyDataSetChanged()
                }
                else -> {
                    seeMoreButton.visibility = View.VISIBLE
                    viewRecycler.adapter?.notifyDataSetChanged()
                }
            }
        }

        // Runs even when binding is null, so the trace stops whether or not the view exists.
        presenter.stopTrace(readCategory)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isPrimary: Boolean,
        position: Int,
        action: DialogAction?,
        bundle: Bundle?
    ) {
        // The presenter handles the result before the component action is finished. The incoming
        // bundle and button are not passed on.
        presenter.handleDialogResult(isPrimary, position, null, action)
        presenter.finishComponentButtonAction(isPrimary, position)
    }

    companion object {

        fun newInstance(
            isCompleted: Boolean,
            currentDownloadStorageType: StorageUtil.DownloadStorageType
        ): ReadFinishedUnableToReadFragment {
            val fragment = ReadFinishedUnableToReadFragment()
            val args = Bundle()
            args.putBoolean("IS_COMPLETED", isCompleted)
            args.putSerializable("DOWNLOAD_STORAGE_TYPE", currentDownloadStorageType)
            fragment.arguments = args
            return fragment
        }
    }

    fun Bundle.readDownloadStorageType(): StorageUtil.DownloadStorageType {
        // From API 33 the typed getSerializable overload is used, and older versions fall back to
        // the deprecated untyped one. If the key is absent, the non-null cast throws.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(
                "DOWNLOAD_STORAGE_TYPE",
                StorageUtil.DownloadStorageType::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            getSerializable("DOWNLOAD_STORAGE_TYPE")
        } as StorageUtil.DownloadStorageType
    }
}
