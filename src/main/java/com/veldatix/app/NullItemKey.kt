package com.veldatix.app

import kotlin.jvm.internal.Lambda

// Per-item lambda for list items that always yields null.
object NullItemKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null for any item, whatever its type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
