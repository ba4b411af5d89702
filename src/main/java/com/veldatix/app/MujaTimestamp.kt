/*
 * Time as a seconds count and an iso string, defaulting to zero and empty.
 */
package com.veldatix.app

public data class MujaTimestamp(
  public val seconds: Long = 0L,
  public val iso: String = "",
)
