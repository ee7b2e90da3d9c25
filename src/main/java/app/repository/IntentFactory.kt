/*
 * Creates an Intent for a given Class and sets data on an existing Intent from a host String.
 */
package app.repository

import android.content.Intent

interface IntentFactory {
    fun createIntentAndSetClass(targetClass: Class<*>): Intent
    fun setDataWithPackageName(intent: Intent, uriHost: String)
}
