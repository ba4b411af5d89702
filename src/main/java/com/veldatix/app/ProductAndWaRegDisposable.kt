/*
 * When its disposable effect is disposed, removes the productReg subscription and then the waReg
 * subscription.
 */
package com.veldatix.app

import androidx.compose.runtime.DisposableEffectResult

class ProductAndWaRegDisposable(
    private val productReg: MujaSubscription,
    private val waReg: MujaSubscription
) : DisposableEffectResult {
    override fun dispose() {
        productReg.remove()
        waReg.remove()
    }
}
