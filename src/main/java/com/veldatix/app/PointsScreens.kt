package com.veldatix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// PLACEHOLDER (to be written: issue 5)
fun PointsScreen(repo: MujaRepository, customer: CustomerDraft, currentUser: MujaUser?, onLogin: () -> Unit, refreshSignal: Int, onToast: (String) -> Unit, composer: Composer, changed: Int) =
    emit(composer, changed) { Text("Poin") }

fun TopBuyerScreen(repo: MujaRepository, refreshSignal: Int, onToast: (String) -> Unit, composer: Composer, changed: Int) = emit(composer, changed) { Text("Top Buyer") }

fun AiChatScreen(repo: MujaRepository, adminWa: String, onToast: (String) -> Unit, composer: Composer, changed: Int) = emit(composer, changed) { Text("AI") }

fun isSending(state: MutableState<Boolean>): Boolean = state.value
