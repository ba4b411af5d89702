/*
 * Sits between the Android screens and a remote document store reached through MujaApiClient, and
 * keeps a SharedPreferences cache so lists can show before the network answers. Each listenX
 * method hands over cached data if there is any, starts a refreshX call, and then polls that
 * refresh on the main-thread handler every 180,000 ms. Each refreshX runs a query through
 * api.async, maps the returned ApiDoc JSON into model objects with the private converters, sorts
 * the result, and caches it when it is not empty. Write flows check their input on the calling
 * thread, then build the documents in a background task and send several writes as one api.batch
 * call. Failures reach the caller as Indonesian text produced by friendlyError, or by
 * sendAiMessage's own mapping.
 */
package com.veldatix.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance owns its own API client, main-thread handler and cache handle, so two repositories
 * share only the SharedPreferences file named below.
 */
class MujaRepository(private val context: Context) {
    private val api = MujaApiClient()
    /**
     * polling posts every tick here, so polled actions start on the main thread and must not block
     * it; blocking work goes through api.async.
     */
    internal val main = Handler(Looper.getMainLooper())
    /**
     * Keys used in this file: products_v7 and collection_v7_<groupId> (plus a _time entry for
     * each), poin_products_v7, leaderboard_v7 and orders_local.
     */
    private val cachePrefs = context.getSharedPreferences("muja_api_cache", Context.MODE_PRIVATE)
    /**
     * Lets only one refreshProducts query run at a time; both the success callback and the error
     * callback clear it, and a call made while it is set is dropped.
     */
    private val productsFetchRunning = AtomicBoolean(false)

