package com.lanretix.android.lismobookstore.scene.createshelf

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.NewCreateShelfFragment
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.texts

/**
 * 本棚作成 (job 5): the shelf list's create row opens the create screen; a name typed in the name
 * screen makes a shelf, which the shelf list then shows.
 */
@RunWith(RobolectricTestRunner::class)
class CreateShelfJobTest {

    @Test(timeout = 180000)
    fun createShelfByName() {
        val activity = openSyncedShelf()
        val shelves = find<ShelfListFragment>(activity)!!
        // The create row takes the tap, not the button drawn inside it.
        var row: View = list(shelves, R.id.view_recycler).findViewById(R.id.btn_create)
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val started = await("the create screen") { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(CreateShelfActivity::class.java.name, started.intent.component?.className)
        val create = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup().get()
        val page = await("the new shelf page") { find<NewCreateShelfFragment>(create)?.takeIf { it.view != null } }

        val field = page.requireView().findViewById<View>(R.id.shelf_name)
        val now = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val nameScreen = await("the name screen") { shadowOf(create).nextStartedActivityForResult }
        val input = Robolectric.buildActivity(InputShelfNameActivity::class.java, nameScreen.intent).setup().get()
        input.findViewById<EditText>(R.id.shelf_name_text).setText("マンガ")
        input.findViewById<View>(R.id.right_button).performClick()
        shadowOf(create).receiveResult(nameScreen.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)

        page.requireView().findViewById<View>(R.id.create_shelf_button).performClick()
        await("the create screen to close") { create.isFinishing.takeIf { it } }
        shadowOf(activity).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        await("the new shelf in the list") { texts(list(shelves, R.id.view_recycler)).takeIf { "マンガ" in it } }
    }
}
