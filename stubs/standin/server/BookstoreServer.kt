/*
 * Stand-in for the bookstore server and its sign-in service, which can't be had here: the core
 * server (members, shelves, reading, rights, terminals), the product server (items, series,
 * ranking), the search/recommend/point server, the store's web pages, the book files behind the
 * download calls, and the OpenID Connect service the app signs in with.
 *
 * One HTTP server on loopback (the JDK's com.sun.net.httpserver carries the HTTP; okhttp's
 * MockWebServer extends a JUnit class, which is not on the app's class path) answers every script name
 * the app's Retrofit interfaces send, each answer computed from the request and an in-memory
 * store (Store.kt). The app reaches it through its own server URI setting, the system property
 * "bookstore.server.uri" (read by ApiServiceEntity), which start() sets; each server of the app
 * is a folder of that one address:
 *
 *   {uri}/core/{v1|v3}/apl/{script}     core server (CoreScripts)
 *   {uri}/core/oidc/{authorize|token|revoke|userinfo}   sign-in (SignInService)
 *   {uri}/product/{front|core}/{script}/  product server (ProductScripts)
 *   {uri}/bef/{script}                  search, suggest, recommend, points (SearchScripts)
 *   {uri}/front/…                       the store's web pages
 *   {uri}/content/…, {uri}/drm/…        book files and DRM addresses named in MBBS (BookFiles)
 */
