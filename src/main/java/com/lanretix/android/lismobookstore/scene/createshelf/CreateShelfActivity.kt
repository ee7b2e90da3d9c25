/*
 * Runs the create-shelf screen: a tabbed ViewPager2 filled by CreateShelfPagerAdapter, a header
 * back button, a pass-code gate, a progress overlay and a coach mark overlay. CreateShelfPresenter
 * is built with this activity and gets tab choices, back clicks, dialog clicks and pass-code
 * results, and it holds the shelf name and pass-code flag. Fragment swaps, back-stack pops,
 * dialogs and activity launches are sent as messages through one ActivityExecutionHandler. That
 * handler is attached in onCreate, paused and resumed with the activity, and detached in
 * onDestroy. The showing coach mark is kept in one nullable pair, which back handling and state
 * saving both read.
 */
package com.lanretix.android.lismobookstore.scene.createshelf

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import app.binding.CreateShelfActivityBinding
import app.createshelf.CreateShelfPresenter
import app.fragment.progress.ProgressFragment
import app.ui.ActivityExecutionHandler
import app.ui.launchActivityForResult
import app.ui.showDialog
import app.ui.showDialogWithTag
import app.usecase.AnalyticsEvent
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.RecyclerScrollTracker
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import passcode.PassCodeDialogFragment
import passcode.PassCodeResult
import passcode.PassCodeType
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import app.dialog.DialogAction
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType

