/*
 * Removes the held subscription on dispose; a null subscription makes dispose do nothing.
 */
package com.veldatix.app

import androidx.compose.runtime.DisposableEffectResult

class SingleRegDisposable(
    private val reg: MujaSubscription?
) : DisposableEffectResult {
    override fun dispose() {
        reg?.remove()
    }
}
