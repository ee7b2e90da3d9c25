/*
 * Part of the stand-in for the bookstore server, which can't be had here. See BookstoreServer.kt.
 *
 * The search, suggest, recommend and point server (the app's "bef" host): POST apps_search with
 * the plain form of ApiServiceEntity.SearchQueryParameter, GET apps_suggest and recommend with
 * their queries, POST info-get with the au token. Answers are computed from the catalogue, in
 * the shapes of GetSearchResponse, GetSuggestResponse, GetRecommendResponse and GetPointResponse.
 */
package standin.server

import java.util.Date

internal class SearchScripts(private val store: Store, private val signIn: SignInService) {

    fun handle(script: String, request: Request, base: String): Reply {
        val p = Params.of(request)
        return when (script) {
            "apps_search" -> json(search(p, base))
            "apps_suggest" -> json(suggest(p))
            "recommend" -> json(recommend(p, base))
            "info-get" -> json(point(p))
            else -> notFound(script)
        }
    }

    private fun now() = store.now()

    private fun texts(series: Series): List<String> {
        val volumes = store.volumes(series.collectionId)
        return listOf(series.name, series.kana, series.publisher, series.label, series.genre.name) +
            volumes.flatMap { v -> listOf(v.title, v.titleKana) + v.authors.flatMap { listOf(it.name, it.kana) } }
    }