class CreateShelfActivity : BaseActivity(),
    BaseFragment.FragmentHost,
    FragmentResultListener,
    CoachMarkView.CoachMarkListener,
    DialogComponent.ButtonActionListener {

    private lateinit var binding: CreateShelfActivityBinding

    // ViewPager2 adapter
    private lateinit var adapter: CreateShelfPagerAdapter

    /**
     * The id half of the pair is what onSaveInstanceState writes out, as its ordinal.
     */
    private var coachMark: Pair<CoachMarkView, CoachMarkId>? = null // null: Not showing coach mark

    /**
     * Built on first use. PreferenceRepositoryImpl is handed to both the coach-mark use case and
     * the analytics event.
     */
    private val viewModel: CreateShelfPresenter by lazy {
        CreateShelfPresenter(
            this,
            ManageCoachMarkUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl,
            ),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl,
                ),
            ),
        )
    }

    /**
     * Single queue for fragment and dialog work. It must be attached before anything posts to it
     * and is detached in onDestroy.
     */
    private val resultBridge = ActivityExecutionHandler()

    /**
     * Read from the presenter on every access, so it reflects the last submitShelfName call.
     */
    val shelfName: String
        get() = viewModel.getShelfName()

    override fun getPageTag(): String =
        "CreateShelfActivity"

    override fun getReferenceTag(): String =
        "1030210041"

    /**
     * Routes the coach mark's own dismiss callback into the same removal path that back presses
     * use.
     */
    override fun onCoachMarkDismissed(isChecked: Boolean) = dismissCoachMark(isChecked)

    /**
     * Removes the overlay from the parent that addContentView gave it and clears the pair. The
     * close-tutorial tracking call runs even when no coach mark is showing.
     */
    fun dismissCoachMark(fromCoachMarkShowing: Boolean) {
        coachMark?.let { (coachMarkView: CoachMarkView, _) ->
            val viewGroup = (coachMarkView.parent as ViewGroup)
            viewGroup.removeView(coachMarkView)
            coachMark = null
        }
        viewModel.trackCloseTutorial()
    }

    /**
     * Sets the presenter's pass-code flag that isReadyToCreate reads; markPassCodeSucceeded sets
     * it to true.
     */
    fun clearPassCodeSucceeded() {
        viewModel.updatePassCodeState(false)
    }

    /**
     * The global menu is not offered on this screen, so the request is ignored.
     */
    override fun showGlobalMenu(type: GlobalMenuType) = Unit

    fun markPassCodeSucceeded() {
        viewModel.updatePassCodeState(true)
    }

    fun submitShelfName(shelfName: String) {
        viewModel.setShelfName(shelfName)
    }

    fun setPagingEnabled(enabled: Boolean) {
        binding.viewPager.isUserInputEnabled = enabled
    }

    /**
     * Posting defers the work until after the base layout has been measured, so showCoachMark gets
     * a real anchorView.width to centre the highlight on.
     */
    fun showCoachMarkAt(target: CoachMarkId, isUnlocked: Boolean) {
        val coachMarkTarget = findViewById<View>(R.id.layout_create_shelf_base)
        coachMarkTarget.post { showCoachMarkDeferred(coachMarkTarget, target, isUnlocked) }
    }

    private fun showCoachMarkDeferred(
        coachMarkTarget: View,
        coachMarkId: CoachMarkId,
        isUnlocked: Boolean,
    ) {
        showCoachMark(coachMarkTarget, coachMarkId, isUnlocked)
    }

    fun showPassCodeDialog() {
        // The request key matches the listener registered in onCreate, so the result comes back
        // through onFragmentResult.
        PassCodeDialogFragment.create(PassCodeType.LOCK_SHELF, requestKey = "request_key_pass_code")
            .show(supportFragmentManager, "SHELF_CREATE")
    }

    fun showProgressFragment() {
        // Skipped once the activity is finishing. runOnUiThread lets callers on other threads use
        // this.
        if (!isFinishing) {
            runOnUiThread { addProgressFragment(this) }
        }
    }

    fun removeProgressFragmentOnUi() {
        // There is no finishing check here; removeProgressFragment does that check itself.
        runOnUiThread { removeProgressFragment(this) }
    }

    override fun popBackStack(fragmentTag: String?) {
        // Queued as message code 12 with the tag as its payload, for ActivityExecutionHandler to
        // act on.
        resultBridge.sendMessage(
            resultBridge.obtainMessage(
                12,
                fragmentTag,
            ),
        )
    }

    fun isReadyToCreate(): Boolean {
        return viewModel.isPassCodeSucceeded()
    }

    @Suppress("DEPRECATION")
    override fun showDialogFragment(
        dialogFragment: DialogFragment,
        targetFragment: BaseFragment?,
        fragmentTag: String?,
        requestCode: Int,
    ) {
        // BookDialogFragment and DialogComponent are shown through the execution handler with no
        // target fragment; only other dialogs get a target fragment.
        if (dialogFragment is BookDialogFragment) {
            dialogFragment.showThroughHandler(fragmentTag, resultBridge)
        } else if (dialogFragment is DialogComponent) {
            dialogFragment.showThroughHandler(resultBridge, fragmentTag)
        } else {
            // setTargetFragment is deprecated, which is why the method suppresses DEPRECATION. It
            // is set only when a target fragment is given.
            targetFragment?.let { dialogFragment.setTargetFragment(it, requestCode) }
            // A non-null tag selects the tagged show helper; otherwise the dialog is shown
            // untagged.
            if (fragmentTag != null) {
                dialogFragment.showDialogWithTag(resultBridge, fragmentTag)
            } else {
                dialogFragment.showDialog(resultBridge)
            }
        }
    }

    override fun onBackPressed() {
        // A showing coach mark takes the back press, so it is dismissed and the screen stays open.
        if (isCoachMarkShowing()) {
            dismissCoachMark(false)
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CreateShelfActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Attached before the pager, tabs and presenter are set up, so messages they post have an
        // activity.
        resultBridge.setActivity(this)

        // View Pager Initialization
        adapter = CreateShelfPagerAdapter(supportFragmentManager, this.lifecycle)
        binding.viewPager.adapter = adapter
        val tabLayout: TabLayout = binding.tabLayout
        val viewPager: ViewPager2 = binding.viewPager

        // The false argument turns off auto refresh, so tabs are not rebuilt when the adapter's
        // data changes.
        TabLayoutMediator(
            tabLayout,
            viewPager,
            false,
        ) { tab: TabLayout.Tab, position: Int ->
            configureTab(this, tab, position)
        }.attach()

        binding.headerView.setOnClickBackButtonListener { view: View ->
            onBackButtonClick(
                this,
                view,
            )
        }

        // Each creation starts with the pass code unverified. The result listener is bound to this
        // lifecycle, so it is removed when the activity is destroyed.
        viewModel.resetPassCodeState()
        supportFragmentManager.setFragmentResultListener(
            "request_key_pass_code", this, this,
        )

        // Gets the saved state, which onSaveInstanceState fills with the showing coach mark's
        // ordinal.
        viewModel.showCoachMarkIfNeeded(savedInstanceState)
        // Removed again in onDestroy.
        binding.tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * Scales by screen density. For example, at density 2.0, dpToPx(7) gives 14f.
     */
    private fun dpToPx(dp: Int): Float {
        val scale = resources.displayMetrics.density
        return dp * scale
    }

    fun showCoachMark(
        anchorView: View,
        coachMarkId: CoachMarkId,
        isUnlocked: Boolean,
    ) {
        val coachMarkView = CoachMarkView(this)
        // The anchor is the base layout, so its width stands in for the screen width when
        // centring.
        val screenWidth = anchorView.width

        coachMarkView.setUp(
            coachMarkId.title,
            coachMarkId.message,
            coachMarkId.buttonText,
            this,
            CoachMarkView.SpeechBalloonPosition.Center,
        )

        val headerHeight = coachMarkView.resources.getDimension(R.dimen.garrano_header_content_height)
        val tabHeight = coachMarkView.resources.getDimension(R.dimen.garrano_create_shelf_tab_height)
        val highlightPadding = dpToPx(7)
        val shelfOffset: Float = if (isUnlocked) {
            coachMarkView.resources.getDimension(R.dimen.garrano_header_unlock_height)
        } else {
            0f
        }

        // Places the balloon below the header, tabs and padding. For example, at density 1 with a
        // 56px header, a 48px tab and a locked shelf, this is 56 + 48 + 7 + 0 + 30 = 141px.
        coachMarkView.setCoachMarkPositionToTop(headerHeight + tabHeight + highlightPadding + shelfOffset + dpToPx(30))
        coachMarkView.setSpeechBalloonPosition(CoachMarkView.SpeechBalloonPosition.Left, dpToPx(25).toInt())

        val balloonWidth = if (coachMarkView.resources.getBoolean(R.bool.is_tablet)) dpToPx(200) else dpToPx(140)
        // Tablets get the wider half-width and the smaller corner radius.
        val highlightRadius = if (coachMarkView.resources.getBoolean(R.bool.is_tablet)) 15f else 30f
        // Integer division before the conversion, so an odd width such as 1081 gives 540f.
        val centerX = (screenWidth / 2).toFloat()
        val top = shelfOffset + headerHeight + highlightPadding
        // With the same example numbers, top is 63 and bottom is 97, so the highlight sits inside
        // the tab row. An unlocked shelf moves both down by the unlock header height.
        val bottom = shelfOffset + headerHeight + tabHeight - highlightPadding

        // balloonWidth is used as a half-width. At density 1 on a phone with width 1080, the
        // rectangle runs from 400 to 680.
        coachMarkView.setHighlightArea(
            RectF(centerX - balloonWidth, top, centerX + balloonWidth, bottom),
            highlightRadius,
        )

        // -1 means MATCH_PARENT for both dimensions, so the overlay covers the whole content area.
        addContentView(coachMarkView, ViewGroup.LayoutParams(-1, -1))
        coachMark = Pair(coachMarkView, coachMarkId)
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                // Compares the tab's localized title with the "new" string; any other title is
                // tracked as not new.
                val tabTitle = CreateShelfPagerAdapter.Tab.fromPosition(it.position)
                    .getTitle(applicationContext)
                val isShelfNew = tabTitle == applicationContext.resources.getString(R.string.garrano_create_shelf_tab_new)
                viewModel.trackCreateShelfChoice(isShelfNew)
            }
        }
    }

    private fun configureTab(
        activity: CreateShelfActivity,
        tab: TabLayout.Tab,
        position: Int,
    ) {
        tab.setCustomView(R.layout.tab_custom_create_shelf)
        // If the custom layout has no tab_text view, the tab is left without a title.
        val tabTextView: TextView = tab.customView?.findViewById(R.id.tab_text) ?: return
        val tabTitle = CreateShelfPagerAdapter.Tab.fromPosition(position)
            .getTitle(activity)
        tabTextView.text = tabTitle
    }

    private fun onBackButtonClick(
        activity: CreateShelfActivity,
        v: View,
    ) {
        // Back navigation is left to the presenter.
        activity.viewModel.goBack()
    }

    override fun showFragment(fragment: BaseFragment, shouldAddToBackStack: Boolean, tag: String?) {
        // Message 11 carries the fragment with its tag; message 10 carries only the fragment, so
        // the tag is dropped when the fragment is not added to the back stack.
        if (shouldAddToBackStack) {
            resultBridge.sendMessage(
                resultBridge.obtainMessage(
                    11,
                    fragment to tag,
                ),
            )
        } else {
            resultBridge.sendMessage(
                resultBridge.obtainMessage(
                    10,
                    fragment,
                ),
            )
        }
    }

    private fun removeProgressFragment(activity: CreateShelfActivity) {
        try {
            val fragmentManager: FragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentById(
                R.id.create_shelf_activity_bookapp_progress_area,
            )
            // Removes only an untagged ProgressFragment, which is how addProgressFragment adds it,
            // and does nothing while finishing.
            if (fragment is ProgressFragment && !isFinishing && fragment.tag == null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.remove(fragment)
                // Allowing state loss keeps a removal after onSaveInstanceState from throwing.
                // IllegalStateException and NullPointerException are only logged.
                transaction.commitAllowingStateLoss()
            }
        } catch (exception: IllegalStateException) {
            LogUtils.printError(exception)
        } catch (exception: NullPointerException) {
            LogUtils.printError(exception)
        }
    }

    private fun addProgressFragment(activity: CreateShelfActivity) {
        val progressFragment = ProgressFragment.newInstance()
        // Committed allowing state loss, so a call after state saving still adds the overlay.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.create_shelf_activity_bookapp_progress_area, progressFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The handler no longer holds this activity after destruction.
        resultBridge.setActivity(null)
        binding.tabLayout.removeOnTabSelectedListener(tabSelectedListener)
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "request_key_pass_code") {
            // The typed getSerializable is used from API 33; older versions use the deprecated
            // untyped call. A missing or wrong value makes the cast throw.
            val passCodeResult: PassCodeResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.getSerializable("pass_code_result", PassCodeResult::class.java) as PassCodeResult
            } else {
                @Suppress("DEPRECATION", "KotlinRedundantDiagnosticSuppress")
                result.getSerializable("pass_code_result") as PassCodeResult
            }
            viewModel.onPassCodeResult(passCodeResult)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paused here and resumed in onResume, so queued work waits while the activity is in the
        // background.
        resultBridge.pause()
    }

    override fun onResume() {
        super.onResume()
        resultBridge.resume()
        (applicationContext as? GarranoApplication)?.setCurrentActivity(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written only while a coach mark is showing, so its absence means none was
        // showing.
        coachMark?.let { (_, coachMarkId) ->
            outState.putInt("key_coach_mark_view", coachMarkId.ordinal)
        }
    }

    override fun launchActivityForResult(activityResultLauncher: ActivityResultLauncher<Intent>, intent: Intent) {
        // The launch goes through the handler like the other queued UI work.
        activityResultLauncher.launchActivityForResult(resultBridge, intent)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        success: Boolean,
        requestCode: Int,
        action: DialogAction?,
        parameters: Bundle?,
    ) {
        // Every dialog button is handed to the presenter unchanged.
        viewModel.onDialogButtonClicked(button, success, requestCode, action, parameters)
    }

    fun isCoachMarkShowing(): Boolean {
        return coachMark != null
    }

    companion object {
        /**
         * Plain intent with no extras; this screen reads nothing from its intent.
         */
        fun createIntent(context: Context) = Intent(context, CreateShelfActivity::class.java)
    }
}
