/*
 * Finds titles, author names and label names that match a search keyword and emits them through a
 * Single wrapped by the performance tracer. All titles are loaded from TitleRepository once and
 * cached in the titles field. The keyword and each entry's title, author and label go through the
 * same KanaTextConverter chain so both sides are compared in one form. Each matching field adds a
 * value to a list, which is stripped of spaces and deduplicated before emission.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.repository.PerformanceTracer
import app.repository.TitleRepository
import app.util.KanaTextConverter

class TitleSearchUseCase(private val titleRepository: TitleRepository) {

    companion object

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    // Loaded on the first search and reused afterwards
    private var titles: List<Entities.TitleEntity>? = null

    fun searchTitles(keyword: String): Single<List<String>> {
        return performanceMonitor.monitorSingle("") {
            Single.create<List<String>> { emitter ->
                if (titles == null) {
                    // The load runs inside Single.create, so it happens on whatever thread
                    // subscribes; null entries are dropped, and this class never reloads the
                    // cached list.
                    titles = titleRepository.getAllTitle().filterNotNull()
                }

                // Each % or _ in the keyword gets two single quotes in front before conversion;
                // for example, a_b becomes a''_b, and that text is what titles must contain.
                val sText = keyword.replace("%", "''%").replace("_", "''_")
                val sQuery = KanaTextConverter.toFullWidthSymbols(
                    KanaTextConverter.toFullWidthKatakana(
                        KanaTextConverter.toHalfWidthAlphanumeric(sText)
                    )
                )
                val kQuery = KanaTextConverter.toKatakana(sQuery)

                val searchResults = ArrayList<String>()

                // Apart from the author tokens at the first check, results are the stored,
                // unconverted fields; the converted forms serve only for matching.
                titles?.forEach { bookItem ->
                    val sTitle = KanaTextConverter.toFullWidthSymbols(
                        KanaTextConverter.toFullWidthKatakana(
                            KanaTextConverter.toHalfWidthAlphanumeric(bookItem.titleName ?: "")
                        )
                    )

                    val sAuthor = KanaTextConverter.toFullWidthSymbols(
                        KanaTextConverter.toFullWidthKatakana(
                            KanaTextConverter.toHalfWidthAlphanumeric(bookItem.author ?: "")
                        )
                    )

                    val sPublisher = KanaTextConverter.toFullWidthSymbols(
                        KanaTextConverter.toFullWidthKatakana(
                            KanaTextConverter.toHalfWidthAlphanumeric(bookItem.labelName ?: "")
                        )
                    )

                    // Author tokens match by case-insensitive prefix, and the converted token
                    // itself is what gets added.
                    sAuthor.split(*charArrayOf()).forEach { author ->
                        if (author.startsWith(sQuery, ignoreCase = true)) {
                            searchResults.add(author)
                        }
                    }

                    // Author readings map by position to the author names
                    bookItem.authorRead?.split(*charArrayOf())?.forEachIndexed { index, author ->
                        if (author.startsWith(sQuery, ignoreCase = true)) {
                            // A reading at index i adds the stored author token at index i;
                            // getOrNull skips readings that have no author at that position.
                            bookItem.author?.split(*charArrayOf())?.getOrNull(index)?.let {
                                searchResults.add(it)
                            }
                        }

                        if (author.startsWith(kQuery, ignoreCase = true)) {
                            bookItem.author?.split(*charArrayOf())?.getOrNull(index)?.let {
                                searchResults.add(it)
                            }
                        }

                        // The checks below repeat for every reading token. Unlike the checks after
                        // the loop, they accept a title reading that contains the query anywhere.
                        // Their repeated additions are folded away by distinct at the end.
                        if (sTitle.contains(sQuery)) {
                            bookItem.titleName?.let {
                                searchResults.add(it)
                            }
                        }

                        bookItem.titleName?.let { title ->
                            if (bookItem.titleNameRead?.contains(sQuery) == true) {
                                searchResults.add(title)
                            }
                        }

                        bookItem.titleName?.let { title ->
                            if (bookItem.titleNameRead?.contains(kQuery) == true) {
                                searchResults.add(title)
                            }
                        }

                        if (sPublisher.contains(sQuery)) {
                            bookItem.labelName?.let {
                                searchResults.add(it)
                            }
                        }
                    }

                    // These run once per title whether or not authorRead exists; here a title
                    // reading must start with the query, ignoring case.
                    if (sTitle.contains(sQuery)) {
                        bookItem.titleName?.let {
                            searchResults.add(it)
                        }
                    }

                    // The stored reading is compared as it is, without the conversions applied to
                    // sTitle.
                    bookItem.titleName?.let { title ->
                        if (bookItem.titleNameRead?.startsWith(sQuery, ignoreCase = true) == true) {
                            searchResults.add(title)
                        }
                    }

                    bookItem.titleName?.let { title ->
                        if (bookItem.titleNameRead?.startsWith(kQuery, ignoreCase = true) == true) {
                            searchResults.add(title)
                        }
                    }

                    // Label names match by substring, not by prefix, and the label is added in its
                    // stored form.
                    if (sPublisher.contains(sQuery)) {
                        bookItem.labelName?.let {
                            searchResults.add(it)
                        }
                    }
                }

                // Spaces are removed from every result, then distinct keeps the first occurrence
                // of each, so the output order follows the order in which titles were scanned.
                emitter.onSuccess(
                    searchResults.map { it.replace(" ", "") }.map { it.replace("", "") }.distinct().toList()
                )
            }
        }
    }
}
