/*
 * Shows the account area: a sign-in prompt for guests, the profile screen for signed-in users, and
 * the login/register dialog. AccountScreen copies its parameters into remembered states that reset
 * when the caller passes new values. It loads order history through the repository into a nullable
 * list, where null means still loading. A picked photo is read as base64, saved with
 * repo.saveUser, and reported upward through onProfileSaved only when the save succeeds.
 * AuthDialog keeps its own form state and sends both the login and register results through one
 * done() helper, which decides between closing and showing the error.
 */
package com.veldatix.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Pairs of language code and chip label, shown in this order; a chip is selected when its code
 * equals the language parameter.
 */
private val languages = listOf("id" to "Indonesia", "en" to "English")

/**
 * Has no state of its own; both buttons just call the callbacks they are given.
 */
fun AccountLoginRequiredScreen(onLogin: () -> Unit, onOpenHome: () -> Unit, composer: Composer, changed: Int) = emit(composer, changed) {
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(14.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
        SectionTitle("Akun")
        Text("Masuk atau daftar untuk melihat profil, poin dan riwayat pesanan.", color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), textAlign = TextAlign.Center)
        Button(onLogin, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Ember)) { Text("Masuk / Daftar") }
        OutlinedButton(onOpenHome, Modifier.fillMaxWidth()) { Text("Kembali ke Beranda") }
    }
}

/**
 * Builds the signed-in account page as one LazyColumn: a header, an optional settings card, an
 * optional edit form, then the order history.
 */
