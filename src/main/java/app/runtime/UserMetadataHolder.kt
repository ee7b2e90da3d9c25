package app.runtime

import app.component.Component
import app.metadata.UserMetadata

/**
 * Holds the user metadata.
 */
internal class UserMetadataHolder(val userMetadata: UserMetadata) : Component
