/*
 * Collects customer contact fields; isComplete needs all three non-blank, so whitespace fails.
 */
package com.veldatix.app

data class CustomerDraft(
    val name: String,
    val email: String,
    val whatsapp: String,
) {
    val isComplete: Boolean
        get() = name.isNotBlank() && whatsapp.isNotBlank() && email.isNotBlank()
}