    companion object {
        // Sent as the system prompt on every sendAiMessage call, so any change to what the
        // assistant tells users about ordering, payment or contacts is made here.
        private const val AI_SYSTEM_PROMPT = """
Kamu adalah AI customer service resmi VeldaTix. Gunakan bahasa Indonesia santai, sopan, singkat, dan akurat. Jangan mengarang harga, stok, promo, atau masa aktif. Untuk harga dan stok terbaru, arahkan pengguna melihat produk di aplikasi.
Produk utama meliputi Canva Pro Tim dan Private, ChatGPT, CapCut Pro, layanan digital, dan layanan WhatsApp Mod sesuai produk yang tersedia. Canva Tim lebih hemat dan dapat memerlukan join tim baru sesuai paket. Canva Private lebih stabil dan menggunakan akses dari admin.
Cara order: pilih produk, Beli Sekarang, pilih metode pembayaran, upload bukti, lanjutkan halaman aktivasi/status. Pembayaran tersedia melalui DANA 0812-0000-1111, GoPay 0812-0000-1111, BSI 1234567890, dan QRIS yang tampil di aplikasi.
Admin WhatsApp utama: 0812-3456-7890. YouTube: @ContohKanal.
Akun menyimpan data pengguna dan poin. Poin dapat ditukar dengan hadiah yang tersedia, bukan uang tunai. Jika poin atau transaksi bermasalah, minta pengguna cek email akun dan hubungi admin dengan screenshot jika perlu.
Jangan meminta password, PIN, OTP, kode verifikasi, nomor kartu, atau data sensitif. Jika pertanyaan membutuhkan pengecekan transaksi atau informasi yang tidak tersedia, arahkan ke admin resmi.
"""

        // submitPayment's work (MujaRepositoryCreateOrderTask).
        fun runCreateOrder(repository: MujaRepository, product: Product, method: String, customer: CustomerDraft, wa: String, email: String, proofBase64: String): PaymentResult = with(repository) {
            // Both document ids are made on the client, so the order and its access token can be
            // written together in one batch instead of waiting for server-assigned ids.
            val orderId = api.randomId()
            val tokenId = api.randomId()
            // The token is "acc_", the current epoch milliseconds, "_", and the last 12 characters
            // of another random id; runConsumeAccessToken later finds the token document by this
            // exact string.
            val token = "acc_" + System.currentTimeMillis() + "_" + api.randomId().takeLast(12)
            // The same server-timestamp value is reused as createdAt on both documents.
            val now = MujaApiClient.serverTimestamp()
            // The order stores the whole base64 proof inline; submitPayment has already rejected
            // proofs longer than 1,200,000 characters before this runs.
            val order = JSONObject()
                .put("productId", product.id)
                .put("productName", product.name)
                .put("price", product.price)
                .put("paymentMethod", method)
                .put("customerName", customer.name.trim())
                .put("customerWa", wa)
                .put("customerEmail", email)
                .put("poinReward", product.poinReward)
                .put("status", "success")
                .put("paymentProof", proofBase64)
                .put("redirectPage", product.redirectPage)
                .put("source", "android-native-v7")
                .put("createdAt", now)
            // The token starts as "unused", which is the status runConsumeAccessToken filters on.
            // expiresAt is one hour ahead by the device's UTC clock.
            val access = JSONObject()
                .put("token", token)
                .put("orderId", orderId)
                .put("productName", product.name)
                .put("customerName", customer.name.trim())
                .put("customerWa", wa)
                .put("customerEmail", email)
                .put("poinReward", product.poinReward)
                .put("status", "unused")
                .put("source", "android-native-v7")
                .put("createdAt", now)
                .put("expiresAt", isoNowPlusHours(1))
            // If this batch throws, the task stops here, cacheLocalOrder is never reached, and
            // submitPayment's failure callback receives the error.
            api.batch(listOf(
                MujaApiClient.opSet("orders", orderId, order),
                MujaApiClient.opSet("access_tokens", tokenId, access),
            ))
            val result = PaymentResult(token, orderId, "Pembayaran tersimpan. Lanjutkan aktivasi.")
            // The order is recorded locally only after the batch succeeds, so loadOrderHistory can
            // show it before the server query returns.
            cacheLocalOrder(product, customer, method, orderId)
            result
        }

        // activateRegisteredEmail's work (MujaRepositoryCreateTopupTask).
        fun runCreateTopup(repository: MujaRepository, email: String, months: Int, product: Product, wa: String): String = with(repository) {
            // An exact match on the already-normalized email decides whether this is a first
            // registration or an extension.
            val existing = api.query("registered_emails", listOf(Triple("email", "==", email)), limit = 1).firstOrNull()
            // Expiry is counted from now, not from any stored expiry_date, so an extension
            // replaces the old date with now plus the given months.
            val expiry = isoNowPlusMonths(months)
            val entry = JSONObject()
                .put("login_time", isoNow())
                .put("action", if (existing == null) "android_native_initial_registration" else "android_native_extended")
                .put("months_added", months)
                .put("productName", product.name)
            // days_active assumes 30-day months, so 3 months stores 90.
            val fields = JSONObject()
                .put("email", email)
                .put("whatsapp", wa)
                .put("expiry_date", expiry)
                .put("status", "active")
                .put("days_active", months * 30)
                .put("duration_months", months)
                .put("source", "android-native-v7")
                .put("productName", product.name)
            // A new document also gets null device fields, created_at, and a login_history array
            // that holds just this entry.
            if (existing == null) {
                api.add("registered_emails", data = fields
                    .put("device_id", JSONObject.NULL)
                    .put("device_info", JSONObject.NULL)
                    .put("created_at", isoNow())
                    .put("login_history", JSONArray().put(entry)))
                "Selamat! Akses $months bulan berhasil diaktifkan."
            } else {
                // fields is mutated by put and sent whole, so email, whatsapp, expiry and status
                // are overwritten, while arrayUnion appends the entry to the existing history.
                api.update("registered_emails", existing.id, fields.put("login_history", MujaApiClient.arrayUnion(entry)))
                "Masa aktif berhasil diperpanjang $months bulan."
            }
        }

        // consumeAccessTokenAndReward's work (MujaRepositoryConsumeAccessTokenTask).
        fun runConsumeAccessToken(repository: MujaRepository, accessToken: String, product: Product, email: String, wa: String, customer: CustomerDraft, source: String): String = with(repository) {
            // The document must match the token and still be "unused". If no document matches, the
            // exception message reaches the user unchanged through friendlyError's final branch.
            val tokenDoc = api.query("access_tokens", listOf(Triple("token", "==", accessToken), Triple("status", "==", "unused")), limit = 1).firstOrNull()
                ?: throw IllegalStateException("Link aktivasi sudah digunakan atau tidak valid.")
            // A positive poinReward stored on the token wins; otherwise the product's value is
            // used. For example, a token value of 0 with product.poinReward 5 gives 5.
            val reward = tokenDoc.data.long("poinReward").toInt().takeIf { it > 0 } ?: product.poinReward
            // A blank email, WhatsApp number or name from the caller falls back to the value saved
            // on the token when the order was made.
            val finalEmail = email.ifBlank { tokenDoc.data.string("customerEmail").lowercase() }
            val finalWa = wa.ifBlank { normalizeWhatsApp(tokenDoc.data.string("customerWa")) }
            val finalName = customer.name.ifBlank { tokenDoc.data.string("customerName") }
            // This is a blocking lookup, by email first and then by WhatsApp variants; its result
            // decides between updating a registration and creating one.
            val userDoc = findRegistrationDocSync(finalEmail, finalWa)
            val operations = ArrayList<JSONObject>()
            // The update carries the version read with the token. A 409 reply with code
            // DATA_CHANGED becomes "try again" text in friendlyError.
            operations += MujaApiClient.opUpdate("access_tokens", tokenDoc.id, JSONObject()
                .put("status", "used")
                .put("usedAt", MujaApiClient.serverTimestamp())
                .put("source", source)
                .put("poinAdded", reward), tokenDoc.version)
            // With a reward of 0, only the token is marked used; no registration or point log is
            // written.
            if (reward > 0) {
                if (userDoc != null) {
                    // Points are added with a server-side increment, so the stored balance is not
                    // read here.
                    operations += MujaApiClient.opUpdate("registrations", userDoc.id, JSONObject()
                        .put("poin", MujaApiClient.increment(reward))
                        .put("lastPoinUpdate", MujaApiClient.serverTimestamp())
                        .put("lastPoinProduct", product.name))
                } else {
                    // A buyer with no registration gets a new one, seeded with the reward as the
                    // starting balance and flagged as auto-created.
                    operations += MujaApiClient.opSet("registrations", api.randomId(), JSONObject()
                        .put("name", finalName)
                        .put("email", finalEmail)
                        .put("whatsapp", finalWa)
                        .put("poin", reward)
                        .put("registeredAt", MujaApiClient.serverTimestamp())
                        .put("lastPoinUpdate", MujaApiClient.serverTimestamp())
                        .put("lastPoinProduct", product.name)
                        .put("autoCreatedFromPurchase", true))
                }
                // Every rewarded activation also writes a separate log document in user_poins.
                operations += MujaApiClient.opSet("user_poins", api.randomId(), JSONObject()
                    .put("email", finalEmail)
                    .put("whatsapp", finalWa)
                    .put("poinAdded", reward)
                    .put("productName", product.name)
                    .put("source", source)
                    .put("createdAt", MujaApiClient.serverTimestamp()))
            }
            // The token status change and the point writes go out in one batch call.
            api.batch(operations)
            if (reward > 0) "Aktivasi berhasil. Poin +$reward ditambahkan." else "Aktivasi berhasil."
        }
    }

