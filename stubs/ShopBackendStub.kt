/*
 * Stand-in for the shop backend (AppConfig.API_BASE_URL), for the tests and the app's start.
 * A small working replacement serving exactly the calls api/ApiService declares, on 127.0.0.1 at an
 * ephemeral port; point the app at it with System.setProperty(ApiService.BASE_URL_PROPERTY, baseUrl).
 *
 * Products, symbols, signals, the e-mail plan and the latest app version come from a JSON data file
 * (stubs/shop-data.json unless another is given), read again on every request. License validation is
 * a licence server: it always refuses, and so does every lookup by license key. The e-mail
 * subscription is billing: unpaid, and device activation refused, unless a test's own call
 * markEmailPaid(email) says otherwise. Register/login keep users in memory; no license key is issued.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ShopBackendStub(private val dataFile: File = File(DATA_FILE)) {

    companion object {
        const val DATA_FILE = "stubs/shop-data.json"
    }

    private class User(val id: Int, val name: String, val email: String, val password: String)

    private val gson = Gson()
    private val users = ConcurrentHashMap<String, User>()
    /** Paid e-mails, each with the device ids activated under it. */
    private val paidEmails = ConcurrentHashMap<String, MutableSet<String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL, ending with "/", to pass as ApiService.BASE_URL_PROPERTY. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    /** A test's own call (not reachable over HTTP): the e-mail's subscription is paid from now on. */
    fun markEmailPaid(email: String) {
        paidEmails.putIfAbsent(email, ConcurrentHashMap.newKeySet())
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val (status, reply) = try {
                val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
                when ("${ex.requestMethod} ${ex.requestURI.path}") {
                    "GET /license/validate" -> refused()
                    "GET /symbols" -> lookup(data, query) { mapOf("success" to true, "symbols" to it["symbols"]) }
                    "GET /product-images" -> lookup(data, query) { p ->
                        mapOf("success" to true) + listOf("productId", "productName", "productDescription",
                            "mainImage", "logo", "platform").associateWith { p[it] }
                    }
                    "GET /signals" -> signals(data, query["api_code"])
                    "GET /email-subscription" -> emailSubscription(data, query["email"].orEmpty())
                    "POST /email-subscription/activate" -> activate(data, body(ex))
                    "POST /auth/register" -> register(body(ex))
                    "POST /auth/login" -> login(body(ex))
                    "GET /app/version" -> 200 to data["version"].asJsonObject.apply { addProperty("success", true) }
                    else -> 404 to mapOf("success" to false, "error" to "Not found")
                }
            } catch (e: Exception) {
                500 to mapOf("success" to false, "error" to "Server error: ${e.message}")
            }
            val bytes = gson.toJson(reply).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun body(ex: HttpExchange): JsonObject =
        gson.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()

    /** A refusal is a 403: a 2xx refusal would be stored by LicenseValidator.refreshLicenseStatus as a perpetual license. */
    private fun refused(): Pair<Int, Any> = 403 to mapOf("success" to false, "error" to "Invalid license key")

    private fun error(message: String): Pair<Int, Any> = 200 to mapOf("success" to false, "error" to message)

    private fun products(data: JsonObject) = data["products"].asJsonArray.map { it.asJsonObject }

    /** symbols and product-images: a product by api_code or product_id; a license key is refused. */
    private fun lookup(data: JsonObject, query: Map<String, String>, reply: (JsonObject) -> Any): Pair<Int, Any> {
        if ("license_key" in query) return refused()
        val (field, value) = query["api_code"]?.let { "apiCode" to it }
            ?: query["product_id"]?.let { "productId" to it }
            ?: return 400 to mapOf("success" to false, "error" to "api_code, product_id or license_key required")
        val product = products(data).firstOrNull { it[field].asString == value } ?: return error("Product not found")
        return 200 to reply(product)
    }

    private fun signals(data: JsonObject, apiCode: String?): Pair<Int, Any> {
        if (products(data).none { it["apiCode"].asString == apiCode }) return error("Unknown api code")
        return 200 to mapOf("success" to true, "signals" to (data["signals"].asJsonObject[apiCode] ?: JsonArray()))
    }

    private fun emailSubscription(data: JsonObject, email: String): Pair<Int, Any> {
        val devices = paidEmails[email] ?: return 200 to mapOf("success" to true, "emailActive" to false,
            "subscriptionValid" to false, "message" to "Email subscription not active")
        val plan = data["emailSubscription"].asJsonObject
        return 200 to mapOf("success" to true, "emailActive" to true, "subscriptionValid" to true,
            "deviceLimit" to plan["deviceLimit"], "devicesUsed" to devices.size,
            "subscriptionDays" to plan["subscriptionDays"])
    }

    private fun activate(data: JsonObject, request: JsonObject): Pair<Int, Any> {
        val devices = paidEmails[request["email"]?.asString] ?: return error("Email subscription not active")
        val plan = data["emailSubscription"].asJsonObject
        val deviceId = request["deviceId"]?.asString.orEmpty()
        if (deviceId !in devices && devices.size >= plan["deviceLimit"].asInt) return error("Device limit reached")
        devices += deviceId
        return 200 to mapOf("success" to true, "devicesUsed" to devices.size,
            "subscriptionDays" to plan["subscriptionDays"], "message" to "Device activated")
    }

    private fun register(request: JsonObject): Pair<Int, Any> {
        val email = request["email"]?.asString.orEmpty()
        if (users.containsKey(email)) return 409 to mapOf("success" to false, "error" to "Email already registered")
        val user = User(users.size + 1, request["name"]?.asString.orEmpty(), email, request["password"]?.asString.orEmpty())
        users[email] = user
        return 200 to mapOf("success" to true, "userId" to user.id, "message" to "Registration successful")
    }

    private fun login(request: JsonObject): Pair<Int, Any> {
        val user = users[request["email"]?.asString.orEmpty()]
            ?: return 404 to mapOf("success" to false, "error" to "Account not found")
        if (user.password != request["password"]?.asString) {
            return 401 to mapOf("success" to false, "error" to "Invalid email or password")
        }
        return 200 to mapOf("success" to true, "userId" to user.id, "token" to UUID.randomUUID().toString(),
            "user" to mapOf("name" to user.name, "email" to user.email))
    }
}
