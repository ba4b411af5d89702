/*
 * Wraps refreshHomeProducts as a zero-argument callback. It holds the repository and five state
 * objects and passes them along on every call, so a screen can trigger a refresh without knowing
 * them.
 */
package com.veldatix.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class RefreshHomeProductsFunction(
    private val repo: MujaRepository,
    private val productsRefreshing: MutableState<Boolean>,
    private val products: MutableState<List<Product>>,
    private val productsLoading: MutableState<Boolean>,
    private val liveInfo: MutableState<String>,
    private val toast: MutableState<String>
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        refreshHomeProducts(repo, productsRefreshing, products, productsLoading, liveInfo, toast)
    }
}