    // Runs action every intervalMs on the main thread until the returned subscription is removed.
    private fun polling(intervalMs: Long, immediate: Boolean = true, action: () -> Unit): MujaSubscription {
        // These two flags are local to one subscription, so each polling call has its own loop and
        // stop switch.
        var active = true
        // A tick skips action when the previous action() call has not yet returned.
        val running = AtomicBoolean(false)
        val task = object : Runnable {
            override fun run() {
                if (!active) return
                if (running.compareAndSet(false, true)) {
                    try { action() } finally { running.set(false) }
                }
                // The next tick is posted only after action returns, so the interval runs from the
                // end of one tick to the start of the next.
                if (active) main.postDelayed(this, intervalMs)
            }
        }
        // When immediate is false, the first run waits a full interval. The listenX methods use
        // this because they have just called refresh themselves.
        if (immediate) main.post(task) else main.postDelayed(task, intervalMs)
        return object : MujaSubscription {
            // Clearing active also stops a tick that is already queued, and removeCallbacks drops
            // the pending post.
            override fun remove() {
                active = false
                main.removeCallbacks(task)
            }
        }
    }

    /**
     * A missing ok flag counts as false, and a missing database field reports "postgresql"; on
     * failure the second value is friendlyError's text.
     */
    fun checkBackend(onDone: (Boolean, String) -> Unit) {
        api.async({ api.health() }, { json -> onDone(json.optBoolean("ok", false), json.optString("database", "postgresql")) }, { onDone(false, friendlyError(it)) })
    }

    fun cachedProducts(): List<Product> = loadCachedProducts()

    fun refreshProducts(onData: (List<Product>) -> Unit, onError: (String) -> Unit) {
        // A call made while a fetch is running returns at once, and neither of its callbacks is
        // ever invoked.
        if (!productsFetchRunning.compareAndSet(false, true)) return
        api.async({
            // The server filters on status "active"; the client then also drops any item whose
            // mapped status is "inactive", and sorts the list with the nested comparators.
            api.query("products", listOf(Triple("status", "==", "active")), order = "order" to "asc", limit = 200)
                .map { it.toProduct("products") }
                .filterNot { it.status == "inactive" }
                .sortedWith(MujaRepositoryProductsNameComparator(MujaRepositoryProductsOrderComparator<Product>()))
        }, { products ->
            productsFetchRunning.set(false)
            // An empty result leaves the old cache in place but is still passed to onData.
            if (products.isNotEmpty()) cacheProducts(products)
            onData(products)
        }, {
            productsFetchRunning.set(false)
            onError(friendlyError(it))
        })
    }

    /**
     * onData can fire up to three ways: once from the cache, once from the first refresh, and then
     * every 180,000 ms (three minutes) from polling.
     */
    fun listenProducts(onData: (List<Product>) -> Unit, onError: (String) -> Unit): MujaSubscription {
        val cached = loadCachedProducts()
        if (cached.isNotEmpty()) onData(cached)
        refreshProducts(onData, onError)
        return polling(180_000L, immediate = false) { refreshProducts(onData, onError) }
    }

    /**
     * Unlike refreshProducts, this has no in-flight guard, so overlapping calls each run their own
     * query.
     */
    fun refreshCollectionItems(groupId: String, onData: (List<Product>) -> Unit, onError: (String) -> Unit) {
        api.async({
            api.query("collection_items", listOf(Triple("groupId", "==", groupId)), order = "order" to "asc", limit = 200)
                .map { it.toProduct("collection_items") }
                .filterNot { it.status == "inactive" }
                .sortedWith(MujaRepositoryCollectionItemsNameComparator(MujaRepositoryCollectionItemsOrderComparator<Product>()))
        }, { items ->
            if (items.isNotEmpty()) cacheProductList("collection_v7_$groupId", items)
            // Each group is cached under its own key, collection_v7_<groupId>, which
            // listenCollectionItems reads back.
            onData(items)
        }, { onError(friendlyError(it)) })
    }

    /**
     * This follows the same cache, refresh, then 180,000 ms polling order as listenProducts,
     * scoped to one group.
     */
    fun listenCollectionItems(groupId: String, onData: (List<Product>) -> Unit, onError: (String) -> Unit): MujaSubscription {
        val cached = loadProductList("collection_v7_$groupId", "collection_items")
        if (cached.isNotEmpty()) onData(cached)
        refreshCollectionItems(groupId, onData, onError)
        return polling(180_000L, immediate = false) { refreshCollectionItems(groupId, onData, onError) }
    }

    /**
     * toPoinProduct turns a blank status into "active", and the filter then keeps only active
     * items.
     */
    fun refreshPoinProducts(onData: (List<PoinProduct>) -> Unit, onError: (String) -> Unit) {
        api.async({
            api.query("poin_products", listOf(Triple("status", "==", "active")), limit = 200)
                .map { it.toPoinProduct() }
                .filter { it.status == "active" }
                .sortedWith(MujaRepositoryPoinProductsNameComparator(MujaRepositoryPoinProductsCostComparator<PoinProduct>()))
        }, { items ->
            if (items.isNotEmpty()) cachePoinProducts(items)
            // As with products, an empty list reaches onData but does not replace the cached list.
            onData(items)
        }, { onError(friendlyError(it)) })
    }

