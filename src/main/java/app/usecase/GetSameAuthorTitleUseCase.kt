/*
 * Fetches same-author items from the API repository for a work ID and an author ID, passing a flag
 * derived from the safe-search preference. The flag is kept in a field set at construction and
 * refreshed inside the traced block before each request, and every fetch is wrapped in a
 * performance trace.
 */
package app.usecase

import app.model2.AuthorId
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.SameAuthorRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSameAuthorRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys

class GetSameAuthorTitleUseCase(private val firebaseParam: FirebaseEventParameterRepositoryImpl) {

	private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

	// セーフサーチが無効かどうか(取得のたびに設定から読み直す)
	private var safeSearchOff: Boolean = !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)

	private val apiSameAuthorRepository: SameAuthorRepository = ApiSameAuthorRepositoryImpl

	private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

	/**
	 * 同一作者の他作品を取得します。
	 * @param aid 作品を特定するためのID
	 * @param authorId 作者のID
	 * @param count 最大取得件数
	 */
	fun fetchSameAuthor(
		aid: AId,
		authorId: AuthorId,
		count: Int
	): Single<List<GetSameAuthorResponse.SameAuthorItems>> {
		// Records this class and method as the caller on the shared Firebase parameter object
		// before tracing starts; the same object is then handed to the repository call.
		firebaseParam.setCallMethod("GetSameAuthorTitleUseCase", "fetchSameAuthor", 40)
		return performanceMonitor.monitorSingle("GetSameAuthorTitleUseCase#fetchSameAuthor") {
			// Negates the stored value: a preference of true (safe search enabled) sends false to
			// the API, and false sends true. Because this runs inside the monitorSingle block, the
			// value is read when that block runs rather than at construction.
			safeSearchOff = !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
			// Value objects are unwrapped to their raw values; count is passed through unchecked
			// as the maximum number of items.
			apiSameAuthorRepository.fetchSameAuthor(
				aid.value,
				authorId.value,
				safeSearchOff,
				count,
				firebaseParam
			)
		}
	}

	companion object
}
