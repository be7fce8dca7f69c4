/*
 * Koin bindings for the data layer bind each repository, API client and store to its interface or
 * class, and resolve constructor arguments from the graph by type.
 */
package repository

import account3.AccountRepositoryImpl
import api.AccountApi
import app.account.data2.AccountStorage
import app.api.OrderApi
import app.feedback2.FeedbackReasonRepositoryImpl
import app.feedback4.FeedbackReasonRepository
import app.splash.PurchaseRepository
import app.splash.PurchaseRepositoryImpl
import app.subscription.SubscriptionRepository
import app.subscription2.SubscriptionPaymentRepository
import app.token.TokenRepository
import app.vpn3.VpnRepository
import com.brivofen.persistent.VpnDatabase
import connectionconfig.ConnectionConfigRepository
import dataservices.DataServices
import org.koin.dsl.module
import pools.PolicyAcceptanceStore
import tokenstorage.DatabaseTokenSource

val repositoryModule = module {
    single<TokenRepository> { DatabaseTokenSource(get()) }
    // This is a factory, not a single, so each injection builds a new PolicyAcceptanceStore.
    factory<PolicyRepository> { PolicyAcceptanceStore(get()) }
    factory<FeedbackReasonRepository> { FeedbackReasonRepositoryImpl(get(), get()) }
    single { ConnectionConfigRepository(get<VpnDatabase>().settingsDao()) }
    // AccountStorage is served by app.account.data.AccountRepository, which is a different type
    // from the AccountRepository interface of this package bound below.
    single<AccountStorage> { app.account.data.AccountRepository(get()) }
    single { AccountApi(get()) }
    single<AccountRepository> { AccountRepositoryImpl(get(), get(), get(), get()) }
    // The instance comes from DataServices rather than being constructed here.
    single<VpnRepository> { DataServices.vpnRepository() }
    single { OrderApi(get(), get()) }
    single { SubscriptionPaymentRepository(get(), get()) }
    single { SubscriptionRepository(get(), get()) }
    single<PurchaseRepository> { PurchaseRepositoryImpl() }
}
