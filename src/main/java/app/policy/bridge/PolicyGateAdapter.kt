package app.policy.bridge

import repository.PolicyRepository as PolicyInteractor
import app.popup2.PolicyGate

/**
 * Exposes PolicyInteractor as a PolicyGate, forwarding each call unchanged.
 */
class PolicyGateAdapter(
    private val policyInteractor: PolicyInteractor,
) : PolicyGate {
    override fun isPolicyAccepted(): Boolean =
        policyInteractor.isPolicyAccepted()

    override fun acceptPolicy() {
        policyInteractor.acceptPolicy()
    }
}
