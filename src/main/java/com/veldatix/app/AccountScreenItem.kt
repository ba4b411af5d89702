/*
 * Wraps the profile edit form in a GlassCard so it can be emitted as one item of a lazy list,
 * forwarding every state holder, the repository and both callbacks unchanged and in the same
 * order.
 */
package com.veldatix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class AccountScreenItem(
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
    operator fun LazyItemScope.invoke() {
        // A fresh AccountScreenEditContent is built on each recomposition; it keeps no state of
        // its own, so nothing is lost.
        GlassCard(modifier = Modifier.fillMaxWidth(), content = { AccountScreenEditContent(nameState, waState, emailState, repo, photoState, onToast, onSaveLocal, loadingState, showEditState)() })
    }
}