fun AccountScreen(
    name: String, email: String, whatsapp: String, photo: String, currentUser: MujaUser?, repo: MujaRepository,
    light: Boolean, language: String, versionLabel: String, onOpenPoints: () -> Unit, onThemeToggle: () -> Unit,
    onLanguageChange: (String) -> Unit, onLogout: () -> Unit, onProfileSaved: (String, String, String, String) -> Unit,
    onToast: (String) -> Unit, composer: Composer, changed: Int, changed1: Int,
) = emit(composer, changed) {
    val context = LocalContext.current
    // These states are keyed on their parameter, so a new value from the caller replaces any local
    // value and discards unsaved edits.
    val nameState = remember(name) { mutableStateOf(name) }
    val emailState = remember(email) { mutableStateOf(email) }
    val photoState = remember(photo) { mutableStateOf(photo) }
    // Kept apart from nameState and the others so the edit form can hold values that differ from
    // what is displayed.
    val editName = remember(name) { mutableStateOf(name) }
    val editEmail = remember(email) { mutableStateOf(email) }
    val editWa = remember(whatsapp) { mutableStateOf(whatsapp) }
    // Unkeyed, so panel visibility and the saving flag survive changes to the profile parameters.
    val showSettings = remember { mutableStateOf(false) }
    val showEdit = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    // Resetting to null when email or WhatsApp changes shows "loading" again. A name change alone
    // reloads through the effect below but keeps the old list on screen until the new result
    // arrives.
    val orders = remember(email, whatsapp) { mutableStateOf<List<OrderHistoryItem>?>(null) }
    // Reloads whenever any of the three identity values changes; the result replaces orders and
    // errors go to onToast.
    LaunchedEffect(name, email, whatsapp) { repo.loadOrderHistory(CustomerDraft(name, email, whatsapp), { orders.value = it }, onToast) }
    // Does not write photoState directly; it changes only when the caller passes a new photo,
    // which reseeds it through remember(photo).
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A read failure shows a toast and returns before any save is attempted.
        val base64 = runCatching { readBase64(context, uri) }
            .getOrElse { onToast("Gambar tidak bisa dibaca"); return@rememberLauncherForActivityResult }
        // Saves using the name, email and WhatsApp parameters, not the edit fields, so unsaved
        // edits are not sent with the photo.
        repo.saveUser(CustomerDraft(name, email, whatsapp), base64) { ok, msg ->
            onToast(msg)
            if (ok) onProfileSaved(name, email, whatsapp, base64)
        }
    }
    // Text colour at 72% opacity, reused below for secondary text.
    val dim = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { AccountScreenContent(photoPicker, showSettings, photoState, nameState, emailState, currentUser, onOpenPoints) }
        // The settings card is only part of the list while showSettings is true; closing it
        // removes the item.
        if (showSettings.value) item {
            GlassCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Pengaturan Akun", Modifier.weight(1f), MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black, fontSize = 18.sp)
                        TextButton({ showSettings.value = false }) { Text("Tutup") }
                    }
                    // The whole row is toggleable and the Switch gets a null onCheckedChange. The
                    // switch only displays the state, and a tap anywhere on the row calls
                    // onThemeToggle exactly once.
                    Row(Modifier.fillMaxWidth().toggleable(light, role = Role.Switch) { onThemeToggle() }, verticalAlignment = Alignment.CenterVertically) {
                        Text("Mode terang", Modifier.weight(1f), MaterialTheme.colorScheme.onSurface)
                        Switch(light, null)
                    }
                    Text("Bahasa", color = dim, fontSize = 13.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Selecting a chip only reports the code; the highlight moves when the
                        // caller passes the new language back in.
                        languages.forEach { (code, label) -> FilterChip(language == code, { onLanguageChange(code) }, { Text(label) }) }
                    }
                    // Each press flips the edit form between shown and hidden.
                    OutlinedButton({ showEdit.value = !showEdit.value }, Modifier.fillMaxWidth()) { Text("Edit Profil") }
                    Button(onLogout, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Ember)) { Text("Keluar") }
                    Text("Versi $versionLabel", color = dim, fontSize = 12.sp)
                }
            }
        }
        // The form gets the edit states, the saving flag and showEdit, so it can update those
        // itself.
        if (showEdit.value) item { with(AccountScreenItem(editName, editWa, editEmail, repo, photoState, onToast, onProfileSaved, saving, showEdit)) { invoke() } }
        item { SectionTitle("Riwayat Pesanan") }
        // null shows the loading text, an empty list shows the empty text, and otherwise one card
        // is shown per order.
        val list = orders.value
        if (list == null) item { Text("Memuat riwayat…", color = dim) }
        else if (list.isEmpty()) item { Text("Belum ada pesanan", color = dim) }
        else items(list, key = { it.id }) { order ->
            GlassCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(order.productName, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                    Text(rupiah(order.price), color = Gold, fontWeight = FontWeight.Black)
                    // Drops blank parts before joining. With an empty status and no createdAt,
                    // only the payment method remains, with no separator. take(10) keeps the date
                    // part of an ISO timestamp.
                    Text(listOf(order.paymentMethod, order.status, order.createdAt?.iso.orEmpty().take(10)).filter { it.isNotBlank() }.joinToString(" • "), color = dim, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * Renders the save button label from a shared loading flag, so the text changes while a save is
 * running.
 */
class AccountScreenSaveLabel(private val loadingState: MutableState<Boolean>) {
    /**
     * It is a RowScope extension so it can be called inside a Button's content lambda with
     * with(label) { invoke() }.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(if (loadingState.value) "Menyimpan…" else "Simpan", fontWeight = FontWeight.Black)
    }
}

/** Login (email) or Daftar (name, email, WhatsApp); stays open with the repository's message on failure. */
@Composable
internal fun AuthDialog(repo: MujaRepository, showAuth: MutableState<Boolean>, currentUser: MutableState<MujaUser?>, toast: MutableState<String>, onSaved: (String, String, String, String) -> Unit) {
    // When true, the register form is shown; it also drives the selected tab below.
    val register = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val wa = remember { mutableStateOf("") }
    // A blank error hides the error text; a non-blank value is shown under the inputs.
    val error = remember { mutableStateOf("") }
    // While true, the confirm button is disabled, which blocks a second request.
    val loading = remember { mutableStateOf(false) }
    // Clears loading first, so the button is enabled again whatever the outcome. On failure the
    // dialog stays open with the message; on success it shows the toast, closes, and then runs
    // saved.
    fun done(ok: Boolean, msg: String, saved: () -> Unit) {
        loading.value = false
        if (!ok) { error.value = msg; return }
        toast.value = msg
        showAuth.value = false
        saved()
    }
    AlertDialog(
        onDismissRequest = { showAuth.value = false },
        title = { Text("Akun VeldaTix") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Tab index 1 is "Daftar" (register) and 0 is "Login".
                TabRow(if (register.value) 1 else 0) {
                    // Switching tabs also clears any old error.
                    listOf("Login", "Daftar").forEachIndexed { i, label -> Tab(register.value == (i == 1), { register.value = i == 1; error.value = "" }, text = { Text(label) }) }
                }
                if (register.value) InputBox("Nama lengkap", name.value) { name.value = it }
                InputBox("Email", email.value) { email.value = it }
                if (register.value) InputBox("WhatsApp", wa.value) { wa.value = it }
                if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            }
        },
        confirmButton = {
            Button(onClick = {
                loading.value = true
                if (!register.value) repo.loginByEmail(email.value) { ok, user, msg ->
                    done(ok && user != null, msg) { currentUser.value = user; onSaved(user!!.name, user.email, user.whatsapp, user.photo) }
                } else {
                    // Registration trims the name, trims and lowercases the email, and passes
                    // WhatsApp through repo.normalizeWhatsApp before building the draft.
                    val draft = CustomerDraft(name.value.trim(), email.value.trim().lowercase(), repo.normalizeWhatsApp(wa.value))
                    // A new account reports an empty photo string to onSaved.
                    repo.saveUser(draft) { ok, msg -> done(ok, msg) { onSaved(draft.name, draft.email, draft.whatsapp, "") } }
                }
            }, enabled = !loading.value, colors = ButtonDefaults.buttonColors(containerColor = Ember)) { Text(if (register.value) "Buat Akun" else "Masuk") }
        },
        dismissButton = { TextButton({ showAuth.value = false }) { Text("Batal") } },
    )
}