    /**
     * This follows the same cache, refresh, then 180,000 ms polling order as the other list
     * listeners.
     */
    fun listenPoinProducts(onData: (List<PoinProduct>) -> Unit, onError: (String) -> Unit): MujaSubscription {
        val cached = loadCachedPoinProducts()
        if (cached.isNotEmpty()) onData(cached)
        refreshPoinProducts(onData, onError)
        return polling(180_000L, immediate = false) { refreshPoinProducts(onData, onError) }
    }

    fun refreshLeaderboard(onData: (List<LeaderboardEntry>) -> Unit, onError: (String) -> Unit) {
        api.async({
            // The server returns at most 20 entries, highest purchaseCount first, and the client
            // sorts them again with its own comparator.
            api.query("leaderboard", order = "purchaseCount" to "desc", limit = 20).map { doc ->
                LeaderboardEntry(
                    id = doc.id,
                    userName = doc.data.string("userName"),
                    userWa = doc.data.string("userWa"),
                    purchaseCount = doc.data.long("purchaseCount"),
                    isVIP = doc.data.bool("isVIP"),
                )
            }.sortedWith(MujaRepositoryLeaderboardPurchaseComparator())
        }, { entries ->
            if (entries.isNotEmpty()) cacheLeaderboard(entries)
            onData(entries)
        }, { onError(friendlyError(it)) })
    }

    /**
     * This follows the same cache, refresh, then 180,000 ms polling order as the other list
     * listeners.
     */
    fun listenLeaderboard(onData: (List<LeaderboardEntry>) -> Unit, onError: (String) -> Unit): MujaSubscription {
        val cached = loadCachedLeaderboard()
        if (cached.isNotEmpty()) onData(cached)
        refreshLeaderboard(onData, onError)
        return polling(180_000L, immediate = false) { refreshLeaderboard(onData, onError) }
    }

    /**
     * With neither email nor WhatsApp there is nothing to look up, so no subscription is made and
     * the caller gets null.
     */
    fun listenCustomer(customer: CustomerDraft, onData: (MujaUser?) -> Unit, onError: (String) -> Unit): MujaSubscription? {
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        if (email.isBlank() && wa.isBlank()) return null
        // Polls every 15,000 ms starting at once. When no registration matches, onData receives
        // null.
        return polling(15_000L) {
            api.async({ findRegistrationDocSync(email, wa)?.toMujaUser() }, onData) { onError(friendlyError(it)) }
        }
    }

    /**
     * The admin number is read from the settings/app document and polled every 60,000 ms, starting
     * at once.
     */
    fun listenAdminWhatsApp(onData: (String) -> Unit): MujaSubscription {
        return polling(60_000L) {
            api.async({
                val data = api.getDoc("settings", "app")?.data
                // Three field spellings are tried in turn: adminWhatsApp, then adminWhatsapp, then
                // whatsapp.
                val raw = if (data == null) "" else data.string("adminWhatsApp")
                    .ifBlank { data.string("adminWhatsapp") }
                    .ifBlank { data.string("whatsapp") }
                // A missing document, blank fields or a failed request all give onData the same
                // fixed default number.
                normalizeWhatsApp(raw).ifBlank { "6281234567890" }
            }, onData) { onData("6281234567890") }
        }
    }

    /**
     * Login looks only at the registrations email field; a WhatsApp-only account cannot log in
     * here.
     */
    fun loginByEmail(emailRaw: String, onDone: (Boolean, MujaUser?, String) -> Unit) {
        val email = emailRaw.trim().lowercase()
        if (email.isBlank() || !email.contains("@")) {
            onDone(false, null, "Email tidak valid")
            return
        }
        // Among matching documents, only the first one returned is used.
        api.async({ api.query("registrations", listOf(Triple("email", "==", email)), limit = 1).firstOrNull()?.toMujaUser() }, {
            if (it == null) onDone(false, null, "Akun tidak ditemukan") else onDone(true, it, "Login berhasil")
        }, { onDone(false, null, friendlyError(it)) })
    }

    /**
     * onData may be called twice: first with local orders only, then with the merged server and
     * local list.
     */
    fun loadOrderHistory(customer: CustomerDraft, onData: (List<OrderHistoryItem>) -> Unit, onError: (String) -> Unit) {
        val localOrders = loadLocalOrders(customer)
        if (localOrders.isNotEmpty()) onData(localOrders)
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        // With no identity, only local orders can exist, and those were never matched, so the
        // caller gets an empty list exactly once.
        if (email.isBlank() && wa.isBlank()) {
            if (localOrders.isEmpty()) onData(emptyList())
            return
        }
        api.async({
            val map = linkedMapOf<String, OrderHistoryItem>()
            // The map is keyed by document id, so an order found by both email and WhatsApp
            // appears once. Each query is capped at 50.
            if (email.isNotBlank()) api.query("orders", listOf(Triple("customerEmail", "==", email)), order = "createdAt" to "desc", limit = 50).forEach { map[it.id] = it.toOrderHistoryItem() }
            if (wa.isNotBlank()) api.query("orders", listOf(Triple("customerWa", "==", wa)), order = "createdAt" to "desc", limit = 50).forEach { map[it.id] = it.toOrderHistoryItem() }
            map.values.sortedWith(MujaRepositoryLoadOrderHistoryServerComparator()).take(50)
        }, {
            // distinctBy keeps the first copy it sees, and server items come first, so a server
            // order replaces a local entry with the same id.
            val combined = (it + localOrders).distinctBy { item -> item.id }.sortedWith(MujaRepositoryLoadOrderHistoryCombinedComparator()).take(50)
            onData(combined)
        }, {
            // When local orders are already showing, errors are swallowed. A 403 is never
            // reported, but the caller still gets an empty list if nothing local exists.
            if (localOrders.isEmpty() && !(it is MujaApiException && it.status == 403)) onError(friendlyError(it))
            if (localOrders.isEmpty()) onData(emptyList())
        })
    }

