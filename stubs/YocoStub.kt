// Stand-in for Yoco's checkout API (https://payments.yoco.com), for the tests and the app's start.
// A billing stand-in: POST /api/checkouts creates a checkout and answers its id and a page URL
// (GET /checkout/<id>, served here); the page only offers to cancel, and no checkout is ever paid.
// The app reaches it through the system property eanexus.yoco.base_url = baseUrl.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves two routes from one loopback HttpServer on a port chosen at start: creation checks the
 * amount and that the currency is ZAR, stores the checkout in a concurrent map under a random ch_
 * id, and answers with a page URL built from baseUrl, which the page route then looks up in the
 * same map. The constructor is private, so start must be used; it registers both routes before the
 * server starts.
 */
class YocoStub private constructor(private val server: HttpServer) {

    /** A checkout as the app asked for it; status stays "created". */
    data class Checkout(
        val id: String,
        val amount: Int,
        val currency: String,
        val successUrl: String?,
        val cancelUrl: String?,
        val failureUrl: String?,
        val metadata: JsonObject?,
        val status: String = "created"
    )

    private val gson = Gson()
    private val store = ConcurrentHashMap<String, Checkout>()

    /** Checkouts created so far, by id. */
    val checkouts: Map<String, Checkout> get() = store

    /** Ends with "/"; set it as the system property eanexus.yoco.base_url. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun createCheckout(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return send(exchange, 405, "application/json", error("Method not allowed"))
        val body = try {
            gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        } catch (e: Exception) {
            null
        } ?: return send(exchange, 400, "application/json", error("Invalid JSON body"))

        val amount = body.get("amount")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val currency = body.get("currency")?.takeIf { it.isJsonPrimitive }?.asString
        if (amount <= 0) return send(exchange, 400, "application/json", error("amount must be a positive number of cents"))
        if (currency != "ZAR") return send(exchange, 400, "application/json", error("currency must be ZAR"))

        fun url(name: String) = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        val checkout = Checkout(
            id = "ch_" + UUID.randomUUID().toString().replace("-", ""),
            amount = amount,
            currency = currency,
            successUrl = url("successUrl"),
            cancelUrl = url("cancelUrl"),
            failureUrl = url("failureUrl"),
            metadata = body.get("metadata")?.takeIf { it.isJsonObject }?.asJsonObject
        )
        store[checkout.id] = checkout

        val reply = JsonObject().apply {
            addProperty("id", checkout.id)
            addProperty("redirectUrl", "${baseUrl}checkout/${checkout.id}")
            addProperty("status", checkout.status)
            addProperty("amount", checkout.amount)
            addProperty("currency", checkout.currency)
            add("metadata", checkout.metadata)
        }
        send(exchange, 200, "application/json", reply.toString())
    }

    private fun checkoutPage(exchange: HttpExchange) {
        val id = exchange.requestURI.path.removePrefix("/checkout/")
        val checkout = store[id] ?: return send(exchange, 404, "text/html", "<html><body>Unknown checkout</body></html>")
        val rands = "%d.%02d".format(checkout.amount / 100, checkout.amount % 100)
        val cancel = checkout.cancelUrl?.let { "<p><a href=\"${escape(it)}\">Cancel</a></p>" } ?: ""
        val page = """
            <html><head><title>Yoco checkout (stand-in)</title></head><body>
            <h1>Pay R$rands</h1>
            <p>This is a stand-in for Yoco's payment page; it takes no payment.</p>
            $cancel
            </body></html>
        """.trimIndent()
        send(exchange, 200, "text/html", page)
    }

    private fun error(message: String) = JsonObject().apply { addProperty("errorMessage", message) }.toString()

    private fun escape(text: String) =
        text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")

    private fun send(exchange: HttpExchange, code: Int, type: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1 with an ephemeral port. */
        fun start(): YocoStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val stub = YocoStub(server)
            server.createContext("/api/checkouts") { stub.createCheckout(it) }
            server.createContext("/checkout/") { stub.checkoutPage(it) }
            server.start()
            return stub
        }
    }
}
