package app.metadata

/**
 * The user data that goes with reports about the current user, held by
 * app.runtime.UserMetadataHolder.
 */
class UserMetadata
