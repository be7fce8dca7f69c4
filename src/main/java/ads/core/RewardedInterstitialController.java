/*
 * Declares a controller for rewarded and interstitial ads: initialize, load now, after a delay or
 * for a trigger, show, schedule a show, render banners, reset, publish events as a Flow and tear
 * down. Methods taking a Continuation suspend. loadAdDefault fills in the default triggerId, then
 * calls loadAd.
 */
package ads.core;

import kotlin.coroutines.Continuation;
import android.view.ViewGroup;
import geo.CountryTimeZones;

public interface RewardedInterstitialController {
    Object delayedLoad(long delay, Continuation continuation);

    void destroy();

    Object fetchAd(String adId, Continuation continuation);

    kotlinx.coroutines.flow.Flow getEvents();

    Object handleEvent(CountryTimeZones event, Continuation continuation);

    Object initialize(Continuation continuation);

    Object loadAd(String triggerId, Continuation continuation);

    Object loadRewarded(Continuation continuation);

    boolean isReady();

    Object renderBanner(ViewGroup container, int width, int height, Continuation continuation);

    Object reset(Continuation continuation);

    Object scheduleShow(boolean force, CountryTimeZones fallbackMode, long slotDuration, Continuation continuation);

    void setListener(CountryTimeZones listener);

    Object showRewarded(Continuation continuation);

    Object showInterstitial(AdKey key, String placement, String source, Continuation continuation);

    void close();

    // Default-argument bridge: bit 0 of the mask selects the empty default for triggerId.
    static Object loadAdDefault(RewardedInterstitialController instance, String triggerId, Continuation continuation, int defaultsMask, Object superCall) {
        // A non-null superCall is rejected with an exception before any default is applied, so
        // callers must pass null.
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showRewardedInterstitial");
        }
        // Mask 1 replaces the passed triggerId with ""; mask 0 forwards it unchanged; higher bits
        // are ignored.
        if ((defaultsMask & 1) != 0) {
            triggerId = "";
        }
        return instance.loadAd(triggerId, continuation);
    }
}
