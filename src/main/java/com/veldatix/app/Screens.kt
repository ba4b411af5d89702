package com.veldatix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Info pages reached from the app bar: kind to title. */
internal val infoTitles = linkedMapOf(
    "about" to "Tentang VeldaTix",
    "order" to "Cara Order",
    "privacy" to "Kebijakan Privasi",
    "terms" to "Syarat & Ketentuan",
)

private val infoTexts = mapOf(
    "about" to "VeldaTix menjual produk digital: alat desain, langganan AI dan layanan aplikasi, dengan aktivasi langsung dari aplikasi.",
    "order" to "Pilih produk, tekan Bayar Sekarang, pilih metode pembayaran, upload bukti transfer, lalu lanjutkan di halaman aktivasi.",
    "privacy" to "Data akun (nama, email, WhatsApp, foto) hanya dipakai untuk pesanan, poin dan bantuan admin. Kami tidak pernah meminta password atau OTP.",
    "terms" to "Produk digital aktif sesuai masa paket. Poin dapat ditukar dengan hadiah yang tersedia, bukan uang tunai.",
)

@Composable
internal fun ProductCard(product: Product, saved: Boolean, onOpen: (Product) -> Unit, onToggleSave: (Product) -> Unit, modifier: Modifier = Modifier) {
    GlassCard(modifier.fillMaxWidth().clickable { onOpen(product) }) {
        MujaImage(product.imageUrl, product.name, Modifier.fillMaxWidth().height(110.dp).clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)))
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(product.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text(if (product.productType == "collection") "Koleksi • ${product.groupName}" else rupiah(product.price), color = Gold, fontWeight = FontWeight.Black, fontSize = 13.sp)
            }
            IconButton(onClick = { onToggleSave(product) }) {
                Icon(if (saved) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder, if (saved) "Hapus ${product.name}" else "Simpan ${product.name}", tint = Ember)
            }
        }
    }
}

@Composable
private fun RefreshRow(label: String, refreshing: Boolean, onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 12.sp)
        IconButton(onClick = onRefresh, enabled = !refreshing) { Icon(Icons.Rounded.Refresh, "Muat ulang produk") }
    }
    if (refreshing) LinearProgressIndicator(Modifier.fillMaxWidth(), color = Ember)
}

@Composable
internal fun BackRow(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Kembali") }
        SectionTitle(title)
    }
}

fun HomeScreen(
    products: List<Product>,
    liveInfo: String,
    showSearchShortcut: Boolean,
    productsLoading: Boolean,
    productsRefreshing: Boolean,
    savedProductIds: List<String>,
    onRefreshProducts: () -> Unit,
    onOpen: (Product) -> Unit,
    onToggleSave: (Product) -> Unit,
    composer: Composer,
    changed: Int,
) = emit(composer, changed) {
    val query = remember { mutableStateOf("") }
    val shown = products.filter { query.value.isBlank() || !showSearchShortcut || it.name.contains(query.value.trim(), ignoreCase = true) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { RefreshRow(liveInfo, productsRefreshing, onRefreshProducts) }
        if (showSearchShortcut) item { InputBox("Cari produk", query.value) { query.value = it } }
        if (productsLoading && products.isEmpty()) item { Text("Memuat produk…", color = MaterialTheme.colorScheme.onSurface) }
        else if (shown.isEmpty()) item { Text("Produk tidak ditemukan", color = MaterialTheme.colorScheme.onSurface) }
        shown.groupBy { it.groupName }.forEach { (group, items) ->
            item { SectionTitle(group) }
            items(items, key = { it.id }) { ProductCard(it, it.id in savedProductIds, onOpen, onToggleSave) }
        }
    }
}

fun AllProductsScreen(
    products: List<Product>,
    productsLoading: Boolean,
    productsRefreshing: Boolean,
    savedProductIds: List<String>,
    onRefreshProducts: () -> Unit,
    onOpen: (Product) -> Unit,
    onToggleSave: (Product) -> Unit,
    composer: Composer,
    changed: Int,
) = emit(composer, changed) {
    LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        item(span = { GridItemSpan(2) }) { Column { SectionTitle("Semua Produk"); RefreshRow("${products.size} produk", productsRefreshing, onRefreshProducts) } }
        if (productsLoading && products.isEmpty()) item(span = { GridItemSpan(2) }) { Text("Memuat produk…", color = MaterialTheme.colorScheme.onSurface) }
        items(products, key = { it.id }) { ProductCard(it, it.id in savedProductIds, onOpen, onToggleSave) }
    }
}

fun CollectionScreen(
    repo: MujaRepository,
    group: Product,
    savedProductIds: List<String>,
    onBack: () -> Unit,
    onOpen: (Product) -> Unit,
    onToggleSave: (Product) -> Unit,
    refreshSignal: Int,
    onToast: (String) -> Unit,
    composer: Composer,
    changed: Int,
) = emit(composer, changed) {
    val items = remember(group.id) { mutableStateOf<List<Product>?>(null) }
    val groupId = group.groupId.ifBlank { group.id }
    DisposableEffect(groupId) { SingleRegDisposable(repo.listenCollectionItems(groupId, { items.value = it }, onToast)) }
    val firstSignal = remember { refreshSignal }
    LaunchedEffect(refreshSignal) { if (refreshSignal != firstSignal) repo.refreshCollectionItems(groupId, { items.value = it }, onToast) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { BackRow(group.name, onBack) }
        if (group.description.isNotBlank()) item { Text(group.description, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 13.sp) }
        val list = items.value
        if (list == null) item { Text("Memuat item…", color = MaterialTheme.colorScheme.onSurface) }
        else if (list.isEmpty()) item { Text("Belum ada item di koleksi ini", color = MaterialTheme.colorScheme.onSurface) }
        else items(list, key = { it.id }) { ProductCard(it, it.id in savedProductIds, onOpen, onToggleSave) }
    }
}

fun DetailScreen(
    product: Product,
    customer: CustomerDraft,
    currentUser: MujaUser?,
    isSaved: Boolean,
    adminWhatsAppNumber: String,
    repo: MujaRepository,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onToggleSave: () -> Unit,
    onOpenStatus: (Product, String) -> Unit,
    onToast: (String) -> Unit,
    composer: Composer,
    changed: Int,
    changed1: Int,
) = emit(composer, changed) {
    val context = LocalContext.current
    val showPayment = remember(product.id) { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BackRow("Detail Produk", onBack)
        MujaImage(product.imageUrl, product.name, Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(20.dp)))
        GlassCard(Modifier.fillMaxWidth()) { DetailScreenContent(product, currentUser, context, adminWhatsAppNumber, onToggleSave, customer, onLogin, isSaved, showPayment)() }
        if (showPayment.value) PaymentView(product, customer, repo, showPayment, onOpenStatus, onToast)
    }
}

fun SavedScreen(
    savedProducts: List<Product>,
    onOpen: (Product) -> Unit,
    onToggleSave: (Product) -> Unit,
    composer: Composer,
    changed: Int,
) = emit(composer, changed) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { SectionTitle("Tersimpan") }
        if (savedProducts.isEmpty()) item { Text("Belum ada produk tersimpan", color = MaterialTheme.colorScheme.onSurface) }
        items(savedProducts, key = { it.id }) { ProductCard(it, true, onOpen, onToggleSave) }
    }
}

fun InfoScreen(kind: String, composer: Composer, changed: Int) = emit(composer, changed) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle(infoTitles[kind] ?: "Info")
        GlassCard(Modifier.fillMaxWidth()) {
            Text(infoTexts[kind] ?: "Informasi belum tersedia.", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, lineHeight = 20.sp)
        }
    }
}
