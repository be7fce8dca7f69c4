// Stands in for the app's backend, which cannot be had here: a local HTTP server on 127.0.0.1 that answers every
// call the app makes, from its own state (accounts, tokens, orders, records) and the data file servers.json.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * [key] is the Base64 AES key the app is set to through its CUSTOM settings (CreepyConfigParams.KEY_CREEPY and
 * KEY_CREEPY_CONNECTION_CONFIG); connection configs, telegraph domains and update answers are sealed with it.
 */
class LocalBackend(
    private val key: String,
    private val dataFile: File = defaultDataFile(),
    private val port: Int = 0,
) {
    private val aesKey = SecretKeySpec(Base64.getMimeDecoder().decode(key), "AES")
        .also { require(it.encoded.size in setOf(16, 24, 32)) { "AES key must be 16, 24 or 32 bytes" } }
    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor = Executors.newCachedThreadPool { Thread(it, "local-backend").apply { isDaemon = true } }

    private class Account(val id: Int, val email: String, val locale: String) {
        var salt = ByteArray(0); var hash = ByteArray(0); var failures = 0; var lockedUntil = 0L
    }

    private class Fail(val code: Int, message: String, val error: JsonElement = JsonPrimitive(message)) : Exception(message)

    private class Req(val method: String, val path: String, val p: JsonObject, val headers: Map<String, String>, val ip: String)

    private class Res(val code: Int, val body: String, val type: String = "application/json")

    private val accounts = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, Account>()
    private val orders = ArrayList<JsonObject>()
    private val pushTokens = LinkedHashMap<String, JsonObject>()
    private val issued = HashMap<Int, Int>()

    /** What was sent by mail (password on sign-up and reset), by e-mail address. */
    val mailbox = HashMap<String, String>()

    /** Tickets, votes, feedbacks, postbacks, bids and SDK logs received, by kind. */
    val records = HashMap<String, MutableList<JsonElement>>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): LocalBackend {
        server.createContext("/") { handle(it) }
        server.executor = executor
        server.start()
        return this
    }

    /** The same answers over https on [port] (the telegraph client asks its hosts over https on the default port). */
    fun serveTls(context: SSLContext, port: Int): HttpsServer =
        HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(context)
            createContext("/") { handle(it) }
            executor = this@LocalBackend.executor
            start()
        }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val res = try {
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body: Map<String, JsonElement> = when {
                raw.isBlank() -> emptyMap()
                raw.trimStart().startsWith("{") -> Json.parseToJsonElement(raw).jsonObject
                else -> form(raw).mapValues { JsonPrimitive(it.value) }
            }
            val params = JsonObject(form(ex.requestURI.rawQuery).mapValues { JsonPrimitive(it.value) } + body)
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val req = Req(ex.requestMethod, ex.requestURI.path.trim('/'), params, headers, ex.remoteAddress.address.hostAddress)
            synchronized(this) { route(req) }
        } catch (f: Fail) {
            Res(f.code, obj("message" to f.message, "error" to f.error).toString())
        } catch (e: IllegalArgumentException) {
            Res(400, obj("message" to "Invalid data", "error" to e.message).toString())
        } catch (e: Exception) {
            Res(500, obj("message" to "Server error", "error" to e.toString()).toString())
        }
        val bytes = res.body.toByteArray()
        ex.responseHeaders.add("Content-Type", "${res.type}; charset=utf-8")
        ex.sendResponseHeaders(res.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private val posts = setOf(
        "login", "register", "forgot", "logout", "token/check", "orders", "v2/user/support/ticket", "v1/votes",
        "v4/feedbacks", "device-token/add", "device-token/refresh", "bid", "sdklog",
    )

    private fun route(r: Req): Res {
        if ((r.path in posts || r.path.startsWith("postback/")) && r.method != "POST") throw Fail(405, "Method not allowed")
        return when (r.path) {
            "" -> Res(200, """{"service":"OK"}""")
            "login" -> login(r)
            "register" -> register(r)
            "forgot" -> forgot(r)
            "logout" -> { tokens.remove(r.bearer()); Res(200, "{}") }
            "token/check" -> wrap(obj("is_valid" to (tokens[r.bearer()] != null)))
            "account" -> account(r)
            "servers" -> wrap(servers(r))
            "nodes" -> wrap(JsonArray(list("nodes").map { nodeJson(it) }))
            "connection-config" -> connectionConfig(r)
            "offers" -> wrap(JsonArray(list("offers").map { offer(it) }))
            "orders" -> order(r)
            "v2/user/support/ticket" -> ticket(r)
            "v1/votes" -> vote(r)
            "v4/feedbacks" -> feedback(r)
            "device-token/add", "device-token/refresh" -> pushToken(r)
            "popups", "popups/debug" -> Res(200, popups(r).toString())
            "configs.json" -> Res(200, obj("payload" to data.s("activePool")).toString())
            "ip" -> Res(200, geolocation(r.ip).toString())
            "update", "update/dev" -> update(r.path == "update/dev")
            "bid" -> bid(r)
            "sdklog" -> { record("sdklog", r.p); Res(200, "{}") }
            else -> when {
                r.path == "telegraph" || r.path.startsWith("getPage") -> telegraph()
                r.path.startsWith("postback/") -> { record(r.path, r.p); Res(200, obj("status" to "unpaid").toString()) }
                r.path.startsWith("pay/") -> payPage(r.path.removePrefix("pay/"))
                else -> throw Fail(404, "Not found")
            }
        }
    }

    // --- accounts -------------------------------------------------------------------------------------------------

    private fun login(r: Req): Res {
        val email = r.str("email")?.trim()?.lowercase()
        val md5 = r.str("password")?.lowercase()
        if (email.isNullOrEmpty() || md5 == null || !md5.matches(Regex("[0-9a-f]{32}"))) throw Fail(400, "Invalid data")
        val account = accounts[email] ?: throw Fail(401, "User not found")
        if (account.lockedUntil > System.currentTimeMillis()) throw Fail(429, "Too many tries")
        if (!MessageDigest.isEqual(hash(account.salt, md5), account.hash)) {
            if (++account.failures >= MAX_TRIES) {
                account.failures = 0
                account.lockedUntil = System.currentTimeMillis() + LOCK_MS
            }
            throw Fail(401, "Wrong e-mail or password")
        }
        account.failures = 0
        return wrap(obj("token" to issueToken(account)))
    }

    private fun register(r: Req): Res {
        val email = validEmail(r)
        if (email in accounts) throw Fail(409, "Email already exists", obj("email" to listOf("The email has already been taken.")))
        val account = Account(accounts.size + 1, email, r.str("locale") ?: "en")
        accounts[email] = account
        val password = setNewPassword(account)
        return wrap(obj("token" to issueToken(account), "password" to password))
    }

    private fun forgot(r: Req): Res {
        val email = validEmail(r)
        val account = accounts[email] ?: throw Fail(400, "User not found", obj("email" to listOf("The selected email is invalid.")))
        setNewPassword(account)
        return Res(200, "{}")
    }

    private fun account(r: Req): Res {
        val a = tokens[r.bearer()] ?: throw Fail(401, "Unauthenticated")
        val last = orders.lastOrNull { it.s("email") == a.email }
        return wrap(
            obj(
                "id" to a.id, "email" to a.email, "access_type" to "free", "access_days_left" to 0, "ends_at" to null,
                "subscription_offer_access_month" to null, "subscription_gateway_key" to last?.s("payment_type"),
            ),
        )
    }

    private fun validEmail(r: Req): String {
        val email = r.str("email")?.trim()?.lowercase()
        if (email == null || !email.matches(EMAIL)) throw Fail(400, "Invalid data", obj("email" to listOf("The email must be a valid email address.")))
        return email
    }

    /** A new random password; only its salted PBKDF2 hash (over the MD5 hex the app sends) is kept. */
    private fun setNewPassword(account: Account): String {
        val password = (1..10).map { ALNUM[random.nextInt(ALNUM.length)] }.joinToString("")
        account.salt = ByteArray(16).also(random::nextBytes)
        account.hash = hash(account.salt, hex(MessageDigest.getInstance("MD5").digest(password.toByteArray())))
        mailbox[account.email] = password
        println("LocalBackend: mail to ${account.email}: your password is $password")
        return password
    }

    private fun hash(salt: ByteArray, md5: String): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(md5.toCharArray(), salt, 10_000, 256)).encoded

    private fun issueToken(account: Account): String =
        hex(ByteArray(24).also(random::nextBytes)).also { tokens[it] = account }

    // --- servers, nodes, connection configs -------------------------------------------------------------------------

    private fun node(id: Int) = list("nodes").first { it.i("nodeId") == id }

    private fun nodeJson(n: JsonObject) =
        obj("nodeId" to n.i("nodeId"), "node_id" to n.i("nodeId"), "ip_address" to n.s("ip"), "host" to n.s("host"), "key" to n.s("key"))

    private fun servers(r: Req): JsonArray {
        val iso = (r.str("country") ?: geo(r.ip)?.s("iso"))?.lowercase()
        return JsonArray(list("servers").map { s ->
            val nodes = s["nodes"]!!.jsonArray.map { node(it.jsonPrimitive.content.toInt()) }
            val used = nodes.sumOf { issued[it.i("nodeId")] ?: 0 }
            JsonObject(s + mapOf(
                "isNearest" to JsonPrimitive(s.s("countryCode") == iso),
                "load" to JsonPrimitive(minOf(1.0, s.d("load") + used * 0.01)),
                "nodes" to JsonArray(nodes.map { nodeJson(it) }),
            ))
        })
    }

    private fun connectionConfig(r: Req): Res {
        val poolId = r.str("nodes_pool_id") ?: r.str("pool_uuid") ?: throw Fail(400, "Invalid data", JsonPrimitive("pool is required"))
        // The engine asks for a server's nodes under the server's id; a premium server is refused (no account is paid).
        val pool = (list("pools") + list("servers")).firstOrNull { it.s("id") == poolId } ?: throw Fail(404, "Unknown pool")
        if (pool["premium"]?.jsonPrimitive?.contentOrNull == "true" || pool.s("type") == "premium") throw Fail(403, "Premium access required")
        val xor = if (r.str("xor") == "1") "XOR" else ""
        val protocol = (r.str("protocol") ?: r.str("protocols"))?.let { norm(it) + xor }
        val candidates = pool["nodes"]!!.jsonArray.map { node(it.jsonPrimitive.content.toInt()) }
            .filter { n -> protocol == null || n["protocols"]!!.jsonArray.any { norm(it.jsonPrimitive.content) == protocol } }
        val wanted = r.str("node_id")?.toIntOrNull()?.takeIf { it != -1 }
        val last = (r.str("last_connected_node_id") ?: r.str("last_node_id"))?.toIntOrNull()
        val chosen = if (wanted != null) {
            candidates.firstOrNull { it.i("nodeId") == wanted } ?: throw Fail(404, "Node not available")
        } else {
            (candidates.filter { it.i("nodeId") != last }.ifEmpty { candidates })
                .minByOrNull { issued[it.i("nodeId")] ?: 0 } ?: throw Fail(404, "No node supports $protocol")
        }
        val id = chosen.i("nodeId")
        issued[id] = (issued[id] ?: 0) + 1
        val supports = chosen["protocols"]!!.jsonArray.map { norm(it.jsonPrimitive.content) }.toSet()
        fun flag(p: String) = if (p in supports) 1 else 0
        val user = r.headers["uuid-app"] ?: tokens[r.bearer()]?.email ?: r.ip
        val ip = chosen.s("ip")
        fun ovpn(proto: String, port: Int, scramble: Boolean) =
            "client\ndev tun\nproto $proto\nremote $ip $port\n" + (if (scramble) "scramble xormask ${chosen.s("key")}\n" else "") + "auth-user-pass\n"
        val tcp = chosen.i("tcpPort")
        val udp = chosen.i("udpPort")
        val config = obj(
            "node_id" to id, "ip_address" to ip, "host" to chosen.s("host"), "city" to chosen.s("city"),
            "scheme" to (protocol ?: supports.first()).lowercase(), "shared_key" to hex(ByteArray(16).also(random::nextBytes)),
            "ovpn_tcp_port" to tcp, "ovpn_udp_port" to udp,
            "access_user" to "u" + hex(MessageDigest.getInstance("SHA-256").digest(user.toByteArray())).take(15),
            "access_key" to hex(ByteArray(16).also(random::nextBytes)),
            "connection_expires_at" to Instant.now().epochSecond + 3600,
            "ovpn_config_tcp" to ovpn("tcp", tcp, false), "ovpn_config_udp" to ovpn("udp", udp, false),
            "ovpn_config_tcp_xor" to ovpn("tcp", tcp, true), "ovpn_config_udp_xor" to ovpn("udp", udp, true),
            "is_ike2_supt" to flag("IKE2"), "is_xray_supt" to flag("XRAY"), "is_udp_supt" to flag("UDP"),
            "is_tcp_supt" to flag("TCP"), "is_udp_xor_supt" to flag("UDPXOR"), "is_tcp_xor_supt" to flag("TCPXOR"),
        )
        return wrap(JsonPrimitive(seal(obj("data" to config).toString(), "nonce", "payload")))
    }

    // --- geolocation --------------------------------------------------------------------------------------------------

    private fun geo(ip: String): JsonObject? {
        val addr = InetAddress.getByName(ip).address
        fun num(a: String) = InetAddress.getByName(a).address.takeIf { it.size == addr.size }?.let { BigInteger(1, it) }
        val n = BigInteger(1, addr)
        return list("geo").firstOrNull { g ->
            val from = num(g.s("from")!!)
            val to = num(g.s("to")!!)
            from != null && to != null && n >= from && n <= to
        }
    }

    private fun geolocation(ip: String): JsonObject {
        val g = geo(ip)
        return obj(
            "ip" to ip, "country_code" to g?.s("iso"), "iso_code" to g?.s("iso"), "country" to g?.s("country"),
            "city" to g?.s("city"), "is_protected" to list("nodes").any { it.s("ip") == ip },
        )
    }

    // --- offers and orders (always unpaid) ---------------------------------------------------------------------------

    private fun offer(o: JsonObject): JsonObject {
        val months = o.i("months")
        val month = o.d("monthCost")
        val base = list("offers").filter { it.i("months") == 1 }.minOfOrNull { it.d("monthCost") } ?: month
        fun r2(v: Double) = Math.round(v * 100) / 100.0
        val price = obj(
            "final_month_cost" to month, "original_month_cost" to base, "economy_percent" to r2((1 - month / base) * 100),
            "original_raw_cost" to r2(base * months), "final_cost" to r2(month * months), "currency_code" to "USD",
        )
        return obj("id" to o.s("id"), "slug" to o.s("slug"), "prices" to listOf(price))
    }

    private fun order(r: Req): Res {
        val source = list("offers").firstOrNull { it.s("id") == r.str("offer_id") } ?: throw Fail(400, "Invalid data", JsonPrimitive("unknown offer"))
        val price = offer(source)["prices"]!!.jsonArray[0].jsonObject
        val id = orders.size + 1
        val order = obj(
            "id" to id, "requested_amount" to price.d("final_cost"), "requested_currency" to (r.str("currency_code") ?: "USD"),
            "converted_amount" to price.d("final_cost"), "converted_currency" to "USD", "payment_type" to (r.str("gateway") ?: "web"),
            "plan_name" to source.s("slug"), "status" to 0, "created_at" to Instant.now().toString(), "payment_url" to "${url}pay/$id",
        )
        orders += JsonObject(order + mapOf("email" to JsonPrimitive(tokens[r.bearer()]?.email), "is_recurring" to (r.p["is_recurring"] ?: JsonNull)))
        return wrap(order)
    }

    private fun payPage(id: String): Res {
        val o = orders.firstOrNull { it.s("id") == id } ?: throw Fail(404, "Unknown order")
        val html = "<!DOCTYPE html><html><body><h3>Order #$id: ${o.s("plan_name")}, ${o.s("requested_amount")} ${o.s("requested_currency")}</h3>" +
            "<p>Payment cannot be taken on this local server. The order stays unpaid.</p></body></html>"
        return Res(200, html, "text/html")
    }

    // --- support, votes, feedback, push tokens ------------------------------------------------------------------------

    private fun ticket(r: Req): Res {
        val invalid = listOf("name", "email", "description", "subject")
            .filter { r.str(it).isNullOrBlank() || (it == "email" && !r.str(it)!!.trim().lowercase().matches(EMAIL)) }
        if (invalid.isNotEmpty()) throw Fail(400, "Invalid data", obj(*invalid.map { it to listOf("The $it field is invalid.") }.toTypedArray()))
        return wrap(obj("id" to record("tickets", r.p)))
    }

    private fun vote(r: Req): Res {
        val type = r.str("type")?.toIntOrNull()
        if (type !in setOf(1, 2)) throw Fail(400, "Invalid data", JsonPrimitive("type must be 1 or 2"))
        record("votes", r.p)
        return wrap(obj("type" to type, "count" to records["votes"]!!.count { it.jsonObject.s("type") == type.toString() }))
    }

    private fun feedback(r: Req): Res {
        val given = listOf("groups", "reasons").any { (r.p[it] as? JsonArray)?.isNotEmpty() == true } || !r.str("detail").isNullOrBlank()
        if (!given) throw Fail(400, "Invalid data", JsonPrimitive("no reasons given"))
        return wrap(obj("id" to record("feedbacks", r.p)))
    }

    private fun pushToken(r: Req): Res {
        val entry = obj("locale" to r.str("locale"), "geo_tag" to r.str("geo_tag"), "email" to tokens[r.bearer()]?.email)
        val status = if (r.path.endsWith("add")) {
            val token = r.str("device_token")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "Invalid data")
            pushTokens.put(token, entry) == null
        } else {
            val new = r.str("new_token")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "Invalid data")
            val known = pushTokens.remove(r.str("old_token")) != null
            pushTokens[new] = entry
            known
        }
        return Res(200, obj("status" to status).toString())
    }

    // --- popups, telegraph, update ------------------------------------------------------------------------------------

    private fun popups(r: Req): JsonArray {
        val lang = (r.str("locale") ?: r.headers["accept-language"] ?: "en").take(2).lowercase()
        return JsonArray(list("popups").map { p ->
            val t = p["translations"]!!.jsonObject
            fun tr(l: String) = t[l]?.jsonObject?.let { obj("title" to it.s("title"), "description" to it.s("description"), "buttonText" to it.s("buttonText"), "buttonUrl" to url) }
            obj(
                "id" to p.i("id"), "kind" to p.i("kind"), "position" to p.i("position"), "trigger" to p.i("trigger"), "name" to p.s("name"),
                "info" to obj("translation" to (tr(lang) ?: tr("en")), "fallbackTranslation" to tr("en")),
            )
        })
    }

    private fun telegraph(): Res {
        val domains = obj("domainApi" to url, "domainCdn" to url, "domainGapi" to url)
        val sealed = seal(domains.toString(), "iv", "data")
        return Res(200, obj("ok" to true, "result" to obj("items" to listOf(obj("values" to listOf(sealed))))).toString())
    }

    private fun update(dev: Boolean): Res {
        val u = data["update"]!!.jsonObject
        val v = obj("url" to url + u.s("file"), "version" to u.s("version"), "version_int" to u.i("versionInt"))
        val body = if (dev) obj("cdn" to v, "google-play" to v)
        else obj("android" to obj("cdn" to v, "apk" to v, "play_market" to v, "amazon" to v, "huawei" to v))
        return wrap(JsonPrimitive(seal(obj("data" to body).toString(), "iv", "payload")))
    }

    // --- ad bid of the app's own ad SDK -------------------------------------------------------------------------------

    private fun bid(r: Req): Res {
        record("bids", r.p)
        val size = r.p["adSize"] as? JsonObject
        val w = size?.d("width")?.takeIf { it > 0 } ?: 320.0
        val h = size?.d("height")?.takeIf { it > 0 } ?: 50.0
        val floor = r.p["bidFloor"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        val eligible = list("ads").filter { it.d("price") >= floor }
        if (eligible.isEmpty()) return Res(200, obj("error" to "No fill").toString())
        val ad = eligible[(records["bids"]!!.size - 1) % eligible.size]
        val html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>" +
            "<body style=\"margin:0\"><div style=\"width:${w.toInt()}px;height:${h.toInt()}px;background:${ad.s("color")};color:#fff;" +
            "font-family:sans-serif;display:flex;flex-direction:column;justify-content:center;align-items:center;text-align:center\">" +
            "<b>${esc(ad.s("title")!!)}</b><span>${esc(ad.s("text")!!)}</span>" +
            (if (r.str("rewarded") == "true") "<small>Reward after viewing</small>" else "") + "</div></body></html>"
        val info = obj(
            "requestId" to hex(ByteArray(8).also(random::nextBytes)), "placementName" to r.str("placementName"),
            "price" to ad.d("price"), "currency" to "USD", "testMode" to (r.str("testMode") == "true"),
        )
        val scene = obj("type" to "WebView", "baseUrl" to url, "html" to html, "timeoutMsec" to 10_000, "clickBrowser" to 0)
        return Res(200, obj("responseInfo" to info, "scenes" to listOf(scene)).toString())
    }

    // --- helpers ------------------------------------------------------------------------------------------------------

    private fun seal(plain: String, ivName: String, cipherName: String): String {
        val iv = ByteArray(16).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, aesKey, IvParameterSpec(iv)) }
        val env = obj(ivName to b64(iv), cipherName to b64(cipher.doFinal(plain.toByteArray())))
        return b64(env.toString().toByteArray())
    }

    private fun record(kind: String, p: JsonObject): Int {
        val list = records.getOrPut(kind) { mutableListOf() }
        list += p
        return list.size
    }

    private fun list(name: String) = data[name]!!.jsonArray.map { it.jsonObject }

    private fun wrap(value: JsonElement) = Res(200, obj("data" to value).toString())

    private fun Req.str(k: String) = p[k]?.let { (it as? JsonPrimitive)?.contentOrNull ?: it.toString() }

    private fun Req.bearer() = headers["authorization"]?.removePrefix("Bearer ")?.trim()

    private fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.i(k: String) = s(k)!!.toInt()

    private fun JsonObject.d(k: String) = s(k)?.toDoubleOrNull() ?: 0.0

    companion object {
        private const val MAX_TRIES = 5
        private const val LOCK_MS = 60_000L
        private const val ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        fun defaultDataFile(): File =
            LocalBackend::class.java.getResource("servers.json")?.takeIf { it.protocol == "file" }?.let { File(it.toURI()) }
                ?: listOf("stubs/backend/backend/servers.json", "../stubs/backend/backend/servers.json").map(::File).first { it.exists() }

        private fun form(s: String?): Map<String, String> =
            s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }

        private fun norm(protocol: String) = protocol.uppercase().filter { it.isLetterOrDigit() }.replace("IKEV2", "IKE2")

        private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }

        private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)

        private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

        private fun json(v: Any?): JsonElement = when (v) {
            null -> JsonNull
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            is List<*> -> JsonArray(v.map(::json))
            else -> JsonPrimitive(v.toString())
        }

        private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { it.first to json(it.second) })
    }
}

/** Runs the server on its own: `[key [port [data file]]]`; without a key one is made and printed. */
fun main(args: Array<String>) {
    val key = args.getOrNull(0) ?: System.getenv("BACKEND_KEY") ?: Base64.getEncoder().encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })
    val backend = LocalBackend(key, args.getOrNull(2)?.let(::File) ?: LocalBackend.defaultDataFile(), args.getOrNull(1)?.toInt() ?: 0).start()
    println("Local backend at ${backend.url} (AES key $key)")
    Thread.currentThread().join()
}
