package app.repository

/**
 * PreferenceStore under the name most callers and PreferenceRepositoryImpl use. It adds no member;
 * it is an interface rather than a typealias so that Java callers can name it too.
 */
interface PreferenceRepository : PreferenceStore
