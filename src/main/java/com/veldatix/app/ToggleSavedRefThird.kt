package com.veldatix.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.Lambda

/**
 * Another toggleSaved reference with identical captures. Only the product passed to invoke varies
 * between calls.
 */
internal class ToggleSavedRefThird(
    private val savedIds: SnapshotStateList<String>,
    private val prefs: SharedPreferences,
    private val toast: MutableState<String>
) : Lambda<Unit>(1), (Product) -> Unit {
    override fun invoke(p0: Product) {
        toggleSaved(savedIds, prefs, toast, p0)
    }
}