package standin.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BookstoreServer {

    /** The app's server URI setting (ApiServiceEntity.SERVER_URI_PROPERTY). */
    const val SERVER_URI_PROPERTY = "bookstore.server.uri"

    private class Running(
        val server: HttpServer,
        val executor: ExecutorService,
        val store: Store,
        val signIn: SignInService,
        val core: CoreScripts,
        val uri: String,
    )

    @Volatile
    private var running: Running? = null

    /** Print one line per request on standard output. */
    @JvmStatic
    @Volatile
    var log = false

    /**
     * Starts the server on 127.0.0.1 (port 0: any free one) with the given store, points the app's
     * server URI setting at it and returns that URI (e.g. "http://127.0.0.1:40123"). A running
     * server is kept as it is.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(store: Store = Store.seeded(), port: Int = 0): String {
        running?.let { return it.uri }
        val signIn = SignInService(store)
        val files = BookFiles(store)
        val core = CoreScripts(store, signIn, files)
        val product = ProductScripts(store)
        val search = SearchScripts(store, signIn)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val executor = Executors.newCachedThreadPool { task -> Thread(task, "bookstore-stand-in").apply { isDaemon = true } }
        val dispatcher = StoreDispatcher(store, signIn, core, product, search, files)
        server.createContext("/") { exchange -> dispatcher.serve(exchange) }
        server.executor = executor
        server.start()
        val uri = "http://127.0.0.1:${server.address.port}"
        running = Running(server, executor, store, signIn, core, uri)
        System.setProperty(SERVER_URI_PROPERTY, uri)
        return uri
    }

    /** Stops the server and clears the setting. */
    @JvmStatic
    @Synchronized
    fun stop() {
        val current = running ?: return
        running = null
        if (System.getProperty(SERVER_URI_PROPERTY) == current.uri) System.clearProperty(SERVER_URI_PROPERTY)
        current.server.stop(0)
        current.executor.shutdownNow()
    }

    /** The URI of the running server; null when none runs. */
    @JvmStatic
    val uri: String? get() = running?.uri

    /** The store of the running server. Change it only inside synchronized(store). */
    @JvmStatic
    val store: Store get() = checkNotNull(running) { "the stand-in server is not running" }.store

    /**
     * Signs a member in without the browser step: the access token (auone token) the sign-in
     * service would issue, for a member named by loginId ("reader" is the seeded one).
     */
    @JvmStatic
    fun signIn(loginId: String = "reader"): String {
        val current = checkNotNull(running) { "the stand-in server is not running" }
        return synchronized(current.store) { current.signIn.issueAccessToken(current.store.member(loginId)) }
    }

    /** A core token for a member, as getCoreToken would give it after signIn. */
    @JvmStatic
    fun coreToken(loginId: String = "reader"): String {
        val current = checkNotNull(running) { "the stand-in server is not running" }
        return synchronized(current.store) { current.core.issueCoreToken(current.store.member(loginId)) }
    }

    /** Lets a core token it issued run out now: the core scripts then answer E10030 (expired) for it. */
    @JvmStatic
    fun expireCoreToken(token: String) {
        val current = checkNotNull(running) { "the stand-in server is not running" }
        synchronized(current.store) { current.core.expireCoreToken(token) }
    }

    /** Runs the server alone: `main [port]`; it prints its URI and serves until stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        log = true
        val uri = start(port = args.firstOrNull()?.toIntOrNull() ?: 0)
        println("bookstore stand-in server: $uri  (run the app with -D$SERVER_URI_PROPERTY=$uri)")
        Thread.currentThread().join()
    }

    private class StoreDispatcher(
        private val store: Store,
        private val signIn: SignInService,
        private val core: CoreScripts,
        private val product: ProductScripts,
        private val search: SearchScripts,
        private val files: BookFiles,
    ) {

        fun serve(exchange: HttpExchange) {
            exchange.use {
                val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.joinToString(",") }
                val host = headers["host"] ?: "127.0.0.1:${exchange.localAddress.port}"
                val url = "http://$host${exchange.requestURI.rawPath}${exchange.requestURI.rawQuery?.let { "?$it" } ?: ""}".toHttpUrlOrNull()
                val reply = if (url == null) {
                    notFound(exchange.requestURI.toString())
                } else {
                    dispatch(Request(exchange.requestMethod, url, headers, exchange.requestBody.readBytes()))
                }
                reply.contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
                reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
                exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
            }
        }

        private fun dispatch(request: Request): Reply {
            val url = request.url
            val base = url.newBuilder().encodedPath("/").query(null).build().toString()
            val s = url.pathSegments.filter { it.isNotEmpty() }
            val response = try {
                synchronized(store) { route(s, request, base) }
            } catch (e: Exception) {
                json(obj("error" to "server_error", "message" to e.toString()), 500)
            }
            if (log) println("stand-in: ${request.method} ${url.encodedPath} -> ${response.code}")
            return response
        }

        private fun route(s: List<String>, request: Request, base: String): Reply {
            fun at(i: Int) = s.getOrNull(i)
            return when (at(0)) {
                "core" -> when {
                    at(1) == "oidc" -> signIn.handle(s.drop(2).joinToString("/"), request)
                    (at(1) == "v1" || at(1) == "v3") && at(2) == "apl" && s.size == 4 -> core.handle(at(1)!!, at(3)!!, request, base)
                    // the reader's font files are not served here; the app copes without them
                    else -> notFound(s.joinToString("/"))
                }
                "product" -> when {
                    at(1) == "thumbnail" && s.size == 3 -> files.thumbnail(at(2)!!.removeSuffix(".png"))
                    (at(1) == "front" || at(1) == "core") && s.size == 3 -> product.handle(at(1)!!, at(2)!!, request, base)
                    else -> notFound(s.joinToString("/"))
                }
                // the point script may come as a longer path (UriRepositoryImpl.getPointUri)
                "bef" -> s.lastOrNull()?.substringAfterLast('/')?.let { search.handle(it, request, base) } ?: notFound("bef")
                "content" -> if (s.size == 3) files.content(at(1)!!, at(2)!!) else notFound(s.joinToString("/"))
                "drm" -> if (s.size == 3) files.drm(at(1)!!, at(2)!!) else notFound(s.joinToString("/"))
                "front" -> frontPage(s.drop(1), base)
                else -> notFound(s.joinToString("/"))
            }
        }

        /**
         * The store's web pages (store top, item pages, my page, help…), which the app opens in a
         * browser or web view: a plain page listing the catalogue, or the series a page names.
         */
        private fun frontPage(path: List<String>, base: String): Reply {
            val now = store.now()
            val series = path.lastOrNull()?.let { store.series[it] }
            val items = (series?.let { listOf(it) } ?: store.series.values.toList()).joinToString("\n") { s ->
                val volumes = store.volumes(s.collectionId).filter { it.released(now) }
                "<li>${s.name}（${s.category.name}）: " +
                    volumes.joinToString("、") { "${it.title} ${it.currentPrice(now)}円" } + "</li>"
            }
            val title = series?.name ?: "ストア"
            return text(
                "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>$title</title></head>" +
                    "<body><h1>$title</h1><p>/${path.joinToString("/")}</p><ul>\n$items\n</ul>" +
                    "<p><a href=\"${base}front/\">ストアトップ</a></p></body></html>",
                "text/html; charset=UTF-8",
            )
        }
    }
}
