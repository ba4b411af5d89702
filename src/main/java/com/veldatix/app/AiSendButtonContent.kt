/*
 * Supplies the icon and label inside a send button's row. The label reads "Tunggu" while
 * sendingState is true and "Kirim" otherwise, and it follows the flag as it changes.
 */
package com.veldatix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class AiSendButtonContent(
    private val sendingState: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The icon has a null content description, so screen readers rely on the text label beside
        // it.
        Icon(Icons.Rounded.Send, null, Modifier.size(17.dp))
        Spacer(Modifier.width(7.dp))
        Text(if (sendingState.value) "Tunggu" else "Kirim", fontWeight = FontWeight.Black)
    }
}
