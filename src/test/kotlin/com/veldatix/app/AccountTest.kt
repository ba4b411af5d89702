package com.veldatix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val backend = BackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("veldatix_prefs", Context.MODE_PRIVATE)

    /** Starts the app (signed in as the seeded Sari Dewi if asked) and opens Account. */
    private fun launch(asSari: Boolean): ActivityScenario<MainActivity> {
        if (asSari) signInAsSari()
        return ActivityScenario.launch(MainActivity::class.java).also { click("Akun") }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextClearance().also { compose.onNodeWithText(label).performTextInput(text) }

    private fun sari() = backend.doc("registrations", "u-sari")

    @Test
    fun guestLogsInWithSeededEmailAndLandsOnAccount() {
        launch(asSari = false)
        click("Masuk / Daftar")
        type("Email", "sari@example.com")
        click("Masuk")
        compose.waitFor("Login berhasil")
        compose.onNodeWithText("Member aktif Muja Prime").assertExists()
        compose.onNodeWithText("Sari Dewi").assertExists()
        assertEquals("6281211112222", prefs.getString("wa", ""))
    }

    @Test
    fun guestRegistersNewAccountOnBackend() {
        launch(asSari = false)
        click("Masuk / Daftar")
        click("Daftar")
        type("Nama lengkap", "Budi Santoso")
        type("Email", "Budi@Example.com")
        type("WhatsApp", "0812-9999-0000")
        click("Buat Akun")
        compose.waitFor("Akun berhasil disimpan")
        compose.waitFor("Belum ada pesanan")
        compose.onNodeWithText("Budi Santoso").assertExists()
        val doc = backend.docs("registrations", "email", "budi@example.com").single().data
        assertEquals("Budi Santoso", doc.getString("name"))
        assertEquals("6281299990000", doc.getString("whatsapp"))
    }

    @Test
    fun failedAuthKeepsDialogOpenWithRepositoryMessageAndSendsNothing() {
        launch(asSari = false)
        click("Masuk / Daftar")
        type("Email", "sari.example.com")
        click("Masuk")
        compose.waitFor("Email tidak valid")
        type("Email", "nobody@example.com")
        click("Masuk")
        compose.waitFor("Akun tidak ditemukan")
        click("Daftar")
        type("Nama lengkap", "Tanpa WhatsApp")
        click("Buat Akun")
        compose.waitFor("Nama, WhatsApp dan email wajib diisi")
        compose.onNodeWithText("Buat Akun").assertExists()
        assertTrue(backend.docs("registrations", "email", "nobody@example.com").isEmpty())
        assertFalse(prefs.contains("email"))
    }

    @Test
    fun accountShowsHistoryAndSavesEditedProfileAndPhoto() {
        val scenario = launch(asSari = true)
        compose.waitFor("DANA • success • 2026-11-20")
        compose.onNodeWithText("Canva Pro Tim 1 Bulan").assertExists()
        compose.onNodeWithText("Rp15.000").assertExists()
        compose.waitFor("120")
        click("Pengaturan")
        click("Edit Profil")
        type("Nama lengkap", "Sari Lestari")
        compose.onNodeWithText("Simpan").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Nama lengkap")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Sari Lestari").assertExists()
        assertEquals("Sari Lestari", sari().getString("name"))

        val png = File.createTempFile("foto", ".png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 13, 10, 26, 10)) }
        click("Ganti foto")
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        val base64 = Base64.encodeToString(png.readBytes(), Base64.NO_WRAP)
        compose.waitUntil(10_000) { sari().optString("photo") == base64 }
        compose.onNodeWithContentDescription("Foto profil").assertExists()
        assertEquals(base64, prefs.getString("photo", ""))
    }

    @Test
    fun themeLanguageAndLogoutPersistAcrossRestart() {
        launch(asSari = true).use {
            click("Pengaturan")
            click("Mode terang")
            click("English")
        }
        launch(asSari = false).use {
            click("Pengaturan")
            compose.onNodeWithText("Mode terang").assertIsOn()
            compose.onNodeWithText("English").assertIsSelected()
            click("Keluar")
            compose.waitFor("Kamu sudah keluar")
            compose.waitFor("Canva Pro Tim 1 Bulan")
        }
        launch(asSari = false).use { compose.waitFor("Masuk / Daftar") }
        assertFalse(prefs.contains("email"))
    }
}
