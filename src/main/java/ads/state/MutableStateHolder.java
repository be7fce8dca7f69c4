/*
 * Re-declares StateHolder's getState and setEvent without adding members.
 */
package ads.state;

import kotlinx.coroutines.flow.Flow;
import protocol.selection.ProtocolSelection;

public interface MutableStateHolder extends StateHolder {
    @Override
    Flow getState();
    @Override
    void setEvent(ProtocolSelection selection);
}
