package ads.state;

import kotlinx.coroutines.flow.Flow;
import protocol.selection.ProtocolSelection;

/**
 * Exposes state as Flow and accepts protocol selections through setEvent.
 */
public interface StateHolder {
    Flow getState();
    void setEvent(ProtocolSelection selection);
}
