package ads.request;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import model2.ConnectionConfigEntity;
import model2.ProductFlavor;
import model2.VpnProtocol;

public interface AdRequestHandler {

    Object handleRequest(ConnectionConfigEntity flavor, Continuation continuation);

    Flow getState();

    /**
     * start and end are boxed Longs, so either may be null.
     */
    Object loadAd(ProductFlavor flavor, VpnProtocol product, String label, Long start, Long end, Continuation continuation);
}
