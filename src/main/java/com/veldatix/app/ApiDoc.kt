/*
 * Wraps a JSON object with its id; version defaults 0, exists true.
 */
package com.veldatix.app

import org.json.JSONObject

data class ApiDoc(
    val id: String,
    val data: JSONObject,
    val version: Long = 0L,
    val exists: Boolean = true,
)
