/*
 * Part of the stand-in for the bookstore server, which can't be had here. See BookstoreServer.kt.
 *
 * The product server: GET {base}/product/{front|core}/{script}/ with the query the app builds
 * (ServerApiRepositoryImpl's product calls), answered from the catalogue in the shapes of
 * GetBookInfoResponse (ProductItemInfo), GetCollectionAidResponse, GetCollectionResponse,
 * GetRankingResponse, GetSameAuthorResponse, GetBpasSortTagCategoryResponse,
 * GetKdrBookInfoResponse and GetTopDisplayItemResponse. "result" is "00000" on success, or a
 * product error code (10004 no such product, 10019 no collection id, 10020 bad collection id,
 * 10022 no aid, 10032 no product id, 10036 bad division id).
 */
package standin.server

import kotlin.math.roundToInt

internal class ProductScripts(private val store: Store) {

    private fun ok(vararg pairs: Pair<String, Any?>) = obj("result" to SUCCESS, *pairs)

    private fun error(code: String) = obj("result" to code)

    fun handle(directory: String, script: String, request: Request, base: String): Reply {
        val p = Params.of(request)
        val answer = when ("$directory/$script") {
            "front/itemdetail" -> itemDetail(p, base)
            "front/collectionAid" -> collectionAid(p)
            "front/collection" -> collection(p, base)
            "front/ranking" -> ranking(p, base)
            "front/sameauthor" -> sameAuthor(p, base)
            "front/bpassorttagcategory" -> sortTagCategory(p)
            "core/coreitemdetail" -> coreItemDetail(p, base)
            "core/coretopdisplayitem" -> topDisplayItem(p, magazine = false)
            "core/coremagazinetopdisplayitem" -> topDisplayItem(p, magazine = true)
            else -> return notFound("$directory/$script")
        }
        return json(answer)
    }

    private fun now() = store.now()

    /** The ProductItemInfo of a book: contentInfo with a Dl001 and a Br001 device record, and collectionInfo. */
    fun itemInfo(book: Book, base: String): Map<String, Any> {
        val now = now()
        val series = book.series
        fun device(id: String) = objWithNulls(
            "bpDeviceId" to id, "iid" to "${book.aid}_$id", "hasSample" to if (book.hasSample) 1 else 0,
            "promotionId" to if (book.onSale(now)) "PR${book.aid.takeLast(6)}" else null,
            "promotionPriceInclTax" to if (book.onSale(now)) book.salePrice else null,
            "promotionPrice" to if (book.onSale(now)) withoutTax(book.salePrice!!) else null,
            "promotionFrom" to if (book.onSale(now)) Dates.formatOrNull(book.saleFrom) else null,
            "promotionTo" to if (book.onSale(now)) Dates.formatOrNull(book.saleTo) else null,
            "isValidated" to 1,
            "isNewlyArrived" to if (book.released(now) && book.salesFrom.after(Dates.daysFrom(now, -14))) 1 else 0,
            "isNewlyArrivedUnlimited" to if (book.unlimited && book.salesFrom.after(Dates.daysFrom(now, -14))) 1 else 0,
            "isAvailable" to if (book.released(now)) 1 else 0,
            "isUnlimited" to if (book.unlimited) 1 else 0,
            "isRedownloadable" to 1,
            "formatId" to if (id == "Dl001") "EPUB3" else "BROWSER",
            "fileSize" to fileSizeMb(book),
            "salesFrom" to Dates.format(book.salesFrom),
            "salesTo" to "9999-12-31 23:59:59", "salesStopFrom" to null, "salesStopTo" to null,
            "unlimitedFrom" to if (book.unlimited || book.magazineUnlimited) Dates.format(book.salesFrom) else null,
            "unlimitedTo" to null,
            "deliveryStatus" to if (book.released(now)) 1 else 0,
            "isMagazineUnlimited" to if (book.magazineUnlimited) 1 else 0,
        )
        return obj(
            "contentInfo" to obj(
                "aid" to book.aid, "kddiItemId" to series.productId, "kddiPartId" to book.volume.toString(),
                "collectionIndex" to book.volume, "itemName" to book.title,
                "authorInfo" to book.authors.map { obj("authorId" to it.id, "authorName" to it.name, "authorKana" to it.kana) },
                "descriptionLong" to "${series.description} ${book.title}。",
                "publisherName" to series.publisher, "labelName" to series.label,
                "magazineName" to if (series.magazine) series.name else null,
                "bpGenreId" to series.genre.id, "bpGenreName" to series.genre.name,
                "bpDetailGenreId" to series.genre.id, "bpDetailGenreName" to series.genre.name,
                "bpGenreCategoryId" to series.category.id.toString(),
                "bpAssortTagGenreInfo" to listOf(obj("genreId" to series.genre.id, "genreName" to series.genre.name)),
                "isTrialIncreased" to 0, "isAdult" to if (book.adult) 1 else 0,
                "envDeviceCount" to CoreScripts.MAX_TERMINALS, "envDownloadTerm" to 0,
                "price" to withoutTax(book.price), "priceInclTax" to book.price,
                "thumbnailFileUri" to base + book.thumbnailPath.removePrefix("/"),
                "unlimitedOnly" to 0,
                "deviceInfo" to listOf(device("Dl001"), device("Br001")),
                "bpAssortTagCategoryId" to series.category.id, "bpAssortTagCategoryName" to series.category.name,
                "payAid" to book.aid, "orgSalesFrom" to Dates.format(book.salesFrom),
                "envExpireAt" to "9999-12-31 23:59:59", // the licence of the content has no end
            ),
            "collectionInfo" to collectionInfo(series),
        )
    }

