package adapters

import ads.loader.AdSource
import ads.loader.AuthGateway
import app.auth.AuthRepository
import app.auth.AuthRepositoryImpl
import app.feedback.FeedbackPresenter
import app.feedbackapi.FeedbackView
import app.share.ShareFeature
import app.share.ShareManager
import com.brivofen.persistent.VpnDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The auth chain: the gateway the screens call over the repository adapter over the backend calls.
 */
val adaptersModule = module {
    single { AuthRepository(get(), get()) }
    single<AdSource> { AuthRepositoryImpl(get(), get(), get(), get<VpnDatabase>().authTokenDao()) }
    single { AuthGateway(get()) }
    factory<FeedbackView> { FeedbackPresenter(get(), get()) }
    single<ShareFeature> { ShareManager(androidContext(), get()) }
}
