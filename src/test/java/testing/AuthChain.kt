package testing

import host.FakeAndroidKeyStore
import adjust.AdjustParamsProvider
import ads.loader.AuthGateway
import android.app.Application
import androidx.room.Room
import app.account.data.AccountRepository
import app.advert.AdvertParamsProvider
import app.auth.AuthRepository
import app.auth.AuthRepositoryImpl
import app.config.keys.AdvertBannerParamsProvider
import app.config.keys.AdvertInterstitialParamsProvider
import app.config.keys.AdvertInterstitialParamsProviderB
import app.config.keys.AdvertOpenAppParamsProvider
import app.config.keys.AppMetricaParamsProvider
import app.config.url.CdnUrlProvider
import app.config.url.GapiUrlProvider
import app.config.url.TelegraphRequestFlag
import app.config.url.TelegraphResponseFlag
import app.config.url.TelegraphUrlProvider
import app.config.url.UrlProvider
import app.config2.RemoteConfig
import app.config2.TimeZoneRepository
import app.crypto.JsonConfigurer
import app.environment.EnvironmentProvider
import app.network.AuthSession
import app.rating.RateIntervalParamsProvider
import app.token.TokenRepository
import app.webdata.AccountFeatureImpl
import account3.AccountRepositoryImpl
import api.AccountApi
import auth.Token
import cache.CacheParamsProvider
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.persistent.VpnDatabase
import connection.AdsConnectionParamsProvider
import connection.FreeConnectionParamsProvider
import creepy.CreepyParamsProvider
import creepyconfig.CreepyConnectionConfigProvider
import encrypted.EncryptedPreferencesStorage
import googleads.AdvertGoogleBannerParamsProvider
import googleads.AdvertGoogleInterstitialParamsProviderA
import googleads.AdvertGoogleInterstitialParamsProviderB
import googleads.AdvertGoogleOpenAppParamsProvider
import googleads.AdvertGoogleRewardedInterstitialParamsProvider
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import repository.ConfigRepository
import storage.PreferencesStorage

/**
 * The app's auth chain as the view models get it: AuthGateway over AuthRepositoryImpl and AuthRepository on a real
 * AuthSession whose base URL comes from the CUSTOM environment (UrlProvider.KEY_URL = [url]), and the account sync
 * over an in-memory database; JSON with the app's settings (JsonConfigurer). EncryptedSharedPreferences needs
 * tink-android on the class path.
 */
class AuthChain(app: Application, url: String) {
    val prefs = PreferencesStorage(app)
    val encrypted: EncryptedPreferencesStorage
    val database: VpnDatabase = Room.inMemoryDatabaseBuilder(app, VpnDatabase::class.java).allowMainThreadQueries().build()
    val gateway: AuthGateway
    val accountFeature: AccountFeatureImpl

    init {
        prefs.set("CUSTOM", "EnvironmentProvider.KEY_ENVIRONMENT")
        prefs.set(url, "UrlProvider.KEY_URL")
        val environment = EnvironmentProvider(prefs)
        val remoteConfig = RemoteConfig(
            AppBuildInfo.create("com.brivofen", 1, "1.0", "apk", "debug", isDebuggable = true, isTestMode = true),
            CdnUrlProvider(prefs, environment), UrlProvider(prefs, environment, TimeZoneRepository(prefs)), environment,
            CacheParamsProvider(prefs), AdvertParamsProvider(prefs), GapiUrlProvider(prefs), TelegraphUrlProvider(prefs),
            TelegraphRequestFlag(prefs), TelegraphResponseFlag(prefs), CreepyParamsProvider(prefs),
            CreepyConnectionConfigProvider(prefs), FreeConnectionParamsProvider(prefs), AdsConnectionParamsProvider(prefs),
            AdvertGoogleBannerParamsProvider(prefs), AdvertGoogleInterstitialParamsProviderA(prefs),
            AdvertGoogleInterstitialParamsProviderB(prefs), AdvertGoogleOpenAppParamsProvider(prefs),
            AdvertBannerParamsProvider(prefs), AdvertInterstitialParamsProvider(prefs),
            AdvertInterstitialParamsProviderB(prefs), AdvertOpenAppParamsProvider(prefs), AppMetricaParamsProvider(prefs),
            RateIntervalParamsProvider(prefs), AdjustParamsProvider(), AdvertGoogleRewardedInterstitialParamsProvider(prefs),
        )
        assertEquals(url, remoteConfig.url)
        FakeAndroidKeyStore.install()
        encrypted = EncryptedPreferencesStorage(app)
        val noTableToken = object : TokenRepository {
            override fun observeToken() = flowOf<Token?>(null)
            override fun getToken(): Token? = null
        }
        val session = AuthSession(noTableToken, remoteConfig, Json(builderAction = JsonConfigurer), app, prefs, encrypted)
        // A site domain is asked for only for SA/RU sign-ups and resets, so no config answer is needed here.
        val config = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConfigRepository::class.java)) { _, _, _ -> null }
            as ConfigRepository
        val storage = AccountRepository(database)
        gateway = AuthGateway(AuthRepositoryImpl(AuthRepository(session, config), storage, encrypted))
        accountFeature = AccountFeatureImpl(AccountRepositoryImpl(AccountApi(session), storage, encrypted, prefs))
    }

    companion object {
        /** EncryptedSharedPreferences runs on Tink (tink-android, a runtime dependency of security-crypto). */
        val hasTink: Boolean get() = runCatching { Class.forName("com.google.crypto.tink.Aead") }.isSuccess
    }
}
