/*
 * Root of the app: it creates the repository and preferences, and holds all shared UI state as
 * remembered states seeded from SharedPreferences. It subscribes to products, the admin WhatsApp
 * number and the current customer, then passes the states to PageContent, which renders the
 * selected page. The helper functions below change those states together with the matching
 * preference keys. persistUser and logoutAccount write the name, email, wa and photo keys and
 * their states as a pair.
 */
package com.veldatix.app

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun App() {
    val context = LocalContext.current
    // Uses the application context so the repository does not hold the activity.
    val repo = remember { MujaRepository(context.applicationContext) }
    val prefs = remember { context.getSharedPreferences("veldatix_prefs", Context.MODE_PRIVATE) }
    val page = remember { mutableStateOf<Page>(Page.Home) }
    // A snapshot list, so saving or unsaving a product recomposes its readers; it starts from the
    // stored saved_ids set.
    val savedIds = remember { mutableStateListOf<String>().apply { addAll(prefs.getStringSet("saved_ids", emptySet()).orEmpty()) } }
    // Starts from the cached products, so the loading flag is true only when the cache is empty.
    val products = remember { mutableStateOf(repo.cachedProducts()) }
    val liveInfo = remember { mutableStateOf("Menghubungkan ke server…") }
    val showSearch = remember { mutableStateOf(false) }
    val productsLoading = remember { mutableStateOf(products.value.isEmpty()) }
    val productsRefreshing = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf("") }
    // A counter that the refresh button increments; screens compare it with the value they first
    // saw to decide when to reload.
    val refreshSignal = remember { mutableStateOf(0) }
    val currentUser = remember { mutableStateOf<MujaUser?>(null) }
    // The default admin number until listenAdminWhatsApp delivers one.
    val adminWa = remember { mutableStateOf("6281234567890") }
    val showAuth = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf(prefs.getString("name", "").orEmpty()) }
    val email = remember { mutableStateOf(prefs.getString("email", "").orEmpty()) }
    val wa = remember { mutableStateOf(prefs.getString("wa", "").orEmpty()) }
    val photo = remember { mutableStateOf(prefs.getString("photo", "").orEmpty()) }
    val light = remember { mutableStateOf(prefs.getBoolean("light", false)) }
    val language = remember { mutableStateOf(prefs.getString("language", "id").orEmpty()) }
    // The page to open once login or registration succeeds, used by the auth dialog callback
    // below.
    val pendingPageAfterAuth = remember { mutableStateOf<Page?>(null) }
    // Rebuilt on every recomposition from the stored fields; being signed in depends on
    // isComplete, not on currentUser.
    val customer = CustomerDraft(name.value, email.value, wa.value)
    val isAuthenticated = customer.isComplete

    // Keyed on repo, so both listeners are registered once and handed to ProductAndWaRegDisposable
    // together.
    DisposableEffect(repo) {
        ProductAndWaRegDisposable(
            repo.listenProducts({
                products.value = it
                productsLoading.value = false
                productsRefreshing.value = false
            }, {
                // A listener error ends the first-load state and shows the message as a toast.
                productsLoading.value = false
                toast.value = it
            }),
            repo.listenAdminWhatsApp { adminWa.value = it },
        )
    }
    // Registers again whenever the customer key changes by equality; listener errors are ignored.
    DisposableEffect(customer) {
        SingleRegDisposable(repo.listenCustomer(customer, { currentUser.value = it }, {}))
    }
    // Runs one backend check when the app starts; the refresh button runs another.
    LaunchedEffect(repo) { repo.checkBackend { ok, info -> liveInfo.value = backendLine(ok, info) } }
    // Keyed on the message, so a new text restarts the 2.5 s timer. Setting the same text again
    // while it is showing does not restart it.
    LaunchedEffect(toast.value) {
        if (toast.value.isNotBlank()) {
            delay(2_500)
            toast.value = ""
        }
    }
    // Back from any page except Home returns to Home; on Home the handler is off and the system
    // handles back.
    BackHandler(enabled = page.value != Page.Home) { page.value = Page.Home }

    // Brand colours for both themes; only the dark scheme sets the background and surface to
    // BrandDark.
    MaterialTheme(colorScheme = if (light.value) lightColorScheme(primary = Ember, onPrimary = BrandDark, secondary = Gold) else darkColorScheme(primary = Ember, onPrimary = Color.White, secondary = Gold, background = BrandDark, surface = BrandDark)) {
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                TopAppBar(
                    title = { Text("VeldaTix", fontWeight = FontWeight.Black) },
                    navigationIcon = { Image(painterResource(R.drawable.muja_logo), "Logo", Modifier.padding(start = 12.dp).size(32.dp)) },
                    actions = {
                        HeaderIcon(Icons.Rounded.Search, { showSearch.value = !showSearch.value }, "Cari")
                        HeaderIcon(Icons.Rounded.Refresh, {
                            // Reloads products and the backend status, then bumps the signal so
                            // the open screen can reload its own data.
                            refreshHomeProducts(repo, productsRefreshing, products, productsLoading, liveInfo, toast)
                            refreshSignal.value = refreshSignal.value + 1
                        }, "Muat ulang")
                        HeaderIcon(Icons.Rounded.SmartToy, { page.value = Page.Ai }, "AI CS")
                        HeaderIcon(Icons.Rounded.EmojiEvents, { page.value = Page.TopBuyer }, "Top Buyer")
                        Box {
                            // The remembered open flag for this menu, local to the Box.
                            val menu = remember { mutableStateOf(false) }
                            HeaderIcon(Icons.Rounded.Info, { menu.value = true }, "Info")
                            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                                infoTitles.forEach { (kind, title) ->
                                    DropdownMenuItem(text = { Text(title) }, onClick = {
                                        menu.value = false
                                        page.value = Page.Info(kind)
                                    })
                                }
                            }
                        }
                    },
                )
            },
            bottomBar = {
                NavigationBar {
                    // Selection is by equality with page, so pages not in this list, such as Info
                    // or Ai, leave no item selected.
                    listOf(
                        Triple(Page.Home, "Beranda", Icons.Rounded.Home),
                        Triple(Page.AllProducts, "Semua", Icons.Rounded.GridView),
                        Triple(Page.Points, "Poin", Icons.Rounded.Redeem),
                        Triple(Page.Saved, "Tersimpan", Icons.Rounded.Bookmark),
                        Triple(Page.Account, "Akun", Icons.Rounded.Person),
                    ).forEach { (target, label, icon) ->
                        NavigationBarItem(selected = page.value == target, onClick = { page.value = target }, icon = { Icon(icon, label) }, label = { Text(label) })
                    }
                }
            },
        ) { padding ->
            PageContent(page, savedIds, repo, prefs, customer, isAuthenticated, products, liveInfo, showSearch, productsLoading, productsRefreshing, toast, refreshSignal, currentUser, adminWa, showAuth, name, email, wa, photo, light, language, pendingPageAfterAuth)(padding)
            // Drawn over the page content inside the scaffold padding, at the bottom centre.
            if (toast.value.isNotBlank()) {
                Box(Modifier.fillMaxSize().padding(padding).padding(16.dp), contentAlignment = Alignment.BottomCenter) { Snackbar { Text(toast.value) } }
            }
        }
        // The callback runs only after a successful login or registration. It saves the user, then
        // opens the pending page, if one was set, and clears it.
        if (showAuth.value) {
            AuthDialog(repo, showAuth, currentUser, toast) { newName, newEmail, newWa, newPhoto ->
                persistUser(prefs, photo, name, email, wa, newName, newEmail, newWa, newPhoto)
                pendingPageAfterAuth.value?.let { page.value = it }
                pendingPageAfterAuth.value = null
            }
        }
    }
}

