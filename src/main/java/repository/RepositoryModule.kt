package repository

import account3.AccountRepositoryImpl
import api.AccountApi
import app.account.data2.AccountStorage
import app.feedback2.FeedbackReasonRepositoryImpl
import app.feedback4.FeedbackReasonRepository
import app.token.TokenRepository
import com.brivofen.persistent.VpnDatabase
import connectionconfig.ConnectionConfigRepository
import dataservices.DataServices
import app.vpn3.VpnRepository
import org.koin.dsl.module
import pools.PolicyAcceptanceStore
import tokenstorage.DatabaseTokenSource

val repositoryModule = module {
    single<TokenRepository> { DatabaseTokenSource(get()) }
    factory<PolicyRepository> { PolicyAcceptanceStore(get()) }
    factory<FeedbackReasonRepository> { FeedbackReasonRepositoryImpl(get(), get()) }
    single { ConnectionConfigRepository(get<VpnDatabase>().settingsDao()) }
    single<AccountStorage> { app.account.data.AccountRepository(get()) }
    single { AccountApi(get()) }
    single<AccountRepository> { AccountRepositoryImpl(get(), get(), get(), get()) }
    single<VpnRepository> { DataServices.vpnRepository() }
}
