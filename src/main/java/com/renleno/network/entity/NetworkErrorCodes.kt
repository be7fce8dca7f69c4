package com.renleno.network.entity

/**
 * HTTP statuses after which the engine does not retry a config request: the server failed, or the
 * connection to it timed out or was dropped.
 */
object NetworkErrorCodes {
    fun serverErrorCodes(): IntRange = 500..599

    fun connectionErrorCodes(): List<Int> = listOf(408, 499)
}
