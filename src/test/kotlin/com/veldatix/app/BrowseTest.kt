/*
 * Browsing UI tests on MainActivity against the backend replacement, which BackendRule restarts
 * from its seed for every test. The chain puts the backend outside the compose rule, so the server
 * is up before the activity launches and is still up until it closes. Tests add documents through
 * backend.api mid-test and expect them to appear only after an explicit reload. Other checks read
 * the intents that clicks start from the Robolectric activity shadow.
 */
package com.veldatix.app

import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Sets status "active" and order 9 so the new doc passes the product query's active filter;
     * extra lets a test add fields.
     */
    private fun product(id: String, name: String, extra: JSONObject.() -> Unit = {}) =
        backend.api.add("products", id, JSONObject().put("name", name).put("status", "active").put("order", 9).apply(extra))

    @Test
    fun launchShowsSeededProductsAndBackendStatus() {
        compose.waitFor("Canva Pro Tim 1 Bulan")
        compose.waitFor("Server aktif • memory")
        compose.onNodeWithText("WhatsApp Mod 3 Bulan").assertExists()
        // A seeded name that the list must not show.
        compose.onNodeWithText("Produk Lama").assertDoesNotExist()
    }

    @Test
    fun refreshSearchAndAllProducts() {
        compose.waitFor("Canva Pro Tim 1 Bulan")
        // Added after launch, so it shows up only after the reload button.
        product("p-new", "Produk Baru")
        compose.onNodeWithContentDescription("Muat ulang").performClick()
        compose.waitFor("Produk Baru")
        compose.onNodeWithContentDescription("Cari").performClick()
        compose.onNodeWithText("Cari produk").performTextInput("whatsapp")
        // Typing filters the list: the wait ends once the Canva card is gone.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Canva Pro Tim 1 Bulan")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("WhatsApp Mod 3 Bulan").assertExists()
        compose.onNodeWithText("Semua").performClick()
        // "Semua" lists every product, and the count includes the one added mid-test.
        compose.waitFor("4 produk")
        compose.onNodeWithText("Produk Baru").assertExists()
    }

    @Test
    fun collectionOpensItemsRefreshesAndGoesBack() {
        compose.waitFor("Paket AI Premium")
        compose.onNodeWithText("Paket AI Premium").performClick()
        compose.waitFor("ChatGPT Plus 1 Bulan")
        compose.onNodeWithText("CapCut Pro 1 Bulan").assertExists()
        // groupId ties the item to the opened collection, so the reload has to pick it up.
        backend.api.add("collection_items", "ci-new", JSONObject().put("name", "Gemini Pro").put("groupId", "ai-pack").put("order", 3))
        compose.onNodeWithContentDescription("Muat ulang").performClick()
        compose.waitFor("Gemini Pro")
        compose.onNodeWithContentDescription("Kembali").performClick()
        compose.waitFor("Server aktif")
    }

    @Test
    fun detailShowsPriceAndAsksAdminOnWhatsApp() {
        compose.waitFor("Canva Pro Tim 1 Bulan")
        compose.onNodeWithText("Canva Pro Tim 1 Bulan").performClick()
        compose.waitFor("Rp15.000")
        compose.onNodeWithText("Diskon 40%").assertExists()
        compose.onNodeWithText("Dapat +5 poin").assertExists()
        compose.onNodeWithText("Link Demo").performClick()
        // nextStartedActivity hands back and removes the intent the click started, so each
        // assertion sees its own link.
        assertEquals("https://example.com/demo/canva", shadowOf(compose.activity).nextStartedActivity.dataString)
        compose.onNodeWithText("Tanya di WhatsApp Admin").performClick()
        val chat = Uri.parse(shadowOf(compose.activity).nextStartedActivity.dataString)
        // The chat goes to wa.me, with the admin number as the path and a greeting that names the
        // product in the text parameter.
        assertEquals("wa.me" to "/6281299998888", chat.host to chat.path)
        assertEquals("Halo Admin Toko Contoh, saya ingin bertanya tentang Canva Pro Tim 1 Bulan", chat.getQueryParameter("text"))
    }

    @Test
    fun savedProductSurvivesRestartAndShowsOnSaved() {
        compose.waitFor("Canva Pro Tim 1 Bulan")
        // One product is saved from its list card and the other from its detail screen.
        compose.onNodeWithContentDescription("Simpan Canva Pro Tim 1 Bulan").performClick()
        compose.onNodeWithText("WhatsApp Mod 3 Bulan").performClick()
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForIdle()
        // Recreating the activity shows that both saves outlive it. The collection was never
        // saved, so it must be missing from Tersimpan.
        compose.activityRule.scenario.recreate()
        compose.waitFor("Canva Pro Tim 1 Bulan")
        compose.onNodeWithText("Tersimpan").performClick()
        compose.waitFor("WhatsApp Mod 3 Bulan")
        compose.onNodeWithText("Canva Pro Tim 1 Bulan").assertExists()
        compose.onNodeWithText("Paket AI Premium").assertDoesNotExist()
    }

    @Test
    fun infoPageFromTheAppBar() {
        // Needs no backend data, so it does not wait for the product list.
        compose.onNodeWithContentDescription("Info").performClick()
        compose.onNodeWithText("Kebijakan Privasi").performClick()
        compose.waitFor("tidak pernah meminta password")
    }
}
