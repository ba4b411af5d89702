/*
 * Runs an action on the repository's main handler and reposts itself every intervalMs while the
 * shared active flag stays true.
 */
package com.veldatix.app

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

public class MujaRepositoryPollingTask internal constructor(
    private val active: Ref.BooleanRef,
    private val running: AtomicBoolean,
    private val action: () -> Unit,
    private val repository: MujaRepository,
    private val intervalMs: Long,
) : Runnable {
    public override fun run() {
        if (!active.element) return;
        // Skip this tick if the previous action is still running.
        if (running.compareAndSet(false, true)) {
            action();
            running.set(false);
        }
        // Checked again because remove may have cleared the flag during the action; then no
        // further tick is posted.
        if (active.element) {
            repository.main.postDelayed(this, intervalMs);
        }
    }
}
