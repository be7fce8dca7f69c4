package repository

import app.token.TokenRepository
import org.koin.dsl.module
import tokenstorage.DatabaseTokenSource

val repositoryModule = module {
    single<TokenRepository> { DatabaseTokenSource(get()) }
}
