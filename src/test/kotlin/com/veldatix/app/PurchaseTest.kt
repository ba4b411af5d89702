/*
 * Purchase and activation UI tests, signed in as Sari through SignedIn, against the freshly seeded
 * backend. openPayment and pay walk the screens. pay feeds a temporary PNG back through the
 * picker's result, sends, and returns the proof's base64 so the stored order can be compared with
 * it. Other tests call MujaRepository directly through await, and then read orders, tokens, points
 * and registered emails from the backend.
 */
package com.veldatix.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val backend = BackendRule()
    private val signedIn = SignedIn()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(signedIn).around(compose)

    /**
     * The same customer that SignedIn writes into the prefs.
     */
    private val sari = CustomerDraft("Sari Dewi", "sari@example.com", "6281211112222")
    /**
     * A shadow of the application, used to read and clear the activities it started.
     */
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<Application>())


    /**
     * Scrolls first, so buttons below the fold can be clicked.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun openPayment(productName: String) {
        compose.waitFor(productName)
        compose.onNodeWithText(productName).performClick()
        tap("Bayar Sekarang")
    }

    /** Picks a 1x1 PNG as proof through the GetContent picker and sends; returns the proof's base64. */
    private fun pay(method: String): String {
        val file = File.createTempFile("proof", ".png")
        // A 1x1 ARGB bitmap written as PNG, giving a small, real image file.
        file.outputStream().use { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap(method)
        tap("Upload Bukti Pembayaran")
        val activity = shadowOf(compose.activity)
        // Answers the picker intent that the upload tap started, with the file's Uri, as if the
        // user had chosen it.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitFor("Ganti Bukti Pembayaran")
        tap("Kirim Pembayaran")
        // NO_WRAP keeps the base64 on one line, as it is stored in paymentProof.
        return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    /**
     * Turns a two-argument callback into an (ok, message) pair that the test can wait for.
     */
    private fun await(call: ((Boolean, String) -> Unit) -> Unit) = awaitCallback<Pair<Boolean, String>> { done -> call { ok, message -> done(ok to message) } }

    private fun repo() = MujaRepository(compose.activity.applicationContext)

    @Test
    fun payWithProofStoresOrderAndTokenThenOpensStatusPage() {
        openPayment("Canva Pro Tim 1 Bulan")
        tap("Kirim Pembayaran")
        // Sending before any proof is chosen is refused with this message.
        compose.waitFor("Upload bukti pembayaran dulu")
        val proof = pay("GoPay")
        compose.waitFor("Pembayaran tersimpan. Lanjutkan aktivasi.")
        compose.waitFor("Aktifkan Sekarang")
        compose.onNodeWithText("Status Pesanan").assertExists()
        val order = backend.docs("orders", "paymentMethod", "GoPay").single()
        assertEquals(listOf("p-canva", "success", proof, "sari@example.com"), listOf("productId", "status", "paymentProof", "customerEmail").map { order.data.getString(it) })
        // A successful payment leaves one unused access token tied to the order's id.
        assertEquals("unused", backend.docs("access_tokens", "orderId", order.id).single().data.getString("status"))
    }

    @Test
    fun statusAktifActivatesOnceAddsPointsAndOffersCanvaLink() {
        openPayment("Canva Pro Tim 1 Bulan")
        pay("DANA")
        compose.waitFor("Aktifkan Sekarang")
        tap("Aktifkan Sekarang")
        compose.waitFor("Aktivasi berhasil. Poin +5 ditambahkan.")
        // After one activation the button is disabled, the token is used and the points go from
        // 120 to 125.
        compose.onNodeWithText("Aktifkan Sekarang").assertIsNotEnabled()
        val token = backend.docs("access_tokens", "source", "status-aktif").single().data
        assertEquals("used", token.getString("status"))
        assertEquals(125L, backend.doc("registrations", "u-sari").getLong("poin"))
        val again = await { repo().consumeAccessTokenAndReward(token.getString("token"), sari, Product(name = "Canva Pro Tim 1 Bulan", poinReward = 5), "status-aktif", it) }
        // Reusing the same token is refused and the points stay at 125.
        assertEquals(false to "Link aktivasi sudah digunakan atau tidak valid.", again)
        assertEquals(125L, backend.doc("registrations", "u-sari").getLong("poin"))
        // Drops earlier intents so nextStartedActivity returns the Canva link.
        app.clearNextStartedActivities()
        tap("Gabung Tim Canva")
        assertEquals("https://www.canva.com/brand/join?token=seed-team", app.nextStartedActivity.dataString)
    }

    @Test
    fun statusWhatsAppRegistersEmailForMonthsInNameThenUsesToken() {
        openPayment("WhatsApp Mod 3 Bulan")
        pay("BSI")
        // The status page shows the months and Sari's email before activation.
        compose.waitFor("Masa aktif: 3 bulan")
        compose.onNodeWithText("sari@example.com").assertExists()
        tap("Aktifkan")
        compose.waitFor("Selamat! Akses 3 bulan berhasil diaktifkan.")
        compose.waitFor("Aktivasi berhasil. Poin +3 ditambahkan.")
        // Activation stores one entry with the months and the normalised number.
        val registered = backend.docs("registered_emails", "email", "sari@example.com").single().data
        assertEquals(3, registered.getInt("duration_months"))
        assertEquals("6281211112222", registered.getString("whatsapp"))
        assertEquals("used", backend.docs("access_tokens", "source", "status-whatsapp").single().data.getString("status"))
        app.clearNextStartedActivities()
        tap("Chat Admin")
        // Chat Admin opens wa.me with a text that names the product.
        val chat = app.nextStartedActivity.data!!
        assertEquals("wa.me", chat.host)
        assertEquals(true, chat.getQueryParameter("text")!!.contains("WhatsApp Mod 3 Bulan"))
    }

    @Test
    fun submitPaymentRefusesIncompleteCustomerAndOversizedProof() {
        val product = Product(id = "p-canva", name = "Canva Pro Tim 1 Bulan", price = 15000)
        fun submit(customer: CustomerDraft, proof: String) = await { done -> repo().submitPayment(product, customer, "DANA", proof) { ok, _, message -> done(ok, message) } }
        // A blank email is refused as not signed in.
        assertEquals(false to "Login/daftar akun dulu sebelum membeli", submit(sari.copy(email = " "), "abc"))
        assertEquals(false to "Bukti pembayaran terlalu besar. Pilih gambar yang lebih kecil.", submit(sari, "A".repeat(1_200_001)))
        assertEquals(0, backend.docs("access_tokens", "status", "unused").size)
        // 1,200,001 chars is refused and 1,200,000 is accepted, so the limit is inclusive at
        // 1,200,000. The two refusals left no unused token behind.
        assertEquals(true to "Pembayaran tersimpan. Lanjutkan aktivasi.", submit(sari, "A".repeat(1_200_000)))
    }

    @Test
    fun activateRegisteredEmailValidatesThenExtendsExistingEntry() {
        val product = Product(name = "WhatsApp Mod 3 Bulan")
        fun activate(email: String, wa: String, months: Int) = await { repo().activateRegisteredEmail(email, wa, months, product, it) }
        assertEquals(false to "Email tidak valid", activate("sari.example.com", "6281211112222", 3))
        // An address without "@" and a number that is too short are each refused with a validation
        // message.
        assertEquals(false to "Nomor WhatsApp tidak valid", activate("sari@example.com", "0812-345", 3))
        // Surrounding spaces and capitals are accepted, and 0 months is reported as 1 month.
        assertEquals(true to "Selamat! Akses 1 bulan berhasil diaktifkan.", activate(" Sari@Example.com ", "0812-1111-2222", 0))
        // A second activation for the same email reports an extension rather than a new entry.
        assertEquals(true to "Masa aktif berhasil diperpanjang 3 bulan.", activate("sari@example.com", "6281211112222", 3))
        val entry = backend.docs("registered_emails", "email", "sari@example.com").single().data
        // One entry stays, with 3 months, the normalised number and two login_history records.
        assertEquals(listOf("3", "6281211112222", "2"), listOf(entry.getInt("duration_months").toString(), entry.getString("whatsapp"), entry.getJSONArray("login_history").length().toString()))
    }
}
