/*
 * Wraps toggleSaved as a one-argument callback that keeps the saved-id list, preferences and toast
 * state, so screens pass only the product to toggle.
 */
package com.veldatix.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.Lambda

internal class ToggleSavedFunction(
    private val savedIds: SnapshotStateList<String>,
    private val prefs: SharedPreferences,
    private val toast: MutableState<String>
) : Lambda<Unit>(1), (Product) -> Unit {
    override fun invoke(product: Product) {
        toggleSaved(savedIds, prefs, toast, product)
    }
}
