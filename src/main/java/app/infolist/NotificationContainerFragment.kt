/*
 * Hosts one info page per tab. The container picks its content fragment from the InfoType ordinal
 * stored in its arguments and places it in R.id.container through the child fragment manager.
 * Download status changes, dialog clicks and refresh requests are then passed on to that content.
 * Requests about tab selection, unread marks and items go to the InfoListView listener given in
 * create.
 */
package app.infolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.info.InfoListPresenter.InfoListView
import app.dialog.DialogAction
import app.fragment.info.InfoDetailFragment
import app.model.InfoType
import app.ixrivex.IxriVexFragment
import app.usecase.DownloadItemStatus
import app.sale.SaleInfoFragment
import partnerinfo.PartnerInfoFragment
import com.sybedor.synapse.kddi.android.library.SynapseAppItem

class NotificationContainerFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    companion object Factory {
        fun create(infoType: InfoType, listener: InfoListView): NotificationContainerFragment {
            val fragment = NotificationContainerFragment()
            val bundle = Bundle()
            // The type is stored as its ordinal, and onViewCreated compares it with each
            // constant's ordinal.
            bundle.putInt("info_type", infoType.ordinal)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * The page shown in the container; MessageDialogPresenter looks for its bottom sheets.
     */
    var contentFragment: Fragment? = null
        private set
    /**
     * Only create sets this listener. An instance made any other way has no listener, so
     * selectInfoType, clearUnread, markUnread, openInfoType and showItems then do nothing.
     */
    private var listener: InfoListView? = null

    // The container is no screen of its own; its content fragment sends the screen events.
    override fun getDefaultScreenId(): String = ""
    override fun getEventScreenId(): String = ""
    override fun getPageName(): String = "NotificationContainerFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Create the content only once; it may already have been added to the view
        if (contentFragment == null) {
            // If there is no arguments bundle, the lookup gives null and falls through to a blank
            // Fragment. If the bundle lacks the key, it reads as 0, which is the ordinal of the
            // first constant.
            contentFragment = when (arguments?.getInt("info_type", 0)) {
                InfoType.Notification.ordinal -> {
                    NotificationInfoListFragment.Factory.create()
                }
                InfoType.IxriVex.ordinal -> {
                    IxriVexFragment.newInstance()
                }
                InfoType.Sale.ordinal -> {
                    SaleInfoFragment()
                }
                InfoType.Kddi.ordinal -> {
                    PartnerInfoFragment.newInstance()
                }
                else -> Fragment()
            }
            // Prevent replacing the current active fragment
            if (savedInstanceState == null) {
                // When state is being restored, the new instance is kept in contentFragment but
                // not attached, and the restored child stays in the container.
                childFragmentManager.beginTransaction().replace(R.id.container, contentFragment!!).commit()
            }
        } else if (childFragmentManager.findFragmentById(R.id.container) == null) {
            contentFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.container, it).commit()
            }

        }

    }

    /**
     * This method and the forwarding methods below hand the call straight to the listener and add
     * no logic of their own.
     */
    fun selectInfoType(type: InfoType) {
        listener?.selectInfoType(type)
    }

    @Override
    override fun onDownloadStatusChanged(downloadItemStatus: DownloadItemStatus, itemId: Long?, downloadProgressRate: Int?, aid: String?,  filePath: String?) {
        // The base class handles the download callback first, then the same values go to the
        // content if that content is a BaseFragment.
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        (contentFragment as? BaseFragment)?.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.garrano_fragment_notification_container, container, false)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        shouldClose: Boolean,
        buttonIndex: Int,
        action: DialogAction?,
        extras: Bundle?
    ) {
        // Clicks are dropped while the content exists but is not added. Only IxriVexFragment
        // content receives clicks, and the other known types ignore them.
        if (contentFragment != null && !contentFragment!!.isAdded) {
            return
        }
        when (contentFragment) {
            is IxriVexFragment -> {
                (contentFragment as IxriVexFragment).onDialogButtonClick(button, shouldClose, buttonIndex, action, extras)
            }
            is SaleInfoFragment -> {

            }
            is NotificationInfoListFragment -> {

            }
            is PartnerInfoFragment -> {

            }
            else -> Unit
        }
    }

    @JvmName("contentFragmentOrNull")
    fun getContentFragment(): Fragment? {
        // Reads the fragment that is actually in the container, which after a restore can differ
        // from contentFragment. It returns null while this container is not added.
        return if (isAdded) childFragmentManager.findFragmentById(R.id.container) else null
    }

    fun closeContent() {
        getContentFragment()?.let {
            // A detail page shown inside this container is popped from the child back stack. Any
            // other content, or no content at all, falls back to the inherited popBackStack.
            if (it is InfoDetailFragment) {
                childFragmentManager.popBackStack()
            } else {
                popBackStack()
            }
        } ?: popBackStack()
    }

    fun refreshContent() {
        // Nothing happens until the content has been created and added. Each content type then
        // gets its own call, and PartnerInfoFragment gets none.
        if (contentFragment == null || !contentFragment!!.isAdded) {
            return
        }
        when (contentFragment) {
            is IxriVexFragment -> {
                (contentFragment as IxriVexFragment).stopPresenter()
            }
            is NotificationInfoListFragment -> {
                (contentFragment as NotificationInfoListFragment).refreshList()
            }
            is SaleInfoFragment -> {
                (contentFragment as SaleInfoFragment).onRefresh()
            }
            is PartnerInfoFragment -> {

            }
            else -> Unit
        }
    }

    /**
     * The page of this type has been seen: its tab loses the unread mark.
     */
    fun clearUnread(type: InfoType) {
        listener?.hideTabIcon(type)
    }

    /**
     * The page of this type has something unread: its tab shows the unread mark.
     */
    fun markUnread(type: InfoType) {
        listener?.showTabIcon(type)
    }

    fun openInfoType(type: InfoType) {
        listener?.openInfoType(type)
    }

    fun showItems(items: List<SynapseAppItem>) {
        listener?.showItems(items)
    }
}
