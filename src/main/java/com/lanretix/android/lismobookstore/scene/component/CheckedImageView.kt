/*
 * Adds a checked flag to an image view and exposes it as the android checked drawable state, so
 * state-list drawables and tints can react to it. Toggling goes through setChecked, which
 * refreshes the drawable state only when the flag actually changes.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView

class CheckedImageView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : AppCompatImageView(context, attr, 0), Checkable {
        private var checked = false

        companion object {
            private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
        }

        override fun onCreateDrawableState(extraSpace: Int): IntArray {
            // One extra slot is requested so that mergeDrawableStates has room to add the checked
            // state.
            val drawableState: IntArray = super.onCreateDrawableState(extraSpace + 1)
            if (checked) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET)
            }
            return drawableState
        }

        override fun setChecked(checked: Boolean) {
            if (this.checked != checked) {
                this.checked = checked
                refreshDrawableState()
            }
        }

        override fun toggle() {
            setChecked(!checked)
        }

        override fun isChecked(): Boolean {
            return checked
        }
    }
