/*
 * Converts between the stored protocol selection and VpnProtocol by enum name.
 */
package mapping

import model2.VpnProtocol
import protocol.selection.ProtocolSelection

object ProtocolMapper {
    /**
     * A null selection gives null; an id matching no enum name makes fromName throw
     * NoSuchElementException.
     */
    fun toVpnProtocol(selection: ProtocolSelection?): VpnProtocol? =
        selection?.let { VpnProtocol.fromName(it.selectedProtocolId) }

    fun toProtocolSelection(protocol: VpnProtocol): ProtocolSelection =
        ProtocolSelection(selectedProtocolId = protocol.name)
}
