package com.lanretix.android.lismobookstore.scene.component

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A coach mark of the shelf list: laid over the screen with its title and message,
 * it goes away on its button, touched as a finger does, and tells the shelf list so, which then moves on.
 */
@RunWith(RobolectricTestRunner::class)
class CoachMarkViewTest {

    @Test
    fun closeRemovesTheCoachMarkAndTellsTheScreen() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val screen = FrameLayout(context)
        val dismissed = mutableListOf<Boolean>()

        val coachMark = CoachMarkView(context)
        coachMark.setUp("Shelf", "Your books are here", "OK", object : CoachMarkView.CoachMarkListener {
            override fun onCoachMarkDismissed(isChecked: Boolean) {
                dismissed += isChecked
            }
        })
        screen.addView(coachMark)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(screen)
        ShadowLooper.idleMainLooper()

        assertEquals("Shelf", coachMark.findViewById<TextView>(R.id.coach_mark_title).text.toString())
        assertEquals("Your books are here", coachMark.findViewById<TextView>(R.id.coach_mark_description).text.toString())

        assertTrue(AppFlow.touch(coachMark.findViewById(R.id.coach_mark_close_button)))

        assertNull(coachMark.parent)
        assertEquals(listOf(false), dismissed)
    }
}
