/*
 * Declares the contract for driving ads per ad unit or vendor: availability and load checks,
 * listeners, loading, fetching, showing, banner rendering into a ViewGroup, an event Flow and
 * teardown. Each method taking a Continuation suspends in Kotlin's style and returns Object.
 */
package ads.core;

import kotlin.coroutines.Continuation;
import android.view.ViewGroup;

public interface AdController {
    boolean isAvailable();
    void clearAd(String adUnitId);
    kotlinx.coroutines.flow.Flow getEvents();
    void destroy();
    /**
     * The handler receives an Integer for each callback and returns Unit, so it is invoked only
     * for its side effects.
     */
    void setListener(String adUnitId, kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> handler);
    Object renderBanner(ViewGroup container, int width, int height, String adUnitId, Continuation continuation);
    Object loadAdWithData(String adUnitId, String data, Continuation continuation);
    boolean isLoaded(String vendor);
    Object fetchAd(String placement, Continuation continuation);
    Object requestAd(String placement, Continuation continuation);
    Object loadAdForKey(String vendor, Continuation continuation);
    Object showAd(String vendor, String placement, String request, Continuation continuation);
    Object initialize(Continuation continuation);
}
