/*
 * Part of the stand-in for the bookstore server, which can't be had here. See BookstoreServer.kt.
 *
 * The files behind the download calls: the MBBS texts the core server hands the DRM library
 * (com.draratro.jp.DrmManager reads StoreID, ResultCode and, per Product, ATURL, CURL and Date;
 * for a terminal, ReplyRegistration/ReplyDelete with StoreID and ATURL and ReplyKeydist with
 * ATURL), the addresses they name on this server, the book files (a small EPUB 3 built from the
 * catalogue: mimetype, META-INF/container.xml, an OPF and one XHTML page that is also the table
 * of contents) and the cover thumbnails (a plain PNG).
 *
 * Each MBBS carries a ticket; the content and licence addresses answer only for a live ticket,
 * and a licence states what the member's purchase allows (its service and, for a rental, its end).
 * Whether a licence is honoured is the DRM side's business; nothing here stands in for it.
 */
package standin.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Date
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class BookFiles(private val store: Store) {

    private class Ticket(
        val member: Member, val aid: String?, val sample: Boolean, val cdevid: String, val service: String?,
        val expiresAt: Date,
    )

    private val tickets = mutableMapOf<String, Ticket>()

    private fun ticket(member: Member, aid: String?, sample: Boolean, cdevid: String, service: String?): String {
        val id = store.newId()
        tickets[id] = Ticket(member, aid, sample, cdevid, service, Date(store.now().time + 60 * 60 * 1000))
        return id
    }

    private fun live(id: String?): Ticket? = tickets[id]?.takeIf { it.expiresAt.after(store.now()) }

    fun downloadMbbs(base: String, member: Member, book: Book, sample: Boolean, cdevid: String, service: String): String {
        val id = ticket(member, book.aid, sample, cdevid, service)
        return """
            <?xml version="1.0" encoding="UTF-8"?>
            <MBBS>
            <StoreID>${CoreScripts.STORE_ID}</StoreID>
            <ResultCode>0</ResultCode>
            <Product>
            <ContentID>${book.aid}</ContentID>
            <ServiceID>$service</ServiceID>
            <Date>${Dates.format(book.salesFrom)}</Date>
            <ATURL>${base}drm/license/$id</ATURL>
            <CURL>${base}content/$id/${book.aid}${if (sample) "_sample" else ""}.epub</CURL>
            </Product>
            </MBBS>
        """.trimIndent()
    }

    fun registrationMbbs(base: String, member: Member, cdevid: String): String {
        val id = ticket(member, null, false, cdevid, null)
        return """
            <?xml version="1.0" encoding="UTF-8"?>
            <MBBS>
            <ReplyRegistration>
            <StoreID>${CoreScripts.STORE_ID}</StoreID>
            <ResultCode>0</ResultCode>
            <ATURL>${base}drm/regist/$id</ATURL>
            </ReplyRegistration>
            <ReplyKeydist>
            <ATURL>${base}drm/keydist/$id</ATURL>
            </ReplyKeydist>
            </MBBS>
        """.trimIndent()
    }

    fun releaseMbbs(base: String, member: Member, cdevid: String): String {
        val id = ticket(member, null, false, cdevid, null)
        return """
            <?xml version="1.0" encoding="UTF-8"?>
            <MBBS>
            <ReplyDelete>
            <StoreID>${CoreScripts.STORE_ID}</StoreID>
            <ResultCode>0</ResultCode>
            <ATURL>${base}drm/release/$id</ATURL>
            </ReplyDelete>
            </MBBS>
        """.trimIndent()
    }

    /** GET content/{ticket}/{aid}[_sample].epub */
    fun content(ticketId: String, file: String): Reply {
        val ticket = live(ticketId) ?: return xmlReply("1", "ticket unknown or expired", 403)
        val book = store.book(ticket.aid) ?: return notFound(file)
        if (file != "${book.aid}${if (ticket.sample) "_sample" else ""}.epub") return notFound(file)
        return bytes(epub(book, ticket.sample), "application/epub+zip")
    }

    /**
     * drm/{license|regist|keydist|release}/{ticket}: what the ticket stands for. A licence names
     * the book, the member, the terminal, the service and the end of a rental; for a purchase
     * that has since run out it answers ResultCode 1.
     */
    fun drm(action: String, ticketId: String): Reply {
        val ticket = live(ticketId) ?: return xmlReply("1", "ticket unknown or expired", 403)
        val m = ticket.member
        return when (action) {
            "license" -> {
                val book = store.book(ticket.aid) ?: return notFound(action)
                val purchase = m.purchaseOf(book.aid, store.now())
                val allowed = ticket.sample || m.owns(book.aid, store.now()) || m.canReadUnlimited(book)
                if (!allowed) return xmlReply("1", "no right to this book")
                text("""
                    <?xml version="1.0" encoding="UTF-8"?>
                    <License>
                    <ResultCode>0</ResultCode>
                    <ContentID>${book.aid}</ContentID>
                    <ServiceID>${ticket.service}</ServiceID>
                    <UserID>${m.userId}</UserID>
                    <DeviceID>${ticket.cdevid}</DeviceID>
                    <Sample>${if (ticket.sample) 1 else 0}</Sample>
                    <Expire>${if (ticket.sample) "" else Dates.formatOrNull(purchase?.expiresAt?.takeIf { ticket.service?.endsWith("_0001") == true }) ?: ""}</Expire>
                    </License>
                """.trimIndent(), "application/xml; charset=UTF-8")
            }
            "regist", "keydist" -> {
                if (ticket.cdevid !in m.terminals) return xmlReply("1", "terminal not registered")
                text("""
                    <?xml version="1.0" encoding="UTF-8"?>
                    <Reply>
                    <ResultCode>0</ResultCode>
                    <UserID>${m.userId}</UserID>
                    <DeviceID>${ticket.cdevid}</DeviceID>
                    <Key>${if (action == "keydist") ticketId.take(16) else ""}</Key>
                    </Reply>
                """.trimIndent(), "application/xml; charset=UTF-8")
            }
            "release" -> text("""
                <?xml version="1.0" encoding="UTF-8"?>
                <Reply>
                <ResultCode>0</ResultCode>
                <UserID>${m.userId}</UserID>
                <DeviceID>${ticket.cdevid}</DeviceID>
                </Reply>
            """.trimIndent(), "application/xml; charset=UTF-8")
            else -> notFound(action)
        }
    }

    private fun xmlReply(code: String, message: String, status: Int = 200): Reply = text(
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Reply>\n<ResultCode>$code</ResultCode>\n<Message>$message</Message>\n</Reply>",
        "application/xml; charset=UTF-8", status,
    )

    /** The EPUB of a book; a sample holds its first chapter only. */
    fun epub(book: Book, sample: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val mimetype = "application/epub+zip".toByteArray()
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED
                size = mimetype.size.toLong()
                compressedSize = mimetype.size.toLong()
                crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            zip.closeEntry()
            zip.setMethod(ZipOutputStream.DEFLATED)
            fun add(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            add("META-INF/container.xml", """
                <?xml version="1.0" encoding="UTF-8"?>
                <container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
                  <rootfiles>
                    <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/>
                  </rootfiles>
                </container>
            """.trimIndent())
            val title = escape(book.title + if (sample) "（試し読み）" else "")
            val opf = listOf(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\" xml:lang=\"ja\">",
                "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">",
                "    <dc:identifier id=\"bookid\">urn:aid:${book.aid}</dc:identifier>",
                "    <dc:title>$title</dc:title>",
            ) + book.authors.map { "    <dc:creator>${escape(it.name)}</dc:creator>" } + listOf(
                "    <dc:publisher>${escape(book.series.publisher)}</dc:publisher>",
                "    <dc:language>ja</dc:language>",
                "    <meta property=\"dcterms:modified\">${Dates.format(book.salesFrom).replace(' ', 'T')}Z</meta>",
                "  </metadata>",
                "  <manifest>",
                "    <item id=\"page\" href=\"page.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>",
                "  </manifest>",
                "  <spine page-progression-direction=\"ltr\">",
                "    <itemref idref=\"page\"/>",
                "  </spine>",
                "</package>",
            )
            add("OEBPS/content.opf", opf.joinToString("\n"))
            val chapters = if (sample) book.chapters.take(1) else book.chapters
            val page = listOf(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<!DOCTYPE html>",
                "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"ja\">",
                "<head><title>$title</title></head>",
                "<body>",
                "<nav epub:type=\"toc\" id=\"toc\"><h1>目次</h1><ol>",
            ) + chapters.mapIndexed { i, c -> "<li><a href=\"#c${i + 1}\">${escape(c)}</a></li>" } + listOf(
                "</ol></nav>",
                "<h1>$title</h1>",
                "<p>${book.authors.joinToString("・") { escape(it.name) }}</p>",
            ) + chapters.mapIndexed { i, c -> chapter(book, i + 1, c) } + listOf("</body>", "</html>")
            add("OEBPS/page.xhtml", page.joinToString("\n"))
        }
        return out.toByteArray()
    }

    private fun chapter(book: Book, number: Int, name: String): String {
        val lines = (1..8).joinToString("\n") {
            "<p>${escape(book.series.name)}、${escape(name)}の${it}段落目。${escape(book.series.description)}</p>"
        }
        return "<section id=\"c$number\"><h2>${escape(name)}</h2>\n$lines\n</section>"
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** A cover: a plain PNG of 120 x 170 in a colour of its own per book. */
    fun thumbnail(aid: String): Reply {
        val book = store.book(aid) ?: return notFound(aid)
        val hash = book.aid.hashCode()
        return bytes(png(120, 170, (hash shr 16) and 0xff, (hash shr 8) and 0xff, hash and 0xff), "image/png")
    }

    private fun png(width: Int, height: Int, r: Int, g: Int, b: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(height) {
            raw.write(0)
            repeat(width) { raw.write(r); raw.write(g); raw.write(b) }
        }
        val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
        val compressed = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer))
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val typed = type.toByteArray() + body
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        val header = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", compressed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