    /**
     * Saves the profile by updating the registration found by email or WhatsApp, or creating one
     * if none is found.
     */
    fun saveUser(customer: CustomerDraft, photoBase64: String? = null, onDone: (Boolean, String) -> Unit) {
        if (!customer.isComplete) {
            onDone(false, "Nama, WhatsApp dan email wajib diisi")
            return
        }
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        api.async({
            val existing = findRegistrationDocSync(email, wa)
            val payload = JSONObject()
                .put("name", customer.name.trim())
                .put("email", email)
                .put("whatsapp", wa)
                .put("updatedAt", MujaApiClient.serverTimestamp())
            // A blank or null photo is left out, so an existing stored photo is not erased.
            if (!photoBase64.isNullOrBlank()) payload.put("photo", photoBase64)
            existing?.let {
                api.update("registrations", it.id, payload)
                it.id
            } ?: run {
                // Only new documents get registeredAt and a starting balance of 0, so updates
                // never reset poin.
                payload.put("registeredAt", MujaApiClient.serverTimestamp()).put("poin", 0)
                api.add("registrations", data = payload).id
            }
        }, { onDone(true, "Akun berhasil disimpan") }, { onDone(false, friendlyError(it)) })
    }

    fun submitPayment(product: Product, customer: CustomerDraft, method: String, proofBase64: String, onDone: (Boolean, PaymentResult?, String) -> Unit) {
        if (!customer.isComplete) {
            onDone(false, null, "Login/daftar akun dulu sebelum membeli")
            return
        }
        if (proofBase64.isBlank()) {
            onDone(false, null, "Upload bukti pembayaran dulu")
            return
        }
        // 1,200,000 base64 characters decode to at most 900,000 bytes, because every 4 characters
        // carry 3 bytes.
        if (proofBase64.length > 1_200_000) {
            onDone(false, null, "Bukti pembayaran terlalu besar. Pilih gambar yang lebih kecil.")
            return
        }
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        // Email and WhatsApp are normalized here, before the background task runs.
        api.async(MujaRepositoryCreateOrderTask(this, product, method, customer, wa, email, proofBase64), { onDone(true, it, it.message) }, { onDone(false, null, friendlyError(it)) })
    }

    /**
     * Checks points and stock in the background, then writes the stock change, the new balance and
     * a pending redeem record in one batch.
     */
    fun redeemPoin(product: PoinProduct, customer: CustomerDraft, currentUser: MujaUser?, onDone: (Boolean, String) -> Unit) {
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        if (email.isBlank() && wa.isBlank()) {
            onDone(false, "Lengkapi akun dulu")
            return
        }
        api.async({
            // Each failed precondition throws IllegalStateException, and its message reaches
            // onDone unchanged through friendlyError.
            val userDoc = findRegistrationDocSync(email, wa) ?: throw IllegalStateException("Akun belum tersedia. Daftar/login dulu.")
            // The balance is read from the freshly fetched registration, not from currentUser.
            val currentPoin = userDoc.data.long("poin")
            if (currentPoin < product.cost) throw IllegalStateException("Poin belum cukup")
            val productDoc = api.getDoc("poin_products", product.id) ?: throw IllegalStateException("Hadiah tidak ditemukan")
            val stock = productDoc.data.long("stock")
            // Zero or negative stock stops the redeem.
            if (stock <= 0L) throw IllegalStateException("Stok hadiah habis")
            // The absolute balance is written, not an increment. For example, 120 points and a
            // cost of 50 stores 70.
            val newPoin = currentPoin - product.cost
            val redeemId = api.randomId()
            // Both updates carry the versions read above, so a change in between yields a 409,
            // which DATA_CHANGED maps to a retry message.
            api.batch(listOf(
                MujaApiClient.opUpdate("poin_products", product.id, JSONObject()
                    .put("stock", stock - 1L)
                    .put("updatedAt", MujaApiClient.serverTimestamp()), productDoc.version),
                MujaApiClient.opUpdate("registrations", userDoc.id, JSONObject()
                    .put("poin", newPoin)
                    .put("lastPoinUpdate", MujaApiClient.serverTimestamp()), userDoc.version),
                MujaApiClient.opSet("poin_redeems", redeemId, JSONObject()
                    .put("userId", userDoc.id)
                    .put("userName", currentUser?.name ?: customer.name)
                    .put("userWa", wa)
                    .put("userEmail", email)
                    .put("productId", product.id)
                    .put("productName", product.name)
                    .put("cost", product.cost)
                    .put("poinCost", product.cost)
                    .put("status", "pending")
                    .put("statusText", "Menunggu")
                    .put("source", "android-native-v7")
                    .put("createdAt", MujaApiClient.serverTimestamp())),
            ))
            "Berhasil tukar poin. Sisa poin $newPoin."
        }, { onDone(true, it) }, { onDone(false, friendlyError(it)) })
    }

    /**
     * A missing document, a blank joinLink or a failed request all give onDone the hard-coded
     * fallback link.
     */
    fun fetchCanvaJoinLink(onDone: (String) -> Unit) {
        val fallback = "https://www.canva.com/brand/join?token=YOUR_CANVA_TEAM_TOKEN&referrer=team-invite"
        api.async({ api.getDoc("settings", "canva_config")?.data?.string("joinLink")?.ifBlank { fallback } ?: fallback }, { onDone(it) }, { onDone(fallback) })
    }

