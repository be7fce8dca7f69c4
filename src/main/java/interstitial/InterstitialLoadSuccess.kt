/*
 * Load outcome that carries a ResponseData; as a data class it compares by that value.
 */
package interstitial

import app.params.ResponseInfo as ResponseData

data class InterstitialLoadSuccess(val responseData: ResponseData) : InterstitialLoadResult()
