package interactors

import app.feedback4.FeedbackReasonInteractor
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module

val interactorsModule = module {
    factoryOf(::FeedbackReasonInteractor)
}
