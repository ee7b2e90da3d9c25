package shelfadd

import androidx.fragment.app.FragmentActivity
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import passcode.PassCodeType

/**
 * The view of NewShelfFromFilterPresenter: the sheet that saves the filter of a title list as a
 * new auto shelf, with the shelf name, a lock switch and the save button. The sheet also hears the
 * buttons of the tutorial dialogs it shows and hands them to the presenter.
 */
interface ShelfAddView : DialogComponent.ButtonActionListener {

    /** Shows the name the shelf will be saved under. */
    fun setShelfNameText(shelfName: String)

    /** Opens the name input, filled with the current name. */
    fun showShelfNameInput(shelfName: String)

    /** Sets the lock switch without asking anything. */
    fun setLockChecked(isChecked: Boolean)

    /** Whether the lock switch is on, that is the shelf is saved locked. */
    fun isLocked(): Boolean

    /** Asks for the passcode, as before locking while the shelf lock is on. */
    fun showPassCode(type: PassCodeType)

    /** Tells the user that the shelf needs a name. */
    fun showShelfNameRequired()

    fun showProgress()

    fun hideProgress()

    /** The filter of the title list the shelf is made from, or null when it has none. */
    fun getFilterSetting(): FilterSetting?

    /** The dialog that tells the auto shelf was created. */
    fun showAutoShelfCreatedDialog()

    /** Closes the sheet after a save. */
    fun dismiss()

    /** Closes the sheet without a save, or after a failed one. */
    fun closeView()

    /** The title list the sheet was opened from; it shows the new shelf. */
    fun getTitleListFragment(): TitleListFragment

    /** Drops the listeners the sheet has set, when the presenter is let go. */
    fun releaseListeners()

    fun getActivity(): FragmentActivity?

    /** Shows the dialog; its buttons are reported to listener. */
    fun showComponentDialog(dialog: DialogComponent, listener: DialogComponent.ButtonActionListener)
}
