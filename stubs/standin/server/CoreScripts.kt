/*
 * Part of the stand-in for the bookstore server, which can't be had here. See BookstoreServer.kt.
 *
 * The core server: POST {base}/core/{v1|v3}/apl/{script} with the plain form body the app's
 * request functions build (storeType, productName, aplVersion, osVersion, coreToken and the
 * script's own keys). Every answer is computed from the store and the request, in the shapes of
 * the app's response classes (CoreApiResponse and its subclasses): "result" is "S00001" on
 * success or an error code such as E10010 (bad parameter), E10030 (core token unknown or
 * expired), E10050 (terminal not registered), E10060 (au token unknown or expired) or E60010
 * (maintenance).
 */
package standin.server

import java.util.Date

internal class CoreScripts(
    private val store: Store,
    private val signIn: SignInService,
    private val files: BookFiles,
) {
    private class Session(val member: Member, val expiresAt: Date)

    private val sessions = mutableMapOf<String, Session>()

    /** How long a core token lasts, in seconds. */
    var coreTokenSeconds = 24L * 60 * 60

    /** Logs uploaded without a core token (setDeviceLog before sign-in). */
    val anonymousDeviceLogs = mutableListOf<String>()

    private class Failure(val code: String) : RuntimeException(code)

    private fun fail(code: String): Nothing = throw Failure(code)

    private fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any> = obj("result" to SUCCESS, *pairs)

    /** The interface version each script is served under; any other is not found. */
    private val versions = mapOf(
        "getDownloadContentsSrvcDrmid" to "v3", "getRegistTerminalDrmid" to "v3", "getReleaseTerminalDrmid" to "v3",
        "setReleaseTerminalOverlapDrmid" to "v3", "getTerminalListDrmidApl" to "v3",
    )

    private val scripts: Map<String, (Member, Params, String) -> Map<String, Any>> = mapOf(
        "setNoticeDevice" to { m, p, _ -> setNoticeDevice(m, p) },
        "setNoticeApproval" to { m, p, _ -> setNoticeApproval(m, p) },
        "getTimeline" to { m, p, _ -> getTimeline(m, p) },
        "getSaleList" to { m, p, _ -> getSaleList(m, p) },
        "getCartInfo" to { m, p, _ -> getCartInfo(m, p) },
        "setCartInfo" to { m, p, _ -> setCartInfo(m, p) },
        "getNewPublicationList" to { m, p, _ -> getNewPublicationList(m, p) },
        "getBookShelfList" to { m, p, _ -> getBookShelfList(m, p) },
        "setBookShelfList" to { m, p, _ -> setBookShelfList(m, p) },
        "getBookShelfDetail" to { m, p, _ -> getBookShelfDetail(m, p) },
        "setBookShelfDetail" to { m, p, _ -> setBookShelfDetail(m, p) },
        "getHiddenBook" to { m, p, _ -> getHiddenBook(m, p) },
        "setHiddenBook" to { m, p, _ -> setHiddenBook(m, p) },
        "getFollowCollection" to { m, p, _ -> getFollowCollection(m, p) },
        "setFollowCollection" to { m, p, _ -> setFollowCollection(m, p) },
        "getStarInfo" to { m, p, _ -> getStarInfo(m, p) },
        "setStarInfo" to { m, p, _ -> setStarInfo(m, p) },
        "getPurchasedHistory" to { m, p, _ -> getPurchasedHistory(m, p) },
        "getPurchaseUnlimitedHistory" to { m, p, _ -> getPurchaseUnlimitedHistory(m, p) },
        "getUnlimitedResult" to { m, p, _ -> getUnlimitedResult(m, p) },
        "getUserAttribute" to { m, p, _ -> getUserAttribute(m, p) },
        "setUserAttribute" to { m, p, _ -> setUserAttribute(m, p) },
        "getUserSubscriptionService" to { m, p, _ -> getUserSubscriptionService(m, p) },
        "setNonBillingItem" to { m, p, _ -> setNonBillingItem(m, p) },
        "getDownloadContentsSrvcDrmid" to { m, p, base -> getDownloadContentsSrvcDrmid(m, p, base) },
        "setDownloadContentsSrvc" to { m, p, _ -> setDownloadContentsSrvc(m, p) },
        "getContentsObtainActual" to { m, p, _ -> getContentsObtainActual(m, p) },
        "getReadStatus" to { m, p, _ -> getReadPositions(m, p) },
        "getReadEndPage" to { m, p, _ -> getReadPositions(m, p) },
        "setReadEndPage" to { m, p, _ -> setReadEndPage(m, p) },
        "setContentsPlayHistory" to { m, p, _ -> setContentsPlayHistory(m, p) },
        "getBookMark" to { m, p, _ -> getMarks(m.bookmarks, p, "bookmark") },
        "setBookMark" to { m, p, _ -> setMark(m.bookmarks, p, "bookmark") },
        "getHighlight" to { m, p, _ -> getMarks(m.highlights, p, "highlight") },
        "setHighlight" to { m, p, _ -> setMark(m.highlights, p, "highlight") },
        "getRegistTerminalDrmid" to { m, p, base -> getRegistTerminalDrmid(m, p, base) },
        "setRegistTerminal" to { m, p, _ -> setRegistTerminal(m, p) },
        "getReleaseTerminalDrmid" to { m, p, base -> getReleaseTerminalDrmid(m, p, base) },
        "setReleaseTerminal" to { m, p, _ -> setReleaseTerminal(m, p) },
        "setReleaseTerminalOverlapDrmid" to { m, p, _ -> setReleaseTerminalOverlapDrmid(m, p) },
        "getTerminalListDrmidApl" to { m, p, _ -> getTerminalListDrmidApl(m) },
        "setDeviceLog" to { m, p, _ -> setDeviceLog(m, p) },
    )

    /** A core token for a member, as getCoreToken gives it (for tests and the start). */
    fun issueCoreToken(member: Member): String {
        val token = store.newId()
        sessions[token] = Session(member, Date(store.now().time + coreTokenSeconds * 1000))
        return token
    }

    /** Ends a core token's session now, as its lifetime running out would: calls with it get E10030. */
    fun expireCoreToken(token: String) {
        val session = sessions[token] ?: return
        sessions[token] = Session(session.member, store.now())
    }

    fun handle(version: String, script: String, request: Request, base: String): Reply {
        if (request.method != "POST") return json(obj("error" to "method_not_allowed"), 405)
        if (script != "getCoreToken" && script !in scripts) return notFound(script)
        if ((versions[script] ?: "v1") != version) return notFound("$version/$script")
        val params = Params.of(request)
        val answer = try {
            store.maintenanceMessage?.let { message ->
                return json(obj("result" to "E60010", "mainteInfo" to listOf(obj("storeType" to STORE_TYPE, "mainteMessage" to message))))
            }
            if (params["storeType"] != STORE_TYPE) fail(ERROR_PARAM)
            if (script == "getCoreToken") {
                getCoreToken(params)
            } else {
                val member = memberOf(params["coreToken"])
                if (member == null && !(script == "setDeviceLog" && !params.has("coreToken"))) fail("E10030")
                scripts.getValue(script)(member ?: ANONYMOUS, params, base)
            }
        } catch (failure: Failure) {
            obj("result" to failure.code)
        }
        return json(answer)
    }

    private fun memberOf(coreToken: String?): Member? =
        sessions[coreToken]?.takeIf { it.expiresAt.after(store.now()) }?.member

    private fun now() = store.now()

    private fun book(aid: String?): Book = store.book(aid) ?: fail(ERROR_PARAM)

    // region token

    private fun getCoreToken(p: Params): Map<String, Any> {
        val member = signIn.memberOf(p["auoneToken"]) ?: fail("E10060")
        val token = issueCoreToken(member)
        return ok("retrievedData" to obj(
            "coreToken" to token, "userId" to member.userId, "birthday" to member.birthday, "age" to member.age(now()),
        ))
    }

    // endregion

    // region notices, timeline, sale, cart, new volumes

    private fun setNoticeDevice(m: Member, p: Params): Map<String, Any> {
        val fcmToken = p["fcmToken"]?.takeIf { it.isNotEmpty() } ?: fail(ERROR_PARAM)
        val device = p["noticeDeviceId"]?.let { m.noticeDevices[it] }
            ?: NoticeDevice(store.newId(), fcmToken).also { m.noticeDevices[it.id] = it }
        device.fcmToken = fcmToken
        return ok("retrievedData" to obj("noticeDeviceId" to device.id))
    }

    private fun setNoticeApproval(m: Member, p: Params): Map<String, Any> {
        val device = m.noticeDevices[p["noticeDeviceId"]] ?: fail(ERROR_PARAM)
        val kind = p["noticeKind"]?.takeIf { it == "new_release" || it == "sale" } ?: fail(ERROR_PARAM)
        val flag = p["approvalFlag"]?.takeIf { it == "0" || it == "1" } ?: fail(ERROR_PARAM)
        device.approvals[kind] = flag
        return ok()
    }

    /** True when the member has a notice device and none of them allows this kind. */
    private fun noticesOff(m: Member, kind: String): Boolean =
        m.noticeDevices.isNotEmpty() && m.noticeDevices.values.none { it.approvals[kind] != "0" }

    /** Series the member cares about: owned, followed, starred or on a shelf. */
    private fun seriesOfInterest(m: Member): Set<String> {
        val ids = LinkedHashSet<String>()
        m.purchases.mapNotNullTo(ids) { store.book(it.aid)?.series?.collectionId }
        ids.addAll(m.follows.keys)
        ids.addAll(m.stars.keys)
        m.shelves.values.forEach { ids.addAll(it.collectionIds) }
        return ids
    }

    private fun wishlist(m: Member): List<String> =
        ((Json.read(m.attributes["3"]) as? Map<*, *>)?.get("favorite") as? Map<*, *>)?.keys?.map { it.toString() } ?: emptyList()

    private fun getTimeline(m: Member, p: Params): Map<String, Any> {
        val from = Dates.parse(p["targetDateFrom"]) ?: fail(ERROR_PARAM)
        val to = p["targetDateTo"]?.let { Dates.parse(it) ?: fail(ERROR_PARAM) } ?: now()
        val type = p["eventType"]
        val interest = seriesOfInterest(m)
        val events = m.events.toMutableList()
        for (notice in store.notices) {
            val book = store.book(notice.aid) ?: continue
            if (book.series.collectionId !in interest || noticesOff(m, notice.kind)) continue
            events.add(Event(notice.aid, if (notice.kind == "new_release") "2" else "3", notice.at))
        }
        val list = events.filter { !it.at.before(from) && !it.at.after(to) && (type == null || it.type == type) }
            .sortedByDescending { it.at }
        val page = list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            "productList" to page.map { e ->
                obj("aid" to e.aid, "eventDateTime" to Dates.format(e.at), "eventType" to e.type,
                    "collectionId" to store.book(e.aid)?.series?.collectionId, "readHistoryClass" to e.readHistoryClass,
                    "readStatus" to e.readStatus, "readRate" to e.readRate, "readPosition" to e.readPosition,
                    "totalPageNum" to e.totalPageNum)
            },
        ))
    }

    /** Books on sale now in the member's series, wishlist or cart that the member doesn't hold. */
    private fun getSaleList(m: Member, p: Params): Map<String, Any> {
        val interest = seriesOfInterest(m)
        val wished = wishlist(m).toSet() + m.cart
        val list = store.books.values.filter {
            it.onSale(now()) && !m.owns(it.aid, now()) && (it.series.collectionId in interest || it.aid in wished)
        }.sortedBy { it.saleTo }
        return aidPage(list.map { it.aid }, p)
    }

    private fun aidPage(aids: List<String>, p: Params): Map<String, Any> {
        val page = aids.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to aids.size, "dataNum" to page.size, "productList" to page.map { obj("aid" to it) },
        ))
    }

    private fun getCartInfo(m: Member, p: Params): Map<String, Any> {
        val category = p["categoryId"]
        return aidPage(m.cart.filter { category == null || store.book(it)?.series?.category?.id?.toString() == category }, p)
    }

    private fun setCartInfo(m: Member, p: Params): Map<String, Any> {
        val aids = p.list("aid").ifEmpty { fail(ERROR_PARAM) }
        aids.forEach { book(it) }
        when (p["processClass"]) {
            "0" -> m.cart.addAll(aids)
            "1" -> m.cart.removeAll(aids.toSet())
            else -> fail(ERROR_PARAM)
        }
        return ok()
    }

    /** Volumes of the member's series released in the last 90 days that the member doesn't hold (categoryId 0 or empty: all). */
    private fun getNewPublicationList(m: Member, p: Params): Map<String, Any> {
        val interest = seriesOfInterest(m)
        val since = Dates.daysFrom(now(), -90)
        val list = store.books.values.filter {
            it.series.collectionId in interest && it.released(now()) && !it.salesFrom.before(since) && !m.owns(it.aid, now()) &&
                (p["categoryId"].isNullOrEmpty() || p["categoryId"] == "0" || it.series.category.id.toString() == p["categoryId"]) &&
                (p["genreId"] == null || it.series.genre.id == p["genreId"])
        }.sortedByDescending { it.salesFrom }
        val page = list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            "productList" to page.map { obj("aid" to it.aid, "notificationDate" to Dates.format(it.salesFrom)) },
        ))
    }

    // endregion

    // region shelves

    private fun shelfJson(shelf: Shelf) = obj(
        "dataNum" to shelf.collectionIds.size.toString(), "bookshelfId" to shelf.id, "bookshelfName" to shelf.name,
        "sort" to shelf.sort, "lockStatus" to shelf.lockStatus, "bookshelfType" to shelf.type,
        "collectionList" to shelf.collectionIds.map { obj("repCollectionId" to it) },
        "appConditions" to shelf.appConditions,
    )

    private fun getBookShelfList(m: Member, p: Params): Map<String, Any> {
        val id = p["bookshelfId"]?.replace("-", "")
        val since = p["updateDate"]?.let { Dates.parse(it) ?: fail(ERROR_PARAM) }
        val list = m.shelves.values.filter { (id == null || it.id == id) && (since == null || !it.updatedAt.before(since)) }
        return ok("retrievedData" to list.map { shelfJson(it) })
    }

    /**
     * data[] is ShelfListParameter.getString(): id[,name][,sort][,lockStatus][,type][,conditions],
     * the name and the conditions URL-encoded with their commas escaped by a backslash.
     */
    private fun setBookShelfList(m: Member, p: Params): Map<String, Any> {
        val process = p["processClass"] ?: fail(ERROR_PARAM)
        val data = p.all("data[]").ifEmpty { fail(ERROR_PARAM) }
        for (line in data) {
            val fields = line.split(',')
            val id = fields[0].replace("-", "").ifEmpty { fail(ERROR_PARAM) }
            when (process) {
                "0", "1" -> {
                    val rest = fields.drop(1).toMutableList()
                    val conditions = rest.lastOrNull()?.let { Params.decode(it) }?.takeIf { it.trimStart().startsWith("{") }
                    if (conditions != null) rest.removeAt(rest.size - 1)
                    val numbers = rest.takeLastWhile { it.toIntOrNull() != null }.takeLast(3)
                    val name = rest.dropLast(numbers.size).joinToString(",").takeIf { it.isNotEmpty() }?.let { unescape(Params.decode(it)) }
                    val existing = m.shelves[id]
                    if (process == "1" && existing == null) fail(ERROR_PARAM)
                    val shelf = existing ?: Shelf(id, name ?: "", null, null, null, null, now()).also { m.shelves[id] = it }
                    name?.let { shelf.name = it }
                    numbers.getOrNull(0)?.let { shelf.sort = it }
                    numbers.getOrNull(1)?.let { shelf.lockStatus = it }
                    numbers.getOrNull(2)?.let { shelf.type = it }
                    conditions?.let { shelf.appConditions = unescape(it) }
                    shelf.updatedAt = now()
                }
                "2" -> m.shelves.remove(id) ?: fail(ERROR_PARAM)
                else -> fail(ERROR_PARAM)
            }
        }
        return ok()
    }

    private fun unescape(text: String) = text.replace("\\,", ",")

    private fun getBookShelfDetail(m: Member, p: Params): Map<String, Any> {
        val shelf = m.shelves[p["bookshelfId"]?.replace("-", "")] ?: fail(ERROR_PARAM)
        return ok("retrievedData" to obj(
            "bookshelfId" to shelf.id, "dataNum" to shelf.collectionIds.size,
            "collectionList" to shelf.collectionIds.map { obj("collectionId" to it) },
        ))
    }

    private fun setBookShelfDetail(m: Member, p: Params): Map<String, Any> {
        val shelf = m.shelves[p["bookshelfId"]?.replace("-", "")] ?: fail(ERROR_PARAM)
        val ids = p.all("data[]")
        when (p["processClass"]) {
            "0" -> ids.forEach { if (it !in store.series) fail(ERROR_PARAM); shelf.collectionIds.add(it) }
            "1" -> shelf.collectionIds.removeAll(ids.toSet())
            else -> fail(ERROR_PARAM)
        }
        shelf.updatedAt = now()
        return ok()
    }

    // endregion

    // region hidden, follow, star

    private fun getHiddenBook(m: Member, p: Params): Map<String, Any> {
        val list = m.hidden.entries.toList()
        val page = list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            "productList" to page.map { obj("aid" to it.key, "registDate" to Dates.format(it.value)) },
        ))
    }

    /** By aid, or by "collectionid" for every volume of a series. */
    private fun setHiddenBook(m: Member, p: Params): Map<String, Any> {
        val aids = p["aid"]?.let { listOf(book(it).aid) }
            ?: p["collectionid"]?.let { id -> store.volumes(id).map { it.aid }.ifEmpty { fail(ERROR_PARAM) } }
            ?: fail(ERROR_PARAM)
        when (p["processClass"]) {
            "0" -> aids.forEach { m.hidden.putIfAbsent(it, now()) }
            "1" -> aids.forEach { m.hidden.remove(it) }
            else -> fail(ERROR_PARAM)
        }
        return ok()
    }

    private fun collectionFlags(
        set: Map<String, Date>, p: Params, idKey: String,
    ): Map<String, Any> {
        val asked = p.list("collectionId")
        val list = if (asked.isNotEmpty()) asked else set.keys.toList()
        val page = if (asked.isNotEmpty()) list else list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            "collectionList" to page.map { obj(idKey to it, "status" to if (it in set) "1" else "0") },
        ))
    }

    private fun setCollectionFlag(set: MutableMap<String, Date>, p: Params): Map<String, Any> {
        val ids = p.list("collectionId").ifEmpty { fail(ERROR_PARAM) }
        ids.forEach { if (it !in store.series) fail(ERROR_PARAM) }
        when (p["processClass"]) {
            "0" -> ids.forEach { set.putIfAbsent(it, now()) }
            "1" -> ids.forEach { set.remove(it) }
            else -> fail(ERROR_PARAM)
        }
        return ok()
    }

    private fun getFollowCollection(m: Member, p: Params) = collectionFlags(m.follows, p, "collectionId")
    private fun setFollowCollection(m: Member, p: Params) = setCollectionFlag(m.follows, p)
    private fun getStarInfo(m: Member, p: Params) = collectionFlags(m.stars, p, "collectionid")
    private fun setStarInfo(m: Member, p: Params) = setCollectionFlag(m.stars, p)

    // endregion

    // region purchases, plans, member attributes

    private fun getPurchasedHistory(m: Member, p: Params): Map<String, Any> {
        val since = p["strDate"]?.let { Dates.parse(it) ?: fail(ERROR_PARAM) }
        val list = m.purchases.filter { since == null || !it.at.before(since) }
            .let { if (p["sortOrder"] == "desc") it.sortedByDescending { x -> x.at } else it.sortedBy { x -> x.at } }
        val page = list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            "purchasedHistory" to page.map {
                obj("aid" to it.aid, "purchasedClass" to it.kind.code, "purchasedPrice" to it.price,
                    "purchasedDatetime" to Dates.format(it.at))
            },
        ))
    }

    /**
     * The books held: bought ones and those read in the unlimited plans. sort: 0 acquired,
     * 1 release, 2 last read; expiredFlg 1 leaves out ended rentals; starBookshelfFlg 0 keeps the
     * starred series only; keyword matches title or author.
     */
    private fun getPurchaseUnlimitedHistory(m: Member, p: Params): Map<String, Any> {
        val acquired = LinkedHashMap<String, Date>()
        m.purchases.forEach { acquired.merge(it.aid, it.at) { a, b -> if (a.after(b)) a else b } }
        m.unlimitedReads.forEach { (aid, at) -> acquired.putIfAbsent(aid, at) }
        val keyword = p["keyword"]?.takeIf { it.isNotBlank() }
        var list = acquired.keys.mapNotNull { store.book(it) }.filter { b ->
            (p["genreId"] == null || b.series.genre.id == p["genreId"]) &&
                (p["expiredFlg"] != "1" || m.owns(b.aid, now()) || m.canReadUnlimited(b)) &&
                (p["starBookshelfFlg"] != "0" || b.series.collectionId in m.stars) &&
                (keyword == null || matches(b, keyword))
        }
        list = when (p["sort"]) {
            "1" -> list.sortedBy { it.salesFrom }
            "2" -> list.sortedBy { m.positions[it.aid]?.updatedAt ?: Date(0) }
            else -> list.sortedBy { acquired[it.aid] }
        }
        if (p["order"] == "desc") list = list.reversed()
        return aidPage(list.map { it.aid }, p)
    }

    private fun getUnlimitedResult(m: Member, p: Params): Map<String, Any> {
        val since = p["strDate"]?.let { Dates.parse(it) ?: fail(ERROR_PARAM) }
        val magazine = when (p["courseType"]) { "1" -> false; "2" -> true; else -> fail(ERROR_PARAM) }
        var list = m.unlimitedReads.entries.filter { (aid, at) ->
            val b = store.book(aid)
            b != null && b.series.magazine == magazine && (since == null || !at.before(since))
        }.sortedBy { it.value }
        if (p["sortOrder"] == "desc") list = list.reversed()
        val page = list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            "unlimitedResult" to page.map { obj("aid" to it.key, "resultDatetime" to Dates.format(it.value)) },
        ))
    }

    /**
     * infoType 3 is the wishlist, {"favorite":{aid:{"date":…}}}; 10 safe search; 12 the pass code,
     * {"hash":…}: a new member has the initial code 0000, which the app asks to replace.
     */
    private fun getUserAttribute(m: Member, p: Params): Map<String, Any> {
        val type = p["infoType"] ?: fail(ERROR_PARAM)
        val info = m.attributes[type] ?: when (type) {
            "3" -> Json.write(obj("favorite" to emptyList<String>()))
            "10", "90" -> "0"
            "12" -> Json.write(obj("hash" to "0000"))
            else -> ""
        }
        return ok("retrievedData" to obj("info" to info))
    }

    private fun setUserAttribute(m: Member, p: Params): Map<String, Any> {
        val type = p["infoType"]?.takeIf { it in INFO_TYPES } ?: fail(ERROR_PARAM)
        // A form value, decoded once as the real server does (the saved search criteria come URL-encoded).
        val data = p["data"]?.let { Params.decode(it) } ?: ""
        when (type) {
            "3" -> {
                val favorite = (Json.read(data) as? Map<*, *> ?: fail(ERROR_PARAM))["favorite"]
                if (favorite is Map<*, *>) favorite.keys.forEach { book(it.toString()) }
            }
            "10", "90" -> if (data != "0" && data != "1") fail(ERROR_PARAM)
            "12" -> if (Json.read(data) !is Map<*, *>) fail(ERROR_PARAM)
        }
        m.attributes[type] = data
        return ok()
    }

    private fun getUserSubscriptionService(m: Member, p: Params): Map<String, Any> {
        val services = m.plans.filter { it != "0003" || p["magazineFlg"] == "1" }.sorted()
        return ok("retrievedData" to obj(
            "dataNum" to services.size,
            "storeServiceInfo" to services.map {
                obj("storeServiceid" to "${STORE_ID}_1_$it", "trialFlg" to if (it in m.trialPlans) 1 else 0)
            },
        ))
    }

    /** Takes a free book into the library: NonBilling 0 done, 1 not free, 2 no such book. */
    private fun setNonBillingItem(m: Member, p: Params): Map<String, Any> {
        val book = store.book(p["aid"])
        val status = when {
            book == null || (p["collectionid"] != null && p["collectionid"] != book.series.collectionId) -> 2
            !book.free || !book.released(now()) -> 1
            else -> {
                if (!m.owns(book.aid, now())) store.purchase(m, book, PurchaseKind.FREE)
                0
            }
        }
        return ok("NonBilling" to status)
    }

    // endregion

    // region download and rights

    /**
     * fileType 1 the book, 0 its sample. The book is given only to a registered terminal of a
     * member who holds it (bought, free or an unexpired rental) or whose plan covers it; otherwise
     * downloadStatus is "1" and no MBBS comes with it.
     */
    private fun getDownloadContentsSrvcDrmid(m: Member, p: Params, base: String): Map<String, Any> {
        val book = book(p["aid"])
        val sample = when (p["fileType"]) { "0" -> true; "1" -> false; else -> fail(ERROR_PARAM) }
        val cdevid = p["cdevid"]?.takeIf { it.isNotEmpty() } ?: fail(ERROR_PARAM)
        if (cdevid !in m.terminals) fail("E10050")
        val service = when {
            sample -> if (book.hasSample && book.released(now())) "0001" else null
            m.owns(book.aid, now()) -> "0001"
            m.canReadUnlimited(book) -> if (book.unlimited) "0002" else "0003"
            else -> null
        } ?: return ok("retrievedData" to obj("downloadStatus" to "1", "drmidBridge" to obj("drmidResult" to SUCCESS)))
        val mbbs = files.downloadMbbs(base, m, book, sample, cdevid, "${STORE_ID}_1_$service")
        return ok("retrievedData" to obj(
            "downloadStatus" to "0",
            "drmidBridge" to obj(
                "drmidResult" to SUCCESS, "drmidSvcuid" to m.userId.toString(),
                "drmidMbbsFileLine" to mbbs.lines().size, "drmidDownloadContentsSrvcMbbs" to mbbs,
            ),
        ))
    }

    private fun setDownloadContentsSrvc(m: Member, p: Params): Map<String, Any> {
        val book = book(p["aid"])
        if (p["fileType"] != "0" && p["fileType"] != "1") fail(ERROR_PARAM)
        val result = p.int("downloadResult") ?: fail(ERROR_PARAM)
        if (result == 0) m.events.add(Event(book.aid, "4", now()))
        return ok()
    }

    private fun getContentsObtainActual(m: Member, p: Params): Map<String, Any> {
        val aids = p.list("aid").ifEmpty { fail(ERROR_PARAM) }
        return ok("retrievedData" to obj(
            "dataNum" to aids.size,
            "contentsInfo" to aids.map { aid ->
                val book = store.book(aid)
                val purchase = m.purchaseOf(aid, now())
                obj(
                    "aid" to aid,
                    "purchasedFoundFlag" to if (purchase?.valid(now()) == true) "1" else "0",
                    "purchasedDatetime" to Dates.formatOrNull(purchase?.at),
                    "unlimitedFoundFlag" to if (book != null && book.unlimited && "0002" in m.plans) "1" else "0",
                    "magazineUnlimitedFoundFlag" to if (book != null && book.magazineUnlimited && "0003" in m.plans) "1" else "0",
                    "hiddenFlag" to if (aid in m.hidden) 1 else 0,
                )
            },
        ))
    }

    // endregion

    // region reading: positions, history, bookmarks, highlights

    private fun positionJson(aid: String, r: ReadPosition) = obj(
        "aid" to aid, "playEndPos" to r.playEndPos, "userUpdateDatetime" to r.userUpdateDatetime,
        "updateDatetime" to Dates.format(r.updatedAt), "readRate" to r.readRate, "readStatus" to r.readStatus,
        "readPosition" to r.readPosition, "totalPageNum" to r.totalPageNum,
    )

    /** With aid: that book's position (none: no retrievedData). With strDate: all changed since. */
    private fun getReadPositions(m: Member, p: Params): Map<String, Any> {
        p["aid"]?.let { aid ->
            book(aid)
            val position = m.positions[aid] ?: return ok()
            return ok("retrievedData" to positionJson(aid, position))
        }
        val since = p["strDate"]?.let { Dates.parse(it) ?: fail(ERROR_PARAM) }
        val list = m.positions.filter { since == null || !it.value.updatedAt.before(since) }
            .entries.sortedBy { it.value.updatedAt }
        return ok("retrievedData" to list.map { positionJson(it.key, it.value) })
    }

    /**
     * data[] per book. Without dataClass: aid,finishFlag,playEndPos,userUpdateDatetime,readRate,
     * readPosition,totalPageNum; with dataClass 1: aid,playEndPos,userUpdateDatetime,readStatus,
     * readRate,readPosition,totalPageNum. A position older (by userUpdateDatetime) than the one
     * held is ignored, so the newest reading wins across devices.
     */
    private fun setReadEndPage(m: Member, p: Params): Map<String, Any> {
        val data = p.all("data[]")
        val num = p.int("num") ?: fail(ERROR_PARAM)
        if (num != data.size) fail(ERROR_PARAM)
        val readEnd = when (p["dataClass"]) { null -> false; "1" -> true; else -> fail(ERROR_PARAM) }
        for (line in data) {
            val f = line.split(',')
            if (f.size < 7) fail(ERROR_PARAM)
            val book = book(f[0])
            val tail = f.takeLast(if (readEnd) 4 else 3)
            val middle = f.subList(if (readEnd) 1 else 2, f.size - tail.size)
            val userDatetime = middle.last()
            val playEndPos = middle.dropLast(1).joinToString(",")
            val readStatus = if (readEnd) tail[0] else if (f[1] == "1") "1" else "0"
            val (rate, position, total) = tail.takeLast(3).map { it.toIntOrNull() }
            val held = m.positions[book.aid]
            val userTime = Dates.parse(userDatetime)
            val heldTime = Dates.parse(held?.userUpdateDatetime)
            if (held != null && userTime != null && heldTime != null && userTime.before(heldTime)) continue
            m.positions[book.aid] = ReadPosition(playEndPos, userDatetime, now(), rate, readStatus, position, total)
            m.events.add(Event(book.aid, "1", now(), readStatus, rate, position, total, 0))
            if (!m.owns(book.aid, now()) && m.canReadUnlimited(book)) m.unlimitedReads[book.aid] = now()
        }
        return ok()
    }

    /** data[]: aid,start,end,finishFlag,fileType,storeServiceIds… (fileType 2 and 4 are the plans). */
    private fun setContentsPlayHistory(m: Member, p: Params): Map<String, Any> {
        val data = p.all("data[]")
        if (p.int("num") != data.size) fail(ERROR_PARAM)
        for (line in data) {
            val f = line.split(',')
            if (f.size < 5) fail(ERROR_PARAM)
            val book = book(f[0])
            val end = Dates.parse(f[2]) ?: fail(ERROR_PARAM)
            val fileType = f[4]
            val services = f.drop(5)
            m.events.add(Event(book.aid, "1", end, if (f[3] == "1") "1" else "0", readHistoryClass = fileType.toIntOrNull()))
            if (fileType == "2" || fileType == "4" || services.any { it.endsWith("_0002") || it.endsWith("_0003") }) {
                m.unlimitedReads[book.aid] = end
            }
        }
        return ok()
    }

    private fun getMarks(all: Map<String, MutableList<Mark>>, p: Params, kind: String): Map<String, Any> {
        val aid = book(p["aid"]).aid
        val list = all[aid].orEmpty().sortedBy { it.updatedAt }
        val page = list.page(p.int("offset"), p.int("limitDataNum"))
        return ok("retrievedData" to obj(
            "allDataNum" to list.size, "dataNum" to page.size,
            kind to page.map {
                if (kind == "bookmark") {
                    obj("bookmarkName" to it.name, "bookmarkPos" to it.begin,
                        "userUpdateDatetime" to it.userUpdateDatetime, "updateDatetime" to Dates.format(it.updatedAt))
                } else {
                    obj("highlightName" to it.name, "highlightBegin" to it.begin, "highlightEnd" to it.end,
                        "userUpdateDatetime" to it.userUpdateDatetime, "updateDatetime" to Dates.format(it.updatedAt))
                }
            },
        ))
    }

    /** processClass 0 add, 1 update, 2 delete; a bookmark is its position, a highlight its range. */
    private fun setMark(all: MutableMap<String, MutableList<Mark>>, p: Params, kind: String): Map<String, Any> {
        val aid = book(p["aid"]).aid
        val begin = p[if (kind == "bookmark") "bookmarkPos" else "highlightBegin"] ?: fail(ERROR_PARAM)
        val end = if (kind == "bookmark") null else p["highlightEnd"] ?: fail(ERROR_PARAM)
        val name = p[if (kind == "bookmark") "bookmarkName" else "highlightName"] ?: ""
        val list = all.getOrPut(aid) { mutableListOf() }
        val held = list.firstOrNull { it.begin == begin && it.end == end }
        when (p["processClass"]) {
            "0", "1" -> if (held == null) {
                list.add(Mark(name, begin, end, p["userUpdateDatetime"], now()))
            } else {
                held.name = name
                held.userUpdateDatetime = p["userUpdateDatetime"]
                held.updatedAt = now()
            }
            "2" -> list.remove(held ?: fail(ERROR_PARAM))
            else -> fail(ERROR_PARAM)
        }
        return ok()
    }

    // endregion

    // region terminals

    private fun cdevid(p: Params) = p["cdevid"]?.takeIf { it.isNotEmpty() } ?: fail(ERROR_PARAM)

    /** registTerminalCode 00 already registered, 10 registered now, 11 the limit is reached. */
    private fun getRegistTerminalDrmid(m: Member, p: Params, base: String): Map<String, Any> {
        val cdevid = cdevid(p)
        val code = when {
            cdevid in m.terminals -> "00"
            m.terminals.size >= MAX_TERMINALS -> "11"
            else -> {
                m.terminals[cdevid] = Terminal(cdevid, "1", now(), false)
                "10"
            }
        }
        val mbbs = if (code == "11") null else files.registrationMbbs(base, m, cdevid)
        return ok("retrievedData" to obj(
            "registTerminalCode" to code,
            "drmidBridge" to obj("drmidResult" to SUCCESS, "drmidSvcuid" to m.userId.toString(),
                "drmidMbbsFileLine" to mbbs?.lines()?.size, "drmidRegistTerminalMbbs" to mbbs),
        ))
    }

    private fun setRegistTerminal(m: Member, p: Params): Map<String, Any> {
        val terminal = m.terminals[cdevid(p)] ?: fail("E10050")
        terminal.confirmed = true
        return ok()
    }

    private fun getReleaseTerminalDrmid(m: Member, p: Params, base: String): Map<String, Any> {
        val cdevid = cdevid(p)
        if (cdevid !in m.terminals) fail("E10050")
        val mbbs = files.releaseMbbs(base, m, cdevid)
        return ok("retrievedData" to obj("drmidBridge" to obj(
            "drmidResult" to SUCCESS, "drmidSvcuid" to m.userId.toString(),
            "drmidMbbsFileLine" to mbbs.lines().size, "drmidReleaseTerminalMbbs" to mbbs,
        )))
    }

    private fun setReleaseTerminal(m: Member, p: Params): Map<String, Any> {
        m.terminals.remove(cdevid(p)) ?: fail("E10050")
        return ok()
    }

    /** Releases the terminal if it is registered; findCdevidFlag tells whether it was. */
    private fun setReleaseTerminalOverlapDrmid(m: Member, p: Params): Map<String, Any> {
        val cdevid = cdevid(p)
        val released = m.terminals.remove(cdevid)
        return ok("retrievedData" to obj("coreProcessingData" to obj(
            "findCdevidFlag" to if (released != null) "1" else "0", "drmidResult" to SUCCESS,
            "drmidSvcuid" to m.userId.toString(), "dataNum" to if (released != null) 1 else 0,
            "releaseTerminalList" to listOfNotNull(released).map {
                obj("terminalType" to it.type, "cdevid" to it.cdevid, "releaseResult" to "0")
            },
        )))
    }

    private fun getTerminalListDrmidApl(m: Member): Map<String, Any> = ok("retrievedData" to obj("coreProcessingData" to obj(
        "drmidResult" to SUCCESS, "drmidSvcuid" to m.userId.toString(), "dataLine" to m.terminals.size,
        "terminalList" to m.terminals.values.map {
            obj("registDate" to Dates.format(it.registeredAt), "terminalType" to it.type, "cdevid" to it.cdevid)
        },
    )))

    // endregion

    private fun setDeviceLog(m: Member, p: Params): Map<String, Any> {
        val name = p["fileName"] ?: fail(ERROR_PARAM)
        val entry = "$name (${p["fileSize"] ?: "?"} bytes, ${p["logFile"] ?: "no file"})"
        if (m === ANONYMOUS) anonymousDeviceLogs.add(entry) else m.deviceLogs.add(entry)
        return ok()
    }

    private fun matches(b: Book, keyword: String): Boolean = keyword.split(' ', '　').filter { it.isNotBlank() }.all { word ->
        listOf(b.title, b.titleKana, b.series.name, b.series.kana, b.series.publisher) .plus(b.authors.flatMap { listOf(it.name, it.kana) })
            .any { it.contains(word, ignoreCase = true) }
    }

    companion object {
        const val SUCCESS = "S00001"
        const val ERROR_PARAM = "E10010"
        const val STORE_TYPE = "ApAn1"
        const val STORE_ID = "0021"
        const val MAX_TERMINALS = 5
        private val INFO_TYPES = setOf("0", "1", "3", "10", "11", "12", "90")
        private val ANONYMOUS = Member(0L, "", "", "")
    }
}