    private fun collectionInfo(series: Series) = obj(
        "collectionId" to series.collectionId, "collectionName" to series.name, "collectionNameKana" to series.kana,
        "isCompleted" to if (series.completed) 1 else 0,
        "bpCategoryId" to series.category.id.toString(), "bpCategoryName" to series.category.name,
        "magazineCategoryId" to if (series.magazine) series.category.id.toString() else null,
        "magazineCategoryName" to if (series.magazine) series.category.name else null,
    )

    private fun withoutTax(price: Int) = (price / 1.1).roundToInt()

    private val sizes = mutableMapOf<String, Float>()

    /** The size of the book's EPUB in MB (as the app reads fileSize). */
    private fun fileSizeMb(book: Book): Float = sizes.getOrPut(book.aid) {
        BookFiles(store).epub(book, false).size / (1024f * 1024f)
    }

    /** By aid (comma list): the items; by collectionId: the series' aids (released ones unless isGetAllContents). */
    private fun itemDetail(p: Params, base: String): Map<String, Any> {
        p["collectionId"]?.let { id ->
            val series = store.series[id] ?: return error("10020")
            val all = p["isGetAllContents"] == "true"
            val aids = store.volumes(id).filter { all || it.released(now()) }.map { it.aid }
            return ok("collectionInfo" to obj(
                "itemCount" to aids.size, "collectionId" to id, "collectionName" to series.name, "aid" to aids,
            ))
        }
        val aids = p.list("aid").ifEmpty { return error("10022") }
        val known = aids.mapNotNull { store.book(it) }
        return ok(
            "itemInfo" to known.map { itemInfo(it, base) },
            "notApplicableItemId" to aids.filter { store.book(it) == null },
        )
    }

    private fun collectionAid(p: Params): Map<String, Any> {
        val series = p["collectionId"]?.let { store.series[it] ?: return error("10020") }
            ?: p["aid"]?.let { store.book(it)?.series ?: return error("10004") }
            ?: return error("10019")
        val aids = store.volumes(series.collectionId).filter { it.released(now()) }.map { it.aid }
        return ok("collectionInfo" to obj(
            "itemCount" to aids.size, "collectionId" to series.collectionId, "collectionName" to series.name, "aid" to aids,
        ))
    }

