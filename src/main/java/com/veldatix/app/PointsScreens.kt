/*
 * Three screens: point rewards, the buyer leaderboard and an AI chat. The first two subscribe to a
 * repository listener when first shown and ask for a fresh load only when refreshSignal moves past
 * its first value. The AI chat keeps its conversation only in local state and sends the full
 * history with every question.
 */
package com.veldatix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lists rewards from listenPoinProducts and redeems them through repo.redeemPoin, or calls onLogin
 * when the customer is incomplete.
 */
fun PointsScreen(repo: MujaRepository, customer: CustomerDraft, currentUser: MujaUser?, onLogin: () -> Unit, refreshSignal: Int, onToast: (String) -> Unit, composer: Composer, changed: Int) = emit(composer, changed) {
    // null means still loading, and the list shows a loading message until the listener first
    // delivers.
    val items = remember { mutableStateOf<List<PoinProduct>?>(null) }
    val busy = remember { mutableStateOf(false) }
    DisposableEffect(repo) { SingleRegDisposable(repo.listenPoinProducts({ items.value = it }, onToast)) }
    // Captured on the first composition, so the effect's first launch does no refresh; the
    // listener already supplies the data then.
    val firstSignal = remember { refreshSignal }
    LaunchedEffect(refreshSignal) { if (refreshSignal != firstSignal) repo.refreshPoinProducts({ items.value = it }, onToast) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { SectionTitle("Tukar Poin") }
        // Shows 0 when there is no currentUser. The label depends on customer.isComplete.
        item { AccountStat(Icons.Rounded.Redeem, if (customer.isComplete) "Poin kamu" else "Login untuk melihat poin", shortNum(currentUser?.poin ?: 0L), Modifier.fillMaxWidth()) }
        val list = items.value
        if (list == null) item { Text("Memuat hadiah…", color = MaterialTheme.colorScheme.onSurface) }
        else if (list.isEmpty()) item { Text("Belum ada hadiah", color = MaterialTheme.colorScheme.onSurface) }
        else items(list, key = { it.id }) { item ->
            GlassCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    MujaImage(item.imageUrl, item.name, Modifier.size(64.dp).clip(RoundedCornerShape(14.dp)))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(item.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        Text("${shortNum(item.cost)} poin", color = Gold, fontWeight = FontWeight.Black, fontSize = 13.sp)
                        SmallPill("Stok ${item.stock}")
                    }
                    Button(
                        onClick = {
                            if (!customer.isComplete) onLogin() else {
                                busy.value = true
                                repo.redeemPoin(item, customer, currentUser) { ok, message ->
                                    busy.value = false
                                    onToast(message)
                                    // Only a successful redemption reloads the list, so the stock
                                    // counts update.
                                    if (ok) repo.refreshPoinProducts({ items.value = it }, onToast)
                                }
                            }
                        },
                        modifier = Modifier.semantics { contentDescription = "Tukar ${item.name}" },
                        enabled = item.stock > 0 && !busy.value,
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Ember),
                    ) { Text(if (item.stock > 0) "Tukar" else "Habis") }
                }
            }
        }
    }
}

/**
 * Shows the leaderboard from listenLeaderboard; refreshes follow the same first-signal rule as
 * PointsScreen.
 */
fun TopBuyerScreen(repo: MujaRepository, refreshSignal: Int, onToast: (String) -> Unit, composer: Composer, changed: Int) = emit(composer, changed) {
    val entries = remember { mutableStateOf<List<LeaderboardEntry>?>(null) }
    DisposableEffect(repo) { SingleRegDisposable(repo.listenLeaderboard({ entries.value = it }, onToast)) }
    val firstSignal = remember { refreshSignal }
    LaunchedEffect(refreshSignal) { if (refreshSignal != firstSignal) repo.refreshLeaderboard({ entries.value = it }, onToast) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { SectionTitle("Top Buyer") }
        val list = entries.value
        if (list == null) item { Text("Memuat peringkat…", color = MaterialTheme.colorScheme.onSurface) }
        else if (list.isEmpty()) item { Text("Belum ada pembeli", color = MaterialTheme.colorScheme.onSurface) }
        else itemsIndexed(list, key = { _, it -> it.id }) { index, entry ->
            GlassCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A zero-based index becomes the rank, so index 0 shows "#1", and indexes 0 to
                    // 2 are drawn in Gold.
                    Text("#${index + 1}", color = if (index < 3) Gold else MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black, fontSize = 18.sp)
                    Column(Modifier.weight(1f)) {
                        // A blank name falls back to "Pembeli".
                        Text(entry.userName.ifBlank { "Pembeli" }, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                        Text("${shortNum(entry.purchaseCount)} pembelian", color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 12.sp)
                    }
                    if (entry.isVIP) SmallPill("VIP")
                }
            }
        }
    }
}

/**
 * A chat with the AI support assistant; the Chat Admin button opens WhatsApp to adminWa with a
 * fixed greeting.
 */
fun AiChatScreen(repo: MujaRepository, adminWa: String, onToast: (String) -> Unit, composer: Composer, changed: Int) = emit(composer, changed) {
    val context = LocalContext.current
    // Held only in remembered state, so the conversation is lost when this screen leaves
    // composition.
    val messages = remember { mutableStateListOf<AiMessage>() }
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // Runs on each size change; with three messages it scrolls to index 2, the newest one.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { SectionTitle("AI CS VeldaTix") }
            OutlinedButton(onClick = { openWhatsApp(context, adminWa, "Halo admin VeldaTix, saya butuh bantuan.") }) { Text("Chat Admin") }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (messages.isEmpty()) item { Text("Tanya apa saja tentang produk, order atau poin VeldaTix.", color = MaterialTheme.colorScheme.onSurface.copy(alpha = .72f), fontSize = 13.sp) }
            // Messages with role "user" are aligned right on Ember; all others are aligned left on
            // surfaceVariant.
            items(messages) { message ->
                val mine = message.role == "user"
                Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
                    Text(
                        message.content,
                        Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp)).background(if (mine) Ember else MaterialTheme.colorScheme.surfaceVariant).padding(12.dp),
                        color = if (mine) BrandDark else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                    )
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { InputBox("Tulis pertanyaan", input.value) { input.value = it } }
            // Blank input after trimming is ignored. The user message is added and the input is
            // cleared before the request is sent.
            Button(onClick = {
                val text = input.value.trim()
                if (text.isNotEmpty()) {
                    messages.add(AiMessage("user", text))
                    input.value = ""
                    sending.value = true
                    // Sends a copy of the whole history, including the new question. On failure
                    // the reply text becomes a toast and the question stays in the list.
                    repo.sendAiMessage(messages.toList()) { ok, reply ->
                        sending.value = false
                        if (ok) messages.add(AiMessage("assistant", reply)) else onToast(reply)
                    }
                }
            }, enabled = !sending.value, shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Ember)) { with(AiSendButtonContent(sending)) { invoke() } }
        }
    }
}
