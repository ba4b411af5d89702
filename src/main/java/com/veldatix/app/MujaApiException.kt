/*
 * Carries the HTTP status, message and optional code from failed requests.
 */
package com.veldatix.app

class MujaApiException(val status: Int, override val message: String, val code: String = "") : Exception(message)
