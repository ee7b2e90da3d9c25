/*
 * Class with no state or members beyond being Serializable.
 */
package app.shelf.model

import java.io.Serializable

class SerializableMarker : Serializable
