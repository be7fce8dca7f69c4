/*
 * Koin bindings: each PolicyGate lookup builds a new PolicyGateAdapter around a resolved
 * dependency, while one FeedbackApi is shared.
 */
package gateways

import app.feedback3.FeedbackApi
import app.policy.bridge.PolicyGateAdapter
import app.popup2.PolicyGate
import org.koin.dsl.module

val gatewaysModule = module {
    factory<PolicyGate> { PolicyGateAdapter(get()) }
    single { FeedbackApi(get(), get()) }
}
