/*
 * Registers the geolocation stack with Koin as factories, so every get builds a fresh chain.
 * GeolocationFeatureImpl wraps GeolocationManager, which uses a GeolocationRepository backed by
 * the API, storage, preferences and AdjustService. GeolocationService, VpnDatabase,
 * PreferencesStorage and AdjustService are not declared here, so another loaded module must
 * provide them.
 */
package app.di11

import app.adjust.AdjustService
import app.network.GeolocationService
import com.brivofen.persistent.VpnDatabase
import geolocation.GeolocationFeature
import geolocation.GeolocationRepositoryImpl
import geolocation.api.GeolocationApi
import geolocation.domain.GeolocationManager
import geolocation.domain.GeolocationRepository
import geolocation.feature.GeolocationFeatureImpl
import geolocation.storage.GeolocationStorageImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import storage.PreferencesStorage
import storage.GeolocationStorage

private val module: Module = module {
    factory { GeolocationManager(get<GeolocationRepository>()) }
    factory<GeolocationRepository> {
        GeolocationRepositoryImpl(
            geolocationApi = get<GeolocationApi>(),
            geolocationStorage = get<GeolocationStorage>(),
            preferencesStorage = get<PreferencesStorage>(),
            adjustService = get<AdjustService>(),
        )
    }
    factory { GeolocationApi(service = get<GeolocationService>()) }
    factory<GeolocationStorage> { GeolocationStorageImpl(db = get<VpnDatabase>()) }
    factory<GeolocationFeature> { GeolocationFeatureImpl(manager = get<GeolocationManager>()) }
}

/**
 * Returns the same module instance on every call.
 */
fun getModule(): Module = module
