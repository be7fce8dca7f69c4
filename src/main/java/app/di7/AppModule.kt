/*
 * Registers Koin bindings: view models for the contact and support screens, plus factories
 * building a fresh FAQ interactor, FAQ repository or support ticket repository per request.
 */
package app.di7

import android.app.Application
import app.config2.RemoteConfig
import app.contact.ContactViewModel
import app.support.SupportViewModel
import faq.FaqInteractor
import faq.FaqRepository
import faq.data.FaqRepositoryImpl
import geolocation.GeolocationFeature
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import support.SupportTicketRepository

val appModule = module {
    viewModel {
        // Typed locals let each get() resolve by type before the arguments are passed in
        // constructor order.
        val application: Application = get()
        val faqInteractor: FaqInteractor = get()
        val remoteConfig: RemoteConfig = get()
        val geolocationFeature: GeolocationFeature = get()
        ContactViewModel(application, faqInteractor, geolocationFeature, remoteConfig)
    }
    viewModel { SupportViewModel(get()) }
    factory { FaqInteractor(get()) }
    factory<FaqRepository> { FaqRepositoryImpl(get()) }
    factory { SupportTicketRepository(get()) }
}
