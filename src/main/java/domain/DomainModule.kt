/*
 * Binds the domain features in Koin as shared singletons, each behind its interface with
 * dependencies resolved by type. The server feature takes the application, two other resolved
 * dependencies and three DAOs taken from the one VpnDatabase instance.
 */
package domain

import auth.AuthFeature
import auth.AuthFeatureImpl
import app.server.ServerFeature
import app.server.ServerFeatureImpl
import com.brivofen.persistent.VpnDatabase
import org.koin.android.ext.koin.androidApplication
import app.webdata.AccountFeature
import app.webdata.AccountFeatureImpl
import org.koin.dsl.module
import rallevel.RalleVelFeature
import rallevel.RalleVelFeatureImpl
import settings.SettingsFeature
import settings.SettingsFeatureImpl

val domainModule = module {
    single<AuthFeature> { AuthFeatureImpl(get()) }
    single<RalleVelFeature> { RalleVelFeatureImpl(get()) }
    single<SettingsFeature> { SettingsFeatureImpl(get()) }
    single<AccountFeature> { AccountFeatureImpl(get()) }
    single<ServerFeature> {
        val database = get<VpnDatabase>()
        ServerFeatureImpl(
            androidApplication(), get(), database.serverListDao(), database.serverNodeDao(), database.selectedServerDao(), get(),
        )
    }
}
