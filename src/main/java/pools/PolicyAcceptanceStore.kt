/*
 * Stores policy acceptance as one boolean preference: accepting writes true under a fixed key, and
 * the check reads that same key back.
 */
package pools

import storage.PreferencesStorage
import repository.PolicyRepository

/**
 * Implementation of PolicyRepository.
 * Handles reading/writing the policy acceptance status.
 */
internal class PolicyAcceptanceStore(
    private val preferencesStorage: PreferencesStorage,
) : PolicyRepository {

    override fun acceptPolicy() {
        preferencesStorage.putBoolean(true, "PolicyFeatureApi.ACCEPT_POLICY_KEY")
    }

    override fun isPolicyAccepted(): Boolean {
        return preferencesStorage.getBoolean("PolicyFeatureApi.ACCEPT_POLICY_KEY")
    }
}
