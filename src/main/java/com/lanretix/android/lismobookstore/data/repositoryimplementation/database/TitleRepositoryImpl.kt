/*
 * Serves title rows from the local database through the DAO returned by getDao(); each DAO call is
 * null-safe and falls back to an empty list, 0, an EmptyResultSetException error or an
 * already-completed Completable when no DAO is available. The two shelf listing methods turn
 * filter objects into flag and list arguments, run one of three DAO queries, then filter the rows
 * by keyword in memory. Free-word search instead builds raw SQL: convertForSql turns each word
 * into a GLOB pattern, the make*GlobSql helpers AND those patterns together, and
 * querySearchResultList fetches the result page by page inside an Observable. Methods that take
 * long id lists split them into chunks so that no single DAO call binds more than
 * MAX_DB_ACCESS_LIST_SIZE values.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException
import androidx.sqlite.db.SimpleSQLiteQuery
import app.model.LockStatus
import app.model.Title
import app.model2.AdditionalFilter
import app.model2.ShelfId
import app.model2.TitleId
import app.repository.TitleRepository
import app.util.KanaTextConverter
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import app.constant.MemberStatus
import app.constant.ReadingStatus
import sort.SortOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @description TitleDb情報操作class
 */

object TitleRepositoryImpl : BaseRepository(),
    TitleRepository {
    /**
     * Upper bound on the number of values bound in one DAO call; chunked callers subtract a margin
     * from it (10 in queryTitleCount, 2 in updatePrivateFlg).
     */
    private const val MAX_DB_ACCESS_LIST_SIZE = 999
    /**
     * Page size for querySearchResultList; it is used both as the LIMIT and as the OFFSET step
     * between pages.
     */
    private const val SEARCH_SHELF_SIZE = 100
    /**
     * HALF_SPACE and FULL_SPACE are removed from normalized title, author and label text in
     * queryTitleList, so a keyword typed without spaces still matches text that contains them.
     */
    private const val HALF_SPACE = " "
    private const val FULL_SPACE = "\u3000"

    /**
     * Turns one search word into a GLOB pattern body that matches each character in its half-width
     * or full-width form and each letter in any case or width. Every character becomes a bracket
     * class, so GLOB wildcards typed by the user (*, ?, [) only match themselves. Example: "A?"
     * becomes "A？" in step two, "A[？?]" in step four, "a[？?]" after letters are folded, and
     * finally "[aAａＡ][？?]". The caller wraps the result in '*...*'. An empty word returns ""
     * before any work is done.
     */
    private fun convertForSql(word: String): String {
        if (word.isEmpty()) return ""

        // hankaku and zenkaku are paired by index in the loops below, so both arrays must keep the
        // same length and matching order; adding a character to one without the other shifts every
        // later pair.
        val hankaku = arrayOf(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "\uff70", "\uff64", "\uff61", "\uff65",
            "\uff62", "\uff63", "!", "\"", "#", "%", "&", "'", ",", "-", "/", ":", ";", "<", "=", ">",
            "@", "_", "`", "~", "\u2985", "\u2986", "\u00a2", "\u00a3", "\u00ac", "\u00af", "\u00a6",
            "\u00a5", "\u20a9", "\uffe8", "\uffe9", "\uffea", "\uffeb", "\uffec", "\uffed", "\uffee", " "
        )

        val zenkaku = arrayOf(
            "\uff11", "\uff12", "\uff13", "\uff14", "\uff15", "\uff16", "\uff17", "\uff18", "\uff19",
            "\uff10", "\u30fc", "\u3001", "\u3002", "\u30fb", "\u300c", "\u300d", "\uff01", "\uff02",
            "\uff03", "\uff05", "\uff06", "\uff07", "\uff0c", "\uff0d", "\uff0f", "\uff1a", "\uff1b",
            "\uff1c", "\uff1d", "\uff1e", "\uff20", "\uff3f", "\uff40", "\uff5e", "\uff5f", "\uff60",
            "\uffe0", "\uffe1", "\uffe2", "\uffe3", "\uffe4", "\uffe5", "\uffe6", "\u2502", "\u2190",
            "\u2191", "\u2192", "\u2193", "\u25a0", "\u25cb", "\u3000"
        )

        var convertedText = word
        // Step one moves each listed half-width character to its full-width partner, so that both
        // forms of the input meet in a single form before the classes are built.
        for (i in 0 until zenkaku.size) {
            convertedText = convertedText.replace(
                Regex(hankaku[i]),
                zenkaku[i]
            )
        }

        // Step two does the same for characters that are special in regular expressions or GLOB.
        // It uses plain string replacement rather than Regex, and it keeps them out of the hankaku
        // table so that the Regex-based loops never see them as patterns.
        convertedText = convertedText.replace(".", "．")
            .replace("(", "（")
            .replace(")", "）")
            .replace("*", "＊")
            .replace("{", "｛")
            .replace("}", "｝")
            .replace("$", "＄")
            .replace("+", "＋")
            .replace("?", "？")
            .replace("^", "＾")
            .replace("|", "｜")
            .replace("[", "［")
            .replace("]", "］")

        // Step three expands every full-width character from the table into a class holding both
        // forms, e.g. the pair at index i becomes "[zenkaku[i]hankaku[i]]". This has to run after
        // step one, or half-width input would be left as a bare character.
        for (i in 0 until zenkaku.size) {
            convertedText = convertedText.replace(
                Regex(zenkaku[i]),
                "[%s%s]".format(zenkaku[i], hankaku[i])
            )
        }

        // Step four expands the characters from step two into classes. "］" becomes "[]］]" with the
        // ASCII "]" first, because GLOB treats a leading "]" inside a class as a literal and would
        // otherwise close the class early.
        convertedText = convertedText.replace("．", "[．.]")
            .replace("（", "[（(]")
            .replace("）", "[）)]")
            .replace("＊", "[＊*]")
            .replace("｛", "[｛{]")
            .replace("｝", "[｝}]")
            .replace("＄", "[＄$]")
            .replace("＋", "[＋+]")
            .replace("？", "[？?]")
            .replace("＾", "[＾^]")
            .replace("｜", "[｜|]")
            .replace("［", "[［[]")
            .replace("］", "[]］]")

        // hantokuten (ASCII lower case), kathuyo (ASCII upper case), cathuyo (full-width lower
        // case) and cakathuyo (full-width upper case) are aligned by index, one letter per
        // position.
        val hantokuten = arrayOf(
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q",
            "r", "s", "t", "u", "v", "w", "x", "y", "z"
        )

        val kathuyo = arrayOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
        )

        val cathuyo = arrayOf(
            "ａ", "ｂ", "ｃ", "ｄ", "ｅ", "ｆ", "ｇ", "ｈ", "ｉ", "ｊ", "ｋ", "ｌ", "ｍ", "ｎ", "ｏ", "ｐ",
            "ｑ", "ｒ", "ｓ", "ｔ", "ｕ", "ｖ", "ｗ", "ｘ", "ｙ", "ｚ"
        )

        val cakathuyo = arrayOf(
            "Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ", "Ｆ", "Ｇ", "Ｈ", "Ｉ", "Ｊ", "Ｋ", "Ｌ", "Ｍ", "Ｎ", "Ｏ", "Ｐ",
            "Ｑ", "Ｒ", "Ｓ", "Ｔ", "Ｕ", "Ｖ", "Ｗ", "Ｘ", "Ｙ", "Ｚ"
        )

        // Step five folds all four letter forms into ASCII lower case first. The expansion loop
        // below then only has to look for one form per letter.
        for (i in 0 until kathuyo.size) {
            convertedText = convertedText.replace(Regex(kathuyo[i]), hantokuten[i])
            convertedText = convertedText.replace(Regex(cathuyo[i]), hantokuten[i])
            convertedText = convertedText.replace(Regex(cakathuyo[i]), hantokuten[i])
        }

        // Step six replaces each lower-case letter with a four-form class. The classes inserted
        // earlier contain only their own letter, so later iterations never rewrite them; the
        // classes from step three hold no ASCII letters either.
        for (i in 0 until hantokuten.size) {
            convertedText = convertedText.replace(
                Regex(hantokuten[i]),
                "[%s%s%s%s]".format(hantokuten[i], kathuyo[i], cathuyo[i], cakathuyo[i])
            )
        }
        // the result is placed inside a quoted SQL literal, so single quotes are doubled
        return convertedText.replace("'", "''")
    }

    /**
     * Builds one " AND (...)" fragment for the item_v1 subquery. The word is tried against
     * contents_name, author and label_name as typed, and against contents_name_read and
     * author_read after katakana conversion. Because querySearchResultList joins the fragments for
     * all words, each word must match at least one of these columns. An empty word adds nothing.
     */
    private fun makeItemGlobSql(word: String): String {
        if (word.isEmpty()) return ""

        // The reading columns are matched against the katakana form, so a word entered in hiragana
        // can still hit a stored reading.
        val textZenKana = KanaTextConverter.toKatakana(word)
        val globSearchText = convertForSql(word)
        val globSearchTextZenKana = convertForSql(textZenKana)
        return " AND (contents_name GLOB " + "'*" + globSearchText + "*'" +
                " OR contents_name_read GLOB " + "'*" + globSearchTextZenKana + "*'" +
                " OR author GLOB " + "'*" + globSearchText + "*'" +
                " OR author_read GLOB " + "'*" + globSearchTextZenKana + "*'" +
                " OR label_name GLOB " + "'*" + globSearchText + "*')"
    }

    /**
     * Same as makeItemGlobSql, but for title_v1 columns: title_name and title_name_read take the
     * place of contents_name and its reading.
     */
    private fun makeTitleGlobSql(word: String): String {
        if (word.isEmpty()) return ""

        val textZenKana = KanaTextConverter.toKatakana(word)
        val globSearchText = convertForSql(word)
        val globSearchTextZenKana = convertForSql(textZenKana)
        return " AND (title_name GLOB " + "'*" + globSearchText + "*'" +
                " OR title_name_read GLOB " + "'*" + globSearchTextZenKana + "*'" +
                " OR author GLOB " + "'*" + globSearchText + "*'" +
                " OR author_read GLOB " + "'*" + globSearchTextZenKana + "*'" +
                " OR label_name GLOB " + "'*" + globSearchText + "*')"
    }

    /**
     * Builds a "CASE ... END as outputColumnName" aggregate for a GROUP BY query. sum(ifStatement)
     * counts the rows where the condition holds, because SQLite evaluates a comparison to 0 or 1.
     * Example: a collection with 3 items, 1 of them discounted, gives sum 1 and count 3, so it
     * gets someMatchFlag; 0 matches give noMatchFlag and 3 matches give allMatchFlag.
     */
    private fun makeTypeDeterminationSql(
        outputColumnName: String,
        ifStatement: String,
        noMatchFlag: Int,
        someMatchFlag: Int,
        allMatchFlag: Int
    ): String {
        // The trailing space after the alias is needed: querySearchResultList appends "FROM
        // item_v1" straight after the last of these fragments with no separator.
        return "CASE WHEN sum(" +
                "$ifStatement" +
                ") = 0 THEN " +
                "$noMatchFlag" +
                " ELSE CASE WHEN sum(" +
                "$ifStatement" +
                ") = count(*) THEN " +
                "$allMatchFlag" +
                " ELSE $someMatchFlag END END as $outputColumnName "
    }

    /**
     * Picks the ORDER BY for a sort order and always adds title_name_read ascending as a
     * tiebreaker. A null or unlisted order sorts by title reading alone. Date orders sort newest
     * first.
     */
    private fun getOrderBySqlFromSortOrder(sortOrder: SortOrder?): String {
        return when (sortOrder) {
            SortOrder.AUTHOR -> makeOrderBySql("author_read", "ASC") + ", " + getTitleNameOrderBySql()
            SortOrder.CATEGORY -> makeOrderBySql("category", "ASC") + ", " + getTitleNameOrderBySql()
            SortOrder.DISTRIBUTION_DATE -> makeOrderBySql(
                "org_sales_from",
                "DESC"
            ) + ", " + getTitleNameOrderBySql()
            SortOrder.READ_DATE -> makeOrderBySql("read_date", "DESC") + ", " + getTitleNameOrderBySql()
            SortOrder.PURCHASE_DATE -> makeOrderBySql(
                "purchase_date",
                "DESC"
            ) + ", " + getTitleNameOrderBySql()
            else -> getTitleNameOrderBySql()
        }
    }

    /**
     * "col IS NULL ASC" sorts rows with a value (0) before NULL rows (1), so NULL values end up
     * last whatever the chosen direction is.
     */
    private fun makeOrderBySql(columnName: String, ascDesc: String): String {
        return "$columnName IS NULL ASC, $columnName $ascDesc"
    }

    private fun getTitleNameOrderBySql(): String {
        return makeOrderBySql("title_name_read", "ASC")
    }

    /**
     * Maps the member status to the integer the DAO queries expect. The when is exhaustive without
     * else, so a new MemberStatus value fails to compile until it is mapped here.
     */
    private fun convertMemberStatus(memberStatus: MemberStatus): Int {
        return when (memberStatus) {
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION -> 0
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> 1
            MemberStatus.MEMBER_STATUS_MAGAZINE -> 2
        }
    }

    /**
     * Counts the titles with the given status; with no DAO it errors with EmptyResultSetException
     * rather than emitting 0.
     */
    override fun queryAllTitleCount(status: Int): Single<Int> {
        return getDao()?.queryAllTitleCount(status)
            ?: Single.error(EmptyResultSetException(""))
    }

    /**
     * Runs the count in chunks of 989 ids and adds up the per-chunk counts. The call is
     * synchronous, and a missing DAO adds 0 for every chunk, so the result is 0.
     */
    override fun queryTitleCount(collectionIdList: List<String>, status: Int): Int {
        var result = 0
        // chunked with a transform is used only for its side effect on result; the list it returns
        // is discarded.
        collectionIdList.chunked(MAX_DB_ACCESS_LIST_SIZE - 10) {
            result += getDao()?.queryTitleCount(it, status) ?: 0
        }
        return result
    }

    /**
     * Converts the download filter to the DAO flag: 0 for downloaded, 1 for not yet downloaded, 2
     * for null or any other value, which the queries receive for no download filtering.
     */
    private fun downloadFilterType(
        downloadFilter: Shelf.DownloadFilter?
    ): Int {
        return when (downloadFilter) {
            Shelf.DownloadFilter.DOWNLOADED -> {
                0
            }
            Shelf.DownloadFilter.NOT_YET_DOWNLOAD -> {
                1
            }
            else -> {
                2
            }
        }
    }

    /**
     * Lists titles that match the shelf filters and converts them to Title. Which DAO query runs
     * depends on the flags: referStarTitle wins, otherwise a shelf query runs only when referShelf
     * is set and shelfId is non-null, otherwise all titles are queried. Keywords are then applied
     * in memory: each keyword must match at least one field (AND across keywords, OR across
     * fields). A null or empty keywordList returns every row, and a missing DAO yields an empty
     * list.
     */
    override fun queryTitleList(
        referStarTitle: Boolean,
        referShelf: Boolean,
        shelfId: ShelfId?,
        keywordList: List<Shelf.ShelfKeyword>?,
        categoryList: List<Category>?,
        readingStatus: Array<ReadingStatus>?,
        downloadFilter: Shelf.DownloadFilter?,
        additionalFilter: AdditionalFilter?,
        lockStatus: LockStatus,
        memberStatus: MemberStatus
    ): Single<List<Title>> {
        // A null AdditionalFilter counts as none of the three options being selected; each option
        // is sent to the DAO as 1 or 0.
        val includeWithoutExpired =
            (additionalFilter?.contains(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)
                ?: false)

        val includeUnlimited =
            (additionalFilter?.contains(AdditionalFilter.AdditionalFilterType.UNLIMITED) ?: false)

        val includeCompleted =
            (additionalFilter?.contains(AdditionalFilter.AdditionalFilterType.COMPLETED) ?: false)

        // If category 5 is selected, it is removed and categories 7 and 6 are queried instead;
        // remove here removes by element and returns whether it found one, and only the first 5 is
        // removed. Example: [5, 2] becomes [2, 7, 6].
        val categoryIdList =
            (categoryList?.map { it.categoryId.value } ?: listOf()).toMutableList().run {
                if (remove(5)) {
                    add(7)
                    add(6)
                }
                this
            }

        // The current time is formatted in the device's default time zone and passed to the DAO as
        // today.
        val referenceDateTimeText =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())
        val categoryArraySize = categoryIdList.size
        val categoryArray = categoryIdList.toList()
        // A size of 0 together with an empty list is how the DAO is told that no reading-status
        // filter applies; the same holds for categories.
        val readingStatusArraySize = readingStatus?.size ?: 0
        val readingStatusValueList = readingStatus?.map { it.code } ?: listOf()
        val downloadStatusArray =
            downloadFilterType(downloadFilter)
        val lockStatusValue = lockStatus.value
        val memberStatusValue =
            convertMemberStatus(memberStatus)

        // All three branches pass the same filter arguments; when changing a filter, change all
        // three calls and the matching calls in queryTitleListEntity.
        return (if (referStarTitle) {
            getDao()?.queryStarTitleList(
                categorySize = categoryArraySize,
                categoryList = categoryArray,
                readingStatusSize = readingStatusArraySize,
                readingStatusList = readingStatusValueList,
                downloadFilter = downloadStatusArray,
                withoutExpired = if (includeWithoutExpired) 1 else 0,
                unlimited = if (includeUnlimited) 1 else 0,
                completed = if (includeCompleted) 1 else 0,
                lockStatus = lockStatusValue,
                memberStatus = memberStatusValue,
                today = referenceDateTimeText
            )
        } else if (referShelf && shelfId != null) {
            getDao()?.queryShelfTitleList(
                shelfId = shelfId.value,
                categorySize = categoryArraySize,
                categoryList = categoryArray,
                readingStatusSize = readingStatusArraySize,
                readingStatusList = readingStatusValueList,
                downloadFilter = downloadStatusArray,
                withoutExpired = if (includeWithoutExpired) 1 else 0,
                unlimited = if (includeUnlimited) 1 else 0,
                completed = if (includeCompleted) 1 else 0,
                lockStatus = lockStatusValue,
                memberStatus = memberStatusValue,
                today = referenceDateTimeText
            )
        } else {
            getDao()?.queryTitleList(
                categorySize = categoryArraySize,
                categoryList = categoryArray,
                readingStatusSize = readingStatusArraySize,
                readingStatusList = readingStatusValueList,
                downloadFilter = downloadStatusArray,
                withoutExpired = if (includeWithoutExpired) 1 else 0,
                unlimited = if (includeUnlimited) 1 else 0,
                completed = if (includeCompleted) 1 else 0,
                lockStatus = lockStatusValue,
                memberStatus = memberStatusValue,
                today = referenceDateTimeText
            )
        })?.map { list ->
            keywordList?.let { keyList ->
                list.map { data -> Title(data) }.filter { data ->
                    if (keyList.isNotEmpty()) {
                        // Returning false from the filter lambda at the first keyword that fails
                        // rejects the row; a row reaches true only if every keyword matched.
                        keyList.forEach { keyword ->
                            val textZenKana = KanaTextConverter.toKatakana(keyword.keyword)
                            // The keyword and each displayed field go through the same chain
                            // (half-width alphanumerics, then full-width katakana, then full-width
                            // symbols), so text entered in any width compares in one form.
                            // Matching ignores case.
                            val textAll = KanaTextConverter.toFullWidthSymbols(
                                KanaTextConverter.toFullWidthKatakana(
                                    KanaTextConverter.toHalfWidthAlphanumeric(keyword.keyword)
                                )
                            )
                            // titleTextAll, authorTextAll and labelNameTextAll use the same
                            // normalization as textAll, so both sides of each contains check are
                            // in the same form.
                            val titleTextAll = KanaTextConverter.toFullWidthSymbols(
                                KanaTextConverter.toFullWidthKatakana(
                                    KanaTextConverter.toHalfWidthAlphanumeric(data.name)
                                )
                            )
                            val authorTextAll = KanaTextConverter.toFullWidthSymbols(
                                KanaTextConverter.toFullWidthKatakana(
                                    KanaTextConverter.toHalfWidthAlphanumeric(data.author.name)
                                )
                            )
                            val labelNameTextAll = KanaTextConverter.toFullWidthSymbols(
                                KanaTextConverter.toFullWidthKatakana(
                                    KanaTextConverter.toHalfWidthAlphanumeric(data.labelName)
                                )
                            )

                            // ruby and author.nameRead are compared unnormalized, against both the
                            // normalized keyword and its katakana form. The last three checks drop
                            // half- and full-width spaces from the field only. Example: keyword
                            // "ab" matches the title "a b", but keyword "a b" does not match the
                            // title "ab".
                            val isContain =
                                (titleTextAll.contains(textAll, ignoreCase = true)) || (
                                        data.ruby.contains(
                                            textAll,
                                            ignoreCase = true
                                        )
                                        ) || (data.ruby.contains(
                                    textZenKana,
                                    ignoreCase = true
                                )) || (
                                        authorTextAll.contains(
                                            textAll,
                                            ignoreCase = true
                                        )
                                        ) || (
                                        data.author.nameRead.contains(
                                            textAll,
                                            ignoreCase = true
                                        )
                                        ) || (
                                        data.author.nameRead.contains(
                                            textZenKana,
                                            ignoreCase = true
                                        )
                                        ) || (
                                        labelNameTextAll.contains(
                                            textAll,
                                            ignoreCase = true
                                        )
                                        ) || (
                                        titleTextAll
                                            .replace(HALF_SPACE, "")
                                            .replace(FULL_SPACE, "")
                                            .contains(textAll, ignoreCase = true)
                                        ) || (
                                        authorTextAll
                                            .replace(HALF_SPACE, "")
                                            .replace(FULL_SPACE, "")
                                            .contains(textAll, ignoreCase = true)
                                        ) || (
                                        labelNameTextAll
                                            .replace(HALF_SPACE, "")
                                            .replace(FULL_SPACE, "")
                                            .contains(textAll, ignoreCase = true)
                                        )

                            if (!isContain) return@filter false
                        }
                    }
                    // Reached when the keyword list is empty or every keyword matched.
                    true
                }
            } ?: list.map { data -> Title(data) }
        } ?: Single.just(listOf())
    }

    /**
     * Same query selection and filter arguments as queryTitleList, but returns the raw
     * SimpleTitleEntity rows. Its keyword check is simpler: plain case-sensitive contains with no
     * width normalization, and a null column never matches. The two methods can therefore return
     * different rows for the same keyword.
     */
    override fun queryTitleListEntity(
        referStarTitle: Boolean,
        referShelf: Boolean,
        shelfId: ShelfId?,
        keywordList: List<Shelf.ShelfKeyword>?,
        categoryList: List<Category>?,
        readingStatus: Array<ReadingStatus>?,
        downloadFilter: Shelf.DownloadFilter?,
        additionalFilter: AdditionalFilter?,
        lockStatus: LockStatus,
        memberStatus: MemberStatus
    ): Single<List<Entities.SimpleTitleEntity>> {
        val includeWithoutExpired =
            (additionalFilter?.contains(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)
                ?: false)

        val includeUnlimited =
            (additionalFilter?.contains(AdditionalFilter.AdditionalFilterType.UNLIMITED) ?: false)

        val includeCompleted =
            (additionalFilter?.contains(AdditionalFilter.AdditionalFilterType.COMPLETED) ?: false)

        // The same replacement of category 5 by 7 and 6 as in queryTitleList; keep the two in
        // step.
        val categoryIdList =
            (categoryList?.map { it.categoryId.value } ?: listOf()).toMutableList().run {
                if (remove(5)) {
                    add(7)
                    add(6)
                }
                this
            }

        val referenceDateTimeText =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())
        val categoryArraySize = categoryIdList.size
        val categoryArray = categoryIdList.toList()
        val readingStatusArraySize = readingStatus?.size ?: 0
        val readingStatusValueList = readingStatus?.map { it.code } ?: listOf()
        val downloadStatusArray =
            downloadFilterType(downloadFilter)
        val lockStatusValue = lockStatus.value
        val memberStatusValue =
            convertMemberStatus(memberStatus)

        return (if (referStarTitle) {
            getDao()?.queryStarTitleList(
                categorySize = categoryArraySize,
                categoryList = categoryArray,
                readingStatusSize = readingStatusArraySize,
                readingStatusList = readingStatusValueList,
                downloadFilter = downloadStatusArray,
                withoutExpired = if (includeWithoutExpired) 1 else 0,
                unlimited = if (includeUnlimited) 1 else 0,
                completed = if (includeCompleted) 1 else 0,
                lockStatus = lockStatusValue,
                memberStatus = memberStatusValue,
                today = referenceDateTimeText
            )
        } else if (referShelf && shelfId != null) {
            getDao()?.queryShelfTitleList(
                shelfId = shelfId.value,
                categorySize = categoryArraySize,
                categoryList = categoryArray,
                readingStatusSize = readingStatusArraySize,
                readingStatusList = readingStatusValueList,
                downloadFilter = downloadStatusArray,
                withoutExpired = if (includeWithoutExpired) 1 else 0,
                unlimited = if (includeUnlimited) 1 else 0,
                completed = if (includeCompleted) 1 else 0,
                lockStatus = lockStatusValue,
                memberStatus = memberStatusValue,
                today = referenceDateTimeText
            )
        } else {
            getDao()?.queryTitleList(
                categorySize = categoryArraySize,
                categoryList = categoryArray,
                readingStatusSize = readingStatusArraySize,
                readingStatusList = readingStatusValueList,
                downloadFilter = downloadStatusArray,
                withoutExpired = if (includeWithoutExpired) 1 else 0,
                unlimited = if (includeUnlimited) 1 else 0,
                completed = if (includeCompleted) 1 else 0,
                lockStatus = lockStatusValue,
                memberStatus = memberStatusValue,
                today = referenceDateTimeText
            )
        })?.flatMap { list ->
            keywordList?.let { keyList ->
                Single.just(list.filter { data ->
                    if (keyList.isNotEmpty()) {
                        // Each keyword is checked as typed against the name, author and label
                        // columns, and in katakana form against the two reading columns.
                        keyList.forEach { keyword ->
                            val textZenKana = KanaTextConverter.toKatakana(keyword.keyword)

                            val isContain =
                                (data.titleName?.contains(keyword.keyword) == true) || (
                                        data.titleNameRead?.contains(
                                            keyword.keyword
                                        ) == true
                                        ) || (data.titleNameRead?.contains(
                                    textZenKana
                                ) == true) || (
                                        data.author?.contains(keyword.keyword)
                                                == true
                                        ) || (
                                        data.authorRead?.contains(
                                            keyword.keyword
                                        ) == true
                                        ) || (
                                        data.authorRead?.contains(
                                            textZenKana
                                        ) == true
                                        ) || (
                                        data.labelName?.contains(
                                            keyword.keyword
                                        ) == true
                                        )

                            // The row is rejected at the first keyword that matches none of the
                            // columns.
                            if (!isContain) return@filter false
                        }
                    }
                    true
                })
            } ?: Single.just(list)
        } ?: Single.just(listOf())
    }

    /**
     * Runs a free-word search and emits the matching titles page by page, each page holding at
     * most SEARCH_SHELF_SIZE rows in the order chosen by sortOrder. When isLock is set, private
     * titles and items are left out. An empty word list emits one empty list and completes without
     * touching the database.
     */
    override fun querySearchResultList(
        searchWordList: List<String>,
        sortOrder: SortOrder?,
        isLock: Boolean
    ): Observable<List<Entities.SearchResultTitleEntity>> {
        // fromArray with a single argument emits that empty list as one item, so subscribers still
        // get an onNext before completion.
        return if (searchWordList.isEmpty()) Observable.fromArray(listOf())
        else {
            // Each word adds its own AND group, so a title row must match every word. The patterns
            // are built once and reused for every page.
            val titleNameWhereStatement = searchWordList.map { searchWord ->
                makeTitleGlobSql(searchWord)
            }.joinToString(separator = "")

            val itemWhereStatement = searchWordList.map { searchWord ->
                makeItemGlobSql(searchWord)
            }.joinToString(separator = "")

            // The body blocks on each page query, so it runs on whatever scheduler the caller
            // subscribes on.
            Observable.create { emitter ->
                val lockWhereStatement = if (isLock) "private_flg = 0 AND " else ""
                // "1=1" keeps the item WHERE valid when there is no lock condition, because
                // itemWhereStatement starts with " AND".
                val itemInWhereStatement = if (isLock) "private_flg = 0" else "1=1"
                // sale_type, unlimited_type and billing_type are 0, 1 or 2 per collection: no
                // items, some items or all items meet the condition. Collections with no item_v1
                // rows get NULL from the left join.
                val saleTypeStatement =
                    makeTypeDeterminationSql(
                        "sale_type",
                        "discounted_price IS NOT NULL",
                        0,
                        1,
                        2
                    )
                val unlimitedTypeStatement =
                    makeTypeDeterminationSql("unlimited_type", "is_unlimited = 1", 0, 1, 2)
                val billingTypeStatement =
                    makeTypeDeterminationSql("billing_type", "price = 0", 0, 1, 2)

                val orderByStatement = getOrderBySqlFromSortOrder(sortOrder)
                // Row offset of the next page; it grows by SEARCH_SHELF_SIZE after each full page.
                var index = 0
                // Example: 250 hits give pages of 100, 100 and 50 at offsets 0, 100 and 200, then
                // the loop stops. Exactly 100 hits give one full page and then an empty page,
                // which is also emitted.
                while (true) {
                    // A title is found either by its own columns (except category_id 'Z9999') or
                    // through an item whose columns match. The inner SELECT also carries
                    // title_name_read, author_read, category, org_sales_from, read_date and
                    // purchase_date, which the outer query does not return; they are there so the
                    // ORDER BY clauses from getOrderBySqlFromSortOrder can use them.
                    val query = "SELECT result.collection_id, result.title_name, " +
                            "result.thumbnail_file_uri, result.author, result.category_id, " +
                            "result.is_completed, result.private_flg, " +
                            "type_info.sale_type, type_info.unlimited_type, type_info.billing_type " +
                            "FROM ( " +
                            "SELECT DISTINCT title_v1.collection_id, title_v1.title_name, title_v1.title_name_read, " +
                            "title_v1.thumbnail_file_uri, title_v1.author, title_v1.author_read, " +
                            "title_v1.category_id, title_v1.is_completed, title_v1.private_flg, " +
                            "title_v1.category, title_v1.org_sales_from, title_v1.read_date, title_v1.purchase_date " +
                            "FROM title_v1 " +
                            "WHERE (${lockWhereStatement}(category_id IS NULL OR category_id <> 'Z9999')$titleNameWhereStatement) " +
                            "OR (title_id IN (" +
                            "SELECT DISTINCT title_id FROM item_v1 WHERE $itemInWhereStatement$itemWhereStatement)" +
                            ")" +
                            ") AS result " +
                            "LEFT OUTER JOIN ( " +
                            "SELECT collection_id, $saleTypeStatement, $unlimitedTypeStatement, $billingTypeStatement" +
                            "FROM item_v1 " +
                            "GROUP BY collection_id " +
                            ") AS type_info ON result.collection_id = type_info.collection_id " +
                            "ORDER BY $orderByStatement " +
                            "LIMIT ${SEARCH_SHELF_SIZE} OFFSET ${index}"

                    try {
                        // A missing DAO gives an empty page, which ends the loop at once.
                        val result =
                            getDao()?.querySearchResultList(SimpleSQLiteQuery(query))?.blockingGet()
                                ?: listOf()

                        // A full page may mean more rows follow, so another page is requested; a
                        // short page is the last one.
                        if (result.size >= SEARCH_SHELF_SIZE) {
                            emitter.onNext(result)
                            index += SEARCH_SHELF_SIZE
                        } else {
                            emitter.onNext(result)
                            break
                        }
                    } catch (e: Exception) {
                        emitter.onError(e)
                        break
                    }
                }

                // Reached after the last page and also after onError, since both paths leave the
                // loop through break.
                emitter.onComplete()
            }
        }
    }

    /**
     * Unlike the list variant below, no DAO means an error here rather than an empty result.
     */
    override fun queryCollectionMatchTitle(collectionId: String): Single<Entities.TitleEntity> {
        return getDao()?.queryCollectionMatchTitle(collectionId)
            ?: Single.error(EmptyResultSetException(""))
    }

    override fun queryCollectionMatchTitleList(collectionIdList: List<String>): Single<List<Entities.TitleEntity>> {
        return getDao()?.queryCollectionMatchTitleList(collectionIdList)
            ?: Single.just(listOf())
    }

    /**
     * Lists titles filtered only by reading status and download state, using the same
     * size-plus-list convention and download flag values as queryTitleList.
     */
    override fun queryTitleListFilter(
        readingStatus: Array<ReadingStatus>?,
        downloadFilter: Shelf.DownloadFilter?
    ): Single<List<Entities.SimpleTitleEntity>> {
        val readingStatusArraySize = readingStatus?.size ?: 0
        val readingStatusArray = readingStatus?.map { it.code } ?: listOf()
        val downloadStatus =
            downloadFilterType(downloadFilter)
        return getDao()?.queryTitleListDownloadStatusReadEnd(
            readingStatusArraySize,
            readingStatusArray,
            downloadStatus
        ) ?: Single.just(listOf())
    }

    /**
     * Picks the narrowest DAO update the given ids allow: both ids, only the title id, only the
     * collection id, or every row when both are null. updateThumbnailUrl, updatePrivateFlg and
     * updateHasExpiredItem follow the same pattern.
     */
    override fun updateAuthorAndAuthorRead(titleId: TitleId?, collectionId: CollectionId?) {
        if (titleId != null && collectionId != null) {
            getDao()?.updateAuthorAndAuthorReadByTitleIdAndCollectionId(
                titleId.value,
                collectionId.value
            )
        } else if (titleId != null) {
            getDao()?.updateAuthorAndAuthorReadByTitleId(titleId.value)
        } else if (collectionId != null) {
            getDao()?.updateAuthorAndAuthorReadByCollectionId(collectionId.value)
        } else {
            getDao()?.updateAuthorAndAuthorReadAll()
        }
    }

    /**
     * Same dispatch as updateAuthorAndAuthorRead, here refreshing the thumbnail URL.
     */
    override fun updateThumbnailUrl(titleId: TitleId?, collectionId: CollectionId?) {
        if (titleId != null && collectionId != null) {
            getDao()?.updateThumbnailByUrlTitleIdAndCollectionId(
                titleId.value,
                collectionId.value
            )
        } else if (titleId != null) {
            getDao()?.updateThumbnailUrlByTitleId(titleId.value)
        } else if (collectionId != null) {
            getDao()?.updateThumbnailUrlByCollectionId(collectionId.value)
        } else {
            getDao()?.updateThumbnailUrlAll()
        }
    }

    /**
     * Same dispatch; passing no ids updates the private flag on every title.
     */
    override fun updatePrivateFlg(titleId: TitleId?, collectionId: CollectionId?) {
        if (titleId != null && collectionId != null) {
            getDao()?.updatePrivateFlgByTitleIdAndCollectionId(titleId.value, collectionId.value)
        } else if (titleId != null) {
            getDao()?.updatePrivateFlgByTitleId(titleId.value)
        } else if (collectionId != null) {
            getDao()?.updatePrivateFlgByCollectionId(collectionId.value)
        } else {
            getDao()?.updatePrivateFlgAll()
        }
    }

    /**
     * Sets the same privateFlg on the given collections in chunks of 997 ids, one DAO call per
     * chunk; an empty list makes no call.
     */
    override fun updatePrivateFlg(collectionIdList: List<CollectionId>, privateFlg: Int) {
        collectionIdList.chunked(MAX_DB_ACCESS_LIST_SIZE - 2) {
            getDao()?.updateTitlePrivateFlg(
                it.map { collectionId -> collectionId.value },
                privateFlg
            )
        }
    }

    override fun updateReadDate(collectionId: CollectionId, readDate: Long) {
        getDao()?.updateReadDate(collectionId.value, readDate)
    }

    /**
     * The DAO receives the current time in epoch milliseconds, presumably to compare against item
     * expiry. Its value is taken once, so every row updated in this call is judged against the
     * same instant.
     */
    override fun updateHasExpiredItem(titleId: TitleId?, collectionId: CollectionId?) {

        val now = System.currentTimeMillis()

        if (titleId != null && collectionId != null) {
            getDao()?.updateHasExpiredItemByTitleIdAndCollectionId(
                now,
                titleId.value,
                collectionId.value
            )
        } else if (titleId != null) {
            getDao()?.updateHasExpiredItemByTitleId(now, titleId.value)
        } else if (collectionId != null) {
            getDao()?.updateHasExpiredItemByCollectionId(now, collectionId.value)
        } else {
            getDao()?.updateHasExpiredItemAll(now)
        }
    }

    /**
     * Two DAO calls in order: first the read type is computed from the stored data and the current
     * date text, then it is written back. With no DAO the computed value falls back to 0, but the
     * write is then skipped as well.
     */
    override fun updateReadType(collectionId: CollectionId) {
        // Same format and default time zone as the today argument in the listing queries.
        val referenceDateTimeText =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())

        val readType =
            getDao()?.getUpdatedReadType(collectionId.value, referenceDateTimeText) ?: 0

        getDao()?.setupTitleReadType(collectionId.value, readType)
    }

    /**
     * Deletes by collection id; the TitleId overload further down deletes by title id.
     */
    override fun deleteTitle(collectionId: CollectionId) {
        getDao()?.deleteTitle(collectionId.value)
    }

    override fun getAllTitle(): List<Entities.TitleEntity> {
        return getDao()?.getAllTitle() ?: listOf()
    }

    /**
     * Not part of TitleRepository, so it can only be reached through this object directly.
     */
    fun getTitleListByPrivateFlg(privateFlg: Int): List<Entities.TitleEntity> {
        return getDao()?.getAllTitleByPrivateFlg(privateFlg) ?: listOf()
    }

    /**
     * No DAO gives an EmptyResultSetException error, as in queryCollectionMatchTitle.
     */
    override fun getTargetTitle(collectionId: CollectionId): Single<Entities.TitleEntity> {
        return getDao()?.getTitle(collectionId.value) ?: Single.error(EmptyResultSetException(""))
    }

    /**
     * With no DAO the Completable completes at once without deleting anything; deleteAllTitle
     * behaves the same way.
     */
    override fun deleteTitleByCategoryId(categoryId: String): Completable {
        return getDao()?.deleteTitleByCategoryId(categoryId) ?: Completable.complete()
    }

    override fun deleteAllTitle(): Completable {
        return getDao()?.deleteAllTitle() ?: Completable.complete()
    }

    fun deleteTitle(titleId: TitleId) {
        getDao()?.deleteTitle(titleId.value)
    }

    /**
     * Returns every title sorted by reading, ascending, or an empty list when no DAO is available.
     */
    fun getAllTitleOrderByNameReadAsc(): List<Entities.TitleEntity> {
        return getDao()?.getAllTitleOrderByNameReadAsc() ?: listOf()
    }
}
