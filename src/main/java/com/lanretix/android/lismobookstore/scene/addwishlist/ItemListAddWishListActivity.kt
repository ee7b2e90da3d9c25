/*
 * Shows the items of one collection in a vertical list, from which the user can add or remove
 * wishlist entries. The activity builds AddWishListViewModel lazily from repository singletons and
 * the collection id in its intent, then hands it the RecyclerView. From there the view model calls
 * public methods here to toggle scrolling, refresh rows, show dialogs or close the screen.
 * Fragment pushes, back-stack pops, dialogs and result launches all go through lifecycleHelper.
 * That helper is bound to this activity from onCreate to onDestroy and is told of each pause and
 * resume.
 */
package com.lanretix.android.lismobookstore.scene.addwishlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import app.binding.ItemListAddWishListBinding
import app.dialog.DialogAction
import app.ui.ActivityExecutionHandler
import app.ui.launchActivityForResult
import app.ui.showDialog
import app.ui.showDialogWithTag
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayItemListAddWishListUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import ui.wishlist.AddWishListViewModel
import ui.wishlist.WishlistAdapter

class ItemListAddWishListActivity : BaseActivity(), BaseFragment.FragmentHost, DialogComponent.ButtonActionListener {
    private lateinit var binding: ItemListAddWishListBinding
    private val lifecycleHelper = ActivityExecutionHandler()

    /**
     * The layout manager reads this each time it asks whether it can scroll, so a change applies
     * without rebuilding the list. It stays false until setListVisible(true).
     */
    var scrollEnabled: Boolean = false

    // ViewModel
    private val viewModel: AddWishListViewModel by lazy {
        // Three separate FirebaseEventParameterRepositoryImpl instances are built here. If the
        // application is not a GarranoApplication, the as? cast gives null and that null is passed
        // on.
        val displayItemCellUseCase = DisplayItemListAddWishListUseCase(
            ItemRepositoryImpl,
            PreferenceRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(application as? GarranoApplication)
        )
        val getWishlistUseCase = GetWishlistUseCase(
            SqlWishlistRepositoryImpl
        )
        val addWishlistUseCase = AddWishlistUseCase(
            ApiWishListRepositoryImpl,
            SqlWishlistRepositoryImpl,
            UserAttributeRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(application as? GarranoApplication)
        )
        val deleteWishlistUseCase = DeleteWishlistUseCase(
            ApiWishListRepositoryImpl,
            SqlWishlistRepositoryImpl,
            UserAttributeRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(application as? GarranoApplication)
        )
        val displayShelfItemCellUseCase = DisplayItemCellUseCase(
            DisplayCellUseCase(
                ItemRepositoryImpl,
                LicenseRepositoryImpl,
                TitleRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            ReadStatusRepositoryImpl,
            GetWishlistUseCase(
                SqlWishlistRepositoryImpl
            ),
            GetShelfLockStatusUseCase(
                LockStatusRepositoryImpl
            )
        )
        val shelfCoachMarkUseCase = ManageCoachMarkUseCase(
            PreferenceRepositoryImpl,
            LoginRepositoryImpl,
            LockStatusRepositoryImpl
        )
        val monitorPerformanceUseCase = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl)

        val screenEvent = AnalyticsEvent(
            AnalyticsRepositoryImpl, PreferenceRepositoryImpl
        )

        // パラメータ取得
        val collectionId = CollectionId(
            intent.getStringExtra("extra_string_collection_id") ?: throw Exception()
        )

        // Gets its own AnalyticsEvent, separate from screenEvent, although both use the same
        // repositories.
        val recyclerScrollTracker = RecyclerScrollTracker(
            AnalyticsEvent(
                AnalyticsRepositoryImpl, PreferenceRepositoryImpl
            )
        )

        // The collection id comes from the extra that createIntent sets. If that extra is missing,
        // the first access to viewModel, when the adapter is built in onCreate, throws a plain
        // Exception and the screen fails to start.
        AddWishListViewModel(this@ItemListAddWishListActivity, displayItemCellUseCase
            , getWishlistUseCase
            , addWishlistUseCase
            , deleteWishlistUseCase
            , displayShelfItemCellUseCase
            , shelfCoachMarkUseCase
            , monitorPerformanceUseCase
            , screenEvent
            , collectionId
            , recyclerScrollTracker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // DataBinding
        binding = ItemListAddWishListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ActivityHandler
        lifecycleHelper.setActivity(this)

        // RecyclerView
        binding.recyclerView.adapter = WishlistAdapter(viewModel)
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically() = scrollEnabled
        }
        // With no item animator, notifyItemChanged and notifyDataSetChanged redraw rows without
        // change animations.
        binding.recyclerView.itemAnimator = null

        // Header
        binding.headerView.setOnClickListener({ viewModel.onHeaderClick() })

        // ViewModelInit
        viewModel.attachRecyclerView(binding.recyclerView)
    }

