/*
 * Pairs a role label with message text as one immutable value.
 */
package com.veldatix.app

data class AiMessage(val role: String, val content: String)
