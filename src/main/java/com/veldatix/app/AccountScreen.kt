package com.veldatix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// PLACEHOLDER (to be written: issue 3)
fun AccountLoginRequiredScreen(onLogin: () -> Unit, onOpenHome: () -> Unit, composer: Composer, changed: Int) = emit(composer, changed) { Text("Masuk / Daftar") }

fun AccountScreen(
    name: String, email: String, whatsapp: String, photo: String, currentUser: MujaUser?, repo: MujaRepository,
    light: Boolean, language: String, versionLabel: String, onOpenPoints: () -> Unit, onThemeToggle: () -> Unit,
    onLanguageChange: (String) -> Unit, onLogout: () -> Unit, onProfileSaved: (String, String, String, String) -> Unit,
    onToast: (String) -> Unit, composer: Composer, changed: Int, changed1: Int,
) = emit(composer, changed) { Text(name) }

class AccountScreenSaveLabel(private val loadingState: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() { Text(if (loadingState.value) "Menyimpan…" else "Simpan") }
}

fun accountName(state: MutableState<String>): String = state.value
fun setAccountName(state: MutableState<String>, value: String) { state.value = value }
fun accountWa(state: MutableState<String>): String = state.value
fun setAccountWa(state: MutableState<String>, value: String) { state.value = value }
fun accountEmail(state: MutableState<String>): String = state.value
fun setAccountEmail(state: MutableState<String>, value: String) { state.value = value }
fun accountPhoto(state: MutableState<String>): String = state.value
fun accountLoading(state: MutableState<Boolean>): Boolean = state.value
fun setAccountLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setShowEdit(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
internal fun AuthDialog(repo: MujaRepository, showAuth: MutableState<Boolean>, currentUser: MutableState<MujaUser?>, toast: MutableState<String>, onSaved: (String, String, String, String) -> Unit) {
}