    /**
     * binding must still be set here, because detachRecyclerView reads its RecyclerView. The
     * helper is unbound first; then the view model tears down and detaches from the list.
     */
    override fun onDestroy() {
        super.onDestroy()

        // ActivityHandler
        lifecycleHelper.setActivity(null)

        // ViewModel
        viewModel.onDestroy()

        // RecyclerView
        viewModel.detachRecyclerView(binding.recyclerView)
    }

    override fun onPause() {
        super.onPause()
        lifecycleHelper.pause()
    }

    override fun onResume() {
        super.onResume()

        viewModel.onResume()
        lifecycleHelper.resume()
    }

    /**
     * Result launches go through lifecycleHelper instead of calling the launcher directly.
     */
    override fun launchActivityForResult(activityResultLauncher: ActivityResultLauncher<Intent>, intent: Intent) {
        activityResultLauncher.launchActivityForResult(lifecycleHelper, intent)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        cancelable: Boolean,
        requestCode: Int,
        action: DialogAction?,
        messageData: Bundle?
    ) {
        // The clicked button itself is not forwarded; the view model gets only cancelable, the
        // request code, the action and the message data.
        viewModel.onDialogButtonClick(cancelable, requestCode, action, messageData)
    }

    override fun getReferenceTag() = "1030210114"
    override fun getPageTag() = "ItemListAddWishListActivity"

    override fun showGlobalMenu(menuType: GlobalMenuType) {
        // なにもしない
    }

    override fun showFragment(fragment: BaseFragment, isAdd: Boolean, tag: String?) {
        if (isAdd) {
            // Message 11 carries a Pair of fragment and tag, while message 10 carries only the
            // fragment, so the tag is dropped when isAdd is false. The codes 10, 11 and 12 in
            // popBackStack are the only link to what lifecycleHelper does with each request.
            lifecycleHelper.sendMessage(lifecycleHelper.obtainMessage(11, Pair(fragment, tag)))
        } else {
            lifecycleHelper.sendMessage(lifecycleHelper.obtainMessage(10, fragment))
        }
    }

    override fun showDialogFragment(
        dialogFragment: DialogFragment,
        targetFragment: BaseFragment?,
        tag: String?,
        requestCode: Int
    ) {
        // BookDialogFragment is tested first, so a fragment of both types takes the book path.
        // Both custom types show themselves through lifecycleHelper with the tag, and
        // targetFragment and requestCode are ignored for them.
        if (dialogFragment is BookDialogFragment) {
            dialogFragment.showBookDialog(tag, lifecycleHelper)
        } else if (dialogFragment  is DialogComponent) {
            dialogFragment.showWithHandler(tag, lifecycleHelper)
        } else {
            // A plain dialog gets a target fragment only when one is given. It is then shown
            // through lifecycleHelper, with the tag variant chosen only for a non-null tag.
            if (targetFragment != null) {
                dialogFragment.setTargetFragment(targetFragment, requestCode)
            }
            if (tag != null) {
                dialogFragment.showDialogWithTag(lifecycleHelper, tag)
            } else {
                dialogFragment.showDialog(lifecycleHelper)
            }
        }
    }

    companion object {
        /**
         * Writes the extra that the viewModel initializer reads, so both sides must use the same
         * key.
         */
        fun createIntent(context: Context, collectionId: CollectionId): Intent {
            val intent = Intent(context, ItemListAddWishListActivity::class.java)
            intent.putExtra("extra_string_collection_id", collectionId.value)
            return intent
        }
    }

    fun closeScreen() {
        finish()
    }

    fun scheduleRecyclerViewInit() {
        // post defers adding the scroll listener until after the current main-thread task, by
        // queuing it on the RecyclerView.
        binding.recyclerView.post {
            // RecyclerViewにScrollListenerの設定を行う
            addRecyclerScrollListener(binding.recyclerView)
        }
    }

    /** The list scrolls only once it shows its items. */
    fun setListVisible(visible: Boolean) {
        scrollEnabled = visible
    }

    fun notifyItemChangedAt(position: Int) {
        // Does nothing if no adapter is set.
        binding.recyclerView.adapter?.notifyItemChanged(position)
    }

    fun refreshAdapter() {
        // Rebinds every row, and does nothing if no adapter is set.
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }

    fun showMessageDialog(messageDialogFragment: DialogComponent, tag: String? = null) {
        // Takes the same path as the DialogComponent branch of showDialogFragment, except that the
        // tag defaults to null.
        messageDialogFragment.showWithHandler(tag, lifecycleHelper)
    }

    /**
     * Shows an API error dialog with an OK button. When errorMessageId is given, it is passed on
     * as resultCodeStringId.
     */
    fun showError(throwable: Throwable, errorMessageId: Int? = null) {
        showApiErrorDialog(
            lifecycleHelper,
            throwable,
            buttonStringId = R.string.dialog_button_ok,
            resultCodeStringId = errorMessageId
        )
    }

    override fun popBackStack(screenId: String?) {
        // Sent as message 12, with the screen id, which may be null, as its object.
        lifecycleHelper.sendMessage(lifecycleHelper.obtainMessage(12, screenId))
    }
}
