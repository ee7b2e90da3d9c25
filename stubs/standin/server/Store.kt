/*
 * Part of the stand-in for the bookstore server, which can't be had here. See BookstoreServer.kt.
 *
 * The in-memory store the answers are computed from: the catalogue (series, volumes, authors,
 * categories, prices and sale periods, popularity), the members with their purchases, plans,
 * shelves, hidden books, follows, stars, cart, wishlist and other attributes, read positions,
 * bookmarks, highlights, terminals, notice devices and the events of their timeline, and the
 * notices (new releases and sales) the store sends. Everything changes only through the calls
 * the app makes (and the methods tests may call); nothing is read from files.
 */
package standin.server

import java.util.Date
import java.util.UUID

class Author(val id: Int, val name: String, val kana: String)

/** A category of the store; the ids are those of ApiServiceEntity.Category in the app. */
class Category(val id: Int, val name: String, val adult: Boolean = false)

class Genre(val id: String, val name: String)

/** A series (a "collection"): its volumes are the books with this collection. */
class Series(
    val collectionId: String,
    val productId: String,
    val name: String,
    val kana: String,
    val category: Category,
    val genre: Genre,
    val publisher: String,
    val label: String,
    val completed: Boolean,
    val magazine: Boolean,
    val description: String,
)

/**
 * One volume. price is with tax; a sale (promotion) lowers it to salePrice between saleFrom and
 * saleTo. unlimited: readable in the unlimited plan (service 0002); magazineUnlimited: in the
 * magazine plan (0003). salesFrom is the release date.
 */
class Book(
    val aid: String,
    val series: Series,
    val volume: Int,
    val title: String,
    val titleKana: String,
    val authors: List<Author>,
    val price: Int,
    val salesFrom: Date,
    var saleFrom: Date? = null,
    var saleTo: Date? = null,
    var salePrice: Int? = null,
    val unlimited: Boolean = false,
    val magazineUnlimited: Boolean = false,
    val hasSample: Boolean = true,
    val chapters: List<String>,
    var popularity: Int,
) {
    val adult: Boolean get() = series.category.adult
    val free: Boolean get() = price == 0

    fun onSale(now: Date): Boolean =
        salePrice != null && saleFrom?.let { !now.before(it) } == true && saleTo?.let { now.before(it) } == true

    fun currentPrice(now: Date): Int = if (onSale(now)) salePrice!! else price

    fun released(now: Date): Boolean = !now.before(salesFrom)

    /** The thumbnail's address, relative to the server (the product server answers it). */
    val thumbnailPath: String get() = "/product/thumbnail/$aid.png"
}

enum class PurchaseKind(val code: String) { PURCHASE("1"), RENTAL("2"), FREE("3") }

class Purchase(val aid: String, val kind: PurchaseKind, val price: Int, val at: Date, val expiresAt: Date?) {
    fun valid(now: Date): Boolean = expiresAt == null || now.before(expiresAt)
}

class Shelf(
    var id: String,
    var name: String,
    var sort: String?,
    var lockStatus: String?,
    var type: String?,
    var appConditions: String?,
    var updatedAt: Date,
) {
    val collectionIds = LinkedHashSet<String>()
}

class ReadPosition(
    var playEndPos: String,
    var userUpdateDatetime: String?,
    var updatedAt: Date,
    var readRate: Int?,
    var readStatus: String?,
    var readPosition: Int?,
    var totalPageNum: Int?,
)

class Mark(var name: String, var begin: String, var end: String?, var userUpdateDatetime: String?, var updatedAt: Date)

class Terminal(val cdevid: String, val type: String, val registeredAt: Date, var confirmed: Boolean)

class NoticeDevice(val id: String, var fcmToken: String, val approvals: MutableMap<String, String> = mutableMapOf())

/** An event of the timeline (ApiServiceEntity.EventType: 0 purchase, 1 read, 4 download). */
class Event(
    val aid: String,
    val type: String,
    val at: Date,
    val readStatus: String? = null,
    val readRate: Int? = null,
    val readPosition: Int? = null,
    val totalPageNum: Int? = null,
    val readHistoryClass: Int? = null,
)

