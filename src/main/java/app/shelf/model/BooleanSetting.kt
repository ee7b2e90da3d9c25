/*
 * Serializable holder for a single mutable flag, false until set.
 */
package app.shelf.model

import java.io.Serializable

class BooleanSetting : Serializable {
    var enabled: Boolean = false
}
