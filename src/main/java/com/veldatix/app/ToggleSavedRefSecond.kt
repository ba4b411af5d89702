package com.veldatix.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Same binding as ToggleSavedRefFirst: the saved list, prefs and toast are fixed, and each invoke
 * supplies the product as the last argument.
 */
internal class ToggleSavedRefSecond(
    private val savedIds: SnapshotStateList<String>,
    private val prefs: SharedPreferences,
    private val toast: MutableState<String>
) : FunctionReferenceImpl(1, Intrinsics.Kotlin::class.java, "toggleSaved", "VeldaTixApp\$toggleSaved(Landroidx/compose/runtime/snapshots/SnapshotStateList;Landroid/content/SharedPreferences;Landroidx/compose/runtime/MutableState;Lcom/veldatix/app/Product;)V", 0), (Product) -> Unit {
    override fun invoke(p0: Product) {
        toggleSaved(savedIds, prefs, toast, p0)
    }
}
