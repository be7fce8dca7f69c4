/*
 * Ad source exposing a state Flow, plain load and show, and banner, generic or interstitial
 * requests by ad unit id and placement.
 */
package ads.loader;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface AdSource {
    Flow getState();
    Object load(Continuation continuation);
    Object requestBanner(String adUnitId, String placement, Continuation continuation);
    Object show(Continuation continuation);
    Object requestAd(String adUnitId, String placement, Continuation continuation);
    Object requestInterstitial(String adUnitId, String placement, Continuation continuation);
}
