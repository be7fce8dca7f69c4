package interactors

import app.apps.AppsInteractor
import app.feedback4.FeedbackReasonInteractor
import com.brivofen.persistent.VpnDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module

val interactorsModule = module {
    factoryOf(::FeedbackReasonInteractor)
    single { AppsInteractor(androidContext(), get<VpnDatabase>().ralleVelDao()) }
}
