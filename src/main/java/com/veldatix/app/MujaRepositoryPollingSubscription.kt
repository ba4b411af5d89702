/*
 * Stops a polling loop: clearing the shared flag keeps a running tick from rescheduling, and
 * removing callbacks drops the pending one.
 */
package com.veldatix.app

import kotlin.jvm.internal.Ref

public class MujaRepositoryPollingSubscription internal constructor(
    private val active: Ref.BooleanRef,
    private val repository: MujaRepository,
    private val task: MujaRepositoryPollingTask,
) : MujaSubscription {
    public override fun remove() {
        active.element = false;
        repository.main.removeCallbacks(task);
    }
}
