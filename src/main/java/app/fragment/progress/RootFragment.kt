/*
 * Hosts one child fragment in the fragment_root container, starting with the class whose name
 * newInstance stores in the arguments. onViewCreated loads that class through the child fragment
 * factory only while the container is empty, so a restored child is not duplicated. On recreation
 * from saved state, onCreate asks a host activity implementing RootFragmentListener to reattach
 * this instance. showFragment and popBackStackWithCleanup push and pop BaseFragment screens on the
 * child back stack.
 */
package app.fragment.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseFragment

/**
 * 子Fragmentを表示するためのルートFragment
 */
class RootFragment : Fragment() {

    interface RootFragmentListener {
        fun attachRootFragment(rootFragment: RootFragment, className: String)
    }

    companion object {
        private const val KEY_ROOT: String = "root"

        fun newInstance(className: String): RootFragment {
            val fragment = RootFragment()

            val arguments = Bundle()
            arguments.putString(KEY_ROOT, className)
            fragment.arguments = arguments

            return fragment
        }
    }

    fun findRootFragment(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.fragment_root)
    }

    fun loadRootFragment(className: String) {
        // After recreation the child manager restores the previous child, so nothing is added
        // then.
        if (childFragmentManager.findFragmentById(R.id.fragment_root) == null) {
            childFragmentManager.beginTransaction().apply {
                // The default factory needs a Fragment subclass with a public no-argument
                // constructor, and it throws otherwise.
                val fragment = childFragmentManager.fragmentFactory.instantiate(
                    requireContext().classLoader,
                    className
                )
                replace(R.id.fragment_root, fragment)
                // commit runs asynchronously, so findRootFragment may return null until it
                // executes.
                commit()
            }
        }
    }

    fun popBackStackWithCleanup(name: String?, flag: Int): Boolean {
        // Every BaseFragment child gets onViewReady before the pop, including the one about to be
        // removed.
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseFragment) {
                fragment.onViewReady()
            }
        }
        // This pops synchronously and returns whether anything was popped. A null name with flag 0
        // pops only the top entry.
        return childFragmentManager.popBackStackImmediate(name, flag)
    }

    fun showFragment(fragment: BaseFragment, hasBackStack: Boolean, backStackTag: String?) {
        childFragmentManager.beginTransaction().also {
            // A fragment that is already added is skipped, and the transaction is never committed.
            if (!fragment.isAdded) {
                if (hasBackStack) {
                    // Allowing state loss lets this run after state is saved, but such a change
                    // may be missing after restore.
                    it.replace(R.id.fragment_root, fragment)
                        .addToBackStack(backStackTag)
                        .commitAllowingStateLoss()
                } else {
                    it.replace(R.id.fragment_root, fragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // This runs only on recreation, so a fresh instance does not notify the activity.
        if(savedInstanceState != null) {
            arguments?.getString(KEY_ROOT)?.let { className ->
                (activity as? RootFragmentListener)?.attachRootFragment(
                    rootFragment = this,
                    className = className
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.garrano_fragment_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { arguments ->
            loadRootFragment(arguments.getString(KEY_ROOT)!!)
        }
    }
}
