/*
 * Entry point called by the Google Mobile Ads mediation framework: it reports SDK and adapter
 * versions, initializes the SDK singleton from statically stored InitParams, and starts banner,
 * interstitial and rewarded loads. setInitParams must run before initialize, which otherwise fails
 * through its callback. Each load first pushes privacy settings merged from the current
 * RequestConfiguration and the stored params, then replaces any earlier ad of that format for the
 * same placement and delegates to the new ad object's startBid.
 */
package com.solrivia.ads.adapter.admob;

import kotlin.Unit;

import ui.UiThread;

import params.BideaseMobile;
import app.params.InitializationBridge;
import app.params.InitMode;
import app.params.InitParams;
import app.params.PrivacyParams;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolriviaMediationAdapter extends Adapter {
    public static final String ADAPTER_VERSION = "2.1.2";
    /**
     * Holds one ad per placement id; an entry stays until a later load for the same id replaces
     * it, even after the ad has released itself.
     */
    private final Map<String, SolriviaBannerAd> bannerAds = new HashMap<>();
    /**
     * Static so setInitParams can set it without an adapter instance; volatile so the write is
     * visible to the thread running initialize and the loads.
     */
    private static volatile InitParams initParams;
    private final Map<String, SolriviaInterstitialAd> interstitialAds = new HashMap<>();
    private final Map<String, SolriviaRewardedAd> rewardedAds = new HashMap<>();

    /**
     * Skipped with a warning until the SDK reports itself initialized, so loads issued before that
     * send no privacy update.
     */
    private static void updatePrivacySettings() {
        BideaseMobile sdk = BideaseMobile.instance;
        if (!sdk.isInitialized()) {
            Log.w(SolriviaMediationAdapter.class.getSimpleName(), "AdMob privacy update skipped: BideaseMobile is not initialized.");
            return;
        }

        final InitParams adapterParams = initParams;
        // With no stored params, merge is given a null baseline.
        final PrivacyParams baseline = adapterParams != null ? adapterParams.getPrivacyParams() : null;

        final PrivacyParams incoming = RequestConfigMapper.fromCurrentConfiguration();

        // Incoming values are read fresh from the MobileAds configuration on each load, so changes
        // the app makes between loads are picked up.
        final PrivacyParams merged = incoming.merge(baseline);
        sdk.updatePrivacy(merged);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Splits on literal dots; the first three parts must be decimal integers for parseInt,
        // extra parts are ignored, and fewer than three parts yields 0.0.0.
        final String[] v = BideaseMobile.instance.getVersion().split("\\.");
        if (v.length >= 3) {
            final int major = Integer.parseInt(v[0]);
            final int minor = Integer.parseInt(v[1]);
            final int micro = Integer.parseInt(v[2]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // Same parsing on the constant: "2.1.2" splits into 2, 1, 2 and gives VersionInfo(2, 1,
        // 2).
        final String[] v = ADAPTER_VERSION.split("\\.");
        if (v.length >= 3) {
            final int major = Integer.parseInt(v[0]);
            final int minor = Integer.parseInt(v[1]);
            final int micro = Integer.parseInt(v[2]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }

    /**
     * Provides initialization parameters which must be set before any ad requests are made through
     * the adapter.
     *
     * @param params Parameters containing configuration and identification information.
     */
    public static void setInitParams(@NonNull final InitParams params) {
        // Trimming means a key of only spaces counts as empty and is rejected, and a stored key
        // never has surrounding whitespace.
        final String normalizedKey = params.getKey().trim();
        if (normalizedKey.isEmpty()) {
            throw new IllegalArgumentException("App key is missing or empty. Provide it via InitParams(key, ...). " +
                    "You can find your app_key in your seller account at portal.example.");
        }

        // A new InitParams is stored rather than the caller's, carrying the trimmed key with the
        // caller's privacy params and custom props.
        initParams = new InitParams(
                normalizedKey,
                params.getPrivacyParams(),
                params.getCustomProps()
        );
    }

    @Override
    public void initialize(@NonNull final Context context, @NonNull final InitializationCompleteCallback callback, @NonNull final List<MediationConfiguration> list) {
        // Read once into a local so the null check and init use the same value even if
        // setInitParams runs concurrently.
        final InitParams params = initParams;
        if (params == null) {
            String message =
                "InitParams are missing. Set them via SolriviaMediationAdapter.setInitParams(InitParams(...)) before AdMob mediation setup.";
            Log.w(SolriviaMediationAdapter.class.getSimpleName(), message);
            callback.onInitializationFailed(message);
            return;
        }

        BideaseMobile sdk = BideaseMobile.instance;
        sdk.setInitMode(InitMode.ADMOB);
        sdk.init(context, params, result -> {
            // The callback is invoked on the UI thread; only InitSuccess and Failure outcomes
            // reach it, and a Failure with a null message gets a generic text.
            UiThread.run(() -> {
                if (result instanceof InitializationBridge.InitOutcome.InitSuccess) {
                    callback.onInitializationSucceeded();
                } else if (result instanceof InitializationBridge.InitOutcome.Failure) {
                    final InitializationBridge.InitOutcome.Failure error = (InitializationBridge.InitOutcome.Failure) result;
                    callback.onInitializationFailed(error.getError() != null
                            ? error.getError()
                            : "Adnetic SDK initialization failed");
                }
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Looks up "placement_id", then "parameter", and falls back to "<default>", so requests with
     * neither key share one map slot per format.
     */
    private static String getPlacementId(@NonNull final MediationAdConfiguration adConfiguration) {
        String placementId = adConfiguration.getServerParameters().getString("placement_id");
        if (placementId == null) {
            placementId = adConfiguration.getServerParameters().getString("parameter");
        }
        return placementId != null ? placementId : "<default>";
    }

    @Override
    public void loadBannerAd(@NonNull final MediationBannerAdConfiguration adConfiguration, @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        updatePrivacySettings();
        final String placementId = getPlacementId(adConfiguration);

        // Loading again for a placement releases the previous ad first, which destroys its view
        // and clears its callback, so its late events are dropped.
        final SolriviaBannerAd bannerAd = bannerAds.get(placementId);
        if (bannerAd != null) {
            bannerAd.release();
            bannerAds.remove(placementId);
        }

        final SolriviaBannerAd newBannerAd = new SolriviaBannerAd(adConfiguration, loadCallback);
        bannerAds.put(placementId, newBannerAd);
        newBannerAd.startBid();
    }

    @Override
    public void loadInterstitialAd(@NonNull final MediationInterstitialAdConfiguration adConfiguration, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
        // Same replace-then-bid sequence as loadBannerAd, using the interstitial map.
        updatePrivacySettings();
        final String placementId = getPlacementId(adConfiguration);

        final SolriviaInterstitialAd interstitialAd = interstitialAds.get(placementId);
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAds.remove(placementId);
        }

        final SolriviaInterstitialAd newInterstitialAd = new SolriviaInterstitialAd(adConfiguration, loadCallback);
        interstitialAds.put(placementId, newInterstitialAd);
        newInterstitialAd.startBid();
    }

    @Override
    public void loadRewardedAd(@NonNull final MediationRewardedAdConfiguration adConfiguration, @NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        // Same sequence with the rewarded map; the three maps are separate, so one placement id
        // can hold an ad of each format.
        updatePrivacySettings();
        final String placementId = getPlacementId(adConfiguration);

        final SolriviaRewardedAd rewardedAd = rewardedAds.get(placementId);
        if (rewardedAd != null) {
            rewardedAd.release();
            rewardedAds.remove(placementId);
        }

        final SolriviaRewardedAd newRewardedAd = new SolriviaRewardedAd(adConfiguration, loadCallback);
        rewardedAds.put(placementId, newRewardedAd);
        newRewardedAd.startBid();
    }
}