/** A notice of the store: a new volume ("new_release") or a sale ("sale") of a book. */
class Notice(val kind: String, val aid: String, val at: Date)

class Member(val userId: Long, val loginId: String, val name: String, val birthday: String) {
    /** Service ids of the plans held: 0002 unlimited, 0003 magazine unlimited. */
    val plans = mutableSetOf<String>()
    val trialPlans = mutableSetOf<String>()
    val purchases = mutableListOf<Purchase>()
    val shelves = LinkedHashMap<String, Shelf>()
    val hidden = LinkedHashMap<String, Date>()
    val follows = LinkedHashMap<String, Date>()
    val stars = LinkedHashMap<String, Date>()
    val cart = LinkedHashSet<String>()
    /** getUserAttribute/setUserAttribute: infoType -> info text (the wishlist is type 3). */
    val attributes = mutableMapOf<String, String>()
    val positions = mutableMapOf<String, ReadPosition>()
    val bookmarks = mutableMapOf<String, MutableList<Mark>>()
    val highlights = mutableMapOf<String, MutableList<Mark>>()
    val terminals = LinkedHashMap<String, Terminal>()
    val noticeDevices = LinkedHashMap<String, NoticeDevice>()
    val events = mutableListOf<Event>()
    /** Books read in the unlimited plans: aid -> last time. */
    val unlimitedReads = LinkedHashMap<String, Date>()
    val deviceLogs = mutableListOf<String>()

    fun purchaseOf(aid: String, now: Date): Purchase? =
        purchases.filter { it.aid == aid }.maxByOrNull { if (it.valid(now)) Long.MAX_VALUE else it.at.time }

    fun owns(aid: String, now: Date): Boolean = purchases.any { it.aid == aid && it.valid(now) }

    fun canReadUnlimited(book: Book): Boolean =
        (book.unlimited && "0002" in plans) || (book.magazineUnlimited && "0003" in plans)

    fun age(now: Date): Int {
        val born = Dates.parse(birthday) ?: return 0
        return ((now.time - born.time) / (365.2425 * Dates.DAY)).toInt()
    }
}

/**
 * The whole store. All access goes through the server's one lock (BookstoreServer synchronizes
 * on the store for each request); tests that change it directly should do the same.
 */
class Store(val now: () -> Date = { Date() }) {
    val categories = listOf(
        Category(1, "ビジネス"), Category(2, "趣味・実用"), Category(3, "小説・文芸"), Category(4, "雑誌"),
        Category(5, "コミック"), Category(6, "女性コミック"), Category(7, "男性コミック"), Category(8, "ライトノベル"),
        Category(9, "BL"), Category(11, "月額"), Category(12, "女性向け（成人）", adult = true),
        Category(13, "男性向け（成人）", adult = true),
    ).associateBy { it.id }

    val authors = LinkedHashMap<Int, Author>()
    val series = LinkedHashMap<String, Series>()
    val books = LinkedHashMap<String, Book>()
    val members = LinkedHashMap<Long, Member>()
    val notices = mutableListOf<Notice>()

    /** Maintenance: when set, every core call answers E60010 with this message. */
    var maintenanceMessage: String? = null

    fun book(aid: String?): Book? = aid?.let { books[it] }

    fun volumes(collectionId: String?): List<Book> =
        books.values.filter { it.series.collectionId == collectionId }.sortedBy { it.volume }

    fun member(loginId: String): Member = members.values.firstOrNull { it.loginId == loginId }
        ?: Member(1000000L + members.size + 1, loginId, loginId, "1990-04-01").also { members[it.userId] = it }

    fun addAuthor(id: Int, name: String, kana: String): Author = Author(id, name, kana).also { authors[id] = it }

