package net.valroza

import Gd.A_2
import Gd.G_2
import Md.g_2

/**
 * Interceptor that proceeds with the chain's request on a copy of the chain.
 */
object ProceedInterceptor : A_2 {
  override fun intercept(chain: A_2.a_2): G_2 {
    // Throws ClassCastException for any chain that is not g_2.
    chain as g_2

    return g_2.d(chain, 0, chain.e().u(chain), null, 0, 0, 0, 61, null)
        .b(chain.i())
  }
}