    fun activateRegisteredEmail(emailRaw: String, whatsappRaw: String, durationMonths: Int, product: Product, onDone: (Boolean, String) -> Unit) {
        val email = emailRaw.trim().lowercase()
        val wa = normalizeWhatsApp(whatsappRaw)
        // Only an "@" is checked, so "a@" passes this test.
        if (email.isBlank() || !email.contains("@")) {
            onDone(false, "Email tidak valid")
            return
        }
        // The length is checked after normalization. For example, "0812345" becomes "62812345",
        // which has 8 digits and is rejected.
        if (wa.length < 10) {
            onDone(false, "Nomor WhatsApp tidak valid")
            return
        }
        // A duration of zero or less is raised to 1 month.
        val months = durationMonths.coerceAtLeast(1)
        api.async(MujaRepositoryCreateTopupTask(this, email, months, product, wa), { onDone(true, it) }, { onDone(false, friendlyError(it)) })
    }

    /**
     * Only a blank token is rejected here; whether it is valid and unused is checked in the
     * background task.
     */
    fun consumeAccessTokenAndReward(accessToken: String, customer: CustomerDraft, product: Product, source: String, onDone: (Boolean, String) -> Unit) {
        if (accessToken.isBlank()) {
            onDone(false, "Token pembayaran tidak tersedia")
            return
        }
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        api.async(MujaRepositoryConsumeAccessTokenTask(this, accessToken, product, email, wa, customer, source), { onDone(true, it) }, { onDone(false, friendlyError(it)) })
    }

    /**
     * The whole history goes to api.ai together with AI_SYSTEM_PROMPT on every call.
     */
    fun sendAiMessage(history: List<AiMessage>, onDone: (Boolean, String) -> Unit) {
        api.async({ api.ai(AI_SYSTEM_PROMPT, history) }, { onDone(true, it) }, { error ->
            val message = when {
                // These statuses get AI-specific text in place of friendlyError's general
                // messages.
                error is MujaApiException && error.status == 503 -> "AI belum dikonfigurasi di server."
                error is MujaApiException && error.status == 429 -> "AI sedang sibuk. Tunggu beberapa detik lalu coba lagi."
                error is MujaApiException && (error.status == 401 || error.status == 403) -> "Layanan AI sedang diperiksa admin."
                else -> friendlyError(error)
            }
            onDone(false, message)
        })
    }

    /**
     * Keeps digits only, swaps a leading 0 for 62, and adds 62 when it is missing. For example,
     * "0812-34" becomes "6281234", "+62 812" becomes "62812", "812" becomes "62812", and "" stays
     * "".
     */
    fun normalizeWhatsApp(input: String): String {
        var clean = input.filter { it.isDigit() }
        if (clean.startsWith("0")) clean = "62" + clean.drop(1)
        if (clean.isNotBlank() && !clean.startsWith("62")) clean = "62$clean"
        return clean
    }

    /**
     * Makes blocking network calls, so it is only called inside api.async work. It issues up to
     * four queries: one by email, then one per WhatsApp variant, and returns the first match.
     */
    private fun findRegistrationDocSync(email: String, wa: String): ApiDoc? {
        if (email.isNotBlank()) {
            // Email is tried first, so an email match wins even when the WhatsApp number would
            // point to a different document.
            api.query("registrations", listOf(Triple("email", "==", email)), limit = 1).firstOrNull()?.let { return it }
        }
        whatsappVariants(wa).forEach { variant ->
            api.query("registrations", listOf(Triple("whatsapp", "==", variant)), limit = 1).firstOrNull()?.let { return it }
        }
        return null
    }

    /**
     * Returns stored WhatsApp formats to try. For example, "0812-34" gives ["6281234", "081234"],
     * because the raw digits equal the local form and are removed as a duplicate.
     */
    private fun whatsappVariants(input: String): List<String> {
        val clean = input.filter { it.isDigit() }
        val normalized = normalizeWhatsApp(input)
        val local = if (normalized.startsWith("62")) "0" + normalized.drop(2) else clean
        return listOf(normalized, local, clean).filter { it.isNotBlank() }.distinct().take(3)
    }

    private fun ApiDoc.toProduct(source: String): Product = data.toProduct(id, source)

    /**
     * Fills in defaults for blank fields: productType "direct", rating 4.9, category "Produk",
     * groupName "Umum", status "active", and redirectPage "status-aktif". imageUrl falls back to
     * image, and stock is never below 0.
     */
    private fun JSONObject.toProduct(id: String, source: String): Product = Product(
        id = id,
        name = string("name"),
        productType = string("productType").ifBlank { "direct" },
        price = long("price"),
        oldPrice = nullableLong("oldPrice"),
        discount = long("discount").toInt(),
        rating = double("rating", 4.9),
        category = string("category").ifBlank { "Produk" },
        groupName = string("groupName").ifBlank { "Umum" },
        groupId = string("groupId"),
        stock = long("stock").toInt().coerceAtLeast(0),
        status = string("status").ifBlank { "active" },
        imageUrl = string("imageUrl").ifBlank { string("image") },
        redirectPage = string("redirectPage").ifBlank { "status-aktif" },
        description = string("description"),
        poinReward = long("poinReward").toInt(),
        demoUrl = string("demoUrl"),
        sold = long("sold").toInt(),
        order = long("order"),
        sourceCollection = source,
    )

    /**
     * cost falls back to poinCost when cost is missing or not positive.
     */
    private fun ApiDoc.toPoinProduct(): PoinProduct = PoinProduct(
        id = id,
        name = data.string("name"),
        cost = data.long("cost").takeIf { it > 0L } ?: data.long("poinCost"),
        stock = data.long("stock").toInt(),
        status = data.string("status").ifBlank { "active" },
        imageUrl = data.string("imageUrl").ifBlank { data.string("image") },
        description = data.string("description"),
    )