    fun addSeries(
        number: Int, name: String, kana: String, categoryId: Int, genre: Genre, publisher: String,
        completed: Boolean = false, magazine: Boolean = false, description: String = "",
    ): Series = Series(
        collectionId = "COL%06d".format(number),
        productId = "P%09d".format(number),
        name = name, kana = kana, category = categories.getValue(categoryId), genre = genre,
        publisher = publisher, label = "$publisher レーベル", completed = completed, magazine = magazine,
        description = description.ifEmpty { "$name のシリーズ。" },
    ).also { series[it.collectionId] = it }

    /** aids are 20 characters, as the app's AId expects: BOOK + series number + volume. */
    fun addBook(
        series: Series, volume: Int, authors: List<Author>, price: Int, releasedDaysAgo: Int,
        popularity: Int, unlimited: Boolean = false, magazineUnlimited: Boolean = false,
        hasSample: Boolean = true, chapters: Int = 3,
    ): Book {
        val number = series.collectionId.removePrefix("COL").toInt()
        val title = if (series.magazine) "${series.name} 第${volume}号" else "${series.name} ${volume}巻"
        return Book(
            aid = "BOOK%06d%010d".format(number, volume),
            series = series, volume = volume, title = title, titleKana = "${series.kana} $volume",
            authors = authors, price = price, salesFrom = Dates.daysFrom(now(), -releasedDaysAgo),
            unlimited = unlimited, magazineUnlimited = magazineUnlimited, hasSample = hasSample,
            chapters = (1..chapters).map { "第${it}章" }, popularity = popularity,
        ).also { books[it.aid] = it }
    }

    /** Buys (or acquires a free book, or rents) for a member, with its timeline event. */
    fun purchase(member: Member, book: Book, kind: PurchaseKind, at: Date = now(), rentalDays: Int = 0): Purchase {
        val purchase = Purchase(
            book.aid, kind, if (kind == PurchaseKind.FREE) 0 else book.currentPrice(at), at,
            if (kind == PurchaseKind.RENTAL) Dates.daysFrom(at, rentalDays) else null,
        )
        member.purchases.add(purchase)
        member.events.add(Event(book.aid, "0", at))
        return purchase
    }

    fun newId(): String = UUID.randomUUID().toString().replace("-", "")

