package ads.state;

import jd.f;
import protocol.selection.ProtocolSelection;

/**
 * Exposes state as jd.f and accepts protocol selections through setEvent.
 */
public interface StateHolder {
    f getState();
    void setEvent(ProtocolSelection product);
}