    /**
     * Missing numbers become 0, and timestamps that are missing or unreadable become null.
     */
    private fun ApiDoc.toMujaUser(): MujaUser = MujaUser(
        id = id,
        name = data.string("name"),
        email = data.string("email"),
        whatsapp = data.string("whatsapp"),
        poin = data.long("poin"),
        photo = data.string("photo"),
        registeredAt = data.timestamp("registeredAt"),
        updatedAt = data.timestamp("updatedAt"),
    )

    /**
     * The product name falls back to the product field and then to "Produk"; a blank redirectPage
     * becomes "status-aktif".
     */
    private fun ApiDoc.toOrderHistoryItem(): OrderHistoryItem = OrderHistoryItem(
        id = id,
        productName = data.string("productName").ifBlank { data.string("product").ifBlank { "Produk" } },
        price = data.long("price"),
        paymentMethod = data.string("paymentMethod"),
        status = data.string("status"),
        redirectPage = data.string("redirectPage").ifBlank { "status-aktif" },
        source = data.string("source"),
        createdAt = data.timestamp("createdAt"),
    )

    /**
     * A missing key, JSON null or the literal text "null" all give "".
     */
    private fun JSONObject.string(key: String): String = opt(key).takeIf { it != null && it != JSONObject.NULL }?.toString().orEmpty().let { if (it == "null") "" else it }
    /**
     * Numeric strings are parsed as doubles and truncated, so "12.7" gives 12; anything else gives
     * 0.
     */
    private fun JSONObject.long(key: String): Long = when (val value = opt(key)) { is Number -> value.toLong(); is String -> value.toDoubleOrNull()?.toLong() ?: 0L; else -> 0L }
    /**
     * Values of zero or less also give null, so an oldPrice of 0 counts as no old price.
     */
    private fun JSONObject.nullableLong(key: String): Long? = when (val value = opt(key)) { null, JSONObject.NULL -> null; is Number -> value.toLong().takeIf { it > 0L }; is String -> value.toDoubleOrNull()?.toLong()?.takeIf { it > 0L }; else -> null }
    private fun JSONObject.double(key: String, fallback: Double): Double = when (val value = opt(key)) { is Number -> value.toDouble(); is String -> value.toDoubleOrNull() ?: fallback; else -> fallback }
    /**
     * True means a Boolean true, any nonzero number, "true" in any letter case, or "1".
     */
    private fun JSONObject.bool(key: String): Boolean = when (val value = opt(key)) { is Boolean -> value; is Number -> value.toInt() != 0; is String -> value.equals("true", true) || value == "1"; else -> false }
    /**
     * Accepts either an object carrying an "iso" string or a plain string; a blank result becomes
     * null.
     */
    private fun JSONObject.timestamp(key: String): MujaTimestamp? = when (val raw = opt(key)) {
        null, JSONObject.NULL -> null
        is JSONObject -> raw.optString("iso")
        is String -> raw
        else -> null
    }?.takeIf { it.isNotBlank() }?.let { MujaTimestamp(parseIsoSeconds(it), it) }

    /**
     * Reads only the first 19 characters as UTC seconds, so milliseconds and any zone suffix are
     * ignored. Text that cannot be parsed gives 0.
     */
    private fun parseIsoSeconds(iso: String): Long = runCatching {
        val normalized = iso.take(19)
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        (formatter.parse(normalized)?.time ?: 0L) / 1_000L
    }.getOrDefault(0L)

    /**
     * Maps errors to user text. Errors that are not API errors, such as the IllegalStateException
     * thrown by the tasks, show their own message.
     */
    private fun friendlyError(error: Throwable): String = when (error) {
        is MujaApiException -> when (error.status) {
            401, 403 -> "Akses data dibatasi server."
            404 -> "Data tidak ditemukan."
            // A 409 is turned into retry text only when its code is DATA_CHANGED; any other 409
            // shows the server's message.
            409 -> if (error.code == "DATA_CHANGED") "Data berubah. Silakan coba lagi." else error.message.orEmpty()
            429 -> "Server sedang sibuk. Coba beberapa detik lagi."
            413 -> "Data yang dikirim terlalu besar."
            in 500..599 -> "Server VeldaTix sedang mengalami gangguan."
            else -> error.message.orEmpty()
        }
        is SocketTimeoutException -> "Koneksi ke server terlalu lama."
        is UnknownHostException -> "Tidak ada koneksi internet."
        else -> error.message ?: "Terjadi kesalahan."
    }

    /**
     * Uses the same keys that toProduct reads, so cached products read back the same.
     * sourceCollection is not stored; loadProductList supplies it.
     */
    private fun productJson(product: Product): JSONObject = JSONObject()
        .put("id", product.id)
        .put("name", product.name)
        .put("productType", product.productType)
        .put("price", product.price)
        .put("oldPrice", product.oldPrice ?: JSONObject.NULL)
        .put("discount", product.discount)
        .put("rating", product.rating)
        .put("category", product.category)
        .put("groupName", product.groupName)
        .put("groupId", product.groupId)
        .put("stock", product.stock)
        .put("status", product.status)
        .put("imageUrl", product.imageUrl)
        .put("redirectPage", product.redirectPage)
        .put("description", product.description)
        .put("poinReward", product.poinReward)
        .put("demoUrl", product.demoUrl)
        .put("sold", product.sold)
        .put("order", product.order)

