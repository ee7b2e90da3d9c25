package app.repository

/**
 * コアサーバーとReproのプッシュ通知設定の同期を待つ側
 *
 * ReproRepositoryImpl takes it with the sync calls; it has nothing to be told yet.
 */
interface SyncCoreServerListener
