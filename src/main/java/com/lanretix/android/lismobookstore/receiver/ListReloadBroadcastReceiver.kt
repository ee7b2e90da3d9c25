/*
 * Refreshes the fragments of whichever screen is in front, the shelf or the reader, when a
 * list-reload broadcast arrives. onReceive passes the action and extras to dispatchReloadAction,
 * which finds the current activity through the application, reads the item, progress and path
 * extras, then walks the fragment tree by action. Read-status updates refresh the tree
 * recursively, download updates push the new status to shelf fragments and bottom sheets, and tab
 * reloads query an item and open it.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity

import app.fragment.progress.RootFragment
import app.usecase.DownloadItemStatus
import app.usecase.ItemUseCase
import app.util.LogUtils

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * itemUseCase is used only by the tab-reload action, to look up the item to show.
 */
class ListReloadBroadcastReceiver(private val itemUseCase: ItemUseCase) : BroadcastReceiver() {

    companion object {
        private const val BUN_KEY_AID = "KEY_AID"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action != null) {
            dispatchReloadAction(context, action, intent.extras)
        }
    }

    private fun dispatchReloadAction(context: Context, action: String, bundle: Bundle?) {
        // The target is whatever activity the application reports as current, not the receiver's
        // context; if it is neither shelf nor reader, nothing happens.
        val shelfActivity = (context.applicationContext as? GarranoApplication)?.getCurrentActivity() as? ShelfActivity
        val libraryViewerActivity = (context.applicationContext as? GarranoApplication)?.getCurrentActivity() as? ReaderJSActivity
        if (shelfActivity == null && libraryViewerActivity == null) {
            return
        }
        val fragmentManager: FragmentManager = if (shelfActivity != null)
            shelfActivity.supportFragmentManager
        else
            libraryViewerActivity?.supportFragmentManager ?: return

        val list = fragmentManager.fragments
        //アイテムID
        val itemId = bundle?.getLong("KEY_ITEM_ID", -1L) ?: -1L
        // Unlike itemId, this stays null when there is no bundle, which makes the tab reload skip;
        // with a bundle but no extra it is -1 and the query still runs.
        val startItemId = bundle?.getLong("KEY_START_ITEM_ID", -1L)
        val aId = bundle?.getString(BUN_KEY_AID, null)
        val filePath = bundle?.getString("KEY_FILE_PATH", null)
        LogUtils.logMessage("listReload: action=" + action)
        when (action) {
            "BROADCAST_ALL_FRAGMENT_RELOAD" -> {
            }

            "BROADCAST_READ_STATUS_UPDATE" -> {
                if (shelfActivity != null) {
                    // Only the last RootFragment in the activity's list is used, and only the
                    // fragments nested below it are refreshed.
                    refreshNestedFragments(list.findLast { it is RootFragment })
                } else {
                    // In the reader, the screen put over the pages (and its children) is refreshed.
                    libraryViewerActivity?.contentsRootFragment?.let {
                        (it as? BaseFragment)?.onDownloadFinished()
                        // The reader's root was told directly on the line above, since
                        // refreshNestedFragments reaches only its descendants.
                        refreshNestedFragments(it)
                    }
                }
            }

            "BROADCAST_DLLIST_FRAGMENT_RELOAD" -> {
                // If the code maps to no status, the shelf's visible fragments are re-initialised
                // instead of getting a progress update, and the reader gets nothing.
                val dlItemStatus = DownloadItemStatus.from(
                    bundle?.getInt("KEY_DL_ITEM_STATUS", -1) ?: -1
                )
                val intProgressRate = bundle?.getInt("KEY_PROGRESS_RATE", -1) ?: -1
                when {
                    dlItemStatus != null -> {
                        if (shelfActivity != null) {
                            // Each direct child of the last RootFragment gets the update, and a
                            // BaseFragment passes it on to bottom sheets one level below it;
                            // deeper levels are not reached.
                            list.findLast { it is RootFragment }?.run {
                                childFragmentManager.fragments.forEach {
                                    if (it is BaseFragment) {
                                        it.onDownloadStatusChanged(
                                            downloadItemStatus = dlItemStatus,
                                            itemId = itemId,
                                            downloadProgressRate = intProgressRate,
                                            aid = aId,
                                            filePath = filePath
                                        )
                                        it.childFragmentManager.fragments.forEach { nestedFragment ->
                                            if (nestedFragment is BaseBottomSheetDialogFragment) {
                                                nestedFragment.onDownloadStatusChanged(
                                                    downloadItemStatus = dlItemStatus,
                                                    itemId = itemId,
                                                    downloadProgressRate = intProgressRate,
                                                    aid = aId,
                                                    filePath = filePath
                                                )
                                            }
                                        }
                                    }
                                    // Checked separately from BaseFragment, so a bottom sheet
                                    // sitting directly under the root is updated too.
                                    if (it is BaseBottomSheetDialogFragment) {
                                        it.onDownloadStatusChanged(
                                            downloadItemStatus = dlItemStatus,
                                            itemId = itemId,
                                            downloadProgressRate = intProgressRate,
                                            aid = aId,
                                            filePath = filePath
                                        )
                                    }
                                }
                            }
                        } else {
                            (libraryViewerActivity?.contentsRootFragment as? BaseFragment)?.onDownloadStatusChanged(
                                downloadItemStatus = dlItemStatus,
                                itemId = itemId,
                                downloadProgressRate = intProgressRate,
                                aid = aId,
                                filePath = filePath
                            )
                        }
                    }
                    shelfActivity != null -> list.findLast { it is RootFragment }?.also {
                        it.childFragmentManager.fragments.forEach { fragment ->
                            if (fragment is BaseFragment) {
                                // Hidden BaseFragments and their sheets are skipped, but a bottom
                                // sheet directly under the root gets onSheetCreated whether
                                // visible or not.
                                if (fragment.isVisible) {
                                    fragment.onContentReady()
                                    fragment.childFragmentManager.fragments.forEach { child ->
                                        if (child is BaseBottomSheetDialogFragment) {
                                            child.onSheetCreated()
                                        }
                                    }
                                }
                            }
                            if (fragment is BaseBottomSheetDialogFragment) {
                                fragment.onSheetCreated()
                            }
                        }
                    }
                }
            }

            "BROADCAST_TAB_RELOAD" -> {
                shelfActivity?.let {
                    // A null start id, meaning no extras, ends the branch without a query.
                    startItemId ?: return@let
                    try {
                        // The query runs on the IO scheduler and the item is shown on the main
                        // thread; stream errors go to the error callback, while the try only
                        // catches errors thrown while building the chain.
                        itemUseCase.queryItemById(
                            ItemId(value = startItemId)
                        ).observeOn(
                            AndroidSchedulers.mainThread()
                        ).subscribeOn(
                            Schedulers.io()
                        ).subscribe({
                            shelfActivity.showBookItem(it)
                        }, {
                            LogUtils.printError(it)
                        })
                    } catch(exception: Exception) {
                        LogUtils.printError(exception)
                    }
                }
            }
        }
    }

    /**
     * Depth-first walk: each BaseFragment gets onDownloadFinished and each bottom sheet onReset
     * before its own children are visited, covering the whole subtree; a null parent does nothing.
     */
    private fun refreshNestedFragments(parentFragment: Fragment?) {
        parentFragment?.childFragmentManager?.fragments?.forEach { fragment ->
            if (fragment is BaseFragment) {
                fragment.onDownloadFinished()
                refreshNestedFragments(fragment)
            }
            if (fragment is BaseBottomSheetDialogFragment) {
                fragment.onReset()
                refreshNestedFragments(fragment)
            }
        }
    }
}