    private fun words(query: String?): List<String> =
        query?.split(' ', '　', ',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /**
     * Hits are series. Each word of query must occur in the series (title, kana, authors,
     * publisher, label, genre). Filters: price_from/price_to (a released volume's price now),
     * price_type "0,1" (a free volume), sale 1 (a volume on sale), st/streaming "yomihoudai"
     * (some unlimited volume) or "yomihoudai_only" (all), sample_only, completed_only,
     * adult_filter 1 (no adult series), new_flg 1 (a volume of the last 14 days), assort_tags
     * (the categories' genre ids), tag_ids (genre ids), ids/exclude_ids (collection ids), aid_count_from/to.
     * sort "publish_start:desc" newest first, otherwise by popularity. size/from (from 1) page it.
     */
    private fun search(p: Params, base: String): Map<String, Any> {
        val started = System.currentTimeMillis()
        val now = now()
        val query = words(p.first("query", "searchWord"))
        val priceFrom = p.first("price_from", "priceLowerT")?.toIntOrNull()
        val priceTo = p.first("price_to", "priceUpperT")?.toIntOrNull()
        val streaming = p.first("st", "streamingTag")
        val assortTags = p.first("assort_tags", "assortTag")?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        val genres = p["tag_ids"]?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        val ids = p["ids"]?.split(',')?.filter { it.isNotBlank() }
        val excluded = p["exclude_ids"]?.split(',').orEmpty()
        val hits = store.series.values.filter { series ->
            val volumes = store.volumes(series.collectionId).filter { it.released(now) }
            if (volumes.isEmpty()) return@filter false
            val haystack = texts(series)
            query.all { w -> haystack.any { it.contains(w, ignoreCase = true) } } &&
                (priceFrom == null || volumes.any { it.currentPrice(now) >= priceFrom }) &&
                (priceTo == null || volumes.any { it.currentPrice(now) <= priceTo }) &&
                (p.first("price_type", "priceType") != "0,1" || volumes.any { it.free }) &&
                (p.first("sale", "priceDiscountTag") != "1" || volumes.any { it.onSale(now) }) &&
                (streaming != "yomihoudai" || volumes.any { it.unlimited }) &&
                (streaming != "yomihoudai_only" || volumes.all { it.unlimited }) &&
                (p.first("sample_only", "sample") != "1" || volumes.any { it.hasSample }) &&
                (p.first("completed_only", "finish") != "1" || series.completed) &&
                (p.first("adult_filter", "waidou") != "1" || !series.category.adult) &&
                (p.first("new_flg", "publishStartNew") != "1" || volumes.any { it.salesFrom.after(Dates.daysFrom(now, -14)) }) &&
                (assortTags.isEmpty() || series.genre.id in assortTags) &&
                (genres.isEmpty() || series.genre.id in genres) &&
                (ids == null || series.collectionId in ids) && series.collectionId !in excluded &&
                (p.int("aid_count_from") == null || volumes.size >= p.int("aid_count_from")!!) &&
                (p.int("aid_count_to") == null || volumes.size <= p.int("aid_count_to")!!)
        }.let { list ->
            if (p["sort"] == "publish_start:desc") {
                list.sortedByDescending { s -> store.volumes(s.collectionId).filter { it.released(now) }.maxOf { it.salesFrom } }
            } else {
                list.sortedByDescending { s -> store.volumes(s.collectionId).sumOf { it.popularity } }
            }
        }
        // from counts from 1, as the app's search ranges do; offset counts from 0.
        val offset = p["from"]?.toIntOrNull()?.minus(1) ?: p["offset"]?.toIntOrNull()
        val page = hits.page(offset, p.first("size", "length")?.toIntOrNull() ?: 20)
        return obj(
            "status" to 0, "time" to (System.currentTimeMillis() - started).toInt(), "total_hits" to hits.size,
            "hits" to page.map { hit(it, base, now) },
        )
    }

    private fun hit(series: Series, base: String, now: Date): Map<String, Any> {
        val volumes = store.volumes(series.collectionId).filter { it.released(now) }
        val first = volumes.first()
        val latest = volumes.last()
        val onSale = volumes.filter { it.onSale(now) }
        val prices = volumes.map { it.currentPrice(now) }
        val authors = volumes.flatMap { it.authors }.distinctBy { it.id }
        val st = when {
            volumes.all { it.unlimited } -> listOf("yomihoudai_only", "yomihoudai")
            volumes.any { it.unlimited } -> listOf("yomihoudai")
            else -> emptyList()
        }
        val detail = obj(
            "is_promotion" to if (onSale.isNotEmpty()) "1" else "0",
            "new_flg" to if (latest.salesFrom.after(Dates.daysFrom(now, -14))) "1" else "0",
            "price_max" to prices.max().toString(), "price_min" to prices.min().toString(),
            "publish_start_dt" to Dates.format(first.salesFrom),
            "sample" to if (volumes.any { it.hasSample }) "1" else "0",
            "yomihoudai_flg" to if (volumes.any { it.unlimited }) "1" else "0",
            "yomihoudai_start_dt" to volumes.firstOrNull { it.unlimited }?.let { Dates.format(it.salesFrom) },
            "st" to st,
        )
        return obj(
            "adult_flg" to if (series.category.adult) 1 else 0, "thumbnail_adult_flag" to if (series.category.adult) 1 else 0,
            "author" to authors.joinToString(",") { it.name }, "author_kana" to authors.joinToString(",") { it.kana },
            "category_ids" to listOf(series.category.id.toString()), "assort_tag" to series.genre.id,
            "contents" to series.name, "contents_kana" to series.kana, "delivery_type" to listOf("download"),
            "description" to series.description, "download" to detail, "id" to series.collectionId,
            "img_url" to base + first.thumbnailPath.removePrefix("/"), "is_completed" to if (series.completed) 1 else 0,
            "label" to series.label, "magazine" to if (series.magazine) series.name else null,
            "publish_start_dt" to Dates.format(first.salesFrom), "publisher" to series.publisher, "series" to series.name,
            "streaming" to detail, "title" to series.name, "title_kana" to series.kana,
            "unlimited_only" to 0, "url" to "${base}front/pack/detail/${series.collectionId}",
            "aid" to first.aid, "aid_count" to volumes.size,
            "promotion_from" to onSale.firstOrNull()?.let { Dates.formatOrNull(it.saleFrom) },
            "promotion_to" to onSale.firstOrNull()?.let { Dates.formatOrNull(it.saleTo) },
            "promotion_price" to onSale.firstOrNull()?.salePrice, "normal_price" to onSale.firstOrNull()?.price,
            "magazine_plan_flag" to volumes.any { it.magazineUnlimited },
        )
    }

    /** Titles and authors that contain the query, titles first; adult_filter true leaves adult series out. */
    private fun suggest(p: Params): Map<String, Any> {
        val query = p["query"]?.trim().orEmpty()
        val now = now()
        val hits = mutableListOf<Map<String, Any>>()
        if (query.isNotEmpty()) {
            val series = store.series.values.filter { p["adult_filter"] != "true" || !it.category.adult }
            series.filter { it.name.contains(query, true) || it.kana.contains(query, true) }.forEach { s ->
                val fresh = store.volumes(s.collectionId).any { it.released(now) && it.salesFrom.after(Dates.daysFrom(now, -14)) }
                hits.add(obj("query" to s.name, "attr" to obj("label" to "作品", "type" to "title"), "new" to fresh))
            }
            series.flatMap { s -> store.volumes(s.collectionId).flatMap { it.authors } }.distinctBy { it.id }
                .filter { it.name.contains(query, true) || it.kana.contains(query, true) }
                .forEach { hits.add(obj("query" to it.name, "attr" to obj("label" to "著者", "type" to "author"), "new" to false)) }
        }
        val page = hits.take(p.int("size") ?: 10)
        return obj("status" to 0, "query_id" to store.newId(), "total_hits" to hits.size, "hits" to page)
    }

    /**
     * Released books the member (user_id) doesn't hold, most popular first: with item_id, those
     * sharing its series, author or category first. Filters: adult_flg 0, exclude_item_id,
     * ext.category/ext.exc_category (category ids), ext.class_tag_ids/ext.exclude_class_tag_ids
     * (genre ids), price_min/price_max; count limits the list (10 when absent). frame_id 130004
     * (the sale frame) keeps the books on sale now, 130005 (the free frame) those free now.
     */
    private fun recommend(p: Params, base: String): Map<String, Any> {
        val now = now()
        val member = p["user_id"]?.toLongOrNull()?.let { store.members[it] }
            ?: p["user_id"]?.let { id -> store.members.values.firstOrNull { it.loginId == id } }
        val item = store.book(p["item_id"])
        val excluded = p.list("exclude_item_id").toSet()
        val categories = p.all("ext.category")
        val excludedCategories = p.all("ext.exc_category")
        val genres = p.all("ext.class_tag_ids")
        val excludedGenres = p.all("ext.exclude_class_tag_ids")
        val min = p["price_min"]?.toIntOrNull()
        val max = p["price_max"]?.toIntOrNull()
        val frame = p["frame_id"]
        fun closeness(b: Book): Int = if (item == null) 0 else
            (if (b.series == item.series) 4 else 0) + (if (b.authors.any { it in item.authors }) 2 else 0) +
                (if (b.series.category == item.series.category) 1 else 0)
        val list = store.books.values.filter { b ->
            b.released(now) && b.aid != item?.aid && b.aid !in excluded && member?.owns(b.aid, now) != true &&
                (p["adult_flg"] != "0" || !b.adult) &&
                (categories.isEmpty() || b.series.category.id.toString() in categories) &&
                b.series.category.id.toString() !in excludedCategories &&
                (genres.isEmpty() || b.series.genre.id in genres) && b.series.genre.id !in excludedGenres &&
                (min == null || b.currentPrice(now) >= min) && (max == null || b.currentPrice(now) <= max) &&
                (frame != "130004" || b.onSale(now)) && (frame != "130005" || b.currentPrice(now) == 0)
        }.sortedWith(compareByDescending<Book> { closeness(it) }.thenByDescending { it.popularity })
            .take(p.int("count") ?: 10)
        return obj("result" to "0", "dt" to obj("store" to list.map { store(it, base, now) }))
    }

    private fun store(b: Book, base: String, now: Date): Map<String, Any> {
        val volumes = store.volumes(b.series.collectionId)
        return obj(
            "itemId" to b.aid, "itemId_CID" to b.series.collectionId, "title" to b.title,
            "yomihoudai_flg" to flag(b.unlimited), "is_promotion" to flag(b.onSale(now)),
            "is_new" to flag(b.salesFrom.after(Dates.daysFrom(now, -14))), "is_completed" to flag(b.series.completed),
            "img_url" to base + b.thumbnailPath.removePrefix("/"), "urlLink" to "${base}front/pack/detail/${b.series.collectionId}",
            "price_min" to volumes.minOf { it.currentPrice(now) }.toString(), "price_max" to volumes.maxOf { it.currentPrice(now) }.toString(),
            "promotion_price_down" to if (b.onSale(now)) (b.price - b.salePrice!!).toString() else null,
            "yomihoudai_mag_flg" to flag(b.magazineUnlimited), "all_yomihoudai_flg" to flag(volumes.all { it.unlimited }),
            "contents_name" to b.series.name, "author_name" to b.authors.joinToString(",") { it.name },
            "publisher" to b.series.publisher, "publish_start_dt" to Dates.format(b.salesFrom),
            "description_short" to b.series.description, "categorys" to listOf(b.series.category.id.toString()),
            "price" to b.price.toString(), "promotionPrice" to if (b.onSale(now)) b.salePrice.toString() else null,
            "promotionStartDt" to if (b.onSale(now)) Dates.formatOrNull(b.saleFrom) else null,
            "promotionEndDt" to if (b.onSale(now)) Dates.formatOrNull(b.saleTo) else null,
            "category_names" to listOf(b.series.category.name),
            "class_tag_categorys" to listOf(b.series.category.id), "class_tag_categorys_name" to listOf(b.series.category.name),
            "class_tag_ids" to listOf(b.series.genre.id), "class_tag_ids_name" to listOf(b.series.genre.name),
            "spass_flg" to "0", "prohibit_double_price_display_flg" to "0",
        )
    }

    private fun flag(value: Boolean) = if (value) "1" else "0"

    /**
     * The member's points: 500 to start with and one per hundred yen spent; those of purchases
     * older than a year are not usable. An unknown or expired au token gives resultCd E001.
     */
    private fun point(p: Params): Map<String, Any> {
        val member = signIn.memberOf(p["auoneToken"])
            ?: return obj("pointIf" to obj("control" to obj("resultCd" to "E001")))
        val now = now()
        val yearAgo = Dates.daysFrom(now, -365)
        val earned = member.purchases.filter { it.at.after(yearAgo) }.sumOf { it.price / 100 }
        val usable = 500 + earned
        return obj("pointIf" to obj(
            "control" to obj("resultCd" to "0000"),
            "processResult" to obj(
                "useableCmnPoint" to usable.toString(), "useableAuIdPoint" to usable.toString(), "useableLtdPoint01" to "0",
                "inactivePoint" to "0", "gettableInactivePoint" to 0, "tempObtnPoint" to "0",
                "pointUseable" to if (usable > 0) "1" else "0",
                "toBeInvalidPointInfoList" to obj("toBeInvalidPointInfo" to emptyList<Any>()),
                "inactivePointInfoList" to obj("inactivePointInfo" to emptyList<Any>()),
            ),
        ))
    }
}
