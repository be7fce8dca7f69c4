package ads.request;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import model2.ConnectionConfigEntity;
import model2.ProductFlavor;
import model2.VpnProtocol;

public interface AdRequestHandler {

    Object handleRequest(ConnectionConfigEntity entity, Continuation continuation);

    Flow getState();

    /**
     * userId and sessionId are boxed Longs, so either may be null.
     */
    Object loadAd(ProductFlavor flavor, VpnProtocol protocol, String region, Long userId, Long sessionId, Continuation continuation);
}
