package feature

import kotlinx.coroutines.flow.Flow
import model2.VpnConfig

interface VpnConfiguratorFeature {
    val config: Flow<VpnConfig?>
}
