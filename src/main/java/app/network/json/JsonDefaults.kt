package app.network.json

import jc.g_2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import nc.b_2

private fun configureJson(json: JsonBuilder) {
    json.e(true)
    json.h(true)
    json.c(true)
    json.d(true)
    json.i(false)
    json.k(false)
}

/**
 * Built once and shared by every registration that passes no Json.
 */
private val defaultJson = Json { configureJson(this) }

/**
 * Both arguments default, so a bare call uses the shared Json and default content type.
 */
fun b_2.registerJsonContent(
    json: Json = defaultJson,
    contentType: g_2 = g_2.a_2.a.b()
) {
    oc.d.a(
        this,
        contentType,
        json
    )
}
