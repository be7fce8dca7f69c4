/*
 * Implements Function1, so it can be passed straight to Json { } as the builder lambda; invoke
 * only forwards to configureJson.
 */
package app.crypto

import kotlinx.serialization.json.JsonBuilder

// Applies the app's settings to a Json builder.
public object JsonConfigurer : Function1<JsonBuilder, Unit> {
  public fun configureJson(builder: JsonBuilder): Unit {
    builder.useAlternativeNames = false
    // Unknown keys in the input are skipped instead of failing decoding.
    builder.ignoreUnknownKeys = true
    builder.isLenient = true
    builder.prettyPrint = true
  }

  public override operator fun invoke(builder: JsonBuilder) {
    configureJson(builder)
  }
}
