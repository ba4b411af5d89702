/*
 * User record whose fields all have defaults, so it can be built with no arguments; both
 * timestamps may be null.
 */
package com.veldatix.app

public data class MujaUser(
  public val id: String = "",
  public val name: String = "",
  public val email: String = "",
  public val whatsapp: String = "",
  public val poin: Long = 0L,
  public val photo: String = "",
  public val registeredAt: MujaTimestamp? = null,
  public val updatedAt: MujaTimestamp? = null,
)