    /**
     * The volumes of a series: sort "desc" newest first; state 1 released ones only;
     * collectionIndex starts at that volume; isMagazineUnlimitedOnly 1 keeps the plan's issues;
     * aid narrows to that volume; then offset and limit.
     */
    private fun collection(p: Params, base: String): Map<String, Any> {
        val id = p["collectionId"] ?: return error("10019")
        val series = store.series[id] ?: return error("10020")
        var volumes = store.volumes(id)
        if (p["state"] == "1") volumes = volumes.filter { it.released(now()) }
        if (p["isMagazineUnlimitedOnly"] == "1") volumes = volumes.filter { it.magazineUnlimited }
        p.int("collectionIndex")?.let { index -> volumes = volumes.filter { it.volume >= index } }
        p["aid"]?.let { aid -> volumes = volumes.filter { it.aid == aid } }
        if (p["sort"] == "desc") volumes = volumes.reversed()
        val all = store.volumes(id)
        val page = volumes.page(p.int("offset"), p.int("limit"))
        return ok("collectionInfo" to obj(
            "itemCount" to volumes.size, "collectionName" to series.name, "isCompleted" to if (series.completed) 1 else 0,
            "unlimitedType" to when { all.all { it.unlimited } -> 1; all.any { it.unlimited } -> 2; else -> 0 },
            "itemInfo" to page.map { itemInfo(it, base) },
        ))
    }

    /**
     * One entry per series, its first released volume, ranked by popularity plus ten points per
     * purchase in the term (day, week or month; any other term counts all purchases).
     * categoryId is a comma list; isUnlimitedOnly 1 keeps unlimited series; isAdult 0 leaves
     * adult series out.
     */
    private fun ranking(p: Params, base: String): Map<String, Any> {
        val now = now()
        val days = when (p["term"]?.lowercase()) { "day", "daily" -> 1; "week", "weekly" -> 7; "month", "monthly" -> 30; else -> null }
        val since = days?.let { Dates.daysFrom(now, -it) }
        val sold = mutableMapOf<String, Int>()
        store.members.values.forEach { m ->
            m.purchases.filter { since == null || !it.at.before(since) }.forEach { sold.merge(it.aid, 1, Int::plus) }
        }
        val categories = p.list("categoryId")
        val ranked = store.series.values.mapNotNull { series ->
            val volumes = store.volumes(series.collectionId).filter { it.released(now) }
            val first = volumes.firstOrNull() ?: return@mapNotNull null
            if (categories.isNotEmpty() && series.category.id.toString() !in categories) return@mapNotNull null
            if (p["isUnlimitedOnly"] == "1" && volumes.none { it.unlimited || it.magazineUnlimited }) return@mapNotNull null
            if (p["genreId"] != null && series.genre.id != p["genreId"]) return@mapNotNull null
            if (p["isAdult"] == "0" && series.category.adult) return@mapNotNull null
            first to volumes.sumOf { it.popularity + 10 * (sold[it.aid] ?: 0) }
        }.sortedByDescending { it.second }
        val offset = p.int("offset") ?: 0
        val page = ranked.page(offset, p.int("limit"))
        return ok("rankingInfo" to page.mapIndexed { i, (book, _) ->
            obj("categoryId" to book.series.category.id, "aid" to book.aid, "ranking" to offset + i + 1, "itemInfo" to itemInfo(book, base))
        })
    }

    /** Other series of the author: the first volume of each, most popular first. */
    private fun sameAuthor(p: Params, base: String): Map<String, Any> {
        val book = store.book(p["aid"]) ?: return error("10004")
        val authorId = p.int("authorId") ?: return error("10004")
        val now = now()
        val items = store.series.values.filter { s ->
            s.collectionId != book.series.collectionId && (p["isAdult"] == "1" || !s.category.adult) &&
                store.volumes(s.collectionId).any { v -> v.authors.any { it.id == authorId } }
        }.mapNotNull { s -> store.volumes(s.collectionId).firstOrNull { it.released(now) } }
            .sortedByDescending { it.popularity }
            .take(p.int("limit") ?: Int.MAX_VALUE)
        return ok("sameAuthorItems" to items.map { v ->
            val volumes = store.volumes(v.series.collectionId)
            obj(
                "itemId" to v.aid, "title" to v.series.name,
                "yomihoudai_flg" to flag(v.unlimited), "is_promotion" to flag(v.onSale(now)),
                "is_new" to flag(v.salesFrom.after(Dates.daysFrom(now, -14))), "is_completed" to flag(v.series.completed),
                "img_url" to base + v.thumbnailPath.removePrefix("/"), "is_free" to flag(v.free),
                "is_all_free" to flag(volumes.all { it.free }),
                "promotion_price_down" to if (v.onSale(now)) (v.price - v.salePrice!!).toString() else null,
                "yomihoudai_mag_flg" to flag(v.magazineUnlimited), "all_yomihoudai_flg" to flag(volumes.all { it.unlimited }),
                "genre_ids" to v.series.genre.id,
            )
        })
    }

