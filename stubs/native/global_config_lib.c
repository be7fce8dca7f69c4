/* Stand-in for the native secrets library "global-config-lib" that Encryptor loads: it hides the app's
 * strings, so this stand-in holds no real value. Each function returns a placeholder that names itself;
 * runs and tests point the app at the local server through its own CUSTOM settings instead. */
#include <jni.h>

#define PLACEHOLDER(name) \
    JNIEXPORT jstring JNICALL Java_com_brivofen_globalconfig_utils_Encryptor_##name(JNIEnv *env, jobject self) \
    { return (*env)->NewStringUTF(env, #name); }

#define ROUTE(name, path) \
    JNIEXPORT jstring JNICALL Java_com_brivofen_globalconfig_utils_Encryptor_##name(JNIEnv *env, jobject self) \
    { return (*env)->NewStringUTF(env, path); }

PLACEHOLDER(getCreepyConnectionConfigPreProd)
PLACEHOLDER(getCreepyH)
PLACEHOLDER(getCreepyD)
PLACEHOLDER(getCreepyN)
PLACEHOLDER(getCreepyC)
PLACEHOLDER(getApiUrl)
PLACEHOLDER(getApiUrlAr)
PLACEHOLDER(getCdnUrl)
PLACEHOLDER(getCdnUrlRu)
PLACEHOLDER(getGapiUrl)
PLACEHOLDER(getUuidTv)
PLACEHOLDER(getAdjustKey)
PLACEHOLDER(getGoogleBannerKey)
PLACEHOLDER(getGoogleInterstitialKeyA)
PLACEHOLDER(getGoogleInterstitialKeyB)
PLACEHOLDER(getGoogleOpenAppKey)
PLACEHOLDER(getGoogleRewardedInterstitialKey)
PLACEHOLDER(getGoogleRewardedInterstitialKeyTest)
PLACEHOLDER(getYandexBannerKey)
PLACEHOLDER(getYandexInterstitialKeyA)
PLACEHOLDER(getYandexInterstitialKeyB)
PLACEHOLDER(getYandexOpenAppKey)
PLACEHOLDER(getYandexAppMetricaApiKey)
PLACEHOLDER(getAppUUID)
/* Routes answer with the local server's paths ("ip" is the geo host's path named in TelegraphNetworkClient;
 * the node-server route is the connection-config route the engine asks). */
ROUTE(getTelegraphRoute, "telegraph")
ROUTE(getCheckUpdateRoute, "update")
ROUTE(getCheckUpdateRouteDev, "update/dev")
ROUTE(getIpRoute, "ip")
ROUTE(getNodeServerRoute, "connection-config")
PLACEHOLDER(getHostSite)
PLACEHOLDER(getHostSiteAccount)
PLACEHOLDER(getHostSiteRu)
PLACEHOLDER(getHostSiteRuRedirect)
PLACEHOLDER(getHostSiteAccountRuRedirect)
PLACEHOLDER(getHostSiteSa)
PLACEHOLDER(getPlaymarketUrl)
PLACEHOLDER(getPlaymarketReviewUrl)
PLACEHOLDER(getPlaymarketTvUrl)
PLACEHOLDER(getHuaweiUrl)
PLACEHOLDER(getAmazonUrl)
PLACEHOLDER(getExternalUrl)
