/*
 * Handle whose remove call ends an ongoing operation such as polling.
 */
package com.veldatix.app

public interface MujaSubscription {
    public abstract fun remove()
}
