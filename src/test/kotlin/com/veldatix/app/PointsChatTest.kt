/*
 * Points, top buyers and AI chat on MainActivity, with the seeded backend and Sari's prefs set
 * before launch. The rule chain runs backend, then SignedIn, then compose, so her prefs are
 * written before the activity reads them. The helpers read stored state straight from the backend
 * through BackendRule's client, so each assertion checks what was written rather than what the
 * screen shows.
 */
package com.veldatix.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Points, top buyers and AI chat from MainActivity, signed in as the seeded customer Sari Dewi (120 poin). */
@RunWith(RobolectricTestRunner::class)
class PointsChatTest {
    private val backend = BackendRule()
    private val signedIn = SignedIn()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(signedIn).around(compose)

    /**
     * The top edge of a node in root coordinates, used to compare vertical order.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * Sari's stored points, read from her registration doc.
     */
    private fun poin() = backend.doc("registrations", "u-sari").getLong("poin")
    /**
     * Every redeem record saved for Sari's email.
     */
    private fun redeems() = backend.docs("poin_redeems", "userEmail", "sari@example.com")

    @Test
    fun redeemsRewardWithEnoughPointsAndRefusesWithTooFew() {
        compose.onNodeWithText("Poin").performClick()
        compose.waitFor("Voucher Pulsa 5K")
        compose.waitFor("120")
        // This button is already disabled before any tap, with 120 poin.
        compose.onNodeWithContentDescription("Tukar Stiker Eksklusif").assertIsNotEnabled()

        compose.onNodeWithContentDescription("Tukar Voucher Pulsa 5K").performClick()
        // 120 minus 50 leaves 70. Stock falls from 3 to 2, and one redeem record is written.
        compose.waitFor("Berhasil tukar poin. Sisa poin 70.")
        assertEquals(70L, poin())
        assertEquals(2L, backend.doc("poin_products", "r-pulsa").getLong("stock"))
        assertEquals(listOf("r-pulsa"), redeems().map { it.data.getString("productId") })

        compose.onNodeWithContentDescription("Tukar Canva Pro 1 Bulan Gratis").performClick()
        // The refused redeem changes nothing: points, the reward's stock and the record count all
        // stay as they were.
        compose.waitFor("Poin belum cukup")
        assertEquals(70L, poin())
        assertEquals(2L, backend.doc("poin_products", "r-premium").getLong("stock"))
        assertEquals(1, redeems().size)
    }

    @Test
    fun secondRedeemRightAfterTheFirstChargesFromTheStoredPoints() {
        compose.onNodeWithText("Poin").performClick()
        compose.waitFor("120")
        compose.onNodeWithContentDescription("Tukar Voucher Pulsa 5K").performClick()
        compose.waitFor("Sisa poin 70.")
        compose.onNodeWithContentDescription("Tukar Voucher Pulsa 5K").performClick()
        // The second tap charges from the stored 70 rather than the 120 first shown, leaving 20,
        // and stock falls to 1.
        compose.waitFor("Sisa poin 20.")
        assertEquals(20L, poin())
        assertEquals(1L, backend.doc("poin_products", "r-pulsa").getLong("stock"))
    }

    @Test
    fun topBuyersListsSeededEntriesHighestFirst() {
        compose.onNodeWithContentDescription("Top Buyer").performClick()
        compose.waitFor("12 pembelian")
        // Higher counts sit higher on screen: Sari above Budi above Andi, and rank #1 above the
        // entry with 8 purchases.
        assertTrue(top("Sari Dewi") < top("Budi") && top("Budi") < top("Andi"))
        assertTrue(top("#1") < top("8 pembelian"))
        compose.onNodeWithText("VIP").assertExists()
    }

    @Test
    fun aiChatSendsTheHistoryAndShowsTheReply() {
        compose.onNodeWithContentDescription("AI CS").performClick()
        compose.onNodeWithText("Kirim").performClick() // blank input: nothing is sent
        compose.onNode(hasSetTextAction()).performTextInput("Berapa harga Canva?")
        compose.onNodeWithText("Kirim").performClick()
        // The reply counts the messages received: 1 for the first question.
        compose.waitFor("Pertanyaan kamu: \"Berapa harga Canva?\" (1 pesan diterima)")
        compose.onNode(hasSetTextAction()).performTextInput("Kalau ChatGPT?")
        compose.onNodeWithText("Kirim").performClick()
        // 3 for the second: the first question, its reply and the new question.
        compose.waitFor("Pertanyaan kamu: \"Kalau ChatGPT?\" (3 pesan diterima)")
        compose.onNodeWithText("Berapa harga Canva?").assertExists()
    }
}
