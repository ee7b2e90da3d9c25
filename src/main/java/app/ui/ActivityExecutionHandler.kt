/*
 * Runs UI work requested through messages against the activity last given to setActivity,
 * dispatching on message.what: show a dialog (2, 3), replace the content fragment without or with
 * a back stack entry (10, 11), pop the back stack (12), start an activity (20), launch a result
 * launcher (21) and select a global menu (30). Because shouldQueue returns true, every message is
 * held while paused and replayed by QueuedHandler on resume. A ReaderJSActivity host gets codes 2,
 * 3, 10, 11 and 12 through handleFragmentMessage. A ShelfActivity routes into the child managers
 * of its fragments, and other hosts use supportFragmentManager.
 */
package app.ui

import android.content.Intent
import android.os.Message
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity

class ActivityExecutionHandler : QueuedHandler() {
    /**
     * While null, processMessage returns at once and the message is discarded, not queued.
     */
    private var activity: AppCompatActivity? = null

    fun setActivity(activity: AppCompatActivity?) {
        this.activity = activity
    }

    /**
     * Every code is kept during a pause, including ones processMessage later ignores.
     */
    override fun shouldQueue(message: Message): Boolean {
        return true
    }

    override fun processMessage(message: Message) {
        val host = activity ?: return
        when (message.what) {
            // Dialogs and fragments
            2 -> {
                // Code 2: obj is the DialogFragment itself, shown without a tag.
                if (host is ReaderJSActivity) {
                    host.handleFragmentMessage(message.what, message.obj)
                } else {
                    val fragmentList = host.supportFragmentManager
                    val obj = message.obj
                    if (obj is DialogFragment) {
                        if (fragmentList != null) {
                            val activity = activity
                            if (activity is ShelfActivity) {
                                // On a ShelfActivity, book dialogs, dialog components and bottom
                                // sheets with no target fragment go to the current fragment's
                                // child manager. Any other dialog, or these when there is no
                                // current fragment, goes to the contents root fragment. Only when
                                // neither exists does it fall to the activity's manager.
                                if (obj is BookDialogFragment || obj is DialogComponent || (obj is BottomSheetDialogFragment && obj.targetFragment == null)) {
                                    val currentFragment = activity.currentFragment
                                    if (currentFragment != null) {
                                        // When the fragment has already saved its state the dialog
                                        // is not shown, and the return also stops the fallback, so
                                        // the request is lost.
                                        if (!currentFragment.isStateSaved) {
                                            obj.show(currentFragment.childFragmentManager, null)
                                        }
                                        return
                                    }
                                }
                                val currentFragment = activity.contentsRootFragment
                                if (currentFragment != null) {
                                    if (!currentFragment.isStateSaved) {
                                        obj.show(currentFragment.childFragmentManager, null)
                                    }
                                    return
                                }
                            }
                            // Reached for non-Shelf hosts, or for a ShelfActivity with no contents
                            // root fragment.
                            obj.show(fragmentList, null)
                        }
                    }
                }
            }
            3 -> {
                if (host is ReaderJSActivity) {
                    host.handleFragmentMessage(message.what, message.obj)
                } else {
                    val fragmentManager = host.supportFragmentManager
                    val obj = message.obj
                    // Code 3: obj must be a (DialogFragment, String) pair, and the routing matches
                    // code 2 except that the tag is passed to show.
                    if (obj == null || obj !is Pair<*, *>) {
                        return
                    }
                    val fragment = obj.first
                    val tag = obj.second
                    if (fragment !is DialogFragment || tag !is String) {
                        return
                    }
                    if (fragmentManager != null) {
                        val current = activity
                        if (current is ShelfActivity) {
                            if (fragment is BookDialogFragment || fragment is DialogComponent || (fragment is BottomSheetDialogFragment && fragment.targetFragment == null)) {
                                val currentFragment = current.currentFragment
                                if (currentFragment != null) {
                                    if (!currentFragment.isStateSaved) {
                                        fragment.show(currentFragment.childFragmentManager, tag)
                                    }
                                    return
                                }
                            }
                            val currentFragment = current.contentsRootFragment
                            if (currentFragment != null) {
                                if (!currentFragment.isStateSaved) {
                                    fragment.show(currentFragment.childFragmentManager, tag)
                                }
                                return
                            }
                        }
                        fragment.show(fragmentManager, tag)
                    }
                }
            }
            4 -> {
                val obj = message.obj
                if (obj != null && obj is Intent) {
                    // Intent messages are accepted but not handled
                }
            }
            10 -> {
                if (host is ReaderJSActivity) {
                    host.handleFragmentMessage(message.what, message.obj)
                    return
                }
                val obj = message.obj
                // Code 10 shows a BaseFragment without a back stack entry. On a ShelfActivity it
                // goes to the contents root fragment's showFragment with false and an empty tag.
                if (obj == null || obj !is BaseFragment) {
                    return
                }
                val activity = activity
                if (activity is ShelfActivity) {
                    val currentFragment = activity.contentsRootFragment
                    if (currentFragment != null) {
                        if (!currentFragment.isStateSaved) {
                            currentFragment.showFragment(obj, false, "")
                        }
                        return
                    }
                }
                val manager = activity?.supportFragmentManager
                // An already added fragment is skipped, so the message does nothing for it.
                if (manager != null && !obj.isAdded) {
                    val transaction: FragmentTransaction = manager.beginTransaction().replace(R.id.contents_view, obj)
                    if (transaction != null) {
                        transaction.commit()
                    }
                }
            }
            11 -> {
                if (host is ReaderJSActivity) {
                    host.handleFragmentMessage(message.what, message.obj)
                    return
                }
                val obj = message.obj
                // Code 11: a (BaseFragment, String?) pair, where a null second element is allowed
                // and passes through as a null back stack name.
                if (obj == null || obj !is Pair<*, *>) {
                    return
                } else if (obj.first !is BaseFragment || (obj.second != null && obj.second !is String)) {
                    return
                } else {
                    val fragment = obj.first as BaseFragment
                    val tag = obj.second as String?
                    val activity = activity
                    if (activity is ShelfActivity) {
                        val currentFragment = activity.contentsRootFragment
                        if (currentFragment != null) {
                            if (!currentFragment.isStateSaved) {
                                currentFragment.showFragment(fragment, true, tag)
                            }
                            return
                        }
                    }
                    val manager = activity?.supportFragmentManager
                    if (manager != null && !fragment.isAdded) {
                        val transaction = manager.beginTransaction().replace(R.id.contents_view, fragment)
                        if (transaction != null) {
                            // Unlike code 10, the replacement is recorded on the back stack under
                            // tag, so popping it restores the previous content.
                            transaction.addToBackStack(tag)
                        }
                        if (transaction != null) {
                            transaction.commit()
                        }
                    }
                }
            }
            12 -> {
                if (host is ReaderJSActivity) {
                    host.handleFragmentMessage(message.what, message.obj)
                    return
                }
                val obj = message.obj
                // Code 12: obj is a String tag or null. A tag pops with flag 1 (FragmentManager's
                // inclusive flag), removing that entry and everything above it. Null pops only the
                // top entry with flag 0.
                if (obj != null && obj !is String) {
                    return
                }
                val tag = obj as String?
                val inclusive = tag != null
                if (host is ShelfActivity) {
                    val currentFragment = host.contentsRootFragment
                    if (currentFragment != null) {
                        if (!currentFragment.isStateSaved) {
                            // The ShelfActivity path hands the same tag and flag to the contents
                            // root fragment's popBackStackWithCleanup instead of the activity
                            // manager.
                            currentFragment.popBackStackWithCleanup(tag, if (inclusive) 1 else 0)
                        }
                        return
                    }
                }
                host.supportFragmentManager.popBackStack(tag, if (inclusive) 1 else 0)
            }
            // Activities
            20 -> {
                val obj = message.obj
                // Code 20: an (Intent, Boolean) pair.
                if (obj == null || obj !is Pair<*, *>) {
                    return
                }
                val intent = obj.first
                val shouldAnimate = obj.second
                if (intent !is Intent || shouldAnimate !is Boolean) {
                    return
                }
                activity?.startActivity(intent)
                if (!shouldAnimate) {
                    // Called right after startActivity with 0, 0 so the new activity opens without
                    // a transition animation.
                    activity?.overridePendingTransition(0, 0)
                }
            }
            // Activity results
            21 -> {
                val obj = message.obj
                // Code 21: the launcher and intent posted by launchActivityForResult.
                if (obj == null || obj !is Pair<*, *>) {
                    return
                }
                val launcher = obj.first
                val intent = obj.second
                if (launcher !is ActivityResultLauncher<*> || intent !is Intent) {
                    return
                }
                // Only the launcher's raw type can be checked at runtime, so the cast to an Intent
                // launcher is unchecked.
                @Suppress("UNCHECKED_CAST")
                (launcher as ActivityResultLauncher<Intent>).launch(intent)
            }
            // Shelf
            30 -> {
                val obj = message.obj
                // Code 30: a (GlobalMenuType, Boolean, Boolean) triple forwarded to
                // selectGlobalMenu. It is ignored on any host other than ShelfActivity.
                if (obj == null || obj !is Triple<*, *, *>) {
                    return
                }
                val setting = obj.first
                val isCompleted = obj.second
                val isSearchClicked = obj.third
                if (setting !is GlobalMenuType || isCompleted !is Boolean || isSearchClicked !is Boolean) {
                    return
                }
                val current = activity
                if (current is ShelfActivity) {
                    current.selectGlobalMenu(setting, isCompleted, isSearchClicked)
                }
            }
        }
    }
}
