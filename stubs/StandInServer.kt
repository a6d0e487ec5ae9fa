/*
 * Stand-in for the two servers the app talks to, which can't be had here: the media CDN
 * (https://cdn.example/media/<book id>/chapter_<n>/<file>, files served from stubs/cdn) and the
 * progress-sync API (https://<book host>.sync.example/api/sync?code=<passcode>: POST stores what the
 * app pushes per code and book, GET returns it under "books"). One HTTPS server on 127.0.0.1:443
 * serves both; stubs/hosts points the app's own host names at this machine and stubs/standin.p12
 * holds the server's self-signed certificate (both set in surefire's argLine).
 */
package today.betters.artofgoodlife.stubs

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {
    /** The folder that the CDN serves, "stubs/cdn" unless this system property names another. */
    const val MEDIA_ROOT_PROPERTY = "standin.media.root"

    // Robolectric may load this class once per sandbox: the running server is kept JVM-wide.
    private const val SERVER_PROPERTY = "standin.server"

    fun start() {
        synchronized(System.getProperties()) {
            if (System.getProperties()[SERVER_PROPERTY] == null) System.getProperties()[SERVER_PROPERTY] = create()
        }
    }

    private fun create(): HttpServer {
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream("stubs/standin.p12").use { keyStore.load(it, "standin".toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, "standin".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)

        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/media/", ::serveMedia)
        server.createContext("/api/sync", SyncApi()::handle)
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
        return server
    }

    /** Stops the server, as when the network is down; [start] brings it back with empty storage. */
    fun stop() = synchronized(System.getProperties()) {
        (System.getProperties().remove(SERVER_PROPERTY) as? HttpServer)?.stop(0)
    }

    private fun serveMedia(exchange: HttpExchange) = try {
        media(exchange)
    } finally {
        exchange.close()
    }

    private fun media(exchange: HttpExchange) {
        val root = File(System.getProperty(MEDIA_ROOT_PROPERTY, "stubs/cdn")).canonicalFile
        val file = File(root, URLDecoder.decode(exchange.requestURI.rawPath, "UTF-8")).canonicalFile
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) {
            send(exchange, 404, "text/plain", "Not found".toByteArray())
            return
        }
        exchange.responseHeaders.add("Content-Type", if (file.name.endsWith(".pdf")) "application/pdf" else "audio/wav")
        if (exchange.requestMethod == "HEAD") {
            exchange.responseHeaders.add("Content-Length", file.length().toString())
            exchange.sendResponseHeaders(200, -1)
        } else {
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    /** Progress per sync code and book: what the last POST stored, with its time as updated_at. */
    private class SyncApi {
        private val store = ConcurrentHashMap<String, JsonObject>()

        fun handle(exchange: HttpExchange) = try {
            sync(exchange)
        } finally {
            exchange.close()
        }

        private fun sync(exchange: HttpExchange) {
            val code = exchange.requestURI.rawQuery?.split('&')
                ?.firstOrNull { it.startsWith("code=") }?.let { URLDecoder.decode(it.removePrefix("code="), "UTF-8") }
            if (code.isNullOrEmpty()) {
                send(exchange, 400, "application/json", """{"error":"missing code"}""".toByteArray())
                return
            }
            when (exchange.requestMethod) {
                "GET" -> {
                    val books = JsonObject()
                    store.filterKeys { it.startsWith("$code|") }.forEach { (key, state) -> books.add(key.substringAfter('|'), state) }
                    send(exchange, 200, "application/json", JsonObject().apply { add("books", books) }.toString().toByteArray())
                }
                "POST" -> {
                    val body = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject
                    val bookId = body.get("book_id")?.takeIf { !it.isJsonNull }?.asString
                    if (bookId == null) {
                        send(exchange, 400, "application/json", """{"error":"missing book_id"}""".toByteArray())
                        return
                    }
                    val key = "$code|$bookId"
                    val old = store[key]
                    // "replace" sends the whole state; without it the sets are added to what is stored.
                    val replace = body.get("replace")?.asBoolean == true
                    val state = JsonObject()
                    for (field in listOf("completed_chapters", "completed_meditations")) {
                        val merged = if (!replace) old?.getAsJsonObject(field)?.deepCopy() ?: JsonObject() else JsonObject()
                        body.get(field)?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (k, v) -> merged.add(k, v) }
                        state.add(field, merged)
                    }
                    for (field in listOf("focus_chapter", "hide_completed")) {
                        state.add(field, body.get(field) ?: old?.get(field) ?: JsonNull.INSTANCE)
                    }
                    state.addProperty("updated_at", body.get("timestamp")?.asLong ?: System.currentTimeMillis())
                    store[key] = state
                    send(exchange, 200, "application/json", """{"ok":true}""".toByteArray())
                }
                else -> send(exchange, 405, "application/json", """{"error":"method not allowed"}""".toByteArray())
            }
        }
    }
}