    /**
     * Also saves the write time in milliseconds under <key>_time.
     */
    private fun cacheProductList(key: String, products: List<Product>) {
        val array = JSONArray()
        products.forEach { array.put(productJson(it)) }
        cachePrefs.edit().putString(key, array.toString()).putLong("${key}_time", System.currentTimeMillis()).apply()
    }

    /**
     * A missing or corrupt cache entry gives an empty list instead of throwing.
     */
    private fun loadProductList(key: String, source: String): List<Product> = runCatching {
        val raw = cachePrefs.getString(key, "").orEmpty()
        if (raw.isBlank()) return emptyList()
        val array = JSONArray(raw)
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(item.toProduct(item.string("id"), source))
            }
        }
    }.getOrDefault(emptyList())

    private fun cacheProducts(products: List<Product>) = cacheProductList("products_v7", products)
    private fun loadCachedProducts(): List<Product> = loadProductList("products_v7", "products")

    private fun cachePoinProducts(items: List<PoinProduct>) {
        val array = JSONArray()
        items.forEach { item ->
            array.put(JSONObject()
                .put("id", item.id).put("name", item.name).put("cost", item.cost).put("stock", item.stock)
                .put("status", item.status).put("imageUrl", item.imageUrl).put("description", item.description))
        }
        cachePrefs.edit().putString("poin_products_v7", array.toString()).apply()
    }

    /**
     * Stored fields are read back in PoinProduct constructor order, and a missing status defaults
     * to "active".
     */
    private fun loadCachedPoinProducts(): List<PoinProduct> = runCatching {
        val array = JSONArray(cachePrefs.getString("poin_products_v7", "[]") ?: "[]")
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(PoinProduct(item.optString("id"), item.optString("name"), item.optLong("cost"), item.optInt("stock"), item.optString("status", "active"), item.optString("imageUrl"), item.optString("description")))
            }
        }
    }.getOrDefault(emptyList())

    private fun cacheLeaderboard(items: List<LeaderboardEntry>) {
        val array = JSONArray()
        items.forEach { item -> array.put(JSONObject().put("id", item.id).put("userName", item.userName).put("userWa", item.userWa).put("purchaseCount", item.purchaseCount).put("isVIP", item.isVIP)) }
        cachePrefs.edit().putString("leaderboard_v7", array.toString()).apply()
    }

    /**
     * Corrupt data gives an empty list, so listenLeaderboard simply skips the cached delivery.
     */
    private fun loadCachedLeaderboard(): List<LeaderboardEntry> = runCatching {
        val array = JSONArray(cachePrefs.getString("leaderboard_v7", "[]") ?: "[]")
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(LeaderboardEntry(item.optString("id"), item.optString("userName"), item.optString("userWa"), item.optLong("purchaseCount"), item.optBoolean("isVIP")))
            }
        }
    }.getOrDefault(emptyList())

    /**
     * Appends to a device-wide list that is shared by every customer; loadLocalOrders filters it
     * by email or WhatsApp.
     */
    private fun cacheLocalOrder(product: Product, customer: CustomerDraft, method: String, orderId: String) {
        // A corrupt list is replaced by an empty one, so older local orders are lost instead of
        // blocking the save.
        val array = runCatching { JSONArray(cachePrefs.getString("orders_local", "[]") ?: "[]") }.getOrElse { JSONArray() }
        array.put(JSONObject()
            .put("id", orderId)
            .put("productName", product.name)
            .put("price", product.price)
            .put("paymentMethod", method)
            .put("status", "success")
            .put("redirectPage", product.redirectPage)
            .put("source", "android-native-v7")
            .put("email", customer.email.lowercase())
            .put("wa", normalizeWhatsApp(customer.whatsapp))
            .put("createdAt", isoNow()))
        // The oldest entries sit at index 0 and are dropped first, so 51 entries become 50.
        while (array.length() > 50) array.remove(0)
        cachePrefs.edit().putString("orders_local", array.toString()).apply()
    }

    /**
     * An entry matches if either its email or its WhatsApp equals the customer's, ignoring blank
     * values. Any parse error gives an empty list.
     */
    private fun loadLocalOrders(customer: CustomerDraft): List<OrderHistoryItem> = runCatching {
        val email = customer.email.trim().lowercase()
        val wa = normalizeWhatsApp(customer.whatsapp)
        val array = JSONArray(cachePrefs.getString("orders_local", "[]") ?: "[]")
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                val sameEmail = email.isNotBlank() && item.optString("email") == email
                val sameWa = wa.isNotBlank() && item.optString("wa") == wa
                if (!sameEmail && !sameWa) continue
                val createdAt = item.optString("createdAt")
                add(OrderHistoryItem(item.optString("id"), item.optString("productName"), item.optLong("price"), item.optString("paymentMethod"), item.optString("status"), item.optString("redirectPage"), item.optString("source"), MujaTimestamp(parseIsoSeconds(createdAt), createdAt)))
            }
        }.sortedWith(MujaRepositoryLoadLocalOrdersComparator())
    }.getOrDefault(emptyList())

    /**
     * Formats UTC with milliseconds and a literal Z; parseIsoSeconds later drops the milliseconds.
     */
    private fun isoNow(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
    /**
     * Adds hours by the device clock in UTC and uses the same format as isoNow.
     */
    private fun isoNowPlusHours(hours: Int): String { val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")); calendar.add(Calendar.HOUR_OF_DAY, hours); return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(calendar.time) }
    /**
     * Calendar month addition moves a day past the end of a shorter month to that month's last
     * day, so day 31 plus one month can land on day 30 or earlier.
     */
    private fun isoNowPlusMonths(months: Int): String { val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")); calendar.add(Calendar.MONTH, months); return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(calendar.time) }
}