/**
 * For example, (true, "v2") gives "Server aktif • v2"; false gives the "tidak terhubung" prefix
 * with info.
 */
internal fun backendLine(ok: Boolean, info: String): String = if (ok) "Server aktif • $info" else "Server tidak terhubung: $info"

/**
 * remove returns true when the id was present, so one call both tests and unsaves; otherwise the
 * id is added. The full set is written back after either change.
 */
internal fun toggleSaved(savedIds: SnapshotStateList<String>, prefs: SharedPreferences, toast: MutableState<String>, product: Product) {
    if (savedIds.remove(product.id)) {
        toast.value = "${product.name} dihapus dari Tersimpan"
    } else {
        savedIds.add(product.id)
        toast.value = "${product.name} disimpan"
    }
    prefs.edit().putStringSet("saved_ids", savedIds.toSet()).apply()
}

/**
 * Sets the refreshing flag before either request starts. Both the success and failure callbacks
 * clear it, along with the loading flag.
 */
internal fun refreshHomeProducts(
    repo: MujaRepository,
    productsRefreshing: MutableState<Boolean>,
    products: MutableState<List<Product>>,
    productsLoading: MutableState<Boolean>,
    liveInfo: MutableState<String>,
    toast: MutableState<String>,
) {
    productsRefreshing.value = true
    repo.checkBackend { ok, info -> liveInfo.value = backendLine(ok, info) }
    repo.refreshProducts({
        products.value = it
        productsLoading.value = false
        productsRefreshing.value = false
    }, {
        productsLoading.value = false
        productsRefreshing.value = false
        toast.value = it
    })
}

/**
 * Removes only the profile keys; the theme, language and saved_ids stay. It also clears the
 * matching states and sends the user back to Home.
 */
internal fun logoutAccount(
    prefs: SharedPreferences,
    name: MutableState<String>,
    email: MutableState<String>,
    wa: MutableState<String>,
    photo: MutableState<String>,
    currentUser: MutableState<MujaUser?>,
    toast: MutableState<String>,
    page: MutableState<Page>,
) {
    prefs.edit().remove("name").remove("email").remove("wa").remove("photo").apply()
    name.value = ""
    email.value = ""
    wa.value = ""
    photo.value = ""
    currentUser.value = null
    toast.value = "Kamu sudah keluar"
    page.value = Page.Home
}

/**
 * Writes all four keys in one apply, then updates the states to the same values.
 */
internal fun persistUser(
    prefs: SharedPreferences,
    photo: MutableState<String>,
    name: MutableState<String>,
    email: MutableState<String>,
    wa: MutableState<String>,
    newName: String,
    newEmail: String,
    newWa: String,
    newPhoto: String,
) {
    prefs.edit().putString("name", newName).putString("email", newEmail).putString("wa", newWa).putString("photo", newPhoto).apply()
    name.value = newName
    email.value = newEmail
    wa.value = newWa
    photo.value = newPhoto
}
