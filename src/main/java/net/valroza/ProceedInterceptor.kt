package net.valroza

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Interceptor that proceeds with the chain's request on a copy of the chain.
 */
object ProceedInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    // Throws ClassCastException for any chain that is not RealInterceptorChain.
    chain as RealInterceptorChain

    return chain.copy(exchange = chain.call.initExchange(chain))
        .proceed(chain.request)
  }
}
