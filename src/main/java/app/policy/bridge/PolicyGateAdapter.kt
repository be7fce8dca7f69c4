package app.policy.bridge

import repository.PolicyRepository
import app.popup2.PolicyGate

/**
 * Exposes PolicyRepository as a PolicyGate, forwarding each call unchanged.
 */
class PolicyGateAdapter(
    private val policyRepository: PolicyRepository,
) : PolicyGate {
    override fun isPolicyAccepted(): Boolean =
        policyRepository.isPolicyAccepted()

    override fun acceptPolicy() {
        policyRepository.acceptPolicy()
    }
}
