package repository

import app.feedback2.FeedbackReasonRepositoryImpl
import app.feedback4.FeedbackReasonRepository
import app.token.TokenRepository
import org.koin.dsl.module
import pools.PolicyAcceptanceStore
import tokenstorage.DatabaseTokenSource

val repositoryModule = module {
    single<TokenRepository> { DatabaseTokenSource(get()) }
    factory<PolicyRepository> { PolicyAcceptanceStore(get()) }
    factory<FeedbackReasonRepository> { FeedbackReasonRepositoryImpl(get(), get()) }
}