    companion object {
        /**
         * The store the server starts with: seven series over five categories, two authors who
         * write more than one series, a running sale, a volume released yesterday, free and
         * unlimited books, an adult title, and one member ("reader") who holds a few of them, a
         * rental that ran out, a shelf, a follow, a star, a wishlist entry and a read position.
         */
        fun seeded(now: () -> Date = { Date() }): Store = Store(now).apply {
            val today = now()
            val hanako = addAuthor(101, "山田 花子", "ヤマダ ハナコ")
            val ichiro = addAuthor(102, "佐藤 一郎", "サトウ イチロウ")
            val kenta = addAuthor(103, "鈴木 健太", "スズキ ケンタ")
            val misaki = addAuthor(104, "高橋 美咲", "タカハシ ミサキ")
            val editors = addAuthor(105, "ブックマガジン編集部", "ブックマガジンヘンシュウブ")

            val fantasy = Genre("B0501", "ファンタジー")
            val action = Genre("B0502", "アクション")
            val mystery = Genre("B0301", "ミステリー")
            val management = Genre("B0101", "経営")
            val info = Genre("B0401", "総合誌")
            val romance = Genre("B0601", "恋愛")
            val adultRomance = Genre("B1301", "恋愛")

            val library = addSeries(1, "星の図書館", "ホシノトショカン", 5, fantasy, "ひかり出版")
            val clock = addSeries(2, "海辺の時計", "ウミベノトケイ", 3, mystery, "潮文社", completed = true)
            val business = addSeries(3, "はじめての経営", "ハジメテノケイエイ", 1, management, "実務書房", completed = true)
            val magazine = addSeries(4, "週刊ブックマガジン", "シュウカンブックマガジン", 4, info, "ブックマガジン社", magazine = true)
            val sword = addSeries(5, "風の剣士", "カゼノケンシ", 5, action, "ひかり出版")
            val promise = addSeries(6, "月夜の約束", "ツキヨノヤクソク", 6, romance, "花咲社", completed = true)
            val night = addSeries(7, "夜の秘密", "ヨルノヒミツ", 13, adultRomance, "深夜書房", completed = true)

            val library1 = addBook(library, 1, listOf(hanako), 660, 400, 90)
            val library2 = addBook(library, 2, listOf(hanako), 660, 200, 70)
            val library3 = addBook(library, 3, listOf(hanako), 693, 1, 40)
            val clock1 = addBook(clock, 1, listOf(ichiro), 880, 700, 60)
            addBook(clock, 2, listOf(ichiro), 880, 650, 50)
            val business1 = addBook(business, 1, listOf(kenta), 0, 300, 30, hasSample = false)
            addBook(magazine, 1, listOf(editors), 400, 14, 20, magazineUnlimited = true)
            addBook(magazine, 2, listOf(editors), 400, 7, 25, magazineUnlimited = true)
            addBook(sword, 1, listOf(hanako, misaki), 594, 500, 80, unlimited = true)
            addBook(sword, 2, listOf(hanako, misaki), 594, 450, 65, unlimited = true)
            val sword3 = addBook(sword, 3, listOf(hanako, misaki), 594, 60, 55)
            addBook(sword, 4, listOf(hanako, misaki), 627, 20, 45)
            val promise1 = addBook(promise, 1, listOf(misaki), 770, 365, 35)
            addBook(night, 1, listOf(misaki), 990, 100, 15)

            // a sale of three days ago to a week ahead
            library2.saleFrom = Dates.daysFrom(today, -3)
            library2.saleTo = Dates.daysFrom(today, 7)
            library2.salePrice = 330
            sword3.saleFrom = Dates.daysFrom(today, -1)
            sword3.saleTo = Dates.daysFrom(today, 5)
            sword3.salePrice = 297

            notices.add(Notice("new_release", library3.aid, library3.salesFrom))
            notices.add(Notice("sale", library2.aid, library2.saleFrom!!))
            notices.add(Notice("sale", sword3.aid, sword3.saleFrom!!))

            val reader = member("reader")
            reader.plans.add("0002")
            purchase(reader, library1, PurchaseKind.PURCHASE, Dates.daysFrom(today, -120))
            purchase(reader, library2, PurchaseKind.PURCHASE, Dates.daysFrom(today, -60))
            purchase(reader, clock1, PurchaseKind.PURCHASE, Dates.daysFrom(today, -30))
            purchase(reader, business1, PurchaseKind.FREE, Dates.daysFrom(today, -10))
            purchase(reader, promise1, PurchaseKind.RENTAL, Dates.daysFrom(today, -9), rentalDays = 7)
            reader.follows[library.collectionId] = Dates.daysFrom(today, -100)
            reader.stars[clock.collectionId] = Dates.daysFrom(today, -20)
            reader.attributes["3"] = Json.write(obj("favorite" to obj(sword3.aid to obj("date" to Dates.format(Dates.daysFrom(today, -2))))))
            reader.shelves["0b5f6a0e7c3d4b1a9f2e8d7c6b5a4f3e"] = Shelf(
                "0b5f6a0e7c3d4b1a9f2e8d7c6b5a4f3e", "お気に入り", "1", "0", "0", null, Dates.daysFrom(today, -50),
            ).apply { collectionIds.add(library.collectionId) }
            val read = Dates.daysFrom(today, -5)
            reader.positions[library1.aid] = ReadPosition("2", Dates.format(read), read, 40, "0", 2, 5)
            reader.events.add(Event(library1.aid, "1", read, "0", 40, 2, 5, 0))
            reader.bookmarks[library1.aid] = mutableListOf(Mark("第2章", "2", null, Dates.format(read), read))
            reader.highlights[library1.aid] = mutableListOf(Mark("はじまり", "1:0", "1:24", Dates.format(read), read))
        }
    }
}
