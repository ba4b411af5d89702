/*
 * Draws a button's row content: a white verified icon, a gap, then a bold label that shows a
 * processing text while the shared loading flag is true.
 */
package com.veldatix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The flag is held as state, so reading it during composition redraws the label when its owner
 * changes it.
 */
internal class StatusAktifButtonContent(
    private val loading: MutableState<Boolean>
) {
    /**
     * As a RowScope extension, it can only be invoked inside a Row-based content lambda, such as a
     * button's.
     */
    @Composable
    operator fun RowScope.invoke() {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(Icons.Rounded.Verified, null, Modifier.size(18.dp), Color.White)
        Spacer(Modifier.width(8.dp))
        Text(
            text = if (loading.value) "Memproses…" else "Aktifkan Sekarang",
            fontWeight = FontWeight.Black
        )
    }
}
