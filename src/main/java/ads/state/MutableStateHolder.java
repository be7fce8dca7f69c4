package ads.state;

import jd.f;
import protocol.selection.ProtocolSelection;

/**
 * Redeclares both members unchanged; adds no new contract to StateHolder.
 */
public interface MutableStateHolder extends StateHolder {
    @Override
    f getState();
    @Override
    void setEvent(ProtocolSelection product);
}
