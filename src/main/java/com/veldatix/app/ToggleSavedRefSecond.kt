package com.veldatix.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.Lambda

/**
 * Same binding as ToggleSavedRefFirst: the saved list, prefs and toast are fixed, and each invoke
 * supplies the product as the last argument.
 */
internal class ToggleSavedRefSecond(
    private val savedIds: SnapshotStateList<String>,
    private val prefs: SharedPreferences,
    private val toast: MutableState<String>
) : Lambda<Unit>(1), (Product) -> Unit {
    override fun invoke(p0: Product) {
        toggleSaved(savedIds, prefs, toast, p0)
    }
}
