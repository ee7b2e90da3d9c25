/*
 * Part of the stand-in for the bookstore server (the core, product and search servers and the
 * sign-in service), which can't be had here. See BookstoreServer.kt.
 *
 * Reading requests and writing answers: the form bodies the app posts, the query strings it
 * sends, JSON written from maps and lists, and the date texts of the server.
 */
package standin.server

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A request as it reached the server: method, full URL, headers (names in lower case), body. */
class Request(val method: String, val url: HttpUrl, private val headers: Map<String, String>, val body: ByteArray) {
    fun header(name: String): String? = headers[name.lowercase()]
}

/** An answer: status code, content type, body and any other headers. */
class Reply(
    val code: Int,
    val contentType: String?,
    val body: ByteArray,
    val headers: Map<String, String> = emptyMap(),
)

/**
 * The parameters of one request: the query string and, for a POST, its body.
 *
 * The app posts its form bodies as "key=value&key=value" with nothing percent-encoded (values
 * the app encodes itself, such as shelf names, stay encoded here), so the body is split as it
 * is. A multipart body (the device log upload) gives its text parts. Keys may repeat
 * ("data[]").
 */
internal class Params(private val pairs: List<Pair<String, String>>) {

    operator fun get(key: String): String? = pairs.lastOrNull { it.first == key }?.second

    fun all(key: String): List<String> = pairs.filter { it.first == key }.map { it.second }

    fun has(key: String): Boolean = pairs.any { it.first == key }

    fun int(key: String): Int? = get(key)?.trim()?.toIntOrNull()

    /** A comma-separated value as its parts, without empty ones. */
    fun list(key: String): List<String> =
        get(key)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /** The first of the keys that is present (the same value under the names two callers use). */
    fun first(vararg keys: String): String? = keys.firstNotNullOfOrNull { get(it) }

    companion object {
        /**
         * encodedBody: the body is a percent-encoded form (the sign-in client's FormBody). The
         * app's Retrofit calls send their bodies as they are, under a form content type.
         */
        fun of(request: Request, encodedBody: Boolean = false): Params {
            val pairs = mutableListOf<Pair<String, String>>()
            val url = request.url
            for (i in 0 until url.querySize) {
                pairs.add(url.queryParameterName(i) to (url.queryParameterValue(i) ?: ""))
            }
            val contentType = request.header("Content-Type") ?: ""
            when {
                contentType.startsWith("multipart/") -> pairs.addAll(multipart(request.body, contentType))
                encodedBody -> pairs.addAll(split(String(request.body, Charsets.UTF_8)).map { decode(it.first) to decode(it.second) })
                else -> pairs.addAll(split(String(request.body, Charsets.UTF_8)))
            }
            return Params(pairs)
        }

        private fun split(text: String): List<Pair<String, String>> =
            if (text.isEmpty()) emptyList() else text.split('&').filter { it.isNotEmpty() }.map {
                val i = it.indexOf('=')
                if (i < 0) it to "" else it.substring(0, i) to it.substring(i + 1)
            }

        private fun multipart(body: ByteArray, contentType: String): List<Pair<String, String>> {
            val boundary = contentType.substringAfter("boundary=", "").trim('"')
            if (boundary.isEmpty()) return emptyList()
            // ISO-8859-1 keeps every byte of a binary part as one char.
            val text = String(body, Charsets.ISO_8859_1)
            val result = mutableListOf<Pair<String, String>>()
            for (part in text.split("--$boundary")) {
                val headerEnd = part.indexOf("\r\n\r\n")
                if (headerEnd < 0) continue
                val headers = part.substring(0, headerEnd)
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
                var value = part.substring(headerEnd + 4)
                if (value.endsWith("\r\n")) value = value.substring(0, value.length - 2)
                if (headers.contains("filename=")) {
                    result.add(name to "${value.length} bytes")
                } else {
                    result.add(name to String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
                }
            }
            return result
        }

        fun decode(text: String): String = try {
            URLDecoder.decode(text, "UTF-8")
        } catch (e: IllegalArgumentException) {
            text
        }
    }
}

/** Writing JSON from maps, lists, strings, numbers and booleans. */
internal object Json {
    // Nulls are written: obj() leaves them out, objWithNulls() keeps them on purpose.
    private val adapter = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    fun write(value: Any): String = adapter.toJson(value)

    fun read(text: String?): Any? = try {
        if (text.isNullOrEmpty()) null else adapter.fromJson(text)
    } catch (e: Exception) {
        null
    }
}

/** A JSON object in the order given; null values are left out. */
internal fun obj(vararg pairs: Pair<String, Any?>): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    for ((key, value) in pairs) {
        if (value != null) map[key] = value
    }
    return map
}

/**
 * A JSON object that writes its null values as null: for fields the app reads with a default
 * (a missing key would give the default, not null).
 */
internal fun objWithNulls(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*pairs)

internal fun json(value: Any, code: Int = 200): Reply =
    Reply(code, "application/json; charset=UTF-8", Json.write(value).toByteArray(Charsets.UTF_8))

internal fun text(body: String, contentType: String = "text/plain; charset=UTF-8", code: Int = 200): Reply =
    Reply(code, contentType, body.toByteArray(Charsets.UTF_8))

internal fun bytes(body: ByteArray, contentType: String): Reply = Reply(200, contentType, body)

internal fun notFound(what: String): Reply = json(obj("error" to "not_found", "path" to what), 404)

/**
 * Dates as the server writes and reads them. The server runs in the JVM's time zone, which is the
 * app's when both run in one process, so the texts the app formats without a zone read back to
 * the same instant.
 */
internal object Dates {
    private const val DASHED = "yyyy-MM-dd HH:mm:ss"
    private val readFormats = listOf(DASHED, "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss", "yyyyMMdd", "yyyy-MM-dd")

    /** "yyyy-MM-dd HH:mm:ss", the form of every date the server answers with. */
    fun format(date: Date): String = SimpleDateFormat(DASHED, Locale.JAPAN).format(date)

    fun formatOrNull(date: Date?): String? = date?.let { format(it) }

    /** Any of the forms the app sends; null when none fits. */
    fun parse(text: String?): Date? {
        if (text.isNullOrBlank()) return null
        for (pattern in readFormats) {
            if (pattern.length != text.trim().length) continue
            try {
                return SimpleDateFormat(pattern, Locale.JAPAN).apply { isLenient = false }.parse(text.trim())
            } catch (e: ParseException) {
                // next form
            }
        }
        return null
    }

    fun daysFrom(base: Date, days: Int): Date = Date(base.time + days * DAY)

    const val DAY = 24L * 60 * 60 * 1000
}

/** The page of a list that limitDataNum/offset (or limit/offset) ask for. */
internal fun <T> List<T>.page(offset: Int?, limit: Int?): List<T> {
    val from = (offset ?: 0).coerceIn(0, size)
    val to = if (limit == null || limit < 0) size else (from + limit).coerceAtMost(size)
    return subList(from, to)
}
