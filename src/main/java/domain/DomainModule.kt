package domain

import auth.AuthFeature
import auth.AuthFeatureImpl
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
}
