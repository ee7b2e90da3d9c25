/*
 * Wires a screen to ReadFinishedPresenter. It builds the presenter from repository-backed use
 * cases and forwards clicks, touches, tab changes, dialog results and download-status events to
 * it. It also offers view methods the presenter calls back. The view holds a header, a global-menu
 * TabLayout and a display-area container. The show*View methods replace the child fragment in that
 * container, and the refresh, update and download methods act on whatever child sits there, only
 * when its type matches. Presenter state is saved in onSaveInstanceState and restored in
 * onCreateView, before initialize runs in onViewCreated.
 */
package com.lanretix.android.lismobookstore.scene.readfinished.view

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.setFragmentResultListener

import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity

import app.binding.ReadFinishedBinding
import app.dialog.DialogAction
import app.usecase2.PostNonBillingItemUseCase
import app.bookdetail.ReadFinishedPresenter
import app.fragment.progress.ProgressFragment
import app.ui.loadImage
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.CheckFollowUseCase
import app.usecase.CreateItemDetailUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetNextReadItemUseCase
import app.usecase.GetRecommendOtherItemUseCase
import app.usecase.GetSameAuthorTitleUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.TitleUseCase
import app.usecase.UpdateFollowUseCase
import app.util.LogUtils
import app.util.SalesStatus
import app.util.StorageUtil
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ReadFinishedFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    companion object Factory {

        /**
         * Puts the aid and the global-menu position into the arguments bundle under "AID" and
         * "global_menu_type". onCreate reads them back under the same keys, so renaming a key here
         * means renaming it there too.
         */
        @JvmStatic
        fun newInstance(aid: String, globalMenuType: Int): ReadFinishedFragment {
            return ReadFinishedFragment().apply {
                arguments = Bundle().apply {
                    putString("AID", aid)
                    putInt("global_menu_type", globalMenuType)
                }
            }
        }
    }

    override fun getPageName(): String = "ReadFinishedFragment"

    /**
     * Returns the same id as getEventScreenId, so changing the event screen id changes both.
     */
    override fun getDefaultScreenId(): String = getEventScreenId()

    override fun getEventScreenId(): String = "1030210105"

    /**
     * Collects the subscription from viewModel.initialize. It is disposed in onDestroy, after
     * which RxJava disposes anything added to it at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set in onCreateView and cleared in onDestroyView. Every view method reaches it through a
     * safe call, so calls that arrive while no view exists do nothing.
     */
    private var binding: ReadFinishedBinding? = null

    /**
     * Readable from outside but written only from the arguments in onCreate. It stays null when
     * the fragment was created without arguments.
     */
    var aid: String? = null
        private set

    /**
     * Filled in onCreate and passed to the presenter in onViewCreated before initialize, so the
     * presenter knows the menu type when it starts.
     */
    private var globalMenuType: GlobalMenuType? = null

    /**
     * Built lazily on first access, which in the lifecycle is viewModel.restoreState in
     * onCreateView. requireContext below throws unless the fragment is attached, so the first
     * access must not come before attach. Each use case that needs a
     * FirebaseEventParameterRepositoryImpl gets its own instance built with this fragment.
     */
    val viewModel: ReadFinishedPresenter by lazy {
        val titleRepository = TitleUseCase(TitleRepositoryImpl)
        val itemRepository = ItemUseCase(ItemRepositoryImpl, PerformanceMonitoringRepositoryImpl)
        val packageRepository = GetNextReadItemUseCase(
            ItemRepositoryImpl,
            PackageRepositoryImpl(context)
        )
        val recommendOtherTitlesRepository =
            GetRecommendOtherItemUseCase(FirebaseEventParameterRepositoryImpl(this))
        val sameAuthorTitleRepository =
            GetSameAuthorTitleUseCase(FirebaseEventParameterRepositoryImpl(this))
        val checkFollowUseCase =
            CheckFollowUseCase(FirebaseEventParameterRepositoryImpl(this))
        val updateFollowUseCase =
            UpdateFollowUseCase(FirebaseEventParameterRepositoryImpl(this))
        val preferenceRepository = PreferenceRepositoryImpl
        val addedStarChecker = AddedStarChecker(SqlStarRepositoryImpl)
        val addStarUseCase =
            AddStarUseCase(
                SqlStarRepositoryImpl,
                ApiStarRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
        val deleteStarUseCase = DeleteStarUseCase(
            SqlStarRepositoryImpl,
            ApiStarRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )
        val getWishlistUseCase = GetWishlistUseCase(SqlWishlistRepositoryImpl)
        val addWishlistUseCase =
            AddWishlistUseCase(
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
        val deleteWishlistUseCase =
            DeleteWishlistUseCase(
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
        // requireContext, not context. The download use case gets a non-null context, or this line
        // throws when the fragment is detached.
        val downloadUseCase = DownloadUseCase(
            requireContext(),
            FirebaseEventParameterRepositoryImpl(this)
        )
        val postNonBillingItemUseCase =
            PostNonBillingItemUseCase(FirebaseEventParameterRepositoryImpl(this))
        val manageCoachMarkUseCase =
            ManageCoachMarkUseCase(preferenceRepository, LoginRepositoryImpl, LockStatusRepositoryImpl)
        val createItemDetailUseCase = CreateItemDetailUseCase(FirebaseEventParameterRepositoryImpl(this))
        val monitorPerformanceUseCase = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl)
        // Two separate AnalyticsEvent instances are built. This one goes straight to the
        // presenter, and the next one is used only inside RecyclerScrollTracker.
        val analyticsEvent =
            AnalyticsEvent(
                AnalyticsRepositoryImpl,
                preferenceRepository
            )
        val scrollAnalyticsEvent =
            AnalyticsEvent(
                AnalyticsRepositoryImpl,
                preferenceRepository
            )
        val recyclerScrollTracker = RecyclerScrollTracker(scrollAnalyticsEvent)

        // Passes the fragment itself as the first argument, so the presenter can call the public
        // view methods below, such as setTitle, show*View and setWishlistButtons.
        ReadFinishedPresenter(
            this,
            titleRepository,
            itemRepository,
            packageRepository,
            recommendOtherTitlesRepository,
            sameAuthorTitleRepository,
            checkFollowUseCase,
            updateFollowUseCase,
            preferenceRepository,
            addedStarChecker,
            addStarUseCase,
            deleteStarUseCase,
            getWishlistUseCase,
            addWishlistUseCase,
            deleteWishlistUseCase,
            downloadUseCase,
            postNonBillingItemUseCase,
            manageCoachMarkUseCase,
            createItemDetailUseCase,
            monitorPerformanceUseCase,
            analyticsEvent,
            recyclerScrollTracker
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, aid and globalMenuType keep their null defaults.
        val arguments = arguments
        if (arguments != null) {
            aid = arguments.getString("AID")
            // A missing "global_menu_type" falls back to position 0 before conversion through
            // GlobalMenuType.fromPosition.
            globalMenuType =
                GlobalMenuType.fromPosition(
                    arguments.getInt(
                        "global_menu_type",
                        0
                    )
                )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Restores before anything else touches the presenter, so the state written by saveState
        // in onSaveInstanceState is back in place before initialize runs in onViewCreated.
        viewModel.restoreState(savedInstanceState)

        binding = ReadFinishedBinding.inflate(inflater, container, false)
        binding?.let { binding ->
            binding.readFinishedClose.setOnClickListener {
                // The close button and a tab reselect that finds no recommend or item-detail child
                // both end in onHeaderClicked.
                viewModel.onHeaderClicked()
            }
            // The presenter's return value is passed back to Android. True consumes the touch, so
            // the display area's own handling does not see it.
            binding.readFinishedDisplayArea.setOnTouchListener { _, event ->
                viewModel.handleBodyTouch(event)
            }
        }
        // Registered on parentFragmentManager with the view lifecycle. Results under this key must
        // be set on that same manager to arrive, and the listener is dropped when the view is
        // destroyed and registered again on the next onCreateView.
        parentFragmentManager.setFragmentResultListener(
            "request_key_item_detail_half",
            viewLifecycleOwner
        ) { _, _ ->
            viewModel.onItemDetailClosed()
        }
        parentFragmentManager.setFragmentResultListener(
            "request_key_title_detail_half",
            viewLifecycleOwner
        ) { _, _ ->
            viewModel.onTitleDetailClosed()
        }
        return binding?.root
    }

    /**
     * Disposes the initialize subscription before releasing the presenter. If the presenter was
     * never created, reading viewModel here builds it first.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        viewModel.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding-based methods become no-ops, while methods that use
        // childFragmentManager or the fragment's view keep their own checks.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initialize, which is subscribed on the next line.
        viewModel.setGlobalMenuType(globalMenuType)
        // subscribeOn(io) runs the initialize work on an I/O thread. With no observeOn, both
        // callbacks also run there, so any UI work triggered from them must reach the main thread
        // on its own, as the progress methods below do.
        disposables.add(viewModel.initialize(savedInstanceState)
            .subscribeOn(Schedulers.io())
            .subscribe({
                LogUtils.logMessage("ReadFinishedFragment is show!")
            }) { throwable ->
                LogUtils.printError(throwable)
            })

        // Runs on every child back-stack change. The header is hidden while a recommend or
        // item-detail fragment fills the display area and shown for any other child. For example,
        // pushing showRecommendFragment hides it, and popping that entry shows it again.
        childFragmentManager.addOnBackStackChangedListener {
            val currentFragment = childFragmentManager.findFragmentById(R.id.read_finished_display_area)
            if (currentFragment is ReadFinishedRecommendFragment || currentFragment is ItemDetailFragment) {
                setHeaderVisible(false)
            } else {
                setHeaderVisible(true)
            }
        }

        // Selecting a different tab goes to onTabSelected, and tapping the current one goes to
        // onTabReselected. selectGlobalMenuTab triggers the same callbacks.
        binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewModel.onGlobalMenuTabSelected(GlobalMenuType.fromPosition(tab.position))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // No-op
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // A reselect restarts the page of the current recommend or item-detail child
                // through onPageStart. With any other child, it acts like the close button.
                val fragment =
                    childFragmentManager.findFragmentById(R.id.read_finished_display_area)
                if (fragment is ReadFinishedRecommendFragment) {
                    fragment.onPageStart()
                } else if (fragment is ItemDetailFragment) {
                    fragment.onPageStart()
                } else {
                    viewModel.onHeaderClicked()
                }
            }
        })

        // Gives each tab a LinearLayout weight. The last index gets 0.75 and every other tab gets
        // 1.
        val tabLayout = binding?.tabLayout
        val tabCount = tabLayout?.tabCount ?: 0

        // The last tab is narrower than the others
        for (i in 0..tabCount) {
            val tab = binding?.tabLayout?.getTabAt(i)
            if (tab != null) {
                val params = tab.view.layoutParams as LinearLayout.LayoutParams
                // Worked example: with 5 tabs, indices 0–3 get weight 1 and index 4 gets 0.75. The
                // last tab then takes 0.75/4.75, about 16%, of the row, against about 21% for each
                // other tab.
                params.weight = if (i == (binding?.tabLayout?.tabCount ?: 0) - 1) 0.75f else 1f
                tab.view.layoutParams = params
            }
        }

        // Uses the fragment-ktx helper, which registers on parentFragmentManager with this
        // fragment, not its view, as lifecycle owner. The listener lives until the fragment is
        // destroyed, and a message dialog must post its result under this key to reach it.
        setFragmentResultListener("request_key_message_dialog") { _, bundle ->
            val messageId = bundle.getInt("extra_message_id")
            val buttonName = bundle.getString("extra_clicked_button")
            // The bundle must carry the name of an existing DialogButton constant. Enum valueOf
            // throws IllegalArgumentException for any other value.
            val clickedButton = DialogComponent.DialogButton.valueOf(buttonName ?: "")
            val isCheckboxChecked = bundle.getBoolean("extra_checkbox_checked", false)
            val extraBundle = bundle.getBundle("extra_bundle")
            val targetAid = bundle.getString("extra_aid")
            // The message type goes through DialogAction.fromValue and is nullable, matching the
            // nullable messageType parameter of onDialogButtonClick.
            val messageType = DialogAction.fromValue(bundle.getString("extra_message_type"))

            if (targetAid != null) {
                // When the result carries an aid, the presenter sees it twice: once here with that
                // aid, and again from onDialogButtonClick below with aid = null.
                viewModel.handleDialogResult(
                    isCheckboxChecked,
                    messageId,
                    targetAid,
                    messageType
                )
            }
            // Runs for every dialog result, whether or not an aid came with it, so the routing in
            // onDialogButtonClick always happens.
            onDialogButtonClick(
                clickedButton,
                isCheckboxChecked,
                messageId,
                messageType,
                extraBundle
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreateView and the savedInstanceState passed to initialize.
        viewModel.saveState(outState)
    }

    /**
     * Posts through runOnUiThread, so callers may be on any thread. Nothing happens when no
     * activity is attached.
     */
    fun showProgressAsync() {
        activity?.apply {
            runOnUiThread {
                val progressFragment = ProgressFragment.newInstance()
                // Added without a tag and committed allowing state loss, so it still commits after
                // the state has been saved. hideProgressAsync only removes untagged
                // ProgressFragments, which matches this add.
                childFragmentManager.beginTransaction()
                    .add(R.id.progress_area, progressFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss()
            }
        }
    }

    fun hideProgressAsync() {
        activity?.apply {
            runOnUiThread {
                val currentFragment = childFragmentManager.findFragmentById(R.id.progress_area)
                // findFragmentById returns only the most recently added fragment in progress_area.
                // Each call removes at most one ProgressFragment, so two shows need two hides. A
                // tagged ProgressFragment or any other fragment on top is left in place.
                if (currentFragment is ProgressFragment && currentFragment.tag == null) {
                    childFragmentManager.beginTransaction()
                        .remove(currentFragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    private fun formatAuthorNames(authors: List<String>): String {
        return if (authors.size >= 2) {
            val firstTwoAuthors = authors.subList(0, 2).joinToString("\u3000")
            firstTwoAuthors + "\u3000" + getString(R.string.bookapp_title_detail_author_format, authors.size)
        } else {
            authors.joinToString("\u3000")
        }
    }

    /**
     * Fills the recommend card found in the fragment's own view tree and does nothing when there
     * is no view. This method sets description2 through 5 only to GONE, never back to VISIBLE, so
     * whatever a call hides stays hidden for later calls on the same view.
     */
    fun bindRecommendInfo(
        contentsName: String?,
        authors: List<String>,
        price: String,
        salePriceNum: Int?,
        thumbnailFileUri: String?,
        isPurchased: Boolean,
        isSubscribed: Boolean,
        isFree: Boolean,
        isMemberDone: Boolean,
        isExpirePurchased: Boolean,
        salesStatus: SalesStatus,
        isUnlimitedOnly: Boolean
    ) {
        view?.apply {

            findViewById<TextView>(R.id.recommend_title)?.text = contentsName
            findViewById<TextView>(R.id.recommend_description1)?.text = formatAuthorNames(authors)
            // description2 shows the unlimited text for subscribers and is blanked, not hidden,
            // otherwise.
            if (isSubscribed) {
                findViewById<TextView>(R.id.recommend_description2)?.setText(R.string.garrano_readfinished_unlimited)
            } else {
                findViewById<TextView>(R.id.recommend_description2)?.text = ""
            }
            // The free label only shows for a free item the user is not subscribed to. A
            // subscriber already sees the unlimited text above.
            if (isFree && !isSubscribed) {
                findViewById<TextView>(R.id.recommend_description3)?.setText(R.string.garrano_readfinished_free)
            } else {
                findViewById<TextView>(R.id.recommend_description3)?.visibility = View.GONE
            }
            // No price when the item is owned, member access is done, or it is free with no sale.
            // A free item that has a sale index falls through to the strikethrough branch.
            if (isPurchased || isMemberDone || (isFree && salePriceNum == null)) {
                findViewById<TextView>(R.id.recommend_description4)?.text = ""
            } else if (salePriceNum != null) {
                // salePriceNum is used as the end offset of the struck text, not as a price. For
                // example, price "500 400" with salePriceNum 3 strikes "500" and leaves " 400"
                // plain. It must not exceed price.length, or setSpan throws.
                val builder = SpannableStringBuilder(price)
                builder.setSpan(
                    StrikethroughSpan(),
                    0,
                    salePriceNum,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.recommend_description4)?.text = builder
            } else {
                findViewById<TextView>(R.id.recommend_description4)?.text = price
            }
            // description5 stays hidden for expired purchases and available items. Any other
            // status shows its message and hides descriptions 2–4, so status text replaces the
            // price rows.
            if (isExpirePurchased || salesStatus == SalesStatus.AVAILABLE) {
                findViewById<TextView>(R.id.recommend_description5)?.visibility = View.GONE
            } else {
                // Statuses other than SALES_END, SALES_STOP and EMERGENCY_SALES_STOP set no text
                // but still hide descriptions 2–4 below.
                when (salesStatus) {
                    SalesStatus.SALES_END -> findViewById<TextView>(R.id.recommend_description5)?.setText(
                    R.string.bookapp_item_detail_expired_message)
                    SalesStatus.SALES_STOP, SalesStatus.EMERGENCY_SALES_STOP -> findViewById<TextView>(R.id.recommend_description5)?.setText(R.string.bookapp_item_detail_not_sell_message)
                    else -> {}
                }
                findViewById<TextView>(R.id.recommend_description4)?.visibility = View.GONE
                findViewById<TextView>(R.id.recommend_description3)?.visibility = View.GONE
                findViewById<TextView>(R.id.recommend_description2)?.visibility = View.GONE
            }

            // Applied after the sales-status block, so an unlimited-only item never shows a price,
            // whatever the other flags say.
            if (isUnlimitedOnly) {
                findViewById<TextView>(R.id.recommend_description4)?.visibility = View.GONE
            }
            findViewById<ImageView>(R.id.book_image)?.let {
                it.loadImage(it.context, thumbnailFileUri)
            }
        }
    }

    /**
     * Acts only when the display area holds a single or unable-to-read child. The body matches
     * refreshDisplayArea, so both calls have the same effect.
     */
    fun refreshRecommendState() {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedSingleFragment) {
            currentFragment.observeLayoutState()
        }
        if (currentFragment is ReadFinishedUnableToReadFragment) {
            currentFragment.subscribeBookState()
        }
    }

    fun refreshDisplayArea() {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedSingleFragment) {
            currentFragment.observeLayoutState()
        }
        if (currentFragment is ReadFinishedUnableToReadFragment) {
            currentFragment.subscribeBookState()
        }
    }

    /**
     * Acts only on an able-to-read child. For any other child this and the next download methods
     * do nothing, so download events that arrive after the child was replaced are dropped.
     */
    fun refreshDownloadArea() {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedAbleToReadFragment) {
            currentFragment.showDownloadButton()
        }
    }

    fun updateDownloadProgress(progress: Int) {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedAbleToReadFragment) {
            currentFragment.setDownloadProgress(progress)
        }
    }

    /**
     * Also driven by the child back-stack listener in onViewCreated, which resets the header on
     * every back-stack change.
     */
    fun setHeaderVisible(isVisible: Boolean) {
        binding?.root?.findViewById<View>(R.id.layout_header)?.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The dummy space is shown in place of the trial button. No method here shows the trial button
     * again.
     */
    fun hideTrialButton() {
        binding?.root?.apply {
            findViewById<View>(R.id.read_finished_button_trial)?.visibility = View.GONE
            findViewById<View>(R.id.read_finished_button_dummy_space)?.visibility = View.VISIBLE
        }
    }

    fun setTitle(title: String) {
        binding?.root?.findViewById<TextView>(R.id.read_finished_title)?.text = title
    }

    /**
     * The add and remove buttons always switch together, so exactly one of the two is visible
     * after each call.
     */
    fun setWishlistButtons(isWishlisted: Boolean) {
        binding?.let { binding ->
            if (isWishlisted) {
                binding.root?.findViewById<View>(R.id.read_finished_button_add_to_wishlist)?.visibility = View.GONE
                binding.root?.findViewById<View>(R.id.read_finished_button_remove_from_wishlist)?.visibility = View.VISIBLE
            } else {
                binding.root?.findViewById<View>(R.id.read_finished_button_add_to_wishlist)?.visibility = View.VISIBLE
                binding.root?.findViewById<View>(R.id.read_finished_button_remove_from_wishlist)?.visibility = View.GONE
            }
        }
    }

    /**
     * Changes only visibility. The disabled state and 0.2 alpha left by showFollowButton stay
     * until showUnfollowButton resets them.
     */
    fun setFollowButtons(followed: Boolean) {
        binding?.let { binding ->
            if (followed) {
                binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_follow)?.visibility = View.GONE
                binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_unfollow)?.visibility = View.VISIBLE
            } else {
                binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_follow)?.visibility = View.VISIBLE
                binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_unfollow)?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the follow button but disabled, with both icons dimmed to 0.2 alpha. The unfollow
     * button is hidden.
     */
    fun showFollowButton() {
        binding?.let { binding ->
            binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_follow)?.apply {
                visibility = View.VISIBLE
                isEnabled = false
            }
            binding.root?.findViewById<ImageView>(R.id.read_finished_button_follow_follow_left)?.alpha = 0.2f
            binding.root?.findViewById<ImageView>(R.id.read_finished_button_follow_follow_right)?.alpha = 0.2f
            binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_unfollow)?.visibility = View.GONE
        }
    }

    /**
     * Re-enables the follow button and restores full icon alpha while hiding it, so a later
     * setFollowButtons(false) shows it active.
     */
    fun showUnfollowButton() {
        binding?.let { binding ->
            binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_follow)?.apply {
                visibility = View.GONE
                isEnabled = true
            }
            binding.root?.findViewById<ImageView>(R.id.read_finished_button_follow_follow_left)?.alpha = 1f
            binding.root?.findViewById<ImageView>(R.id.read_finished_button_follow_follow_right)?.alpha = 1f
            binding.root?.findViewById<ConstraintLayout>(R.id.read_finished_button_follow_unfollow)?.visibility = View.VISIBLE
        }
    }

    fun setFavoriteButtons(isFavorite: Boolean) {
        binding?.let { binding ->
            if (isFavorite) {
                binding.root?.findViewById<View>(R.id.read_finished_button_add_to_favorite)?.visibility = View.GONE
                binding.root?.findViewById<View>(R.id.read_finished_button_remove_from_favorite)?.visibility = View.VISIBLE
            } else {
                binding.root?.findViewById<View>(R.id.read_finished_button_add_to_favorite)?.visibility = View.VISIBLE
                binding.root?.findViewById<View>(R.id.read_finished_button_remove_from_favorite)?.visibility = View.GONE
            }
        }
    }

    /**
     * Only a single child receives this value. Other children ignore it.
     */
    fun updateListVisibility(value: Int) {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedSingleFragment) {
            currentFragment.updateListVisibility(value)
        }
    }

    /**
     * The same value means a list state to an unable-to-read child and header visibility to a
     * single child. Any other child ignores it.
     */
    fun updateDisplayAreaProgress(value: Int) {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedUnableToReadFragment) {
            currentFragment.updateListState(value)
        } else if (currentFragment is ReadFinishedSingleFragment) {
            currentFragment.updateHeaderVisibility(value)
        }
    }

    fun refreshReadFinishedDisplayAreaDownloaded(downloadStorageType: StorageUtil.DownloadStorageType) {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedAbleToReadFragment) {
            currentFragment.showDownloadedState(downloadStorageType)
        }
    }

    /**
     * Despite its name, this shows the download-failed state on an able-to-read child.
     */
    fun stopReadingFinishedDisplayAreaAnimation() {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedAbleToReadFragment) {
            currentFragment.showDownloadFailed()
        }
    }

    /**
     * Shows the downloading state on an able-to-read child. Any other child ignores it.
     */
    fun resetReadingFinishedDisplayArea() {
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        if (currentFragment is ReadFinishedAbleToReadFragment) {
            currentFragment.showDownloading()
        }
    }

    fun showCurrentDownloadView(
        isSubscribed: Boolean, isExceeded: Boolean, salesStatus: SalesStatus,
        balanceExist: Boolean, currentDownloadStorageType: StorageUtil.DownloadStorageType
    ) {
        val currentFragment = ReadFinishedNonpurchasedFragment.newInstance(
            isSubscribed, isExceeded, salesStatus, balanceExist, currentDownloadStorageType
        )
        // popBackStack is asynchronous. It is queued before the replace below and runs first, so
        // one pushed entry, for example a recommend fragment, is removed before the new child goes
        // in.
        childFragmentManager.popBackStack()
        // replace, not add. Earlier fragments in the container are removed, so findFragmentById
        // returns this fragment and the refresh and update methods act on it.
        childFragmentManager.beginTransaction()
            .replace(R.id.read_finished_display_area, currentFragment)
            .commit()
    }

    fun showNextBookDownloadView(
        isSubscribed: Boolean,
        nextBookDownloadStorageType: StorageUtil.DownloadStorageType,
        isDownloadFailed: Boolean,
        isDownloading: Boolean,
        isNextBookPurchased: Boolean,
        salesStatus: SalesStatus,
        isUnlimitedOnly: Boolean
    ) {
        val currentFragment = ReadFinishedAbleToReadFragment.create(
            isSubscribed,
            nextBookDownloadStorageType,
            isDownloadFailed,
            isDownloading,
            isNextBookPurchased,
            salesStatus,
            isUnlimitedOnly
        )
        // Same pop-then-replace order as showCurrentDownloadView, so the able-to-read child
        // becomes what the download methods above reach.
        childFragmentManager.popBackStack()
        childFragmentManager.beginTransaction()
            .replace(R.id.read_finished_display_area, currentFragment)
            .commit()
    }

    /**
     * The unable-to-read child placed here is the one refreshDisplayArea and
     * updateDisplayAreaProgress reach.
     */
    fun showPurchaseView(isSubscribed: Boolean, currentDownloadStorageType: StorageUtil.DownloadStorageType) {
        val currentFragment = ReadFinishedUnableToReadFragment.newInstance(isSubscribed, currentDownloadStorageType)
        childFragmentManager.popBackStack()
        childFragmentManager.beginTransaction()
            .replace(R.id.read_finished_display_area, currentFragment)
            .commit()
    }

    /**
     * The single child placed here is the one updateListVisibility and updateDisplayAreaProgress
     * reach.
     */
    fun showDownloadStatusView(currentDownloadStorageType: StorageUtil.DownloadStorageType) {
        val currentFragment = ReadFinishedSingleFragment.newInstance(currentDownloadStorageType)
        childFragmentManager.popBackStack()
        childFragmentManager.beginTransaction()
            .replace(R.id.read_finished_display_area, currentFragment)
            .commit()
    }

    /**
     * Opens an ItemDetailHalfModalFragment for the aid and collection, with null for its third
     * argument, through showBottomSheetDialog.
     */
    fun showCollectionDetail(aid: String, collectionId: String) {
        showBottomSheetDialog(ItemDetailHalfModalFragment.create(aid, collectionId, null), null)
    }

    fun showCollectionList(collectionId: String) {
        showBottomSheetDialog(TitleDetailFragment.newInstance(collectionId), null)
    }

    /**
     * Only acts when hosted by ReaderJSActivity. Under any other host this does nothing.
     */
    fun hideReaderControls() {
        activity?.let {
            if (it is ReaderJSActivity) {
                it.showReadFinishedView(false)
            }
        }
    }

    /**
     * Calls onViewReady on every BaseFragment child, then pops one child back-stack entry at once.
     * It returns false when the child back stack is empty.
     */
    fun popAllBackStack(): Boolean {
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseFragment) fragment.onViewReady()
        }
        return childFragmentManager.popBackStackImmediate()
    }

    fun selectGlobalMenuTab(type: GlobalMenuType) {
        // Tab.select goes through the listener set in onViewCreated. If the tab is already
        // selected, the reselect path runs instead of onGlobalMenuTabSelected. An unknown position
        // gives a null tab and does nothing.
        binding?.tabLayout?.getTabAt(type.position)?.select()
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        // Runs after the base handling and passes every download status change, with its nullable
        // fields, straight to the presenter.
        viewModel.updateDownloadStatus(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
    }

    /**
     * Closes the reader with a result for its host (ReaderJSActivity only).
     */
    fun finishReader(resultCode: Int, parameter: String) {
        (activity as? ReaderJSActivity)?.finishWithParameter(resultCode, parameter)
    }

    /**
     * The tag serves both as the back-stack entry name and as the fragment tag. Without
     * addToBackStack, popAllBackStack cannot return to the previous child.
     */
    fun replaceDisplayArea(fragment: BaseFragment, addToBackStack: Boolean, tag: String?) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        if (addToBackStack) fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.replace(R.id.read_finished_display_area, fragment, tag)
        fragmentTransaction.commit()
    }

    /**
     * Pushed onto the back stack, unlike the show*View methods, so popping it restores the
     * previous child. The back-stack listener hides the header while it is shown.
     */
    fun showRecommendFragment(title: String, aid: String) {
        childFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(
                R.id.read_finished_display_area, ReadFinishedRecommendFragment.createInstance(title, aid)
            )
            .commit()
    }

    /**
     * Tells the presenter first, always with a null aid, then routes the result. Three message ids
     * stop at the presenter. A recommend child may claim the result through handleMenuAction.
     * Otherwise every ItemDetailHalfModalFragment and TitleDetailFragment found receives it.
     */
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isCheckboxChecked: Boolean,
        messageId: Int,
        messageType: DialogAction?,
        bundle: Bundle?
    ) {
        viewModel.handleDialogResult(
            isCheckboxChecked = isCheckboxChecked,
            messageId = messageId,
            aid = null,
            messageType = messageType
        )
        // Read before the early return below but used only in the recommend branch.
        val currentFragment = childFragmentManager.findFragmentById(R.id.read_finished_display_area)
        // These messages are handled by the presenter alone
        if (messageId == 73512397 || messageId == 73512369 || messageId == 73512400) {
            // For these ids, neither the recommend child nor the detail fragments see the result.
            viewModel.handleSpecialDialogResult(isCheckboxChecked, messageId)
            return
        }
        if (currentFragment is ReadFinishedRecommendFragment) {
            // When the recommend child does not claim the result, the first
            // ItemDetailHalfModalFragment in its own child manager gets it. The ones in the parent
            // manager below also get it.
            val isMenuClicked = currentFragment.handleMenuAction(isCheckboxChecked, messageId, messageType)
            if (!isMenuClicked) {
                currentFragment.childFragmentManager.fragments.firstOrNull { fragment -> fragment is ItemDetailHalfModalFragment }
                    ?.let { fragment ->
                        (fragment as? ItemDetailHalfModalFragment)?.onDialogButtonClick(button, isCheckboxChecked, messageId, messageType, bundle)
                    }
            }
            if (isMenuClicked) return
        }
        // Both this item-detail fragment and the TitleDetailFragment below may receive the same
        // result in one call. Each does nothing when absent.
        parentFragmentManager.fragments.firstOrNull { fragment -> fragment is ItemDetailHalfModalFragment }
            ?.let { fragment ->
                (fragment as? ItemDetailHalfModalFragment)?.onDialogButtonClick(button, isCheckboxChecked, messageId, messageType, bundle)
            }
        parentFragmentManager.fragments.firstOrNull { fragment -> fragment is TitleDetailFragment }
            ?.let { fragment ->
                (fragment as? TitleDetailFragment)?.onDialogButtonClick(button, isCheckboxChecked, messageId, messageType, bundle)
            }
    }

}