    private fun flag(value: Boolean) = if (value) "1" else "0"

    /**
     * The categories with the count of their series and their genres, each genre an inner list of its own
     * (the app joins an inner list's ids into one assort tag); sortType "count" orders by count.
     */
    private fun sortTagCategory(p: Params): Map<String, Any> {
        val excludeAdult = p["isExclusionAdult"] == "1"
        val list = store.categories.values.filter { !(excludeAdult && it.adult) }.map { category ->
            val series = store.series.values.filter { it.category.id == category.id }
            val genres = series.groupBy { it.genre }.map { (genre, s) ->
                obj("genreId" to genre.id, "genreName" to genre.name, "count" to s.size)
            }
            obj(
                "categoryId" to category.id, "categoryName" to category.name, "count" to series.size,
                "isAdult" to category.adult, "childCategories" to emptyList<Int>(), "genreIds" to genres.map { listOf(it) },
            )
        }
        val sorted = if (p["sortType"] == "count") list.sortedByDescending { it["count"] as Int } else list
        return ok("bpAssortTagCategoryInfo" to sorted)
    }

    /** productId is the series' kddiItemId, divisionId the volume (9000 + volume is accepted too). */
    private fun coreItemDetail(p: Params, base: String): Map<String, Any> {
        val productId = p["productId"] ?: return error("10032")
        val series = store.series.values.firstOrNull { it.productId == productId } ?: return error("10004")
        val division = p.int("divisionId") ?: return error("10036")
        val volume = if (division >= 9000) division - 9000 else division
        val book = store.volumes(series.collectionId).firstOrNull { it.volume == volume } ?: return error("10004")
        return ok(
            "collectionInfo" to obj(
                "collectionId" to series.collectionId, "collectionName" to series.name, "collectionNameKana" to series.kana,
                "bpCategoryId" to series.category.id.toString(), "bpCategoryName" to series.category.name,
                "descShort" to series.description, "kddiItemId" to series.productId,
                "itemCount" to store.volumes(series.collectionId).size.toString(), "isCompleted" to flag(series.completed),
            ),
            "itemInfo" to listOf(obj(
                "aid" to book.aid, "formatId" to "EPUB3", "kddiPartId" to book.volume.toString(), "itemName" to book.title,
                "itemNameKana" to book.titleKana, "authorName" to book.authors.joinToString("/") { it.name },
                "authorKana" to book.authors.joinToString("/") { it.kana }, "descShort" to series.description,
                "publisherName" to series.publisher, "bpGenreId" to series.genre.id, "bpGenreName" to series.genre.name,
                "hasSample" to if (book.hasSample) 1 else 0, "isUnlimited" to if (book.unlimited) 1 else 0,
                "fileSize" to BookFiles(store).epub(book, false).size.toString(),
                "thumbnailUrl" to base + book.thumbnailPath.removePrefix("/"),
                "envDeviceCount" to CoreScripts.MAX_TERMINALS.toString(), "envDownloadTerm" to "0",
                "isRedownloadable" to 1, "mosContentsId" to book.aid,
            )),
        )
    }

    /** The aids the top screen shows: the most popular released books (unlimited ones, or magazine issues). */
    private fun topDisplayItem(p: Params, magazine: Boolean): Map<String, Any> {
        val unlimited = p["isUnlimited"] == "true"
        val aids = store.books.values.filter {
            it.released(now()) && !it.adult && if (magazine) it.series.magazine else (!unlimited || it.unlimited)
        }.sortedByDescending { it.popularity }.take(10).map { it.aid }
        return ok("topDisplayItemInfo" to aids)
    }

    companion object {
        const val SUCCESS = "00000"
    }
}
