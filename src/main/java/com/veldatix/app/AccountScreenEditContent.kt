/*
 * Renders a profile edit form whose fields read from and write straight into caller-owned
 * MutableState holders, so the caller sees every keystroke. Pressing the button sets the shared
 * loading flag, builds a CustomerDraft from the current values and passes it with the photo to
 * MujaRepository.saveUser. The save callback clears the flag and shows a toast. On success it also
 * hands the draft to onSaveLocal and closes the editor through showEditState.
 */
package com.veldatix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Profile edit form: name, WhatsApp and email fields plus a save button.
class AccountScreenEditContent(
    private val nameState: MutableState<String>,
    private val waState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val repo: MujaRepository,
    private val photoState: MutableState<String>,
    private val onToast: (String) -> Unit,
    private val onSaveLocal: (String, String, String, String) -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val showEditState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionTitle("Edit Profil")
            InputBox("Nama lengkap", nameState.value) { v -> nameState.value = v }
            InputBox("WhatsApp", waState.value) { v -> waState.value = v }
            // Email input is lowercased on every change, so the state and the draft never hold
            // upper-case letters; typing "Ab" stores "ab".
            InputBox("Email", emailState.value) { v -> emailState.value = v.lowercase() }
            val colors = ButtonDefaults.buttonColors(containerColor = Ember)
            // The button is disabled while loadingState is true, which blocks a second save until
            // the repository callback resets the flag; its label reads the same flag.
            Button(
                onClick = {
                    loadingState.value = true
                    val draft = CustomerDraft(nameState.value, emailState.value, waState.value)
                    repo.saveUser(draft, photoState.value) {
                        // ok reports success; msg is shown as the toast only when ok is false.
                        ok,
                        msg,
                        ->
                        loadingState.value = false
                        onToast(if (ok) "Akun berhasil disimpan" else msg)
                        if (ok) {
                            // The local profile keeps the draft that was sent, even if a field
                            // changed while the save was running.
                            onSaveLocal(draft.name, draft.email, draft.whatsapp, photoState.value)
                            // The editor closes only after a successful save, so a failed save
                            // keeps the form open with the user's input intact.
                            showEditState.value = false
                        }
                    }
                },
                enabled = !loadingState.value,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = colors,
                content = { with(AccountScreenSaveLabel(loadingState)) { invoke() } },
            )
        }
    }
}
